package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer
{
    /**
     * Resource path of the XML grammar for this module's list commands.
     */
    public String grammarFile()
    {
        // Return a string corresponding to the grammar file for
        // your module.
        return "com/cisco/aesop/listmanager/cli/list_cli.xml";
    }
}
