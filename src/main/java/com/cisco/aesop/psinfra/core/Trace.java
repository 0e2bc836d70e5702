package com.cisco.aesop.psinfra.core;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Encapsulate calls to atrace library for tracing logs.
 * 
 * 
 */
class Trace {

	// components

	public static final int MOD_PSI = atraceLog.id("psif");

	// entities

	private static final int REF_PROXY = atraceLog.id("prxy");

	public static final int ENT_PROXY = atraceLog.sysdb_lkup(MOD_PSI, REF_PROXY);

	// actions

	public static final int ACT_PROXY_INOUT = 1;

	// messages

	public static final int MSG_PROXY_EMPTY = 0;

	// date formatter used by slog()

	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"dd-MMM-yy HH:mm:ss:SSS");

	// error report
	private static ErrReport rpt = new ErrReport("phoneserviceinfra");

	// severities indexed by the level passed to reportErr()

	private static final ESev[] levels = { ESev.CRASH, ESev.ERROR, ESev.WARN,
			ESev.DEBUG, ESev.INFO };

	/**
	 * Log message at specified levels.
	 * 
	 * @param entity
	 *            The trace entity
	 * @param level
	 *            The trace level
	 * @param msg
	 *            The message id
	 */
	public static void log(int entity, int level, int msg) {
		if (atraceLog.if_trace(entity, level)) {
			atraceLog.log(entity, msg);
		}
	}

	/**
	 * Log message at specified levels.
	 * 
	 * @param entity
	 *            The trace entity
	 * @param level
	 *            The trace level
	 * @param msg
	 *            The message id
	 * @param message
	 *            The message text
	 */
	public static void log_str(int entity, int level, int msg, String message) {
		if (atraceLog.if_trace(entity, level)) {
			atraceLog.log_str(entity, "" + message, msg);
		}
	}

	/**
	 * Trace message.
	 */
	public static synchronized void slog(Object obj, int level, String message) {

		System.err.print(sdf.format(new Date(System
				.currentTimeMillis()))
				+ " : ");

		if (obj != null) {

			String s = (obj instanceof String) ? ((String) obj) : (obj
					.getClass().getName());

			System.err.print(s);
		}

		System.err.println(" : " + Thread.currentThread().getName() + " : "
				+ message);

	}

	/**
	 * Report error.
	 */
	public static synchronized void reportErr(String key, String msg,
			int level, String location) {

		rpt.reportErr(key, msg, levels[level], location);

	}

}
