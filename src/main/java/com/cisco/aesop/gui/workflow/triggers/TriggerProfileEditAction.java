/*
 * Handles the edit-trigger page after the system.numbers permission check: RECONFIGURE loads the
 * named trigger into the form, and SAVE writes the form back. Loading sets the shared language
 * lists and platform sessions, then calls formInitializationCallback, which subclasses override to
 * read their own kind of trigger. An AVMException from that read turns the page into a read-error
 * view. Saving builds a fresh configuration from the form, narrows its type from the SIP and JTAPI
 * flags, and reports success or the error text through the feedback attribute.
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
 * <b>Title: </b> TriggerProfileEditAction.java.
 * </p>
 * <p>
 * <b>Description: </b> The TriggerProfileEditAction class will process
 * users request when they wish to edit a trigger in SA GUI.
 * </p>
 */
public class TriggerProfileEditAction extends Action
{
    /**
     * Page label for the audit entries of view and save.
     */
    private static String PAGE = "ccn trigger";
    /**
     * Processes the edit trigger request.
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

        // Unauthorized callers get HTTP 401 and a null forward before the form is touched.
        if (!properties.getCueAAAInterface().isAuthorized("system.numbers")) {
            response.sendError( HttpServletResponse.SC_UNAUTHORIZED , "Not Authorized" );
            return null;
        }

        // Clear the submit type
        profileForm.setSubmitType("");

        // Submit values other than SAVE and RECONFIGURE forward back to the page unchanged.
        if (submitType.equals("SAVE"))
        {
            Trace.log_str(Trace.trig_ref, 2, 999, "profile: update now");
            performSave(profileForm, properties, request);
        }
        else if(submitType.equals("RECONFIGURE"))
        {
            try
            {
                // make sure the trigger exists, if not an exception will be thrown
                GUIAccounting.auditExec(properties.getCueAAAInterface(), PAGE);
                doFormInitialization(profileForm, request);
            }
            catch(AVMException e)
            {
                // After a read failure the page gets refreshmainwindow and readerror, and the form
                // may be partly filled, since the language lists and platform sessions are set
                // before the read.
                request.setAttribute("refreshmainwindow", "true");
                request.setAttribute("readerror", "true");
                Trace.log_str(Trace.trig_ref, 2, 1, 
                    "failed to initialize the form" + e.getMessage());
            }
        }

        return mapping.findForward("triggerprofile");
    }
    
    /**
     * The language lists and platform sessions are set before the callback. The trigger name
     * already on the form decides which trigger is read.
     */
    private void doFormInitialization(TriggerProfileForm form, HttpServletRequest request) 
        throws AVMException
    {

        form.setLanguageDisplay(AVMLicense.getTUILanguages(true));
        form.setLanguageValues(AVMLicense.getTUILanguages(false));
        form.setPlatformSessions (SysdbCRSRepository.getMaximumPlatformPorts ());

        // throw exception if reading the trigger fails
        formInitializationCallback(form);

    }

    /**
     * Reads the call trigger named on the form. A null result is replaced by a new, empty
     * configuration, so the form is filled from its defaults instead of failing. The type and
     * show-type flag come from the application mode, while the SIP and JTAPI flags come from the
     * stored trigger.
     */
    protected void formInitializationCallback(TriggerProfileForm form) throws AVMException {
        // throw exception if reading the trigger configuration
        // fails

        TriggerConfiguration trig = TriggerUtil.getCallTriggerConfig(form.getTriggerName());

        if(trig == null)
        {
            trig = new TriggerConfiguration();
        }

        form.setAppName (trig.getAppName());
        form.setMaxSession (trig.getMaxSession());
        form.setEnabled (trig.getEnabled());
        form.setLanguage (trig.getLocale());
        form.setIsSip(trig.isIsSip());
        form.setIsJtapi(trig.isIsJtapi());

        form.setLicensedSessions (Llama.getMaxPortCount());
        form.setShowType(SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM);
        if(form.getShowType())
        {
            form.setType("sip_jtapi");
        }
        else
        {
            form.setType("sip");
        }

        try {
            form.setAppNameValues(TriggerUtil.getCallTriggerApplicationNames());
        }
        catch (nativeSysdbException e) {
            form.setAppNameValues(new String[0]);
        }

        // The flags are set again after the application list loads, with the same values as above.
        form.setIsSip(trig.isIsSip());
        form.setIsJtapi(trig.isIsJtapi());
    }

    /**
     * Saves the trigger in sysdb
     *
     */
    public void performSave(TriggerProfileForm form,SessionProperties props, HttpServletRequest request)
    {
        String errMessage = "";

        MessageResources resources = getResources();

        Trace.log_str(Trace.trig_ref, 2, 999, 
        "profile: entering performSave");
        String message = "";
        // The configuration is built fresh from the form, name included, so the save targets the
        // trigger named on the form.
        TriggerConfiguration trig = new TriggerConfiguration();
        trig.setTriggerName(form.getTriggerName());
        trig.setAppName(form.getAppName());
        trig.setMaxSession(form.getMaxSession());
        trig.setEnabled(form.getEnabled());
        trig.setLocale(form.getLanguage());
        trig.setType(form.getType());
        // The audit is written before the save, so it is recorded even if the save fails.
        GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Save" +
                ": Name: " + form.getTriggerName() +
                ": Type: " + form.getType() +
                ": Application: " + form.getAppName() +
                ": Sessions: " + form.getMaxSession() +
                ": Enabled: " + form.getEnabled() +
                ": Locale: " + form.getLanguage());

        // Narrows the type the same way as on add: under sip_jtapi, SIP alone saves as sip, JTAPI
        // alone as jtapi, and both or neither keep sip_jtapi. For example, in CCM mode with SIP
        // unchecked and JTAPI checked, the trigger is saved as jtapi.
        if(form.getType().equals("sip_jtapi")) {
            if(form.getIsSip() && !form.getIsJtapi()) {
                trig.setType("sip");
            }
            else if(!form.getIsSip() && form.getIsJtapi()) {
                trig.setType("jtapi");
            }
        }
        Trace.log_str(Trace.trig_ref, 2, 999, "profile: update sysdb now");
        try
        {
            // On success the message is the operation.save.success text and the main window is
            // asked to refresh. On failure the exception text is used instead, and either way
            // feedback is set once below.
            TriggerUtil.saveTrigger(trig);
            message = resources.getMessage("operation.save.success");
            request.setAttribute("refreshmainwindow", "true");
        }
        catch (AVMException e)
        {
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
            message = e.getMessage();
            Trace.log_str(Trace.trig_ref, 2, 999, 
            "profile: exception when updating sysdb " + message);
        }
        request.setAttribute("feedback", message);

        Trace.log_str(Trace.trig_ref, 2, 999, "profile: end of performSave");
    }

}
