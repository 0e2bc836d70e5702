/*
 * Struts action behind the edit page for one application: it checks the session's privileges, then
 * acts on the form's submit type. RECONFIGURE loads the application and its triggers into the
 * CCNAppsForm. SAVE writes the user's changes back. UPDATEPARAMETERS hands off to the script
 * parameters page. Loading stores a clone of the application and the trigger type in the form, and
 * saving compares against that clone to decide whether a write is needed, so a RECONFIGURE must
 * come before any SAVE.
 */
package com.cisco.aesop.gui.ccnapps.framework;

import com.cisco.aesop.gui.ccnapps.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.AppUtil;
import com.cisco.aesop.gui.workflow.ApplicationConfiguration;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.gui.workflow.TriggerConfiguration;
import com.cisco.aesop.gui.workflow.TriggerUtil;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public abstract class GenericEditAction extends Action {

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

        HttpSession session = request.getSession();
        CCNAppsForm    theForm        = (CCNAppsForm) form;

        // The session properties supply the AAA interface used for every authorization check and
        // audit call in this class.
        SessionProperties sP = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem."+"SessionProperties");
        String submitType = theForm.getSubmitType();

        Trace.log_str(Trace.ccnapps_ref, 1, 0, "Edit CCN Application - " + submitType + " " +
                        theForm.getApplicationName());
        // Without the "system.application" privilege the request ends with 401, and a null forward
        // tells Struts the response is already complete.
        if(!sP.getCueAAAInterface().isAuthorized ("system.application")) {
            response.sendError (HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        
        // clear this for subsequent times through the page.
        theForm.setSubmitType("");
        // These flags are recomputed on every request so they match the current privileges;
        // allowSystemNumbers gates the trigger-conflict check and trigger management in
        // performSave.
        theForm.setAllowSystemNumbers(sP.getCueAAAInterface().isAuthorized ("system.numbers"));
        theForm.setAllowScriptModify(sP.getCueAAAInterface().isAuthorized ("script.modify"));
        theForm.setAllowPromptModify(sP.getCueAAAInterface().isAuthorized ("prompt.modify"));
         
        if ("SAVE".equals(submitType)) {
            // After saving, the script list is rebuilt so the redisplayed Edit page can show it.
            performSave(theForm, sP, request);
            GenericAddAction.populateScriptList(theForm);
        } else if ("UPDATEPARAMETERS".equals(submitType)) {
            GenericAddAction.performUpdateParameters(theForm, request);
            // Parameter updates leave the edit page entirely instead of falling through to the
            // Edit forward.
            return mapping.findForward("ScriptParameters");
        } else if ("RECONFIGURE".equals(submitType)) {
            try {
                // Any exception escaping initialization sends the user to the missingObject page,
                // with request attributes asking for a main-window refresh.
                doFormInitialization(theForm, sP, request);
            } catch (Exception e) {
                Trace.log_str(Trace.ccnapps_ref, 1, 0, e.getMessage());
                request.setAttribute("refreshmainwindow", "true");
                request.setAttribute("missingserver", "true");
                request.setAttribute( "uniqueid", theForm.getApplicationName());
                return mapping.findForward("missingObject");
            }
        }

        // Any other submit type, including an empty one, redisplays the Edit page with the form as
        // it stands.
        return (mapping.findForward("Edit"));
    }


    /**
     * Loads the named application and the call and HTTP trigger lists, then filters them by the
     * application name; if any read fails, it sets an error feedback and returns with the form
     * unchanged.
     */
    private void doFormInitialization(CCNAppsForm theForm, SessionProperties sP,
                                     HttpServletRequest request) {
        Trace.log_str(Trace.ccnapps_ref, 1, 0, "doFormInitialization");
        ApplicationConfiguration application = null;
        String triggerDisplayName = "";
        boolean multTriggers = false;
        ArrayList triggers;
        ArrayList  httpTriggers;

        
        try {
            triggers =  TriggerUtil.getCallTriggerConfigList();
            httpTriggers =  TriggerUtil.getHTTPTriggerConfigList();
            application = AppUtil.getApplication(true, theForm.getApplicationName());

            triggers = TriggerUtil.getTriggerConfigList(triggers, httpTriggers, theForm.getApplicationName());
        } catch (Exception ex) {
            request.setAttribute("feedback", "Error reading the requested " +
                                 "application");
            return;
        }

        //log string for GUI accounting purposes
        theForm.setPageName((application.getPrivilege() == 1) ?
                            "Voice Mail > Auto Attendant > Edit" :
                            "IVR > IVR Applications > Edit");

        //log's GUI access event
        GUIAccounting.auditExec(sP.getCueAAAInterface(), theForm.getPageName());

        // The locale is reset so that an application with zero triggers, or several, shows no
        // trigger locale.
        application.setTriggerLocale("");
        theForm.setApplication(application);
        theForm.setEnabled(application.getEnabled() == 1);
        // sip_jtapi is the default trigger type and is replaced only when exactly one trigger
        // exists.
        theForm.setTriggerType ("sip_jtapi");
        GenericAddAction.populateScriptList(theForm);
        
        // If trigger specified, find it and parse it.
        if (triggers != null) {
            int numTriggers = triggers.size();
            
            // With exactly one trigger, its name, locale and type fill the form; type "http" gives
            // http, and any other type gives sip_jtapi.
            if (numTriggers == 1) {
                TriggerConfiguration trigger =
                    (TriggerConfiguration) triggers.get(0);

                triggerDisplayName = trigger.getTriggerName();
                application.setTriggerLocale(trigger.getLocale());
                if(trigger.getType().equals ("http"))
                    theForm.setTriggerType ("http");
                else
                    theForm.setTriggerType ("sip_jtapi");

            } else if (numTriggers > 1) {
            	// With several triggers no single name can be edited, so the name is blank and the
            	// multiple-triggers flag is set.
            	triggerDisplayName = "";
                multTriggers = true;
            }

            
            application.setTriggerDisplayName(triggerDisplayName);
            // The current and old display names start equal, so later code can tell whether the
            // user changed the number.
            application.setOldTriggerDisplayName(triggerDisplayName);
        }

        //indicate multiple triggers, if true
        theForm.setMultipleTriggersProfile(multTriggers);
        // keep a copy to detect changes on save
        theForm.setOldApplication((ApplicationConfiguration) application.clone());
        // The trigger type is snapshotted alongside the cloned application for the same change
        // comparison.
        theForm.setOldTriggerType(theForm.getTriggerType ());

        // Licensed and platform session limits are loaded for display on the page.
        theForm.setLicensedSessions(Llama.getMaxPortCount());
        theForm.setPlatformSessions(SysdbCRSRepository.getMaximumPlatformPorts());
    }



    /**
     * Copies the form's inputs into the application and rejects a number already bound elsewhere.
     * It writes the configuration only if it differs from the snapshot, then manages triggers.
     * Feedback reports success, a conflict or the AVMException message.
     */
    private void performSave(CCNAppsForm theForm, SessionProperties sP,
	                         HttpServletRequest request) {
        request.getSession();
        MessageResources resources = getResources();
        ApplicationConfiguration modifiedApp = theForm.getApplication();

        // In case user has altered it.
        modifiedApp.setCfgVars(GenericAddAction.parseHTTPParameters (theForm));
        // The checkbox boolean is stored as 1 or 0.
        modifiedApp.setEnabled(theForm.getEnabled()?1:0);

        try {
            // The conflict check runs only when the user may manage numbers and has entered a
            // non-empty trigger name.
            if (theForm.getAllowSystemNumbers () && (modifiedApp.getTriggerDisplayName().length() > 0)){
                if(TriggerUtil.triggerExists (modifiedApp.getTriggerDisplayName(), theForm.getTriggerType() )) {
                    String triggerAppName = SysdbCRSRepository.getTriggerAppName
                            (theForm.getTriggerType(), modifiedApp.getTriggerDisplayName());
                    // A trigger owned by another application blocks the save before anything is
                    // written; ownership by this application or by "noapp" (case-insensitive) is
                    // accepted.
                    if (!triggerAppName.equalsIgnoreCase(modifiedApp.getAppName()) &&
                        !triggerAppName.equalsIgnoreCase("noapp") ) {
                        Trace.log_str(Trace.ccnapps_ref, 1, 0, "Trigger is already in use" +
                                   " by " + triggerAppName);
                        request.setAttribute("feedback",
                                             "Error: The number is in use" +
                                             " by another application");
                        return;
                    }
                }
            }

            // Unchanged settings skip the repository write; after a write the snapshot is
            // refreshed, so saving again with no edits writes nothing.
            if (!modifiedApp.equals(theForm.getOldApplication())) {
                SysdbCRSRepository.updateApplicationConfig
                    (sP.getCueAAAInterface(), modifiedApp);
                theForm.setOldApplication((ApplicationConfiguration) modifiedApp.clone());
            }
            // Triggers are managed even when the application settings themselves did not change.
            if (theForm.getAllowSystemNumbers ( ))
                GenericAddAction.manageTriggers(theForm, sP, request);
            request.setAttribute("feedback",
                                 resources.getMessage("operation.save.success"));
        } catch (AVMException ex) {
            // The failure is audited under the page name set during initialization.
            GUIAccounting.auditConfigFail(sP.getCueAAAInterface(), theForm.getPageName(),
			                              ex.getMessage());

            Trace.log_str(Trace.ccnapps_ref, 1, 0, "AVMException: " + ex.errCode() +
                          " " + ex.getMessage());
            request.setAttribute("feedback", ex.getMessage());
        }
    }

}
