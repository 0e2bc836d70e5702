/*
 * Steps a user through mailbox setup as a Struts action. Each request reads and clears the submit
 * type, updates TutorialForm, and sets a pageType that is copied into the phone layer's decision
 * flag to choose the next screen. Some steps also load data: the minimum PIN length, the PIN reset
 * status, the announcement-only setting, or the current greeting. Steps that end the tutorial
 * clear the mailbox's tutorial flag and redirect to "homepage". Mailboxes with a type other than 0
 * finish after the greeting or recording-type step.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.voicemail.Greeting;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VoiceMailGreeting;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class TutorialAction extends VVActionBase 
{
	
	/**
	 * @param map
	 * @param form
	 * @param request
	 * @param response
	 * @param properties
	 * @return VVPhoneLayerBase
	 * @throws VVRedirectingTrap
	 */
	public VVPhoneLayerBase doPerform(ActionMapping map,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		SessionProperties properties)
		throws IOException, ServletException, VVRedirectingTrap 
	{


		TutorialForm f = (TutorialForm)form;
		TutorialPhoneLayer pl = TutorialPhoneLayer.createPhoneLayer(properties.getPhoneType(),	properties.getResources());

		//Reading this variable from form, then clearing it
		String submitType = f.getSubmitType();
		// Cleared after reading, so a later request without a new submit type does not repeat this
		// step.
		f.setSubmitType(null);
  
		if ( "RECONFIGURE".equals(submitType) )
		{
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"RECONFIGURE requested");

			populateForm(f, request, properties);
			f.setPageType(0);

		}	
		else if ("TUTORIALINTRONEXT".equals(submitType) )
		{
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"TUTORIALINTRONEXT requested");
			f.setPageType(1);

		}
		else if ("SPOKENNAMESKIP".equals(submitType) )
		{
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"SPOKENNAMESKIP requested");

			// copy the mailbox's announcement-only setting to the form
			f.setAnnouncementOnlyFlag(properties.getMailboxInUse().isAnnouncementOnly());
			f.setPageType(2);

		}
		else if ("GREETINGSKIP".equals(submitType)  )
		{            
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"GREETINGSKIP requested");

			// Only type 0 mailboxes go on to the greeting screen, page 4. Any other type ends the
			// tutorial here.
			if (properties.getMailboxInUse().getType()!=0){
				// end of tutorial
				markInitialized(properties);
				throw new VVRedirectingTrap("homepage");
			}

			//regular mailbox
			populateFormHelper(f, properties);
			f.setPageType(4);

		}
		else if ("RECORDINGSKIP".equals(submitType)  )
		{            
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"RECORDING TYPE SKIP requested");

			if (properties.getMailboxInUse().getType()!=0){
				// end of tutorial
				markInitialized(properties);
				throw new VVRedirectingTrap("homepage");
			}

			// Type 0 mailboxes continue to page 3, the same page that PINCHANGED returns to.
			f.setPageType(3);

		}
		else if ("RECORDTYPECHANGED".equals(submitType) )
		{
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"RECORDTYPECHANGED requested");
			
			populateFormHelper(f, properties);
			f.setPageType(4);
		}
		else if ("RECORDINGTYPEROMTUTORIAL".equals(submitType) )
		{
			// A failed update is only logged inside performRecordTypeChange, so page 4 is shown
			// either way.
			performRecordTypeChange(f, request, properties, pl);
			f.setPageType(4);
		}
		else if ("PINCHANGED".equals(submitType) )
		{
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"PINCHANGED requested");

			f.setPageType(3);
			readPasswordStatus(f, request, properties);
		}
		else if ("PINSKIP".equals(submitType) )
		{
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"PINSKIP requested");
			// end of tutorial
			markInitialized(properties);
			throw new VVRedirectingTrap("homepage");
		}                
		// Every branch that does not throw reaches this line. An unrecognized submit type leaves
		// pageType unchanged, so the previous screen is drawn again.
		pl.setDecisionFlag(f.getPageType());
		return pl;
	}


	/**
	 * @param f
	 * @param request
	 * @param properties
	 */
	private void populateForm(TutorialForm f, HttpServletRequest request, SessionProperties properties) 
	{
		try {
			f.setMinPinLength(MailboxManager.getInstance().getMinPasswordLength());
		} catch (VMException e) {
			Trace.log_str(Trace.ENT_SESSION, 1, 0,"VMException reading minimum PIN length: " + e.getMessage());
			// If the mailbox manager cannot be read, a minimum PIN length of 3 is used.
			f.setMinPinLength(3);
		}
		
		readPasswordStatus(f, request, properties);
	}
	

	/**
	 * @param f
	 * @param request
	 * @param properties
	 */
	private void readPasswordStatus(TutorialForm f, HttpServletRequest request, SessionProperties properties) 
	{
		//Update the status of isPasswordExpired
		// a pending PIN reset means a forced change
		//
		boolean forceChange = properties.resetPin();
		// A pending PIN reset from the session properties marks the password as expired. Otherwise
		// the flag is cleared, so a stale true value from an earlier request does not remain.
		if (forceChange) {
			f.setPasswordExpired(true);
		} else {
			f.setPasswordExpired(false);
		}

	}
	
	
	/**
	 * @param properties
	 */
	private void markInitialized(SessionProperties properties) 
	{
		try {
			// A failure is only logged. Every caller still redirects to the home page afterwards.
			properties.getMailboxInUse().setTutorial(false);
		} catch (VMException e) {
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"VMException: While setting tutorial false " + e.getMessage());
		}
	
	}
	
	/**
	 * @param f
	 * @param request
	 * @param properties
	 * @param pl
	 */
	private void performRecordTypeChange(TutorialForm f, HttpServletRequest request, SessionProperties properties,
		TutorialPhoneLayer pl) 
	{
		Mailbox inbox = null;
		Greeting mg = null;
		VoiceMailGreeting vg = null;
		int rt;
		rt = f.getRecordingType();
		
		try
		{
		  inbox = properties.getMailboxInUse();
		  mg = inbox.getCurrentGreeting();
		  Trace.log_str(Trace.ENT_VMAIL, 4, 0,"GOT THE GREETING OBJECT");
		  vg = f.getGreeting();
		  // The values 0 and 1 are passed through unchanged. Any other value, such as 5 or -1, is
		  // saved as 2. The mailbox is updated before the form's greeting, so if the update
		  // throws, the form keeps its old recording type.
		  if ( 0==rt ){
		    mg.updateRecordingType(inbox,0);
		    vg.setRecordingType(0);
		  }
		  else if(1==rt) {
			mg.updateRecordingType(inbox,1);
			vg.setRecordingType(1);
		  }
		  else {
		  	mg.updateRecordingType(inbox,2);
			vg.setRecordingType(2);
		  }
		  Trace.log_str(Trace.ENT_VMAIL, 4, 0,"DONE WITH UPDATING THE RECORDING TYPE FOR THIS GREETING OBJECT");
		  f.setGreeting(vg);
		}
		catch (VMException e){
		  Trace.log_str(Trace.ENT_VMAIL, 4, 0,"Save error. "+e.getMessage());
		}

		
		
	}
	
	/**
	 * @param f
	 * @param properties
	 */
	public static void populateFormHelper(
		TutorialForm f,
		SessionProperties properties) 
	{
		Mailbox inbox = null;
		Greeting mg = null;
		int rt;
		
		
		rt = f.getRecordingType();
		
		try{
			inbox = properties.getMailboxInUse();
            mg=inbox.getCurrentGreeting();
			// On a VMException, the form keeps whatever greeting it held before.
			f.setGreeting(storeVGreeting(mg));
		}
		catch (VMException e) {
			Trace.log_str(Trace.ENT_VMAIL, 4, 0,"populate form helper error. "+e.getMessage());
		}
		
	}

	/**
	 * @param mg
	 */
	public static VoiceMailGreeting storeVGreeting(Greeting mg) 
	{
		// Copies the greeting's type, enabled-till time, recording type and mailbox id into a new
		// VoiceMailGreeting. It also keeps a reference to the Greeting itself, which the trace
		// below reads back.
		VoiceMailGreeting vg=null;
		vg= new VoiceMailGreeting();
		vg.setGreeting(mg);
		int type = mg.getType();
		vg.setType(type);
		
		long Time = mg.getEnabledTillTime();
		vg.setEnableTillTime(Time);
		Trace.log_str(Trace.ENT_VMAIL, 4, 0,"Enable Time for greeting type "+type+ "IS "+ Time);
		vg.setRecordingType(mg.getRecordingType());
		vg.setMailboxId(mg.getMailboxId());
		Trace.log_str(Trace.ENT_VMAIL, 1, 0,"Type: " + mg.getType());
		Trace.log_str(Trace.ENT_VMAIL, 1, 0,"Enabled Till Status: " + vg.getGreeting().getEnabledTillTime());
		
		return  vg;
	}

}
