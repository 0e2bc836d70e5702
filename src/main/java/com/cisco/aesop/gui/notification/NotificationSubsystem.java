/*
 * Registers the notification feature with the GUI framework. Menu entries are built under the
 * voicemail and system menus according to the session's permissions. Named page constants bind
 * titles, breadcrumbs, selected-menu keys and JSP paths. The user, group and mailbox observers are
 * attached to their observables. The menu item keys reappear as the pages' selected-menu keys,
 * which ties each page to its menu entry.
 */
package com.cisco.aesop.gui.notification;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.MenuSeparator;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.voicemail.framework.MailboxOperationsObservable;
import com.cisco.aesop.vmgui.framework.sa.GroupOperationsObservable;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObservable;
import com.cisco.taglib.ui.Breadcrumb;

public class NotificationSubsystem extends GUISubsystem
{

    public NotificationSubsystem()
    {
    }

 
    public void init(GUIApplicationData applicationData)
    {
    }

    public void destroy(GUIApplicationData applicationData)
    {
    }

    /**
     * The voicemail menu is requested unconditionally, even for sessions that end up with no
     * notification or IMAP item under it.
     */
    public void initializeMenubar(Menu menubar, SessionProperties subsystemdata)
    {
        // Menubar integration code
        Menu voicemailMenu = menubar.lookupOrCreateMenu("LBL_MBRAPPVML", "g.voicemail");
        
        //Notification Menu
        if(subsystemdata.getCueAAAInterface().isAuthorized("voicemail.configuration") ||
           subsystemdata.getCueAAAInterface().isAuthorized("user.notification") ||
           subsystemdata.getCueAAAInterface().hasLocalAccount())
        {
            // This submenu is created only when at least one entry below will be added, because
            // the enclosing condition is the OR of the three tests that follow.
            Menu notificationMenu = voicemailMenu.lookupOrCreateMenu("menubar.notifs", "notification.1");
            // Set once entry "a" or "b" is added, so separator "c" appears only after an
            // administrative entry, whether or not "d" follows.
            boolean needSeparator = false;

            if(subsystemdata.getCueAAAInterface().isAuthorized("voicemail.configuration"))
            {
                notificationMenu.add(new MenuItem("menubar.notifs.admin", "a", "/NotificationAdministration.do"));
                needSeparator = true;
            }
            if(subsystemdata.getCueAAAInterface().isAuthorized("user.notification"))
            {
                notificationMenu.add(new MenuItem("menubar.notifs.subs", "b", "/NotificationManagementUserList.do"));
                needSeparator = true;
            }

            if(needSeparator)
            {
                notificationMenu.add(new MenuSeparator("c"));
            }

            if(subsystemdata.getCueAAAInterface().hasLocalAccount())
            {
                // type=2 is distinct from type=0 (user tab) and type=1 (group tab), which the
                // observers set.
                notificationMenu.add(new MenuItem("menubar.mynotifs", "d", "/NotificationDeviceList.do?type=2"));
            }
        }

        // IMAP Menu
        if(NotificationManager.getIMAPEnabled())
        {
            // IMAP Menu Service tab
            if(subsystemdata.getCueAAAInterface().isAuthorized("voicemail.configuration"))
            {
                // The same keys are passed here and for the sessions item, so both IMAP items
                // target one "menubar.imap" submenu. With neither permission, or with IMAP
                // disabled, it is never requested.
                voicemailMenu.lookupOrCreateMenu("menubar.imap", "notification.2").add(new MenuItem("menubar.imap.service", "a", "/IntegratedMessaging.do"));
            }

            // IMAP Menu Sessions tab
            if(subsystemdata.getCueAAAInterface().isAuthorized("system.sessions"))
            {
                voicemailMenu.lookupOrCreateMenu("menubar.imap", "notification.2").add(new MenuItem("menubar.imap.sessions", "b", "/IntegratedMessagingSessions.do"));
            }
        }

        // system menu
        if(subsystemdata.getCueAAAInterface().isAuthorized("services.configuration"))
        {
            // SMTP settings sit under the system menu, independent of voicemail, and are gated
            // only on "services.configuration".
            Menu platformMenu = menubar.lookupOrCreateMenu("menubar.system", "e.platform");
            MenuItem nSmtp = new MenuItem("menubar.smtp", "smtp", "/SMTPSettings.do");
            platformMenu.add(nSmtp);
        }
    }

    public void initializePageConstants(GUIApplicationData applicationData)
    {
        // There are three breadcrumb trails: voicemail then IMAP for the IMAP pages, voicemail
        // then notifications for the notification pages, and system alone for SMTP.
        Breadcrumb bcNotifications = new Breadcrumb();
        bcNotifications.setStatic("LBL_MBRAPPVML");
        bcNotifications.add("menubar.imap");
        
        Breadcrumb bcNotif = new Breadcrumb();
        bcNotif.setStatic("LBL_MBRAPPVML");
        bcNotif.add("menubar.notifs");

        Breadcrumb bc = new Breadcrumb();
        bc.setStatic("menubar.system");
        
        applicationData.addPageConstant("integratedMessaging", new Page("integratedMessaging.title", bcNotifications, "menubar.imap.service", "/WEB-INF/screens/integratedmessaging/integratedMessaging.jsp"));
        applicationData.addPageConstant("integratedMessagingSessions", new Page("integratedMessaging.sessions", bcNotifications, "menubar.imap.sessions", "/WEB-INF/screens/integratedmessaging/integratedMessagingSessions.jsp"));
        applicationData.addPageConstant("notificationAdministration", new Page("notifAdmin.title", bcNotif, "menubar.notifs.admin", "/WEB-INF/screens/notification/notificationAdministration.jsp"));
        applicationData.addPageConstant("notifMgmtUserList", new Page("notifSub.title", bcNotif, "menubar.notifs.subs", "/WEB-INF/screens/notification/notifMgmtUserList.jsp"));
        applicationData.addPageConstant("notifUserFind", new Page("notifSub.title", bcNotif, "menubar.notifs.subs", "/WEB-INF/screens/notification/notifUserFind.jsp"));
        // Two pairs of pages share a JSP: userProfileMsgNotification with myUserNotifDevices, and
        // notificationDevice with mynotificationDevice. In each pair, only the second carries the
        // notification breadcrumb and the menubar.mynotifs selection.
        applicationData.addPageConstant("userProfileMsgNotification", new Page("LBL_PROUSRPOPTITLE", null, null, "/WEB-INF/screens/notification/userProfileMsgNotification.jsp"));
        applicationData.addPageConstant("myUserNotifDevices", new Page("LBL_PROUSRPOPTITLE", bcNotif, "menubar.mynotifs", "/WEB-INF/screens/notification/userProfileMsgNotification.jsp"));
        applicationData.addPageConstant("notificationDevice", new Page("LBL_PROUSRPOPTITLE", null, null, "/WEB-INF/screens/notification/notificationDevice.jsp"));
        applicationData.addPageConstant("mynotificationDevice", new Page("LBL_PROUSRPOPTITLE", bcNotif, "menubar.mynotifs", "/WEB-INF/screens/notification/notificationDevice.jsp"));
        applicationData.addPageConstant("smtpSettings", new Page("smtpSettings.title", bc, "menubar.smtp", "/WEB-INF/screens/smtp/smtpSettings.jsp"));
    }

    /**
     * Each observable is looked up by its class name and receives one new observer. The observers
     * have no fields, so these instances carry no state between calls.
     */
    public void initializeObservables(GUIApplicationData applicationData)
    {
        applicationData.getObservable(UserOperationsObservable.class.getName()).addObserver(new NotifUserObserver());
        applicationData.getObservable(GroupOperationsObservable.class.getName()).addObserver(new NotifGroupObserver());
        applicationData.getObservable(MailboxOperationsObservable.class.getName()).addObserver(new NotifMailboxObserver());
    }
}
