/*
 * Registers the restriction tables screens with the GUI framework. It adds a menu entry under the
 * system menu, only for sessions authorized for "restriction.tables", and three page constants for
 * the config, add and edit screens. init and destroy do nothing. The menu item opens Config.do
 * with submitType RECONFIGURE, so the config screen loads the table list and the selected or first
 * table from the backend.
 */
package com.cisco.aesop.gui.restrictiontables;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.taglib.ui.Breadcrumb;

public class RTablesSubsystem extends GUISubsystem
{
    public void init(GUIApplicationData gad)
    {
    }

    public void destroy(GUIApplicationData gad)
    {
    }
    
    public void initializeMenubar(Menu m, SessionProperties sp)
    {
        // Unauthorized sessions get no menu entry at all; each action repeats the same check, so
        // hiding the item is not the only guard.
        if (!sp.getCueAAAInterface().isAuthorized("restriction.tables"))
            return;

        Menu platformMenu = m.lookupOrCreateMenu("menubar.system", "e.platform");
        // The RECONFIGURE submit type makes ConfigAction reload table names and contents instead
        // of just redisplaying the form.
        MenuItem restrictiontablesMenu = new MenuItem("rtables.menubar", "restrictiontables",
            "/restrictiontables/Config.do?submitType=RECONFIGURE");
        platformMenu.add(restrictiontablesMenu);
    }
    
    public void initializePageConstants(GUIApplicationData gad) {

        Breadcrumb configBC = new Breadcrumb();
        configBC.setStatic("menubar.system");
        
        // The add and edit pages share this breadcrumb, which ends with the restriction tables
        // menu label, one level below the config page's breadcrumb.
        Breadcrumb addEditBC = new Breadcrumb();
        addEditBC.setStatic("menubar.system");
        addEditBC.add("rtables.menubar");

        Page config = new Page("rtables.config.title",
            configBC,
            "rtables.menubar",
            "/WEB-INF/screens/restrictiontables/Config.jsp");
        gad.addPageConstant("restrictiontables_Config",config);
  
        Page add = new Page("rtables.add.title",
            addEditBC,
            "ITS_ADD",
            "/WEB-INF/screens/restrictiontables/RTableAdd.jsp");
        gad.addPageConstant("restrictiontables_RTableAdd",add);
  
        Page edit = new Page("editRestrictionTable.title",
            addEditBC,
            "editRestrictionTable.title",
            "/WEB-INF/screens/restrictiontables/RTableEdit.jsp");
        gad.addPageConstant("restrictiontables_RTableEdit",edit);
        
    }
}
