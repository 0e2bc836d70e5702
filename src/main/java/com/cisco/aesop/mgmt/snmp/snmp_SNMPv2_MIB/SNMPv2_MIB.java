/*
 * Loads the native MIB library when the class initializes, then each constructor call parses the
 * bundled XML definition and registers the instance in mibMap.
 */
package com.cisco.aesop.mgmt.snmp.snmp_SNMPv2_MIB;

import com.cisco.aesop.mgmt.snmp.Debug;
import com.cisco.aesop.mgmt.snmp.MIB;

public class SNMPv2_MIB extends MIB {

	static {
		try {
			System.loadLibrary("snmp_SNMPv2_MIB");
		} catch (UnsatisfiedLinkError ex) {
			Debug.error("SNMPv2_MIB", "loadLibrary('snmp_SNMPv2_MIB')", ex.toString());
		}
	}

	public SNMPv2_MIB() {
		parseXML("com/cisco/aesop/mgmt/snmp/snmp_SNMPv2_MIB/SNMPv2_MIB.xml");
		mibMap.put(mibName, this);
	}
}
