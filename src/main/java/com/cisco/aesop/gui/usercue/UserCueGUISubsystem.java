/*
 * Sets up the user-facing part of the GUI by building menu entries, registering observables and
 * binding page keys to JSP screens. initializeMenubar looks up the session user's directory entry
 * and adds the greeting, notification device and caller input entries only when a personal mailbox
 * is found; the private list entry is added in every case. initializeObservables registers the
 * login, user and group observables under their class names, then attaches a login observer to the
 * login one. initializePageConstants maps page keys to Page objects that hold label keys and a JSP
 * path. init and destroy have empty bodies.
 */
package com.cisco.aesop.gui.usercue;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.framework.BaseLoginObserver;
import com.cisco.aesop.vmgui.framework.LoginObservable;
import com.cisco.aesop.vmgui.framework.sa.GroupOperationsObservable;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObservable;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.taglib.ui.Breadcrumb;

/**
 * Class to initialize the UserCue GUI subsystem
 */
public class UserCueGUISubsystem extends GUISubsystem {

    /**
     * Constructor - sets menu order to 0
     */
    public UserCueGUISubsystem() {
        menubarOrder = 0;
    }

    /**
     * Initialize the UserCue GUI subsystem.
     */
    public void init(GUIApplicationData AppData) {
    }

    /**
     * Destroy the UserCue GUI subsystem.
     */
    public void destroy(GUIApplicationData AppData) {
    }

    /**
     * Add pages that go in the menu bar.
     * 
     * @param RootMenu
     *            Menu to initialize
     * @param sessProps
     *            Session data
     */
    public void initializeMenubar(Menu RootMenu, SessionProperties sessProps) {

        VMUser vu = null;
        boolean valid = false;

        try {
            // The DN is a fixed path prefix followed by the session username. A null result makes
            // the next line throw a NullPointerException, which the catch below turns into an
            // invalid state.
            vu = VMUser.getUserByDN("/sw/local/users/" + sessProps.getUsername());
            vu.setAuthenticated();
            // mailbox-dependent menu items are shown only when the user has a personal mailbox
            Object mailbox = vu.getPersonalMailbox(Mailbox.IMAP_LOGIN);
            if (mailbox != null) {
                valid = true;
            }
        } catch (Exception ex) {
            // Any lookup or mailbox failure hides only the mailbox entries, and the menu is still
            // built.
            valid = false;
        }

        // A user with a mailbox gets four entries in the order user.1, user.2, user.4 and then
        // user.3. A user without one gets only user.3. Every link passes the session username as
        // its id query parameter.
        if (valid) {
            // put out the rollups
            RootMenu.add(new MenuItem("LBL_USERGREETING", "user.1",
                    "/voicemail/GreetingList.do?submitType=RECONFIGURE&id=" + sessProps.getUsername()));
            RootMenu.add(new MenuItem("LBL_USERNOTIFDEV", "user.2",
                    "/NotificationDeviceList.do?type=2&Id=" + sessProps.getUsername()));
            RootMenu.add(new MenuItem("LBL_USERCALLERINPUT", "user.4",
                    "/voicemail/CallerInput.do?submitType=RECONFIGURE&id=" + sessProps.getUsername()));
        }

        // put out the rollups
        RootMenu.add(new MenuItem("LBL_USERPRIVLIST", "user.3",
                "/SA/MyPrivateListList.do?submitType=RECONFIGURE&id=" + sessProps.getUsername()));
    }

    /**
     * Add Observables to the application data.
     */
    public void initializeObservables(GUIApplicationData AppData) {
        // Each observable is stored under its own class name, and later lookups use that same
        // string as the key.
        AppData.addObservable(LoginObservable.class.getName(), new LoginObservable());
        AppData.addObservable(UserOperationsObservable.class.getName(), new UserOperationsObservable());
        AppData.addObservable(GroupOperationsObservable.class.getName(), new GroupOperationsObservable());
        // This line depends on the LoginObservable registered above, so it must run after that
        // registration or the lookup will not find it.
        AppData.getObservable(LoginObservable.class.getName()).addObserver(new BaseLoginObserver());
    }

    /**
     * Add Page Constants to the application data.
     */
    public void initializePageConstants(GUIApplicationData AppData) {
        // Each breadcrumb gets a static label key. The first three keys match the menu item
        // labels, and the fourth matches the caller input page's label.
        Breadcrumb bc1 = new Breadcrumb();
        Breadcrumb bc2 = new Breadcrumb();
        Breadcrumb bc3 = new Breadcrumb();
        Breadcrumb bc4 = new Breadcrumb();

        bc1.setStatic("LBL_USERGREETING");
        bc2.setStatic("LBL_USERNOTIFDEV");
        bc3.setStatic("LBL_USERPRIVLIST");
        bc4.setStatic("voicemail.mailbox.tab.callerinput");

        // The greeting list uses the usergui screen, while the edit and upload pages use the
        // shared voicemail screens.
        AppData.addPageConstant("voicemail_GreetingList", new Page(null, null, "LBL_MYGREETINGS",
        "/WEB-INF/screens/usergui/UserGreetingList.jsp"));
        AppData.addPageConstant("voicemail_GreetingEdit", new Page(null, null, null,
        "/WEB-INF/screens/voicemail/GreetingEdit.jsp"));
        AppData.addPageConstant("voicemail_GreetingUpload", new Page(null, null, null,
        "/WEB-INF/screens/voicemail/GreetingUpload.jsp"));

        AppData.addPageConstant("sa3_MyPrivateListList", new Page(null, null, "menubar.lists.private",
        "/WEB-INF/screens/entity/MyPrivateListList.jsp"));
        AppData.addPageConstant("sa3_AddPrivateList", new Page(null, null, "dlist.add.private.title",
        "/WEB-INF/screens/entity/AddPrivateList.jsp"));
        AppData.addPageConstant("sa3_EditPrivateList", new Page(null, null, "dlist.pri.edit.title",
        "/WEB-INF/screens/entity/EditPrivateList.jsp"));
        // Unlike the other private list pages, this page sets its label key in the first position
        // and leaves the third null.
        AppData.addPageConstant("sa3_MembersPrivateList", new Page("dlist.pri.edit.title", null, null,
        "/WEB-INF/screens/entity/MembersPrivateList.jsp"));

        // Both find pages carry identical label keys and differ only in their JSP.
        AppData.addPageConstant("sa3_FindDListMember", new Page("LBL_SAPOPFINDPAGE", null, "LBL_TLBBTNFIND",
        "/WEB-INF/screens/entity/FindDListMember.jsp"));
        AppData.addPageConstant("sa3_FindDListMemberResults", new Page("LBL_SAPOPFINDPAGE", null, "LBL_TLBBTNFIND",
        "/WEB-INF/screens/entity/FindDListMemberResults.jsp"));

        AppData.addPageConstant("entity_NonSub", new Page("nonsubscriber.title", null, null,
        "/WEB-INF/screens/entity/AddNonSubscriber.jsp"));

        // This page and the next share the same label key but point to different notification
        // JSPs.
        AppData.addPageConstant("myUserNotifDevices", new Page(null, null, "menubar.mynotifs",
        "/WEB-INF/screens/notification/userProfileMsgNotification.jsp"));

        AppData.addPageConstant("mynotificationDevice", new Page(null, null, "menubar.mynotifs",
        "/WEB-INF/screens/notification/notificationDevice.jsp"));

        // This page uses the same caller input label key as bc4.
        AppData.addPageConstant("voicemail_CallerInput", new Page(null, null, "voicemail.mailbox.tab.callerinput",
        "/WEB-INF/screens/usergui/UserCallerInput.jsp"));
    }
}
