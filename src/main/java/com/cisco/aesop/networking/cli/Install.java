/*
 * Supplies the classpath location of the XML grammar file for the networking commands.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer {

    public String grammarFile() {
        return "com/cisco/aesop/networking/cli/networking_cli.xml";
    }

}
