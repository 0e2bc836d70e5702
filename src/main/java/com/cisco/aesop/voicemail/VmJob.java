/*
 * Bundles a voicemail Message with its recipient list, local domain and phone prefix settings, a
 * spoken-name flag and a task id, all fixed at construction except the id, which setId assigns
 * later.
 */
package com.cisco.aesop.voicemail;

import java.util.LinkedList;

public class VmJob {

	/**
	 * Stays 0 until setId is called.
	 */
	private int id = 0;

	private Message msg = null;

	private LinkedList recipients = null;

	private String localDomain = "";

	private String localPhonePrefix = "";

	private boolean hasSpokenName = false;

	private long taskId = 0L;

	/**
	 * Delegates with an empty domain and prefix and hasSpokenName false.
	 */
	public VmJob(Message msg, LinkedList recipients, long taskId) {
		this(msg, recipients, "", "", false, taskId);
	}

	/**
	 * Delegates with taskId 0, the same value the field starts with.
	 */
	public VmJob(Message msg, LinkedList recipients, String localDomain, String localPhonePrefix, boolean hasSpokenName) {
		this(msg, recipients, localDomain, localPhonePrefix, hasSpokenName, 0);
	}
	
	/**
	 * Keeps the given list reference itself, so later changes to that list show through
	 * getRecipients.
	 */
	public VmJob(Message msg, LinkedList recipients, String localDomain, String localPhonePrefix, boolean hasSpokenName, long taskId) {
		this.msg = msg;
		this.recipients = recipients;
		this.localDomain = localDomain;
		this.localPhonePrefix = localPhonePrefix;
		this.hasSpokenName = hasSpokenName;
		this.taskId = taskId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public Message getMsg() {
		return msg;
	}

	public LinkedList getRecipients() {
		return recipients;
	}

	public String getLocalDomain() {
		return localDomain;
	}

	public String getLocalPhonePrefix() {
		return localPhonePrefix;
	}

	public boolean getHasSpokenName() {
		return hasSpokenName;
	}
	
	public long getTaskId() {
		return taskId;
	}
}
