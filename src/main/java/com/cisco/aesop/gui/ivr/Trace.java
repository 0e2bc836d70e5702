package com.cisco.aesop.gui.ivr;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * This class is the interface to the ATrace/ATraceLog trace system.
 *
 * It simply defines reference and tag identification for messages to
 * be logged. It contains no logic.
 */
public class Trace
		extends com.cisco.aesop.vmgui.common.Trace {

	public final static int	E_IVR				= atraceLog.id("wivr");
	public final static int	A_IVR_EDBS			= 0x0001;
	public final static int	A_IVR_DOCUMENT		= 0x0002;
	public final static int	A_IVR_EMAIL			= 0x0004;
	public final static int	MSG_IVR_EMPTY		= 0;

	public final static int	ivr_ref				= Trace.getRef(Trace.M_GUI, E_IVR);
}
