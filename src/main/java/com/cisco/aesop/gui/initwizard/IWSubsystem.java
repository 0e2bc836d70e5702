/*
 * Registers the init-wizard GUI module with the application. init adjusts the product branding and
 * help page path, initializePageConstants adds one page entry, and initializeObservables hooks the
 * login and control-panel observers into their observables. isUC5xxPlatform reads the hardware
 * platform records from sysdb, and CUEAdminObserver also uses it to hide its control-panel page on
 * those machines.
 */
package com.cisco.aesop.gui.initwizard;

import com.cisco.aesop.gui.platform.framework.ControlPanelObservable;
import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUIProductBranding;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.LoginObservable;

import java.util.HashMap;

/**
 * IWSubsystem
 */
public class IWSubsystem extends GUISubsystem
{
    /**
     * Initializes the branding and help page path
     */
    public void init(GUIApplicationData app_data)
    {
        // Change the product branding
        GUIProductBranding branding = app_data.getBranding();
        // On UC5xx hardware the product name is replaced, and either way it gets a " -
        // Administration" suffix, giving for example "UC 500 Series - Administration".
        String bprod = branding.getProductName();
        //
        // If this is a UC5xx machine, change the product name to UC 500 Series.
        //
        if(isUC5xxPlatform())
        	bprod = "UC 500 Series";
        branding.setProductFamily("Cisco Unified Communications Express");
        branding.setProductName(bprod+" - Administration");
        
        String helpPagePath = app_data.getHelpPagePath();
        // Appends the mode-specific help folder: CCMADMIN/ in CCM mode and CMEADMIN/ in any other
        // mode, including none.
        helpPagePath += SystemPreferences.getSystemApplicationMode() == SystemPreferences.MODE_CCM ?
            "CCMADMIN/" : "CMEADMIN/";
        app_data.setHelpPagePath(helpPagePath);
    }
    
    public void destroy(GUIApplicationData app_data)
    {
    }
    
    public void initializePageConstants(GUIApplicationData app_data)
    {
        HashMap imap = new HashMap();
        // Maps the key iw_presentSettings to the presets JSP, using presets.title for both title
        // fields.
        imap.put("iw_presentSettings",
                new Page("presets.title",
                null,
                "presets.title",
                "/WEB-INF/screens/iw/presentSettings.jsp"));
        
        app_data.addPageConstants(imap);
    }
 
    public void initializeObservables(GUIApplicationData app_data)
    { 
        // After this, login submissions reach CUELoginObserver and control-panel actions reach
        // CUEAdminObserver.
        app_data.getObservable(LoginObservable.class.getName()).addObserver(new CUELoginObserver());

        app_data.getObservable(ControlPanelObservable.class.getName()).addObserver(new CUEAdminObserver());
    }

    /**
     * This helper method checks whether the module type is a UC5xx
     * platform and returns the value. 
     */
    static boolean isUC5xxPlatform() 
    { 
        boolean rc = false;
        try
        { 
            String value = CommonSysdbOperations.loadStringAttr("/hw/platform", 
                    "module", "type");      
            String chass_type = CommonSysdbOperations.loadStringAttr("/hw/platform", 
                    "chassis", "type");
            // Returns true only for module type FREDDO on a chassis other than C1861; a sysdb read
            // failure is swallowed and yields false.
            if( value.equals("FREDDO") && !chass_type.equals("C1861"))
                return true;
        } 
        catch(sysdbException se)
        {
        }
        
        return rc;
    }
}
