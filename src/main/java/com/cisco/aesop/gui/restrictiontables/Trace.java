package com.cisco.aesop.gui.restrictiontables;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * Traces for GUI code (all restriction tables specific)
 */
public class Trace extends com.cisco.aesop.vmgui.common.Trace {

    /**
     * Component id, looked up by its short name; rtables_ref pairs it with the GUI module.
     */
    public static final int E_RTABLES = atraceLog.id("wrts");

    public static final int A_RTABLES = 1;

    /** 
     * Trace reference for the restriction tables component.
     */
    public static final int rtables_ref = Trace.getRef(Trace.M_GUI, Trace.E_RTABLES);

    /**
     * One message id serves every trace call here; the text goes in the string argument.
     */
    public static final int MSG_RTABLES_EMPTY = 0;

}
