package com.cisco.aesop.gui.cme.xml;

import com.cisco.aesop.atracesysdb.atraceLog;

//
//  This class is the interface to the trace system for informational and debugging
//  trace logs.
//

class Trace extends com.cisco.aesop.vmgui.common.Trace
{
    private static final int E_CMEXML     = atraceLog.id("cixi");
    private static final int cmexml_ref = getRef(Trace.M_GUI, E_CMEXML);

    /*
     * Action and transaction codes; "T_EMPTY" marks an undefined
     * transaction (used in the "log" function)
     */
    private static final int A_ACTION = 1;
    private static final int T_EMPTY             = 0;

    static void log(String msg)
    {
        Trace.log_str(cmexml_ref, A_ACTION, T_EMPTY, msg);
    }
}
