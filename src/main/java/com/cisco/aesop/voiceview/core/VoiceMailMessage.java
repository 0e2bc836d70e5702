package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.voicemail.Message;

public class VoiceMailMessage {
	private VoiceMailUser user;
	private Message message;
	private int seqNo;
	private String msgTimeDisplay;
	
	public VoiceMailUser getUser() {
		return user;
	}
	public void setUser(VoiceMailUser user) {
		this.user = user;
	}
	public String getMsgTimeDisplay() {
		return msgTimeDisplay;
	}
	public void setMsgTimeDisplay(String msgTimeDisplay) {
		this.msgTimeDisplay = msgTimeDisplay;
	}
	public Message getMessage() {
		return message;
	}
	public void setMessage(Message message) {
		this.message = message;
	}
	public int getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	/**
	 * @return whether the message type is 3, 8 or 10
	 */
	public boolean isNDR() {
		// message must be set before isNDR or isUrgent is called.
		int mt = this.message.getType();
		return (mt == 3 || mt == 8 || mt == 10);
	}
	
	/**
	 * @return the urgency of the attachment for such messages, otherwise of the message itself
	 */
	public boolean isUrgent() {
		// For these types, urgency comes from the attachment, not from the message itself.
		return isNDR()?message.getAttachment().isUrgent():message.isUrgent();
	}
}
