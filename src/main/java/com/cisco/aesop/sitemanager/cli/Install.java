/*
 * Picks the CLI grammar resource from the applicationMode attribute, which it reads under "global"
 * at the sysdb path "/sw/limits".
 */
package com.cisco.aesop.sitemanager.cli;

import com.cisco.aesop.cli.Installer;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

public class Install implements Installer {
  public String grammarFile () {
    String gramFile="";
    try {
      sysdbAccess db=new sysdbAccess("/sw/limits");
      String mode=db.get("global","applicationMode",attrType.STR).str();
      // Only an ITS mode, in any letter case, yields a resource path. Any other mode, or a sysdb
      // read failure, returns the empty string.
      if (mode.equalsIgnoreCase("ITS"))
      {
       gramFile="com/cisco/aesop/sitemanager/cli/sitemanager_cli.xml";
      } 
    } catch (sysdbException e) { 
      e.printStackTrace();
    }
    return gramFile; 
  }
}
