/*
 * Registers the fax settings screen with the GUI framework. The init and destroy hooks do nothing.
 * The menubar hook adds a fax entry under the system menu, but only for users authorized for
 * "services.configuration". The page hook maps "fax_Config" to Config.jsp with a System
 * breadcrumb. The menu item and the page share the key "fax.menubar".
 */
package com.cisco.aesop.gui.fax;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.taglib.ui.Breadcrumb;

public class FaxSubsystem extends GUISubsystem {
    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.aesop.gui.subsystem.GUISubsystem#init(com.cisco.aesop.gui.subsystem.GUIApplicationData)
     */
    public void init(GUIApplicationData applicationData) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.aesop.gui.subsystem.GUISubsystem#destroy(com.cisco.aesop.gui.subsystem.GUIApplicationData)
     */
    public void destroy(GUIApplicationData applicationData) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.aesop.gui.subsystem.GUISubsystem#initializeMenubar(com.cisco.aesop.gui.subsystem.Menu,
     *      com.cisco.aesop.gui.subsystem.SessionProperties)
     */
    public void initializeMenubar(Menu menubar, SessionProperties sessionProps) {
        // ConfigAction.perform checks the same right and answers 401, so hiding the entry and
        // rejecting the request agree.
        if (sessionProps.getCueAAAInterface().isAuthorized("services.configuration")) {
            Menu menu = menubar.lookupOrCreateMenu("menubar.system", "e.platform");
            // RECONFIGURE makes ConfigAction load the stored settings into the form before the
            // page is shown.
            menu.add(new MenuItem("fax.menubar", "fax", "/fax/Config.do?submitType=RECONFIGURE"));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.aesop.gui.subsystem.GUISubsystem#initializePageConstants(com.cisco.aesop.gui.subsystem.GUIApplicationData)
     */
    public void initializePageConstants(GUIApplicationData application) {

        Breadcrumb crumb = new Breadcrumb();
        Page p;

        // System > Fax
        crumb.setStatic("menubar.system");
        p = new Page("fax.config.title", crumb, "fax.menubar", "/WEB-INF/screens/fax/Config.jsp");
        application.addPageConstant("fax_Config", p);
    }

}
