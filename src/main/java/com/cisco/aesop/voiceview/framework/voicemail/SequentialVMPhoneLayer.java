/*
 * Renders the phone screen for the sequential voicemail flow. Callers obtain it through
 * createPhoneLayer and then call drawPage. drawPage chooses the screen from decisionFlag. Only
 * FEEDBACK produces output: a text object showing the feedback string with a single soft key at
 * position 3.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public class SequentialVMPhoneLayer extends VVPhoneLayerBase {


  public static SequentialVMPhoneLayer createPhoneLayer(int phoneType, VVMessageResources resources) {
    return new SequentialVMPhoneLayer(phoneType, resources);
  }

  private SequentialVMPhoneLayer(int phoneType, VVMessageResources resources) {
		super(phoneType, resources);
	}

	/**
	 * The default of 0 equals FEEDBACK, so a new layer draws the feedback page even if
	 * setDecisionFlag is never called.
	 */
	private int decisionFlag = 0;
	public static final int FEEDBACK  = 0;

	public void setDecisionFlag (int choice) {
		decisionFlag = choice; 
	}

	private String feedback;	
	public void setFeedback(String s) {
		feedback = s;
	}


	/**
	 * @see com.cisco.aesop.voiceview.framework.VVPhoneLayerBase#drawPage(ActionForm, HttpServletRequest, HttpServletResponse)
	 */
	public CiscoIPPhoneObject drawPage(ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		CiscoIPPhoneObject o = null;
		switch (decisionFlag) {
			case FEEDBACK:
				o = drawPageFeedback((VoiceMailForm)form, request);
				break;
		} // switch
		// Any flag value other than FEEDBACK falls through the switch, and null is returned.
		return o;
	}


	/**
	 * @param f
	 * @return CiscoIPPhoneObject
	 */
	private CiscoIPPhoneObject drawPageFeedback(VoiceMailForm f, HttpServletRequest request) {

    CiscoIPPhoneText p = new CiscoIPPhoneText();
    ArrayList sskeys = new ArrayList();
    CiscoIPPhoneSoftKey sk = null;

    p.setTitle("");
    p.setPrompt("");
		// feedback stays null unless setFeedback was called before drawPage.
		p.setText(feedback);

    sk = new CiscoIPPhoneSoftKey();
    sk.setName("feedbacksoftkey");
    sk.setUrl("feedbacksoftkeyurl");
    sk.setPosition(3);
    sskeys.add(sk);

    p.setSoftkeys(sskeys);

		return p;
	}

}
