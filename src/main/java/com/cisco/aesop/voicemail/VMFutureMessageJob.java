/*
 * Holds one scheduled message delivery: the message, its recipient list, when to send and the job
 * type, plus sender identity, message time, retry count and time on queue set after construction.
 * Fields are plain values with accessors and no checks, and the send time can be changed later.
 */
package com.cisco.aesop.voicemail;

import java.io.Serializable;

/**
 * Maintains future message delivery information 
 */
public class VMFutureMessageJob implements Serializable {

	/** attributes **/
	private String messageId;
	private long sendTime = 0;
	private String recipientList = new String(""); // list of voicemail
	// addresses
	private String senderMailboxId = new String("");
	private String senderUserId = new String("");
	private String senderUserDN = new String("");
	private long msgTime = 0;

	private int jobType = 0;

	// Number of times this job was retried after being requeued.
	public int retryCount = 0;

	// Time spent on the queue.
	private long timeOnQueue = 0;

	/**
	 * A null recipient list keeps the empty-string default, so getRecipientList returns "" instead
	 * of null for it; messageId has no default and stays as passed.
	 */
	public VMFutureMessageJob(String id, String rL, long sTime, int mType) {
		messageId = id;
		if (rL != null) {
			recipientList = rL;
		}
		sendTime = sTime;
		jobType = mType;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long time) {
		sendTime = time;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getRecipientList() {
		return recipientList;
	}

	public String getSenderId() {
		return senderUserId;
	}

	public void setSenderId(String str) {
		senderUserId = str;
	}

	public String getSenderDN() {
		return senderUserDN;
	}

	public void setSenderDN(String str) {
		senderUserDN = str;
	}

	public String getSenderMailboxId() {
		return senderMailboxId;
	}

	public void setSenderMailboxId(String str) {
		senderMailboxId = str;
	}

	public long getMessageTime() {
		return msgTime;
	}

	public void setMessageTime(long time) {
		msgTime = time;
	}

	public int getJobType() {
		return jobType;
	}

	public void setRetryCount(int v) {
		retryCount = v;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setTimeOnQueue(long v) {
		timeOnQueue = v;
	}

	public long getTimeOnQueue() {
		return timeOnQueue;
	}
}//end of class
