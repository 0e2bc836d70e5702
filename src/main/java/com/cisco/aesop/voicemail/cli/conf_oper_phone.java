/*
 * Binds the ConfString command to the operatorNumber value under defaults in /sw/apps/Voicemail.
 */
package com.cisco.aesop.voicemail.cli;

/**
 * implementation of oper_phone class
 */

public class conf_oper_phone extends ConfString {
	public conf_oper_phone()
	{
		super("/sw/apps/Voicemail", "defaults", "operatorNumber");
	}
}
