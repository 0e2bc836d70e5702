/*
 * Supplies the installer with the classpath location of this package's XML grammar file.
 */
package com.cisco.aesop.mgmt.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer
{
	public Install() {}

	public String grammarFile() { return "com/cisco/aesop/mgmt/cli/mgmt_cli.xml"; }

} /* end class Install */
