package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;

/**
 * A trivial subclass of OwnerProfileMailboxesAction to have the Groups equivalent class.
 */
public class GroupProfileMailboxesAction extends OwnerProfileMailboxesAction
{
    /**
     * Owner lookups for this action use the form's group id.
     */
    @Override
    protected String getOwnerId(MailboxProfileForm form)
    {
        return form.getGroupId();
    }

    /**
     * populateFormCallback A call back method which allows a subclass to populate the Form with additional data from the manipulator.
     */
    @Override
    protected void populateFormCallback(MailboxProfileForm form, AEMailboxManipulator manipulator)
    {
        // empty
    }
}
