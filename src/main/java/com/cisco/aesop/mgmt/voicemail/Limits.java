package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.SysdbUtil;

/**
 * Management of Capability Limits.<br>
 * Maximum values of configurable parameters.
 *
 */
public class Limits implements LimitsMBean {
    private static final String limitsDir = "/sw/limits";
    private static final String vmailDir = "sw/apps/wf/ccnapps/applications/craAesop/applications/voicemail";
    // SNMP enumeration values for getApplicationModeSNMPEnum()
    public static final int MODE_CCM = 1;
    /**
     * Returned for the sysdb value "ITS".
     */
    public static final int MODE_CCME = 2;
    /**
     * Get the maximum number of Voice Mail mailbox subscribers that the product
     * is capable of supporting.
     */
    public int getMailboxCountMax() throws MgmtException {
    	// This limit comes from Llama. The other limits here are sysdb values under limitsDir.
    	return Llama.getMaxVmMbxCount();
    }
    /**
     * Get the maximum number of Voice Mail Personal Mailbox subscribers that
     * the vMail is capable of supporting.
     */
    public int getPersonalMailboxCountMax() throws MgmtException {
    	return SysdbUtil.getInt(limitsDir, "voicemail", "max_mailboxes");
    }
    /**
     * Get the maximum number of Voice Mail Group Mailbox subscribers that
     * the vMail is capable of supporting.
     */
    public int getGroupMailboxCountMax() throws MgmtException {
        return SysdbUtil.getInt(limitsDir, "voicemail", "max_gdm");
    }
    /**
     * Get the maximum number of messages that the vMail is capable of storing.
     */
    public int getMessageCapacityMax() throws MgmtException {
    	return SysdbUtil.getInt(limitsDir, "voicemail", "max_message_space");
    }
    /**
     * Get the application mode - ITS or CCM.
     */
    public String getApplicationMode() throws MgmtException {
    	// Raw sysdb value, not checked. getApplicationModeSNMPEnum is the checked form.
    	return SysdbUtil.getString(limitsDir, "global", "applicationMode");
    }
    /**
     * Get the application mode, as an SNMP enum.
     */
    public int getApplicationModeSNMPEnum() throws MgmtException {
    	// Only "CCM" and "ITS" map to enum values. Null or any other value throws MgmtException
    	// instead of falling back to a default.
    	String sysdbVal = SysdbUtil.getString(limitsDir, "global", "applicationMode");
        if (null != sysdbVal) {
            if (sysdbVal.equals("CCM")) {
                return MODE_CCM;
            } else if (sysdbVal.equals("ITS")) {
                return MODE_CCME;
            }
        }
        // Should *NEVER* get here
        throw new MgmtException("Unknown Application Mode");
    }
}
