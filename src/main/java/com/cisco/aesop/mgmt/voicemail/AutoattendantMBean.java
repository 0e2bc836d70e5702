package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

//
// Public interface class Autoattendant
//
public interface
AutoattendantMBean
{
    //
    // Main interface
    //
    String
    getOnlineStatus() throws MgmtException;
    
    /**
     * Both getters return an OK status unless the enabled flag just changed in their direction.
     */
    String
    getOfflineStatus() throws MgmtException;
}
