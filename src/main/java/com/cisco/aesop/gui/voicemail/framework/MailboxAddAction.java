package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.AVMMailbox;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AVMDirectory;

import java.io.IOException;

import javax.servlet.ServletContext;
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
 * Implements the Add action handler for the mailboxadd.jsp page.
 * 
 */
public class MailboxAddAction extends Action
{

    private static String PAGE = "Voice Mail > Mailboxes > Add";

    /**
     * This action services the Mailbox Add form. Methods are called to do default initialization etc, based on which button is pressed.
     * 
     */
    public ActionForward perform(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {

        // Get the session
        HttpSession session = request.getSession();

        // Get the servlet context.
        ServletContext servletContext = getServlet().getServletContext();

        // Get the database connection
        AVMDirectory directory = (AVMDirectory) session.getAttribute("DBConn");
        // Get the SessionProperties
        SessionProperties props = (SessionProperties) session.getAttribute(SessionProperties.class.getName());

        // Get the observable object from the servlet context.
        MailboxOperationsObservable observable = (MailboxOperationsObservable) ((GUIApplicationData) servletContext
                .getAttribute(GUIApplicationData.class.getName())).getObservable(MailboxOperationsObservable.class.getName());

        // get the Mailbox Add form
        MailboxProfileForm mailboxAddForm = (MailboxProfileForm) actionForm;

        // Get a handle to the AE Mailbox Connection Object
        AEMailboxManipulator aeMailboxManipulator = new AEMailboxManipulator(directory.getSysConnection());

        // Retrieve the submit type (button clicked)
        String submitType = mailboxAddForm.getSubmitType();

        // Authorization is checked before the submit type is cleared. The manipulator and
        // observable are already fetched by then.
        if (!props.getCueAAAInterface().isAuthorized("user.mailbox"))
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // Reset the SubmitType field in the form so that any particular "Submit"
        // is not treated as a default
        mailboxAddForm.setSubmitType("");

        /* Now check which button was hit. */

        if ("RECONFIGURE".equals(submitType)) // Reconfigure button
        {
            pageInitialization(mailboxAddForm, props, observable, true);
        }
        else if ("CONFIGUREADD".equals(submitType))
        // The first time the form is launched
        {
            pageInitialization(mailboxAddForm, props, observable, false);
        }
        else if ("ADD".equals(submitType))
        {
            // Call AE Mailbox Connection Object to add this new owner profile
            performAddMailbox(mailboxAddForm, request, props, observable, directory);
        }

        return mapping.findForward("mailboxadd");
    }

    /**
     * Sets the fields of the Add form with default values.
     * 
     * @param form
     *            - the mailbox form.
     * @param props
     *            - the session properties.
     * @param observable
     *            - the mailbox operations observable.
     * @param resetStringFields
     *            - whether the mailbox id and description are cleared.
     * 
     */
    private void pageInitialization(MailboxProfileForm form, SessionProperties props, MailboxOperationsObservable observable, boolean resetStringFields)
    {
        // An audit entry is written each time the page is initialized.
        MessageResources messageResources = getResources();

        GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
        Trace.log_str(Trace.user_ref, 2, 0, "Resetting MailboxAddForm");
        form.resetForm();
        String[] localePlayTutorialDisplay = new String[2];
        Integer[] localePlayTutorialValues = new Integer[2];
        // internationalizing the "Yes" and "No" boolean choices
        localePlayTutorialDisplay[0] = messageResources.getMessage("LBL_NO");
        // Display and value arrays are paired by index: No labels 0 and Yes labels 1.
        localePlayTutorialDisplay[1] = messageResources.getMessage("LBL_YES");
        localePlayTutorialValues[0] = new Integer(0);
        localePlayTutorialValues[1] = new Integer(1);
        
        form.setPlayTutorialDisplay(localePlayTutorialDisplay);
        form.setPlayTutorialValues(localePlayTutorialValues);
        
        // Initialize the AVMMailbox specific text members to an empty string
        if (resetStringFields)
        {
            form.setMailboxId("");
            form.setMailboxDescription("");
        }

        // Retrieve the default field values
        form.setMailboxSize(VoiceMailUtilities.getDefaultMailboxSize());
        form.setMailboxMaxMsgSize(VoiceMailUtilities.getDefaultMessageSize());
        form.setMailboxExpiryTime(VoiceMailUtilities.getDefaultExpiryTime());

        // Assign a default value to PinlessLogin field such as "No"
        form.setPinlessLogin(0);

        // Index 1 makes Yes the default for play tutorial.
        form.setPlayTutorial(localePlayTutorialValues[1]);

        // Assign a default value to Enabled field such as "On"
        form.setMailboxEnabled(true);

        // by default new mailbox's faxenabled should be on
        form.setMailboxFaxEnabled(true);
        form.setAnnouncementOnly(false);
        form.setAnnouncementMailboxSize(VoiceMailUtilities.getDefaultAnnouncementMailboxSize());
        //
        // initialize the CUSTOM mailbox properties
        //
        form.setIncludePages(observable.getMailboxAddTableContentPages(props));
    }

    /**
     * performAddMailbox This methods performs Mailbox addition
     */
    private void performAddMailbox(MailboxProfileForm addMbxForm, HttpServletRequest request, SessionProperties props, MailboxOperationsObservable observable,
            AVMDirectory directory) throws IOException, ServletException
    {
        MessageResources messageResources = getResources();
        AVMMailbox mailbox = new AVMMailbox();
        String errorString = "";
        int errCode = 0;

        // don't forget to initialize the Mailbox to add, then call the manipulator

        mailbox.setOwner(addMbxForm.getMailboxId());
        mailbox.setDescription(addMbxForm.getMailboxDescription());
        mailbox.setMailboxSize(addMbxForm.getMailboxSize());
        mailbox.setMaximumMessageSize(addMbxForm.getMailboxMaxMsgSize());
        mailbox.setExpiryTime(addMbxForm.getMailboxExpiryTime());
        mailbox.setPlayTutorial(addMbxForm.getPlayTutorial());
        mailbox.setPinlessLogin(addMbxForm.getPinlessLogin());
        mailbox.setEnabled(addMbxForm.getMailboxEnabled() ? 1 : 0);
        mailbox.setFaxEnabled(addMbxForm.getMailboxFaxEnabled() ? 1 : 0);
        mailbox.setAnnouncementOnly(addMbxForm.getAnnouncementOnly());

        try
        {
            AEMailboxManipulator aeMailboxManipulator = new AEMailboxManipulator(directory.getSysConnection());

            // Actual AVM activity.
            aeMailboxManipulator.Add(mailbox);
            // The success audit entry is written before observers are notified, so it records the
            // add even if an observer fails.
            GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Owner: " + mailbox.getOwner() + ": AnnoucementOnly"
                    + mailbox.getAnnouncementOnly() + ": Description: " + mailbox.getDescription() + ": Size: " + mailbox.getMailboxSize()
                    + ": Message Size: " + mailbox.getMaximumMessageSize() + ": Expiry: " + mailbox.getExpiryTime() + ": Tutorial: "
                    + mailbox.getPlayTutorial() + ": Pinless: " + mailbox.getPinlessLogin() + ": Enabled: " + mailbox.getEnabled() + ": Fax-Enabled: "
                    + mailbox.getFaxEnabled());
            // Since we survived here, we have been successful in adding the mailbox. Now we have to notify
            // all the observers for the Add operation on Mailbox Manipulator
            for (int inx = 0; inx < observable.getObservers().size(); inx++)
            {
                // Call the observer end point for the mailbox add operation
                MailboxOperationsObserver observer = (MailboxOperationsObserver) observable.getObservers().get(inx);
                try
                {
                    observer.notifyMailboxAdd(props, request, addMbxForm);
                }
                catch (AVMException e)
                {
                    // Appends a literal backslash followed by n, two characters, not a newline.
                    errorString += (e.getMessage() + "\\n");
                }
            }

            // Update the main page with the new list.
            request.setAttribute("refreshmainwindow", "true");
            // close the window so the above window.opener change is done in browser
            request.setAttribute("closewindow", "true");
        }
        catch (AVMException e)
        {
            errCode = e.errCode();
            // Codes 1, -5 and 1011 get fixed messages; any other code shows the exception's own
            // text.
            if (errCode == 1)
            {
                errorString += messageResources.getMessage("LBL_ADDMBXERROWNERDOESNOTEXIST") + "\\n";
            }
            else if(errCode == -5)
            {
                errorString += "Voice Mail Subsystem dead." + "\\n";
            }
            else if (errCode == 1011)
            {
                errorString += messageResources.getMessage("LBL_ADDMBXERRMBXALREADYEXISTS") + "\\n";
            }
            else
            {
                errorString += (e.getMessage() + "\\n");
            }
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE + ": Add: " + addMbxForm.getMailboxId(), e.getMessage());
            // The generic failure header goes first, followed by a blank line and the specific
            // text.
            errorString = messageResources.getMessage("error.add.failed") + "\\n\\n" + errorString;
        }
        finally
        {
            // Feedback is set on add failure and also when an add succeeded but observers reported
            // errors.
            if (errorString.length() > 0)
            {
                // Some problem has occurred in adding the mailbox.
                request.setAttribute("feedback", errorString);
            }
        }

    }// performAddMailbox

}// MailboxAddAction
