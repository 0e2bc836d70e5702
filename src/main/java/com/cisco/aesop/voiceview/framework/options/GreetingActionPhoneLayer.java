/*
 * Builds the Cisco IP phone screens (menus and text pages) for the voicemail greeting options
 * flow. A caller sets decisionFlag, and feedback for the two feedback screens, then calls
 * drawPage. drawPage dispatches on the flag to one drawPage method, which reads the OptionsForm
 * and returns a page object. The form fields read include the greet type, recording type, greeting
 * list, recording length, send time and feedback URL. Menu items and softkeys link back to
 * /options/greetings.do with a submitType, so each user choice returns to the action that picks
 * the next flag. decisionFlag and feedback are instance state and stay set across calls until they
 * are changed.
 */
package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenu;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneMenuItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voicemail.MessageTime;
import com.cisco.aesop.voiceview.core.VoiceMailGreeting;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.voicemail.VoiceMailUtil;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/** Contains most of the "drawing" related code for the voicemail options greeting pages*/
public class GreetingActionPhoneLayer extends VVPhoneLayerBase {

	/**
	 * These values are passed to setDecisionFlag and matched by the switch in drawPage; a value
	 * with no case there makes drawPage return null.
	 */
	public static final int MENU = 0;			/** Corresponds to drawPageMenu */
	public static final int LISTENING = 1;		/** Corresponds to drawPageListening */
	public static final int RECORDING = 2;		/** Corresponds to drawPageRecording */
	public static final int FEEDBACK = 3;		/** Corresponds to drawPageFeedback */
	/**
	 * drawPage has no case for this value, so with this flag it returns null.
	 */
	public static final int ENABLE_TILLTIME = 4;
	public static final int RECORD_TYPE = 5;    /** Corresponds to drawPageMenuChooseRecordingType */
	public static final int MENU_SEND_TIME= 6;  /** Corresponds to drawPageMenuChooseSendTimeMenu */
	public static final int FEEDBACK2MENU = 9;  /** Corresponds to drawPageFeedback2MasterMenu */
	public static final int EDIT_DATE = 10;
    public static final int DATE_REVIEW = 11;
	
	/**
	 * Starts at MENU, so drawPage builds the greeting action menu until another flag is set.
	 */
	private int decisionFlag = MENU;
	/**
	 * Text shown by drawPageFeedback and drawPageFeedback2MasterMenu; it stays null until
	 * setFeedback is called.
	 */
	private String feedback;

	/** Constructor. Creates a GreetingActionPhoneLayer with the
	 *  given phone type. */
	private GreetingActionPhoneLayer(int phoneType, VVMessageResources resources) {
		// The base class keeps the phone type and resources; the messages object that every draw
		// method uses is inherited from it.
		super (phoneType, resources);
	}

    /** Constructs a GreetingActionPhoneLayer. Returns a GreetingActionPhoneLayer
        rendered for the given phone type. */
	public static GreetingActionPhoneLayer createPhoneLayer(int phoneType, VVMessageResources resources) {
		// The constructor is private, so this factory is the only way to get an instance.
		return new GreetingActionPhoneLayer(phoneType, resources);
	}

    /**
     * @param decisionFlag The decisionFlag to set.
     */
    public void setDecisionFlag(int decisionFlag) {
        // Must be called before drawPage to show any page other than the greeting menu, because
        // drawPage picks its page only from this value.
        this.decisionFlag = decisionFlag;
    }
 
    /**
     * @param feedback The feedback to set.
     */
    public void setFeedback(String feedback) {
        // Set this before drawPage runs with FEEDBACK or FEEDBACK2MENU; otherwise those pages show
        // a null text.
        this.feedback = feedback;
    }   

    public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        
        // The cast throws ClassCastException if a form of another type is passed; the response
        // argument is not used.
        OptionsForm optionsForm = (OptionsForm )form;
        CiscoIPPhoneObject cipo = null;
    	switch(decisionFlag) { 
        	case MENU:				
			    cipo = drawPageMenu(optionsForm, request);
                break;               
            case LISTENING:
                cipo = drawPageListening(optionsForm, request);
            	break;
            case RECORDING:
                cipo = drawPageRecording(optionsForm, request);
            	break;
            case FEEDBACK:
                cipo = drawPageFeedback(optionsForm, request);
            	break;
            case RECORD_TYPE:
            	cipo = drawPageMenuChooseRecordingType(optionsForm, request);
                break; 
            case FEEDBACK2MENU:
                cipo = drawPageFeedback2MasterMenu(optionsForm, request); 
                break;
            case MENU_SEND_TIME:
            	cipo = drawPageMenuChooseSendTimeMenu(optionsForm, request); 
                break;
            case DATE_REVIEW:
                cipo = drawPageDateReview(optionsForm, request); 
            	break;    	                    
        }
    	// Stays null when decisionFlag matches no case, for example EDIT_DATE or ENABLE_TILLTIME.
    	return cipo;
    }
 
    /** Builds a CiscoIPPhoneMenu with the actions available for the
     *  selected greeting. */

    public CiscoIPPhoneObject drawPageMenu(OptionsForm optionsForm, HttpServletRequest request) {
        
        // Also stores the selected greeting in the form with setGreeting, so later greeting
        // requests can use it.
        CiscoIPPhoneMenu pageObject = new CiscoIPPhoneMenu();

        ArrayList itemList = new ArrayList();
        ArrayList softKeyList = new ArrayList();

        CiscoIPPhoneMenuItem menuItem = null;
        CiscoIPPhoneSoftKey softKey = null;

        ArrayList allGreetings= optionsForm.getAllGreetings();

        // -1 is only an initial value; it is overwritten for every greet type except 10.
        long greetingEnableTill = -1;

        // set the title for the menu.
        String titleStrings[] = {
        	"greeting.standard.title",
            "greeting.alternate.title",
            "greeting.meeting.title",
            "greeting.vacation.title",
            "greeting.extvacation.title",
            null,
            null,
            null,
            null,
            null,
            "greeting.busy.title",
            "greeting.closed.title",
            "greeting.internal.title",
        
        };
        // Greet types 10 to 14 map to indexes 0 to 4, and 20 to 22 map to indexes 10 to 12; the
        // null slots fill the gap. For example, greet type 21 gives index 11,
        // "greeting.closed.title". A greet type below 10 or above 22 throws
        // ArrayIndexOutOfBoundsException.
        pageObject.setTitle(this.messages.getMessage(titleStrings[optionsForm.getGreetType()-10]));
        pageObject.setPrompt("");
        
        
        // now the menu items. 
        VoiceMailGreeting greeting = (VoiceMailGreeting)allGreetings.get(optionsForm.getGreetType() - 10);
        // The greeting was read from the list with the same greetType - 10 offset, so the list
        // must line up with the title array. For example, greet type 22 needs at least 13 entries.
        optionsForm.setGreeting(greeting);

        // Listen and Record are shown for every greet type; the activate and end-date items below
        // are added only for types other than 10.
        menuItem = new CiscoIPPhoneMenuItem();
        menuItem.setName(this.messages.getMessage("options.listen"));
        menuItem.setUrl("/options/greetings.do?submitType=PLAY");

        itemList.add(menuItem);
        
        menuItem = new CiscoIPPhoneMenuItem();
        menuItem.setName(this.messages.getMessage("softkey.record"));
        menuItem.setUrl("/options/greetings.do?submitType=RECORD");
        
        itemList.add(menuItem);
        
        // Greet type 10, the standard greeting, gets no activate/deactivate item and no end-date
        // item.
        if(optionsForm.getGreetType() != 10)
        {
	        // This value selects one of three cases below: 0 means enabled with no end, -1 means
	        // not enabled, and any other value is read as an end time in milliseconds.
	        greetingEnableTill = greeting.getEnableTillTime();
	        
	        menuItem = new CiscoIPPhoneMenuItem();
	        // Enabled with no end: the prompt states this, and the item offers deactivation.
	        if(greetingEnableTill == 0)
	        {
		        pageObject.setPrompt(this.messages.getMessage("greeting.enabled.indefinite"));
		        menuItem.setName(this.messages.getMessage("options.deactivate"));
		        menuItem.setUrl("/options/greetings.do?submitType=DEACTIVATE");
	        }
	        else if(greetingEnableTill == -1)
	        {
		        menuItem.setName(this.messages.getMessage("options.activate"));
		        menuItem.setUrl("/options/greetings.do?submitType=ACTIVATE");
	        }
	        else
	        {
		        // The end time is turned into a Date and then a MessageTime, and the formatted
		        // result is placed into the status prompt; the item still offers deactivation.
		        pageObject.setPrompt(this.messages.getMessage("greeting.enabled.status",
	                    VoiceMailUtil.getDisplayForMessageTime(
                                new MessageTime(new Date(greeting.getEnableTillTime())), true, this.messages)));
		        menuItem.setName(this.messages.getMessage("options.deactivate"));
		        menuItem.setUrl("/options/greetings.do?submitType=DEACTIVATE");
	        }
	        
	        // The single activate or deactivate item built above is added once, whichever case was
	        // taken.
	        itemList.add(menuItem);
	        
		    // The end-date item sends ENABLETILLTIME so the action can go on to choose when the
		    // greeting is disabled.
		    menuItem = new CiscoIPPhoneMenuItem();
		    menuItem.setName(this.messages.getMessage("options.setenddate"));
		    menuItem.setUrl("/options/greetings.do?submitType=ENABLETILLTIME");
		    itemList.add(menuItem);
        }	    
	    // The newline and four spaces place the current recording type on an indented second line
	    // under the label.
	    String label = this.messages.getMessage("options.rectype") + "\n    ";
	    menuItem = new CiscoIPPhoneMenuItem();
	    // Recording type 0 shows none and 1 shows custom; any other value shows system.
	    if(greeting.getRecordingType() == 0)
		    menuItem.setName(label + this.messages.getMessage("options.none"));
	    else if(greeting.getRecordingType() == 1)
		    menuItem.setName(label + this.messages.getMessage("options.custom"));
	    else
		    menuItem.setName(label + this.messages.getMessage("options.system"));
	    	    
	    // The current recording type is sent with the request. The parameter separator is written
	    // as the XML entity &amp; rather than a bare ampersand.
	    menuItem.setUrl("/options/greetings.do?submitType=RECORDTYPE&amp;recordingType=" + greeting.getRecordingType());  
	    // This item is added last, so its position follows the optional activate and end-date
	    // items.
	    itemList.add(menuItem);	    
        
        // The menu items are set before the softkeys; the softkeys below are built into a separate
        // list.
        pageObject.setMenuItems(itemList);
        // add soft keys
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(this.messages.getMessage("softkey.select"));
        // SoftKey:Select is the phone's built-in action that opens the URL of the highlighted menu
        // item.
        softKey.setUrl("SoftKey:Select");
        softKey.setPosition(1);        
        softKeyList.add(softKey);
        

        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(this.messages.getMessage("softkey.back"));
        // Back leaves the greeting flow and returns to the greeting chooser page.
        softKey.setUrl("/options/chooseGreeting.do");
        softKey.setPosition(3);        
        softKeyList.add(softKey);
        pageObject.setSoftkeys(softKeyList);        
        
        return pageObject;
    }

    /** Builds a CiscoIPPhoneText shown while the selected greeting is
     *  being played. */
    public CiscoIPPhoneObject drawPageListening(OptionsForm optionsForm, HttpServletRequest request) {
    	// The page text names the greeting being played, chosen by greet type.
    	CiscoIPPhoneText pageObject = new CiscoIPPhoneText();
        ArrayList softKeyList = new ArrayList();
        CiscoIPPhoneSoftKey softKey = null;

        // Set the title
        pageObject.setTitle(this.messages.getMessage("options.greetings"));
        pageObject.setPrompt("");

        // Only greet types 10 to 14 and 20 to 22 set a text; any other value leaves the page
        // without one.
        if(optionsForm.getGreetType() == 10)
        	pageObject.setText(this.messages.getMessage("greeting.playtext", this.messages.getMessage("greeting.standard")));
        else if(optionsForm.getGreetType() == 11)
			pageObject.setText(this.messages.getMessage("greeting.playtext", this.messages.getMessage("greeting.alternate")));
        else if(optionsForm.getGreetType() == 12)
			pageObject.setText(this.messages.getMessage("greeting.playtext", this.messages.getMessage("greeting.meeting")));
        else if(optionsForm.getGreetType() == 13)
			pageObject.setText(this.messages.getMessage("greeting.playtext", this.messages.getMessage("greeting.vacation")));
        else if(optionsForm.getGreetType() == 14)
			pageObject.setText(this.messages.getMessage("greeting.playtext", this.messages.getMessage("greeting.extvacation")));
        else if(optionsForm.getGreetType() == 20)
			pageObject.setText(this.messages.getMessage("greeting.playtext", this.messages.getMessage("greeting.busy")));
        else if(optionsForm.getGreetType() == 21)
			pageObject.setText(this.messages.getMessage("greeting.playtext", this.messages.getMessage("greeting.closed")));
        else if(optionsForm.getGreetType() == 22)
			pageObject.setText(this.messages.getMessage("greeting.playtext", this.messages.getMessage("greeting.internal")));

        // add soft keys
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(this.messages.getMessage("softkey.end"));
        // STOPPLAY is the only way out of this page, on softkey position 4.
        softKey.setUrl("/options/greetings.do?submitType=STOPPLAY");
        softKey.setPosition(4);
        softKeyList.add(softKey);
        pageObject.setSoftkeys(softKeyList);
        
        return  pageObject;
    }
    
    /** Builds a CiscoIPPhoneText shown while the selected greeting is
     *  being recorded.
     */
    public CiscoIPPhoneObject drawPageRecording(OptionsForm optionsForm, HttpServletRequest request) {

    	// The same chain of greet types is used as in drawPageListening, with the recording length
    	// added to the text.
    	CiscoIPPhoneText pageObject = new CiscoIPPhoneText();
        ArrayList softKeyList = new ArrayList();
        CiscoIPPhoneSoftKey softKey = null;

        // Set the title
        pageObject.setTitle(this.messages.getMessage("options.greetings"));
        pageObject.setPrompt("");

        // Elements 0 and 1 of the form's recordingLength are passed as extra message arguments.
        // The array must hold at least two entries, or indexing it throws.
        if(optionsForm.getGreetType() == 10)
        	pageObject.setText(this.messages.getMessage("greeting.rectext",
        			this.messages.getMessage("greeting.standard"),
        			(optionsForm.getRecordingLength())[0],
					(optionsForm.getRecordingLength())[1]));
        else if(optionsForm.getGreetType() == 11)
	        pageObject.setText(this.messages.getMessage("greeting.rectext",
	        				this.messages.getMessage("greeting.alternate"),
        					(optionsForm.getRecordingLength())[0],
        					(optionsForm.getRecordingLength())[1]));
        else if(optionsForm.getGreetType() == 12)
	        pageObject.setText(this.messages.getMessage("greeting.rectext",
	        				this.messages.getMessage("greeting.meeting"),
							(optionsForm.getRecordingLength())[0],
							(optionsForm.getRecordingLength())[1]));
        else if(optionsForm.getGreetType() == 13)
	        pageObject.setText(this.messages.getMessage("greeting.rectext",
	        				this.messages.getMessage("greeting.vacation"),
							(optionsForm.getRecordingLength())[0],
							(optionsForm.getRecordingLength())[1]));
        else if(optionsForm.getGreetType() == 14)
	        pageObject.setText(this.messages.getMessage("greeting.rectext",
	        				this.messages.getMessage("greeting.extvacation"),
							(optionsForm.getRecordingLength())[0],
							(optionsForm.getRecordingLength())[1]));
        else if(optionsForm.getGreetType() == 20)
	        pageObject.setText(this.messages.getMessage("greeting.rectext",
	        				this.messages.getMessage("greeting.busy"),
							(optionsForm.getRecordingLength())[0],
							(optionsForm.getRecordingLength())[1]));
        else if(optionsForm.getGreetType() == 21)
	        pageObject.setText(this.messages.getMessage("greeting.rectext",
	        				this.messages.getMessage("greeting.closed"),
							(optionsForm.getRecordingLength())[0],
							(optionsForm.getRecordingLength())[1]));
        else if(optionsForm.getGreetType() == 22)
	        pageObject.setText(this.messages.getMessage("greeting.rectext",
	        				this.messages.getMessage("greeting.internal"),
							(optionsForm.getRecordingLength())[0],
							(optionsForm.getRecordingLength())[1]));

        // add soft keys
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(this.messages.getMessage("softkey.stop"));
        // STOPRECORD is the only softkey, so recording ends only through this request.
        softKey.setUrl("/options/greetings.do?submitType=STOPRECORD");
        softKey.setPosition(1);
        softKeyList.add(softKey);
        pageObject.setSoftkeys(softKeyList);
        return  pageObject;
    }
    
    /** Shows the current feedback text with a back softkey to the
     *  form's feedback URL.
     */
    public CiscoIPPhoneObject drawPageFeedback(OptionsForm optionsForm, HttpServletRequest request) {
        CiscoIPPhoneText pageObject = new CiscoIPPhoneText();
        ArrayList softKeyList = new ArrayList();
        CiscoIPPhoneSoftKey softKey = null;

        // Set the title
        pageObject.setTitle(this.messages.getMessage("options.greetings"));
        pageObject.setPrompt("");
		// The text comes from this layer's feedback field, set with setFeedback, and not from the
		// form's own feedback property.
		pageObject.setText(this.feedback);
        
        // add soft keys
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(this.messages.getMessage("softkey.back"));
        // The back target comes from the form, so the action chooses where the user goes after
        // reading the feedback.
        softKey.setUrl(optionsForm.getFeedbackUrl());
        softKey.setPosition(3);        
        softKeyList.add(softKey);
        pageObject.setSoftkeys(softKeyList);
		return pageObject;
    }

	/**
	 * Shows the feedback text under the "home.sendmessages" title; its back softkey returns to
	 * /options/greetings.do with no submitType, unlike drawPageFeedback.
	 */
	public CiscoIPPhoneObject drawPageFeedback2MasterMenu(OptionsForm optionsForm, HttpServletRequest request) {      
    	CiscoIPPhoneText pageObject = new CiscoIPPhoneText();
	    ArrayList softKeyList = new ArrayList();
	    CiscoIPPhoneSoftKey softKey = null;

	    // Set the title
	    pageObject.setTitle(this.messages.getMessage("home.sendmessages"));
	    pageObject.setPrompt("");
		pageObject.setText(this.feedback);
	    
	    // add soft keys
	    softKey = new CiscoIPPhoneSoftKey();
	    softKey.setName(this.messages.getMessage("softkey.back"));
	    softKey.setUrl("/options/greetings.do");
	    softKey.setPosition(3);        
	    softKeyList.add(softKey);
	    pageObject.setSoftkeys(softKeyList);
	    return pageObject;
    }

//  builds a list with options to select until when the greeting stays enabled.
	private CiscoIPPhoneObject drawPageMenuChooseSendTimeMenu(OptionsForm optionsForm, HttpServletRequest request) 
	{
		// Offers two end-date choices: no end, which sends ACTIVATE, or a set time, which sends
		// SENDTOSTARTDATEPICK to start date picking.
		CiscoIPPhoneMenu pageObject = new CiscoIPPhoneMenu();
	    ArrayList itemList = new ArrayList();
	    ArrayList softKeyList = new ArrayList();

	    CiscoIPPhoneMenuItem menuItem = null;
	    CiscoIPPhoneSoftKey softKey = null;

	    pageObject.setTitle(this.messages.getMessage("options.setenddate"));
	    pageObject.setPrompt("");
	    
	    menuItem = new CiscoIPPhoneMenuItem();
	    menuItem.setName(this.messages.getMessage("options.indefinite"));
	    // "Indefinite" reuses the ACTIVATE request that the greeting menu sends when the greeting
	    // is not enabled.
	    menuItem.setUrl("/options/greetings.do?submitType=ACTIVATE");
	    itemList.add(menuItem);
        
	    menuItem = new CiscoIPPhoneMenuItem();
	    menuItem.setName(this.messages.getMessage("options.settime"));
	    menuItem.setUrl("/options/greetings.do?submitType=SENDTOSTARTDATEPICK");
        
	    itemList.add(menuItem);
	    pageObject.setMenuItems(itemList);

	    // add soft keys
	    softKey = new CiscoIPPhoneSoftKey();
	    softKey.setName(this.messages.getMessage("softkey.select"));
	    softKey.setUrl("SoftKey:Select");
	    softKey.setPosition(1);        
	    softKeyList.add(softKey);
	    
	    softKey = new CiscoIPPhoneSoftKey();
	    softKey.setName(this.messages.getMessage("softkey.cancel"));
	    // Cancel sends DONE and leaves the end-date setting unchanged.
	    softKey.setUrl("/options/greetings.do?submitType=DONE");
	    softKey.setPosition(3);        
	    softKeyList.add(softKey);
	    pageObject.setSoftkeys(softKeyList);        
	    return pageObject;
	}

    /**
     * Lists system (2), custom (1) and none (0) in that order, and marks the entry equal to the
     * form's current recordingType with an "on" status.
     */
    private CiscoIPPhoneObject drawPageMenuChooseRecordingType(OptionsForm optionsForm, HttpServletRequest request) {
	    CiscoIPPhoneMenu pageObject = new CiscoIPPhoneMenu();
	    ArrayList itemList = new ArrayList();
	    ArrayList softKeyList = new ArrayList();

	    CiscoIPPhoneMenuItem menuItem = null;
	    CiscoIPPhoneSoftKey softKey = null;

	    pageObject.setTitle(this.messages.getMessage("options.setrecordtype"));
	    pageObject.setPrompt("");
	    
	    String ruleName = this.messages.getMessage("options.system");
	    menuItem = new CiscoIPPhoneMenuItem();
	    // Only the entry matching the form's recordingType gets the status text; the others show
	    // just their names.
	    if(optionsForm.getRecordingType() == 2)
	    	menuItem.setName(this.messages.getMessage("greeting.rectype.on.status", 
	    			ruleName, this.messages.getMessage("notifs.on")));
	    else
	    	menuItem.setName(ruleName);
	    // A QueryStringParam URL does not navigate by itself. The phone adds this parameter to the
	    // URL of the softkey that is pressed, so Select sends RECORDINGTYPE with the highlighted
	    // recordingType.
	    menuItem.setUrl("QueryStringParam:recordingType=2");
	    itemList.add(menuItem);
	    
	    ruleName = this.messages.getMessage("options.custom");
	    menuItem = new CiscoIPPhoneMenuItem();
	    if(optionsForm.getRecordingType() == 1)
	    	menuItem.setName(this.messages.getMessage("greeting.rectype.on.status", 
	    			ruleName, this.messages.getMessage("notifs.on")));
	    else
	    	menuItem.setName(ruleName);
	    menuItem.setUrl("QueryStringParam:recordingType=1");
	    itemList.add(menuItem);
	    
	    ruleName = this.messages.getMessage("options.none");
	    menuItem = new CiscoIPPhoneMenuItem();
	    if(optionsForm.getRecordingType() == 0)
	    	menuItem.setName(this.messages.getMessage("greeting.rectype.on.status", 
	    			ruleName, this.messages.getMessage("notifs.on")));
	    else
	    	menuItem.setName(ruleName);
	    menuItem.setUrl("QueryStringParam:recordingType=0");    
	    itemList.add(menuItem);
	    
	    pageObject.setMenuItems(itemList);
	    // add soft keys
	    softKey = new CiscoIPPhoneSoftKey();
	    softKey.setName(this.messages.getMessage("softkey.select"));
	    // The softkey goes straight to the action rather than to SoftKey:Select, because the
	    // chosen value arrives as the query parameter from the item.
	    softKey.setUrl("/options/greetings.do?submitType=RECORDINGTYPE");
	    softKey.setPosition(1);        
	    softKeyList.add(softKey);
	    
	    softKey = new CiscoIPPhoneSoftKey();
	    softKey.setName(this.messages.getMessage("softkey.cancel"));
	    softKey.setUrl("/options/greetings.do?submitType=DONE");
	    softKey.setPosition(3);        
	    softKeyList.add(softKey);
	    
	    softKey = new CiscoIPPhoneSoftKey();
	    softKey.setName(this.messages.getMessage("softkey.delete"));
	    // Delete is offered from this page as a third softkey, at position 4, next to Select and
	    // Cancel.
	    softKey.setUrl("/options/greetings.do?submitType=DELETE");
	    softKey.setPosition(4);        
	    softKeyList.add(softKey);
	    pageObject.setSoftkeys(softKeyList);
	    
	    return pageObject;
	}

    public CiscoIPPhoneObject drawPageDateReview(OptionsForm optionsForm, HttpServletRequest request) 
    {
        // Shows the chosen send time for confirmation before the action applies it.
        CiscoIPPhoneText pageObject = new CiscoIPPhoneText();
        ArrayList softKeyList = new ArrayList();
        CiscoIPPhoneSoftKey softKey = null;

        // Set the title
        pageObject.setTitle(this.messages.getMessage("broadcast.send.message"));
        pageObject.setPrompt("");
        
        // Print a confirmation of the chosen time.
        
        StringBuffer sb = new StringBuffer(200);
        // The review heading, the start-time label and four spaces of indent are added, followed
        // by the time.
        sb.append(this.messages.getMessage("broadcast.review.time"));
        sb.append(this.messages.getMessage("broadcast.start.time"));
        sb.append("    ");
        // A null sendTime is shown as an immediate start.
        if(optionsForm.getSendTime() == null)
        {
            sb.append (this.messages.getMessage("broadcast.start.imme"));
        }
        else
        {
            // Calendar.getTime gives the Date that MessageTime wraps for formatting.
            sb.append (VoiceMailUtil.getDisplayForMessageTime(
                            new MessageTime(optionsForm.getSendTime().getTime()), true, this.messages));
        }        
        pageObject.setText(sb.toString());
        
        // add soft keys
	    softKey = new CiscoIPPhoneSoftKey();
	    softKey.setName(this.messages.getMessage("softkey.ok"));
	    // OK sends DATEREVIEWED to accept the shown time; Cancel below sends CANCEL.
	    softKey.setUrl("/options/greetings.do?submitType=DATEREVIEWED");
	    softKey.setPosition(1);
	           
	    softKeyList.add(softKey);
	    
	    softKey = new CiscoIPPhoneSoftKey();
	    softKey.setName(this.messages.getMessage("softkey.cancel"));
	    softKey.setUrl("/options/greetings.do?submitType=CANCEL");
	    softKey.setPosition(3);        
	    softKeyList.add(softKey);	    
	    pageObject.setSoftkeys(softKeyList);          	    
	    return pageObject;
    }


}
