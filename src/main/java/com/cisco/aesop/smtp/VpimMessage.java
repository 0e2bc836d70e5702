package com.cisco.aesop.smtp;

import com.cisco.aesop.voicemail.client.Message;

import java.util.LinkedList;

/**
 * A VPIM message. This can be a regular message, an NDR,
 * a DDR or a fax.
 * 
 * @see VpimReceiver
 */ // vi: set ts=4 sw=4 :

public class VpimMessage
{
    /**
     * Part codes 0 to 4. Their values overlap the message types below; VPIM_MESSAGE and FAX are
     * both 3.
     */
    public static final int VPIM_NONE = 0;
    
    public static final int VPIM_NAME = 1;
    
    public static final int VPIM_SUBJECT = 2;
    
    public static final int VPIM_MESSAGE = 3;
    
    public static final int VPIM_ATTACHMENT = 4;

    /* Message types */

    public static final int MESSAGE = 0;
    
    public static final int NDR = 1;
    
    public static final int DDR = 2;
    
    public static final int FAX = 3;
    
    /**
     * The no-argument constructor leaves the type as MESSAGE.
     */
    private int type = MESSAGE;

    /** The wrapped voicemail message. */
    private Message msg = null;

    /** Spoken name. */
    private byte[] spokenName = null;
    
    /** Spoken subject. */
    private byte[] spokenSubject = null;

    /** The sender address. */
    private String sender = null;
    
    /** Recipients of a Message.
     */
    private LinkedList recipients = null;
    
    /** Final recipients of a Message.
     */
    private LinkedList finalRecipients = null;
    
    /** Bad recipients of an NDR.
     */
    private LinkedList badRecipients = null;

    /** Attached message.
     */
     private VpimMessage attachment = null;

    /** vcard that will be placed on NDRs to send back.
     */
    private VCard vCard = null;

    /** Whether the NDR is permanent.
     */
    private boolean permanentNDR = false;
    
    public VpimMessage()
    {
    }
    
    
    /**
     * Create a new message of the given type.
     * @param theType the message type.
     */
    public VpimMessage(int theType)
    {
        // The value is not checked, so any int is stored.
        type = theType;
    }
    
    /**
     * Return the type of this message.
     * @return the type
     */
    public int getType()
    {
        return type;
    }
    
    /**
     * Set the type of this message.
     * @param theType the type to set
     */
    public void setType(int theType)
    {
        type = theType;
    }
    
    public void setMessage(Message message)
    {
        msg = message;
    }
    
    public Message getMessage()
    {
        return msg;
    }

    public void setSpokenName(byte[] spokenName)
    {
        this.spokenName = spokenName;
    }

    public byte[] getSpokenName()
    {
        return spokenName;
    }

    public void setSpokenSubject(byte[] spokenSubject)
    {
        this.spokenSubject = spokenSubject;
    }

    public byte[] getSpokenSubject()
    {
        return spokenSubject;
    }

    public void setSender(String sender)
    {
        Debug.log(this, 3, "Setting Sender: "+ sender);
        this.sender = sender;
    }

    public String getSender()
    {
        return sender;
    }

    /**
     * The lists start null and are created on the first add. Until then the getters return null,
     * not an empty list.
     */
    public void addRecipient(String recipient)
    {
        Debug.log(this, 3, "Adding recipient: " +recipient);

        if (recipients == null) {
            recipients = new LinkedList();
        }

        recipients.add(recipient);
    }
    
    public void addFinalRecipient(String recipient)
    {
        Debug.log(this, 3, "Adding final recipient: " +recipient);

        if (finalRecipients == null) {
            finalRecipients = new LinkedList();
        }

        finalRecipients.add(recipient);
    }

    /**
     * Returns the live list, so changes made by the caller show up in this message.
     */
    public LinkedList getRecipients()
    {
        return recipients;
    }
    
    public LinkedList getFinalRecipients()
    {
        return finalRecipients;
    }

    /**
     * Keeps the given list itself, so a later addRecipient appends to the caller's list.
     */
    public void setRecipients(LinkedList recipients)
    {
        this.recipients = recipients;
    }
    
    public void setFinalRecipients(LinkedList finalRecipients)
    {
        this.finalRecipients = finalRecipients;
    }
    
    /**
     * For message types other than NDR this list stays null unless something is added or set.
     */
    public void addBadRecipient(String recipient)
    {
        Debug.log(this, 3, "Adding bad recipient: " +recipient);

        if (badRecipients == null) {
            badRecipients = new LinkedList();
        }

        badRecipients.add(recipient);
    }

    public LinkedList getBadRecipients()
    {
        return badRecipients;
    }

    public void setBadRecipients(LinkedList badRecipients)
    {
        this.badRecipients = badRecipients;
    }

    /** Set attachment.
     */
    public void setAttachment(VpimMessage attachment)
    {
        // The attachment is itself a VpimMessage, so attachments can nest.
        this.attachment = attachment;
    }

    /** Retrieve attachment.
     */
    public VpimMessage getAttachment()
    {
        return attachment;
    }
    
    /** Set vCard.
     * vcard that will be placed on NDRs to send back.
     */
    public void setVCard(VCard card)
    {
        this.vCard = card;
    }

    /** Retrieve vcard.
     * vcard that will be placed on NDRs to send back.
     */
    public VCard getVCard()
    {
        return vCard;
    }
    
    /**
     * Mark the NDR as permanent.
     */
    public void setPermanentNDR()
    {
        // No method clears this flag once it is set.
        this.permanentNDR = true;
    }

    public boolean isPermanentNDR()
    {
        return permanentNDR;
    }

}
