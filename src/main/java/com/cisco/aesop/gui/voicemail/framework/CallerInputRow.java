package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

/**
 * Struct like object that contains caller input data
 */
public class CallerInputRow implements AesopSystemObject {

    //Class declarations
    private char key;
    private int action;
    private String transferTo;
    private String id;

    /**
     * Main Constructor
     * 
     * @param idVal The html id for the object
     * @param keyVal The key that this object represents
     * @param actionVal The action that the caller input data has set
     */
    public CallerInputRow (String idVal, 
                           char keyVal, 
                           int actionVal){
        this.id = idVal;
        this.key = keyVal;
        // transferTo stays null until it is set explicitly.
        this.action = actionVal;
    }

    /* 
     * (non-Javadoc)
     * @see com.cisco.aesop.vmgui.core.AesopSystemObject#getProperty(java.lang.String)
     */
    public Object getProperty(String field)
    {
        if (field.equals("key")) 
        {
            return ("" + this.key);
        } 
        else if (field.equals("action")) 
        {
            return new Integer(this.action);
        } 
        else if (field.equals("transferTo")) 
        {
            return this.transferTo;
        } 
        else if (field.equals("id")) 
        {
            return this.id;
        } 
        return(null);
    }

    /**
     * Dummy stub
     */
    public void dump() {

    }

    /**
     * @return Returns the key.
     */
    public char getKey() {
        return key;
    }

    /**
     * @param key The key to set.
     */
    public void setKey(char key) {
        this.key = key;
    }

    /**
     * @return Returns the action.
     */
    public int getAction() {
        return action;
    }

    /**
     * @param action The action to set.
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * @return Returns the transferTO.
     */
    public String getTransferTo() {
        return transferTo;
    }

    /**
     * @param transferTo The transferTo to set.
     */
    public void setTransferTo(String transferTo) {
        this.transferTo = transferTo;
    }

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

}
