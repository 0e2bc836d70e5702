package com.cisco.aesop.gui.seditor;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * This class is used to contain the trace functionality for use
 * with the GUI. General communications information can be found
 * in the common trace object. This class contains those values
 * that will be specific to each unique component of the overall
 * GUI application.
 */

public class Trace extends com.cisco.aesop.vmgui.common.Trace
{
    /**
     * TRACELOG STUFF
     */
    public static final int E_SEDITOR      = atraceLog.id("edex");
    /**
     * A single action id is used for every editor trace message.
     */
    public static final int A_SEDITOR_TASK = 1;
    public static final int MSG_SEDITOR_EMPTY = 0;

    /**
     * Reference combining M_GUI with E_SEDITOR. It is passed as the first argument to every
     * log_str call in the editor.
     */
    public static final int seditor_ref    = getRef(M_GUI, E_SEDITOR);
}
