/*
 * Reads and writes voicemail default settings stored as attributes of the defaults object under
 * sysdb /sw/apps/Voicemail. Each getter and setter is a single SysdbUtil call with no caching,
 * validation or range check. Every call therefore goes straight to sysdb, and any MgmtException
 * from SysdbUtil reaches the caller.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.SysdbUtil;

//
// Agent Defaults mib management
//
public class Defaults implements
DefaultsMBean
{
    /**
     * The root sysdb path shared by every attribute this class reads or writes.
     */
    private static final String vmailDir = "/sw/apps/Voicemail";

    //
    // Constructor
    //
    public
    Defaults()
    {
    }

    //
    // getMailboxSizeMax
    //
    public int
    getMailboxSizeMax() throws MgmtException
    {
        return SysdbUtil.getInt( vmailDir, "defaults", "mailboxSize");
    }

    public void
    setMailboxSizeMax(int value) throws MgmtException
    {
    	// Writes the value unchanged; zero or negative values are passed through as given.
    	SysdbUtil.setInt(vmailDir, "defaults", "mailboxSize",value);
    }
    
    //
    // getMessageSizeMax
    //
    public int
    getMessageSizeMax() throws MgmtException
    {
        return SysdbUtil.getInt( vmailDir, "defaults", "messageSize");
    }

    public void
    setMessageSizeMax(int value) throws MgmtException
    {
    	SysdbUtil.setInt(vmailDir, "defaults", "messageSize",value);
    }
    
    //
    // getGreetingSizeMax
    //
    public int
    getGreetingSizeMax() throws MgmtException
    {
        // Reads the messageSize attribute, the same one behind getMessageSizeMax, so both return
        // the same number. There is no setter for this value.
        return SysdbUtil.getInt( vmailDir, "defaults", "messageSize");
    }

    //
    // getExpiryTime
    //
    public int
    getExpiryTime() throws MgmtException
    {
        return SysdbUtil.getInt( vmailDir, "defaults", "expiryTime");
    }

    public void
    setExpiryTime(int value) throws MgmtException
    {
    	SysdbUtil.setInt(vmailDir, "defaults", "expiryTime",value);
    }
    
    //
    // getTotalMessageTime
    //
    public int
    getTotalMessageTime() throws MgmtException
    {
        return SysdbUtil.getInt( vmailDir, "defaults", "totalMessageTime");
    }

    public void
    setTotalMessageTime(int value) throws MgmtException
    {
    	SysdbUtil.setInt(vmailDir, "defaults", "totalMessageTime",value);
    }
    
    //
    // getInstalledLangIds
    //
    public String
    getInstalledLangIds() throws MgmtException
    {
        return SysdbUtil.getString( vmailDir, "defaults", "installedLangIds");
    }

    public void
    setInstalledLangIds(String value) throws MgmtException
    {
    	// The value is stored as given, with no parsing or check here.
    	SysdbUtil.setString(vmailDir, "defaults", "installedLangIds",value);
    }
    
    //
    // getLangId 
    //
    public String
    getLangId() throws MgmtException
    {
        return SysdbUtil.getString( vmailDir, "defaults", "langId");
    }

    public void
    setLangId(String value) throws MgmtException
    {
    	SysdbUtil.setString(vmailDir, "defaults", "langId",value);
    }

    
    public String
    getOperatorNumber() throws MgmtException {
    	// The operator number is held as a string, so leading zeros or non-digit characters are
    	// kept as stored.
    	return SysdbUtil.getString( vmailDir, "defaults", "operatorNumber");
    }
    
    public void
    setOperatorNumber(String value) throws MgmtException
    {
    	SysdbUtil.setString(vmailDir, "defaults", "operatorNumber",value);
    }
    
}
