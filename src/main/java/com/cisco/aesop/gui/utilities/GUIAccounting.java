package com.cisco.aesop.gui.utilities;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;

/*
 * GUIAccounting is used for accounting in the GUI.  Exec and config 
 * commands are submitted to the audit with their success or error state. 
 */
public class GUIAccounting {
    
    public static void auditExec(CueAaaIntf a, String parameter) {
        // Exec audits pass 1 and config audits pass 2 as the last argument; success records carry
        // a null message.
        a.authorizeAudit("success", parameter, null, 1); 
    }
    
    public static void auditExecFail(CueAaaIntf a, String parameter, String message) {
        // The error message is passed separately from the parameter string
        a.authorizeAudit("error", parameter, message, 1); 
    }


    public static void auditConfig(CueAaaIntf a, String parameter) {
        a.authorizeAudit("success", parameter, null, 2); 
    }
    
    public static void auditConfigFail(CueAaaIntf a, String parameter, String message) {
        a.authorizeAudit("error", parameter, message, 2); 
    }
}
