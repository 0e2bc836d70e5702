package com.cisco.aesop.imap4.cli;

import com.cisco.aesop.cli.Installer;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

/**
 * imap cli Intializer
 *
 * Utility to set things up on an installation.
 * This installer registers the imap grammar file
 */
public class Install implements Installer {

    /**
     * Returns the file containing the  imap grammar structure
     *
     * @return imap grammar file name
     */
    public String
    grammarFile() {
        sysdbAccess sys = null;
        String gram = "";

        try {
            sys = new sysdbAccess("/sw/apps/platformCapabilities");
            gram = sys.get("imap", "imap_cli_file", attrType.STR).str();
        } catch (Exception e) {
            System.out.println("Exception in IMAP cli Install, " + e.getMessage());
        } finally {
            try {
                sys.relse();
            } catch (Exception e) {
            }
        }
        return(gram);
    }
}
