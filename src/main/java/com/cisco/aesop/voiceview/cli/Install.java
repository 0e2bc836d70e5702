/*
 * Reads this package's grammar file name from the platform capabilities node in sysdb for the CLI
 * installer; any failure is printed and leaves the result empty.
 */
package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.Installer;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

/**
 * Determines the proper grammar to use for this installation.
 * 
 */
public class Install implements Installer
{
  public String grammarFile()
  {
    String returnVal = "";
    // Declared outside the try so the finally block releases the handle only when opening
    // succeeded.
    sysdbAccess node = null;
    try
    {
      node = new sysdbAccess("/sw/apps/platformCapabilities");
      returnVal = node.get("voiceview", "voiceview_cli_file", attrType.STR).str();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (node != null)
      {
        try
        {
          node.relse();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return returnVal;
  }
}
