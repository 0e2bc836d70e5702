/*
 * Holds one recipient's id and numeric entity type and keeps a display string built from them. For
 * type 1 that string is the bare id; for any other type it is the id followed by
 * AesopEntity.getTypeString of the type in parentheses. getProperty exposes the id, the type and
 * that string by name.
 */
package com.cisco.aesop.gui.userwebvm;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

/**
 * 
 * Represents a recipient in GUI application.
 *
 */
public class WebvmRecipient implements AesopSystemObject {
    private String m_strId;
    private int m_nType;
    private String m_strCombined;
    private String m_strType;

    public WebvmRecipient(String id, int type) {
        m_strId = id;
        m_nType = type;
        m_strType = AesopEntity.getTypeString(m_nType);
        // type 1 is shown without a type suffix
        if(m_nType != 1) {
            m_strCombined = m_strId + "(" + m_strType +  ")";
        } else {
            m_strCombined = m_strId;
        }
    }

    /**
     * Dump the current WebvmRecipient info to stdout.
     */
    public void dump() {
        System.out.println("User ID       : " + m_strId);
        System.out.println("Type          : " + m_nType);
        System.out.println("Combined Str  : " + m_strCombined);
    }

    /**
     * Names match case-insensitively; the type comes back boxed as an Integer, and an unknown name
     * gives null.
     */
    public Object getProperty(String propertyName) {
        if (propertyName.equalsIgnoreCase("id")) return getId();
        else if (propertyName.equalsIgnoreCase("type")) return new Integer(getType());
        else if (propertyName.equalsIgnoreCase("comboId")) return m_strCombined;
        return null;
    }

    public String getId(){
        return m_strId;
    }

    public int getType(){
        return m_nType;
    }

    public String getComboId(){
        return m_strCombined;
    }

    public void setId(String p_strId){
        // Changing the id does not rebuild the combined string, which keeps the old id until
        // setType or setComboId runs.
        m_strId = p_strId;
    }

    public void setType(int p_nType){
        m_nType = p_nType;
        m_strType = AesopEntity.getTypeString(m_nType);
        // Rebuilds both derived strings from the current id, replacing any value set through
        // setComboId.
        m_strCombined = (m_nType != 1) ? m_strId + "(" + m_strType + ")" : m_strId;
    }

    public void setComboId(String p_strCombined){
        m_strCombined = p_strCombined;
    }

	
	public String getTypeString() {
		
		return m_strType;
	}

    
}
