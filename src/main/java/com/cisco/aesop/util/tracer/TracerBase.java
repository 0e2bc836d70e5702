package com.cisco.aesop.util.tracer;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * Trace of one named part of a module and entity, written through atraceLog.
 */
public class TracerBase {

    private int handle;
    private String name;

    protected TracerBase(String name, String moduleId, String entityId) {
        this.name = name;
        handle = atraceLog.sysdb_lkup(atraceLog.id(moduleId), atraceLog.id(entityId));
    }

    public boolean isEnabled(int level) {
        return atraceLog.if_trace(handle, level);
    }

    public void message(int msg, String text) {
        atraceLog.log_str(handle, name + ": " + text, msg);
    }
}
