/*
 * Defines the trace identifiers used with Trace.log_str and Trace.log in this package. Each entity
 * id comes from atraceLog.id, and getRef combines it with M_GUI into the reference value that
 * callers pass first, followed by an action and a type constant.
 */
package com.cisco.aesop.gui.cme;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * This class defines all traces for the CME GUI package.
 */
public class Trace extends com.cisco.aesop.vmgui.common.Trace {

    public static final int E_SYSLOGDAEMON = atraceLog.id("slog");
    public static final int A_OPERATION = 1;
    /**
     * Each ref is computed once, at class initialization, from the entity id declared just above
     * it.
     */
    public static final int syslogd_ref = getRef(M_GUI, E_SYSLOGDAEMON);

    public static final int E_SYNC = atraceLog.id("sync");
    public static final int sync_ref = getRef(M_GUI, E_SYNC);
    public static final int A_SILENT = 1;
    public static final int A_INTERACT = 2;
    public static final int T_SYNC = 0;

    public static final int E_PROXYAGENT = atraceLog.id("prxy");
    public static final int prxy_ref = getRef(M_GUI, E_PROXYAGENT);
    /**
     * Each A_X action value is a distinct power of two, from 1 up to 16.
     */
    public static final int A_XURL = 1;
    public static final int A_XCON = 2;
    public static final int A_XACTION = 4;
    public static final int A_XCLI = 8;
    public static final int A_XCONFIG = 16;
    public static final int T_EMPTY = 0;
    public static final int T_URL = 1;
    public static final int T_CON = 2;
    public static final int T_ACTION = 3;
    public static final int T_CLI = 4;
}
