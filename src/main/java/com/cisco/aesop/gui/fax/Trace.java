package com.cisco.aesop.gui.fax;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * Trace class.
 * 
 * This class contains the constants used by the trace facility for the fax
 * subsystem.
 */
public class Trace extends com.cisco.aesop.vmgui.common.Trace {

    // Fax area
    public static final int E_FAX = atraceLog.id("w" + "fax");

    // List of areas
    public static final int A_FAX = 1;

    // Strings
    public static final int MSG_FAX_EMPTY = 0;

    // define constants that contain the combined
    // area and event number
    public static final int fax_ref = getRef(M_GUI, E_FAX);

}
