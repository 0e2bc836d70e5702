/*
 * Handles each submission from the greeting options pages and the tutorial. It activates or
 * deactivates a greeting, sets its recording type and enable-till time, deletes a recording, and
 * plays or records a greeting through the phone. doPerformConfiguration reads the form's submit
 * type and dispatches to one private or public helper. Each helper reports back by setting a
 * decision flag and feedback text on the GreetingActionPhoneLayer, or by throwing
 * VVRedirectingTrap to move to another page. Session state lives in SessionProperties (mailbox,
 * sound transmitter and receiver), so a play or record started in one request can be stopped in a
 * later one. The OptionsForm carries the greeting type, page type and tutorial mode between
 * requests.
 */
package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.voicemail.Greeting;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.TUIGreetingGenerator;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voiceview.core.SoundManager;
import com.cisco.aesop.voiceview.core.SoundReceiver;
import com.cisco.aesop.voiceview.core.SoundTransmitter;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.core.VoiceMailGreeting;
import com.cisco.aesop.voiceview.framework.SessionPlayerEventListener;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVConfigurationAction;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;
import com.cisco.aesop.voiceview.framework.datepicker.DatePickerAction;
import com.cisco.aesop.voiceview.framework.datepicker.DatePickerForm;
import com.cisco.aesop.voiceview.framework.voicemail.VoiceMailUtil;
import com.cisco.aesop.wf.vve.VVEAudioDocument;
import com.cisco.aesop.wf.vve.VVEException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.xml.sax.SAXException;

/**
 * Each request builds a fresh result layer; the only memory between requests is the OptionsForm
 * and SessionProperties.
 */
public class GreetingActionAction extends VVConfigurationAction {

	/* (non-Javadoc)
	 * @see com.cisco.aesop.voiceview.framework.VVConfigurationAction#doPerformConfiguration(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.cisco.aesop.voiceview.framework.SessionProperties)
	 */
	public VVPhoneLayerBase doPerformConfiguration(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		SessionProperties properties)
		throws IOException, ServletException, VVRedirectingTrap {
		OptionsForm fm = (OptionsForm) form;
		// The layer's decision flag stays at whatever createPhoneLayer gives it unless a branch
		// below sets it, so an unrecognised submit type renders that default.
		GreetingActionPhoneLayer result = GreetingActionPhoneLayer.createPhoneLayer(properties.getPhoneType(), properties.getResources());
		// Act on submission type
		String submitType = fm.getSubmitType();
		/* reset the submit type back to NULL so that, after the page action, 
		 * we can know we've completed the page-action, since we never submit 
		 * a NULL value
		 */
		fm.setSubmitType(null);
		// 7777 is only a marker: performSave treats -1 as deactivate and every other value as
		// activate.
		if ("ACTIVATE".equals(submitType))
			performSave(mapping, fm, request, response, properties, result, 7777);
		else if ("DEACTIVATE".equals(submitType))
			performSave(mapping, fm, request, response, properties, result, -1);
		else if ("RECORDTYPE".equals(submitType))
		  result.setDecisionFlag(5);
		else if ("RECORDINGTYPE".equals(submitType))
		{
		  	// Page type is forced to 0 before saving, so performSaveRecordingType keeps the user
		  	// on this layer instead of redirecting; the tutorial variant below keeps the current
		  	// page type and may redirect to choosegreeting.
		  	fm.setPageType(0); //pagetype = 0 is general options menu
			performSaveRecordingType(mapping, fm, request, response, properties, result);
		}
		else if ("RECORDINGTYPEROMTUTORIAL".equals(submitType))
			performSaveRecordingType(mapping, fm, request, response, properties, result);
		else if ("ENABLETILLTIME".equals(submitType))
		{
		  // Flag and page type 6 are set together; performSave later treats page 6 like page 0, so
		  // an ACTIVATE or DEACTIVATE from this page stays here.
		  result.setDecisionFlag(6); //page type is 6
		  fm.setPageType(6);
		}
		//start end time help submit types
		else if ("SENDTOSTARTDATEPICK".equals(submitType))
		{
			fm.setPageType(10); // Date Picker
			// chooseDate is true and no helper date is passed, so the picker keeps whatever
			// reference time clientReset leaves it with.
			configureDatePicker(request, properties, fm, true, null);

			Trace.log_str (Trace.ENT_VMAIL, 4, 0, "COMPLETED CONFIGURE DATE PICKER");
			// Redirects at once, so the post-dispatch page-type check below is not reached for
			// this submit type.
			throw new VVRedirectingTrap("datepicker");
		}
		else if ("STARTENDTIMESET".equals(submitType)) 
		{
			// setDate never reads the page type, so the final value is 0 whatever setDate reports;
			// an error from setDate still shows through the flag 9 it sets.
			fm.setPageType(11);
			result.setDecisionFlag(0);
			setDate(request, properties, fm, result);
			fm.setPageType(0);
		}
		else if ("DATEREVIEWED".equals(submitType))
		{
		  	// Only the page type changes; the decision flag keeps its default.
		  	fm.setPageType(0);
		}
		else if ("CANCEL".equals(submitType)) {
			throw new VVRedirectingTrap("choosegreeting");
		} 
		else if ("PLAY".equals(submitType)) {
			// PLAY and RECORD fill the form for the normal options pages, while the
			// ...FROMTUTORIAL variants fill it for the tutorial; that choice decides where the
			// stop handlers redirect afterwards.
			populateForm(fm, request, properties);
			performListen(mapping, fm, request, response, result, properties);
		} 
		else if ("PLAYFROMTUTORIAL".equals(submitType)) {
			populateFormForTutorial(fm, request, properties);
			performListen(mapping, fm, request, response, result, properties);
		} 
		else if ("AUTOSTOPPLAY".equals(submitType)) {
			// The AUTO... variants pass false so the stop handler does not shut the player itself,
			// and for recordings the limit-reached message is shown.
			performStopPlay(mapping, fm, request, response, result, properties, false);
		} 
		else if ("STOPPLAY".equals(submitType)) {
			performStopPlay(mapping, fm, request, response, result, properties, true);
		} 
		else if ("RECORD".equals(submitType)) {
			populateForm(fm, request, properties);
			performRecord(mapping, fm, request, response, result, properties);
		} 
		else if ("RECORDFROMTUTORIAL".equals(submitType)) {
			populateFormForTutorial(fm, request, properties);
			performRecord(mapping, fm, request, response, result, properties);
		} 
		else if ("AUTOSTOPRECORD".equals(submitType)) {
			performStopRecord(mapping, fm, request, response, result, properties, false);
		} 
		else if ("STOPRECORD".equals(submitType)) {
			performStopRecord(mapping, fm, request, response, result, properties, true);
		} 
		else if ("DELETE".equals(submitType)) {
			performDelete(mapping, fm, request, response, properties, result);
		} 
		
        // Reached by every branch that did not redirect or throw.
        Trace.log_str (Trace.ENT_VMAIL, 4, 0, "PAGE TYPE IS:" + fm.getPageType());
        
        // Catches any request that leaves page type 10 on the form, for example a submit type that
        // changes no page type while the form still holds 10 from an earlier picker visit.
        if(fm.getPageType() == 10)
        {
        	Trace.log_str (Trace.ENT_VMAIL, 4, 0, "PAGE TYPE IS:" + fm.getPageType());
         	//forward to the date picker
         	throw new VVRedirectingTrap("datepicker");
        }
		
		return result;
	}

	/**
	 * Populate the form for operations on a greeting in the context of the vmconfig top-level
	 * pages. Set the target URL for the greeting confirmation page
	 * @param form
	 * @param request
	 * @param properties
	 */
	private void populateForm(
		OptionsForm form,
		HttpServletRequest request,
		SessionProperties properties) {
		// The feedback URL and tutorial flag set here are read later by the stop handlers, which
		// redirect to the tutorial only when tutorial mode is true.
		form.setFeedbackUrl("/options/greetings.do");
		form.setTutorialMode(false);
		populateFormCommon(form, request, properties);
	}

	/**
	 * Populate the form for operations on a greeting in the context of the vmconfig tutorial.
	 * Set the target URL for the greeting confirmation page
	 * @param form
	 * @param request
	 * @param properties
	 */
	private void populateFormForTutorial(
		OptionsForm form,
		HttpServletRequest request,
		SessionProperties properties) {
		form.setFeedbackUrl("/voicemail/tutorial.do");
		form.setTutorialMode(true);
		//set the greeting type from the mailbox's current greeting
		try {
		  // Copies the mailbox's current greeting type into both form fields; if the mailbox has
		  // no current greeting, both fields keep their earlier values.
		  Mailbox mailbox = properties.getMailboxInUse();
		  Greeting greeting = mailbox.getCurrentGreeting();
		  if (greeting != null) {
		    form.setGreetingType(greeting.getType());
		    form.setGreetType(greeting.getType());
			  Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Greeting Type: " + form.getGreetingType());
		  }
		} catch (VMException vme) {
			Trace.log_str(
				Trace.ENT_VCMT,
				1,
				0,
				"Error: " + vme.getMessage());
			// On a mailbox error the form falls back to greeting type 10, which
			// configureDatePicker maps to the standard greeting title at index 0.
			form.setGreetingType(10);
			form.setGreetType(10);
		}
		populateFormCommon(form, request, properties);
	}

	/**
	 * Common form populator for the configuration or tutorial
	 * @param form
	 * @param request
	 * @param properties
	 */
	private void populateFormCommon(
		OptionsForm form,
		HttpServletRequest request,
		SessionProperties properties) {
		try {
			// The maximum recording length from MailboxManager is split by VVUtil.breakSeconds
			// into the form's display value; on failure 60 seconds is used instead.
			form.setRecordingLength(
				VVUtil.breakSeconds(
					MailboxManager.getInstance().getMaxMsgRecordingLength()));
		} catch (VMException vme) {
			Trace.log_str(
				Trace.ENT_VCMT,
				1,
				0,
				"Error: " + vme.getMessage());
			form.setRecordingLength(VVUtil.breakSeconds(60L)); //by default
			}

	}
	
	/**
	 * Save the recording type of the greeting.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @param properties
	 * @param result
	 * @return
	 * @throws IOException
	 * @throws ServletException
	 * @throws VVRedirectingTrap
	 */
	public VVPhoneLayerBase performSaveRecordingType(
		ActionMapping mapping,
		OptionsForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		SessionProperties properties,
		GreetingActionPhoneLayer result)
		throws IOException, ServletException, VVRedirectingTrap 
        {
		Mailbox mailbox = null;
		Greeting greeting = null;
		// Read once before the mailbox is touched, so the form's value decides which branch is
		// taken.
		int recordingtype = form.getRecordingType();

		try {
			mailbox = properties.getMailboxInUse();
			// The greeting is looked up by the form's greetType, not greetingType; both fields are
			// kept in step elsewhere in this class.
			greeting = mailbox.getGreeting(form.getGreetType());
			VoiceMailGreeting mg = form.getGreeting();

			// Values 0 and 1 are stored as given; any other value, for example 5, is stored as 2,
			// so the mailbox, form and VoiceMailGreeting always hold one of three values.
			if (recordingtype == 0)
			{
			  greeting.updateRecordingType(mailbox, 0);
			  form.setRecordingType(0);
			  mg.setRecordingType(0); 
			}
			else if (recordingtype == 1)
			{
			  greeting.updateRecordingType(mailbox, 1);
			  form.setRecordingType(1);
			  mg.setRecordingType(1);
			}
			else
			{
			  greeting.updateRecordingType(mailbox, 2);
			  form.setRecordingType(2);
			  mg.setRecordingType(2);
			}
			// Stores the updated VoiceMailGreeting back on the form so the page shows the new
			// recording type.
			form.setGreeting(mg);
		} catch (VMException vme) {
			Trace.log_str(
				Trace.ENT_VMAIL,
				4,
				0,
				"Save error. " + vme.getMessage());
			// On a mailbox error the method returns before any page-type check, so no redirect
			// happens and flag 9 with the save error message is shown.
			result.setDecisionFlag(9);
			result.setFeedback(properties.getResources().getMessage("greeting.saveerr"));
			return result;
		}

		//prepare the required responses on the screen 
		if ((form.getPageType() == 0) ||(form.getPageType() == 5)) //for page 5 and 0 revert to general menu
        {
		  //Note: on some pages pagetype != pagetarget, so we reset the pagetarget here
		  // to avoid needing to take account of the scenarios when this method
		  // might be called.
		  result.setDecisionFlag(0);
		}
	else
    {
		  // Any page type other than 0 or 5 leaves this page for the greeting chooser.
		  throw new VVRedirectingTrap("choosegreeting");
	}
	return result;
	}

	/** 
	 * Methods to be used for save -- parma=7777 for activate, and 
     * parma=-1 for deactivate
	 */
	public VVPhoneLayerBase performSave(
		ActionMapping mapping,
		OptionsForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		SessionProperties properties,
		GreetingActionPhoneLayer result, int parma)
		throws IOException, ServletException, VVRedirectingTrap 
	{
		Trace.log_str(
			Trace.ENT_VMAIL,
			4,
			0,
			"ACTIVATE request for greeting type:" + form.getGreetType());
		Mailbox mailbox = null;
		Greeting greeting = null;
		try {
			mailbox = properties.getMailboxInUse();
			greeting = mailbox.getGreeting(form.getGreetType());
			VoiceMailGreeting mg = form.getGreeting();

			// Deactivate stores -1 as the enable-till time and activate stores 0; setDate stores a
			// real time in milliseconds instead, so the three cases share one field.
			if(parma==-1)
			{//DEACTIVATE
				greeting.updateEnabledTillTime(mailbox, -1L);
				form.setGreetingEnableTime(-1L);
				//Also set these parameters in VoiceMailGreeting object
				if(mg!=null)
				{
					mg.setEnableTillTime(-1L);
				}
			}
			else
			{//ACTIVATE	
		    	greeting.updateEnabledTillTime(mailbox, 0L);
		    	form.setGreetingEnableTime(0L);
		    	//Also set these parameters in VoiceMailGreeting object
				if(mg!=null)
				{
					mg.setEnableTillTime(0L);
				}
			}

			//store onto the saved greetingtype field
		    form.setGreetingType(form.getGreetType());
		
		    if (mg != null)
		    {
		    	form.setGreeting(mg);
		    }
			
		} catch (VMException vme) {
			Trace.log_str(
				Trace.ENT_VMAIL,
				4,
				0,
				"Save error. " + vme.getMessage());
			// Same error handling as the other save methods: flag 9 and no redirect.
			result.setDecisionFlag(9);
			result.setFeedback(properties.getResources().getMessage("greeting.saveerr"));
			return result;
		}
		//prepare the required responses on the screen 
		if ((form.getPageType() == 0) || (form.getPageType() == 6)) //for page 6 and 0 revert to general menu
        {
		  //Note: on some pages pagetype != pagetarget, so we reset the pagetarget here
		  // to avoid needing to take account of the scenarios when this method
		  // might be called.
		  result.setDecisionFlag(0);
		}
		else
                {
		  throw new VVRedirectingTrap("choosegreeting");
		}

		return result;
	}

	public VVPhoneLayerBase performDelete(
		ActionMapping mapping,
		OptionsForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		SessionProperties properties,
		GreetingActionPhoneLayer result)
		throws IOException, ServletException, VVRedirectingTrap 
        {
		Mailbox mailbox = null;
		try 
                {
		    // Only recording type 1 has a stored recording to delete; for other types nothing
		    // reaches the mailbox, but the page-type handling below still runs.
		    if (form.getRecordingType() == 1)
			{
			  mailbox = properties.getMailboxInUse();
			  mailbox.deleteRecording(form.getGreetType());
			}
		} catch (VMException vme) {
			Trace.log_str(
				Trace.ENT_VMAIL,
				4,
				0,
				"Delete error. " + vme.getMessage());
			result.setDecisionFlag(9);
			result.setFeedback(properties.getResources().getMessage("greeting.saveerr"));
			return result;
		}
			
		// Same page handling as performSaveRecordingType: pages 0 and 5 stay, all others redirect
		// to the greeting chooser.
		if ((form.getPageType() == 0)||(form.getPageType() == 5)) //for page 5 and 0 revert to general menu
                {
		  //Note: on some pages pagetype != pagetarget, so we reset the pagetarget here
		  // to avoid needing to take account of the scenarios when this method
		  // might be called.
		  result.setDecisionFlag(0);
		}
		else
                {
		  throw new VVRedirectingTrap("choosegreeting");
		}
		return result;
	}
	//Start/stop date for a greeting
	/**
	* Configure and ready for forwarding to a Date Picker 
	* interface.
	*/
	private void configureDatePicker(HttpServletRequest request,
									SessionProperties properties,
									OptionsForm fm,
									boolean chooseDate, 
									Calendar helperDate)
	{
		// The DatePickerForm is held in the HTTP session, so its settings survive the redirect to
		// the picker and are read back by setDate.
		HttpSession session = request.getSession();
        VVMessageResources resources = properties.getResources();
        DatePickerForm datePickerForm =
            DatePickerAction.getForm(session);
        
        // Indexed by greeting type minus 10: type 10 gives index 0 (standard), 14 gives index 4
        // (extended vacation), 20 gives index 10 (busy) and 22 gives index 12 (internal); entries
        // 5 to 9 are null.
        String[] defaultTitles = new String[] {
        "greeting.standard.title", "greeting.alternate.title",
        "greeting.meeting.title", "greeting.vacation.title",
        "greeting.extvacation.title", null, null, null, null,
        null, "greeting.busy.title", "greeting.closed.title",
        "greeting.internal.title" };
        
        
        Trace.log_str
        (Trace.ENT_VMAIL, 4, 0, 
         "Entered Configure Date Picker API......");
        
        // clientReset runs before the new values are set so nothing from a previous picker use is
        // kept.
        datePickerForm.clientReset();
        datePickerForm.setChooseDate(chooseDate);

        //Set the help Date passed as the reference time
        if(helperDate!=null)
        	datePickerForm.setReferenceTime(helperDate);

        Trace.log_str
             (Trace.ENT_VMAIL, 4, 0, 
             "Set the Chosen Date on DatePickerForm...");
                 
        // The greeting type must be between 10 and 22 for this lookup; a value outside that range
        // throws ArrayIndexOutOfBoundsException.
        datePickerForm.setTitle(resources.getMessage
        (defaultTitles[fm.getGreetType() - 10]));
        
        // set callers' "cancel" page feedback
        datePickerForm.setCancelUrl(
            "/options/greetings.do?submitType=ENABLETILLTIME");
	                         
		//define the page to go to with OK
        datePickerForm.setOkPageName(
            "startendtimeset");
            // The OK target set above is a page name, while the cancel target is a full action
            // URL.
            Trace.log_str
            (Trace.ENT_VMAIL, 4, 0, 
            "End of Date Picker API......");
    }
	
	//Set Start, Stop time for a greeting
	/**
	 * method to modify time passed from the
	 * date picker
	 * @param request
	 * @param properties
	 * @param fm
	 * @param result
	 */
	private void setDate(
		HttpServletRequest request, SessionProperties properties, OptionsForm fm, 
		GreetingActionPhoneLayer result)
	{
		HttpSession session = request.getSession();
        VVMessageResources resources = properties.getResources();
        DatePickerForm datePickerForm =
            DatePickerAction.getForm(session);
        // Both times are read from the session's DatePickerForm, filled in by the picker that
        // configureDatePicker set up.
        Calendar requestTime =
            datePickerForm.getRequestTime();
        Calendar actualTime =
            datePickerForm.getReferenceTime();
		
		Mailbox mailbox = null;
		Greeting greeting = null;
		try
		{
			Trace.log_str
            (Trace.ENT_VMAIL, 4, 0, 
            "SET DATE::ACTUAL DATE IS:" + actualTime.getTime().toString());
			
			Trace.log_str
            (Trace.ENT_VMAIL, 4, 0, 
            "SET DATE::ENTERED SET DATE API..");
			
			// Rejects the choice when the picked reference time is before the request time; for
			// example a pick of 09:00 against a request time of 10:00 gives flag 9 and the
			// past-time message, and nothing is saved.
			if(actualTime.before(requestTime))
			{
				//error is that time chosen is earlier than the request time
				Trace.log_str
                (Trace.ENT_VMAIL, 4, 0, 
                 "ERROR!!! TIME IS OLDER THAN REQUEST TIME...");
				
			    result.setDecisionFlag
			    (9);
			    result.setFeedback
			    (resources.getMessage("broadcast.error.past"));
			    
				return;
			}
			
			mailbox = properties.getMailboxInUse();
			greeting = mailbox.getGreeting(fm.getGreetType());
			VoiceMailGreeting mg = fm.getGreeting();
			
			
			// here the second parameter passed will be actual time 
			// chosen by the user
			
			long enableTill = actualTime.getTimeInMillis(); 
			
			greeting.updateEnabledTillTime(mailbox, enableTill);
			// Unlike performSave, this path does not check the form's VoiceMailGreeting for null
			// before updating it.
			mg.setEnableTillTime(enableTill);
			//finally set this value on the jsp form
			fm.setSendTime(actualTime);
			fm.setGreetingEnableTime(enableTill);
			
		    fm.setGreeting(mg);
		}
		catch (VMException vme) {
		    Trace.log_str(
		                 Trace.ENT_VMAIL,
        	             4,
               			 0,
			             "Save error. " + vme.getMessage());
			// Mailbox errors are reported with flag 9; the caller then sets page type 0, so no
			// redirect follows.
			result.setDecisionFlag(9);
			result.setFeedback(resources.getMessage("greeting.saveerr"));
			}
	}
	
    /**
     * Play the specified greeting
     */
    private VVPhoneLayerBase performListen(
	ActionMapping mapping,
	OptionsForm form,
	HttpServletRequest request,
	HttpServletResponse response,
	GreetingActionPhoneLayer result,
	SessionProperties properties)
	throws IOException, ServletException, VVRedirectingTrap {

	VVMessageResources resources = properties.getResources();
	Mailbox mailbox = properties.getMailboxInUse();
	VMUser vmuser = properties.getVmuser();
	SoundTransmitter soundTransmitter = properties.getSoundTransmitter();
	Greeting greeting = null;
	ArrayList vveadList = new ArrayList();
	ArrayList promptList;
	// The user's language id has hyphens replaced by underscores, for example "en-US" becomes
	// "en_US"; the locale set later reads characters 0-2 and 3-5 of this string, so it must be at
	// least five characters long.
	String cmtlanguage = vmuser.getLanguageId(null).replace('-', '_');
	String tuilanguage = MailboxManager.getDefaultPromptLanguageId(cmtlanguage);
	int greetingType = form.getGreetType();
	// Defaults to 2, the generated-prompt branch, but the value read from the greeting always
	// replaces it before use because a lookup failure returns early.
	int recordingType = 2;
	int ondemand = 0;
	int saywhenchanged = 0;
	String audioContent;

	Trace.log_str(
	    Trace.ENT_VMAIL,
	    8,
	    0,
	    "Languages *" + cmtlanguage + "* *" + tuilanguage + "*");

	// For a GDM box, generate the greeting for the GDM user
	if (mailbox.getType() == 1) {
	    // For a mailbox of type 1 the prompts are built for the GDM user from the session, and the
	    // generator is told it is a GDM box below.
	    vmuser = properties.getGdmUser();
	}

	try {
	    Trace.log_str(
		Trace.ENT_VMAIL,
		8,
		0,
		"Getting greeting " + greetingType);
	    greeting = mailbox.getGreeting(greetingType);
	    recordingType = greeting.getRecordingType();
	    greeting.getOId();
	    greeting.getSize();
	} catch (VMException vme) {
	    Trace.log_str(
		Trace.ENT_VMAIL,
		8,
		0,
		"Error: " + vme.getMessage());
	    // A failed greeting lookup returns flag 3 with the play error before any transmitter is
	    // touched.
	    result.setDecisionFlag(3);
	    result.setFeedback(resources.getMessage("playvm.err"));
	    return result;
	}
	
	// A recorded greeting whose audio id parses to 0 matches neither this branch nor the next one
	// and is played as generated prompts instead.
	if ((recordingType == 1) && (Integer.parseInt(greeting.getAudioOid())!= 0))
	  {
	    Trace.log_str(
			  Trace.ENT_VMAIL,
			  8,
			  0,
			  "Playing recorded greeting " + greeting.getAudioOid());
	    vveadList.add(new VVEAudioDocument(1, greeting.getAudioOid()));
	    
	  }
	
	
	else if (recordingType == 0)
	  {
		// Plays one fixed prompt file built from the prompt language, for example "en_US" gives
		// "en_US/AvCUEGreetings/AvCUEGreetingsen_US046.wav".
		vveadList.add(new VVEAudioDocument(2, tuilanguage + "/AvCUEGreetings/AvCUEGreetings" + tuilanguage + "046.wav"));
	    
	  }
	else 
	  {
	TUIGreetingGenerator tg = new TUIGreetingGenerator(tuilanguage, greetingType, vmuser.getUserId());
	tg.setGDM(mailbox.getType() == 1);
	tg.setExtension(vmuser.getUserPhoneNo());
	tg.setSpokenNameDN(vmuser.getSpokenNameDN());
	tg.setEnabledTill(greeting.getEnabledTillTime());
	// The generator returns prompt strings tagged by prefix; each is turned into a
	// VVEAudioDocument whose first argument picks the kind.
	promptList = tg.getPrompts();
	//Assemble the prompts into chunks we can codecast
	for (int index = 0; index < promptList.size(); index++) {
	  String s = (String)promptList.get(index);
	  // Each known prefix is stripped and the rest becomes the document content, for example
	  // "system:phone:1234" becomes kind 4 with "1234"; a string with any other prefix is dropped
	  // silently.
	  if (s.startsWith("vmfile:")) {
	    audioContent = s.substring("vmfile:".length());
	    vveadList.add(new VVEAudioDocument(2, audioContent));
	  } else if (s.startsWith("system:spokenname:")) {
	    audioContent = s.substring("system:spokenname:".length());
	    vveadList.add(new VVEAudioDocument(3, audioContent));
	  } else if (s.startsWith("system:phone:")) {
	    audioContent = s.substring("system:phone:".length());
	    vveadList.add(new VVEAudioDocument(4, audioContent));
	  } else if (s.startsWith("system:digits:")) {
	    audioContent = s.substring("system:digits:".length());
	    vveadList.add(new VVEAudioDocument(5, audioContent));
	  } else if (s.startsWith("system:date:")) {
	    audioContent = s.substring("system:date:".length());
	    vveadList.add(new VVEAudioDocument(6, audioContent));
	  } else if (s.startsWith("system:time:")) {
	    audioContent = s.substring("system:time:".length());
	    vveadList.add(new VVEAudioDocument(7, audioContent));
	  }
	}
	  }
	
	// The session's previous transmitter is shut down first, so a new play request replaces an
	// earlier one instead of running alongside it.
	SoundManager.shutdownInstance(soundTransmitter, false);
	
	try {
	  soundTransmitter =
	    new SoundTransmitter(
				 request.getServerName(),
				 request.getRemoteAddr(),
				 vveadList,
				 properties.getPhoneUsername(),
				 properties.getPhonePassword(),
				 VoiceMailUtil.constructFullURL(request, "/options/greetings.do", "submitType=AUTOSTOPPLAY"));
	  // Stored in the session before setup, so a later STOPPLAY can find and shut down this
	  // transmitter even if the steps below fail.
	  properties.setSoundTransmitter(soundTransmitter);
	  // set the system language
	  soundTransmitter.setLocale(new Locale(cmtlanguage.substring(0,2), cmtlanguage.substring(3,5)));
	  // register listener so the player can get feedback
	  soundTransmitter.setEventListener(
	      new SessionPlayerEventListener(
			     properties,
			     SessionProperties.TIMEOUT,
			     3600));
	  // The decision flag is set to 1 before start; if start throws, the catch blocks below
	  // replace it with 3.
	  soundTransmitter.setup();
	  
	  // As this action has not completed yet, we're to redirect to a
	  // waiting page. After configuring the media transmitter, re-direct
	  // the client to the progress waiting page associated with this
	  // message-player.
	  
	  result.setDecisionFlag(1);
	  soundTransmitter.start();
	} catch (SAXException nde) {
	  Trace.log_str(
			Trace.ENT_VMAIL,
			8,
			0,
			"SAXException: " + nde.getMessage());
	  result.setDecisionFlag(3);
	  result.setFeedback(
			     resources.getMessage("playvm.err.general")
			     + " SAXException: "
			     + nde.getMessage());
	} catch (IOException nde) {
		Trace.log_str(
			      Trace.ENT_VMAIL,
			      8,
			      0,
			      "IOException: " + nde.getMessage());
	  result.setDecisionFlag(3);
	  result.setFeedback(
			     resources.getMessage("playvm.err.general")
			     + " IOException: "
			     + nde.getMessage());
	} catch (VVException tgce) {
	  Trace.log_str(
			Trace.ENT_VMAIL,
			8,
			0,
			"VVException: " + tgce.getMessage());
	  result.setDecisionFlag(3);
	  // VVException text is shown as is; the other failures use localised messages.
	  result.setFeedback(tgce.getMessage());
	} catch (VVEException vve) {
	  Trace.log_str(
			Trace.ENT_VMAIL,
			8,
			0,
			"VVEException: " + vve.getMessage());
	  result.setDecisionFlag(3);
	  // Any VVEException is reported with the ports-busy message, whatever its cause.
	  result.setFeedback(resources.getMessage("playvm.err.ports.busy"));
	} catch (CiscoIPPhoneError cerror) {
	  Trace.log_str(
			Trace.ENT_VMAIL,
			8,
			0,
			"CiscoIPPhoneError: "
			+ cerror.getNumber()
			+ " "
			+ cerror.getMessage());
	  result.setDecisionFlag(3);
	  // Phone error numbers 1, 2 or 3, and 4 each get their own message, and every other number
	  // gets the unknown message; the general play error text is always appended.
	  if (cerror.getNumber() == 1) {
	      result.setFeedback(
			     resources.getMessage("playvm.err.1")
			     + " "
			     + resources.getMessage("playvm.err.general"));
	  } else if ((cerror.getNumber() == 2) || (cerror.getNumber() == 3)) {
	      result.setFeedback(
			     resources.getMessage("playvm.err.2-3")
			     + " "
			     + resources.getMessage("playvm.err.general"));
	  } else if (cerror.getNumber() == 4) {
	      result.setFeedback(
			     resources.getMessage("playvm.err.4")
			     + " "
			     + resources.getMessage("playvm.err.general"));
	  } else {
	      result.setFeedback(
			     resources.getMessage("playvm.err.unknown")
			     + " "
			     + resources.getMessage("playvm.err.general"));
	  }
	}
	
	return result;
    }

    /**
     * Stop playing the greeting
     */
    private VVPhoneLayerBase performStopPlay(
	ActionMapping mapping,
	OptionsForm form,
	HttpServletRequest request,
	HttpServletResponse response,
	GreetingActionPhoneLayer result,
	SessionProperties properties,
	boolean blnFA)
	throws IOException, ServletException, VVRedirectingTrap {

	HttpSession session = request.getSession();
	VVMessageResources resources = properties.getResources();
	SoundTransmitter soundTransmitter;

	soundTransmitter = properties.getSoundTransmitter();

	Trace.log_str(
	    Trace.ENT_VCMT,
	    1,
	    0,
	    "STOPPLAY request " + blnFA);
	
	// Shutdown the media transmitter as well as quiting out of the script
	if (
	    blnFA == true  &&
	    soundTransmitter != null ){
	  soundTransmitter.shutdown(false);
	}

	// In tutorial mode the user returns to the tutorial; otherwise flag 0 is shown.
	if (form.isTutorialMode()) {
	  throw new VVRedirectingTrap("tutorial");
	}
	
	result.setDecisionFlag(0);
	return result;
    }

    /**
     * Record the specified greeting
     */
    private VVPhoneLayerBase performRecord(
	ActionMapping mapping,
	OptionsForm form,
	HttpServletRequest request,
	HttpServletResponse response,
	GreetingActionPhoneLayer result,
	SessionProperties properties)
	throws IOException, ServletException, VVRedirectingTrap {

	VVMessageResources resources = properties.getResources();
	SoundReceiver soundReceiver = properties.getSoundReceiver();

	
      Trace.log_str(
              Trace.ENT_VCMT,
              1,
              0,
              "RECORD request");					
	
	// Any receiver left in the session from an earlier request is shut down before a new one is
	// built.
	SoundManager.shutdownInstance(soundReceiver, false);
	
	try
	  {
	    // The maximum recording length from MailboxManager is passed to the receiver and to its
	    // event listener; a failure reading it lands in the VMException catch below.
	    soundReceiver = new SoundReceiver(
	      request.getRemoteAddr(),
	      request.getServerName(),
	      properties.getPhoneUsername(),
	      properties.getPhonePassword(),
	      VoiceMailUtil.constructFullURL(request, "/options/greetings.do", "submitType=AUTOSTOPRECORD"), 
	      MailboxManager.getInstance().getMaxMsgRecordingLength());
	    // Stored in the session before setup so the later stop request can fetch the recorded
	    // audio from it.
	    properties.setSoundReceiver(soundReceiver);
	    soundReceiver.setEventListener(new SessionPlayerEventListener(
		properties, SessionProperties.TIMEOUT,
		MailboxManager.getInstance().getMaxMsgRecordingLength()));
	    soundReceiver.setup();
	    soundReceiver.start();
	    // Flag 2 is set only after setup and start both return; any failure leaves flag 3 instead.
	    result.setDecisionFlag(2);
	  }
	catch (VMException nfde)
	  {
	    result.setDecisionFlag(3);
	    // VMException here comes from reading the maximum recording length and is shown with the
	    // record error message.
	    result.setFeedback(resources.getMessage("recordvm.err") + " " + nfde.getMessage());
	  } catch (SAXException nde) {
	  Trace.log_str(
			Trace.ENT_VMAIL,
			8,
			0,
			"SAXException: " + nde.getMessage());
	  result.setDecisionFlag(3);
	  result.setFeedback(
			     resources.getMessage("recordvm.err")
			     + " SAXException: "
			     + nde.getMessage());
      } catch (IOException nde) {
	  Trace.log_str(
			Trace.ENT_VMAIL,
			8,
			0,
			"IOException: " + nde.getMessage());
	  result.setDecisionFlag(3);
	  result.setFeedback(
			     resources.getMessage("recordvm.err")
			     + " IOException: "
			     + nde.getMessage());
	} catch (VVException tgce) {
	  Trace.log_str(
			Trace.ENT_VMAIL,
			8,
			0,
			"VVException: " + tgce.getMessage());
	  result.setDecisionFlag(3);
	  result.setFeedback(tgce.getMessage());
	} catch (VVEException vve) {
	  Trace.log_str(
			Trace.ENT_VMAIL,
			8,
			0,
			"VVEException: " + vve.getMessage());
	  result.setDecisionFlag(3);
	  // The phone error handling below matches performListen, including the play error messages,
	  // even though this is a record request.
	  result.setFeedback(resources.getMessage("playvm.err.ports.busy"));
	} catch (CiscoIPPhoneError cerror) {
	  Trace.log_str(
			Trace.ENT_VMAIL,
			8,
			0,
			"CiscoIPPhoneError: "
			+ cerror.getNumber()
			+ " "
			+ cerror.getMessage());
	  result.setDecisionFlag(3);
	  if (cerror.getNumber() == 1) {
      result.setFeedback(
		     resources.getMessage("playvm.err.1")
		     + " "
		     + resources.getMessage("playvm.err.general"));
  } else if ((cerror.getNumber() == 2) || (cerror.getNumber() == 3)) {
      result.setFeedback(
		     resources.getMessage("playvm.err.2-3")
		     + " "
		     + resources.getMessage("playvm.err.general"));
  } else if (cerror.getNumber() == 4) {
      result.setFeedback(
		     resources.getMessage("playvm.err.4")
		     + " "
		     + resources.getMessage("playvm.err.general"));
  } else {
      result.setFeedback(
		     resources.getMessage("playvm.err.unknown")
		     + " "
		     + resources.getMessage("playvm.err.general"));
  }
 }
		
	
	return result;
    }

    /**
     * Stop recording the greeting
     */
    private VVPhoneLayerBase performStopRecord(
	ActionMapping mapping,
	OptionsForm form,
	HttpServletRequest request,
	HttpServletResponse response,
	GreetingActionPhoneLayer result,
	SessionProperties properties,
	boolean blnFA)
	throws IOException, ServletException, VVRedirectingTrap {

	HttpSession session = request.getSession();
	VVMessageResources resources = properties.getResources();
	SoundReceiver soundReceiver = properties.getSoundReceiver();
	Mailbox mailbox = properties.getMailboxInUse();
	VVEAudioDocument soundDocument = null;

	Trace.log_str(
	    Trace.ENT_VCMT,
	    1,
	    0,
	    "STOPRECORD request " + blnFA);

	// Stop the receiver and fetch the recorded audio
	if (soundReceiver != null) {
	  // Only an explicit STOPRECORD shuts the receiver; the audio document is fetched in both
	  // cases.
	  if (blnFA) {
	    soundReceiver.shutdown(false);
	  }
	  soundDocument = soundReceiver.getAudioDocument();
	}
	// No receiver in the session, or no document from it, gives flag 9 and the save error message
	// without touching the mailbox.
	if (soundDocument == null) {
	  result.setDecisionFlag(9);
	  result.setFeedback(resources.getMessage("greeting.saveerr"));
	  return result;
	}
		try {
		// recordings shorter than a second are discarded
		if (soundDocument.getDuration() < 1000L) {
			Trace.log_str(
				Trace.ENT_VCMT,
				1,
				0,
				"Deleting greeting, Duration (ms) " + soundDocument.getDuration());
			mailbox.deleteGreeting(form.getGreetType());
		} else {
			Trace.log_str(
			    Trace.ENT_VCMT,
			    1,
			    0,
			    "Saving greeting OID " + soundDocument.getId()
			    + " Length (bytes) " + soundDocument.getLength()
			    + " Duration (ms) " + soundDocument.getDuration()
			    + " for greeting type " + form.getGreetType());
			// Actually save the greeting
			mailbox.saveRecording(Integer.parseInt(soundDocument.getId()),
					      form.getGreetType(), soundDocument.getLength());
		}
	} catch (NumberFormatException nfe) {
		Trace.log_str(
				Trace.ENT_VCMT,
				1,
				0,
				"Error saving greeting " + nfe.getMessage());
		result.setDecisionFlag(3);
		result.setFeedback(resources.getMessage("greeting.saveerr"));
		return result;
	} catch (VMException vme) {
		Trace.log_str(
				Trace.ENT_VCMT,
				1,
				0,
				"Error saving greeting " + vme.getMessage());	
		result.setDecisionFlag(3);
		// Only the exact message "Mailbox full" adds the full-mailbox note to the save error.
		if (vme.getMessage().equals("Mailbox full")) {
			result.setFeedback(resources.getMessage("greeting.saveerr")
					+ " - " + resources.getMessage("playvm.ndr.locmbxfull"));
		}else {
			result.setFeedback(resources.getMessage("greeting.saveerr"));
			}
		return result;
	}

	
	// Reached only after a successful save or delete; an automatic stop reports that the recording
	// limit was reached, and no tutorial redirect happens on that path.
	if (blnFA == false)
	{
	  // If the recording limit was reached, report it
	  result.setDecisionFlag(3);
	  result.setFeedback(resources.getMessage("recordvm.err.limit"));
	}
	else
	  {
	  if (form.isTutorialMode()) 
	    {
	      throw new VVRedirectingTrap("tutorial");
	    }
	    // An explicit stop outside the tutorial returns flag 0, the same as performStopPlay.
	    result.setDecisionFlag(0);
	  }
	return result;
    }
}
