/*
 * Supplies the core subsystem hooks called by ApplicationInitServlet and LoginAction. It sets the
 * product name and version in the branding, registers the base page constants, and registers the
 * login, user-operation and group-operation observables. For each logged-in session it builds a
 * Configure menu whose entries depend on the session's privileges. The constructor sets the
 * menubar order to zero, but the servlet overwrites it with the value from the subsystem's .gui
 * file after instantiation.
 */
package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUIProductBranding;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.util.ArrayList;

public class BaseGUISubsystem
    extends GUISubsystem
{

    public BaseGUISubsystem() {
        menubarOrder = 0;
    }

    public void init(GUIApplicationData appData) {
        GUIProductBranding branding = appData.getBranding();
        branding.setProductName(SystemPreferences.getSoftwareProductName());
        // The version is shown with a "Version " prefix, e.g. a global version 8.0 becomes
        // "Version 8.0".
        branding.setProductVersion("Version "+SystemPreferences.getSoftwareGlobalVersion());
    }

    public void destroy(GUIApplicationData appData) {
    }

    public void initializePageConstants(GUIApplicationData appData) {
        BasePageConstants.addPageConstants(appData);
    }

    public void initializeMenubar(Menu root, SessionProperties props) {
        // Entries depend on the session's AAA interface, so props must already hold one;
        // LoginAction calls this only when it does.
        ArrayList sublist = new ArrayList();
        sublist.add(new MenuItem("LBL_MBRPROUSR", "base.1", "/SA/UserList.do?submitType=RECONFIGURE"));
        // The user-defaults entry appears when the session holds either the password or the PIN
        // security privilege.
        if (props.getCueAAAInterface().isAuthorized("security.password") || props.getCueAAAInterface().isAuthorized("security.pin")) {
            sublist.add(new MenuItem("iw.defaults.user", "base.2", "/SA/UserDefaults.do"));
        }
        sublist.add(new MenuItem("LBL_MBRPROGRP", "base.3", "/base/GroupList.do?submitType=RECONFIGURE"));
        // The privileges entry is added only for superusers.
        if (props.getCueAAAInterface().isSuperuser()) {
            sublist.add(new MenuItem("menubar.privileges", "base.4", "/sa/PrivilegeList.do?submitType=RECONFIGURE"));
        }
        // All collected entries become one submenu under a single Configure item.
        root.add(new MenuItem("menubar.configure", "base.1", new Menu(sublist)));
    }

    public void initializeObservables(GUIApplicationData appData) {
        appData.addObservable(com.cisco.aesop.vmgui.framework.LoginObservable.class.getName(), new com.cisco.aesop.vmgui.framework.LoginObservable());
        appData.addObservable(com.cisco.aesop.vmgui.framework.sa.UserOperationsObservable.class.getName(), new com.cisco.aesop.vmgui.framework.sa.UserOperationsObservable());
        appData.addObservable(com.cisco.aesop.vmgui.framework.sa.GroupOperationsObservable.class.getName(), new com.cisco.aesop.vmgui.framework.sa.GroupOperationsObservable());

        // The lookup must follow the addObservable call above, since it fetches the
        // LoginObservable registered there.
        appData.getObservable(LoginObservable.class.getName()).addObserver(new com.cisco.aesop.vmgui.framework.BaseLoginObserver());
    }


}
