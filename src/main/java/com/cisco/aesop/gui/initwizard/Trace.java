package com.cisco.aesop.gui.initwizard;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * Trace logging classes manager. 
 * 
 */
public class Trace extends com.cisco.aesop.vmgui.common.Trace
{
    // trace logging element IDs
    public static final int E_INITSERVLET         	   = atraceLog.id("init");
    
    public static final int A_INIT         	   		   = 1;
    
    // trace logging reference numbers
    public static final int init_ref	               = getRef(M_GUI, E_INITSERVLET);
}
