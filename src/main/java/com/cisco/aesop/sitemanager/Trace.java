package com.cisco.aesop.sitemanager;

import com.cisco.aesop.atracesysdb.atraceLog;

class Trace {
    
    //-- Constants for the trace ids and descriptions.
    private static final int M_SITE         = atraceLog.id("site");
    private static final int E_CONFIG       = atraceLog.id("cnfg");
    
    private static final int A_CONFIG       = 1;
    private static final int M_EMPTY        = 0;
    
    //-- Trace references
    private static final int config_ref = getRef(M_SITE, E_CONFIG);
    
    /**
     * Utility function to create the trace items
     * @param module
     * @param event
     */
    private static int getRef(int module, int event) {
        return atraceLog.sysdb_lkup(module, event);
    }
    
    /**
     * Callers use this to record trace messages
     * @param message The trace message to write out or null if none
     */
    public static void log(String message) {
        
        // Nothing is built or written unless tracing is on for this reference. A null message is
        // logged as "null".
        if (atraceLog.if_trace(config_ref, A_CONFIG)) {
            //-- Need the user to construct their own message.  This needs to be
            //-- done so the if_trace will work correctly.
            atraceLog.log_str(config_ref, "" + message, M_EMPTY);
        }
    }
}
