/*
 * Plugs the user options GUI into the application framework. init sets branding, including the
 * version, a product name overridden on UC5xx hardware, and the session limit read from sysdb. The
 * menubar gets one item that links each user to their own profile. The login, user and group
 * observables are registered by class name. Page constants start from the shared BasePageConstants
 * set, after which sa_UserProfile and sa_GroupProfile are added again with user-GUI JSP paths.
 */
package com.cisco.aesop.gui.userbase;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUIProductBranding;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.BaseLoginObserver;
import com.cisco.aesop.gui.userbase.framework.BasePageConstants;
import com.cisco.aesop.vmgui.framework.LoginObservable;
import com.cisco.aesop.vmgui.framework.sa.GroupOperationsObservable;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObservable;
import com.cisco.taglib.ui.Breadcrumb;

/**
 *  GUI subsystem for the user options pages
 */
public class UserBaseGUISubsystem extends GUISubsystem
{
    public UserBaseGUISubsystem()
    {
        menubarOrder = 0;
    }

    public void init(GUIApplicationData guiAppData)
    {
        GUIProductBranding branding = guiAppData.getBranding();

        branding.setProductVersion("Version " + SystemPreferences.getSoftwareGlobalVersion());

        // Use bundle setting except if running on UC5xx platform
        String softwareProductName = SystemPreferences.getSoftwareProductName();
        // On UC5xx hardware the bundle name is replaced, so the product name becomes "UC 500
        // Series - User Options".
        if (isUC5xxPlatform()) softwareProductName = "UC 500 Series";

        branding.setProductFamily( "Cisco Unified Communications Express");
        branding.setProductName( softwareProductName +" - User Options");

        // If either sysdb exception is thrown, max_sessions keeps -1 and that value is still
        // passed to setMaxSessions.
        int max_sessions = -1;
        try
        {
            max_sessions = CommonSysdbOperations.loadIntAttr("/sw/apps/platformCapabilities/", "gui", "max_user_sessions");
        }
        catch ( nativeSysdbException nse )
        {
        }
        catch ( xactSysdbException xse )
        {
        }

        guiAppData.setMaxSessions( max_sessions );

    }

    public void destroy( GUIApplicationData guiAppData )
    {
    }

    public void initializeMenubar( Menu menubar, SessionProperties sp )
    {
        Menu preferences = menubar.lookupOrCreateMenu("LBL_USERPREF", "user.6");

        // The link's id is the session username, so each user reaches only their own profile in
        // RECONFIGURE mode.
        preferences.add( new MenuItem("LBL_USERPERSONAL", "user.8","/SA/UserProfile.do?submitType=RECONFIGURE&id="+sp.getUsername()));
    }

    public void initializeObservables( GUIApplicationData guiAppData )
    {
        // Each observable is stored under its class name, which is the same key that getObservable
        // is given below.
        guiAppData.addObservable( LoginObservable.class.getName(),  new LoginObservable() );
        guiAppData.addObservable( UserOperationsObservable.class.getName(),  new UserOperationsObservable() );
        guiAppData.addObservable( GroupOperationsObservable.class.getName(),  new GroupOperationsObservable() );

        // Only the login observable gets an observer here; the user and group observables are
        // registered without one.
        guiAppData.getObservable( LoginObservable.class.getName() ).addObserver( new BaseLoginObserver() );
    }

    public void initializePageConstants( GUIApplicationData guiAppData)
    {
        new Breadcrumb().setStatic( "menubar.configure" );

        // The shared constants are added first, and the two addPageConstant calls below then add
        // the sa_UserProfile and sa_GroupProfile keys a second time.
        BasePageConstants.addPageConstants( guiAppData );

        guiAppData.addPageConstant(
            "sa_UserProfile",
            new Page(
                null,
                null,
                "LBL_MBRPRFMYP",
                "/WEB-INF/screens/usergui/UserUserProfile.jsp" ));

        guiAppData.addPageConstant(
            "sa_GroupProfile",
            new Page(
                null,
                null,
                "LBL_MBRPRFMYP",
                "/WEB-INF/screens/usergui/UserGroupProfile.jsp" ));


    }

    /**
     * Any sysdbException while reading either hardware attribute makes this return false, so
     * branding falls back to the bundle name.
     */
    static boolean isUC5xxPlatform()
    {
        String module;
        String chassis;

        try
        {
            module = CommonSysdbOperations.loadStringAttr( "/hw/platform", "module", "type" );
            chassis = CommonSysdbOperations.loadStringAttr( "/hw/platform", "chassis", "type" );
        }
        catch ( sysdbException se )
        {
            return false;
        }

        // UC5xx platform is module FREDDO on a chassis other than C1861
        if ( module.equals( "FREDDO" ))
        {
            if ( !chassis.equals( "C1861" ))
            {
                return true;
            }
        }

        return false;
    }

};
