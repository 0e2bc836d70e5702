package com.cisco.aesop.gui.ccnapps;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * CCN applications tracing constants.
 */
public class Trace extends com.cisco.aesop.vmgui.common.Trace
{
    /*
     * Trace module and event identifiers. (Log event categories.)
     */
    public static final int E_CCNAPPS  = atraceLog.id("wccn");

    /*
     * Trace action type. (Trace event subcategories.)
     */
    public static final int A_CONFIG = 0x1;

    /*
     * Trace event types. (Individual trace messages.)
     */
    public static final int MSG_CCNAPPS_EMPTY  =  0;

    /**
     * Cached reference to trace module GUI, event CCN applications.
     */
    public static final int ccnapps_ref = Trace.getRef( Trace.M_GUI, Trace.E_CCNAPPS );
}
