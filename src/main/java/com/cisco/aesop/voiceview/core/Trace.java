/*
 * Defines trace entity ids for the voiceview subsystems by registering four-character tags with
 * atraceLog under one module id, alongside action flags and message ids for each entity. log and
 * log_str pass a message to atraceLog only when if_trace reports the entity and action pair as
 * enabled. slog writes a timestamped line to standard error, and reportErr forwards to one shared
 * ErrReport, mapping an integer level to a severity.
 */
package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Trace {

    /**
     * Declared before the ENT_ lookups, because static fields initialize in textual order and
     * every sysdb_lkup call below needs this value.
     */
    public static final int MOD_VV = atraceLog.id("vovw");

    private static final int REF_SYSDB = atraceLog.id("sydb");

    public static final int ENT_SYSDB = atraceLog.sysdb_lkup(MOD_VV, REF_SYSDB);
    /**
     * Action values within one entity are distinct powers of two, such as 0x01 and 0x02, and are
     * passed as act to if_trace.
     */
    public static final int ACT_SYSDB_GET = 0x01;
    public static final int ACT_SYSDB_SET = 0x02;

    public static final int MSG_SYSDB_EMPTY = 0;

    private static final int REF_CONTROLLER = atraceLog.id("cont");

    public static final int ENT_CONTROLLER = atraceLog.sysdb_lkup(MOD_VV, REF_CONTROLLER);
    public static final int ACT_CONTROLLER_INOUT = 0x01;
    public static final int ACT_CONTROLLER_STARTUP = 0x02;

    public static final int MSG_CONTROLLER_EMPTY = 0;

    private static final int REF_SESSION = atraceLog.id("sess");

    public static final int ENT_SESSION = atraceLog.sysdb_lkup(MOD_VV, REF_SESSION);
    public static final int ACT_SESSION_INOUT = 0x01;

    public static final int MSG_SESSION_EMPTY = 0;

    private static final int REF_AUTHMGR = atraceLog.id("auth");

    public static final int ENT_AUTHMGR = atraceLog.sysdb_lkup(MOD_VV, REF_AUTHMGR);
    public static final int ACT_AUTHMGR_INOUT = 0x01;

    public static final int MSG_AUTHMGR_EMPTY = 0;

    private static final int REF_VMAIL = atraceLog.id("vmal");

    public static final int ENT_VMAIL = atraceLog.sysdb_lkup(MOD_VV, REF_VMAIL);
    public static final int ACT_VMAIL_LIST = 0x01;
    public static final int ACT_VMAIL_SEARCH = 0x02;
    public static final int ACT_VMAIL_CONFIG = 0x04;
    public static final int ACT_VMAIL_RECNAME = 0x08;
    public static final int ACT_VMAIL_GREETING = 0x10;

    public static final int MSG_VMAIL_EMPTY = 0;

    private static final int REF_BRDCST = atraceLog.id("brdc");

    public static final int ENT_BRDCST = atraceLog.sysdb_lkup(MOD_VV, REF_BRDCST);
    public static final int ACT_BRDCST_INOUT = 0x01;

    public static final int MSG_BRDCST_EMPTY = 0;

    private static final int REF_NOTIFS = atraceLog.id("notf");

    public static final int ENT_NOTIFS = atraceLog.sysdb_lkup(MOD_VV, REF_NOTIFS);
    public static final int ACT_NOTIFS_INOUT = 0x01;

    public static final int MSG_NOTIFS_EMPTY = 0;

    private static final int REF_VCMT = atraceLog.id("vcmt");

    public static final int ENT_VCMT = atraceLog.sysdb_lkup(MOD_VV, REF_VCMT);
    public static final int ACT_VCMT_INOUT = 0x01;
    public static final int ACT_VCMT_CRS = 0x02;

    public static final int MSG_VCMT_EMPTY = 0;

    private static final int REF_LOOKUP = atraceLog.id("dlkp");

    public static final int ENT_LOOKUP = atraceLog.sysdb_lkup(MOD_VV, REF_LOOKUP);
    public static final int ACT_LOOKUP_ERROR = 0x01;
    public static final int ACT_LOOKUP_DEBUG = 0x02;

    public static final int MSG_LOOKUP_EMPTY = 0;

    /**
     * minimal function to capture trace entities from the application.
     * the trace check is performed prior to the call to the atrace log call.
     */
    public static void log(int ent, int act, int msg) {
        // Calls atraceLog.log only when if_trace reports this entity and action as enabled.
        if ( atraceLog.if_trace(ent,act)) {
            atraceLog.log(ent, msg);
        }
    }

    /**
     * minimal function to capture trace entities from the application.
     * the trace check is performed prior to the call to the atrace log call.
     */
    public static void log_str(int ent, int act, int msg, String msgstr) {
        if ( atraceLog.if_trace(ent,act)) {
            // Concatenating with an empty string turns a null msgstr into the text "null" rather
            // than passing null on.
            atraceLog.log_str(ent, ""+msgstr, msg);
        }
    }

    /**
     * The one formatter is shared by all callers, which is why slog is synchronized:
     * SimpleDateFormat keeps mutable state while it formats.
     */
    private static SimpleDateFormat sdf =
        new SimpleDateFormat("dd-MMM-yy HH:mm:ss:SSS");
	private static final String module = "com.cisco.aesop.voiceview";
	private static ErrReport rpt = new ErrReport("voiceview");
	/**
	 * The reportErr level indexes this table, so 0 gives CRASH, 1 ERROR, 2 WARN, 3 DEBUG and 4
	 * INFO, and the level must stay within 0 to 4.
	 */
	private static final ESev levels[] = { ESev.CRASH , ESev.ERROR, ESev.WARN, ESev.DEBUG, ESev.INFO};
    public static synchronized void slog(Object arg0, int level, String str)
    {
        System.err.print(sdf.format(new Date(System.currentTimeMillis())) + " : ");
        // A String argument is printed as it is; any other object is identified by its class name.
        String id = null;
        if ( arg0 != null ) {
	    if ( arg0 instanceof String )
		id  = (String)arg0;
	    else
		id = arg0.getClass().getName();
            // When arg0 is null, no id is printed, so the line shows only the timestamp, the
            // separators, the thread name and the text.
            System.err.print(id);
        }
        // Prints the current thread name before the message text.
        System.err.println(" : " + Thread.currentThread().getName() + " : " + str);
    }

    /**
     * wrapper for ErrReport.reportErr to keep inside Voiceview app.
     */
    public static synchronized void reportErr( String facility, String message, int level, String component )
    {
    	rpt.reportErr(facility, message, levels[level], component);
    }

}
