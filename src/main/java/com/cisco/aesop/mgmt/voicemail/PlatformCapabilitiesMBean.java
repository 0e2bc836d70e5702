package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

/**
 * Management view with one read-only platform limit.
 */
public interface PlatformCapabilitiesMBean {
    /**
     * Get the maximum number of licensed voice mail ports that the platform supports
     */
    int getLicensedPortsMax() throws MgmtException;
}
