package com.cisco.aesop.imap4;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.text.SimpleDateFormat;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * The key logging output method.  This is a log handler so that
 * when used as follows, all calls to the logging channels locate
 * in this class without extensive other changes:
 *
 * <pre>
 * <code>
 * Handler handler = new TraceHandler();
 * logger.addHandler(handler);
 * logger.setUseParentHandlers(false);
 * </code>
 * </pre>
 *
 */
public class TraceHandler extends Handler {

    /** the system error reporter */
    public static final ErrReport t_syserr = new ErrReport("imap");

    /* Trace references */
    /** Trace/Error Section - Imap servers */
    public static final int T_IMAP = atraceLog.id("IMP");
    /** Trace/Error Section - Imap servers IO channel */
    public static final int T_IO = atraceLog.id("IO");
    /** Trace/Error Section - Imap servers NET channel */
    public static final int T_NET = atraceLog.id("NET");
    /** Trace/Error Section - Imap servers PROTOCOL channel */
    public static final int T_PROTOCOL = atraceLog.id("PRT");
    /** Trace/Error Section - Imap servers SERVER channel */
    public static final int T_SERVER = atraceLog.id("SVR");
    /** Trace/Error Section - Imap servers UTIL channel */
    public static final int T_UTIL = atraceLog.id("UTL");
    /** Trace/Error Section - Imap servers CMD channel */
    public static final int T_CMD = atraceLog.id("CMD");
    /** Trace/Error Section - Imap servers CLIENTHANDLER channel */
    public static final int T_CLIENTHANDLER = atraceLog.id("CLH");

    /**
     * Reference to t_io trace channel
     */
    public static final int t_io_ref = atraceLog.sysdb_lkup(T_IMAP, T_IO);
    /**
     * Reference to t_net trace channel
     */
    public static final int t_net_ref = atraceLog.sysdb_lkup(T_IMAP, T_NET);
    /**
     * Reference to t_protocol trace channel
     */
    public static final int t_protocol_ref = atraceLog.sysdb_lkup(T_IMAP, T_PROTOCOL);
    /**
     * Reference to t_server trace channel
     */
    public static final int t_server_ref = atraceLog.sysdb_lkup(T_IMAP, T_SERVER);
    /**
     * Reference to t_util trace channel
     */
    public static final int t_util_ref = atraceLog.sysdb_lkup(T_IMAP, T_UTIL);
    /**
     * Reference to t_cmd trace channel
     */
    public static final int t_cmd_ref = atraceLog.sysdb_lkup(T_IMAP, T_CMD);
    /**
     * Reference to t_clienthandler trace channel
     */
    public static final int t_clienthandler_ref = atraceLog.sysdb_lkup(T_IMAP, T_CLIENTHANDLER);

    /* IO Trace Reference Numbers */
    /** indicates it is possible to make the system unstable or crash. */
    public static final int t_io_severe = 0x01;
    /** indicates that a warning may be reported */
    public static final int t_io_warning = 0x02;
    /** basic tracing - gives raw info requested */
    public static final int t_io_info = 0x04;
    /** extended tracing - overview of program processing, each tracing period corresponds to a conditional check or constraint tracing */
    public static final int t_io_fine = 0x08;
    /** detailed tracing - a Major variable has changed, or some significant event has occured */
    public static final int t_io_finer = 0x10;
    /** the complete showing of every step of processing, almost a drawing of the flow of processing logic and variables */
    public static final int t_io_finest = 0x20;
    /** displays config data*/
    public static final int t_io_config = 0X40;

    /* NET Trace Reference Numbers */
    /** indicates it is possible to make the system unstable or crash. */
    public static final int t_net_severe = 0x01;
    /** indicates that a warning may be reported */
    public static final int t_net_warning = 0x02;
    /** basic tracing - gives raw info requested */
    public static final int t_net_info = 0x04;
    /** extended tracing - overview of program processing, each tracing period corresponds to a conditional check or constraint tracing */
    public static final int t_net_fine = 0x08;
    /** detailed tracing - a Major variable has changed, or some significant event has occured */
    public static final int t_net_finer = 0x10;
    /** the complete showing of every step of processing, almost a drawing of the flow of processing logic and variables */
    public static final int t_net_finest = 0x20;
    /** displays config data*/
    public static final int t_net_config = 0X40;

    /* PROTOCOL Trace Reference Numbers */
    /** indicates it is possible to make the system unstable or crash. */
    public static final int t_protocol_severe = 0x01;
    /** indicates that a warning may be reported */
    public static final int t_protocol_warning = 0x02;
    /** basic tracing - gives raw info requested */
    public static final int t_protocol_info = 0x04;
    /** extended tracing - overview of program processing, each tracing period corresponds to a conditional check or constraint tracing */
    public static final int t_protocol_fine = 0x08;
    /** detailed tracing - a Major variable has changed, or some significant event has occured */
    public static final int t_protocol_finer = 0x10;
    /** the complete showing of every step of processing, almost a drawing of the flow of processing logic and variables */
    public static final int t_protocol_finest = 0x20;
    /** displays config data*/
    public static final int t_protocol_config = 0X40;

    /* SERVER Trace Reference Numbers */
    /** indicates it is possible to make the system unstable or crash. */
    public static final int t_server_severe = 0x01;
    /** indicates that a warning may be reported */
    public static final int t_server_warning = 0x02;
    /** basic tracing - gives raw info requested */
    public static final int t_server_info = 0x04;
    /** extended tracing - overview of program processing, each tracing period corresponds to a conditional check or constraint tracing */
    public static final int t_server_fine = 0x08;
    /** detailed tracing - a Major variable has changed, or some significant event has occured */
    public static final int t_server_finer = 0x10;
    /** the complete showing of every step of processing, almost a drawing of the flow of processing logic and variables */
    public static final int t_server_finest = 0x20;
    /** displays config data*/
    public static final int t_server_config = 0X40;

    /* UTIL Trace Reference Numbers */
    /** indicates it is possible to make the system unstable or crash. */
    public static final int t_util_severe = 0x01;
    /** indicates that a warning may be reported */
    public static final int t_util_warning = 0x02;
    /** basic tracing - gives raw info requested */
    public static final int t_util_info = 0x04;
    /** extended tracing - overview of program processing, each tracing period corresponds to a conditional check or constraint tracing */
    public static final int t_util_fine = 0x08;
    /** detailed tracing - a Major variable has changed, or some significant event has occured */
    public static final int t_util_finer = 0x10;
    /** the complete showing of every step of processing, almost a drawing of the flow of processing logic and variables */
    public static final int t_util_finest = 0x20;
    /** displays config data*/
    public static final int t_util_config = 0X40;

    /* CMD Trace Reference Numbers */
    /** Shows each CMD command received */
    public static final int t_cmd_request = 0x01;
    /** Shows each response sent to the CMD command - excluding lists of data */
    public static final int t_cmd_response = 0x02;
    /** Shows each lists of data sent to the CMD command */
    public static final int t_cmd_bodyresponse = 0x04;

    /* CLIENTHANDLER Trace Reference Numbers */
    /** indicates it is possible to make the system unstable or crash. */
    public static final int t_clienthandler_severe = 0x01;
    /** indicates that a warning may be reported */
    public static final int t_clienthandler_warning = 0x02;
    /** basic tracing - gives raw info requested */
    public static final int t_clienthandler_info = 0x04;
    /** extended tracing - overview of program processing, each tracing period corresponds to a conditional check or constraint tracing */
    public static final int t_clienthandler_fine = 0x08;
    /** detailed tracing - a Major variable has changed, or some significant event has occured */
    public static final int t_clienthandler_finer = 0x10;
    /** the complete showing of every step of processing, almost a drawing of the flow of processing logic and variables */
    public static final int t_clienthandler_finest = 0x20;
    /** displays config data*/
    public static final int t_clienthandler_config = 0X40;

    /** a time format (day, month, year, hours, minutes, seconds, milliseconds) */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss:SSS");

    /**
     * Nothing to do.
     */
    public void close() {
    }

    /**
     * Nothing to do.
     */
    public void flush() {
    }

    /**
     * Generates trace based on the set trace flags; warnings and
     * severe messages are also reported as errors.
     * @param record The trace/error message.
     */
    public void publish(LogRecord record) {
	// Only the level, thread, source class and message are read here. The handler's own level and
	// filter are never consulted, so the atraceLog flags alone decide what is traced.
	int lev = record.getLevel().intValue();
	int threadId = record.getThreadID();
	String sc = record.getSourceClassName();
	// The raw message is used as it is and record parameters are not substituted, so a "{0}"
	// placeholder is traced literally.
	String m = record.getMessage();
	// Every trace line and error report is prefixed with the source class, e.g. "pkg.Cls:msg".
	m = sc + ":" + m;
	Throwable thrown = record.getThrown();
	// A thrown exception is printed to standard error before any routing. It therefore appears
	// whatever the level, package or trace flags, even for records that are otherwise dropped.
	if (thrown != null)
	   thrown.printStackTrace();
	// Routing is by substring anywhere in the class name, not by prefix, and the first match wins.
	// The source class name must be non-null because indexOf is called on it. A name matching none
	// of the package strings produces no trace and no error report. imap4 classes are traced on
	// the clienthandler channel.
	if (sc.indexOf("com.cisco.aesop.imap4") != -1) {
	   // Levels are matched by their exact java.util.logging values: 1000 SEVERE, 900 WARNING, 800
	   // INFO, 700 CONFIG, 500 FINE, 400 FINER, 300 FINEST. ALL, OFF and any custom level, such as
	   // 850, match no case.
	   switch(lev) {
	      case 1000:
		 if (atraceLog.if_trace(t_clienthandler_ref, t_clienthandler_severe)) {
		    atraceLog.log_str(t_clienthandler_ref, m, threadId);
		 }
		 // Severe records are always reported as errors, even when the severe trace flag is off.
		 // Only the trace line depends on the flag.
		 t_syserr.reportErr("clienthandler", "", ESev.ERROR, m);
		 break;
	      case 900:
		 if (atraceLog.if_trace(t_clienthandler_ref, t_clienthandler_warning)) {
		    atraceLog.log_str(t_clienthandler_ref, m, threadId);
		 }
		 // Warnings are likewise always reported, with ESev.WARN, whatever the warning trace flag
		 // says.
		 t_syserr.reportErr("clienthandler", "", ESev.WARN, m);
		 break;
	      case 800:
		 // INFO and the lower levels only trace and never reach the error reporter.
		 if (atraceLog.if_trace(t_clienthandler_ref, t_clienthandler_info)) {
		    atraceLog.log_str(t_clienthandler_ref, m, threadId);
		 }
		 break;
	      case 700:
		 // CONFIG is tested against the 0x40 bit. Flag bits therefore do not follow level order:
		 // config lies between info and fine as a level but has the highest bit.
		 if (atraceLog.if_trace(t_clienthandler_ref, t_clienthandler_config)) {
		    atraceLog.log_str(t_clienthandler_ref, m, threadId);
		 }
		 break;
	      case 500:
		 if (atraceLog.if_trace(t_clienthandler_ref, t_clienthandler_fine)) {
		    atraceLog.log_str(t_clienthandler_ref, m, threadId);
		 }
		 break;
	      case 400:
		 if (atraceLog.if_trace(t_clienthandler_ref, t_clienthandler_finer)) {
		    atraceLog.log_str(t_clienthandler_ref, m, threadId);
		 }
		 break;
	      case 300:
		 if (atraceLog.if_trace(t_clienthandler_ref, t_clienthandler_finest)) {
		    atraceLog.log_str(t_clienthandler_ref, m, threadId);
		 }
		 break;
	      // Levels not listed above end here and are discarded without trace or report.
	      default:
	   }
	}
	else if (sc.indexOf("com.goodserver.server") != -1) {
	   // Same layout as the imap4 branch, on the server channel and with "server" as the error
	   // component.
	   switch(lev) {
	      case 1000:
		 if (atraceLog.if_trace(t_server_ref, t_server_severe)) {
		    atraceLog.log_str(t_server_ref, m, threadId);
		 }
		 t_syserr.reportErr("server", "", ESev.ERROR, m);
		 break;
	      case 900:
		 if (atraceLog.if_trace(t_server_ref, t_server_warning)) {
		    atraceLog.log_str(t_server_ref, m, threadId);
		 }
		 t_syserr.reportErr("server", "", ESev.WARN, m);
		 break;
	      case 800:
		 if (atraceLog.if_trace(t_server_ref, t_server_info)) {
		    atraceLog.log_str(t_server_ref, m, threadId);
		 }
		 break;
	      case 700:
		 if (atraceLog.if_trace(t_server_ref, t_server_config)) {
		    atraceLog.log_str(t_server_ref, m, threadId);
		 }
		 break;
	      case 500:
		 if (atraceLog.if_trace(t_server_ref, t_server_fine)) {
		    atraceLog.log_str(t_server_ref, m, threadId);
		 }
		 break;
	      case 400:
		 if (atraceLog.if_trace(t_server_ref, t_server_finer)) {
		    atraceLog.log_str(t_server_ref, m, threadId);
		 }
		 break;
	      case 300:
		 if (atraceLog.if_trace(t_server_ref, t_server_finest)) {
		    atraceLog.log_str(t_server_ref, m, threadId);
		 }
		 break;
	      default:
	   }
	}
	else if (sc.indexOf("com.goodserver.protocol") != -1) {
	   // Same layout, on the protocol channel with "protocol" as the error component.
	   switch(lev) {
	      case 1000:
		 if (atraceLog.if_trace(t_protocol_ref, t_protocol_severe)) {
		    atraceLog.log_str(t_protocol_ref, m, threadId);
		 }
		 t_syserr.reportErr("protocol", "", ESev.ERROR, m);
		 break;
	      case 900:
		 if (atraceLog.if_trace(t_protocol_ref, t_protocol_warning)) {
		    atraceLog.log_str(t_protocol_ref, m, threadId);
		 }
		 t_syserr.reportErr("protocol", "", ESev.WARN, m);
		 break;
	      case 800:
		 if (atraceLog.if_trace(t_protocol_ref, t_protocol_info)) {
		    atraceLog.log_str(t_protocol_ref, m, threadId);
		 }
		 break;
	      case 700:
		 if (atraceLog.if_trace(t_protocol_ref, t_protocol_config)) {
		    atraceLog.log_str(t_protocol_ref, m, threadId);
		 }
		 break;
	      case 500:
		 if (atraceLog.if_trace(t_protocol_ref, t_protocol_fine)) {
		    atraceLog.log_str(t_protocol_ref, m, threadId);
		 }
		 break;
	      case 400:
		 if (atraceLog.if_trace(t_protocol_ref, t_protocol_finer)) {
		    atraceLog.log_str(t_protocol_ref, m, threadId);
		 }
		 break;
	      case 300:
		 if (atraceLog.if_trace(t_protocol_ref, t_protocol_finest)) {
		    atraceLog.log_str(t_protocol_ref, m, threadId);
		 }
		 break;
	      default:
	   }
	}
	else if (sc.indexOf("com.goodserver.net") != -1) {
	   // Same layout, on the net channel with "net" as the error component.
	   switch(lev) {
	      case 1000:
		 if (atraceLog.if_trace(t_net_ref, t_net_severe)) {
		    atraceLog.log_str(t_net_ref, m, threadId);
		 }
		 t_syserr.reportErr("net", "", ESev.ERROR, m);
		 break;
	      case 900:
		 if (atraceLog.if_trace(t_net_ref, t_net_warning)) {
		    atraceLog.log_str(t_net_ref, m, threadId);
		 }
		 t_syserr.reportErr("net", "", ESev.WARN, m);
		 break;
	      case 800:
		 if (atraceLog.if_trace(t_net_ref, t_net_info)) {
		    atraceLog.log_str(t_net_ref, m, threadId);
		 }
		 break;
	      case 700:
		 if (atraceLog.if_trace(t_net_ref, t_net_config)) {
		    atraceLog.log_str(t_net_ref, m, threadId);
		 }
		 break;
	      case 500:
		 if (atraceLog.if_trace(t_net_ref, t_net_fine)) {
		    atraceLog.log_str(t_net_ref, m, threadId);
		 }
		 break;
	      case 400:
		 if (atraceLog.if_trace(t_net_ref, t_net_finer)) {
		    atraceLog.log_str(t_net_ref, m, threadId);
		 }
		 break;
	      case 300:
		 if (atraceLog.if_trace(t_net_ref, t_net_finest)) {
		    atraceLog.log_str(t_net_ref, m, threadId);
		 }
		 break;
	      default:
	   }
	}
	else if (sc.indexOf("com.goodserver.io") != -1) {
	   // Same layout, on the io channel with "io" as the error component.
	   switch(lev) {
	      case 1000:
		 if (atraceLog.if_trace(t_io_ref, t_io_severe)) {
		    atraceLog.log_str(t_io_ref, m, threadId);
		 }
		 t_syserr.reportErr("io", "", ESev.ERROR, m);
		 break;
	      case 900:
		 if (atraceLog.if_trace(t_io_ref, t_io_warning)) {
		    atraceLog.log_str(t_io_ref, m, threadId);
		 }
		 t_syserr.reportErr("io", "", ESev.WARN, m);
		 break;
	      case 800:
		 if (atraceLog.if_trace(t_io_ref, t_io_info)) {
		    atraceLog.log_str(t_io_ref, m, threadId);
		 }
		 break;
	      case 700:
		 if (atraceLog.if_trace(t_io_ref, t_io_config)) {
		    atraceLog.log_str(t_io_ref, m, threadId);
		 }
		 break;
	      case 500:
		 if (atraceLog.if_trace(t_io_ref, t_io_fine)) {
		    atraceLog.log_str(t_io_ref, m, threadId);
		 }
		 break;
	      case 400:
		 if (atraceLog.if_trace(t_io_ref, t_io_finer)) {
		    atraceLog.log_str(t_io_ref, m, threadId);
		 }
		 break;
	      case 300:
		 if (atraceLog.if_trace(t_io_ref, t_io_finest)) {
		    atraceLog.log_str(t_io_ref, m, threadId);
		 }
		 break;
	      default:
	   }
	}
	else if (sc.indexOf("com.goodserver.util") != -1) {
	   // Same layout, on the util channel with "util" as the error component. This is the last
	   // branch, so any other package falls out of publish untouched.
	   switch(lev) {
	      case 1000:
		 if (atraceLog.if_trace(t_util_ref, t_util_severe)) {
		    atraceLog.log_str(t_util_ref, m, threadId);
		 }
		 t_syserr.reportErr("util", "", ESev.ERROR, m);
		 break;
	      case 900:
		 if (atraceLog.if_trace(t_util_ref, t_util_warning)) {
		    atraceLog.log_str(t_util_ref, m, threadId);
		 }
		 t_syserr.reportErr("util", "", ESev.WARN, m);
		 break;
	      case 800:
		 if (atraceLog.if_trace(t_util_ref, t_util_info)) {
		    atraceLog.log_str(t_util_ref, m, threadId);
		 }
		 break;
	      case 700:
		 if (atraceLog.if_trace(t_util_ref, t_util_config)) {
		    atraceLog.log_str(t_util_ref, m, threadId);
		 }
		 break;
	      case 500:
		 if (atraceLog.if_trace(t_util_ref, t_util_fine)) {
		    atraceLog.log_str(t_util_ref, m, threadId);
		 }
		 break;
	      case 400:
		 if (atraceLog.if_trace(t_util_ref, t_util_finer)) {
		    atraceLog.log_str(t_util_ref, m, threadId);
		 }
		 break;
	      case 300:
		 if (atraceLog.if_trace(t_util_ref, t_util_finest)) {
		    atraceLog.log_str(t_util_ref, m, threadId);
		 }
		 break;
	      default:
	   }
	}
    }

}
