package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.ParseUtil;
import com.cisco.aesop.mgmt.SysdbUtil;

/**
 * providerHostname holds either an IPv4 address or a hostname. getSIPGatewayName and
 * getSIPGatewayIP split it, so exactly one of them returns the stored value.
 */
public class SIP implements SIPMBean {
    private static final String ccnwfapp = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp";
    /**
     * If the SIP Gateway name is defined, return it.
     * @return the SIP Gateway name, or an empty string if the IP address is defined instead.
     */
    public String getSIPGatewayName() throws MgmtException {
    	String ret = SysdbUtil.getString(ccnwfapp, "wfsip", "providerHostname");
        // An IPv4 value belongs to getSIPGatewayIP, so none is reported here.
        if (ParseUtil.isIPv4(ret))
        	return "";
        return ret;
    }
    /**
     * Get the IP type (IPv4 / IPv6) of the SIP gateway / controller<br>
     * Always IPv4 for now.
     */
    public int getSIPGatewayIPType() throws MgmtException {
        // Always 1 (IPv4), whatever providerHostname holds.
        return 1;
    }
    /**
     * If the SIP Gateway IP address is defined, return it.
     * @return the SIP gateway IP address, or an empty string if it's defined by hostname.
     */
    public String getSIPGatewayIP() throws MgmtException {
    	String ret = SysdbUtil.getString(ccnwfapp, "wfsip", "providerHostname");
        if (ParseUtil.isIPv4(ret))
        	return ret;
        return "";
    }
    /**
     * Get the SIP port number on the SIP Gateway/Controller.
     */
    public int getSIPPort() throws MgmtException {
    	return SysdbUtil.getInt(ccnwfapp, "wfsip", "providerPortnumber");
    }
}
