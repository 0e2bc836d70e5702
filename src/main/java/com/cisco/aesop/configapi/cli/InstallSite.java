/*
 * Picks the extra CLI grammar file from the system database. The site fax grammar path is returned
 * only when the global applicationMode attribute under /sw/limits equals ITS, ignoring case.
 * Otherwise, or when the read throws, it returns the empty string.
 */
package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.cli.Installer;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

public class InstallSite implements Installer
{

    public String grammarFile()    
    {
	String cliFile = "";
	try {
	    sysdbAccess ac = new sysdbAccess("/sw/limits");
	    attrValue attrVal = ac.get("global", "applicationMode", attrType.STR); 
	    String attrString = attrVal.str();
	    if (attrString.equalsIgnoreCase("ITS"))
		{
		    cliFile = "com/cisco/aesop/configapi/cli/site_fax_cli.xml";
		}
	}
	catch (sysdbException e) {
	  // Could not read the application mode; log it and return no grammar file
	    e.printStackTrace();
	}
	return cliFile;
    }


}
