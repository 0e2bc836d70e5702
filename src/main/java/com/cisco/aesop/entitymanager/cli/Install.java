/*
 * Gives the CLI installer the fixed classpath path of the grammar for the remote user commands.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer {

    public String grammarFile() {
        return "com/cisco/aesop/entitymanager/cli/rmt_user_cli.xml";
    }

}
