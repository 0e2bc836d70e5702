/*
 * Returns the phone-authentication grammar file name only when the sysdb limits node reports
 * application mode ITS (any letter case). In any other mode, or on any exception, the result stays
 * empty and no grammar file name is supplied.
 */
package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.Installer;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

/**
 * Determines the proper grammar to use for the phone authentication
 * configuration, which is only installed in ITS mode.
 * 
 */
public class InstallPhoneAuthentication implements Installer
{
  public String grammarFile()
  {
    String returnVal = "";
    try
    {
      sysdbAccess node = new sysdbAccess("/sw/limits");
      sysdbAccess capabilities = null;
      try
      {
        String type = node.get("global", "applicationMode", attrType.STR).str();
        if (type.equalsIgnoreCase("ITS"))
        {
          capabilities = new sysdbAccess("/sw/apps/platformCapabilities");
          returnVal = capabilities.get("voiceview", "phoneauthentication_cli_file", attrType.STR).str();
        }
      }
      finally
      {
        // The nested finally blocks release the capabilities handle first, and still release the
        // limits handle even if that first release throws.
        try
        {
          if (capabilities != null)
            capabilities.relse();
        }
        finally
        {
          node.relse();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return returnVal;
  }
}
