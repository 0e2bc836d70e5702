/*
 * Carries the fields of a message-forward page as a Struts form bean: Struts fills each property
 * through its setter from the matching request parameter, and the action and page read them back
 * through the getters. It holds a message reference, urgent, private and future-send flags,
 * recipients in three forms, scheduling strings and recorded content details. No method checks or
 * links one field to another, so each getter returns whatever was last set, or null, 0 or false
 * before that.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class VoicemailForwardMessageForm extends ActionForm {
	
	private String submitType;
    private String id;
    private int msgUid;
    private int msgType;
    private boolean isPrivate;
	private boolean isUrgent;
	private boolean futureSend;
	/**
	 * The field name is capitalised, but the accessors make the bean property msgRecipients; the
	 * setter stores the caller's list itself rather than a copy, so later changes to that list
	 * show through the getter.
	 */
	private ArrayList MsgRecipients; // select boxes
	private long startTime;
	private String datemmdd;
	private String datemmddyyyy;
	private String time;
	private ArrayList editTabList;
	/**
	 * Nothing keeps recipient, MsgRecipients and recipList in step, so a caller must choose which
	 * one it reads.
	 */
	private String recipient;		// single recipient
	private boolean hasAudio;
	private boolean hasFax;
	private String msgContent;	
	private int recordLength; // in secs
	private String recipList; // comma seperated list of recipients
	
	/**
	 * Does nothing beyond the superclass call, so on a reused form instance a field that a later
	 * request omits keeps its previous value, including a boolean that was set true.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
	}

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
	public int getMsgUid() {
		return msgUid;
	}
	public void setMsgUid(int msgUid) {
		this.msgUid = msgUid;
	}
	/**
	 * Named getIsPrivate and setIsPrivate, so the bean property is isPrivate; isUrgent follows the
	 * same pattern.
	 */
	public boolean getIsPrivate() {
		return isPrivate;
	}
	public void setIsPrivate(boolean private1) {
		isPrivate = private1;
	}
	public boolean getIsUrgent() {
		return isUrgent;
	}
	public void setIsUrgent(boolean urgent) {
		isUrgent = urgent;
	}
	public boolean getFutureSend() {
		return futureSend;
	}
	public void setFutureSend(boolean futureSend) {
		this.futureSend = futureSend;
	}
	public ArrayList getMsgRecipients() {
		return MsgRecipients;
	}
	public void setMsgRecipients(ArrayList msgRecipients) {
		MsgRecipients = msgRecipients;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public String getDatemmdd() {
		return datemmdd;
	}
	public void setDatemmdd(String datemmdd) {
		this.datemmdd = datemmdd;
	}
	public String getDatemmddyyyy() {
		return datemmddyyyy;
	}
	public void setDatemmddyyyy(String datemmddyyyy) {
		this.datemmddyyyy = datemmddyyyy;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public ArrayList getEditTabList() {
		return editTabList;
	}
	public void setEditTabList(ArrayList editTabList) {
		this.editTabList = editTabList;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean getHasAudio() {
		return hasAudio;
	}

	public void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public boolean getHasFax() {
		return hasFax;
	}

	public void setHasFax(boolean hasFax) {
		this.hasFax = hasFax;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	public String getRecipList() {
		return recipList;
	}

	public void setRecipList(String recipList) {
		this.recipList = recipList;
	}

}
