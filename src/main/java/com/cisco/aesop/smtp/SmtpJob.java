/*
 * Holds one SMTP job: its type, message information, sender, recipient list, send and queued
 * times, urgency and retry count. A new job starts with job ID 0, retry count 0 and its creation
 * time as the queued time. The copy methods build a new job of the same type, so copies get those
 * starting values again. getMessageId derives the message ID from msgInfo according to the type.
 */
package com.cisco.aesop.smtp;

import java.util.LinkedList;

public class SmtpJob
{
	/**
	 * Job types. getMessageId reads msgInfo differently for the notification types and the message
	 * types.
	 */
	public static final int UNKNOWN = -1;
	public static final int VPIM_MESSAGE = 0;
	public static final int VPIM_NOTIFICATION = 1;
	public static final int BROADCAST_VPIM_MESSAGE = 2;
	public static final int BROADCAST_VPIM_NOTIFICATION = 3;

	private int jobId = 0;
	private int type = UNKNOWN;
	private String msgInfo;
	private String sender;
	/**
	 * May be null until a recipient is added. Both add methods create the list when it is needed.
	 */
	private LinkedList recipients;
	private long sendTime;
	private long queuedTime;
	private int retryCount = 0;
	private boolean urgent = false;
	
	/**
	 * SmtpJob constructor
	 */
	protected SmtpJob(int type, String msgInfo, String sender, 
		LinkedList recipients, long sendTime, boolean urgent)
	{
		this.type = type;
		this.msgInfo = msgInfo;
		this.sender = sender;
		this.recipients = recipients;
		this.sendTime = sendTime;
		this.urgent = urgent;
		
		queuedTime = System.currentTimeMillis();
	}
	
	
	protected SmtpJob copy()
	{
		// The recipients must be non-null here. Only the list is cloned, not its entries.
		return new SmtpJob(type, msgInfo, sender,
			(LinkedList)recipients.clone(), sendTime, urgent);
	}
	
	protected SmtpJob copyNoRecipients()
	{
		return new SmtpJob(type, msgInfo, sender,
			null, sendTime, urgent);
	}
	
	protected int getJobId()
	{
		return jobId;
	}
	
	protected void setJobId(int jobId)
	{
		this.jobId = jobId;
	}
	
	protected int getType()
	{
		return type;
	}

	protected String getMsgInfo()
	{
		return msgInfo;
	}
	
	protected void setMsgInfo(String msgInfo)
	{
		this.msgInfo = msgInfo;
	}

	protected String getSender()
	{
		return sender;
	}
	
	protected void setSender(String sender)
	{
		this.sender = sender;
	}
	
	protected LinkedList getRecipients()
	{
		return recipients;
	}
	
	protected void setRecipients(LinkedList recipients)
	{
		this.recipients = recipients;
	}
	
	protected void addRecipient(String recipient)
	{
		if (this.recipients == null)
		{
			this.recipients = new LinkedList();
		}
		
		this.recipients.add(recipient);
	}
	
	protected void addRecipients(LinkedList recipients)
	{
		if (this.recipients == null)
		{
			this.recipients = new LinkedList();
		}
		
		this.recipients.addAll(recipients);
	}
	
	protected long getSendTime()
	{
		return sendTime;
	}
	
	protected void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}
	
	protected long getQueuedTime()
	{
		return queuedTime;
	}
	
	protected void setQueuedTime(long queuedTime)
	{
		this.queuedTime = queuedTime;
	}
	
	protected void setUrgent(boolean urgent)
	{
		this.urgent = urgent;
	}
	
	protected boolean isUrgent()
	{
		return urgent;
	}

	protected int getRetryCount()
	{
		return retryCount;
	}
	
	protected void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}
	
	protected void incrementRetryCount()
	{
		retryCount++;
	}

	protected String getMessageId()
	{
		String messageId = null;
		
		switch (type)
		{
		case VPIM_MESSAGE:
		case BROADCAST_VPIM_MESSAGE:
			messageId = msgInfo;
			break;
		case VPIM_NOTIFICATION:
		case BROADCAST_VPIM_NOTIFICATION:
			// For notifications, msgInfo starts with the message ID followed by a colon, and only
			// the text before the first colon is returned. For UNKNOWN, null is returned.
			int index = msgInfo.indexOf(":");
			
			messageId = msgInfo.substring(0, index);
			break;
		}

		return messageId;
	}
}
