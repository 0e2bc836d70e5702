package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Renders one of three screens for sequential playback: PRE_PLAYBACK, DURING_PLAYBACK or FEEDBACK,
 * chosen by decisionFlag.
 */
public class PlaySequentialVMPhoneLayer extends VVPhoneLayerBase {

	/** Print the decisions screen - just the summary and the play button */
	public static final int PRE_PLAYBACK = 0;

	/** Print the during playback screen */
	public static final int DURING_PLAYBACK = 1;

	/** Print a feedback screen */
	public static final int FEEDBACK = 2;

	/** This is where we save the current state of the phone */
	private int decisionFlag = PRE_PLAYBACK;

	/** The various fields are in here */
	private String feedbacktitle;
	/**
	 * Read only by the FEEDBACK screen. They stay null until setFeedback is called.
	 */
	private String feedbacktext;
	private String feedbacksoftkey;
	private String feedbacksoftkeyurl;

	/**
	 * Create a new phone layer.
	 *
	 * @param phoneType The ordinal phone type
	 * @param resources The VVMessageResources object from the session
	 *
	 * @return A new PlaySequentialVMPhoneLayer
	 */
	public static PlaySequentialVMPhoneLayer createPhoneLayer(int phoneType, VVMessageResources resources) {
		return new PlaySequentialVMPhoneLayer(phoneType, resources);
	}

	/**
	 * A private constructor
	 *
	 * @param phoneType The ordinal phone type
	 * @param resources The VVMessageResources object from the session
	 *
	 */
	private PlaySequentialVMPhoneLayer(int phoneType, VVMessageResources resources) {
		super(phoneType, resources);
	}


	/**
	 * Set the internal state flag
	 *
	 * @param decisionFlag The new state of the decision flag.  Defaults to PRE_PLAYBACK.
	 */
	public void setDecisionFlag(int decisionFlag) {
		// No range check is made. Any value other than 0, 1 or 2 makes drawPage return null.
		this.decisionFlag = decisionFlag;
	}

	/**
	 * Specify the various fields that are used on the feedback screen
	 *
	 * @params A pile of strings
	 */
	public void setFeedback(String feedbacktitle, String feedbacktext, String feedbacksoftkey, String feedbacksoftkeyurl) {
		this.feedbacktitle = feedbacktitle;
		this.feedbacktext = feedbacktext;
		this.feedbacksoftkey = feedbacksoftkey;
		this.feedbacksoftkeyurl = feedbacksoftkeyurl;
	}

	/**
	 * Choose which screen to print and dispatch to the appropriate function.
	 *
	 * @param form The ActionForm describing the form bean
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are populating
	 *
	 * @returns The CiscoIPPhoneObject or null if none is available
	 */
	@Override
	public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		CiscoIPPhoneObject phoneObject = null;

		// There is no default case; an unrecognised flag yields null.
		switch(decisionFlag) {
		case PRE_PLAYBACK:
			phoneObject = drawPagePrePlayback((MediaForm) form, request);
			break;

		case DURING_PLAYBACK:
			phoneObject = drawPageDuringPlayback((MediaForm) form, request, response);
			break;

		case FEEDBACK:
			phoneObject = drawPageFeedback((MediaForm) form, request);
			break;
		}

		return phoneObject;
	}

	/**
	 * This returns the correctly formatted title of the screen.  It is the same for all screens.
	 *
	 */
	protected String getTitle(MediaForm form, VoiceMailMessage vvmsg) {
		vvmsg.getMessage();
		String title = "";

		// Any flow type other than "BROADCAST" gets the expired-message title.
		if (form.getFlowType().equals("BROADCAST"))
			title = messages.getMessage("playvm.broadcast.msg");
		else
			title = messages.getMessage("playvm.expired.msg");
		
		// seqNo is zero-based. With seqNo 0 and maxMails 5 the suffix is " (1" + playvm.of + "
		// 5)". No space is added before the playvm.of text.
		title += " (" + (vvmsg.getSeqNo()+1) + messages.getMessage("playvm.of") + " " + form.getMaxMails() + ")";

		return title;
	}

	/**
	 * Print the pre-playback screen.  This is the same for both types of messages - the
	 * different necessary buttons take care of the different.
	 *
	 */
	private CiscoIPPhoneObject drawPagePrePlayback(MediaForm form, HttpServletRequest request) {
		CiscoIPPhoneText phonetext = new CiscoIPPhoneText();
		ArrayList softkeys = new ArrayList();
		CiscoIPPhoneSoftKey softkey;

		VoiceMailMessage vvmsg = form.getMessage();
		Message msg = vvmsg.getMessage();
		String title = "";
		String text = "";

		title = getTitle(form, vvmsg);
		
    	phonetext.setTitle(title);

    	phonetext.setPrompt("");

		// Envelope information for the message
		text = PlayVMPhoneLayer.getEnvelopeInformation(vvmsg, messages);
    	phonetext.setText(text);

		// Display a listen button unless the message type is 4 or 6
    	if ((msg.getType() != 4) && (msg.getType() != 6)) {
			softkey = new CiscoIPPhoneSoftKey();
			softkey.setName(messages.getMessage("softkey.listen"));
			softkey.setUrl("/voicemail/playsequential.do?submitType=LISTEN");
			softkey.setPosition(1);
			softkeys.add(softkey);
		}

	    // Add a SAVE/NEXT button, but only if !mandatoryMsgExpiry() for types other than 50,
		// or if the type is 50 and done listening
		if ( (msg.getType() == 50 && form.getListenedFully()) ||
				(msg.getType() != 50 && !MailboxManager.mandatoryMsgExpiry())) {
			softkey = new CiscoIPPhoneSoftKey();

			if ((msg.getType() == 4) || (msg.getType() == 6)) {
				softkey.setName(messages.getMessage("softkey.next"));
				softkey.setUrl("/voicemail/sequentialVM.do?submitType=NEXT");
			}
			else {
				softkey.setName(messages.getMessage("softkey.save"));
				softkey.setUrl("/voicemail/playsequential.do?submitType=SAVE");
			}

			softkey.setPosition(2);
			softkeys.add(softkey);
		}

		// Add the DELETE button if the type is 50 and we are all done, or for any other type
		if ((vvmsg.getMessage().getType() == 50 && form.getListenedFully()) || (vvmsg.getMessage().getType() != 50)) {

			softkey = new CiscoIPPhoneSoftKey();
			softkey.setName(messages.getMessage("softkey.delete"));
			softkey.setUrl("/voicemail/playsequential.do?submitType=DELETE");
			softkey.setPosition(3);
			softkeys.add(softkey);

		}

		phonetext.setSoftkeys(softkeys);

		return phonetext;
	}

	/**
	 * Draw the during playback screen.  Does not issue the Play command.
	 *
	 */
	private CiscoIPPhoneObject drawPageDuringPlayback(MediaForm form, HttpServletRequest request, HttpServletResponse response) {
		CiscoIPPhoneText phonetext = new CiscoIPPhoneText();
		ArrayList softkeys = new ArrayList();
		CiscoIPPhoneSoftKey softkey;

		VoiceMailMessage vvmsg = form.getMessage();
		String title = "";
		String text = "";

		title = getTitle(form, vvmsg);
		
    	phonetext.setTitle(title);

    	// The prompt shows whether playback is paused
    	if(form.getIsPaused())
    		phonetext.setPrompt(messages.getMessage("playvm.paused"));
    	else
    		phonetext.setPrompt(messages.getMessage("playvm.playing"));
    	
		text = PlayVMPhoneLayer.getEnvelopeInformation(vvmsg, messages);
    	phonetext.setText(text);

    	// Rewind
		softkey = new CiscoIPPhoneSoftKey();
		softkey.setName(messages.getMessage("softkey.rewind"));
		softkey.setUrl("/voicemail/playsequential.do?submitType=REWIND");
		softkey.setPosition(1);
		softkeys.add(softkey);

		// Pause or Play (depending on the current state...)
		softkey = new CiscoIPPhoneSoftKey();
		// The label names the action the PAUSE request will take, so it flips with the paused
		// state.
		if(form.getIsPaused())
	 		softkey.setName(messages.getMessage("softkey.play"));
		else
	 		softkey.setName(messages.getMessage("softkey.pause"));
		softkey.setUrl("/voicemail/playsequential.do?submitType=PAUSE");
		softkey.setPosition(2);
		softkeys.add(softkey);

   		// FFWD only for types other than 50, or once the message was listened to fully
		if ((vvmsg.getMessage().getType() != 50) || (form.getListenedFully())) {
			softkey = new CiscoIPPhoneSoftKey();
			softkey.setName(messages.getMessage("softkey.ffwd"));
			softkey.setUrl("/voicemail/playsequential.do?submitType=FFWD");
			softkey.setPosition(3);
			softkeys.add(softkey);
		}

		// End playback
		if ((vvmsg.getMessage().getType() == 50 && form.getListenedFully()) || (vvmsg.getMessage().getType() != 50)) {
			softkey = new CiscoIPPhoneSoftKey();
			softkey.setName(messages.getMessage("softkey.end"));
			softkey.setUrl("/voicemail/playsequential.do?submitType=END");
			softkey.setPosition(4);
			softkeys.add(softkey);
		}

		phonetext.setSoftkeys(softkeys);

		return phonetext;
	}

	/**
	 * Draw a simple feedback page
	 *
	 */
	private CiscoIPPhoneObject drawPageFeedback(MediaForm form, HttpServletRequest request) {
		CiscoIPPhoneText phonetext = new CiscoIPPhoneText();
		ArrayList softkeys = new ArrayList();
		CiscoIPPhoneSoftKey softkey;

		form.getMessage();
		String text = "";

    	phonetext.setTitle(feedbacktitle);

    	phonetext.setPrompt("");

		text = feedbacktext;
    	phonetext.setText(text);

		// A single softkey taken from the feedback fields
		softkey = new CiscoIPPhoneSoftKey();
		softkey.setName(feedbacksoftkey);
		softkey.setUrl(feedbacksoftkeyurl);
		// The single feedback key sits at position 3, the same slot DELETE uses.
		softkey.setPosition(3);
		softkeys.add(softkey);


		phonetext.setSoftkeys(softkeys);

		return phonetext;
	}
}
