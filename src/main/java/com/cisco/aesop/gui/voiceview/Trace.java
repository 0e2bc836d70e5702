package com.cisco.aesop.gui.voiceview;

import com.cisco.aesop.atracesysdb.atraceLog;

public class Trace extends com.cisco.aesop.vmgui.common.Trace{
    
    
    /**
     * voiceview_ref below is built from this id. Static fields initialise in textual order, so
     * this one has to be declared first.
     */
    public static final int E_VVE = atraceLog.id("vvex");
    
    /*
     *   VVE operation codes
     */
    public static final int A_VVEGET = 1;
    public static final int A_VVEDEL = 2;

    
    /*
     *   VVE comment codes 
     */
    public static final int MSG_VVE_EMPTY = 0;

    /* trace reference for this subsystem */
    public static final int voiceview_ref = getRef(M_GUI, E_VVE);
    
}
