package com.cisco.aesop.gui.cme;

import com.cisco.aesop.gui.platform.framework.ControlPanelObservable;
import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.workflow.triggers.WorkflowOperationsObservable;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.UserOperationsObservable;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.HashMap;

/**
 * The Cisco Unified CME Feature Subsystem.
 *
 * This class sets up the menus, pages, observers and connection cache
 * used by the Cisco Unified CME web user interface.
 */
public class CMEFeatureSubsystem extends GUISubsystem {

    /**
     * This stays null unless init ran in application mode 2. getConnectionCache then returns null.
     */
    private CMEConnectionCache connectionCache;

    private SiteNotificationProvider siteProvider;
    
    /**
     * Creates a new instance of CMEFeatureSubsystem
     */
    public CMEFeatureSubsystem() {
    }
    
    /**
     * Initializes the subsystem
     * @param application    The parent application to be served
     */
    public void init(GUIApplicationData application) {

        // Outside system application mode 2 nothing is set up. destroy and initializeObservables
        // use the same check, so they only touch the cache and the provider when init created
        // them.
        if (SystemPreferences.getSystemApplicationMode() != SystemPreferences.MODE_ITS) {
            return;
        }
        
        // the connection cache to the CUCMEs
        // also responsible for managing the admin connection to the ITS xml interface
        connectionCache = new CMEConnectionCache();
        
        // the site notification provider
        siteProvider = new SiteNotificationProvider(this);
        siteProvider.register();
    }
    
    /**
     * Prepares the subsystem to be shutdown
     * @param application    The parent application to be served
     */
    public void destroy(GUIApplicationData application) {

        if (SystemPreferences.getSystemApplicationMode() != SystemPreferences.MODE_ITS) {
            return;
        }
        
        // The administration connections are logged out before the site provider is shut down.
        connectionCache.purgeAdminConnections();
        siteProvider.shutdown();
    }

    /**
     * Initializes the menu tree and is used to add new menu items to the already existing menu structure
     *
     * @param menu           Menu to add the items to
     * @param session        Session properties used to test for privilege to access
     *                          the menu item given its role
     */
    public void initializeMenubar(Menu menu, SessionProperties session) {

        // The menu is gated by getApplicationMode, while the other methods use
        // getSystemApplicationMode.
        if (SystemPreferences.getApplicationMode() != SystemPreferences.MODE_ITS) {
            return;
        }
        

        Menu configureMenu = menu.get("menubar.configure").getSubMenu();
        
        // Users with site.configuration get the configuration entry and the sync wizard under the
        // administration menu. Users with only call.control get the configuration entry. Everyone
        // else gets neither.
        if (session.getCueAAAInterface().isAuthorized("site.configuration")) {
            configureMenu.add(new MenuItem("LBL_TTLAPP1", "p.cme.1", "/SA/MAICAGCME.do"));
            
            // This creates the administration menu if it does not exist yet.
            Menu adminMenu = menu.lookupOrCreateMenu("LBL_MBRADM", "m.platform");
            adminMenu.add(new MenuItem("LBL_MBRADMSYNC", "a.cme", "/cme/LayoutAction.do?submitType=INIT&page=SYNCWIZARD"));            
            
        } else if (session.getCueAAAInterface().isAuthorized("call.control")) {
            configureMenu.add(new MenuItem("LBL_TTLAPP1", "p.cme.1", "/SA/MAICAGCME.do"));
        }
       
    }     

    /**
     * Initializes the Page Constants
     * Page constants define the static title and style characteristics of a 
     * particular page.
     */
    public void initializePageConstants(GUIApplicationData application) {
        // The pages are registered in every application mode. Each key maps to a title, a
        // breadcrumb, a label and a JSP.
        HashMap map = new HashMap();
        Breadcrumb sa = null;
        Breadcrumb cte = null;
        Breadcrumb its = null;
        Breadcrumb adminParent = null;
        
        sa = new Breadcrumb();
        sa.setStatic("menubar.configure");
        
        its = new Breadcrumb();
        its.setStatic("SRST_SEARCH");
        
        adminParent = new Breadcrumb();
        adminParent.setStatic("LBL_MBRADM");
        
        // This breadcrumb is configure followed by LBL_TTLAPP1 and is used by the branch add and
        // edit pages. The sa breadcrumb stops at configure.
        cte = new Breadcrumb();
        cte.setStatic("menubar.configure");
        cte.add("LBL_TTLAPP1");

        map.put("sa_interactiveSync", new Page("cme.select.title.SYNCWIZARD", adminParent, "LBL_MBRADMSYNC", "/WEB-INF/screens/cme/interactiveSync.jsp"));

        map.put("sa_MAICAGCMEPage", new Page(null, sa, "LBL_TTLAPP1", "/WEB-INF/screens/cme/MAICAGCMEPage.jsp"));
        
        map.put("cme_BranchAdd", new Page(null, cte, "cme.site.add", "/WEB-INF/screens/cme/BranchAdd.jsp"));
        map.put("cme_BranchEdit", new Page(null, cte, "base.edit", "/WEB-INF/screens/cme/BranchEdit.jsp"));
        map.put("cme_BranchList", new Page(null, sa, "LBL_TTLAPP1", "/WEB-INF/screens/cme/BranchList.jsp"));
        // The pages registered with a null breadcrumb show no trail.
        map.put("cme_SiteSelect", new Page("cme.select.title", null, null, "/WEB-INF/screens/cme/SiteSelect.jsp"));

        map.put("its_NoDirectorySearch", new Page("nodirectorysearch.title", its, "menubar.localdirectory", "/WEB-INF/screens/cme/NoDirectorySearch.jsp"));
        map.put("its_NoPhone", new Page("nophone.title", sa, "ITS_PHONE1", "/WEB-INF/screens/cme/NoPhone.jsp"));
        map.put("sa_interactiveSyncStatus", new Page("sync.inter.status.title", null, "sync.inter.status.title", "/WEB-INF/screens/cme/interactiveSyncStatus.jsp"));
        map.put("sa_chooseExtension", new Page("user.extensions", null, "user.extensions", "/WEB-INF/screens/cme/chooseExtension.jsp"));
        map.put("sa_chooseEPhone", new Page("ITS_SELEPHWINTITLE", null, "ITS_SELEPHWINTITLE", "/WEB-INF/screens/cme/chooseEPhone.jsp"));

        application.addPageConstants(map);
    }
    
    /**
     * Initialize observables used by the subsystem. For each xxxxObservable object
     * that we initialize, we add an instance of xxxxObserver. 
     * @param application    The application data associated with the web application
     */
    public void initializeObservables(GUIApplicationData application) {

        if (SystemPreferences.getSystemApplicationMode() != SystemPreferences.MODE_ITS) {
            return;
        }

        // Only the user observer receives the subsystem. The admin and workflow observers read it
        // from the servlet context when they need it.
        application.getObservable(UserOperationsObservable.class.getName()).addObserver(new CMEUserObserver(this));
        application.getObservable(ControlPanelObservable.class.getName()).addObserver(new CMEAdminObserver());
        application.getObservable(WorkflowOperationsObservable.class.getName()).addObserver(new CMEWorkflowObserver());

    }

    /**
     * Retrieve the connection cache
     * @return the connection cache
     */
    public CMEConnectionCache getConnectionCache() {
        return connectionCache;
    }

}
