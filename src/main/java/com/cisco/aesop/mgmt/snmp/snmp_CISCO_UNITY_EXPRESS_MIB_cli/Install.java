/*
 * Tells the CLI installer which classpath grammar resource defines the commands of this package.
 */
package com.cisco.aesop.mgmt.snmp.snmp_CISCO_UNITY_EXPRESS_MIB_cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer {
	public String grammarFile() {
		return "com/cisco/aesop/mgmt/snmp/snmp_CISCO_UNITY_EXPRESS_MIB_cli/snmp_CISCO_UNITY_EXPRESS_MIB_cli.xml";
	}
}
