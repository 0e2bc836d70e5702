package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Implements the action Handler for MailboxDefaultsAction.
 * 
 */
public class MailboxDefaultsAction extends Action
{
    private static String PAGE = "Voice Mail > VM Defaults";

    /**
     * This action services the Mailbox Defaults form. Methods are called to do default initialization etc, based on which button is pressed.
     * 
     * @param mapping -
     *            struts action mapping.
     * @param actionForm -
     *            struts action form of the JSP.
     * @param request -
     *            the httpservlet request object.
     * @param response -
     *            the httpservlet response object
     * 
     */
    public ActionForward perform(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        // Get the SessionProperties for event logging.
        SessionProperties props = (SessionProperties) request.getSession().getAttribute(SessionProperties.class.getName());

        // Typecast the form object to the appropriate type
        MailboxDefaultsForm mailboxDefaultsForm = (MailboxDefaultsForm) actionForm;

        // A refused request returns before anything is saved or audited.
        if (!props.getCueAAAInterface().isAuthorized("voicemail.configuration"))
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        /* Now check which button was hit. */

        if (mailboxDefaultsForm.getSubmitType().equals("SAVE")) // Save
        {
            // Saving runs before reinitialization, so the page redisplays the stored values after
            // a save.
            performSave(mailboxDefaultsForm, props, request);

        }

        // The audit and reload run on every request, including after a save. A failure is only
        // logged, and the page is still shown.
        try
        {
            GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
            doFormInitialization(mailboxDefaultsForm, request);
        }
        catch (AVMException e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, "Form not initialized properly" + e.getMessage());
        }

        return mapping.findForward("mailboxdefaults");
    }// perform

    /**
     * Function to fill form with Defaults Information.
     */
    private void doFormInitialization(MailboxDefaultsForm mailboxDefaultsForm, HttpServletRequest request) throws AVMException
    {
        request.getSession();

        // Initialize all text members to a null string because
        // otherwise they may come here holding null values and upset the
        // tag libraries
        mailboxDefaultsForm.resetForm();

        // Retrieve the field values from the voice mail defaults
        mailboxDefaultsForm.setMailboxSize(VoiceMailUtilities.getDefaultMailboxSize());
        // The old values snapshot lets performSave write only fields the user changed.
        mailboxDefaultsForm.setOldMailboxSize(mailboxDefaultsForm.getMailboxSize());

        mailboxDefaultsForm.setMessageSize(VoiceMailUtilities.getDefaultMessageSize());
        mailboxDefaultsForm.setOldMessageSize(mailboxDefaultsForm.getMessageSize());

        mailboxDefaultsForm.setExpiryTime(VoiceMailUtilities.getDefaultExpiryTime());
        mailboxDefaultsForm.setOldExpiryTime(mailboxDefaultsForm.getExpiryTime());

    }

    /**
     * Saves any changes made to the form by the user.
     */
    private void performSave(MailboxDefaultsForm mailboxDefaultsForm, SessionProperties props, HttpServletRequest request)
    {

        MessageResources messageResources = getResources();
        String errorString = "";

        try
        {
            // Each field is saved and audited on its own. If a later set throws, earlier fields
            // stay saved and the success message is not set.
            if (mailboxDefaultsForm.getMailboxSize() != mailboxDefaultsForm.getOldMailboxSize())
            {
                VoiceMailUtilities.setDefaultMailboxSize(mailboxDefaultsForm.getMailboxSize());
                GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Mailbox Size: " + mailboxDefaultsForm.getMailboxSize());
            }
            if (mailboxDefaultsForm.getMessageSize() != mailboxDefaultsForm.getOldMessageSize())
            {
                VoiceMailUtilities.setDefaultMessageSize(mailboxDefaultsForm.getMessageSize());
                GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Message Size: " + mailboxDefaultsForm.getMessageSize());
            }
            if (mailboxDefaultsForm.getExpiryTime() != mailboxDefaultsForm.getOldExpiryTime())
            {
                VoiceMailUtilities.setDefaultExpiryTime(mailboxDefaultsForm.getExpiryTime());
                GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Expiry Time: " + mailboxDefaultsForm.getExpiryTime());
            }

            request.setAttribute("feedback", messageResources.getMessage("operation.save.success"));

        }
        catch (AVMException e)
        {
            int errCode = e.errCode();
            // Code 1012 shows the pri.extn.in.use message; other codes are logged and show the
            // exception text.
            if (errCode == 1012)
            {
                errorString += messageResources.getMessage("pri.extn.in.use");
            }
            else
            {
                Trace.log_str(Trace.vmdb_ref, 2, 0, e.getMessage());
                errorString += e.getMessage();
            }
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
            request.setAttribute("feedback", errorString);
        }

    } // performSave

}// MailboxDefaultsAction
