package com.cisco.aesop.mgmt.snmp.snmp_CISCO_UNITY_EXPRESS_MIB;

//
// This interface declares a subset of the SNMP operations declared in the
// CISCO-UNITY-EXPRESS-MIB Mib which are to be exposed through JMX.
//
public interface CISCO_UNITY_EXPRESS_MIBMBean
{
    int getHaltSNMP() throws Exception;
    /**
     * Only 1 requests a halt, and only after it has been enabled.
     */
    void setHaltSNMP(int shutdown) throws Exception;
}
