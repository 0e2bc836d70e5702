/*
 * Handles the commands of the phone's sequential voicemail playback screen. doPerform reads and
 * clears the form's submit type, then dispatches to a handler. Each handler drives the session's
 * SoundTransmitter, updates the MediaForm's message, paused and listened-fully state, and sets the
 * phone layer's decision flag and feedback fields, which the layer later uses to choose the screen
 * it draws. LISTEN builds the audio document list and starts a transmitter whose completion URL
 * re-enters this action as AUTOEND. SAVE and DELETE change the mailbox and show a feedback screen
 * whose softkey leads on to the next message or back through END.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voiceview.core.SoundManager;
import com.cisco.aesop.voiceview.core.SoundTransmitter;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;
import com.cisco.aesop.voiceview.framework.SessionPlayerEventListener;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;
import com.cisco.aesop.wf.vve.VVEAudioDocument;
import com.cisco.aesop.wf.vve.VVEException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.xml.sax.SAXException;

public class PlaySequentialVMAction extends VVActionBase {

	/**
	 * Dispatch the request according to the form's submit type.
	 *
	 * @param mapping The ActionMapping used to select this action
	 * @param form The ActionForm describing the form bean
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are populating
	 * @param sessionProperties The class containing the information about the VVPhoneLayer object
	 * @returns The VVPhoneLayerBase object.
	 *
	 */
	@Override
	public VVPhoneLayerBase doPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
  			HttpServletResponse response, SessionProperties sessionProperties)
		throws IOException, ServletException, VVRedirectingTrap {

		// Process the request parameters to see what we need to do...
		MediaForm mediaForm = (MediaForm) form;

		// A new layer is built on every request, and its decision flag starts at PRE_PLAYBACK, so
		// any handler that does not set the flag, such as RECONFIGURE or an unknown submit type,
		// gets the pre-playback screen.
		PlaySequentialVMPhoneLayer phoneLayer = PlaySequentialVMPhoneLayer.createPhoneLayer(sessionProperties.getPhoneType(),
			sessionProperties.getResources());

		String submitType = mediaForm.getSubmitType();
		// The form can live in the session (see getForm), so the type is cleared once read; a
		// later request that submits no type then falls through to the default screen instead of
		// repeating this command.
		mediaForm.setSubmitType("");
		
		// Only AUTOEND, END and DELETE return their handler's result. The other results are
		// discarded and phoneLayer is returned below, so the null returned by REWIND, PAUSE and
		// FFWD never reaches the caller. An empty or unknown type calls no handler.
		if ("RECONFIGURE".equals(submitType))
			performReconfigure(mapping, mediaForm, request, response, phoneLayer, sessionProperties);
		else if ("AUTOEND".equals(submitType))
			return performEnd(mapping, mediaForm, request, response, phoneLayer, sessionProperties, false);
		else if ("END".equals(submitType))
			return performEnd(mapping, mediaForm, request, response, phoneLayer, sessionProperties, true);
		else if ("REWIND".equals(submitType))
			performRewind(mapping, mediaForm, request, response, phoneLayer, sessionProperties);
		else if ("PAUSE".equals(submitType))
			performPausePlay(mapping, mediaForm, request, response, phoneLayer, sessionProperties);
		else if ("FFWD".equals(submitType))
			performFFwd(mapping, mediaForm, request, response, phoneLayer, sessionProperties);
		else if ("LISTEN".equals(submitType))
			performListen(mapping, mediaForm, request, response, phoneLayer, sessionProperties);
		else if ("SAVE".equals(submitType))
			performSave(mapping, mediaForm, request, response, phoneLayer, sessionProperties);
		else if ("DELETE".equals(submitType))
			return performDelete(mapping, mediaForm, request, response, phoneLayer, sessionProperties);

		return phoneLayer;
	}

	/**
	 * Return the MediaForm stored in the session, creating and storing one if none exists.
	 */
	public static MediaForm getForm(HttpSession session) {
		// The form is kept under the session key "MediaForm". The first call stores a new
		// instance, and later calls return that same instance.
		MediaForm mediaForm = (MediaForm) (session.getAttribute("MediaForm"));
		if (mediaForm == null) {
			mediaForm = new MediaForm();
			session.setAttribute("MediaForm", mediaForm);
		}
		return mediaForm;
	}

	/**
	 * Reconfigure the screen for the message selected by the form's sequence number.
	 *
	 */
	private VVPhoneLayerBase performReconfigure(ActionMapping mapping, MediaForm form, HttpServletRequest request,
		HttpServletResponse response, PlaySequentialVMPhoneLayer phoneLayer, SessionProperties sessionProperties) 
		throws IOException, ServletException, VVRedirectingTrap {

		request.getSession();
		
		SoundTransmitter soundTransmitter = sessionProperties.getSoundTransmitter();

		// Retrieve the message that we are currently playing.
		int messageNumber = form.getSequenceNumber();
		List messages = sessionProperties.getFilteredVoicemails();
		// The sequence number is a zero-based index into the filtered list, so a number outside
		// the list makes List.get throw IndexOutOfBoundsException.
		VoiceMailMessage vvmsg = (VoiceMailMessage)messages.get(messageNumber);
		Message msg = vvmsg.getMessage();

		Trace.log_str(Trace.ENT_VCMT, 1, 0, "RECONFIGURE request " + msg.getMsgId());

		// just shut down if we are playing...
		SoundManager.shutdownInstance(soundTransmitter, false);

		// A newly selected message counts as not yet heard. For type 50 messages the phone layer
		// hides SAVE, DELETE, FFWD and END until performEnd sets this flag back to true.
		form.setListenedFully(false);
		form.setMessage(vvmsg);

		return phoneLayer;
	}

	/**
	 * Guess what the playback screen state should be.
	 */
	private int guessPlaybackScreenState(PlaySequentialVMPhoneLayer phoneLayer, VoiceMailMessage message) {
		// Returns DURING_PLAYBACK whatever its arguments are, so REWIND, PAUSE, FFWD and a
		// successful LISTEN all show the during-playback screen.
		return PlaySequentialVMPhoneLayer.DURING_PLAYBACK;
	}

	/**
	 * Handle the END and AUTOEND commands.  Only END shuts down the sound transmitter.
	 *
	 */
	private VVPhoneLayerBase performEnd(ActionMapping mapping, MediaForm form, HttpServletRequest request,
		HttpServletResponse response, PlaySequentialVMPhoneLayer phoneLayer, SessionProperties sessionProperties, boolean finish) 
		throws IOException, ServletException, VVRedirectingTrap {

		request.getSession();
		sessionProperties.getResources();

		// This is null if LISTEN never stored a transmitter in the session, so the shutdown below
		// is guarded.
		SoundTransmitter soundTransmitter = sessionProperties.getSoundTransmitter();

		// finish is true for END and false for AUTOEND. AUTOEND is the completion URL handed to
		// the SoundTransmitter in performListen.
		Trace.log_str(Trace.ENT_VCMT, 1, 0, "END request " + finish);
		
		// just shut down if we are playing...
		if (finish && (soundTransmitter != null) )
			soundTransmitter.shutdown(false);

		// Both END and AUTOEND mark the message as fully heard. This unlocks the type 50 softkeys
		// on the pre-playback screen that the flag below selects.
		form.setListenedFully(true);

		// now is the time to signal that we have a decision screen.
		phoneLayer.setDecisionFlag(PlaySequentialVMPhoneLayer.PRE_PLAYBACK);

		return phoneLayer;
	}

	/**
	 * Handle LISTEN.  Builds the audio documents for the message and starts
	 * playback, or shows an error feedback screen.
	 *
	 */
	private VVPhoneLayerBase performListen(ActionMapping mapping, MediaForm form, HttpServletRequest request,
		HttpServletResponse response, PlaySequentialVMPhoneLayer phoneLayer, SessionProperties sessionProperties) 
		throws IOException, ServletException, VVRedirectingTrap {

		// create the array of the audio documents...
		VVMessageResources mrb = sessionProperties.getResources();
		// This value is replaced by the new transmitter created below before it is used.
		SoundTransmitter soundTransmitter = sessionProperties.getSoundTransmitter();
		VMUser vmuser = sessionProperties.getVmuser();
				
		Message msg = form.getMessage().getMessage();
		ArrayList vvedocs = new ArrayList();

		// Hyphens become underscores, so for example "en-US" becomes "en_US". The default prompt
		// language id derived from it names both the folder and the file of the guide prompt added
		// below.
		String prompt_locale = vmuser.getLanguageId(null).replace('-','_');
		prompt_locale = MailboxManager.getDefaultPromptLanguageId(prompt_locale);

		if (form.getMessage().isNDR()) {
			// For an NDR message, msg now refers to the attachment, so the OIDs, the logged length
			// and the listener's length all come from the attachment.
			msg = msg.getAttachment();
		}

		String oids[] = msg.getValidAudioOids();
	
		for (int i=0; i<oids.length; i++) {
			// OIDs "-1" and "0" are skipped. For example, {"A", "-1", "B"} yields [audio A,
			// prompt, audio B]. The prompt goes only between two valid OIDs, never first or last.
			if (!oids[i].equals("-1") && !oids[i].equals("0")) {
				// Insert a guide prompt between consecutive valid OIDs
				if (vvedocs.size() > 0)
					vvedocs.add(new VVEAudioDocument(2,
						prompt_locale+"/AvAesopCustom/AvAesopCustom" + prompt_locale + "019.wav"));

				vvedocs.add(new VVEAudioDocument(1, oids[i]));
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "Adding OID: " + oids[i]);
			}
		}

		// Play only if there is at least one valid OID
		if (vvedocs.size() > 0) {
			// If we have valid messages, assume we are in a playback state
			form.setIsPaused(false);

			// The flag is set before the transmitter starts; if any step below throws, its catch
			// block overrides it with FEEDBACK.
			phoneLayer.setDecisionFlag(guessPlaybackScreenState(phoneLayer, form.getMessage()));
			
			try {
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "Total play time " + msg.getLength());
				
				soundTransmitter = new SoundTransmitter(request.getServerName(), 
					request.getRemoteAddr(),
					vvedocs,
					sessionProperties.getPhoneUsername(),
					sessionProperties.getPhonePassword(),
					VoiceMailUtil.constructFullURL(request, "/voicemail/playsequential.do", "submitType=AUTOEND"));
				// The transmitter is stored in the session before setup and start, so REWIND,
				// PAUSE, FFWD and END reach this instance even if setup later throws.
				sessionProperties.setSoundTransmitter(soundTransmitter);
				// The listener gets the session, the session timeout and the message length; it is
				// attached before setup and start so that it is present from the beginning of
				// playback.
				soundTransmitter.setEventListener(new SessionPlayerEventListener(sessionProperties, SessionProperties.TIMEOUT, msg.getLength()));
				soundTransmitter.setup();
				soundTransmitter.start();

				Trace.log_str(Trace.ENT_VCMT, 1, 0, response.encodeURL("/voicemail/playsequential.do?submitType=END"));
			}
			catch(SAXException e) {
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "SAXException: " + e.getMessage());
				// Every failure replaces the playback screen with a feedback screen whose Back
				// softkey sends END. That returns to pre-playback and marks the message as
				// listened fully.
				phoneLayer.setDecisionFlag(PlaySequentialVMPhoneLayer.FEEDBACK);
				phoneLayer.setFeedback(mrb.getMessage("playvm.err"), mrb.getMessage("playvm.err.general") + " SAXException: " + e.getMessage(), 
					mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
			}
			catch(IOException e) {
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "IOException: " + e.getMessage());
				phoneLayer.setDecisionFlag(PlaySequentialVMPhoneLayer.FEEDBACK);
				phoneLayer.setFeedback(mrb.getMessage("playvm.err"), mrb.getMessage("playvm.err.general") + " IOException: " + e.getMessage(), 
					mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
			}
			catch(VVException e) {
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "VVException: " + e.getMessage());
				phoneLayer.setDecisionFlag(PlaySequentialVMPhoneLayer.FEEDBACK);
				phoneLayer.setFeedback(mrb.getMessage("playvm.err"), e.getMessage(),
					mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
			}
			catch (VVEException e) {
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "VVEException: " + e.getMessage());
				phoneLayer.setDecisionFlag(PlaySequentialVMPhoneLayer.FEEDBACK);
				// The exception text is not shown here; the ports-busy message is shown instead.
				phoneLayer.setFeedback(mrb.getMessage("playvm.err"), mrb.getMessage("playvm.err.ports.busy"),
					mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
			}
			catch(CiscoIPPhoneError e) {
				// Error number 1, numbers 2 or 3, and number 4 each choose their own text, and any
				// other number uses the unknown text. The general error text is always appended.
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "CiscoIPPhoneError: " + e.getNumber() + " " + e.getMessage());
				phoneLayer.setDecisionFlag(PlaySequentialVMPhoneLayer.FEEDBACK);
				// Prefix the general error text with a message for the error number.
				if (e.getNumber() == 1)
					phoneLayer.setFeedback(mrb.getMessage("playvm.err"), mrb.getMessage("playvm.err.1") + " " + mrb.getMessage("playvm.err.general"),
						mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
				else if (e.getNumber() == 2 || e.getNumber() == 3)
					phoneLayer.setFeedback(mrb.getMessage("playvm.err"), mrb.getMessage("playvm.err.2-3") + " " + mrb.getMessage("playvm.err.general"),
						mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
				else if (e.getNumber() == 4)
					phoneLayer.setFeedback(mrb.getMessage("playvm.err"), mrb.getMessage("playvm.err.4") + " " + mrb.getMessage("playvm.err.general"),
						mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
				else
					phoneLayer.setFeedback(mrb.getMessage("playvm.err"),  mrb.getMessage("playvm.err.unknown") + " " + mrb.getMessage("playvm.err.general"),
						mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
			}
		}
		else {
			// Reached when the OID array is empty or holds only "-1" and "0". The paused flag is
			// left as it was.
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "No OIDs found");
			phoneLayer.setDecisionFlag(PlaySequentialVMPhoneLayer.FEEDBACK);
			phoneLayer.setFeedback(mrb.getMessage("playvm.err"), mrb.getMessage("playvm.err.unavlbl"), 
				mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
		}

		return phoneLayer;
	}
	
	/**
	 * Handle REWIND.  Moves playback backward and clears the paused state.
	 *
	 */
	private VVPhoneLayerBase performRewind(ActionMapping mapping, MediaForm form, HttpServletRequest request,
		HttpServletResponse response, PlaySequentialVMPhoneLayer phoneLayer, SessionProperties sessionProperties) 
		throws IOException, ServletException, VVRedirectingTrap {
		
		SoundTransmitter soundTransmitter = sessionProperties.getSoundTransmitter();

		// With no transmitter, only the form and the screen state change.
		if (soundTransmitter != null)
			soundTransmitter.backward();
			
		// Rewinding resumes playback, so the prompt and the Pause/Play softkey are drawn as
		// playing.
		form.setIsPaused(false);

		phoneLayer.setDecisionFlag(guessPlaybackScreenState(phoneLayer, form.getMessage()));

		return null;
	}

	/**
	 * Handle PAUSE and PLAY.
	 *
	 */
	private VVPhoneLayerBase performPausePlay(ActionMapping mapping, MediaForm form, HttpServletRequest request,
		HttpServletResponse response, PlaySequentialVMPhoneLayer phoneLayer, SessionProperties sessionProperties) 
		throws IOException, ServletException, VVRedirectingTrap {

		SoundTransmitter soundTransmitter = sessionProperties.getSoundTransmitter();

		if (soundTransmitter != null)
			soundTransmitter.togglePlayPause();
			
		// toggle the paused state
		form.setIsPaused(!form.getIsPaused());

		phoneLayer.setDecisionFlag(guessPlaybackScreenState(phoneLayer, form.getMessage()));

		return null;
	}

	/**
	 * Handle FFWD.
	 *
	 */
	private VVPhoneLayerBase performFFwd(ActionMapping mapping, MediaForm form, HttpServletRequest request,
		HttpServletResponse response, PlaySequentialVMPhoneLayer phoneLayer, SessionProperties sessionProperties) 
		throws IOException, ServletException, VVRedirectingTrap {

		SoundTransmitter soundTransmitter = sessionProperties.getSoundTransmitter();

		if (soundTransmitter != null)
		{
			soundTransmitter.forward();
		}

		// As with REWIND, skipping forward leaves the screen in the playing state.
		form.setIsPaused(false);

		phoneLayer.setDecisionFlag(guessPlaybackScreenState(phoneLayer, form.getMessage()));

		return null;
	}

	/**
	 * Handle SAVE.
	 *
	 */
	private VVPhoneLayerBase performSave(ActionMapping mapping, MediaForm form, HttpServletRequest request,
		HttpServletResponse response, PlaySequentialVMPhoneLayer phoneLayer, SessionProperties sessionProperties) 
		throws IOException, ServletException, VVRedirectingTrap {
		
		VVMessageResources mrb = sessionProperties.getResources();

		VoiceMailMessage vvmsg = form.getMessage();
		Message msg = vvmsg.getMessage();
		// The status is read before any save call, so the branch below depends on the message's
		// state before this request.
		int orig_status = msg.getStatus();

		Trace.log_str(Trace.ENT_VCMT, 1, 0, "SAVE request");

		// The result is always shown on the feedback screen
		phoneLayer.setDecisionFlag(PlaySequentialVMPhoneLayer.FEEDBACK);

		try {
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Attempting to save message " + msg.getMsgId());

			// Type 50 messages with a status other than 100 or 4 are saved normally,
			// everything else is saved as an expired message.
			if ((msg.getType() == 50) && 
				(orig_status != 100) && 
				(orig_status != 4)) {
				// For example, type 50 with status 7 goes to saveMessage, while type 50 with
				// status 4, or any other type with any status, goes to saveExpiredMessage.
				sessionProperties.getMailboxInUse().saveMessage(msg);
			} else {
				sessionProperties.getMailboxInUse().saveExpiredMessage(msg);
			}

			// On success the softkey moves on through sequentialVM.do NEXT; on failure it returns
			// through END to this message's pre-playback screen.
			phoneLayer.setFeedback(mrb.getMessage("playvm.save.title"), mrb.getMessage("playvm.save.success"),
				mrb.getMessage("softkey.next"), "/voicemail/sequentialVM.do?submitType=NEXT");
		}
		catch(VMException e) {
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Save message error. " + e.getMessage());
			String extra_string = "";

			// A full mailbox is recognised only by this substring in the exception text, and in
			// that case the full-mailbox text is appended to the failure message.
			if( e.getMessage().indexOf("No space to save message") != -1)
			{
				extra_string = " " + mrb.getMessage("playvm.ndr.locmbxfull");
			}

			phoneLayer.setFeedback(mrb.getMessage("playvm.save.title"), mrb.getMessage("playvm.save.fail") + extra_string,
				mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
		}

		return phoneLayer;
	}

	/**
	 * Handle DELETE.
	 *
	 */
	private VVPhoneLayerBase performDelete(ActionMapping mapping, MediaForm form, HttpServletRequest request,
		HttpServletResponse response, PlaySequentialVMPhoneLayer phoneLayer, SessionProperties sessionProperties) 
		throws IOException, ServletException, VVRedirectingTrap {
		
		VVMessageResources mrb = sessionProperties.getResources();

		VoiceMailMessage vvmsg = form.getMessage();
		Message msg = vvmsg.getMessage();

		Trace.log_str(Trace.ENT_VCMT, 1, 0, "DELETE request");

		// The result is always shown on the feedback screen
		phoneLayer.setDecisionFlag(PlaySequentialVMPhoneLayer.FEEDBACK);

		try {
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Attempting to delete message " + msg.getMsgId());
			// On success the softkey moves on to the next message, because the deleted message can
			// no longer be shown.
			sessionProperties.getMailboxInUse().deleteMessage(msg);
			phoneLayer.setFeedback(mrb.getMessage("playvm.delete.title"), mrb.getMessage("playvm.delete.success"), 
				mrb.getMessage("softkey.next"), "/voicemail/sequentialVM.do?submitType=NEXT");
		}
		catch(VMException e) {
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Delete message error. " + e.getMessage());

			// Unlike SAVE, the failure screen appends the exception's own message to the failure
			// text.
			phoneLayer.setFeedback(mrb.getMessage("playvm.delete.title"), mrb.getMessage("playvm.delete.fail") + " " + e.getMessage(),
				mrb.getMessage("softkey.back"), "/voicemail/playsequential.do?submitType=END");
		}

		return phoneLayer;
	}

}
