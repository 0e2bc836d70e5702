package com.cisco.aesop.gui.cli;

import com.cisco.aesop.cli.Installer;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

public class InstallAdmin implements Installer
{

    public InstallAdmin()
    {
    }

    /*
       ** We override this method to indicate that we have a grammar that needs
       ** to be included in the current shell.
       */
    public String grammarFile()
    {
        // Stays empty when the mode is neither ITS nor CCM, or when the sysdb read fails, so
        // callers then get an empty path.
        String grammarFile = "";

        try
        {
            sysdbAccess root = new sysdbAccess("/sw/limits");
            String currentApplicationMode = root.get("global", "applicationMode", attrType.STR).str();
            // Mode matching is case-insensitive here, unlike the exact equals checks in the admin
            // commands.
            if(currentApplicationMode.equalsIgnoreCase("ITS"))
                grammarFile = "com/cisco/aesop/gui/cli/gui_cme_cli.xml";
            else if(currentApplicationMode.equalsIgnoreCase("CCM"))
                grammarFile = "com/cisco/aesop/gui/cli/gui_ccm_cli.xml";
        }
        catch(sysdbException e)
        {
            e.printStackTrace();
        }
        return grammarFile;
    }
}
