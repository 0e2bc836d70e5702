/*
 * Fills the MWI form from the router configuration of site "local". It reads the on and off DN
 * lists through the admin connection, then getAesopDn picks from each list the entry matching the
 * repository label, which becomes both the selected and the old selected value. Any exception is
 * printed and swallowed, so the form may be left partly filled.
 */
package com.cisco.aesop.gui.cme;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.gui.workflow.mwi.MWIDNForm;
import com.cisco.aesop.gui.workflow.triggers.WorkflowOperationsObserver;
import com.cisco.aesop.vmgui.common.AVMException;

import java.util.ArrayList;

import javax.servlet.ServletContext;

public class CMEWorkflowObserver extends WorkflowOperationsObserver {

    public void notifyPopulateFormMWI(SessionProperties prop, ServletContext sc, MWIDNForm form) throws AVMException
    {
        CMEFeatureSubsystem subSystem = (CMEFeatureSubsystem)sc.getAttribute(CMEFeatureSubsystem.class.getName());
        try {
            form.setShowOutcall(true);
            RouterConfig cfg = subSystem.getConnectionCache().getAdminConnection("local").getConfig(false);
            form.setMwiOffDns(cfg.getMWIOffDns());
            form.setMwiOnDns(cfg.getMWIOnDns());

            form.setSelectedMwiOn(getAesopDn(form.getMwiOnDns(), SysdbCRSRepository.getMwiOnDn()));
            form.setOldSelectedMwiOn(form.getSelectedMwiOn());
            form.setSelectedMwiOff(getAesopDn(form.getMwiOffDns(), SysdbCRSRepository.getMwiOffDn()));
            form.setOldSelectedMwiOff(form.getSelectedMwiOff());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // returns the first DN that starts with the label followed by "."
    private String getAesopDn(ArrayList dns, String label) {
        String aesopDn = null;

        for(int i = 0; i < dns.size(); i++) {
            // A match means the label plus "." is a prefix: label "A" matches "A.100" but not
            // "BA.100" or "A100". The first match wins, and an empty list or no match returns
            // null.
            if(((String)dns.get(i)).indexOf(label + ".") == 0) {
                aesopDn = (String)dns.get(i);
                break;
            }
        }

        return aesopDn;
    }
}
