/*
 * Supplies the notification fragment for the mailbox-add screen. After a mailbox is added, it
 * turns on owner notification for that mailbox when the request carried chkNotifEnabled.
 */
package com.cisco.aesop.gui.notification;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.voicemail.framework.MailboxOperationsObserver;
import com.cisco.aesop.gui.voicemail.framework.MailboxProfileForm;
import com.cisco.aesop.vmgui.common.AVMException;

import javax.servlet.http.HttpServletRequest;

public class NotifMailboxObserver extends MailboxOperationsObserver
{

    public NotifMailboxObserver()
    {
    }

    public String getMailboxAddTableContentPages(SessionProperties subsysdata)
    {
        return "/WEB-INF/screens/notification/MailboxAddNotif.jsp";
    }

    public void notifyMailboxAdd(SessionProperties subsysdata, HttpServletRequest req, MailboxProfileForm mailboxProfileForm)
        throws AVMException
    {
        // Only the presence of the parameter is tested, so any submitted value enables
        // notification. An absent field leaves the setting alone rather than turning it off.
        if(req.getParameter("chkNotifEnabled") != null)
        {
            NotificationManager.getInstance().setOwnerNotification(mailboxProfileForm.getMailboxId(), true);
        }
    }

}
