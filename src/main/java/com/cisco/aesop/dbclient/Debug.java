package com.cisco.aesop.dbclient;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

/**
 * Logging for the database clients: debug lines to the trace, errors to the error report.
 */
public class Debug {

    private static ErrReport rpt = new ErrReport("dbclient");

    /** Indexed by the reportErr level, 0 (CRASH) to 4 (INFO). */
    private final static ESev levels[] = new ESev[] {
        ESev.CRASH, ESev.ERROR, ESev.WARN, ESev.DEBUG, ESev.INFO
    };

    private static int tRef = atraceLog.sysdb_lkup(atraceLog.id("dbcl"), atraceLog.id("dbug"));
    private static int M_DEBUG = 1;

    private static String name(Object obj) {
        if (obj == null || obj instanceof String)
            return (String) obj;
        return obj.getClass().getName();
    }

    public static void reportErr(Object obj, String token, int level, String text) {
        rpt.reportErr(name(obj), token, levels[level], text);
    }

    /** A trace line at the given level (0 to 5). */
    public static void log(Object obj, int level, String text) {
        if (atraceLog.if_trace(tRef, level))
            atraceLog.log_str(tRef, name(obj) + " : " + text, M_DEBUG);
    }
}
