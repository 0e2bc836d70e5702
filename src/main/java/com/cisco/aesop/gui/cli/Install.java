package com.cisco.aesop.gui.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer
{

    /*
    ** We override this method to indicate that we have a grammar that needs
    ** to be included in the current shell.
    */
    public String grammarFile()
    {
	// Resource path of the grammar; it is the same whatever the application mode.
	return "com/cisco/aesop/gui/cli/gui_cli.xml";
    }
}
