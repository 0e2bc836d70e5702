/*
 * Adds VoiceView to the GUI framework. It places Settings and Sessions menu items under the
 * voicemail menu for users holding the matching permissions and registers page constants for both
 * screens. It also provides the platform capability check that both actions run before serving a
 * request.
 */
package com.cisco.aesop.gui.voiceview;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.taglib.ui.Breadcrumb;

import java.util.HashMap;

public class VoiceViewSubsystem extends GUISubsystem
{

    /**
     *  init() has nothing to set up
     */
    public void init( GUIApplicationData dat )
    {
    }

    /**
     *  destroy() has nothing to release
     */
    public void destroy( GUIApplicationData dat )
    {
    }

    /**
     *  called when a request to insert menu items for this subsystem is made
     */
    public void initializeMenubar( Menu menubar, SessionProperties props )
    {
        // With the capability off no entries are added, matching the 401 the actions send in that
        // case.
        if (!isVoiceviewEnable()) 
            return;
        
        //check authority
        if (props.getCueAAAInterface().isAuthorized("voicemail.configuration")) {
            // Each item needs the same permission its action checks, so a user is offered only
            // pages they may open.
            menubar.lookupOrCreateMenu("LBL_MBRAPPVML", "g.voicemail").
                    lookupOrCreateMenu("menubar.vve", "voiceview").
                    add(new MenuItem("menubar.vve.service", "a", "/voiceview/Settings.do"));
        }
        
        if (props.getCueAAAInterface().isAuthorized("system.sessions")) {
            menubar.lookupOrCreateMenu("LBL_MBRAPPVML", "g.voicemail").
                    lookupOrCreateMenu("menubar.vve", "voiceview").
                    add(new MenuItem("menubar.vve.sessions", "b", "/voiceview/Sessions.do"));
        }
    }

    /**
     *  called when request to insert text constants for this subsystem is made
     */
    public void initializePageConstants( GUIApplicationData dat )
    {
        HashMap hm = new HashMap(2);

        /* localization and breadcrumbs for pages */
        Breadcrumb bread = new Breadcrumb();
        // This one breadcrumb object is shared by both page entries.
        bread.setStatic("LBL_MBRHLPABTVML");
        bread.add("menubar.vve");

        // Each entry pairs a page title, the breadcrumb, the menu label and the JSP path under its
        // page key.
        hm.put("voiceview_Settings", new Page("voiceview.settings.title", bread,
                            "menubar.vve.service",
                            "/WEB-INF/screens/voiceview/Settings.jsp"));
                            
        hm.put("voiceview_Sessions", new Page("voiceview.sessions.title", bread,
                            "menubar.vve.sessions",
                            "/WEB-INF/screens/voiceview/Sessions.jsp"));                            

        dat.addPageConstants(hm);
    }
    
    public static boolean isVoiceviewEnable() {
       int enable=0; 
       try{
          // A sysdb error leaves enable at 0, so a failed read counts as disabled. Only a stored
          // value of exactly 1 returns true.
          enable = CommonSysdbOperations.loadIntAttr("/sw/apps/platformCapabilities","voiceview","voiceview_enable");
       }catch(sysdbException sysdbexception){sysdbexception.printStackTrace();}
       
       return (enable==1)?true:false;
    }

}
