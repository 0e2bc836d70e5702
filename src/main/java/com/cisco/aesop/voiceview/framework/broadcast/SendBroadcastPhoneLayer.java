/*
 * Builds the phone screens for sending a broadcast message, either as selectable menus or as plain
 * text pages. drawPage reads the page type from the submitted SendBroadcastForm and hands it to
 * one builder per screen. Each builder takes its labels from the inherited messages resources. It
 * attaches menu items and softkeys whose URLs mostly post back to /broadcast/SendBroadcast.do with
 * a submitType, and that request then decides which page is drawn next. The builders keep no state
 * of their own. Everything they show comes from the form, the session and the message resources.
 */
package com.cisco.aesop.voiceview.framework.broadcast;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voicemail.MessageTime;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.voicemail.VoiceMailUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * This is the Phone Layer for the Send Broadcast feature.
 */
public class SendBroadcastPhoneLayer extends VVPhoneLayerBase {

	/**
	 * Page-type codes compared against the form's page type in drawPage. Only 0 to 7 have a case
	 * there, so 20, 21 and 22 make drawPage return null.
	 */
	static public final int CHOOSE_SENDTO = 0;   
	static public final int FEEDBACK = 1;
	static public final int DATE_REVIEW = 2;
	static public final int STAGE3_MENU = 3;
	static public final int RECIPIENT_LIST = 4;
	static public final int PLAY_RECORDING = 5;
	static public final int MENU_START_DATE = 6;
	static public final int MENU_END_DATE = 7;
	static public final int RECORDING = 20;
	static public final int EDIT_RECIPIENTS = 21;
	static public final int EDIT_DATE = 22;






	/**
     * Creates an instance of the <code> SendBroadcastPhoneLayer </code> class
     * This method follows the factory method design pattern and internally
     * creates a <code> SendBroadcastPhoneLayer </code> instance. The
     * parameters are passed to the private constructor<code> SendBroadcastPhoneLayer </code> 
     * during the construction of the instance.  
     * 
     * @param pageType        Used to determine the layer to be drawn.
     * @param messageResources Used to display the text strings internationally.
     * 
     */
    public static SendBroadcastPhoneLayer createPhoneLayer(int pageType,
		VVMessageResources messageResources) {
        // The constructor is private, so this is the only way to obtain a layer.
        return new SendBroadcastPhoneLayer(pageType, messageResources);
    }



    /** 
     * Constructor for the send broadcast layer class.
     * 
     * @param pageType        Used to determine the layer to be drawn.
     * @param messageResources Used to display the text strings internationally
     */
    private SendBroadcastPhoneLayer(int pageType,
	    VVMessageResources messageResources) {
        // The base class receives both values; the builders below use the inherited messages field
        // for every visible string.
        super(pageType, messageResources);
    }




    
    /**
     * Selects the screen from the form's own page type, not from the page type passed to the
     * constructor. The request is forwarded only because the choose-send-to screen reads
     * permissions from the session.
     */
    public CiscoIPPhoneObject drawPage(
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {

		// Any form that is not a SendBroadcastForm makes this cast throw ClassCastException.
		SendBroadcastForm sba = (SendBroadcastForm)form;
		int page = sba.getPageType();
		CiscoIPPhoneObject output = null;

		// There is no default branch, so an unmatched page type leaves output null and that null
		// is returned.
		switch (page) {

		case CHOOSE_SENDTO:
			output = drawPageChooseSendTo(sba, request);
			break;
		case FEEDBACK:
			output = drawPageFeedback(sba, request);
			break;
		case DATE_REVIEW:
			output = drawPageDateReview(sba, request);
			break;
		case STAGE3_MENU:
			output = drawPageStage3Menu(sba, request);
			break;
		case RECIPIENT_LIST:
			output = drawPageRecipientList(sba, request);
			break;
		case PLAY_RECORDING:
			output = drawPagePlayRecording(sba, request);
			break;
		case MENU_START_DATE:
			output = drawPageMenuStartDate(sba, request);
			break;	
		case MENU_END_DATE:
			output = drawPageMenuEndDate(sba, request);
			break;
		}

		return output;
    }    
    


    
    /**
     * The items offered depend on broadcast permissions. Global permission gives three items
     * (local, choose some, all), local-only permission gives just the local item, and neither
     * gives a menu with softkeys but no items.
     */
    private CiscoIPPhoneObject drawPageChooseSendTo(SendBroadcastForm sba,
					    HttpServletRequest request) {

	CiscoIPPhoneMenu output = new CiscoIPPhoneMenu();
	ArrayList items = new ArrayList();
	ArrayList softkeys = new ArrayList();
	CiscoIPPhoneMenuItem item = null;
	CiscoIPPhoneSoftKey softkey = null;
	
	// getAttribute returns null when the attribute is absent, and the permission checks below
	// would then throw NullPointerException.
	SessionProperties sessionProperties = (SessionProperties) request.getSession().
	    getAttribute("com.cisco.aesop.voiceview.framework.SessionProperties");
	
	output.setTitle(messages.getMessage("broadcast.send.message"));
	output.setPrompt("");

	// Global permission also grants the local option, so either flag is enough here.
	if (sessionProperties.getCanGlobalBroadcast() ||
	    sessionProperties.getCanLocalBroadcast()) {
		item = new CiscoIPPhoneMenuItem();
		item.setName(messages.getMessage("broadcast.send.local"));
		item.setUrl("/broadcast/SendBroadcast.do?submitType=SELECTLOCAL");
		items.add(item);
	}	

	if (sessionProperties.getCanGlobalBroadcast()) {
	    item = new CiscoIPPhoneMenuItem();
	    item.setName(messages.getMessage("broadcast.send.choose"));
	    item.setUrl("/broadcast/SendBroadcast.do?submitType=SELECTSOME");
	    items.add(item);
	    item = new CiscoIPPhoneMenuItem();
	    item.setName(messages.getMessage("broadcast.send.all"));
	    item.setUrl("/broadcast/SendBroadcast.do?submitType=SELECTALL");
	    items.add(item);
	}   

	output.setMenuItems(items);
	
	// SoftKey:Select makes the phone open the highlighted menu item's URL. Softkey position 2 is
	// left empty on this screen.
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.select"));
	softkey.setUrl("SoftKey:Select");
	softkey.setPosition(1);
	softkeys.add(softkey);
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.cancel"));
	// Cancel here leaves for the voicemail home page directly, while later screens cancel through
	// SendBroadcast.do.
	softkey.setUrl("/voicemail/home.do");
	softkey.setPosition(3);
	softkeys.add(softkey);
	
	output.setSoftkeys(softkeys);
	return (output);
	
    }



    /**
     * Shows the chosen start and end times as one text block. A null start date shows the
     * "immediately" message, and a null end date shows the "infinite" one, so with neither date
     * set both defaults appear.
     */
    public CiscoIPPhoneObject drawPageDateReview(SendBroadcastForm sba,
					    HttpServletRequest request) {

	CiscoIPPhoneText output = new CiscoIPPhoneText();
	CiscoIPPhoneSoftKey softkey = null;
	ArrayList softkeys = new ArrayList();
	
	output.setTitle(messages.getMessage("broadcast.send.message"));
	output.setPrompt("");


	// 200 is only the initial capacity; the buffer grows if the localized text is longer.
	StringBuffer sb = new StringBuffer(200);

	sb.append(messages.getMessage("broadcast.review.time"));
	
	sb.append(messages.getMessage("broadcast.start.time"));
	sb.append("    ");
	if (sba.getStartDate() == null) {
	    sb.append(messages.getMessage("broadcast.start.imme"));
	} else {
	    // The Date is converted to epoch milliseconds so it can be wrapped in a MessageTime for
	    // display formatting.
	    sb.append(VoiceMailUtil.getDisplayForMessageTime(
		new MessageTime(sba.getStartDate().getTime()),
		true, messages)); 
	}

	sb.append(messages.getMessage("broadcast.end.time"));
	sb.append("    ");
	if (sba.getEndDate() == null) {
	    sb.append(messages.getMessage("broadcast.end.infi"));
	} else {
	    sb.append(VoiceMailUtil.getDisplayForMessageTime(
		new MessageTime(sba.getEndDate().getTime()),
		true, messages)); 
	}

	
	// The heading, labels and values are joined with no separators of their own beyond the
	// four-space gaps, so any line breaks must come from the message texts.
	output.setText(sb.toString());
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.ok"));
	softkey.setUrl("/broadcast/SendBroadcast.do?submitType=DATEREVIEWED");
	softkey.setPosition(1);
	softkeys.add(softkey);
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.cancel"));
	softkey.setUrl("/broadcast/SendBroadcast.do?submitType=CANCEL");
	softkey.setPosition(3);
	softkeys.add(softkey);
	
	output.setSoftkeys(softkeys);
	return (output);
	
    }

    

    /**
     * Shows a result message prepared in the form. Its single OK softkey goes to whatever URL the
     * form supplies, which lets the action choose the next step.
     */
    public CiscoIPPhoneObject drawPageFeedback(SendBroadcastForm sba,
					    HttpServletRequest request) {

	CiscoIPPhoneText output = new CiscoIPPhoneText();
	CiscoIPPhoneSoftKey softkey = null;
	ArrayList softkeys = new ArrayList();
	
	output.setTitle(messages.getMessage("broadcast.send.message"));
	output.setPrompt("");
	output.setText(sba.getFeedback());
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.ok"));
	softkey.setUrl(sba.getFeedbackOkUrl());
	softkey.setPosition(3);
	softkeys.add(softkey);

	
	output.setSoftkeys(softkeys);
	return (output);
	
    }




    /**
     * Main menu after recording, offering playback, re-recording, recipient changes and date
     * settings. It has Select, Send and Cancel softkeys at positions 1 to 3, and it shows five or
     * six items depending on the send-to selection.
     */
    private CiscoIPPhoneObject drawPageStage3Menu(SendBroadcastForm sba,
					    HttpServletRequest request) {

	CiscoIPPhoneMenu output = new CiscoIPPhoneMenu();
	ArrayList items = new ArrayList();
	ArrayList softkeys = new ArrayList();
	CiscoIPPhoneMenuItem item = null;
	CiscoIPPhoneSoftKey softkey = null;

	
	// breakSeconds must return at least two elements, because time[0] and time[1] fill the
	// prompt's two placeholders.
	String time[] = VVUtil.breakSeconds(sba.getRecordingLength());
	
	output.setTitle(messages.getMessage("broadcast.send.message"));
	output.setPrompt(messages.getMessage("sendmenu.prompt", time[0], time[1]));
	
	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("sendmenu.hear"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=PLAYRECORDING");
	items.add(item);

	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("sendmenu.recordagain"));
	// Re-recording is handled by the voicemail record action rather than by the broadcast action.
	item.setUrl("/voicemail/recordvm.do?submitType=RERECORD");
	items.add(item);

	
	// The change-addresses item is added only when the send-to selection equals 2.
	if (sba.getSendToSelection() == 2) {
		item = new CiscoIPPhoneMenuItem();
		item.setName(messages.getMessage("sendmenu.changeaddr"));
		item.setUrl("/broadcast/SendBroadcast.do?submitType=JUSTADDED");
		items.add(item);
	}

	
	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("broadcast.review.time"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SENDTODATEREVIEW");
	items.add(item);

	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("broadcast.set.start"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSETSTART");
	items.add(item);

	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("broadcast.set.end"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSETEND");
	items.add(item);

	


	output.setMenuItems(items);
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.select"));
	softkey.setUrl("SoftKey:Select");
	softkey.setPosition(1);
	softkeys.add(softkey);
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.send"));
	softkey.setUrl("/broadcast/SendBroadcast.do?submitType=SENDMESSAGE");
	softkey.setPosition(2);
	softkeys.add(softkey);
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.cancel"));
	softkey.setUrl("/broadcast/SendBroadcast.do?submitType=CANCEL");
	softkey.setPosition(3);
	softkeys.add(softkey);
	
	output.setSoftkeys(softkeys);
	return (output);
	
    }

    


    /**
     * Lists the currently selected recipients, each as a menu item named by VoiceMailUtil. An
     * empty list still yields the softkeys, but a null list would throw NullPointerException in
     * the loop condition.
     */
    public CiscoIPPhoneObject drawPageRecipientList(SendBroadcastForm sba,
			    HttpServletRequest request) {

	CiscoIPPhoneMenu output = new CiscoIPPhoneMenu();
	ArrayList items = new ArrayList();
	ArrayList softkeys = new ArrayList();
	CiscoIPPhoneMenuItem item = null;
	CiscoIPPhoneSoftKey softkey = null;
	AesopEntity entity = null;
	
	ArrayList futurePageList = sba.getSelectedList();
	
	output.setTitle(messages.getMessage("sr.recipientlist"));
	output.setPrompt("");

		// Items are added in list order, so menu position i matches the list's element i, unless
		// an earlier entity failed and was skipped.
		for (int i = 0; i < futurePageList.size(); i++) {
		    entity = (AesopEntity)futurePageList.get(i);
		    item = new CiscoIPPhoneMenuItem();
		    try {
				item.setName(VoiceMailUtil.getDisplayForAesopEntity(entity,
																		 messages));
				// QueryStringParam makes the phone append uniqueId with this entity's key to the
				// softkey URL pressed next, for example REMOVE, so the action knows which
				// recipient was highlighted.
				item.setUrl("QueryStringParam:uniqueId=" +
							entity.getKey());
	
				items.add(item);

		    } catch (AesopEntityException e) {
				// A failing entity is only logged; it is left out of the menu and the loop
				// continues with the next one.
				e.printStackTrace();
		    }
		    
		}
		output.setMenuItems(items);

		// Add More is offered only below 100 recipients. At 100 or more, position 1 stays empty
		// while the other softkeys keep their positions.
		if (sba.getSelectedList().size() < 100) {
			softkey = new CiscoIPPhoneSoftKey();
			softkey.setName(messages.getMessage("softkey.addmore"));
			softkey.setUrl("/broadcast/SendBroadcast.do?submitType=ADDMORE");
			softkey.setPosition(1);
			softkeys.add(softkey);
		}

		softkey = new CiscoIPPhoneSoftKey();
		softkey.setName(messages.getMessage("softkey.remove"));
		softkey.setUrl("/broadcast/SendBroadcast.do?submitType=REMOVE");
		softkey.setPosition(2);
		softkeys.add(softkey);

		softkey = new CiscoIPPhoneSoftKey();
		softkey.setName(messages.getMessage("softkey.cancel"));
		// The cancel target comes from the form, so the same list screen can return to different
		// places.
		softkey.setUrl(sba.getCancelUrlRecipientList());
		softkey.setPosition(3);
		softkeys.add(softkey);

		softkey = new CiscoIPPhoneSoftKey();
		// The label reads Done once a recording exists and Record before that, but both post the
		// same DONE request.
		if (sba.getRecorded()) {
			softkey.setName(messages.getMessage("softkey.done"));
		}
		else {
			softkey.setName(messages.getMessage("softkey.record"));
		}

		softkey.setUrl("/broadcast/SendBroadcast.do?submitType=DONE");
		softkey.setPosition(4);
		softkeys.add(softkey);

		output.setSoftkeys(softkeys);
	
	return (output);    
    }
    
    



	 /**
	  * Text screen shown while the recording plays. Its only softkey, at position 4, posts
	  * CANCELPLAY to stop playback.
	  */
	 private CiscoIPPhoneObject drawPagePlayRecording(SendBroadcastForm sba,
										  HttpServletRequest request) {

		CiscoIPPhoneText output = new CiscoIPPhoneText();
		CiscoIPPhoneSoftKey softkey = null;
		ArrayList softkeys = new ArrayList();

		output.setTitle(messages.getMessage("broadcast.send.message"));
		output.setPrompt("");
		output.setText(messages.getMessage("playvm.playing"));

		softkey = new CiscoIPPhoneSoftKey();
		softkey.setName(messages.getMessage("softkey.end"));
		softkey.setUrl("/broadcast/SendBroadcast.do?submitType=CANCELPLAY");
		softkey.setPosition(4);
		softkeys.add(softkey);

		output.setSoftkeys(softkeys);
		return (output);

    }




    /**
     * Offers four ways to set the end: pick a date, later today, tomorrow, or never end. ADD0 and
     * ADD1 tell the action to add zero or one day.
     */
    private CiscoIPPhoneObject drawPageMenuEndDate(SendBroadcastForm sba,
					    HttpServletRequest request) {

	CiscoIPPhoneMenu output = new CiscoIPPhoneMenu();
	ArrayList items = new ArrayList();
	ArrayList softkeys = new ArrayList();
	CiscoIPPhoneMenuItem item = null;
	CiscoIPPhoneSoftKey softkey = null;
	
	output.setTitle(messages.getMessage("broadcast.set.end"));
	output.setPrompt("");

	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("broadcast.choose.end"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SENDTOENDDATEPICK");
	items.add(item);

	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("sendmenu.later.today"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SENDTOENDDATEADD0");
	items.add(item);

	
	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("sendmenu.tomorrow"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SENDTOENDDATEADD1");
	items.add(item);

	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("broadcast.end.infi"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SETENDINFINITE");
	items.add(item);


	output.setMenuItems(items);
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.select"));
	softkey.setUrl("SoftKey:Select");
	softkey.setPosition(1);
	softkeys.add(softkey);
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.cancel"));
	// Cancel posts DONE rather than CANCEL, so leaving this submenu goes through the DONE handling
	// instead of abandoning the broadcast.
	softkey.setUrl("/broadcast/SendBroadcast.do?submitType=DONE");
	softkey.setPosition(3);
	softkeys.add(softkey);
	
	output.setSoftkeys(softkeys);
	return (output);
	
    }

    



    /**
     * Offers four ways to set the start: immediately, later today, tomorrow, or a picked date. The
     * pick option comes last here but first in the end-date menu.
     */
    private CiscoIPPhoneObject drawPageMenuStartDate(SendBroadcastForm sba,
					    HttpServletRequest request) {

	CiscoIPPhoneMenu output = new CiscoIPPhoneMenu();
	ArrayList items = new ArrayList();
	ArrayList softkeys = new ArrayList();
	CiscoIPPhoneMenuItem item = null;
	CiscoIPPhoneSoftKey softkey = null;
	
	output.setTitle(messages.getMessage("broadcast.set.start"));
	output.setPrompt("");

	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("broadcast.start.imme"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SETSTARTIMMEDIATELY");
	items.add(item);

	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("sendmenu.later.today"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSTARTDATEADD0");
	items.add(item);

	
	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("sendmenu.tomorrow"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSTARTDATEADD1");
	items.add(item);

	item = new CiscoIPPhoneMenuItem();
	item.setName(messages.getMessage("broadcast.choose.start"));
	item.setUrl("/broadcast/SendBroadcast.do?submitType=SENDTOSTARTDATEPICK");
	items.add(item);




	output.setMenuItems(items);
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.select"));
	softkey.setUrl("SoftKey:Select");
	softkey.setPosition(1);
	softkeys.add(softkey);
	
	softkey = new CiscoIPPhoneSoftKey();
	softkey.setName(messages.getMessage("softkey.cancel"));
	// As in the end-date menu, cancelling posts DONE.
	softkey.setUrl("/broadcast/SendBroadcast.do?submitType=DONE");
	softkey.setPosition(3);
	softkeys.add(softkey);
	
	output.setSoftkeys(softkeys);
	return (output);
	
    }

    



    
	 
}
