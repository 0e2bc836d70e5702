/*
 * Returns the site user grammar path only when the system database reports application mode ITS,
 * ignoring case. Otherwise it returns an empty path.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.Installer;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

public class InstallSite implements Installer {

    public String grammarFile() {
        String grammar = "";

        // the site grammar is only installed in ITS mode
        try {
            sysdbAccess db = new sysdbAccess("/sw/limits");
            com.cisco.aesop.sysdb.attrValue z = db.get("global", "applicationMode", attrType.STR);
            String mode = z.str();
            if (mode.equalsIgnoreCase("ITS")) {
                grammar = "com/cisco/aesop/entitymanager/cli/site_user_cli.xml";
            }
        } catch (sysdbException e) {
            e.printStackTrace();
        }
        return grammar;
    }

}
