package com.cisco.aesop.gui.reporting;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * Trace file definitions for the Web Farm Reporting subsystem.
 *
 * @see com.cisco.aesop.vmgui.common.Trace
 */
public class Trace extends com.cisco.aesop.vmgui.common.Trace
{
	/* The reporting atraceLog id */
	public static final int E_REPORTING = atraceLog.id("wrpt");

	/**
	 * Trace level passed to every log_str call in the reporting actions.
	 */
	public static final int A_REPORTING_HR			= 1;

	/* Message IDs for the common trace file */
	/**
	 * Empty message
	 */
	public static final int MSG_REPORTING_EMPTY 			= 0;

	/**
	 * Passed as the first argument to every reporting log_str call.
	 */
	public static final int reporting_ref = getRef(M_GUI, E_REPORTING);
}
