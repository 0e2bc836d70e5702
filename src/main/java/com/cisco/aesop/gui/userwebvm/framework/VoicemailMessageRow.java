/*
 * Holds one voicemail message's display fields and exposes them in two ways: typed getters and
 * setters, and a lookup by property name for code that reads system objects generically. The
 * constructor sets every field at once, and the setters allow single changes later. getProperty
 * returns the same values as the getters, but it boxes the int fields into Integer objects.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

/**
 * VoicemailMessageRow - class that models a voicemail message element in an
 * AESOP display list.
 * 
 */
public class VoicemailMessageRow implements AesopSystemObject
{

    private int msgUid;
    private String msgId;
    /**
     * Held as a plain int. NEW, SAVED and DELETED name values for it, but nothing in this class
     * checks the value against them.
     */
    private int state;
    private int isUrgent;
    private int isPrivate;
    /**
     * Kept as a String even though VOICE, FAX and the other type constants are ints, and nothing
     * here converts between the two forms.
     */
    private String type;
    private String from;
    private String whenReceived;
    private String size;

    // Message state
    public static final int NEW = 1;
    public static final int SAVED = 2;
    public static final int DELETED = 3;

    // Message Type
    public static final int VOICE = 1;
    public static final int FAX = 2;
    public static final int VOICE_FAX = 3;

    // for Delivery Reports Support
    public static final int DDR = 4;
    public static final int NDR = 5;

    public VoicemailMessageRow(int msgUid, String msgId, int state,
    	int isUrgent, int isPrivate, String type, String from, 
    	String whenReceived, String size)
    {
        this.msgUid = msgUid;
        this.msgId = msgId;
    	this.state = state;
        this.isUrgent = isUrgent;
        this.isPrivate = isPrivate;
	this.type = type;
	this.from = from;
        this.whenReceived = whenReceived;
	this.size = size;
    }

    public void dump()
    {
    }

    /**
     * getProperty
     * 
     * getProperty is used by classes that access AESOP system objects in a
     * general way, through names of properties.
     * 
     * @param name
     *        A property name (case insensitive).
     * @return A <CODE>java.lang.Object</CODE> whose type depends on the
     *         datatype of the property, or null for an unknown name.
     */
    public Object getProperty(String name)
    {
        // Names are compared ignoring case, so "MSGUID" and "msgUid" both match here. The checks
        // run in order and the first match returns. A null name throws NullPointerException,
        // because the method is called on it.
        if (name.equalsIgnoreCase("msgUid")) {
            // Int fields are boxed so that every branch can return Object, and a new Integer is
            // made on each call.
            return new Integer(getMsgUid());
        }
        if (name.equalsIgnoreCase("msgId")) {
            return getMsgId();
        }
        if (name.equalsIgnoreCase("state")) {
            return new Integer(getState());
        }
        if (name.equalsIgnoreCase("isUrgent")) {
            return new Integer(getIsUrgent());
        }
        if (name.equalsIgnoreCase("isPrivate")) {
            return new Integer(getIsPrivate());
        }
        if (name.equalsIgnoreCase("type")) {
            return getType();
        }
        if (name.equalsIgnoreCase("from")) {
            return getFrom();
        }
        if (name.equalsIgnoreCase("whenReceived")) {
            return getWhenReceived();
        }
        if (name.equalsIgnoreCase("size")) {
            return getSize();
        }

        // An unknown name gives null rather than an exception. Because of this, a caller cannot
        // tell an unknown name from a known string field whose value is null.
        return null;
    }

    // VoicemailMessageRow Accessors

    public int getMsgUid()
    {  
        return msgUid;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public int getState()
    {
        return state;
    }

    public int getIsUrgent()
    {
	return isUrgent;
    }

    public int getIsPrivate()
    {
	return isPrivate;
    }

    public String getType()
    {
	return type;
    }

    public String getFrom()
    {
	return from;
    }

    public String getWhenReceived()
    {
	return whenReceived;
    }

    public String getSize()
    {
	return size;
    }
    
    // VoicemailMessageRow Mutators

    public void setMsgUid(int msgUid)
    {
        this.msgUid = msgUid;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setIsUrgent(int isUrgent)
    {
	this.isUrgent = isUrgent;
    }

    public void setIsPrivate(int isPrivate)
    {
	this.isPrivate = isPrivate;
    }

    public void setType(String type)
    {
	this.type = type;
    }

    public void setFrom(String from)
    {
	this.from = from;
    }

    public void setWhenReceived(String whenReceived)
    {
	this.whenReceived = whenReceived;
    }

    public void setSize(String size)
    {
	this.size = size;
    }
}
