package com.cisco.aesop.voicemail.client;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class contains the logging that we do. It supports atraceLog
 * tracing and ErrReport.
 */
public class Debug
{
    public static int DEBUG = 3;

    private static Calendar cal = Calendar.getInstance();
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss:SSS");

    private static final String module = "com.cisco.aesop.voicemail.client";
    private static ErrReport rpt = new ErrReport("voicemail.client");
    private static final ESev[] levels =
        {
            ESev.CRASH,
            ESev.ERROR,
            ESev.WARN,
            ESev.DEBUG,
            ESev.INFO,
        };

    private static int T_DBUG = atraceLog.id("dbug");

    private static int tRef = atraceLog.sysdb_lkup(VMInterface.T_VMCL, T_DBUG);
    private static int T_LVL0 = 0x1;
    private static int T_LVL1 = 0x3;
    private static int T_LVL2 = 0x7;
    private static int T_LVL3 = 0xf;
    private static int T_LVL4 = 0x1f;
    private static int T_LVL5 = 0x3f;

    private static int M_DEBUG = 1;
    private static int[] tlvls =
        {
            T_LVL0, T_LVL1, T_LVL2, T_LVL3, T_LVL4, T_LVL5
        };

    public Debug()
    {
        sdf.setCalendar(cal);
    }

    /**
     * Report error.
     * @param obj - calling object or its class name
     * @param method - calling method name
     * @param level - level of the error
     * @param txt - error text
     */
    public static synchronized void reportErr(Object obj, String method, int level, String txt)
    {
        String clazz = obj instanceof String ? (String) obj : obj.getClass().getName();

        if (clazz.startsWith(Debug.module)) {
            clazz = clazz.substring(Debug.module.length() + 1);
        }
        rpt.reportErr(clazz, method, levels[level], txt);
    }

    /**
     * Log tracing.
     * @param obj - calling object or its class name
     * @param level - level of tracing
     * @param txt - tracing text
     */
    public static synchronized void log(Object obj, int level, String txt)
    {
        String clazz = null;

        if (obj != null) {
            clazz = obj instanceof String ? (String) obj : obj.getClass().getName();
        }
        if (!VMInterface.releaseBuild && level <= DEBUG) {
            System.err.print(sdf.format(new Date(System.currentTimeMillis())) + " : ");
            System.err.print(clazz + " : ");
            System.err.println(txt);
        }
        if (atraceLog.if_trace(tRef, tlvls[level])) {
            atraceLog.log_str(tRef, clazz + " : " + txt, M_DEBUG);
        }
    }
}
