/*
 * Gives the CLI installer the classpath path of the webapp command grammar XML.
 */
package com.cisco.aesop.webapp.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer {
    public String grammarFile() {
        return "com/cisco/aesop/webapp/cli/webapp_cli.xml";
    }
}
