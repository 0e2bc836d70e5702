package com.cisco.aesop.smtp;

/**
 * Holds the IP address string and port number of a mail server.
 */
public class SmtpServer {

	// Class members
	private String ipStr = null;
	/**
	 * Defaults to SMTP_PORT when the one-argument constructor is used.
	 */
	private int port;

	/** Constructor that initializes the IP address string
	 * and assumes the default port number.*/
	SmtpServer(String ipStr) {
		this.ipStr = ipStr;
		// The standard SMTP port 25 is assumed.
		this.port = SmtpService.SMTP_PORT;
	}

	/** Constructor that initializes the IP address string and port. */
	SmtpServer(String ipStr, int port) {
		this.ipStr = ipStr;
		this.port = port;
	}

	/** Returns the IP address string. */
	public String getIpStr() {
		return ipStr;
	}

	/** Returns the port number. */
	public int getPort() {
		return port;
	}
}
