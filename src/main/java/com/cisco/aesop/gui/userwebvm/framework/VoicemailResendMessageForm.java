/*
 * Plain bean with no reset or validation of its own, so until a request sets them the strings and
 * list stay null and msgUid stays zero.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Struts form bean for resending a message to its sender.
 */
public class VoicemailResendMessageForm extends ActionForm {

	private String submitType;
	private String id;
	private int msgUid;
	/**
	 * The getter returns the stored list itself, not a copy.
	 */
	private ArrayList editTabList;

	public String getSubmitType() {
		return submitType;
	}
	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
}
