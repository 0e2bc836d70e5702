/*
 * Extends the common Trace with a "ccg" entity id, action flag constants and a ccgcti_ref
 * reference built from M_GUI and that entity. Classes in this package also reach the inherited
 * refs, such as axl_ref, through Trace.log_str.
 */
package com.cisco.aesop.gui.ccm;

import com.cisco.aesop.atracesysdb.atraceLog;

public class Trace extends com.cisco.aesop.vmgui.common.Trace {
	public static final int E_CALLCONTROLGROUPS = atraceLog.id("ccg");
    
    /**
     * The values are distinct powers of two, so they can be combined with bitwise OR.
     */
    public static final int A_CCG_SAVE		= 1;
    public static final int A_CCG_READ		= 2;
    public static final int A_CCG_DELETE	= 4;
    
    public static final int ccgcti_ref         = getRef(M_GUI,E_CALLCONTROLGROUPS);
	/**
	 * Constructor for the trace class.
	 */
	public Trace() {
		super();
	}
}
