/*
 * Sends SMTP client diagnostics to two places. reportErr passes errors to an ErrReport after
 * shortening the source name. log writes timestamped lines to standard error and to an atrace
 * buffer. Both are static and synchronized, so calls to the shared SimpleDateFormat are
 * serialized.
 */
package com.cisco.aesop.smtp.client;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Debug {
    /**
     * Console threshold for log: a severity at or below this value is printed when the build is
     * not a release build.
     */
    public static int DEBUG = 3;

    private static Calendar cal = Calendar.getInstance();
    private static SimpleDateFormat sdf =
            new SimpleDateFormat("dd-MMM-yy HH:mm:ss:SSS");

    private static final String module = "com.cisco.aesop.smtp.client";
    private static ErrReport rpt = new ErrReport("smtp.client");

    /**
     * reportErr indexes this array by severity, so severity must be 0 to 4; for example, 1 maps to
     * ERROR.
     */
    private static final ESev levels[] =
            new ESev[] { ESev.CRASH, ESev.ERROR, ESev.WARN, ESev.DEBUG,
                    ESev.INFO };

    protected static int T_DBUG = atraceLog.id("dbug");
    private static int tRef = atraceLog.sysdb_lkup(SmtpInterface.T_SMTPC,
            T_DBUG);
    private static int T_LVL0 = 0x0001;
    private static int T_LVL1 = 0x0003;
    private static int T_LVL2 = 0x0007;
    private static int T_LVL3 = 0x000f;
    private static int T_LVL4 = 0x001f;
    private static int T_LVL5 = 0x003f;
    private static int M_DEBUG = 0x0001;
    /**
     * log indexes this array by severity, which must be 0 to 5; each level adds one mask bit, so
     * severity 2 checks 0x0007.
     */
    private static int tlvls[] = { T_LVL0, T_LVL1, T_LVL2, T_LVL3, T_LVL4,
            T_LVL5 };

    public Debug() {
        sdf.setCalendar(cal);
    }

    public static synchronized void reportErr(Object source, String key,
            int severity, String msg) {
        String src;

        if (source instanceof String)
            src = (String) source;
        else
            src = source.getClass().getName();

        // Drops the package prefix and its dot, so "com.cisco.aesop.smtp.client.SmtpClient"
        // becomes "SmtpClient". A null source throws on getClass.
        if (src.startsWith(Debug.module))
            src = src.substring(Debug.module.length() + 1);

        Debug.rpt.reportErr(src, key, Debug.levels[severity], msg);
        return;
    }

    public static synchronized void log(Object source, int severity, String msg) {
        String src = null;

        if (source != null) {
            if (source instanceof String)
                src = (String) source;
            else
                src = source.getClass().getName();
        }

        if (!SmtpInterface.releaseBuild && severity <= Debug.DEBUG) {
            System.err.print(sdf.format(new Date(System.currentTimeMillis()))
                    + " : ");
            System.err.print(src + " : ");
            System.err.println(msg);
        }

        if (atraceLog.if_trace(Debug.tRef, Debug.tlvls[severity]))
            atraceLog.log_str(Debug.tRef, src + " : " + msg, Debug.M_DEBUG);

        return;
    }

}
