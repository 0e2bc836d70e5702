/*
 * Adds platform administration to the GUI framework. It adds menu-bar entries gated by the
 * session's authorization checks, registers the page definitions those entries lead to, and
 * registers a ControlPanelObservable. Menus are fetched by label key through lookupOrCreateMenu,
 * so several independent permission blocks can add items to one shared menu such as "LBL_MBRADM".
 * Each Page pairs a title key, a breadcrumb, a label key that matches the corresponding MenuItem
 * label, and the JSP path to render.
 */
package com.cisco.aesop.gui.platform;

import com.cisco.aesop.gui.platform.framework.ControlPanelObservable;
import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Platform subsystem is responsible for adding the options for platform
 * administration to the menu bar and adding platform administration
 * screens and related constants.
 */
public class PlatformSubsystem 
  extends GUISubsystem 
{
  /* (non-Javadoc)
   * @see com.cisco.aesop.gui.subsystem.GUISubsystem#init(com.cisco.aesop.gui.subsystem.GUIApplicationData)
   */
  public void init(GUIApplicationData appData) 
  {

  }

  /* (non-Javadoc)
   * @see com.cisco.aesop.gui.subsystem.GUISubsystem#destroy(com.cisco.aesop.gui.subsystem.GUIApplicationData)
   */
  public void destroy(GUIApplicationData appData) 
  {

  }

  /* (non-Javadoc)
   * @see com.cisco.aesop.gui.subsystem.GUISubsystem#initializeMenubar(com.cisco.aesop.gui.subsystem.Menu, com.cisco.aesop.gui.subsystem.SessionProperties)
   */
  public void initializeMenubar(Menu menu, SessionProperties sessionProperties) 
  {
    // Backup entries require "system.backup". They are collected in a list and attached as one
    // submenu: the three backup items always, plus restore for superusers.
    if (sessionProperties.getCueAAAInterface().isAuthorized("system.backup"))
    {
      ArrayList list = new ArrayList();
      list.add(new MenuItem("LBL_MBRADMBUSCFG", "a", "/SA/BUSProfile.do"));
      list.add(new MenuItem("LBL_MBRADMBUSTBU", "b", "/SA/TriggerBackup.do?submitType=ONETIME"));
      list.add(new MenuItem("backup.schedule.menubar", "c", "/platform/ScheduledBackups.do?submitType=RECONFIGURE"));
      // Restore is offered only to superusers who also hold "system.backup". Other backup users
      // get configuration, scheduling and one-time backup, but not restore.
      if (sessionProperties.getCueAAAInterface().isSuperuser())
      {
        list.add(new MenuItem("LBL_MBRADMBUSTRS", "m", "/SA/TriggerRestore.do"));
      }
      // The same label and second argument are used by the trace, save-configuration and license
      // blocks below, so all of them add to this one menu.
      Menu m = menu.lookupOrCreateMenu("LBL_MBRADM", "m.platform");
      m.add(new MenuItem("LBL_MBRADMBUS", "e", new Menu(list)));
      // Backup and restore history go under the reports menu, which the system-configuration block
      // below also uses for the NTP report.
      Menu rpt = menu.lookupOrCreateMenu("LBL_MBRRPT", "q.platform");
      rpt.add(new MenuItem("menubar.backup.history", "i", "/SA/HistoricalBackups.do?operation=backup"));
      rpt.add(new MenuItem("menubar.restore.history", "m", "/SA/HistoricalBackups.do?operation=restore"));
    }

	// Trace depends only on "system.debug", not on the backup permission.
	if (sessionProperties.getCueAAAInterface().isAuthorized("system.debug")) {
      menu.lookupOrCreateMenu("LBL_MBRADM", "m.platform").add(new MenuItem("menubar.trace", "m", "/SA2/Trace.do"));
	}
    // These items' labels match the third argument of the sa_NTP, sa_BranchDetails,
    // platform_Language, platform_Banner and sa_NTPReports pages in initializePageConstants.
    if (sessionProperties.getCueAAAInterface().isAuthorized("system.configuration"))
    {
      Menu system = menu.lookupOrCreateMenu("menubar.system", "e.platform");
      system.add(new MenuItem("menubar.platform.lang", "e.platform","/platform/Language.do?submitType=RECONFIGURE"));
      system.add(new MenuItem("LBL_MBRADMDNS", "i.platform","/SA/BranchDetails.do"));
      system.add(new MenuItem("LBL_MBRADMNTP", "m.platform","/SA/NTPConfig.do"));
      system.add(new MenuItem("platform.banner.menubar", "q.platform","/platform/Banner.do?submitType=RECONFIGURE"));
      Menu q = menu.lookupOrCreateMenu("LBL_MBRRPT", "q.platform");
      q.add(new MenuItem("LBL_MBRRPTNTP", "q","/SA/NTPReports.do"));
    }
    // Either permission is enough to show the save-configuration entry.
    if (sessionProperties.getCueAAAInterface().isAuthorized("software.install") 
        || sessionProperties.getCueAAAInterface().canSaveCLIConfiguration()) 
    {
      menu.lookupOrCreateMenu("LBL_MBRADM", "m.platform").add(new MenuItem("menubar.controlpanel", "i","/SA/SaveConfiguration.do"));
    }
    // The license list needs the capability flag from PlatformUtil.isCSLEnabled, which reads sysdb
    // on every call and returns false on read failure. It also needs either view or install
    // permission.
    if( PlatformUtil.isCSLEnabled() && 
        (sessionProperties.getCueAAAInterface().isAuthorized("system.view")
        || sessionProperties.getCueAAAInterface().isAuthorized("software.install")))
    {
        Menu m = menu.lookupOrCreateMenu("LBL_MBRADM", "m.platform");
        m.add(new MenuItem("platform.lic.list.title", "k", "/platform/license/LicenseList.do"));
    }
  }

  /* (non-Javadoc)
   * @see com.cisco.aesop.gui.subsystem.GUISubsystem#initializePageConstants(com.cisco.aesop.gui.subsystem.GUIApplicationData)
   */
  public void initializePageConstants(GUIApplicationData appData) 
  {
    // Keys are page identifiers, and the map is handed to appData in one batch at the end. A
    // repeated key would overwrite the earlier entry.
    HashMap pageConstants = new HashMap();
    
    Breadcrumb sysMenu = new Breadcrumb();
    sysMenu.setStatic("menubar.system");
    Breadcrumb adminMenu = new Breadcrumb();
    adminMenu.setStatic("LBL_MBRADM");
    Breadcrumb help = new Breadcrumb();
    help.setStatic("help");    
    // A two-level breadcrumb: the admin menu label followed by the backup submenu label, mirroring
    // where initializeMenubar places the backup items.
    Breadcrumb buMenu = new Breadcrumb();
    buMenu.setStatic("LBL_MBRADM");
    buMenu.add("LBL_MBRADMBUS");
    Breadcrumb reportsMenu = new Breadcrumb();
    reportsMenu.setStatic("LBL_MBRRPT");
    
    pageConstants.put("sa_NTP", new Page("administration.ntp.title", sysMenu,"LBL_MBRADMNTP", "/WEB-INF/screens/platform/NTP.jsp"));
    // The add pages carry a null breadcrumb, unlike their parent NTP and DNS pages.
    pageConstants.put("platform_AddNTP", new Page("administration.ntp.title", null,"ntp.add.title", "/WEB-INF/screens/platform/AddNTP.jsp"));
    pageConstants.put("sa_NTPReports", new Page("reports.ntp.title", reportsMenu,"LBL_MBRRPTNTP", "/WEB-INF/screens/platform/NTPReports.jsp"));
    
    pageConstants.put("sa_BranchDetails", new Page("administration.dns.title", sysMenu,"LBL_MBRADMDNS", "/WEB-INF/screens/platform/BranchDetails.jsp"));
    pageConstants.put("platform_AddDNS", new Page("administration.dns.title", null,"dns.add.title", "/WEB-INF/screens/platform/AddDNS.jsp"));
    
    pageConstants.put("sa_SaveConfiguration", new Page("administration.saveconfig.title",adminMenu, "menubar.controlpanel", "/WEB-INF/screens/platform/SaveConfiguration.jsp"));
    pageConstants.put("sa_SystemReports", new Page("reports.system.title", sysMenu, "menubar.sys.info", "/WEB-INF/screens/platform/SystemReports.jsp"));
    pageConstants.put("platform_Language", new Page("platform.lang.title", sysMenu, "menubar.platform.lang", "/WEB-INF/screens/platform/Language.jsp"));
    pageConstants.put("platform_Banner", new Page("platform.banner.title", sysMenu, "platform.banner.menubar", "/WEB-INF/screens/platform/Banner.jsp"));
	pageConstants.put("sa2_Trace", new Page("trace.title", adminMenu, "menubar.trace", "/WEB-INF/screens/platform/Trace.jsp"));

    // Backup progress and immediate backup share both title and label keys, and the three schedule
    // pages share theirs in the same way.
    pageConstants.put("sa_BackupProgress", new Page("backup.trig.bu.title", buMenu, "LBL_MBRADMBUSTBU", "/WEB-INF/screens/platform/BackupProgress.jsp"));
    pageConstants.put("sa_TriggerBackup", new Page("backup.schedule.title", buMenu, "backup.schedule.menubar", "/WEB-INF/screens/platform/TriggerBackup.jsp"));
    pageConstants.put("sa_TriggerBackupImmediately", new Page("backup.trig.bu.title", buMenu, "LBL_MBRADMBUSTBU", "/WEB-INF/screens/platform/TriggerBackupImmediately.jsp"));
    pageConstants.put("platform_ScheduledBackups", new Page("backup.schedule.title", buMenu, "backup.schedule.menubar", "/WEB-INF/screens/platform/ScheduledBackups.jsp"));
    pageConstants.put("platform_DisableBackups", new Page("backup.schedule.title", buMenu, "backup.schedule.menubar", "/WEB-INF/screens/platform/DisableBackups.jsp"));
    pageConstants.put("sa_TriggerRestore", new Page("backup.trig.re.title", buMenu, "backup.trig.re.start", "/WEB-INF/screens/platform/TriggerRestore.jsp"));
    pageConstants.put("sa_ADMBUSCONPage",  new Page("backup.conf.title" , buMenu, "LBL_MBRADMBUSCFG", "/WEB-INF/screens/platform/ADMBUSCONPage.jsp"));
    pageConstants.put("sa_HistoricalBackups", new Page("backup.hist.title", reportsMenu, "menubar.backup.history", "/WEB-INF/screens/platform/HistoricalBackups.jsp"));
    pageConstants.put("sa_HistoricalRestores", new Page("restore.hist.title", reportsMenu, "menubar.restore.history", "/WEB-INF/screens/platform/HistoricalRestores.jsp"));

    pageConstants.put("platform_license_LicenseList", new Page("reports.ntp.title", adminMenu, "platform.lic.list.title", "/WEB-INF/screens/platform/license/LicenseList.jsp"));
    appData.addPageConstants(pageConstants);
  }

  /* (non-Javadoc)
   * @see com.cisco.aesop.gui.subsystem.GUISubsystem#initializeObservables(com.cisco.aesop.gui.subsystem.GUIApplicationData)
   */
  public void initializeObservables(GUIApplicationData appData) 
  {
    // The key is the fully qualified class name.
    appData.addObservable(ControlPanelObservable.class.getName(), new ControlPanelObservable());
  } 
  
}
