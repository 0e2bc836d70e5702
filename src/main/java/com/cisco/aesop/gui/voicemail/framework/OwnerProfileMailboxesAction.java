/*
 * Shows one owner's mailbox page, where each subclass supplies the owner's id through getOwnerId,
 * and fills it using the shared helpers on MailboxProfileAction. perform reads the session
 * properties and the directory connection, clears the submit type, and then either deletes the
 * owner's mailbox, saves the profile and repopulates, or only repopulates. populateForm fills the
 * common fields first and then calls populateFormCallback so a subclass can add its own entries.
 * The session must already hold a directory under DBConn, because perform dereferences it.
 */
package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMDirectory;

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

public abstract class OwnerProfileMailboxesAction extends Action 
{

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
    {
        HttpSession session = request.getSession();
        SessionProperties properties = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MailboxProfileForm profileForm = (MailboxProfileForm) form;
        AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
        AEMailboxManipulator mbox = new AEMailboxManipulator(dir.getSysConnection());
        
        
        String submitType = profileForm.getSubmitType();

        // Don't allow default submit type to be preserved across pages.
        profileForm.setSubmitType("");
        
        // Deletion needs the user.mailbox permission. Without it, a DELETEMAILBOX request falls
        // through to the last branch and only repopulates the form.
        if ("DELETEMAILBOX".equals(submitType) && properties.getCueAAAInterface().isAuthorized("user.mailbox")) {
        	
            // The form is not repopulated after a delete. performDeleteMailbox marks it as having
            // no mailbox, and the forward it returns is not used, so control still reaches
            // profilemailboxes.
            performDeleteMailbox(profileForm, request, mbox);
        	
        } else if ("SAVE".equals(submitType)) {
        	
            MailboxProfileAction.performSaveHelper(profileForm, properties, request, getResources());
            populateForm(profileForm, mbox);
            
        } else {
        	
            populateForm(profileForm, mbox);
            
        }

        // This is checked on every path, including after a save or delete, so the view can tell
        // whether the login holds user.mailbox.
        if (properties.getCueAAAInterface().isAuthorized("user.mailbox")) {
            request.setAttribute("adminlogin", "true");
        } 

        return mapping.findForward("profilemailboxes");
    }
    
    protected abstract String getOwnerId(MailboxProfileForm profileForm);
    
    protected abstract void populateFormCallback(MailboxProfileForm profileForm, AEMailboxManipulator mbox);

    private void populateForm(MailboxProfileForm profileForm, AEMailboxManipulator mbox) 
    {
        MessageResources resources = getResources();

        MailboxProfileAction.populateFormHelper(profileForm, resources);

        try {
            // A failed read leaves the fields already filled and sets the size to -1, the same
            // marker a delete uses. The subclass callback still runs afterwards.
            MailboxProfileAction.readMailboxHelper(profileForm, mbox, getOwnerId(profileForm), resources);
        } catch (AVMException aa) {
            profileForm.setMailboxSize(-1);
        }
        
        // Hook to allow subclass to add their own entries into the form
        populateFormCallback(profileForm, mbox);
    }

    private ActionForward performDeleteMailbox(MailboxProfileForm profileForm, HttpServletRequest request, AEMailboxManipulator mbox) throws IOException, ServletException 
    {
        MessageResources resources = getResources();
        String feedback = "";

        try {
            // On success the form shows no mailbox: the size is -1 and the gdmailboxes list is
            // empty.
            mbox.DeleteId(getOwnerId(profileForm));
            profileForm.setMailboxSize(-1);
            profileForm.setGdmailboxes(new ArrayList());
        } catch (AVMException aa) {
            int eCode = aa.errCode();

            // Known error codes map to localized messages. Code 1005 names the form's mailbox id,
            // the other codes name the owner id, and any unlisted code uses the exception text.
            // Each entry ends with a literal backslash-n pair, not a newline character.
            if (eCode == 1031) {
                feedback = feedback + getOwnerId(profileForm) + " - " + resources.getMessage("LBL_WASALREADYADDED") + "\\n";
            } else if (eCode == 1005) {
                feedback = feedback + profileForm.getMailboxId() + " - " + resources.getMessage("LBL_DOESNOTEXIST") + "\\n";  
            } else if (eCode == 1002) {
                feedback = feedback + getOwnerId(profileForm) + " - " + resources.getMessage("LBL_DOESNOTEXIST") + "\\n";
            } else {
                feedback = feedback + getOwnerId(profileForm) + " - " + aa.getMessage() + "\\n";
            }

        }

        // The feedback attribute is set only when the delete threw.
        if (feedback.length() != 0) {
            request.setAttribute("feedback", feedback);
        }

        return null;
    }

}
