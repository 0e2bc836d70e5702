/*
 * Holds the details of one remote node: its id, name, domain name, IP address and mailbox id
 * length. The node id can only be set in a constructor, while every other field has a setter. With
 * the single-argument constructor, the strings stay null and the mailbox id length stays 0 until
 * they are set.
 */
package com.cisco.aesop.voicemail;

public class RemoteNode {
	
	private String nodeId;
	private String name = null;
	private String domainName = null;
	private String ipAddress = null;
	private int mailboxIdLength = 0;
	
	
	protected RemoteNode ( String nodeId, String name, String domainName,
			String ipAddress, int mailboxIdLength ) {
		
		this.nodeId = nodeId;
		this.name = name;
		this.domainName = domainName;
		this.ipAddress = ipAddress;
		this.mailboxIdLength = mailboxIdLength;
		
	}
	
	
	protected RemoteNode ( String nodeId ) {
		this.nodeId = nodeId;
	}
	
	
	protected String getNodeId() {
		return nodeId;
	}
	
	protected String getName() {
		return name;
	}
	
	protected void setName( String name ) {
		this.name = name;
	}
	
	protected String getDomainName() {
		return domainName;
	}
	
	protected void setDomainName ( String domainName ) {
		this.domainName = domainName;
	}
	
	protected String getIpAddress() {
		return ipAddress;
	}
	
	protected void setIpAddress ( String ipAddr ) {
		this.ipAddress = ipAddr;
	}
	
	protected int getMailboxIdLength() {
		return mailboxIdLength;
	}
	
	protected void setMailboxIdLength ( int mailboxIdLength ) {
		this.mailboxIdLength = mailboxIdLength;
	}

}
