/*
 * Struts form for the group mailbox list: submitType and gdmChosen are filled from request
 * parameters of a menu item URL, and gdmList carries the VoiceMailUser entries GDMListAction
 * builds for GDMListPhoneLayer to render.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

public class GDMListForm extends ActionForm {

	// Button pressed
    private String submitType = "";
    // List of group distribution mailboxes
    private ArrayList gdmList;
    // Index of GDM chosen
    private int gdmChosen;
    
    public String getSubmitType() {
        return submitType;
    }
    
    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }
    
    public ArrayList getGdmList() {
    	return gdmList;
    }
    
    public void setGdmList(ArrayList al) {
    	gdmList = al;
    }
    
    public int getGdmChosen() {
    	return gdmChosen;
    }
    
    public void setGdmChosen(int gc) {
    	gdmChosen = gc;
    }
}
