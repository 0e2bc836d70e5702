/*
 * Loads a native library in a static block, then each instance parses a bundled XML MIB definition
 * and registers itself; a failed library load is logged rather than thrown, so the class still
 * initializes.
 */
package com.cisco.aesop.mgmt.snmp.snmp_CISCO_VOICE_CONNECTIVITY_MIB;

import com.cisco.aesop.mgmt.snmp.Debug;
import com.cisco.aesop.mgmt.snmp.MIB;

public class CISCO_VOICE_CONNECTIVITY_MIB extends MIB
{

	// LOAD LIBRARY
    static {
        try {
           	System.loadLibrary("snmp_CISCO_VOICE_CONNECTIVITY_MIB");
        } catch (UnsatisfiedLinkError e) {
            Debug.error("CISCO_VOICE_CONNECTIVITY_MIB", "loadLibrary('snmp_CISCO_VOICE_CONNECTIVITY_MIB')", e.toString());
        }
    }

	// CONSTRUCTOR
   	public CISCO_VOICE_CONNECTIVITY_MIB()
    {
    	// Parse the MIB definition and register this MIB
    	parseXML(
            "com/cisco/aesop/mgmt/snmp/snmp_CISCO_VOICE_CONNECTIVITY_MIB/" +
            "CISCO_VOICE_CONNECTIVITY_MIB" + ".xml");
    	// Registration follows parsing, so mibMap stores this instance under mibName only after
    	// parseXML has run.
    	mibMap.put(mibName, this);
    }

} // CISCO_VOICE_CONNECTIVITY_MIB  !!  END OF CISCO_VOICE_CONNECTIVITY_MIB.java  !!
