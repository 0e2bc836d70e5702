/*
 * Reads and writes the default sender address of the workflow e-mail settings in the system
 * database, under one fixed directory and the "wfemail" record.
 */
package com.cisco.aesop.gui.ivr.email;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

public class EmailHelper {

    private static final String EMAIL_DIR = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/";

    public static void setEmailFrom(String from) throws xactSysdbException,
            nativeSysdbException {
        CommonSysdbOperations.saveStringAttr(EMAIL_DIR, "wfemail", "defaultFromAddress", from);
        // aeEnd is written second to the same record; if the address write throws, aeEnd is not
        // written.
        CommonSysdbOperations.saveIntAttr(EMAIL_DIR, "wfemail", "aeEnd", 1);        
    }
    
    public static String getEmailFrom() {
        String from = "";
        try {
        from = CommonSysdbOperations.loadStringAttr(EMAIL_DIR, "wfemail", "defaultFromAddress");
        } catch (sysdbException se) {};
        return from;
    }

}
