package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.cli.Installer;

/**
 * A class that is used by the CLI engine to determine which installable
 * grammar files are to be used.
 */
public class Install implements Installer
{

    /**
     * Returns the classpath resource of the CLI grammar this installer contributes.
     */
    public String grammarFile()
    {
	return "com/cisco/aesop/configapi/cli/config_cli.xml";
    }


}
