package com.cisco.aesop.gui.reporting;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.MenuLinkItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The GUISubsystem for Web Farm Reporting.
 *
 * @see com.cisco.aesop.gui.subsystem.GUISubsystem
 */
public class ReportingSubsystem extends GUISubsystem
{
	/**
	 * Initialize Reporting.
	 *
	 * @param applicationdata reference to the application data maintained by the GUI
	 */
	@Override
public void init(GUIApplicationData applicationdata) {}

	/**
	 * Destroy Reporting.
	 *
	 * @param applicationdata reference to the application data maintained by the GUI
	 */
	@Override
public void destroy(GUIApplicationData applicationdata) {}

	/**
	 * Initialize the reporting menubar items.
	 *
	 * @param menubar reference to the entire GUI menu
	 * @param sessionProperties per-connection information maintained by the GUI
	 * @see Menu
	 */
	@Override
	public void initializeMenubar(Menu menubar, SessionProperties sessionProperties)
	{
		// Setup menubar entries for reporting
		if(sessionProperties.getCueAAAInterface().isAuthorized("report.realtime"))
		{
			// Reporting Real Time reports menu item
			MenuLinkItem rtReports = new MenuLinkItem("reporting.rt.menubar", "reporting", "/reporting/RealTimeApplet.do");
			// The real-time page holds an applet sized to 100% of its window, so the link opens a
			// fixed 750x600 window with no scrollbars.
			rtReports.setWidth(750);
			rtReports.setHeight(600);
			rtReports.setScrollbar(false);
			menubar.lookupOrCreateMenu("LBL_MBRRPT", "m.platform").add(rtReports);
		}
		// Users with only report.realtime get just the real-time item. Everything below needs
		// report.historical.manage, which DatabaseAction and PurgeAction check again on every
		// request.
		if(!sessionProperties.getCueAAAInterface().isAuthorized("report.historical.manage"))
		{
			return;
		}

		// Historical reports menu item under administration
		ArrayList<MenuItem> reportSubList = new ArrayList<MenuItem>();
		// RECONFIGURE makes each action load the current values from SysDB when the page is opened
		// from the menu.
		reportSubList.add(new MenuItem("reporting.hs.db.menubar",	   "a", "/reporting/Database.do?submitType=RECONFIGURE"));
		reportSubList.add(new MenuItem("reporting.hs.purge.menubar", "b", "/reporting/Purge.do?submitType=RECONFIGURE"));
		menubar.lookupOrCreateMenu("LBL_MBRADM", "i.platform").add
			(new MenuItem("menubar.reporting.hs", "reporting", new Menu(reportSubList)));
	}

	/**
	 * Create the page constants for Reporting.
	 *
	 * @param applicationdata reference to the application data maintained by the GUI
	 * @see Page
	 */
	@Override
	public void initializePageConstants(GUIApplicationData applicationdata)
	{
		HashMap<String, Page> pageConstants = new HashMap<String, Page>();
		Breadcrumb pageHint;

		// Administration breadcrumbs
		pageHint = new Breadcrumb();
		// One breadcrumb object is shared by all three pages below, so changing it after this
		// point changes every one of them.
		pageHint.setStatic("LBL_MBRADM");
		pageHint.add("menubar.reporting.hs");
		pageConstants.put("reporting_Database",
			new Page("reporting.db.title",
							 pageHint,
							 "reporting.hs.db.menubar",
							 "/WEB-INF/screens/reporting/Database.jsp"));
		pageConstants.put("reporting_Purge",
			new Page("reporting.purge.title",
							 pageHint,
							 "reporting.hs.purge.menubar",
							 "/WEB-INF/screens/reporting/Purge.jsp"));
		pageConstants.put("reporting_Sync",
			new Page("reporting.sync.title",
							 pageHint,
							 "reporting.hs.sync.menubar",
							 "/WEB-INF/screens/reporting/Sync.jsp"));

		applicationdata.addPageConstants(pageConstants);
	}
}
