package com.cisco.aesop.smtp.dnsagent;

/**
 * Resolver contract whose callers get addresses back as strings, not InetAddress objects.
 */
public interface DnsAgentIntf {
	
	/** Return's all IP addresses for the reqested hostname
	 *
	 *  @param host the host name whose IP addresses are being requested
	 *  @throws Exception throws an exceptions on any unrecoverable error
	 *  @return list of host's IP addresses
	 */
	public String[] getAllAddresses(String host) throws Exception;
}
