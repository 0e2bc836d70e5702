/*
 * Signals an ITS client authentication failure, passing only a message to ITSException.
 */
package com.cisco.aesop.gui.cme;

public class ClientNotAuthenticatedException extends ITSException {

	public ClientNotAuthenticatedException(String msg) {
		super(msg);
	}

}
