/*
 * Sends this package's log text to the inherited log_str, tagged with a reference built from M_GUI
 * and the "strm" trace id.
 */
package com.cisco.aesop.gui.userwebvm;

import com.cisco.aesop.atracesysdb.atraceLog;

public class Trace extends com.cisco.aesop.vmgui.common.Trace {
    private final static int E_STRM = atraceLog.id("strm");

    private final static int A_STRM = 1;

    private final static int MSG_STRM_EMPTY             = 0;

    /**
     * Static initializers run in textual order, so E_STRM is set before this is resolved.
     */
    private static final int aview_ref = getRef(M_GUI,E_STRM);

    public static void log(final String p_msg) {
        log_str(aview_ref,A_STRM,MSG_STRM_EMPTY,p_msg);
    }

}
