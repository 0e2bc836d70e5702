/*
 * Builds the Cisco IP phone XML object for the change-name screen. ChangeNameAction sets
 * decisionFlag, and for error pages the feedback text, and drawPage then picks one of four pages:
 * menu, listening, recording or feedback. Menu items and softkeys point back to
 * /options/changeName.do with the submitType values ChangeNameAction dispatches on, which makes
 * each page lead into the next request.
 */
package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Change name phonelayer class.
 * 
 */
public class ChangeNamePhoneLayer extends VVPhoneLayerBase
{
	/**
	 * The four values used for decisionFlag; drawPage has one case for each.
	 */
	public static final int MENU_LISTEN_RECORD = 0;
	public static final int LISTENING = 1;
	public static final int RECORDING = 2;
	public static final int FEEDBACK = 3;

	//next page to go to
	private int decisionFlag = MENU_LISTEN_RECORD;
	
	//message to display for feedback page
	private String feedback;

	/**
	 * Only way to get an instance, since the constructor is private; the phone type and messages
	 * go to VVPhoneLayerBase.
	 */
	public static ChangeNamePhoneLayer createPhoneLayer(int phoneType,
			VVMessageResources messages)
	{
		return new ChangeNamePhoneLayer(phoneType, messages);
	}

	private ChangeNamePhoneLayer(int phoneType, VVMessageResources messages)
	{
		super(phoneType, messages);
	}

	/**
	 * Takes any int without checking; a value other than the four constants makes drawPage return
	 * null.
	 */
	public void setDecisionFlag(int flag)
	{
		decisionFlag = flag;
	}

	/**
	 * Read only by drawPageFeedback, so it matters only when the flag is FEEDBACK.
	 */
	public void setFeedback(String feedback)
	{
		this.feedback = feedback;
	}

	@Override
	public CiscoIPPhoneObject drawPage(ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		OptionsForm recordForm = (OptionsForm) form;
		CiscoIPPhoneObject returnObject = null;

		// There is no default case, so an unknown flag leaves returnObject null.
		switch (decisionFlag)
		{
		case MENU_LISTEN_RECORD:
			returnObject = this.drawPageMenu(recordForm, request);
			break;
		case LISTENING:
			returnObject = this.drawPageListening(recordForm, request);
			break;
		case RECORDING:
			returnObject = this.drawPageRecording(recordForm, request);
			break;
		case FEEDBACK:
			returnObject = this.drawPageFeedback(recordForm, request);
			break;
		}

		return returnObject;
	}

	public CiscoIPPhoneObject drawPageMenu(ActionForm form,
			HttpServletRequest request)
    {
        CiscoIPPhoneMenu menu = new CiscoIPPhoneMenu();
        ArrayList menuItems = new ArrayList();
        ArrayList softKeys = new ArrayList();
        CiscoIPPhoneMenuItem menuItem = null;
        CiscoIPPhoneSoftKey softKey = null;
        
        // messages comes from VVPhoneLayerBase and holds the resources passed to createPhoneLayer.
        menu.setTitle(messages.getMessage("options.rn.title"));
        menu.setPrompt("");

        // listening option
        menuItem = new CiscoIPPhoneMenuItem();
        menuItem.setName(messages.getMessage("options.listen"));
        // Listen and Record from this menu use the non-tutorial submit types, so populateForm sets
        // the feedback URL back to changeName.do.
        menuItem.setUrl("/options/changeName.do?submitType=LISTEN");
        menuItems.add(menuItem);

        // recording option
        menuItem = new CiscoIPPhoneMenuItem();
        menuItem.setName(messages.getMessage("softkey.record"));
        menuItem.setUrl("/options/changeName.do?submitType=RECORD");
        menuItems.add(menuItem);

        menu.setMenuItems(menuItems);

        // select softkey
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(messages.getMessage("softkey.select"));
        // SoftKey:Select is the phone's built-in action for the highlighted menu item, so it opens
        // that item's URL.
        softKey.setUrl("SoftKey:Select");
        softKey.setPosition(1);
        softKeys.add(softKey);

        // Back softkey
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(messages.getMessage("softkey.back"));
        // Back leaves the change-name screen for the settings page.
        softKey.setUrl("/options/settings.do");
        softKey.setPosition(3);
        softKeys.add(softKey);
        
        menu.setSoftkeys(softKeys);

        return menu;
    }

	public CiscoIPPhoneObject drawPageListening(OptionsForm form,
			HttpServletRequest request)
	{
		CiscoIPPhoneText text = new CiscoIPPhoneText();
		CiscoIPPhoneSoftKey softkey = null;
		ArrayList softkeys = new ArrayList();

		text.setTitle(messages.getMessage("options.rn.title"));
		text.setPrompt("");
		text.setText(messages.getMessage("playvm.playing"));

		softkey = new CiscoIPPhoneSoftKey();
		softkey.setName(messages.getMessage("softkey.end"));
		// STOPPLAY makes ChangeNameAction shut down the transmitter and then show the menu or
		// redirect to the tutorial.
		softkey.setUrl("/options/changeName.do?submitType=STOPPLAY");
		softkey.setPosition(4);
		softkeys.add(softkey);

		text.setSoftkeys(softkeys);

		return text;
	}

	public CiscoIPPhoneObject drawPageRecording(OptionsForm form,
			HttpServletRequest request)
	{
		CiscoIPPhoneText text = new CiscoIPPhoneText();

		CiscoIPPhoneSoftKey softkey = null;
		ArrayList softkeys = new ArrayList();

		text.setTitle(messages.getMessage("options.rn.title"));
		text.setPrompt("");
		// The two elements filled by VVUtil.breakSeconds in ChangeNameAction are passed as the
		// message's arguments.
		text.setText(messages.getMessage("options.rn.rectext", form.getRecordingLength()[0],
		                                form.getRecordingLength()[1]));

		softkey = new CiscoIPPhoneSoftKey();
		softkey.setName(messages.getMessage("softkey.stop"));
		// STOPRECORD makes ChangeNameAction shut down the receiver and save what was recorded.
		softkey.setUrl("/options/changeName.do?submitType=STOPRECORD");
		softkey.setPosition(1);
		softkeys.add(softkey);

		text.setSoftkeys(softkeys);

		return text;
	}

	public CiscoIPPhoneObject drawPageFeedback(OptionsForm form,
			HttpServletRequest request)
	{
		CiscoIPPhoneText text = new CiscoIPPhoneText();
		CiscoIPPhoneSoftKey softkey = null;
		ArrayList softkeys = new ArrayList();

		text.setTitle(messages.getMessage("options.rn.title"));
		text.setPrompt("");
		text.setText(feedback);

		softkey = new CiscoIPPhoneSoftKey();
		softkey.setName(messages.getMessage("softkey.back"));
		// The URL set by populateForm or populateFormForTutorial: changeName.do outside the
		// tutorial, tutorial.do inside it.
		softkey.setUrl(form.getFeedbackUrl());
		softkey.setPosition(3);
		softkeys.add(softkey);

		text.setSoftkeys(softkeys);

		return text;
	}

}
