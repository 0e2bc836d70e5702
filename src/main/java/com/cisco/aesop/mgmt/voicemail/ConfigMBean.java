/*
 * A read-only management interface giving the trigger numbers found for three applications. Each
 * getter may throw MgmtException.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

//
// Public interface class Config
//
public interface
ConfigMBean 
{

    String
    getAVTNumber() throws MgmtException;

    String
    getVoicemailNumber() throws MgmtException;

    String
    getAANumber() throws MgmtException;


}
