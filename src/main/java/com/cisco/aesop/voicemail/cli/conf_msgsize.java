/*
 * Binds the ConfInteger command to the messageSize value under defaults in /sw/apps/Voicemail.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_msgsize extends ConfInteger {

	public conf_msgsize()
	{
		super("/sw/apps/Voicemail", "defaults", "messageSize");
	}
}
