/*
 * Pairs a Greeting object with its own type, enable-till time, recording type and mailbox id.
 * These are plain fields: setGreeting neither fills nor refreshes them, and setType never changes
 * the greeting, so callers must keep the two in step.
 */
package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.voicemail.Greeting;

/**
 * A mailbox greeting as the phone pages show it: the greeting and the values copied from it.
 */
public class VoiceMailGreeting {
	/**
	 * May be null, and nothing here requires it to be set before the other fields are used.
	 */
	private Greeting greeting;
	private int type;
	private long enableTillTime;
	private int recordingType;
	private String mailboxId;

	public Greeting getGreeting() {
		return greeting;
	}
	public void setGreeting(Greeting greeting) {
		this.greeting = greeting;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getEnableTillTime() {
		return enableTillTime;
	}
	public void setEnableTillTime(long enableTillTime) {
		this.enableTillTime = enableTillTime;
	}
	public int getRecordingType() {
		return recordingType;
	}
	public void setRecordingType(int recordingType) {
		this.recordingType = recordingType;
	}
	public String getMailboxId() {
		return mailboxId;
	}
	public void setMailboxId(String mailboxId) {
		this.mailboxId = mailboxId;
	}
}
