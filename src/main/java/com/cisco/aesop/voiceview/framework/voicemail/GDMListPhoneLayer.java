/*
 * Renders the group mailbox page for an IP phone as one of two screens chosen by decisionFlag: a
 * menu with one item per group from GDMListForm's list, or a text screen with the feedback
 * GDMListAction set after a failed login. Each menu item links back to the list action with
 * submitType GDMLOGIN and the group's index, which is how a selection becomes a login attempt.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.core.VoiceMailUser;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public class GDMListPhoneLayer extends VVPhoneLayerBase {

	static final public int NORMAL_LIST = 0;
	static final public int GDM_LOGINERR = 1;
    /**
     * Starts as NORMAL_LIST, so the list is drawn unless a failed login sets GDM_LOGINERR.
     */
    private int decisionFlag = 0;
    private String feedback;
	
    static public GDMListPhoneLayer createPhoneLayer(int phoneType, VVMessageResources messages) {
    	return new GDMListPhoneLayer(phoneType, messages);
    }
    
    private GDMListPhoneLayer(int phoneType, VVMessageResources messages) {
    	super(phoneType, messages);
    }
    
    public void setDecisionFlag(int value) {
    	this.decisionFlag = value;
    }

    public void setFeedback(String str) {
    	feedback = str;
    }
    
    @Override
    public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        CiscoIPPhoneObject phoneObject = null;
        // A flag other than the two constants leaves phoneObject null.
        switch (this.decisionFlag) {
        	case NORMAL_LIST:
        		phoneObject = drawPageNormalList((GDMListForm) form, request);
        		break;
        	case GDM_LOGINERR:
        		phoneObject = drawPageGDMLoginError((GDMListForm) form, request);
        		break;
        }
        return phoneObject;
    }
    
	public CiscoIPPhoneObject drawPageNormalList(GDMListForm dynaForm, HttpServletRequest request) {
		CiscoIPPhoneMenu menu = new CiscoIPPhoneMenu();
		CiscoIPPhoneMenuItem menuitem = null;
		ArrayList menuitems = new ArrayList();
		ArrayList softkeys = new ArrayList();
		CiscoIPPhoneSoftKey softkey = null;
		CiscoIPPhoneSoftKey cancelkey = null;
		VoiceMailUser tmpuser = null;
		String tmpstr = null;

		menu.setTitle(this.messages.getMessage("home.gdm"));
		menu.setPrompt("");

		// Construct phone <MenuItem> elements
		for (int i = 0; i < dynaForm.getGdmList().size(); i++) {
			tmpuser = (VoiceMailUser) (dynaForm.getGdmList().get(i));
			menuitem = new CiscoIPPhoneMenuItem();
			// Fill in name
			if (!tmpuser.getValue1().equals("ANNOUNCEMENT")) {
				tmpstr = VVUtil.organizeNameAndNumber(tmpuser.getFirstname(), tmpuser.getLastname(), tmpuser.getExtension())
				+ "\n" + this.messages.getMessage("home.gdm.counts", tmpuser.getValue1(), tmpuser.getValue2(), tmpuser.getValue3());
			}
			else {
				// announcement-only mailbox has no message counts
				tmpstr = VVUtil.organizeNameAndNumber(tmpuser.getFirstname(), tmpuser.getLastname(), tmpuser.getExtension())
				+ "\n" + this.messages.getMessage("home.gdm.announcementonly");
			}
			menuitem.setName(tmpstr);
			// Fill in URL
			menuitem.setUrl("/voicemail/gdmList.do?submitType=GDMLOGIN&amp;gdmChosen="+tmpuser.getUniqueId());
			menuitems.add(menuitem);
		}
		// Set the menu items, <MenuItem> elements
		menu.setMenuItems(menuitems);

		// Construct and fill in <SoftKeyItem> elements
		// Item 1
		softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(this.messages.getMessage("softkey.select"));  // Select
        // SoftKey:Select makes the phone open the URL of the highlighted menu item.
        softkey.setUrl("SoftKey:Select");
        softkey.setPosition(1);
        softkeys.add(softkey);
        // Item 3
        cancelkey = new CiscoIPPhoneSoftKey();
        cancelkey.setName(this.messages.getMessage("softkey.cancel"));  // Cancel
        cancelkey.setUrl("/voicemail/home.do");
        // Positions 1 and 3 are used, leaving position 2 empty.
        cancelkey.setPosition(3);
        softkeys.add(cancelkey);
        // Set the softkeys, <SoftKeyItem> elements
        menu.setSoftkeys(softkeys);

		return menu;
	}
	
	public CiscoIPPhoneObject drawPageGDMLoginError(GDMListForm dynaForm, HttpServletRequest request) {
		CiscoIPPhoneText textobj = new CiscoIPPhoneText();
		CiscoIPPhoneSoftKey softkey = null;
		ArrayList softkeys = new ArrayList();

		textobj.setTitle(this.messages.getMessage("home.gdm"));
		textobj.setPrompt("");

		// Text set by GDMListAction before it changed the flag; null if none was set.
		textobj.setText(this.feedback);

		softkey = new CiscoIPPhoneSoftKey();
        softkey.setName(this.messages.getMessage("softkey.back"));  // Back
        // Back reloads the list without a submitType, so no login runs and the list is rebuilt.
        softkey.setUrl("/voicemail/gdmList.do");
        softkey.setPosition(3);
        softkeys.add(softkey);
        textobj.setSoftkeys(softkeys);

		return textobj;
	}
}
