/*
 * Adds notification handling to the group profile screens as a GroupOperationsObserver. Callers
 * authorized for "voicemail.configuration" get a Notification tab and a footer page. On populate,
 * the group's owner-notification flag is read from NotificationManager into both the current and
 * the old checkbox fields. On save, the flag is written back only when those two differ, so
 * populate must run first for the comparison to mean anything.
 */
package com.cisco.aesop.gui.notification;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.framework.sa.GroupOperationsObserver;
import com.cisco.aesop.vmgui.framework.sa.GroupProfileForm;

import java.util.ArrayList;

public class NotifGroupObserver extends GroupOperationsObserver
{

    public NotifGroupObserver()
    {
    }

    /**
     * Returns null rather than an empty list when the caller is unauthorized; otherwise it returns
     * one tab. For group id "sales" the tab links to "/NotificationDeviceList.do?type=1&Id=sales".
     * The mailboxId argument is ignored.
     */
    public ArrayList
        getGroupProfileTabs(SessionProperties subsysdata, GroupProfileForm groupProfileForm, String mailboxId)
    {
        if(!subsysdata.getCueAAAInterface().isAuthorized("voicemail.configuration"))
            return null;

        ArrayList tabButtons = new ArrayList();
        tabButtons.add(new TabButton("LBL_NOTIFICATION", "/NotificationDeviceList.do?type=1&Id="
                                        + groupProfileForm.getGroupId()));
        return tabButtons;
    }

    public String getGroupProfileFooterContentPages(SessionProperties subsysdata)
    {
        if(!subsysdata.getCueAAAInterface().isAuthorized("voicemail.configuration"))
            return null;

        return "/WEB-INF/screens/notification/UserProfileNotif.jsp";
    }

    public void notifyGroupProfilePopulateForm(SessionProperties subsysdata, GroupProfileForm groupProfileForm)
    {
        groupProfileForm.setCheckBoxEnable(NotificationManager.getInstance().ownerNotificationEnabled(groupProfileForm.getGroupId()));
        groupProfileForm.setOldCheckBoxEnable(groupProfileForm.getCheckBoxEnable());
    }

    public void notifyGroupProfileSave(SessionProperties subsysdata, GroupProfileForm groupProfileForm)
        throws AVMException
    {
        if(!subsysdata.getCueAAAInterface().isAuthorized("voicemail.configuration"))
            return;

        // Unchanged checkboxes make no manager call. After a write, old is set to the new value,
        // so a repeated save with no change does nothing.
        if(groupProfileForm.getCheckBoxEnable() != groupProfileForm.getOldCheckBoxEnable())
        {
           NotificationManager.getInstance().setOwnerNotification(groupProfileForm.getGroupId(), groupProfileForm.getCheckBoxEnable());
           groupProfileForm.setOldCheckBoxEnable(groupProfileForm.getCheckBoxEnable());
        }
    }

}
