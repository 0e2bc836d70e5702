package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *	Logging for the Smtp package.
 */
public class Debug
{
	public static int DEBUG = 3;
	/**
	 * SimpleDateFormat is not thread-safe; these shared statics are used only inside the
	 * synchronized methods.
	 */
	private static Calendar cal = Calendar.getInstance();
	private static SimpleDateFormat sdf =
		new SimpleDateFormat("dd-MMM-yy HH:mm:ss:SSS");

	private final static String module = "com.cisco.aesop.smtp";

	private static ErrReport rpt = new ErrReport("smtp");

	/**
	 * Indexed by the reportErr level, so only 0 (CRASH) to 4 (INFO) are valid.
	 */
	private final static ESev levels[] = new ESev[] {
		ESev.CRASH, ESev.ERROR, ESev.WARN, ESev.DEBUG, ESev.INFO
	};

	private static int T_DBUG = atraceLog.id("dbug");
	private static int tRef = atraceLog.sysdb_lkup(SmtpTrace.T_NETW, T_DBUG);

	// trace levels include the level and any
	// levels below it in severity (e.g. level 1 will
	// trace levels 1 and 0, not 2 or higher)
	private static int T_LVL0 = 1;	// includes 0
	private static int T_LVL1 = 3;	// includes 1 and 0
	private static int T_LVL2 = 7;	// includes 2 .. 0
	private static int T_LVL3 = 15;	// includes 3 .. 0
	private static int T_LVL4 = 31;	// includes 4 .. 0
	private static int T_LVL5 = 63;	// includes 5 .. 0

	private static int M_DEBUG = 1;

	// this array maps intra-level log levels to trace bitmasks
	// (e.g. Debug.log(this, 0, xxx) => T_LVL0)
	private static int tlvls[] = {
		T_LVL0, T_LVL1, T_LVL2, T_LVL3, T_LVL4, T_LVL5
	};

	/**
	 *	Default constructor.
	 */
	public Debug()
	{
		// Changes the shared static formatter, so every construction affects all callers.
		sdf.setCalendar(cal);
	}

	/**
	 *	Reports an error.
	 *
	 *	@param obj the object that the error occurred in, or a string
	 *		naming it
	 *	@param token passed on to the error report
	 *	@param level the severity level
	 *	@param text the error message
	 */
	public synchronized static void reportErr(Object obj, String token,
		int level, String text)
	{
		String name;

		if (obj instanceof String)
			name = (String)obj;
		else
			name = obj.getClass().getName();

		// Drops the package name and its dot, e.g. "com.cisco.aesop.smtp.DnsAgent" becomes
		// "DnsAgent".
		if (name.startsWith(module))
			name = name.substring(module.length() + 1);

		rpt.reportErr(name, token, levels[level], text);
	}

	/**
	 *	Logs (prints) a debug message.
	 *
	 *	@param xx the object that the message pertains to
	 *	@param level the debug level (only logs with level <= DEBUG
	 *		are printed)
	 *	@param text the debug message
	 */
	public synchronized static void log(Object xx, int level,
		String text)
	{
		String name = null;
		// A null object is allowed and is printed as "null".
		if (xx != null) {
			if (xx instanceof String)
				name = (String)xx;
			else
				name = xx.getClass().getName();
		}

		// Console output depends on the build flag and DEBUG; tracing below is decided separately
		// by the trace level.
		if (!SmtpService.releaseBuild && level <= DEBUG) {
			System.err.print(sdf.format(new Date(
				System.currentTimeMillis())) + " : ");
			System.err.print(name + " : ");
			System.err.println(text);
		}

		// Level indexes tlvls, so it must be 0 to 5; level 3 checks mask 15.
		if (atraceLog.if_trace(tRef, tlvls[level]))
			atraceLog.log_str(tRef, name + " : " + text, M_DEBUG);

	}
}
