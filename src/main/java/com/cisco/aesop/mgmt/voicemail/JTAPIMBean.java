package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

//
// JTAPI MIB
//
public interface
JTAPIMBean 
{
    //
    // jtapi tables
    //
    
    // number of entries in jtapiServer table
    int
    JTAPIServerTableRowCount() throws MgmtException;
    
    // get a value from the jtapiServer table
    Object
    JTAPIServerTableValue( Integer row_index, String column_name ) throws MgmtException;
    
    //
    // scalers 
    //
    int
    getJTAPISubsystemState() throws MgmtException;
    
    /**
     * Subsystem state shifted up by one; raw state 0 reads as 1.
     */
    int
    getJTAPISubsystemStateSNMPEnum() throws MgmtException;    

	String
    getJTAPIUsername() throws MgmtException;

    String
    getJTAPISoftwareVersion() throws MgmtException;

    /**
     * Counts only ports in state IDLE or IN_USE.
     */
    int
    getJTAPIPortsRegistered() throws MgmtException;


    //
    // notifications
    //
    String
    getJTAPIConnectionStatus() throws MgmtException;

}
