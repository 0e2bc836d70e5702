/*
 * Fills the edit form for an existing HTTP trigger by overriding the base callback. It reads the
 * trigger named on the form, copies its application, sessions, enabled flag and locale, fixes the
 * type to http, and takes licensed sessions from the IVR port count.
 */
package com.cisco.aesop.gui.workflow.triggers;

import com.cisco.aesop.gui.workflow.TriggerConfiguration;
import com.cisco.aesop.gui.workflow.TriggerUtil;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;

public class HTTPTriggerEditAction extends TriggerProfileEditAction {
    protected void formInitializationCallback(TriggerProfileForm form) throws AVMException {
        // An AVMException from this read propagates to the base perform, which then shows the page
        // as a read error.
        TriggerConfiguration trig = TriggerUtil.getHTTPTriggerConfig(form.getTriggerName());
        form.setAppName (trig.getAppName());
        form.setMaxSession (trig.getMaxSession());
        form.setEnabled (trig.getEnabled());
        form.setLanguage (trig.getLocale());
        
        form.setType("http");

        form.setLicensedSessions (Llama.getMaxIvrPortCount());
        try {
            form.setAppNameValues(TriggerUtil.getHTTPTriggerApplicationNames());
        }
        catch (nativeSysdbException e) {
            form.setAppNameValues(new String[0]);
        }

    }
}
