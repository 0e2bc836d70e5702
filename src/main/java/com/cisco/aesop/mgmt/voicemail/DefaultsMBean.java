/*
 * A management interface for voicemail defaults: size limits, expiry and total message time as
 * ints, and language IDs and operator number as strings. Every item except greeting size has both
 * a getter and a setter.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

//
// Public interface class Defaults
//
public interface
DefaultsMBean 
{
    int
    getMailboxSizeMax() throws MgmtException;

    void
    setMailboxSizeMax(int value) throws MgmtException;
    
    int
    getMessageSizeMax() throws MgmtException;

    void
    setMessageSizeMax(int value) throws MgmtException;
    
    /**
     * Read-only; no setter is declared for greeting size.
     */
    int
    getGreetingSizeMax() throws MgmtException;
    
    int
    getExpiryTime() throws MgmtException;

    void
    setExpiryTime(int value) throws MgmtException;
    
    int
    getTotalMessageTime() throws MgmtException;

    void
    setTotalMessageTime(int value) throws MgmtException;
    
    String
    getInstalledLangIds() throws MgmtException;

    void 
    setInstalledLangIds(String value) throws MgmtException;
    
    String
    getLangId() throws MgmtException;

    void
    setLangId(String value) throws MgmtException;
        
    String
    getOperatorNumber() throws MgmtException;

    void
    setOperatorNumber(String value) throws MgmtException;
}
