package com.cisco.aesop.gui.userwebvm;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.framework.BaseLoginObserver;
import com.cisco.aesop.vmgui.framework.LoginObservable;
import com.cisco.aesop.vmgui.framework.sa.GroupOperationsObservable;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObservable;

/**
 *
 * GUI subsystem class for User WebVM Applications.
 *
 */

public class UserWebVMGUISubsystem extends GUISubsystem {

    /**
     * Constructor. Sets the menu bar order of this sub-system.
     */
    public UserWebVMGUISubsystem() {
        menubarOrder = 0;
    }

    /**
     * Initialize the user web VM application data. Nothing to do here.
     */
    public void init(GUIApplicationData applicationData) {
    }

    /**
     * Destroy the user web VM application data.
     */
    public void destroy(GUIApplicationData applicationData) {
    }

    /**
     * Adds the inbox menu items to the menu bar when web voicemail is
     * enabled in the platform capabilities.
     */
    public void initializeMenubar(Menu mainMenubar, SessionProperties sessionProperties) {
        int supported = 0;
        try {
            supported = CommonSysdbOperations.loadIntAttr("/sw/apps/platformCapabilities/", "gui", "webvm_enabled");
        } catch (nativeSysdbException e) {
        } catch (xactSysdbException e) {
        }

        if(supported > 0){
            Menu inbox = mainMenubar.lookupOrCreateMenu("LBL_INBOX", "user.0");
            inbox.add(new MenuItem("LBL_NEWMESSAGES", "user.1", "/VoicemailMessageInboxList.do?submitType=RECONFIGURE&id=" +
                sessionProperties.getUsername()));
            inbox.add(new MenuItem("LBL_DELETEDMESSAGES", "user.2", "/VoicemailMessageDeletedList.do?submitType=RECONFIGURE&id=" +
                sessionProperties.getUsername()));
        }
    }

    /**
     * Sets up the observables for the user sub-system.
     */
    public void initializeObservables(GUIApplicationData applicationData) {
        applicationData.addObservable(LoginObservable.class.getName(), new LoginObservable());
        applicationData.addObservable(UserOperationsObservable.class.getName(), new UserOperationsObservable());
        applicationData.addObservable(GroupOperationsObservable.class.getName(), new GroupOperationsObservable());

        applicationData.getObservable(LoginObservable.class.getName()).addObserver(new BaseLoginObserver());
    }

    /**
     * Setup the page constants for the user sub-system, mapping each page
     * name to its title label and JSP.
     */
    public void initializePageConstants(GUIApplicationData applicationData) {
        applicationData.addPageConstant("voicemail_MessageInboxList",
            new Page(null, null, "LBL_INBOX", "/WEB-INF/screens/usergui/VoicemailMessageInboxList.jsp"));
        applicationData.addPageConstant("voicemail_MessageBroadcastList",
            new Page(null, null, "LBL_INBOX_BROADCAST", "/WEB-INF/screens/usergui/VoicemailMessageBroadcastList.jsp"));
        applicationData.addPageConstant("voicemail_MessageExpiredList",
            new Page(null, null, "LBL_INBOX_EXPIRED", "/WEB-INF/screens/usergui/VoicemailMessageExpiredList.jsp"));
        applicationData.addPageConstant("voicemail_MessageDeletedList",
            new Page(null, null, "LBL_INBOX_DELETED", "/WEB-INF/screens/usergui/VoicemailMessageDeletedList.jsp"));
        applicationData.addPageConstant("voicemail_FindEntityMailbox",
                new Page(null, null, "LBL_GENFNDTITLE", "/WEB-INF/screens/voicemail/MailboxFind.jsp"));
        applicationData.addPageConstant("Recipient_FindResults",
                new Page(null, null, "LBL_GENFNDTITLE", "/WEB-INF/screens/usergui/RecipientFindResults.jsp"));
    }
}
