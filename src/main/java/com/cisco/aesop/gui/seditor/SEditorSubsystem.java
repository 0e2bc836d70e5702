/*
 * Registers the script editor with the GUI framework. The lifecycle and menubar hooks do nothing;
 * the only real work is publishing one page entry, whose breadcrumb and JSP path the framework
 * uses when that page is shown.
 */
package com.cisco.aesop.gui.seditor;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.HashMap;

/**
 * Subsystem object for SEditor
 */
public class SEditorSubsystem extends GUISubsystem
{
    public SEditorSubsystem()
    {
    }

    public void init(GUIApplicationData app)
    {
    }

    public void destroy(GUIApplicationData app)
    {
    }

    public void initializeMenubar(Menu menu, SessionProperties session)
    {
    }

    /**
     * Define a breadcrumb for this subsystem.
     *
     * Create a HashMap, with one entry for each "page" in this subsystem.
     */
    public void initializePageConstants(GUIApplicationData app)
    {
        // The trail is a fixed system item followed by the scripts item, and both are message keys
        // rather than display text.
        Breadcrumb crumbs = new Breadcrumb();
        crumbs.setStatic("menubar.system");
        crumbs.add("menubar.scripts");

        HashMap pages = new HashMap(2);
        pages.put("seditor_SEditor", new Page("seditor.title", crumbs,
                                              "seditor.title", "/WEB-INF/screens/seditor/SEditor.jsp"));

        app.addPageConstants(pages);
    }
}
