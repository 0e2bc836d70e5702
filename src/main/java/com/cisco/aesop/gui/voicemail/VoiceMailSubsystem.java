/*
 * Registers the voicemail part of the web GUI with the subsystem framework. It adds menu entries,
 * maps page-constant keys to JSP screens with their titles and breadcrumbs, and hooks voicemail
 * handling into user and group operations. initializeMenubar receives a SessionProperties, so the
 * menu it builds follows that session's authorizations. initializePageConstants and
 * initializeObservables work on the GUIApplicationData passed to them. init and destroy do nothing
 * here.
 */
package com.cisco.aesop.gui.voicemail;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.voicemail.framework.MailboxOperationsObservable;
import com.cisco.aesop.vmgui.framework.sa.GroupOperationsObservable;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObservable;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.ArrayList;

public class VoiceMailSubsystem extends GUISubsystem
{

    public void init( GUIApplicationData p )
    {
    }

    public void destroy( GUIApplicationData p )
    {
    }

    /**
     * Builds the voicemail menus for one session. The mailbox list entry is always added, and each
     * later block adds entries only when the session's AAA interface authorizes the named
     * permission. A session with none of the three permissions gets just the mailbox list item.
     */
    public void initializeMenubar( Menu topMenu, SessionProperties props )
    {
        Menu myMenu = topMenu.lookupOrCreateMenu( "LBL_MBRAPPVML", "g.voicemail" );
        myMenu.add( new MenuItem( "LBL_MBRAPPVMLMBX", "a", "/SA/MailboxList.do?submitType=RECONFIGURE" ) );
        if (props.getCueAAAInterface().isAuthorized("voicemail.mwi"))	
            {
                ArrayList mwiList = new ArrayList();
                mwiList.add( new MenuItem( "LBL_MBRADMMWIREF", "a", "/SA/MWIRefresh.do" ) );
                // The MWI entry is a submenu item that wraps a one-item Menu built from the list
                // above, not a direct link.
                myMenu.add( new MenuItem( "LBL_MBRADMMWI", "g", new Menu( mwiList ) ) );
            }
        if (props.getCueAAAInterface().isAuthorized("voicemail.configuration"))	
            {
                myMenu.add( new MenuItem( "menubar.vm.defaults", "i", "/SA/MailboxDefaults.do" ) );
                myMenu.add( new MenuItem( "menubar.vm.configuration", "m", "/SA/VoiceMailDefaults.do" ) );
            }

        if (props.getCueAAAInterface().isAuthorized("report.voicemail"))    
        {
            // Report entries go into a separate top-level menu keyed LBL_MBRRPT rather than the
            // voicemail menu. They also use /voicemail paths instead of /SA.
            Menu myReport = topMenu.lookupOrCreateMenu( "LBL_MBRRPT", "q.platform" );
            myReport.add( new MenuItem( "LBL_MBRAPPVMLMBX", "a.voicemail.1", "/voicemail/MailboxReports.do?submitType=RECONFIGURE" ) );
            myReport.add( new MenuItem( "LBL_MBRAPPVML", "a.voicemail.2", "/voicemail/ReportsVoiceMail.do" ) );
        }
    }

    /**
     * Maps each page key to a Page built from a title key, a breadcrumb, a second label key and
     * the JSP to render. Each breadcrumb built first is passed to several Page constructors, and
     * pages given null get no breadcrumb.
     */
    public void initializePageConstants( GUIApplicationData data )
    {
        // There are four breadcrumbs: the voicemail root, the root plus mailboxes, the root plus
        // MWI, and the reports root.
        Breadcrumb voicemail = new Breadcrumb();
        voicemail.setStatic( "LBL_MBRAPPVML" );
        Breadcrumb voicemail_mb = new Breadcrumb();
        voicemail_mb.setStatic( "LBL_MBRAPPVML" );
        voicemail_mb.add( "LBL_MBRAPPVMLMBX" );
        Breadcrumb voicemail_mwi = new Breadcrumb();
        voicemail_mwi.setStatic( "LBL_MBRAPPVML" );
        voicemail_mwi.add( "LBL_MBRADMMWI" );

        Breadcrumb reports = new Breadcrumb();
        reports.setStatic( "LBL_MBRRPT" );
        
        ///////////////// voicemail /////////////////
                
        data.addPageConstant( "voicemail_FindEntityMailbox", new Page( "LBL_GENFNDTITLE", null, "LBL_GENFNDTITLE", "/WEB-INF/screens/voicemail/MailboxFind.jsp" ) );
        data.addPageConstant( "voicemail_FindResultsMailbox",new Page( "LBL_GENFNDTITLE", null, "LBL_GENFNDTITLE", "/WEB-INF/screens/voicemail/MailboxFindResults.jsp" ) );
        data.addPageConstant( "sa_MailboxAdd", new Page( "LBL_ADDMBXPOPTITLE", voicemail, "LBL_ADDMBXPOPTITLE", "/WEB-INF/screens/voicemail/MailboxAdd.jsp" ) );
        data.addPageConstant( "voicemail_MailboxProfile", new Page( "voicemail.mailbox.edit.title", voicemail_mb, null, "/WEB-INF/screens/voicemail/MailboxProfile.jsp" ) );
        data.addPageConstant( "voicemail_GreetingList", new Page( "voicemail.mailbox.edit.title", voicemail_mb, null, "/WEB-INF/screens/voicemail/GreetingList.jsp" ) );
        // Greeting editing has no breadcrumb and no second label, unlike the greeting list and
        // caller-input pages around it.
        data.addPageConstant( "voicemail_GreetingEdit", new Page( "voicemail.mailbox.edit.title", null, null, "/WEB-INF/screens/voicemail/GreetingEdit.jsp" ) );
        data.addPageConstant( "voicemail_GreetingUpload", new Page( "upload", voicemail, "upload", "/WEB-INF/screens/voicemail/GreetingUpload.jsp" ) );
        data.addPageConstant( "voicemail_CallerInput", new Page( "voicemail.mailbox.edit.title", voicemail_mb, null, "/WEB-INF/screens/voicemail/CallerInput.jsp" ) );
        data.addPageConstant( "sa_UserProfileMailboxes", new Page( "LBL_PROUSRPOPTITLE", null, null, "/WEB-INF/screens/voicemail/UserProfileMailboxes.jsp" ) );
        data.addPageConstant( "sa_GroupProfileMailboxes", new Page( "LBL_PROGRPPOPTITLE", null, null, "/WEB-INF/screens/voicemail/GroupProfileMailboxes.jsp" ) );
        data.addPageConstant( "sa_VoiceMailDefaults", new Page( "defaults.voicemail.title", voicemail, "menubar.vm.configuration", "/WEB-INF/screens/voicemail/VoiceMailDefaults.jsp" ) );
                
        // Report pages use the reports breadcrumb, which matches the reports menu where
        // initializeMenubar places their items.
        data.addPageConstant( "voicemail_ReportsVoiceMail", new Page( "LBL_APPVMLSTSTITLE", reports,"LBL_MBRAPPVML", "/WEB-INF/screens/voicemail/ReportsVoiceMail.jsp" ) );
        data.addPageConstant( "sa_MailboxList", new Page( "LBL_APPVMLMBXTITLE", voicemail, "LBL_MBRAPPVMLMBX", "/WEB-INF/screens/voicemail/MailboxList.jsp" ) );
        data.addPageConstant( "voicemail_MailboxReports", new Page( "reports.mbx.title", reports, "LBL_MBRAPPVMLMBX", "/WEB-INF/screens/voicemail/MailboxReports.jsp" ) );
        data.addPageConstant( "sa_MWIRefresh", new Page( "mwirefresh.navigation", voicemail_mwi, "LBL_MAISYSMWI", "/WEB-INF/screens/voicemail/MWIRefresh.jsp" ) );
        data.addPageConstant( "sa_MailboxDefaults", new Page( "defaults.mailbox.title", voicemail, "menubar.vm.defaults", "/WEB-INF/screens/voicemail/MailboxDefaults.jsp" ) );
    }

    /**
     * Publishes the mailbox operations observable and subscribes voicemail observers to user and
     * group operations. The user and group observables are looked up by class name and
     * dereferenced at once, so they need to be registered in data before this runs.
     */
    public void initializeObservables( GUIApplicationData data )
    {
        // Registered under its class name, the same key scheme the two lookups below use.
        data.addObservable( MailboxOperationsObservable.class.getName(), new MailboxOperationsObservable() );
        data.getObservable( UserOperationsObservable.class.getName()).addObserver( new VoiceMailUserObserver() );
        data.getObservable( GroupOperationsObservable.class.getName()).addObserver( new VoiceMailGroupObserver() );
    }

}
