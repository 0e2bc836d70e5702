/*
 * Plugs CCM screens into the GUI framework by adding menu entries, registering page definitions
 * and attaching a CCMUserObserver to user operations. Menus and the observer are set up only when
 * the system runs in CCM mode, while the page constants are registered unconditionally. init and
 * destroy do nothing.
 */
package com.cisco.aesop.gui.ccm;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObservable;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.HashMap;

public class CCMFeatureSubsystem extends GUISubsystem {

  public void init(GUIApplicationData data) {
  }

  public void destroy(GUIApplicationData data) {
  }

  public void initializeMenubar(Menu mainMenu, SessionProperties sessionProperties) {
    // Menu changes depend on getApplicationMode, whereas initializeObservables checks
    // getSystemApplicationMode; each returns early outside MODE_CCM.
    if (SystemPreferences.getApplicationMode() != SystemPreferences.MODE_CCM) {
      return;
    }
    // Both entries need the call.control permission. The MAICAG item goes under the
    // menubar.configure submenu and the CTI ports item under menubar.system, each pointing at its
    // .do action.
    if (sessionProperties.getCueAAAInterface().isAuthorized("call.control")) {
      Menu submenu = mainMenu.get("menubar.configure").getSubMenu();
      submenu.add(new MenuItem("LBL_MBRMAICAG", "p.ccm", "/SA/MAICAG.do"));
      submenu = mainMenu.get("menubar.system").getSubMenu();
      submenu.add(new MenuItem("ccg.cti.ports", "p.ccm", "/SA2/CallControlGroup.do"));
    }
  }

  /**
   * Each key maps to a Page that names its JSP under /WEB-INF/screens/ccm. The two static
   * breadcrumbs reuse the menubar keys of the menus where the MAICAG and call control group pages
   * appear.
   */
  public void initializePageConstants(GUIApplicationData data) {
    HashMap pageConstants = new HashMap();

    Breadcrumb sa = new Breadcrumb();
    sa.setStatic("menubar.configure");
    Breadcrumb sa_sys = new Breadcrumb();
    sa_sys.setStatic("menubar.system");

    pageConstants.put("sa_MAICAGPage", new Page(null, sa, "LBL_MBRMAICAG",
        "/WEB-INF/screens/ccm/MAICAGPage.jsp"));

    pageConstants.put("sa2_callControlGroup", new Page("ccg.title", sa_sys,
        "ccg.cti.ports", "/WEB-INF/screens/ccm/callControlGroup.jsp"));

    pageConstants.put("ccm_importCTIPort", new Page("cti.import.title", null, "cti.import.title",
        "/WEB-INF/screens/ccm/importCTIPort.jsp"));
    pageConstants.put("ccm_importCTIPortProgress", new Page("cti.import.title", null, null,
        "/WEB-INF/screens/ccm/importCTIPortProgress.jsp"));
    pageConstants.put("ccm_ProgressBar", new Page(null, null, null,
        "/WEB-INF/screens/ccm/ProgressBar.jsp"));
    // The addUser step is passed to importUser.jsp as a query parameter.
    pageConstants.put("srst_importUser_addUser", new Page("SRST_IMPORTUSERS", null,
        "SRST_IMPORTUSERS", "/WEB-INF/screens/ccm/importUser.jsp?step=addUser.jsp"));
    pageConstants.put("srst_searchCCMUser", new Page("SRST_CCMUSERSEARCH", null,
        "SRST_CCMUSERSEARCH", "/WEB-INF/screens/ccm/searchCCMUser.jsp"));
    pageConstants.put("srst_searchCCMResults", new Page("SRST_SEARCHRESULTS", null,
        "SRST_SEARCHRESULTS", "/WEB-INF/screens/ccm/searchCCMResults.jsp"));
    pageConstants.put("srst_userStatus", new Page("SRST_USERSTATUS", null,
        "SRST_USERSTATUS", "/WEB-INF/screens/ccm/userStatus.jsp"));

    data.addPageConstants(pageConstants);
  }

  public void initializeObservables(GUIApplicationData data) {
    if (SystemPreferences.getSystemApplicationMode() != SystemPreferences.MODE_CCM) {
      return;
    }
    // CCMUserObserver is attached to the shared UserOperationsObservable, so it is notified
    // through that observable.
    data.getObservable(UserOperationsObservable.class.getName())
        .addObserver(new CCMUserObserver());

  }
}
