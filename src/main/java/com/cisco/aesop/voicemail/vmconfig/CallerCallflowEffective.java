/*
 * Presents a mailbox's callflow as the caller actually experiences it. Each KEY_DEFAULT_ACTION
 * marker is replaced by the key's concrete default, and getDefinedIn reports whether a key's
 * action comes from the defaults or from the mailbox. The wrapped mailbox is expected to have been
 * read already.
 */
package com.cisco.aesop.voicemail.vmconfig;

public class CallerCallflowEffective {

	private CallerCallflowMailbox callerCallflowMailbox = null;
	
	public static final byte DEFINED_IN_DEFAULT = 1;
	public static final byte DEFINED_IN_MAILBOX = 2;
	public static final byte DEFINED_IN_TEMPLATE = 3;
	
	public CallerCallflowEffective(CallerCallflowMailbox callerCallflowMailbox) {
		this.callerCallflowMailbox = callerCallflowMailbox;
	}
	
	public byte getCallflowAction(char key) throws CallerCallflowException {
		// key default action is returned as CallerCallflow.KEY_DEFAULT_ACTION in case user defined action is same as default action    
		// need to handle that case    
		byte action = callerCallflowMailbox.getCallflowAction(key);
		// For example, '*' stored as -1 yields SUBSCRIBER_SIGNIN (7), while a stored TRANSFER_TO
		// (4) is returned as is.
		return (action == CallerCallflow.KEY_DEFAULT_ACTION) ? CallerCallflow.getDefaultAction(key) : action;
	}
	
	public String getTransferNumber(char key) throws CallerCallflowException {
		return callerCallflowMailbox.getTransferNumber(key);
	}
	
	/**
	 * Only the marker counts as a default, because setCallflowAction already stored explicit
	 * defaults as the marker.
	 */
	public byte getDefinedIn(char key) throws CallerCallflowException {
		if(callerCallflowMailbox.getCallflowAction(key) == CallerCallflow.KEY_DEFAULT_ACTION) {
			return DEFINED_IN_DEFAULT;
		} else {
			return DEFINED_IN_MAILBOX;
		}
	}

}
