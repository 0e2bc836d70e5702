/*
 * Holds the reply page's data in three groups. The first is the request parameters submitType, id
 * and msgUid. The second is the values the reply action fills in: the type code, the audio and fax
 * flags, the reply recipient, the recording length, the content and the tab list. The third is the
 * reply options: private and urgent flags, a future-send flag with a start time and date and time
 * strings, and recipient fields. All of these are plain fields, and no accessor checks or links
 * one value to another.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class VoicemailReplyMessageForm extends ActionForm {
    private String submitType;
    private String id;
    private int msgUid;
    private int msgType;
    private boolean isPrivate;
    private boolean isUrgent;
    private boolean futureSend;
    /**
     * The field starts with a capital M, but the bean property name comes from getMsgRecipient and
     * setMsgRecipient, so it is msgRecipient. The reply action fills it with the sender text after
     * the last '/'.
     */
    private String MsgRecipient;
    private long startTime;
    /**
     * The two date strings and startTime are stored separately, and nothing here keeps them
     * consistent with each other.
     */
    private String datemmdd;
    private String datemmddyyyy;
    private String time;
    private ArrayList editTabList;
    /**
     * This field is separate from MsgRecipient and from recipList; the reply action sets only
     * MsgRecipient.
     */
    private String recipient;
    private boolean hasAudio;
    private boolean hasFax;
    private String msgContent;
    /**
     * The reply action sets this from the system's default recording length.
     */
    private int recordLength;
    private String recipList;

    public VoicemailReplyMessageForm() {
        super();
    }

    /**
     * Clears no fields of its own, so any value stays until a request parameter or the action
     * overwrites it.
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

    public void setMsgUid(int i) {
        msgUid = i;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean b) {
        isPrivate = b;
    }

    public boolean getIsUrgent() {
        return isUrgent;
    }

    public void setIsUrgent(boolean b) {
        isUrgent = b;
    }

    public boolean getFutureSend() {
        return futureSend;
    }

    public void setFutureSend(boolean b) {
        futureSend = b;
    }

    public String getMsgRecipient() {
        return MsgRecipient;
    }

    public void setMsgRecipient(String str) {
        MsgRecipient = str;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long l) {
        startTime = l;
    }
    
    public String getDatemmdd() {
        return datemmdd;
    }
    
    public void setDatemmdd( String str ) {
        datemmdd = str;
    }
    
    public String getDatemmddyyyy() {
        return datemmddyyyy;
    }
    
    public void setDatemmddyyyy( String str ) {
        datemmddyyyy = str;
    }
    
    public String getTime() {
        return time;
    }
    
    public void setTime( String str ) {
        time = str;
    }

    public ArrayList getEditTabList() {
        return editTabList;
    }

    public void setEditTabList(ArrayList list) {
        editTabList = list;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int i) {
        msgType = i;
    }

    public boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean b) {
        hasAudio = b;
    }

    public boolean getHasFax() {
        return hasFax;
    }

    public void setHasFax(boolean b) {
        hasFax = b;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String str) {
        msgContent = str;
    }

    public int getRecordLength() {
        return recordLength;
    }

    public void setRecordLength(int l) {
        recordLength = l;
    }

    public String getRecipList() {
        return recipList;
    }

    public void setRecipList(String str) {
        recipList = str;
    }
}
