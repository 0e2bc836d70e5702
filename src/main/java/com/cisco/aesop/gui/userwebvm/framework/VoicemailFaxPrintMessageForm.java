/*
 * Carries the fax print page's state between the request and the fax print action: the task
 * selector, the mailbox owner id, the message UID, the tab buttons built for the message and the
 * fax print number. The action reads id and msgUid to find the message and writes the tab list and
 * fax number back for the view.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class VoicemailFaxPrintMessageForm extends ActionForm {
	// Submit type
	private String submitType;	// the task

	// data
	private String id;			// name of the mailbox owner
	private int msgUid;
	/**
	 * Raw list type; the action fills it with TabButton entries.
	 */
	private ArrayList editTabList;  // available tab buttons for this form
	private String faxNumber;  // fax print number
	

	// Constructor
	public VoicemailFaxPrintMessageForm() {}

	// Reset method
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only delegates to the base reset; none of these fields is cleared here.
		super.reset(mapping, request);
	}
	
	// data getters/setters
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

    public int getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(int msgUid) {
        this.msgUid = msgUid;
    }

    public ArrayList getEditTabList() {
        return editTabList;
    }

    public void setEditTabList(ArrayList editTabList) {
        this.editTabList = editTabList;
    }
    
    public String getFaxNumber() {
    	return faxNumber;
    }
    
    public void setFaxNumber(String faxNumber) {
    	this.faxNumber = faxNumber;
    }	
	
}
