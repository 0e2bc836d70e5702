package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * SMTP daemon tracing.
 */
public class SmtpTrace {
	/** SMTP tracing category. */
	protected static int T_NETW = atraceLog.id ("netw");
	/** SMTP traces. */
	protected static int T_SMTP = atraceLog.id ("smtp");
	/** SYSDB traces. */
	protected static int T_SYSDB = atraceLog.id ("sydb");
	/** SMTP DB traces. */
	protected static int T_DB = atraceLog.id ("dbse");
	/** SMTP VPIM traces */
	protected static int T_VPIM = atraceLog.id ("vpim");
	/** SMTP job queue traces */
	protected static int T_JOBQ = atraceLog.id ("jobq");
	/** SMTP DNS module traces */
	protected static int T_DNS = atraceLog.id ("dns");

	/**
	 * SYSDB mapping for SMTP daemon sysdb handling.
	 */
	protected static int tRef = atraceLog.sysdb_lkup (T_NETW, T_SYSDB);
	/** Get operation. */
	protected static int T_GET = 1;
	/** Set operation. */
	protected static int T_SET = 2;
	/** Commit operation. */
	protected static int T_COMMIT = 4;
	/**
	 * (Get operation) Generic trace output.
	 * Parameter Description:  Value obtained or parameter set.
	 */
	protected static int M_GET = 1;
	/**
	 * Message ids are sequential and start at 1 under each tRef mapping, so an id only has meaning
	 * together with its tRef. The T_ values are bit flags tested through if_trace.
	 */
	protected static int M_SET = 2;
	/**
	 * Logged by SysdbCachedLocn.commit when the T_COMMIT flag is on.
	 */
	protected static int M_COMMIT = 3;

/**
 * SYSDB mapping for SMTP daemon send processing.
 */
protected static int tRef1 = atraceLog.sysdb_lkup (T_NETW, T_SMTP);

	/** (tRef1) Waiting for work. */
	protected static int T_WORK = 1;
	/** (tRef1) Sending SMTP transactions and responses. */
	protected static int T_SEND = 2;
	/** (tRef1) Receiving SMTP transactions. */
	protected static int T_RECV = 4;

	/** (send) Waiting for work. */
	protected static int M_WAITING = 1;
	/** (send) Got a job to work on. */
	protected static int M_GOTWORK = 2;
	/** (send) Attempting SMTP connection to HE. */
	protected static int M_CONNECT = 3;
	/** (send) SMTP initial response. */
	protected static int M_INITRSP = 4;
	/** (send) Sending SMTP message. */
	protected static int M_SENDING = 5;

	/** (tRef1) receive SMTP message */
	protected static int M_RECEIVE = 6;
	/** (tRef1) failed SMTP message */
	protected static int M_FAILED = 7;
	/** (tRef1) NDR message is created */
	protected static int M_NDR = 8;
	/** (tRef1) DDR message is created */
	protected static int M_DDR = 9;



/**
 * SYSDB mapping for SMTP daemon VPIM processing.
 */
protected static int tRef2 = atraceLog.sysdb_lkup (T_NETW, T_VPIM);

	/** (tRef2) VPIM info. */
	protected static int T_VINFO = 1;
	/** (tRef2) VPIM send. */
	protected static int T_VSEND = 2;
	/** (tRef2) VPIM receive. */
	protected static int T_VRECV = 4;
	/** (tRef2) Audio message. */
	protected static int T_AUDIO = 8;
	/** (tRef2) Fax message. */
	protected static int T_FAX = 16;

	/** (recv) receiving VPIM message */
	protected static int M_RCVVPIM = 1;
	/** (recv) delivered message */
	protected static int M_DELIVER = 2;
	/** (recv) about to send */
	protected static int M_VSEND = 3;
	/** (recv) about to receive */
	protected static int M_VRECV = 4;
	/** (recv) calling lobjCreate() */
	protected static int M_LOBJC = 5;
	/** (recv) lobj will wait */
	protected static int M_LOBJW = 6;
	/** (recv) calling encoder */
	protected static int M_ENCODE = 7;
	/** (recv) calling decoder */
	protected static int M_DECODE = 8;
	/** (recv) speaker name */
	protected static int M_SPKNAME = 9;
	/** (recv) message */
	protected static int M_MSG = 10;
	/** (recv) speaker subject */
	protected static int M_SPKSUBJ = 11;
	/** (recv) receiving FAX message */
	protected static int M_RCVFAX = 12;

/**
 * SYSDB mapping for SMTP daemon job queue processing.
 */
protected static int tRef3 = atraceLog.sysdb_lkup (T_NETW, T_JOBQ);

	/** (tRef3) SMTP job.*/
	protected static int T_JOB = 1;

	/** (job queue) added job to queue. */
	protected static int M_ADDJOB = 1;
	/** (job queue) deleted job from queue. */
	protected static int M_DELJOB = 2;
	/** (job queue) going to sleep until further notice. */
	protected static int M_SLEEP = 3;

/**
 * SYSDB mapping for SMTP daemon DNS module.
 */
protected static int tRef4 = atraceLog.sysdb_lkup (T_NETW, T_DNS);

	/** (tRef4) DNS lookup traces.*/
	protected static int T_LKUP = 1;
	/**
	 * Message ids for tRef4 traces, gated by T_LKUP.
	 */
	protected static int M_RESOLVE = 1;
	protected static int M_FOUND = 2;
	protected static int M_EXCPT = 3;

}
