// Stands in for the SNMP subagent library's tracing: trace lines to atrace (snmp/agnt), errors to the error log.
package com.cisco.aesop.mgmt.snmp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

public class Debug {
    private static ErrReport rpt = new ErrReport("snmp");
    private static int tRef = atraceLog.sysdb_lkup(atraceLog.id("snmp"), atraceLog.id("agnt"));

    private static String name(Object obj) {
        return obj instanceof String ? (String) obj : obj.getClass().getName();
    }

    public static void trace(Object obj, String method, String msg) {
        if (atraceLog.if_trace(tRef, 1))
            atraceLog.log_str(tRef, name(obj) + "." + method + ": " + msg, 1);
    }

    public static void error(Object obj, String method, String msg) {
        rpt.reportErr(name(obj), method, ESev.ERROR, msg);
    }
}
