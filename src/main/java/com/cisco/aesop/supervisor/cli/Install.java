package com.cisco.aesop.supervisor.cli;

import com.cisco.aesop.cli.Installer;

/**
 * A set of CLIs for the supervisor package.
 * 
 */
public class Install implements Installer
{
    public		Install() {
    }

    /**
     * Classpath resource path of the grammar file for this package's commands.
     */
    public String grammarFile()
    {
	return "com/cisco/aesop/supervisor/cli/supervisor_cli.xml";
    }
}
