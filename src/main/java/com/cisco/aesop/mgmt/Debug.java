/*
 * Labels management-bean messages with a caller name and sends them to tracing or error reporting;
 * trace builds its string only when level T_TRACE is on for the handle looked up at class load.
 */
package com.cisco.aesop.mgmt;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

/**
 * Tracing (atraceLog "mgmt") and error reports of the management beans.
 */
public class Debug
{
    private static ErrReport rpt = new ErrReport("mgmt");
    private static int tRef = atraceLog.sysdb_lkup(atraceLog.id("mgmt"), atraceLog.id("bean"));
    private static int T_TRACE = 1;

    private static String name(Object obj)
    {
        // A String serves as the name itself, so static callers can pass one.
        return obj instanceof String ? (String) obj : obj.getClass().getName();
    }

    public static void trace(Object obj, String method, String msg)
    {
        if (atraceLog.if_trace(tRef, T_TRACE))
            atraceLog.log_str(tRef, name(obj) + "." + method + ": " + msg, T_TRACE);
    }

    public static void error(Object obj, String method, String msg)
    {
        rpt.reportErr(name(obj), method, ESev.ERROR, msg);
    }
}
