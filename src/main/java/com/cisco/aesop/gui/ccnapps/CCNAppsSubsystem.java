/*
 * Registers the CCN applications subsystem with the GUI framework. The load and unload hooks do
 * nothing. The menubar hook adds Auto Attendant and IVR list entries, but only for sessions
 * authorized for "system.application". The page-constant hook builds breadcrumbs and Page objects
 * for the list, add and edit screens of both application kinds and registers them under fixed
 * keys.
 */
package com.cisco.aesop.gui.ccnapps;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Menu;
import com.cisco.aesop.gui.subsystem.MenuItem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.taglib.ui.Breadcrumb;

/**
 * Provides hooks into framework for subsystem initialization, etc.
 */
public class CCNAppsSubsystem 	
extends GUISubsystem
{
	/**
	 * Called on subsystem load
	 */
    public void init( GUIApplicationData ctx )
    {
    }

	/**
	 * Called on subsystem unload
	 */
    public void destroy( GUIApplicationData ctx )
    {
    }

	/**
	 * Adds top-level menubar items for the CCN Applications subsystem.
	 * @param menu menubar to add the items to
	 * @param sprops
	 */
	public void initializeMenubar( Menu menu,
								   SessionProperties sprops )
	{
		//For security reason
		CueAaaIntf aaa = sprops.getCueAAAInterface( );
		// Without "system.application" authority nothing is added, so these pages get no menu
		// entry. The add action repeats the same check and answers with an unauthorized error.
		if ( !aaa.isAuthorized("system.application") )
		{
			return;
		}

        // [Voicemail][Auto Attendant]
        menu.get( "LBL_MBRAPPVML" ).getSubMenu( ).add( 
        		new MenuItem( "menubar.autoattendant", 
        				      "f.ccnapps", 
							  "/ccnapps/AAList.do?submitType=RECONFIGURE" ) );
                                  
        // [IVR][IVR Applications]
        MenuItem ivr_menu = menu.get( "menubar.ivr");
        // menu.get can return null when no IVR menu is present, and then the IVR entry is skipped.
        // The voicemail entry above has no such check and assumes "LBL_MBRAPPVML" exists.
        if (ivr_menu != null)
        {
            ivr_menu.getSubMenu().add( 
                    new MenuItem( "ccnapps.ivr.menubar", 
                                  "ccnapps", 
                                  "/ccnapps/IVRList.do?submitType=RECONFIGURE" ) );
        }
	}
    
	/**
	 * Adds constants for CCN Applications pages and breadcrumbs.
	 */
    public void initializePageConstants( GUIApplicationData ctx )
    {
        // List of Auto Attendant Applications
        Breadcrumb AAListBCT = new Breadcrumb();
        AAListBCT.setStatic("LBL_MBRAPPVML"); // Voicemail
        // The add breadcrumb starts from the same static root as the list breadcrumb and appends
        // the list's menubar label, so add and edit pages show a trail back to the list.
        Breadcrumb AAAddBCT = new Breadcrumb();
        AAAddBCT.setStatic("LBL_MBRAPPVML");
		AAAddBCT.add("ccnapps.aa.menubar");

        // List of IVR Applications
        Breadcrumb IVRListBCT = new Breadcrumb();
        IVRListBCT.setStatic("menubar.ivr");
        Breadcrumb IVRAddBCT = new Breadcrumb();
        IVRAddBCT.setStatic("menubar.ivr");
		IVRAddBCT.add("ccnapps.ivr.menubar");

        // IVR Applications
        Page IVRList  = new Page( "ccnapps.ivr.list.title", 
								  IVRListBCT,
								  "ccnapps.ivr.menubar", 
								  "/WEB-INF/screens/ccnapps/IVRList.jsp");
        Page IVRAdd   = new Page( "ccnapps.ivr.add.title", 
								  IVRAddBCT , 
								  "ITS_ADD", 
								  "/WEB-INF/screens/ccnapps/AddIVR.jsp");
        // Edit pages reuse the add breadcrumb, so add and edit show the same trail.
        Page IVREdit  = new Page( "ccnapps.ivr.edit.title", 
								  IVRAddBCT,
								  "notification.restTable.button.edit",
								  "/WEB-INF/screens/ccnapps/EditIVR.jsp");

		// These key strings are how the pages are looked up elsewhere, so renaming a key breaks
		// those lookups.
		ctx.addPageConstant( "ccnapps_IVRList", IVRList );
		ctx.addPageConstant( "ccnapps_AddIVR",  IVRAdd );
		ctx.addPageConstant( "ccnapps_EditIVR", IVREdit );

		// Auto Attendant Applications
        Page AAList  = new Page( "ccnapps.aa.list.title", 
								  AAListBCT,
								  "ccnapps.aa.menubar", 
								  "/WEB-INF/screens/ccnapps/AAList.jsp");
        Page AAAdd   = new Page( "ccnapps.aa.add.title", 
								  AAAddBCT , 
								  "ITS_ADD", 
								  "/WEB-INF/screens/ccnapps/AddAA.jsp");
        Page AAEdit  = new Page( "ccnapps.aa.edit.title", 
								  AAAddBCT,
								  "notification.restTable.button.edit",
								  "/WEB-INF/screens/ccnapps/EditAA.jsp");


		ctx.addPageConstant( "ccnapps_AAList", AAList );
		ctx.addPageConstant( "ccnapps_AddAA",  AAAdd );
		ctx.addPageConstant( "ccnapps_EditAA", AAEdit );
    }
}
