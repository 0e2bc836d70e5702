package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

/**
 * SIP gateway settings. Name and IP are two complementary views of one configured value.
 */
public interface SIPMBean {
    /**
     * If the SIP Gateway name is defined, return it.
     * @return the SIP Gateway name, or an empty string if the IP address is defined instead.
     */
    String getSIPGatewayName() throws MgmtException;
    /**
     * Get the IP type (IPv4 / IPv6) of the SIP gateway / controller.
     */
    int getSIPGatewayIPType() throws MgmtException;
    /**
     * If the SIP Gateway IP address is defined, return it.
     * @return the SIP gateway IP address, or an empty string if it's defined by hostname.
     */
    String getSIPGatewayIP() throws MgmtException;
    /**
     * Get the SIP port number on the SIP Gateway/Controller.
     */
    int getSIPPort() throws MgmtException;
}
