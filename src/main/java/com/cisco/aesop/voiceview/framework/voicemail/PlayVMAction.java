/*
 * Handles the requests of a voicemail playback screen on an IP phone. doPerform reads and clears
 * the form's submitType, then calls one handler and returns a freshly built PlayVMPhoneLayer whose
 * decision flag and feedback the handler has set. Playback handlers share the SoundTransmitter
 * kept in SessionProperties: LISTEN creates and stores it, and REWIND, PAUSE, FFWD, END and
 * RECONFIGURE act on whatever is stored. Other handlers change message status through the mailbox
 * in use, send faxes or resend an NDR, or prepare the session's SearchForm before a redirect trap
 * sends the user to the reply or forward flow.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMNotification;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voiceview.core.SoundManager;
import com.cisco.aesop.voiceview.core.SoundTransmitter;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;
import com.cisco.aesop.voiceview.core.VoiceMailUser;
import com.cisco.aesop.voiceview.framework.SessionPlayerEventListener;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;
import com.cisco.aesop.voiceview.framework.common.VVGatewayDirLookup;
import com.cisco.aesop.wf.vve.VVEAudioDocument;
import com.cisco.aesop.wf.vve.VVEException;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.xml.sax.SAXException;

/**
 * Struts action whose handlers all work on the message held in MediaForm, so RECONFIGURE or a skip
 * must load a message before LISTEN, SAVE, DELETE or the options handlers can use it.
 */
public class PlayVMAction
	extends VVActionBase
{
	/**
	 * Only the AUTOEND, END and DELETE branches return a handler's result; every other branch
	 * ignores what its handler returns and falls through to return the layer, so a handler
	 * returning null still yields the layer.
	 */
	@Override
	public VVPhoneLayerBase doPerform(
		ActionMapping mapping,
		ActionForm inform,
		HttpServletRequest request,
		HttpServletResponse response,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		MediaForm form = (MediaForm) inform;
		PlayVMPhoneLayer layer =
			PlayVMPhoneLayer.createPhoneLayer(props.getPhoneType(), props.getResources());

		// The value is read once and then cleared, so if this form instance is reused, a request
		// without a new submitType matches no branch and only returns the layer.
		String submitType = form.getSubmitType();
		form.setSubmitType("");

		// An empty or unknown submitType matches none of these branches, and the new layer is
		// returned with no decision flag set here.
		if ("RECONFIGURE".equals(submitType))
		{
			performReconfigure(mapping, form, request, response, layer, props);
		}
		else if ("AUTOEND".equals(submitType))
		{
			// AUTOEND is the URL handed to the SoundTransmitter in performListen, so it passes
			// finish=false and leaves the transmitter running; END passes true to shut it down.
			return performEnd(mapping, form, request, response, layer, props, false);
		}
		else if ("END".equals(submitType))
		{
			return performEnd(mapping, form, request, response, layer, props, true);
		}
		else if ("REWIND".equals(submitType))
		{
			performRewind(mapping, form, request, response, layer, props);
		}
		else if ("PAUSE".equals(submitType))
		{
			performPausePlay(mapping, form, request, response, layer, props);
		}
		else if ("FFWD".equals(submitType))
		{
			performFFwd(mapping, form, request, response, layer, props);
		}
		else if ("LISTEN".equals(submitType))
		{
			performListen(mapping, form, request, response, layer, props);
		}
		else if ("SAVE".equals(submitType))
		{
			performSave(mapping, form, request, response, layer, props);
		}
		else if ("MARKNEW".equals(submitType))
		{
			performMarkNew(mapping, form, request, response, layer, props);
		}
		else if ("DELETE".equals(submitType))
		{
			return performDelete(mapping, form, request, response, layer, props);
		}
		else if ("SKIPINBOX".equals(submitType))
		{
			// Leaves through a redirect without stopping any playback the stored transmitter may
			// still be doing.
			throw new VVRedirectingTrap("inbox");
		}
		else if ("SKIPNEXT".equals(submitType))
		{
			performSkipNext(mapping, form, request, response, layer, props);
		}
		else if ("SKIPPREV".equals(submitType))
		{
			performSkipPrev(mapping, form, request, response, layer, props);
		}
		else if ("OPTIONSMENU".equals(submitType))
		{
			performOptionsMenu(form, layer, props);
		}
		else if ("PRINTFAXSYSTEM".equals(submitType))
		{
			// The system option faxes to the user's stored default number, while PRINTFAXNUMBER
			// below uses the number typed into the form.
			String fax = props.getVmuser().getDefaultFaxPrintNumber();
			performPrintFaxSystem(form, layer, props, fax);
		}
		else if ("ENTERFAXNUMBER".equals(submitType))
		{
			layer.setDecisionFlag(4);
		}
		else if ("PRINTFAXNUMBER".equals(submitType))
		{
			String fax = form.getFaxNumber();
			performPrintFaxSystem(form, layer, props, fax);
		}
		else if ("REPLYMENU".equals(submitType))
		{
			layer.setDecisionFlag(2);
		}
		else if ("REPLY".equals(submitType))
		{
			// performReply only fills the SearchForm; the trap that follows is what moves the user
			// to the reply flow, so its return value is never used.
			performReply(mapping, form, request, response, layer, props);
			throw new VVRedirectingTrap("reply");
		}
		else if ("FORWARD".equals(submitType))
		{
			// Same pattern as REPLY: the SearchForm is set up first, then the trap redirects to
			// the forward flow.
			performForward(mapping, form, request, response, layer, props);
			throw new VVRedirectingTrap("forward");
		}
		else if ("RESEND".equals(submitType))
		{
			performResendNDR(mapping, form, request, response, layer, props);
		}

		return layer;
	}

	private VVPhoneLayerBase performReconfigure(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		SoundTransmitter sndtxer = props.getSoundTransmitter();
		// The sequence number indexes the filtered message list directly, so it must lie between
		// zero and the list size minus one; the skip handlers keep it in that range by wrapping.
		VoiceMailMessage wrapper =
			(VoiceMailMessage) props.getFilteredVoicemails().get(form.getSequenceNumber());
		Message msg = wrapper.getMessage();
		Trace.log_str(Trace.ENT_VCMT, 1, 0, "RECONFIGURE request " + msg.getMsgId());
		// Playback of the previous message is stopped before the form switches to the new one, so
		// audio from the old message does not keep playing.
		SoundManager.shutdownInstance(sndtxer, false);
		// Later LISTEN, SAVE, DELETE and options requests all read the message from the form, so
		// this is what makes them act on the newly selected message.
		form.setMessage(wrapper);
		return layer;
	}

	private VVPhoneLayerBase performEnd(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props,
		boolean finish)
		throws IOException, ServletException, VVRedirectingTrap
	{
		HttpSession session = request.getSession();
		VVMessageResources resources = props.getResources();
		SoundTransmitter sndtxer = props.getSoundTransmitter();
		Trace.log_str(Trace.ENT_VCMT, 1, 0, "END request " + finish);
		// Only an explicit END stops the transmitter; a null transmitter, which is possible if
		// LISTEN never ran, is skipped.
		if (finish && sndtxer != null)
			sndtxer.shutdown(false);
		layer.setDecisionFlag(0);
		return layer;
	}

	private VVPhoneLayerBase performListen(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		VVMessageResources resources = props.getResources();
		SoundTransmitter sndtxer = props.getSoundTransmitter();
		Message msg = form.getMessage().getMessage();

		VMUser vmuser = props.getVmuser();

		ArrayList docs = new ArrayList();

		// A language id such as "en-US" becomes "en_US" and is then mapped by MailboxManager to
		// the prompt language actually used for the separator file below.
		String mwiLang = vmuser.getLanguageId(null).replace('-', '_');
		mwiLang = MailboxManager.getDefaultPromptLanguageId(mwiLang);

		// For an NDR the audio is taken from the attached original message, and its length is also
		// what the event listener and the trace use below.
		if (form.getMessage().isNDR())
			msg = msg.getAttachment();

		String[] oids = msg.getValidAudioOids();

		// converting oids to Docs
		for (int i = 0; i < oids.length; i++)
		{
			// Parts whose OID is "-1" or "0" are skipped, so they add neither a document nor a
			// separator; for OIDs {"A", "-1", "B"} the list becomes A, separator, B.
			if (!oids[i].equals("-1") && !oids[i].equals("0")) // dont want to send invalid OIDs
			{
				// A separator prompt goes between two valid parts, so none follows the last one.
				// With the language "en_US", the separator path is
				// "en_US/AvAesopCustom/AvAesopCustomen_US019.wav".
				if (docs.size() > 0)
				{
					docs.add(
						new VVEAudioDocument(
							2,
								mwiLang + "/AvAesopCustom/AvAesopCustom" + mwiLang + "019.wav"));
				}
				VVEAudioDocument newdoc = new VVEAudioDocument(1, oids[i]);
				docs.add(newdoc);
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "Adding OID: " + oids[i]);
			}
		}

		// An empty list means no playable part was found, and the else branch shows the
		// unavailable message instead of starting a transmitter.
		if (docs.size() > 0)
		{
			// Playing state and flag 1 are set before the transmitter starts, and each catch below
			// overrides the flag with 5 when setup or start fails.
			form.setIsPaused(false);
			layer.setDecisionFlag(1);
			try
			{
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "Total play time " + msg.getLength());
				// The transmitter is given the server name, the phone's remote address, the audio
				// list, the phone credentials and an AUTOEND URL back to this action.
				sndtxer =
					new SoundTransmitter(
						request.getServerName(),
						request.getRemoteAddr(),
						docs,
						props.getPhoneUsername(),
						props.getPhonePassword(),
						VoiceMailUtil.constructFullURL(request, "/voicemail/playvm.do", "submitType=AUTOEND"));
				// Stored in the session before setup and start, so the stored transmitter is the
				// new one even when setup throws, and a later END or RECONFIGURE acts on it.
				props.setSoundTransmitter(sndtxer);
				// The listener receives the session timeout and the total message length, which
				// for an NDR is the attachment's length.
				sndtxer.setEventListener(
					new SessionPlayerEventListener(props, SessionProperties.TIMEOUT, msg.getLength()));
				sndtxer.setup();
				sndtxer.start();
				// Only traces the encoded END URL; nothing is sent to the response here.
				Trace.log_str(Trace.ENT_VCMT, 1, 0,
					response.encodeURL("/voicemail/playvm.do?submitType=END"));
			}
			catch (SAXException e)
			{
				// Each failure below shows feedback whose back softkey sends END, which shuts down
				// the transmitter stored above.
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "SAXException: " + e.getMessage());
				layer.setDecisionFlag(5);
				layer.setFeedback(
					resources.getMessage("playvm.err"),
					resources.getMessage("playvm.err.general") + " SAXException: " + e.getMessage(),
					resources.getMessage("softkey.back"),
					"/voicemail/playvm.do?submitType=END");
			}
			catch (IOException e)
			{
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "IOException: " + e.getMessage());
				layer.setDecisionFlag(5);
				layer.setFeedback(
					resources.getMessage("playvm.err"),
					resources.getMessage("playvm.err.general") + " IOException: " + e.getMessage(),
					resources.getMessage("softkey.back"),
					"/voicemail/playvm.do?submitType=END");
			}
			catch (VVException e)
			{
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "VVException: " + e.getMessage());
				layer.setDecisionFlag(5);
				layer.setFeedback(
					resources.getMessage("playvm.err"),
					e.getMessage(),
					resources.getMessage("softkey.back"),
					"/voicemail/playvm.do?submitType=END");
			}
			catch (VVEException e)
			{
				// A VVEException is always reported with the ports-busy text and not the exception
				// message.
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "VVEException: " + e.getMessage());
				layer.setDecisionFlag(5);
				layer.setFeedback(
					resources.getMessage("playvm.err"),
					resources.getMessage("playvm.err.ports.busy"),
					resources.getMessage("softkey.back"),
					"/voicemail/playvm.do?submitType=END");
			}
			catch (CiscoIPPhoneError e)
			{
				Trace.log_str(Trace.ENT_VCMT, 1, 0,
					"CiscoIPPhoneError: " + e.getNumber() + " " + e.getMessage());
				layer.setDecisionFlag(5);
				// Phone error numbers pick the text: 1 uses one key, 2 and 3 share one key, 4 has
				// its own key, and any other number uses the unknown key, each followed by the
				// general error text.
				if (e.getNumber() == 1)
				{
					layer.setFeedback(
						resources.getMessage("playvm.err"),
						resources.getMessage("playvm.err.1")
							+ " "
							+ resources.getMessage("playvm.err.general"),
						resources.getMessage("softkey.back"),
						"/voicemail/playvm.do?submitType=END");
				}
				else if (e.getNumber() == 2 || e.getNumber() == 3)
				{
					layer.setFeedback(
						resources.getMessage("playvm.err"),
						resources.getMessage("playvm.err.2-3")
							+ " "
							+ resources.getMessage("playvm.err.general"),
						resources.getMessage("softkey.back"),
						"/voicemail/playvm.do?submitType=END");
				}
				else if (e.getNumber() == 4)
				{
					layer.setFeedback(
						resources.getMessage("playvm.err"),
						resources.getMessage("playvm.err.4")
							+ " "
							+ resources.getMessage("playvm.err.general"),
						resources.getMessage("softkey.back"),
						"/voicemail/playvm.do?submitType=END");
				}
				else
				{
					layer.setFeedback(
						resources.getMessage("playvm.err"),
						resources.getMessage("playvm.err.unknown")
							+ " "
							+ resources.getMessage("playvm.err.general"),
						resources.getMessage("softkey.back"),
						"/voicemail/playvm.do?submitType=END");
				}

			}
		}
		else
		{
			// Reached when every OID was "-1" or "0", or when the message had no audio OIDs at
			// all.
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "No OIDs found");
			layer.setDecisionFlag(5);
			layer.setFeedback(
				resources.getMessage("playvm.err"),
				resources.getMessage("playvm.err.unavlbl"),
				resources.getMessage("softkey.back"),
				"/voicemail/playvm.do?submitType=END");
		}

		return layer;
	}

	private VVPhoneLayerBase performRewind(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		// Seeking does nothing without a stored transmitter, but the form is still set to playing
		// and flag 1 is still set.
		SoundTransmitter sndtxer = props.getSoundTransmitter();
		if (sndtxer != null)
			sndtxer.backward();
		form.setIsPaused(false);
		layer.setDecisionFlag(1);
		return null;
	}

	private VVPhoneLayerBase performPausePlay(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		SoundTransmitter sndtxer = props.getSoundTransmitter();
		// The form's paused flag is flipped even when no transmitter is stored, so it only mirrors
		// the transmitter while one exists.
		if (sndtxer != null)
			sndtxer.togglePlayPause();
		form.setIsPaused(!form.getIsPaused());
		layer.setDecisionFlag(1);
		return null;
	}

	private VVPhoneLayerBase performFFwd(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		// Same handling as rewind: the transmitter is moved forward if present, and playback is
		// shown as running.
		SoundTransmitter sndtxer = props.getSoundTransmitter();
		if (sndtxer != null)
			sndtxer.forward();
		form.setIsPaused(false);
		layer.setDecisionFlag(1);
		return null;
	}

	private VVPhoneLayerBase performSave(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		VVMessageResources resources = props.getResources();
		Message message = form.getMessage().getMessage();
		Trace.log_str(Trace.ENT_VCMT, 1, 0, "SAVE request");
		// Flag 5 is set before the mailbox call, so either the success or the failure feedback is
		// shown.
		layer.setDecisionFlag(5);
		try
		{
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Attempting to save message " + message.getMsgId());

			// The local status is set to 2 only after the mailbox save returns; if saveMessage
			// throws, the message keeps its old status.
			props.getMailboxInUse().saveMessage(message);
			message.setStatus(2);

			layer.setFeedback(
				resources.getMessage("playvm.save.title"),
				resources.getMessage("playvm.save.success"),
				resources.getMessage("softkey.inbox"),
				"/voicemail/vmList.do?submitType=AFTERMSGOPERATION");
			// Previous and next softkeys are added only on success; the failure screen offers just
			// the back key to END.
			addStandardSoftKeys(form, resources, layer, "");
		}
		catch (VMException e)
		{
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Save message error. " + e.getMessage());
			layer.setFeedback(
				resources.getMessage("playvm.save.title"),
				resources.getMessage("playvm.save.fail") + " " + e.getMessage(),
				resources.getMessage("softkey.back"),
				"/voicemail/playvm.do?submitType=END");
		}

		return layer;
	}

	private VVPhoneLayerBase performMarkNew(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		VVMessageResources resources = props.getResources();
		Message message = form.getMessage().getMessage();
		Trace.log_str(Trace.ENT_VCMT, 1, 0, "MARKNEW request");
		layer.setDecisionFlag(5);
		try
		{
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Attempting to new message " + message.getMsgId());

			// Mirrors performSave, but the message is saved as new and its local status becomes 1.
			props.getMailboxInUse().saveMessageAsNew(message);
			message.setStatus(1);

			layer.setFeedback(
				resources.getMessage("playvm.new.title"),
				resources.getMessage("playvm.new.success"),
				resources.getMessage("softkey.inbox"),
				"/voicemail/vmList.do?submitType=AFTERMSGOPERATION");
			addStandardSoftKeys(form, resources, layer, "");
		}
		catch (VMException e)
		{
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Mark message new error. " + e.getMessage());
			layer.setFeedback(
				resources.getMessage("playvm.new.title"),
				resources.getMessage("playvm.new.fail") + " " + e.getMessage(),
				resources.getMessage("softkey.back"),
				"/voicemail/playvm.do?submitType=END");
		}

		return layer;
	}

	private VVPhoneLayerBase performDelete(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		VVMessageResources resources = props.getResources();
		Message message = form.getMessage().getMessage();
		Trace.log_str(Trace.ENT_VCMT, 1, 0, "DELETE request");
		layer.setDecisionFlag(5);
		try
		{
			Trace.log_str(
				Trace.ENT_VCMT,
				1,
				0,
				"Attempting to delete message " + message.getMsgId());
			// The branch below is chosen by the status after deleteMessage returns: if it is
			// already 3, the list is told it is dirty and given the sequence number; otherwise the
			// status is set to 3 here and the plain list URL is used.
			props.getMailboxInUse().deleteMessage(message);
			
			if ( message.getStatus() == 3 )
			{
				// actually destroyed the message
				layer.setFeedback(
					resources.getMessage("playvm.delete.title"),
					resources.getMessage("playvm.delete.success"),
					resources.getMessage("softkey.inbox"),
					"/voicemail/vmList.do?submitType=AFTERMSGOPERATION&amp;masterListDirty=1"
						+ "&amp;seqNo="
						+ form.getSequenceNumber());
				// The same dirty marker is appended to the previous and next softkey URLs, so
				// every way back to the list carries it.
				addStandardSoftKeys(form, resources, layer, "&amp;masterListDirty=1");
			}
			else
			{
				message.setStatus(3);
	
				layer.setFeedback(
					resources.getMessage("playvm.delete.title"),
					resources.getMessage("playvm.delete.success"),
					resources.getMessage("softkey.inbox"),
					"/voicemail/vmList.do?submitType=AFTERMSGOPERATION");
				addStandardSoftKeys(form, resources, layer, "");
			}

		}
		catch (VMException e)
		{
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Delete message error. " + e.getMessage());
			layer.setFeedback(
				resources.getMessage("playvm.delete.title"),
				resources.getMessage("playvm.delete.fail") + " " + e.getMessage(),
				resources.getMessage("softkey.back"),
				"/voicemail/playvm.do?submitType=END");
		}

		return layer;
	}

	/**
	 * Adds previous and next softkeys that return to the list with a movement and the current
	 * sequence number, plus viewmarker, which performDelete sets to the dirty marker.
	 */
	private void addStandardSoftKeys(
		MediaForm form,
		VVMessageResources resources,
		PlayVMPhoneLayer layer,
		String viewmarker)
	{
		// With maxMails 5, sequence 0 gets only a next key, 4 only a previous key, and 2 both;
		// with maxMails 1 neither key is added.
		if (form.getSequenceNumber() != 0)
			layer.setFeedbackKey1(
				resources.getMessage("softkey.prevmsg"),
				"/voicemail/vmList.do?submitType=AFTERMSGOPERATION&amp;movement=MINUS1"
					+ "&amp;seqNo="
					+ form.getSequenceNumber()
					+ viewmarker);
		if (form.getSequenceNumber() < form.getMaxMails() - 1)
			layer.setFeedbackKey2(
				resources.getMessage("softkey.nextmsg"),
				"/voicemail/vmList.do?submitType=AFTERMSGOPERATION&amp;movement=ADD1"
					+ "&amp;seqNo="
					+ form.getSequenceNumber()
					+ viewmarker);
	}

	private VVPhoneLayerBase performSkipNext(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		int maxidx = form.getMaxMails();
		// With maxMails 5, sequence 4 wraps to 0; a maxMails of zero makes the modulo throw
		// ArithmeticException.
		int newidx = (form.getSequenceNumber() + 1) % maxidx; // allows wrap-around
		Trace.log_str(Trace.ENT_VMAIL, 1, 0, "next seq=" + newidx + ", max=" + maxidx);
		form.setSequenceNumber(newidx);

		// Reuses the RECONFIGURE path, which stops playback and loads the message at the new index
		// into the form.
		return performReconfigure(mapping, form, request, response, layer, props);
	}

	private VVPhoneLayerBase performSkipPrev(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		int maxidx = form.getMaxMails();
		// Adding maxIdx before subtracting keeps the operand non-negative, so with maxMails 5
		// sequence 0 wraps to 4 instead of -1.
		int newidx = (form.getSequenceNumber() + maxidx - 1) % maxidx; // allows wrap-around

		Trace.log_str(Trace.ENT_VMAIL, 1, 0, "prev seq=" + newidx + ", max=" + maxidx);
		form.setSequenceNumber(newidx);

		return performReconfigure(mapping, form, request, response, layer, props);
	}

	private VVPhoneLayerBase performReply(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		HttpSession session = request.getSession();
		// The SearchForm comes from the session and is reset first, so no recipients or flags from
		// an earlier search carry into the reply.
		SearchForm sform = SearchByNameAction.getForm(session);
		VoiceMailUser user = form.getMessage().getUser();
		String rid = user.getUniqueId();
		AesopEntity entity = null;

		sform.resetForm();
		sform.setReplyFlow(true);
		sform.setUrgent(form.getMessage().isUrgent());
		sform.setPryvate(form.getMessage().getMessage().isPrivate());
		sform.setAttachedMessage(form.getMessage());
		// External numbers are allowed only when the original message has no fax attachment.
		sform.setAllowExternalNumbers(!form.getMessage().getMessage().hasFaxAttachment());

		try
		{
			// The recipient is built from the original sender: type 1 gives a LocalUser, type 8 a
			// collection lookup, and any other type a blind address from the extension.
			if (user.getType() == 1)
			{
				// Keeps the text after the last '/', so "a/b/c" gives "c"; with no '/',
				// lastIndexOf returns -1 and the whole id is used.
				String tmpstr = rid.substring(rid.lastIndexOf('/') + 1);
				entity = new LocalUser(tmpstr, 1);
			}
			else if (user.getType() == 8)
			{
				String tmpstr = rid.substring(rid.lastIndexOf('/') + 1);
				ArrayList tmplist =
					AesopCollectionHelper.getCollectionById(
						tmpstr,
						64,
						null,
						null,
						4);
				// A null or empty lookup result leaves entity null, and the reply then starts with
				// no preselected recipient.
				if (tmplist != null && tmplist.size() > 0)
					entity = (AesopEntity) tmplist.get(0);
			}
			else
			{
				entity = new AesopBlindAddress(user.getExtension(), false);
			}

			if (entity != null)
			{
				// The entity passes through the gateway location conversion before it goes into
				// the selected list.
				VVGatewayDirLookup.convertCachedLocationInfoToRemoteUser(entity);
				sform.getSelectedList().add(entity);
			}
		}
		catch (AesopEntityException ex)
		{
			// On an entity error, only the stack trace is printed; nothing is added to the list,
			// and the reply flow still continues.
			ex.printStackTrace();
		}
		catch (AesopUnsupportedOpException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private VVPhoneLayerBase performForward(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		HttpSession session = request.getSession();
		VVMessageResources resources = props.getResources();
		SearchForm sform = SearchByNameAction.getForm(session);

		sform.resetForm();
		sform.setForwardFlow(true);
		sform.setAttachedMessage(form.getMessage());
		sform.setAllowExternalNumbers(!form.getMessage().getMessage().hasFaxAttachment());

		// When message expiry is mandatory, the user's own mailbox is put on the disallowed list,
		// and the addself error key is set for that list.
		if (MailboxManager.mandatoryMsgExpiry())
		{
			Mailbox mbox = props.getMailboxInUse();
			int mboxType = mbox.getType();
			String mboxOwner = mbox.getMailboxOwner();
			int count = 0;
			// At most two entries: the owner entity for mailbox type 0 or 1, then a blind address
			// for the mailbox; for other types the array is {blind address, null}.
			AesopEntity[] subject = new AesopEntity[2];
			String tmpstr = mboxOwner.substring(mboxOwner.lastIndexOf('/') + 1);
			try
			{
				if (mboxType == 0)
					subject[count++] = new LocalUser(tmpstr, 1);
				else if (mboxType == 1)
				{
					ArrayList tmplist =
						AesopCollectionHelper.getCollectionById(
							tmpstr,
							64,
							null,
							null,
							4);
					if (tmplist != null && tmplist.size() > 0)
						subject[count++] = (AesopEntity) tmplist.get(0);
				}
				// local entity

				subject[count++] =
					new AesopBlindAddress(
						AesopLocationHelper.getLocalLocationId(),
						mbox.getMailboxAddress());
			}
			catch (AesopCollectionException e)
			{
				e.printStackTrace();
			}
			catch (AesopUnsupportedOpException e)
			{
				e.printStackTrace();
			}
			catch (AesopEntityException e)
			{
				e.printStackTrace();
			}
			sform.setDisallowEntities(subject);
			sform.setDisallowEntitiesErrorMessage(resources.getMessage("playvm.err.mme.addself"));

		}

		return null;
	}

	/**
	 * Sends the message attached to the NDR again, addressed to the NDR's sender.
	 */
	private VVPhoneLayerBase performResendNDR(
		ActionMapping mapping,
		MediaForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		PlayVMPhoneLayer layer,
		SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		HttpSession session = request.getSession();
		VVMessageResources resources = props.getResources();
		Mailbox mbox = props.getMailboxInUse();
		VMAddress[] from = new VMAddress[1];
		Message msg = form.getMessage().getMessage();
		VMNotification ntfyrslt = null;

		if (msg != null)
		{
			// The NDR's sender address is captured before msg is replaced by the attachment,
			// because it is read from the NDR itself; a null message leaves both from[0] and msg
			// null.
			from[0] = msg.getSenderAddress();
			msg = msg.getAttachment();
		}

		String titlestr = resources.getMessage("sendmenu.resend.title");
		String oklabel = resources.getMessage("softkey.ok");
		String backurl = "/voicemail/playvm.do";

		// Flag 5 is set before sending, so one of the feedback screens below is always shown, each
		// with an OK key back to this action with no submitType.
		layer.setDecisionFlag(5);

		try
		{
			// A non-null notification means some recipients were not reached; its recipient and
			// reason arrays are read with the same index.
			ntfyrslt = mbox.sendMessage(msg, from);

			if (ntfyrslt != null)
			{
				// list the recipients that could not be reached with their reasons

				StringBuffer outerrmsg = new StringBuffer();
				AesopEntity entity;
				String nametxt;

				Object[] list = ntfyrslt.getRecipients();

				for (int i = 0; i < list.length; i++)
				{
					// Entries are joined as "name - reason", separated by ", ", so two failures
					// give "A - r1, B - r2".
					if (i > 0)
						outerrmsg.append(", ");
					entity = (AesopEntity) list[i];
					try
					{
						nametxt = VoiceMailUtil.getDisplayForAesopEntity(entity, resources);
						outerrmsg.append(nametxt);
					}
					catch (AesopEntityException e)
					{
						// If a display name cannot be built, the name is left out but the reason
						// is still appended, giving an entry like " - r2".
						e.printStackTrace();
					}
					String reason =
						VoiceMailUtil.getNDRText(ntfyrslt.getReasons()[i], resources);
					outerrmsg.append(" - " + reason);
				}

				layer.setFeedback(
					titlestr,
					resources.getMessage("sendmenu.sent.notify", outerrmsg.toString()),
					oklabel,
					backurl);
			}
			else
			{
				layer.setFeedback(
					titlestr,
					resources.getMessage("sendmenu.sent"),
					oklabel,
					backurl);
			}
		}
		catch (VMException e)
		{
			e.printStackTrace();
			layer.setFeedback(
				titlestr,
				resources.getMessage("sendmenu.sent.err") + " " + e.getMessage(),
				oklabel,
				backurl);
		}

		return null; // we have already handled layer generation
	}

	private void performOptionsMenu(
		MediaForm form,
		PlayVMPhoneLayer layer,
		SessionProperties props)
	{
		Message msg = form.getMessage().getMessage();
		VMUser vmuser = props.getVmuser();

		// The system fax option is shown only when the user has a non-empty default fax number.
		if (vmuser.getDefaultFaxPrintNumber().length() > 0)
			form.setShowSystemFaxOption(true);
		else
			form.setShowSystemFaxOption(false);

		form.setFaxNumber("");
		// For a type 8 message, the fax number field is prefilled with the sender; otherwise it is
		// cleared.
		if (msg.getType() == 8)
			form.setFaxNumber(msg.getSender());

		layer.setDecisionFlag(3);
	}

	private VVPhoneLayerBase performPrintFaxSystem(
		MediaForm form,
		PlayVMPhoneLayer layer,
		SessionProperties props,
		String faxNumber)
	{
		VVMessageResources resources = props.getResources();
		Message message = form.getMessage().getMessage();
		Trace.log_str(Trace.ENT_VCMT, 1, 0, "PRINTFAXSYSTEM request " + faxNumber);
		layer.setDecisionFlag(5);
		try
		{
			// The number is used as given, either the user's default or the one typed into the
			// form; on failure only the generic fax-fail text is shown, with a back key to END.
			props.getMailboxInUse().sendFax(message, faxNumber);
			layer.setFeedback(
				resources.getMessage("playvm.msg.options"),
				resources.getMessage("sendmenu.fax.queued"),
				resources.getMessage("softkey.inbox"),
				"/voicemail/vmList.do?submitType=AFTERMSGOPERATION");
			addStandardSoftKeys(form, resources, layer, "");
		}
		catch (VMException e)
		{
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Print fax error. " + e.getMessage());
			layer.setFeedback(
				resources.getMessage("playvm.msg.options"),
				resources.getMessage("sendmenu.fax.fail"),
				resources.getMessage("softkey.back"),
				"/voicemail/playvm.do?submitType=END");
		}
		return layer;
	}

}
