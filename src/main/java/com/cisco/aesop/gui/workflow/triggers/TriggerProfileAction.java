/*
 * Handles the add-trigger page after the same system.numbers permission check. A RECONFIGURE
 * submit resets the form to defaults and fills its choice lists. An ADD submit builds a trigger
 * from the form and saves it, unless one with that name and type already exists.
 * doFormInitialization sets the shared fields and then calls formInitializationCallback, which
 * subclasses override to set the session limits, type and application list for their kind of
 * trigger. Results reach the page through request attributes: feedback for errors and
 * refreshmainwindow after a successful save.
 */
package com.cisco.aesop.gui.workflow.triggers;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.aesop.gui.workflow.TriggerConfiguration;
import com.cisco.aesop.gui.workflow.TriggerUtil;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * <p>
 * <b>Title: </b> TriggerProfileAction.java.
 * </p>
 * <p>
 * <b>Description: </b> The TriggerProfileAction class will process
 * users request when they wish to add a trigger in SA GUI.
 * </p>
 */
public class TriggerProfileAction extends Action
{
    /**
     * Page label used for the audit entries on add.
     */
    private static String PAGE = "ccn trigger";
    /**
     * Processes the add trigger request.
     * 
     * @param 
     *      mapping 
     * @param 
     *      form 
     * @param 
     *      request 
     * @param 
     *      response 
     * @return ActionForward
     *      The action forward to process next. 
     */
    public ActionForward perform(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException
    {
        // Extract attributes we will need
        HttpSession session = request.getSession();
        TriggerProfileForm profileForm = (TriggerProfileForm) form;

        SessionProperties properties = (SessionProperties) session.
                getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        String submitType = profileForm.getSubmitType();

        // Unauthorized callers get HTTP 401 and a null forward before the form is changed.
        if (!properties.getCueAAAInterface().isAuthorized("system.numbers")) {
            response.sendError( HttpServletResponse.SC_UNAUTHORIZED , "Not Authorized" );
            return null;
        }

        // Clear the submit type
        profileForm.setSubmitType("");

        // Other submit values, including the empty string, forward back to the page without
        // loading any data.
        if ("ADD".equals(submitType))
        {
            performAdd(profileForm, properties, request);
        }
        else if("RECONFIGURE".equals(submitType))
        {
            doFormInitialization(profileForm);
        }

        return mapping.findForward("triggerprofile");
    }
    
    /**
     * The language lists and platform sessions are the same for every kind of trigger. Name,
     * application and language are blanked and enabled is set to 1 before the callback runs, so
     * the callback starts from a reset form and may overwrite any of these.
     */
    private void doFormInitialization(TriggerProfileForm form) {
        form.setLanguageDisplay(AVMLicense.getTUILanguages(true));
        form.setLanguageValues(AVMLicense.getTUILanguages(false));
        form.setPlatformSessions (SysdbCRSRepository.getMaximumPlatformPorts ());

        form.setAppName("");
        form.setTriggerName("");
        form.setEnabled(1);
        form.setLanguage("");
        formInitializationCallback(form);
    }

    /**
     * For call triggers, max sessions defaults to the voicemail port count and the licensed
     * ceiling to the total port count. In CCM mode the type selector is shown, the type is
     * sip_jtapi, and both the SIP and JTAPI flags are set. Otherwise the type is sip, and only the
     * SIP flag is set here.
     */
    protected void formInitializationCallback(TriggerProfileForm form) {
        form.setMaxSession(Llama.getMaxVmPortCount());
        form.setLicensedSessions(Llama.getMaxPortCount());

        form.setShowType(SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM);
        if(form.getShowType())
        {
            form.setType("sip_jtapi");
        }
        else
        {
            form.setType("sip");
        }

        // If reading the application names fails, the list is left empty instead of aborting the
        // page.
        try {
            form.setAppNameValues(TriggerUtil.getCallTriggerApplicationNames());
        }
        catch (nativeSysdbException e) {
            form.setAppNameValues(new String[0]);
        }

        form.setIsSip(true);
        if(SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM)
        {
            form.setIsJtapi(true);
        }

    }

    /**
     * Adds New Trigger
     *
     */
    public void performAdd(TriggerProfileForm form,SessionProperties props, HttpServletRequest request)
    {
        MessageResources resources = getResources();
        Trace.log_str(Trace.trig_ref, 2, 999, "profile: enter performAdd");
        // The new configuration copies the form's fields; its type may be narrowed below.
        TriggerConfiguration trig = new TriggerConfiguration();
        String trigName = form.getTriggerName();
        trig.setTriggerName(trigName);
        trig.setAppName(form.getAppName());
        trig.setMaxSession(form.getMaxSession());
        trig.setEnabled(form.getEnabled());
        trig.setLocale(form.getLanguage());
        trig.setType(form.getType());
        // The audit entry is written before the duplicate check and the save, so it is recorded
        // even when the add is rejected or fails.
        GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Add" +
                ": Name: " + trigName +
                ": Type: " + form.getType() +
                ": Application: " + form.getAppName() +
                ": Sessions: " + form.getMaxSession() +
                ": Enabled: " + form.getEnabled() +
                ": Locale: " + form.getLanguage());

        // Under sip_jtapi, the two flags narrow the saved type: SIP alone gives sip, JTAPI alone
        // gives jtapi, and both or neither keep sip_jtapi.
        if(form.getType().equals("sip_jtapi")) {
            if(form.getIsSip() && !form.getIsJtapi()) {
                trig.setType("sip");
            }
            else if(!form.getIsSip() && form.getIsJtapi()) {
                trig.setType("jtapi");
            }
        }
        Trace.log_str(Trace.trig_ref, 2, 999, "profile: add to sysdb now");
        // On a match, the duplicate message goes to feedback, the name field is emptied and
        // nothing is saved.
        if(TriggerUtil.triggerExists(trigName, form.getType())) {
            request.setAttribute("feedback", resources.getMessage("cra.tri.error.duplicated"));
            form.setTriggerName("");
        } else {
            try
            {
                Trace.log_str(Trace.trig_ref, 2, 999, "profile: save it to sysdb");
                // On success the page is told to refresh the main window. On AVMException the
                // failure is audited and its message is shown as feedback.
                TriggerUtil.saveTrigger(trig);
                request.setAttribute("refreshmainwindow", "true");
            }
            catch (AVMException e)
            {
                GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
                request.setAttribute("feedback", e.getMessage());
                Trace.log_str(Trace.trig_ref, 2, 999, 
                "profile: exception when adding to sysdb");
            }
        }

        Trace.log_str(Trace.trig_ref, 2, 999, "profile: end of performAdd");
    }
}
