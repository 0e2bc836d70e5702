package com.cisco.aesop.mgmt.voicemail;

//
// Public interface class CUESystemGroup
//
public interface
CUESystemGroupMBean
{
    //
    // Main interface
    //
    String
    getSysDescr();
    
    String
    getSysObjectID();

    /**
     * getSysServices does not refresh module data and always returns the same value.
     */
    int 
    getSysServices();
}
