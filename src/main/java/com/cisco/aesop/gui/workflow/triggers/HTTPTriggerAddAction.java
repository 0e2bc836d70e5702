/*
 * Prepares the add form for HTTP triggers by overriding the base callback. Both session fields
 * take the IVR port count, the type is fixed to http with its selector hidden, and the application
 * list falls back to empty when the system database read fails.
 */
package com.cisco.aesop.gui.workflow.triggers;

import com.cisco.aesop.gui.workflow.TriggerUtil;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.nativeSysdbException;

public class HTTPTriggerAddAction extends TriggerProfileAction {
    protected void formInitializationCallback(TriggerProfileForm form) {
        form.setMaxSession (Llama.getMaxIvrPortCount ());
        form.setLicensedSessions (Llama.getMaxIvrPortCount ());

        form.setType("http");
        form.setShowType(false);

        try {
            form.setAppNameValues(TriggerUtil.getHTTPTriggerApplicationNames());
        }
        catch (nativeSysdbException e) {
            form.setAppNameValues(new String[0]);
        }
        
    }
}
