package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.mgmt.MgmtException;

/**
 * Hardware specific information.
 *
 */
public class PlatformCapabilities implements PlatformCapabilitiesMBean {
    /**
     * Get the maximum number of licensed voice mail ports that the platform supports
     */
    public int getLicensedPortsMax() throws MgmtException {
    	// Taken from Llama, not from sysdb.
    	return Llama.getMaxPortCount();
    }
}
