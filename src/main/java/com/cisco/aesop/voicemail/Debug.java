/*
 * Static helpers that file error reports with an ErrReport named "voicemail" and write trace lines
 * through atraceLog. They also provide trace category ids that other classes pair with T_VMSS via
 * sysdb_lkup. reportErr shortens the source's class name, maps level 0-4 to a severity, and also
 * traces the message when the lowest trace level is on. log writes only a trace line, gated by a
 * cumulative level mask.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Error reporting and trace logging helpers for the voicemail package.
 */
public class Debug {
	public static int DEBUG = 3;

	private static Calendar cal = Calendar.getInstance();
	private static SimpleDateFormat sdf = new SimpleDateFormat
											("dd-MMM-yy HH:mm:ss:SSS");
	
	// Package prefix stripped from reported class names
	private final static String module = "com.cisco.aesop.voicemail";
	private static ErrReport rpt = new ErrReport("voicemail");

	/**
	 * Indexed by the level argument of reportErr: 0 is CRASH and 4 is INFO. Any other level throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final static ESev[] levels = {
			ESev.CRASH, ESev.ERROR, ESev.WARN, ESev.DEBUG, ESev.INFO
		};

	protected static int T_VMSS  = atraceLog.id("VMSS");
	protected static int T_LDAP  = atraceLog.id("ldap");
	protected static int T_SYSDB = atraceLog.id("sydb");
	protected static int T_DB  = atraceLog.id("vmdb");
	protected static int T_MBXM = atraceLog.id("mbxm");
	protected static int T_MBX = atraceLog.id("vmbx");
	protected static int T_MSG = atraceLog.id("vmsg");
	protected static int T_GRT = atraceLog.id("grtg");
	protected static int T_VXML = atraceLog.id("vxml");
	protected static int T_MWI = atraceLog.id("vmwi");
	protected static int T_USER = atraceLog.id("vusr");
	protected static int T_AGC = atraceLog.id("vagc");
	protected static int T_DBUG = atraceLog.id("dbug");
	protected static int T_FMSG = atraceLog.id("fmsg");
	protected static int T_MNOT = atraceLog.id("mnot");
	protected static int T_STRM = atraceLog.id("strm");
	protected static int T_CASC = atraceLog.id("casc");

	private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS,Debug.T_DBUG);

	/**
	 * Each mask adds one more low bit (1, 3, 7, ... 63), so level n tests bits 0 through n
	 * together.
	 */
	private static int T_LVL0  = 1;
	private static int T_LVL1  = 3;
	private static int T_LVL2  = 7;
	private static int T_LVL3  = 15;
	private static int T_LVL4  = 31;
	private static int T_LVL5  = 63;
	private static int M_DEBUG = 1;

	private static int tlvls[] = {T_LVL0, T_LVL1, T_LVL2, 
								  T_LVL3, T_LVL4, T_LVL5};
	public Debug() {
		// Binds the shared static formatter to the shared calendar each time an instance is
		// created.
		sdf.setCalendar(cal);
	}

	public synchronized static void reportErr(Object source, String category,
		int level, String message)
	{
		// A String source is used as its own name; any other object contributes its class name.
		String cname = (source instanceof String ? 
						(String)source : source.getClass().getName());

		// Drops the package and the following dot, so com.cisco.aesop.voicemail.Mailbox becomes
		// Mailbox.
		if (cname.startsWith(module)) 
			cname = cname.substring(module.length()+1);

		rpt.reportErr(cname, category, levels[level], message);
		if (atraceLog.if_trace(tRef,T_LVL0)) 
			atraceLog.log_str(tRef,message,M_DEBUG);
	}

	public synchronized static void reportErr(Object source, String category,
		int level, Throwable t)
	{
		StringWriter sw = new StringWriter();

		// The full stack trace text becomes the reported message, sent through the String
		// overload.
		t.printStackTrace(new PrintWriter(sw));
		reportErr(source, category, level, sw.getBuffer().toString());
	}

	public synchronized static void log(Object source, int level, 
										String message) {
		String cname = null;
		// A null source leaves cname null, so the trace line reads "null : message".
		if(source != null)
			cname = (source instanceof String ? 
				(String)source : source.getClass().getName());
		// level picks a mask from tlvls, so only 0 to 5 are valid.
		if (atraceLog.if_trace(tRef,tlvls[level])) 
			atraceLog.log_str(tRef,cname + " : " + message,M_DEBUG);
	}

}
