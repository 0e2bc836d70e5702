package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

/**
 * ActionForm to hold information on the Greeting List Page
 */
public class GreetingListForm extends ObjectListForm {

    //Class declarations
    private String id;
    private ArrayList editTabList;
    private String mailboxId;
    /**
     * JSON array text that performSave parses, with one object per greeting change.
     */
    private String editChangeSet;
    /**
     * Passed to deleteRecording along with id, not with mailboxId.
     */
    private int deleteType;
    /**
     * In the "/user" context this holds the form id. Otherwise it holds the greetings tab message
     * key.
     */
    private String activeTab;
    /**
     * Taken from GreetingsHelper each time the page is populated.
     */
    private int recordLength;

    /**
     * @return Returns the id.
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the editTabList
     */
    public ArrayList getEditTabList() {
        return editTabList;
    }

    /**
     * @param editTabList the editTabList to set
     */
    public void setEditTabList(ArrayList editTabList) {
        this.editTabList = editTabList;
    }

    /**
     * @return the mailboxId
     */
    public String getMailboxId() {
        return mailboxId;
    }

    /**
     * @param mailboxId the mailboxId to set
     */
    public void setMailboxId(String mailboxId) {
        this.mailboxId = mailboxId;
    }

    /**
     * @return the editChangeSet
     */
    public String getEditChangeSet() {
        return editChangeSet;
    }

    /**
     * @param editChangeSet the editChangeSet to set
     */
    public void setEditChangeSet(String editChangeSet) {
        this.editChangeSet = editChangeSet;
    }

    /**
     * @return the deleteType
     */
    public int getDeleteType() {
        return deleteType;
    }

    /**
     * @param deleteType the deleteType to set
     */
    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

	/**
	 * @return the activeTab
	 */
	public String getActiveTab() {
		return activeTab;
	}

	/**
	 * @param activeTab the activeTab to set
	 */
	public void setActiveTab(String activeTab) {
		this.activeTab = activeTab;
	}

	/**
	 * @return the recordLength
	 */
	public int getRecordLength() {
		return recordLength;
	}

	/**
	 * @param recordLength the recordLength to set
	 */
	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}
}
