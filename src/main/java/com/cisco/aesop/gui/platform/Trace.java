package com.cisco.aesop.gui.platform;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * All messages go out under one reference, built from the GUI module and the "back" event id.
 */
public class Trace extends com.cisco.aesop.vmgui.common.Trace {

    // -------- [ constants ] ------------
    /** event id for backup : "back" */
    final private static int E_BUS = atraceLog.id("back");


    // -------- [ references ] ------------
    private static final int bus_ref = getRef(M_GUI, E_BUS);




    // -------- [ debug types ] ------------

    /** Server trace type : 1 */
    public final static int A_Server = 1;

    /** Backup trace type : 2 */
    public final static int A_Backup = 2;

    /** Restore trace type : 4 */
    public final static int A_Restore = 4;

    // ============= [ member data ] ==============
    public static int T_BACKUP = 1;
    /**
     * The A_ values are distinct bits (1, 2, 4) and can be combined with |. The T_ values are
     * plain counters and cannot.
     */
    public static int T_RESTORE = 2;
    public static int T_SERVER = 3;
    public static int T_EMPTY = 4;


    //============= [ Static accessor method ] ===========
    /**
     * Write trace message to atrace
     */
    public static void log(int debugLevel, int debugType, String message) {
        // bus_ref is computed once at class load and used for every debug type.
        log_str(bus_ref, debugLevel, debugType, message);
    }

}
