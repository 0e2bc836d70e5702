/*
 * Routes supervisor-page trace messages to the shared tracing base under a reference built from
 * the GUI module and the supw entity id.
 */
package com.cisco.aesop.gui.supervisor;

import com.cisco.aesop.atracesysdb.atraceLog;

public class Trace extends com.cisco.aesop.vmgui.common.Trace
{
    private static final int E_SUP = atraceLog.id("supw");
    private static final int A_SUP = 1;
    private static final int MSG_SUP_EMPTY = 0;

    private static final int sup_ref = getRef(M_GUI, E_SUP);

    public static void log(String msg)
    {
        log_str(sup_ref, A_SUP, MSG_SUP_EMPTY, msg);
    }

}
