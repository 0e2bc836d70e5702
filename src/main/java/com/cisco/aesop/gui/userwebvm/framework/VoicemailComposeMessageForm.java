/*
 * Holds the request fields of the web voicemail compose page: the task selector, the mailbox owner
 * id, the private, urgent and future-send flags, the recipient text and a recording length in
 * seconds. Struts fills it from request parameters through the bean setters. The compose action
 * reads the owner id for its permission check, clears the task selector and sets the recording
 * length before forwarding.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * ActionForm bean for the COMPOSE page
 * 
 */
public class VoicemailComposeMessageForm extends ActionForm {

	// Submit type
	private String submitType;	// the task

	// data
	private String id;			// name of the mailbox owner
	private boolean isPrivate;
	private boolean isUrgent;
	private boolean futureSend;
	private String recipient;
	private int recordLength;	// message record length in second
	
	// Constructor
	public VoicemailComposeMessageForm() {}

	// Reset method
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only delegates to the base reset; no field of this form is cleared here.
		super.reset(mapping, request);
	}
	
	// data getters/setters
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	
	


	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}


	/**
	 * The getIsPrivate/setIsPrivate pair forms a bean property named isPrivate, so that is the
	 * name a request parameter must use; isUrgent follows the same pattern.
	 */
	public boolean getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public boolean getIsUrgent() {
		return isUrgent;
	}

	public void setIsUrgent(boolean isUrgent) {
		this.isUrgent = isUrgent;
	}

	public boolean getFutureSend() {
		return futureSend;
	}

	public void setFutureSend(boolean futureSend) {
		this.futureSend = futureSend;
	}	

	public int getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}
	
	
	
}
