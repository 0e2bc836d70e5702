package com.cisco.aesop.gui.aaa;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.ArrayList;
import java.util.HashMap;

public class AAASubsystem extends GUISubsystem
{
	/**
	 * Shared with AccountingAction, so menu visibility and page access both depend on the same
	 * authorization check.
	 */
	protected static final String OP_AAA_CONFIGURATION ="security.aaa";

	/**
	 * The first thing that happens when a subsystem is loaded is that the init() method is called.
	 * 
	 * @param appData
	 *            The application-wide data object that was created when ApplicationDataInitListener
	 *            initialized it.
	 */
	public void init(GUIApplicationData appData)
	{	
	}

	/**
	 * Before the app shuts down, all the loaded subsystems receive the call to destroy().
	 * 
	 * @param appData
	 *            The application-wide data object that will be destroyed immediately after this
	 *            method returns.
	 */
	public void destroy(GUIApplicationData appData)
	{
	}

	/**
	 * The application menu bar, which contains every accessible page, can be modified by the various
	 * subsystems. Doing this is optional, and the subsystem may choose not to make any modifications.
	 * The menu bar is modified by adding {@link com.cisco.aesop.gui.subsystem.MenuElement} objects
	 * to the supplied {@link com.cisco.aesop.gui.subsystem.Menu} object.
	 * 
	 * @param menu
	 *            The main Menu object that can be altered by the subsystem. Currently it contains
	 *            the menu items that are in common with all subsystems. Subsystems may add, remove,
	 *            or change any of these items, or add their own.
	 * @param props
	 *            The state of the menu may vary according to properties specific to the currently
	 *            logged in user. We pass a reference to the SessionProperties associated with the
	 *            active session so that individual menu elements can be adjusted.
	 */

	public void initializeMenubar(Menu menu, SessionProperties props)
	{	
		// Reads as (!isAuthorized) == true, so users without the security.aaa operation get no AAA
		// entries and the menu is left unchanged. AccountingAction checks the same operation again
		// on each request.
		if(!props.getCueAAAInterface().isAuthorized(OP_AAA_CONFIGURATION) == true)
		{
			return;
		}

		// Each item links with submitType=RECONFIGURE, which makes the action reload the form from
		// sysdb when the page is opened from the menu.
		ArrayList aaaSubMenus = new ArrayList();

		aaaSubMenus.add(new MenuItem("menubar.aaa.authentication", "a",
				"/aaa/Authentication.do?submitType=RECONFIGURE"));

		aaaSubMenus.add(new MenuItem("menubar.aaa.authorization", "b",
				"/aaa/Authorization.do?submitType=RECONFIGURE"));

		aaaSubMenus.add(new MenuItem("menubar.aaa.accounting", "c",
				"/aaa/Accounting.do?submitType=RECONFIGURE"));

		// The configure menu must already exist in the menu passed in. The AAA submenu is appended
		// after its existing entries.
		MenuItem config = menu.get("menubar.configure");
		config.getSubMenu().add(new MenuItem("menubar.aaa", "d.aaa", new Menu(aaaSubMenus)));
	}
	
	/**
	 * A subsystem may use the initializePageConstants method to define all of the pages that will appear
	 * in its screens.
	 *
	 * @param appData
	 *            The application-wide data object that will be used to hold the constants for this subsystem's pages.
	 *
	 */

	public void initializePageConstants(GUIApplicationData appData)
	{
		// Create a new map to hold all the page objects for this part of the app.
		HashMap map = new HashMap(4);
	
		// These breadcrumb entries will be used on every page.
		Breadcrumb bc = new Breadcrumb();
		// One breadcrumb object is passed to all three pages.
		bc.setStatic("menubar.configure");
		bc.add("menubar.aaa");
	
		map.put("aaa_Authentication", new Page("aaa.authentication.title", bc,
				"menubar.aaa.authentication", "/WEB-INF/screens/aaa/Authentication.jsp"));

		map.put("aaa_Authorization", new Page("aaa.authorization.title", bc,
				"menubar.aaa.authorization", "/WEB-INF/screens/aaa/Authorization.jsp"));

		map.put("aaa_Accounting", new Page("aaa.accounting.title", bc,
				"menubar.aaa.accounting", "/WEB-INF/screens/aaa/Accounting.jsp"));

		// Give all of the Page objects to the GUIApplicationData, so that they will be available to all
		// actions and servlets.
		appData.addPageConstants(map);
	}

	// Replaces each event node name with an AcctEvent loaded from sysdb.
	static ArrayList getAccountingEvents()
	{
		// Starts empty, so a failed listing still returns a non-null list.
		ArrayList events = new ArrayList();
		try
		{
			events = CommonSysdbOperations.listNodeNamesInArrayList("/sw/aaa/acct/cfg/events", new String[0]);
			// Replaces the names in place: entry i becomes an AcctEvent for the same node. It is
			// enabled only when its stored value is exactly 1; any other value counts as disabled.
			for (int i = 0; i < events.size(); i++)
			{
				String event = (String)(events.get(i));
				events.set(i, new AcctEvent(event,
						1 ==  CommonSysdbOperations.loadIntAttr("/sw/aaa/acct/cfg/events", event, "enabled"),
						CommonSysdbOperations.loadStringAttr("/sw/aaa/acct/cfg/events", event, "description")));
			}			
		}
		catch(sysdbException se)
		{
			// Failures are only traced. An empty list is returned when the exception
			// occurred.
			Trace.log_str(Trace.aaa_ref, 1, 0, "sysdbException: " + se.getMessage());
			events = new ArrayList();
		}
		return events;
	}
}
