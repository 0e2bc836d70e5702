/*
 * Supplies the user-specific parts of the owner mailbox page. The owner is the form's user id, and
 * after the shared fields are filled it adds the mailboxes that user is authorized for.
 */
package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.vmgui.common.AVMException;

import java.util.ArrayList;

/**
 * This action populates the appropriate information for the mailbox profile. 
 */
public class UserProfileMailboxesAction extends OwnerProfileMailboxesAction 
{

    protected String getOwnerId(MailboxProfileForm profileForm) 
    {
        return profileForm.getUserId();
    }
    
    /**
     * Perform user-specific steps to populate an already complete non-user-specific form. 
     */
    protected void populateFormCallback(MailboxProfileForm profileForm, AEMailboxManipulator mbox) 
    {
        ArrayList allowedMailboxes;
        
        // The ids are read from /sw/local/users/ plus the user id. ReadListById then replaces that
        // list with what it returns for those ids.
        allowedMailboxes = mbox.getAuthorizedMailboxes("/sw/local/users/" + profileForm.getUserId());
        
        try {
            allowedMailboxes = mbox.ReadListById(allowedMailboxes);
        } catch (AVMException aa) {
            Trace.log_str(Trace.user_ref, 2, 0, "Error while reading the authorized membership mailboxes for " + profileForm.getUserId());
            // On a read failure, a log line is written and an empty list is set. The page then
            // shows no authorized mailboxes instead of failing.
            allowedMailboxes = new ArrayList();
        }
        
        Trace.log_str(Trace.user_ref, 2, 0, allowedMailboxes.size() + " entries read for authorized mailboxes");
        
        profileForm.setGdmailboxes(allowedMailboxes);
    }
}
