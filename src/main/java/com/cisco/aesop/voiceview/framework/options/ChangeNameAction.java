/*
 * Runs the spoken-name option screen. Each request's submitType starts or stops playback of the
 * current name, or starts or stops recording a new one, and sets a decision flag on a
 * ChangeNamePhoneLayer that draws the next phone page. The SoundTransmitter or SoundReceiver
 * started by one request is kept in SessionProperties, so the later stop request, whether the
 * user's STOP or the AUTOSTOP callback URL, can find and shut it down. The form's tutorial flag
 * and feedback URL, set on the LISTEN or RECORD requests, decide whether a stop redirects to the
 * tutorial and where Back leads from a feedback page. Failures become a FEEDBACK page with a
 * localized message.
 */
package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voiceview.core.SoundManager;
import com.cisco.aesop.voiceview.core.SoundReceiver;
import com.cisco.aesop.voiceview.core.SoundTransmitter;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.framework.SessionPlayerEventListener;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVConfigurationAction;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;
import com.cisco.aesop.voiceview.framework.voicemail.VoiceMailUtil;
import com.cisco.aesop.wf.vve.VVEAudioDocument;
import com.cisco.aesop.wf.vve.VVEException;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.xml.sax.SAXException;

/**
 * Change name action class.
 * 
 */
public class ChangeNameAction extends VVConfigurationAction
{

	/**
	 * Action method for change name.
	 */
	@Override
	public VVPhoneLayerBase doPerformConfiguration(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response, SessionProperties sessionProperties)
			throws IOException, ServletException, VVRedirectingTrap
	{
		// A new layer is made for every request and starts at MENU_LISTEN_RECORD, so a null or
		// unmatched submitType falls through every branch and the menu is drawn.
		ChangeNamePhoneLayer phoneLayer = ChangeNamePhoneLayer
				.createPhoneLayer(sessionProperties.getPhoneType(),
						sessionProperties.getResources());
		OptionsForm changeNameForm = (OptionsForm) form;
		
		String subType = changeNameForm.getSubmitType();
		// The value is read and then cleared, so it drives only this request's dispatch.
		changeNameForm.setSubmitType(null);
		
		if ("LISTEN".equals(subType)) // user hit listen at main menu of
                                      // changeName
		{
			// Only the LISTEN and RECORD entry points populate the form; the stop branches rely on
			// the feedback URL and tutorial flag already stored on the form.
			this.populateForm(changeNameForm, request, sessionProperties);
			this.performListen(mapping, changeNameForm, request, response,
					phoneLayer, sessionProperties);
		}
		else if ("LISTENFROMTUTORIAL".equals(subType)) // user hit listen from the tutorial
		{
			this.populateFormForTutorial(changeNameForm, request, sessionProperties);
			this.performListen(mapping, changeNameForm, request, response,
					phoneLayer, sessionProperties);
		}
		else if ("AUTOSTOPPLAY".equals(subType)) // playback has ended
		{
			// AUTOSTOPPLAY is the callback URL given to the transmitter in performListen; false
			// tells performStopPlay not to shut the transmitter down itself.
			this.performStopPlay(mapping, changeNameForm, request, response,
					phoneLayer, sessionProperties, false);
		}
		else if ("STOPPLAY".equals(subType)) // user pressed end during playback
		{
			// STOPPLAY comes from the End softkey on the listening page; true makes
			// performStopPlay shut down the stored transmitter.
			this.performStopPlay(mapping, changeNameForm, request, response,
					phoneLayer, sessionProperties, true);
		}
		else if ("RECORD".equals(subType)) // user hit record at main menu
		{
			this.populateForm(changeNameForm, request, sessionProperties);
			this.performRecord(mapping, changeNameForm, request, response,
					phoneLayer, sessionProperties);
		}		
		else if ("RECORDFROMTUTORIAL".equals(subType)) // user hit record from the tutorial
		{
			this.populateFormForTutorial(changeNameForm, request, sessionProperties);
			this.performRecord(mapping, changeNameForm, request, response,
					phoneLayer, sessionProperties);
		}		
		else if ("AUTOSTOPRECORD".equals(subType))// recording has hit limit
		{
			// AUTOSTOPRECORD is the callback URL given to the receiver in performRecord; the saved
			// recording then ends on the limit feedback page.
			this.performStopRecord(mapping, changeNameForm, request, response,
					phoneLayer, sessionProperties, false);
		}
		else if ("STOPRECORD".equals(subType)) // user pressed stop during
                                                    // recording
		{
			// STOPRECORD comes from the Stop softkey on the recording page; true makes
			// performStopRecord shut down the receiver before reading its audio.
			this.performStopRecord(mapping, changeNameForm, request, response,
					phoneLayer, sessionProperties, true);
		}
		
		// The perform methods change this same layer object, so their return values are not needed
		// here; a VVRedirectingTrap thrown by a stop handler skips this return.
		return phoneLayer;
		
	}

	
	/**
	 * set up changeNameForm for normal case
	 * @param form
	 * @param request
	 * @param sessionProperties
	 */
	private void populateForm(OptionsForm form, HttpServletRequest request,
			SessionProperties sessionProperties)
	{
		// The feedback page's Back softkey uses this URL, so errors outside the tutorial lead back
		// to this action with no submitType, which draws the menu.
		form.setFeedbackUrl("/options/changeName.do");
		// The stop handlers read this flag to choose between returning to the menu and throwing
		// the tutorial redirect.
		form.setTutorialMode(false);
		populateFormCommon(form, request, sessionProperties);
	}

	
   /**
	 * set up changeNameForm for the case of being called from 
	 * the tutorial
	 * @param form
	 * @param request
	 * @param sessionProperties
	 */
	private void populateFormForTutorial(OptionsForm form, HttpServletRequest request,
			SessionProperties sessionProperties)
	{
		// In tutorial mode, Back on a feedback page goes to the tutorial instead of the
		// change-name menu.
		form.setFeedbackUrl("/voicemail/tutorial.do");
		form.setTutorialMode(true);
		populateFormCommon(form, request, sessionProperties);
	}

	
	/**
	 * set up changeNameForm, non-differentiated logic
	 * @param form
	 * @param request
	 * @param sessionProperties
	 */
	private void populateFormCommon(OptionsForm form, HttpServletRequest request,
			SessionProperties sessionProperties)
	{
		// VVUtil.breakSeconds splits the 10 seconds into an array whose elements [0] and [1]
		// become message arguments on the recording page; 10 is also the value passed to the
		// SoundReceiver in performRecord.
		form.setRecordingLength
		      (VVUtil.breakSeconds(10L));
	}

	/**
	 * Play user's spoken name.
	 */
	private VVPhoneLayerBase performListen(ActionMapping mapping,
			OptionsForm form, HttpServletRequest request,
			HttpServletResponse response, ChangeNamePhoneLayer layer,
			SessionProperties sessionProperties) throws IOException,
			ServletException, VVRedirectingTrap
	{
		// Gets the result by starting a SoundTransmitter that streams the spoken-name audio to the
		// phone and setting LISTENING; each failure instead sets FEEDBACK with a message.
		VVMessageResources messages = sessionProperties.getResources();
		VMUser vmuser = sessionProperties.getVmuser();
		SoundTransmitter transmitter = sessionProperties.getSoundTransmitter();

		/*
		 * Play the name of personal mailbox or GDM, depending
		 * on what is being checked.
		 */
		
		if(sessionProperties.getMailboxInUse().getType() == 1)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
		                           "Spoken name for GDM user");
			// With a mailbox type of 1, playback uses the GDM user's spoken name instead of the
			// session user's.
			vmuser = sessionProperties.getGdmUser();
		}
		else 
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
					"Spoken name for personal mailbox user");
		}
		
		// The user may not have recorded a name yet.
		if (vmuser.getSpokenNameDN() == null) {
			// No name recorded means nothing to play: the feedback page is shown, and the earlier
			// transmitter is left untouched because this return comes before the shutdown.
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
			"No recorded name");
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			layer.setFeedback(messages.getMessage("options.rn.norec"));
			return layer;
		}
		
		Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
		"Spoken name url: "+vmuser.getSpokenNameDN());

		// Any transmitter left from an earlier playback is shut down before a new one replaces it
		// in the session.
		SoundManager.shutdownInstance(transmitter, false);

		try
		{
			ArrayList urlArray = new ArrayList();
			// Spaces in the spoken-name URL are replaced with '+' before it is handed to the audio
			// document.
			urlArray.add(new VVEAudioDocument(3,
					vmuser.getSpokenNameDN().replace(' ', '+')));

			// The callback URL carries submitType=AUTOSTOPPLAY, so when playback ends, the phone
			// calls this action again and performStopPlay runs with userCallsUs false.
			transmitter = new SoundTransmitter(request.getServerName(), request
					.getRemoteAddr(), urlArray, sessionProperties
					.getPhoneUsername(), sessionProperties.getPhonePassword(),
					VoiceMailUtil.constructFullURL(request, "/options/changeName.do",
							"submitType=AUTOSTOPPLAY"));

			// The transmitter is stored before setup and start, so a STOPPLAY request can reach it
			// while playback runs.
			sessionProperties.setSoundTransmitter(transmitter);

			transmitter.setEventListener(new SessionPlayerEventListener(
					sessionProperties, SessionProperties.TIMEOUT,
					10));

			transmitter.setup(); // If setup fails for any reason, we can trap
			// the exception

			// NOTE: layer.decisionFlag MUST be set before transmitter.start()
			// is called, since playback may already have stopped by the time
			// start() returns and the page would otherwise never change.
			layer.setDecisionFlag(ChangeNamePhoneLayer.LISTENING);

			// If start throws, the catch blocks below replace the LISTENING flag with FEEDBACK.
			transmitter.start();
		}
		catch (SAXException e)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
					"SAXException: " + e.getMessage());
			// Each catch sets FEEDBACK and appends the exception type and message to the general
			// playback error text.
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			layer.setFeedback(messages.getMessage("playvm.err.general") + 
			                   " SAXException: " + e.getMessage());
		}
		catch (IOException e)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
					"IOException: " + e.getMessage());
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			layer.setFeedback(messages.getMessage("playvm.err.general") + 
			                   " IOException: " + e.getMessage());
		}
		catch (VVException e)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
					"VVException: " + e.getMessage());
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			// VVException comes packed with a message already
			layer.setFeedback(e.getMessage());
		}
		catch (VVEException exc)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
					"VVEException: " + exc.getMessage());
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			// Any VVEException is reported with the ports-busy message, whatever its own text.
			layer.setFeedback(messages.getMessage("playvm.err.ports.busy"));
		}
		catch (CiscoIPPhoneError exc)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
					"CiscoIPPhoneError: " + exc.getNumber() + " "
							+ exc.getMessage()); 
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			
            // Error number 1, numbers 2 or 3, and number 4 each pick their own message key, and
            // any other number uses the unknown key; the general playback error text is always
            // appended after a space.
            if (exc.getNumber() == 1) {
                layer.setFeedback(messages.getMessage("playvm.err.1")
				  + " " + messages.getMessage("playvm.err.general"));
            } else if (exc.getNumber() == 2 || exc.getNumber() == 3) {
                layer.setFeedback(messages.getMessage("playvm.err.2-3")
				  + " " + messages.getMessage("playvm.err.general"));
            } else if (exc.getNumber() == 4) {
                layer.setFeedback(messages.getMessage("playvm.err.4")
				  + " "+ messages.getMessage("playvm.err.general"));
            } else {
            	layer.setFeedback(messages.getMessage("playvm.err.unknown")
 				  + " "+ messages.getMessage("playvm.err.general"));
            }
		}
		
		// Returns LISTENING on success, otherwise FEEDBACK with the message set above.
		return layer;
	}

	/**
	 * Stop playback of mailbox user's spoken name.
	 */
	private VVPhoneLayerBase performStopPlay(ActionMapping mapping,
			OptionsForm form, HttpServletRequest request,
			HttpServletResponse response, ChangeNamePhoneLayer layer,
			SessionProperties sessionProperties, boolean userCallsUs)
			throws IOException, ServletException, VVRedirectingTrap
	{
		request.getSession();
		sessionProperties.getResources();

		// May be null if no playback was ever started in this session.
		SoundTransmitter transmitter = sessionProperties.getSoundTransmitter();

		Trace.log_str(Trace.ENT_VCMT, 1, 0, "STOPPLAY request " + userCallsUs);

		// Only a user stop shuts the transmitter down; on AUTOSTOPPLAY the transmitter itself
		// reported that playback ended.
		if (userCallsUs) {
			if( transmitter != null ) {
				transmitter.shutdown(false);
			}
		}
    
        // In tutorial mode no page is drawn from this layer; the VVRedirectingTrap carrying
        // "tutorial" leaves the method instead.
        if (form.isTutorialMode()) { 
            throw new VVRedirectingTrap("tutorial");
        }
        else
        {
            layer.setDecisionFlag(ChangeNamePhoneLayer.MENU_LISTEN_RECORD);
        }
        
		return layer;
	}

	/**
	 * Record mailbox user's spoken name.
	 */
	private VVPhoneLayerBase performRecord(ActionMapping mapping,
			OptionsForm  form,  HttpServletRequest request,
			HttpServletResponse response,
			ChangeNamePhoneLayer layer,
			SessionProperties sessionProperties) throws IOException,
			ServletException, VVRedirectingTrap
	{
		// Gets the result by starting a SoundReceiver that records from the phone and setting
		// RECORDING; each failure instead sets FEEDBACK with a message.
		VVMessageResources messages = sessionProperties.getResources();

		SoundReceiver receiver = sessionProperties.getSoundReceiver();

		Trace.log_str(Trace.ENT_VCMT, 1, 0, "RECORD request");

		// Any receiver from an earlier recording is shut down before it is replaced.
		SoundManager.shutdownInstance(receiver, false);

		try
		{
			// The callback URL carries submitType=AUTOSTOPRECORD, so when the receiver stops on
			// its own, this action runs performStopRecord with userCallsUs false.
			receiver = new SoundReceiver(request.getRemoteAddr(), request
					.getServerName(), sessionProperties.getPhoneUsername(),
					sessionProperties.getPhonePassword(), VoiceMailUtil
							.constructFullURL(request, "/options/changeName.do",
									"submitType=AUTOSTOPRECORD"),
                                        10);

			// Stored before setup and start so STOPRECORD and AUTOSTOPRECORD can fetch it and read
			// its audio document.
			sessionProperties.setSoundReceiver(receiver);

			receiver.setEventListener(new SessionPlayerEventListener(sessionProperties,
							SessionProperties.TIMEOUT,
							10));
			receiver.setup(); // If setup fails for any reason, we can trap the
								// exception

			receiver.start();

			// Unlike in performListen, the RECORDING flag is set only after start() returns
			// without an exception.
			layer.setDecisionFlag(ChangeNamePhoneLayer.RECORDING);
		}
		catch (SAXException e)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, "SAXException: "
					+ e.getMessage());
			// Setup and start failures use the recordvm.err text followed by the exception type
			// and message.
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			layer.setFeedback(messages.getMessage("recordvm.err")
					+ " SAXException: " + e.getMessage());
		}
		catch (IOException e)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, "IOException: "
					+ e.getMessage());
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			layer.setFeedback(messages.getMessage("recordvm.err")
					+ " IOException: " + e.getMessage());
		}
		catch (VVException e)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, "VVException: "
					+ e.getMessage());
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			layer.setFeedback(e.getMessage());
		}
		catch (VVEException exc)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, "VVEException: "
					+ exc.getMessage());
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			// As in playback, any VVEException is shown as ports busy.
			layer.setFeedback(messages.getMessage("playvm.err.ports.busy"));
		}
		catch (CiscoIPPhoneError exc)
		{
			Trace.log_str(Trace.ENT_VMAIL, 8, 0, 
					"CiscoIPPhoneError: " + exc.getNumber() + " "
							+ exc.getMessage());
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			
            // Same mapping from phone error number to message key as in performListen, with the
            // general playback error text appended.
            if (exc.getNumber() == 1) {
                layer.setFeedback(messages.getMessage("playvm.err.1")
				  + " " + messages.getMessage("playvm.err.general"));
            } else if (exc.getNumber() == 2 || exc.getNumber() == 3) {
                layer.setFeedback(messages.getMessage("playvm.err.2-3")
				  + " " + messages.getMessage("playvm.err.general"));
            } else if (exc.getNumber() == 4) {
                layer.setFeedback(messages.getMessage("playvm.err.4")
				  + " "+ messages.getMessage("playvm.err.general"));
            } else {
            	layer.setFeedback(messages.getMessage("playvm.err.unknown")
 				  + " "+ messages.getMessage("playvm.err.general"));
            }
		}
		
		return layer;
	}

	/**
	 * Stop recording and save the recorded audio as the spoken name.
	 * userCallsUs is true when the user pressed stop, false when the
	 * recording limit was reached.
	 */
	private VVPhoneLayerBase performStopRecord(ActionMapping mapping,
			OptionsForm form, HttpServletRequest request,
			HttpServletResponse response, ChangeNamePhoneLayer layer,
			SessionProperties sessionProperties, boolean userCallsUs)
			throws IOException, ServletException, VVRedirectingTrap
	{
		request.getSession();
		VVMessageResources messages = sessionProperties.getResources();
		SoundReceiver receiver = sessionProperties.getSoundReceiver();

		// Stays null when the session holds no receiver, which leads to the save-error page below.
		VVEAudioDocument vvmsg = null;

		Trace
				.log_str(Trace.ENT_VCMT, 1, 0, "STOPRECORD request "
						+ userCallsUs);

		if (receiver != null)
		{
			// if the user pushed stop, the receiver has to be shut down
			// manually
			if(userCallsUs == true)
			{
				receiver.shutdown(false);
			}

			// On a limit stop the receiver has already stopped, so its audio document is read
			// without a shutdown.
			vvmsg = receiver.getAudioDocument();
		}

		// Nothing is saved when there is no audio; the user sees options.rn.saveerr and no
		// redirect happens, even in tutorial mode.
		if (vvmsg == null)
		{
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "No recorded audio to save");
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			layer.setFeedback(messages.getMessage("options.rn.saveerr"));
			return layer;
		}

		try
		{
			// The document id must parse as an int; for example "1234" is saved as 1234, while a
			// non-numeric id throws NumberFormatException and ends on the save-error page.
			int updatedId = Integer.parseInt(vvmsg.getId());
			Trace.log_str(Trace.ENT_VCMT, 1, 0, 
					"Saving spoken name: " + updatedId);

			VMUser vmuser = sessionProperties.getVmuser();
			// Saved for the owner of the session user's current mailbox, which is the GDM while the
			// GDM mailbox is in use, so listening and recording act on the same name.
			vmuser.setSpokenName(updatedId, "G711");
		}
		catch (NumberFormatException e)
		{
			// Both failure types show options.rn.saveerr followed by the exception message and
			// return before the limit and tutorial handling.
			Trace.log_str(Trace.ENT_VCMT, 1, 0, 
					"Error saving spoken name "	+ e.getMessage());
			
			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			layer.setFeedback(messages.getMessage("options.rn.saveerr") + " " + e.getMessage());
			return layer;
		}
		catch (VMException e)
		{
			Trace.log_str(Trace.ENT_VCMT, 1, 0,
					"Error saving spoken name " + e.getMessage());

			layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
			layer.setFeedback(messages.getMessage("options.rn.saveerr") + " " + e.getMessage());
			return layer;
		}
        // After a save triggered by the limit, the user sees the limit message instead of the menu
        // or tutorial; Back then follows the form's feedback URL, which is tutorial.do in tutorial
        // mode.
        if (userCallsUs == false) 
        {
            layer.setDecisionFlag(ChangeNamePhoneLayer.FEEDBACK);
            layer.setFeedback(messages.getMessage("recordvm.err.limit"));
            return layer;
        }
        // Only a user stop that saved successfully gets here; tutorial mode redirects, otherwise
        // the menu is drawn again.
        if (form.isTutorialMode()) { 
            throw new VVRedirectingTrap("tutorial");
        }
        else
        { 
            layer.setDecisionFlag(ChangeNamePhoneLayer.MENU_LISTEN_RECORD);
        }
        return layer;
	}
}
