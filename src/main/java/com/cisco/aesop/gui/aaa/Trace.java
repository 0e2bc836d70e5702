/*
 * Trace constants for the AAA pages; aaa_ref combines the GUI module with the vvex trace id, and
 * both actions log through it.
 */
package com.cisco.aesop.gui.aaa;

import com.cisco.aesop.atracesysdb.atraceLog;

public class Trace extends com.cisco.aesop.vmgui.common.Trace
{
	public static final int E_AAA = atraceLog.id("vvex");

	public static final int A_AAAGET = 1;

	public static final int MSG_AAA_EMPTY = 0;

	public static final int aaa_ref = getRef(M_GUI, E_AAA);
}
