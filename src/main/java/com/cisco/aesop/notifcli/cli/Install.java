package com.cisco.aesop.notifcli.cli;

import com.cisco.aesop.cli.Installer;

/**
 * ************************************************************************<br>
 * Install Notification CLI.
 *
 */
public class Install implements Installer
{
	/**
	 * The name of the grammar file to install.
	 *
	 * @return The name of the grammar file.
	 */
	public String grammarFile()
	{
		// The grammar file is kept in the same package directory as this class.
		return "com/cisco/aesop/notifcli/cli/notif_cli.xml";
	}
}
