package com.cisco.aesop.smtp;

import java.util.Date;
import java.util.LinkedList;

/**
 * MessageHeaders is a host object to hold all parsed headers of a message.
 */
public class MessageHeaders {

    /** Message sender's email address */
    private String sender;

    /** List of all recipients */
    private LinkedList recipients;

    /** Message date */
    private Date msgTime;

    /** Message ID */
    private String msgId;

    /** MIME header boundary */
    private String boundary;

    /** Message subject */
    private String subject;

    /** Message "Received" header */
    private String received;

    /** BCT message ID */
    private String bctMsgId = null;
    private String bctMsgCustomId = null;
    /**
     * Start and end times stay 0 until set.
     */
    private long bctMsgStartTime = 0;
    private long bctMsgEndTime = 0;

    /** Message age */
    private int msgAge = 0;

    /** Flags */
    private boolean urgent = false;
    private boolean sensitive = false;
    private boolean ndr = false;
    private boolean other = false;
    private boolean vpim = false;
    private boolean fax = false;
    private boolean xdr = false;

    /** Calling number */
    private String callingNumber = "";
    /**
     * Null means no caller name, and FaxReceiver copies it to the message only when it is
     * non-null. callingNumber starts as an empty string instead.
     */
    private String callerName = null;

    /** Audio format */
    private int audioEncoding = -1;

    /** Base64 encoding */
    private boolean base64Encoded = true;

    /** Content disposition */
    private int contentDisposition = 0;

    /** Content ID */
    private String contentID = null;

    /**
     * Every field keeps its initializer until a setter runs. sender, recipients, msgTime, msgId,
     * boundary, subject and received start as null.
     */
    public MessageHeaders() {}

    /**
     * Set the message sender.
     * @param sender is the message sender's email address
     */
    public void setSender(String sender) {
        int index;
        // Keeps only the text between angle brackets, so "name <addr>" becomes "addr". If there is
        // no ">", everything after "<" is kept. A null sender throws NullPointerException here.
        if ((index = sender.indexOf("<")) != -1) {
            sender = sender.substring(index + 1);
            if ((index = sender.indexOf(">")) != -1) {
                sender = sender.substring(0, index);
            }
        }
        // The fax prefix is stripped only after the brackets are removed.
        this.sender = Utils.stripFaxPrefix(sender);
    }

    /**
     * Return the message sender.
     * @returns sender's email address
     */
    public String getSender() {
        return this.sender;
    }

    /**
     * set all recipients for the message
     * @param recipients
     */
    public void setRecipients(LinkedList recipients) {
        // The list is stored as given, not copied, and addRecipient appends to that same list.
        this.recipients = recipients;
    }

    /**
     * Add a recipient for the message. Generally called
     * multiple times to add multiple recipients
     * (RCPT TO)
     * @param recipient
     */
    public void addRecipient(String recipient) {
        // The list is created on first use, so getRecipients returns null until a recipient is
        // added or a list is set.
        if (this.recipients == null) {
            this.recipients = new LinkedList();
        }
        String mbx = null;
        // Only recipients added here pass through stripFaxPrefix. Lists given to setRecipients are
        // stored unchanged.
        mbx = Utils.stripFaxPrefix(recipient);
        this.recipients.add(mbx);
    }

    /**
     * Returns a list of recipients ("To", "Cc")
     * @return recipients
     */
    public LinkedList getRecipients() {
        // Returns the stored list itself, so a caller's changes to it also change these headers.
        return this.recipients;
    }

    /**
     * Set the message date
     * @param msgTime - Date object
     */
    public void setMsgTime(Date msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * Returns the message date as object
     * @return Message Date object
     */
    public Date getMsgTime() {
        // Returns the stored Date object itself rather than a copy.
        return this.msgTime;
    }

    /**
     * Set the message ID
     * @param msgId
    */
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Returns the message Id
     * @return message Id
     */
    public String getMsgId() {
        return this.msgId;
    }

    /**
     * Set the boundary of the MIME message
     * @param boundary
     */
    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    /**
     * Returns the boundary string
     * @return boundary string
     */
    public String getBoundary() {
        // FaxReceiver tests every part line against this with startsWith, which throws
        // NullPointerException on null. It must therefore be set before a fax body is read, or
        // processing fails.
        return this.boundary;
    }

    /**
     * Set the message age
     * @param age of the message
     */
    public void setMsgAge(int age) {
        this.msgAge = age;
    }

    /**
     * Returns the message age
     * @return msgAge
     */
    public int getMsgAge() {
        return this.msgAge;
    }

    /**
     * Set the urgency flag of the message.
     * @param urgent
     */
    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    /**
     * Returns the urgency flag
     * @return urgent flag
     */
    public boolean isUrgent() {
        return this.urgent;
    }

    /**
     * Set the sensitive flag of the message.
     * @param sensitive
     */
    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }

    /**
     * Returns the sensitive flag
     * @return sensitive flag
     */
    public boolean isSensitive() {
        return this.sensitive;
    }

    /**
     * Set the NDR flag of the message.
     * @param ndr - NDR flag
     */
    public void setNdr(boolean ndr) {
        this.ndr = ndr;
    }

    /**
     * Returns the NDR flag
     * @return NDR flag
     */
    public boolean isNdr() {
        return this.ndr;
    }

    /**
     * Set the 'other' flag of the message
     * @param other - other flag
     */
    public void setOther(boolean other) {
        this.other = other;
    }

    /**
     * Returns the 'other' flag
     * @return other flag
     */
    public boolean isOther() {
        return this.other;
    }

    /**
     * Set the VPIM flag of the message
     * @param vpim - VPIM flag
     */
    public void setVpim(boolean vpim) {
        this.vpim = vpim;
    }

    /**
     * Returns the 'VPIM' flag
     * @return VPIM flag
     */
    public boolean isVpim() {
        return this.vpim;
    }

    /**
     * Set the Fax flag of the message
     * @param fax - Fax flag
     */
    public void setFax(boolean fax) {
        this.fax = fax;
    }

    /**
     * Returns the 'Fax' flag
     * @return Fax flag
     */
    public boolean isFax() {
        return this.fax;
    }

    /**
     * Set the Xdr flag of the message
     * @param xdr - Xdr flag
     */
    public void setXdr(boolean xdr) {
        this.xdr = xdr;
    }

    /**
     * Returns the 'Xdr' flag
     * @return Xdr flag
     */
    public boolean isXdr() {
        return this.xdr;
    }

    /**
     * Set the subject of the message
     * @param subject - subject string
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Returns the 'subject' string
     * @return subject string
     */
    public String getSubject() {
        return this.subject;
    }

    /**
     * Set the BCT message ID
     * @param bctMsgId
     */
    public void setBctMsgId(String bctMsgId) {
        this.bctMsgId = bctMsgId;
    }

    /**
     * Returns the BCT message Id
     * @return bctMsgId
     */
    public String getBctMsgId() {
        return this.bctMsgId;
    }

    /**
     * Set the BCT message start time
     * @param bctMsgStartTime start time
     */
    public void setBctMsgStartTime(long bctMsgStartTime) {
        this.bctMsgStartTime = bctMsgStartTime;
    }

    /**
     * Returns the BCT message start time
     * @return bctMsgStartTime
     */
    public long getBctMsgStartTime() {
        return this.bctMsgStartTime;
    }

    /**
     * Set the BCT message end time
     * @param bctMsgEndTime end time
     */
    public void setBctMsgEndTime(long bctMsgEndTime) {
        this.bctMsgEndTime = bctMsgEndTime;
    }

    /**
     * Returns the BCT message end time
     * @return bctMsgEndTime
     */
    public long getBctMsgEndTime() {
        return this.bctMsgEndTime;
    }

    /**
     * Set the BCT custom message ID
     * @param bctMsgCustomId
     */
    public void setBctMsgCustomId(String bctMsgCustomId) {
        this.bctMsgCustomId = bctMsgCustomId;
    }

    /**
     * Returns the custom BCT message Id
     * @return bctMsgCustomId
     */
    public String getBctMsgCustomId() {
        return this.bctMsgCustomId;
    }

    /**
     * Set the received header
     * @param received
     */
    public void setReceived(String received) {
        this.received = received;
    }

    /**
     * Returns the received header
     * @return received
     */
    public String getReceived() {
        return this.received;
    }


    /**
     * Set the calling number
     * @param callingNumber
     */
    public void setCallingNumber(String callingNumber) {
        this.callingNumber = callingNumber;
    }

    /**
     * Returns the calling number
     * @return callingNumber
     */
    public String getCallingNumber() {
        return this.callingNumber;
    }


    /**
     * Set the caller name
     * @param callerName
     */
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    /**
     * Returns the caller name
     * @return callerName
     */
    public String getCallerName() {
        return this.callerName;
    }

    /**
     * Set the audio encoding
     * @param audioEncoding - encoded as VpimEncoding
     */
    public void setAudioEncoding(int audioEncoding) {
        this.audioEncoding = audioEncoding;
    }

    /**
     * Returns the audio encoding
     * @return audio encoding
     */
    public int getAudioEncoding() {
        return this.audioEncoding;
    }


    /**
     * Set the state of base64 encoding
     * @param isBase64 - true/false
     */
    public void setBase64Audio(boolean isBase64) {
        base64Encoded = isBase64;
    }

    /**
     * Returns the state of base64 encoding
     * @return base64Encoding
     */
    public boolean isBase64Audio() {
        return base64Encoded;
    }

    /**
     * Set the state of content disposition
     * @param contentDisposition - encoded as VpimContentDisposition
     */
    public void setContentDisposition(int contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    /**
     * Returns the state of contentDisposition
     * @return contentDisposition
     */
    public int getContentDisposition() {
        return this.contentDisposition;
    }

    /**
     * Set the content ID
     * @param contentID
     */
    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    /**
     * Returns the content ID
     * @return contentID
     */
    public String getContentID() {
        return this.contentID;
    }
}
