/*
 * Holds one broadcast message's id, sender, length and start and end times. Setters are protected,
 * so only this package or subclasses fill it, while getters are public; times stay 0 until set.
 */
package com.cisco.aesop.voicemail;

import java.io.Serializable;

/**
 * Information about a broadcast message
 */
public class VMBroadcastInfo implements Serializable {

	/** attributes **/
	private String messageId = null;
	private String sender = null;
	private int length = 0;
	private long startTime = 0; // Initially undefined
	private long endTime = 0;

	protected void setMessageId(String str) {
		messageId = str;
	}

	public String getMessageId() {
		return messageId;
	}

	protected void setSender(String str) {
		sender = str;
	}

	public String getSender() {
		return sender;
	}

	protected void setLength(int i) {
		length = i;
	}

	public int getLength() {
		return length;
	}

	protected void setStartTime(long t) {
		startTime = t;
	}

	public long getStartTime() {
		return startTime;
	}

	protected void setEndTime(long t) {
		endTime = t;
	}

	public long getEndTime() {
		return endTime;
	}

}//end of class
