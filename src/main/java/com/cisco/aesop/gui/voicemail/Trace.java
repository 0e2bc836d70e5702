/*
 * Adds mailbox tracing on top of the shared trace class: it registers the "mail" trace entity,
 * derives a reference for it, and sends every message through log.
 */
package com.cisco.aesop.gui.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

public class Trace extends com.cisco.aesop.vmgui.common.Trace
{
	public static final int E_MAILBOX = atraceLog.id("mail");

	public static final int A_MSAVE      = 0x00000001;
	public static final int A_MREAD      = 0x00000002;
	public static final int A_MDELETE    = 0x00000004;
	public static final int A_MUNLOCK    = 0x00000008;
	public static final int A_MMWI       = 0x00000010;

	/**
	 * Static fields initialise in textual order, so E_MAILBOX must stay above this line, which
	 * reads it.
	 */
	public static final int vmbx_ref = getRef (M_GUI, E_MAILBOX);

	public static final int MSG_VM_EMPTY = 0;

	// Trace topics
	public static final int T_READ = 1;
	public static final int T_SAVE = 2;


	public static void log (String msg)
	{
		// Every message goes out under topic T_SAVE with message id MSG_VM_EMPTY, whatever its
		// content.
		log_str (vmbx_ref, T_SAVE, MSG_VM_EMPTY, msg);
	}
}
