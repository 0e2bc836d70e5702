package com.cisco.aesop.gui.supervisor;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.HashMap;

/**
 * Supervisor subsystem
 * 
 */
public class SupervisorSubsystem extends GUISubsystem
{
    /**
     * Operation name checked for authorization
     */
    public static final String OPERATION_SUPERVISOR = "user.supervisor";

    /***************************************************************************
     * Initialization of menubar items for this subsystem - These items appear in
     * the menubar of each screen in the application
     **************************************************************************/
    public void initializeMenubar(Menu menubar, SessionProperties sp)
    {
        Menu subMenu;

        // The supervisor entry goes under the Configure menu, not on the top-level menubar.
        subMenu = menubar.get("menubar.configure").getSubMenu();

        // Only users authorized for OPERATION_SUPERVISOR see the entry. Both actions repeat this
        // check, because hiding the link does not block a direct request.
        if (sp.getCueAAAInterface().isAuthorized(OPERATION_SUPERVISOR))
            subMenu.add(new MenuItem("supervisor.menubar", "base.supervisor",
                "/supervisor/List.do?submitType=RECONFIGURE"));
    }

    /**
     * initialize and add the page mappings to one time initialization object
     * 
     * @param guiApp
     *            The <CODE>GUIApplicationData</CODE> object
     */
    public void initializePageConstants(GUIApplicationData guiApp)
    {
        HashMap pageMappings = new HashMap();

        Breadcrumb bc;

        // The list page's breadcrumb is just Configure. The edit pages use a second crumb that
        // adds the supervisor list under Configure.
        bc = new Breadcrumb();
        bc.setStatic("menubar.configure");

        Breadcrumb bcEdit = new Breadcrumb();
        bcEdit.setStatic("menubar.configure");
        bcEdit.add("supervisor.menubar");

        pageMappings.put("supervisor_List", new Page("supervisor.list.title",
            bc, "supervisor.menubar", "/WEB-INF/screens/supervisor/List.jsp"));

        // EditPR and EditAR share the title, crumb and menu key and differ only in JSP. The PR and
        // AR suffixes match the page types EditAction sets.
        pageMappings.put("supervisor_EditPR", new Page("supervisor.edit.title",
            bcEdit, "supervisor.edit", "/WEB-INF/screens/supervisor/EditPR.jsp"));

        pageMappings.put("supervisor_EditAR", new Page("supervisor.edit.title",
            bcEdit, "supervisor.edit", "/WEB-INF/screens/supervisor/EditAR.jsp"));

        guiApp.addPageConstants(pageMappings);
    }

    /**
     * Initialize subsystem specific settings
     * 
     * @param guiApp
     *            The <CODE>GUIApplicationData</CODE> object
     */
    public void init(GUIApplicationData guiApp)
    {
    }

    /**
     * Perform all needed cleanup prior to application shutdown
     * 
     * @param guiApp
     *            The <CODE>GUIApplicationData</CODE> object
     */
    public void destroy(GUIApplicationData guiApp)
    {
    }
}
