package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.MsgInfo;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMNotification;
import com.cisco.aesop.voicemail.VMSysdbTimeZone;
import com.cisco.aesop.voiceview.core.SoundManager;
import com.cisco.aesop.voiceview.core.SoundReceiver;
import com.cisco.aesop.voiceview.core.SoundTransmitter;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.framework.SessionPlayerEventListener;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;
import com.cisco.aesop.voiceview.framework.datepicker.DatePickerAction;
import com.cisco.aesop.voiceview.framework.datepicker.DatePickerForm;
import com.cisco.aesop.wf.vve.VVEAudioDocument;
import com.cisco.aesop.wf.vve.VVEException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.xml.sax.SAXException;

/**
 * Action class for /voicemail/sendMenuStage3.do url.  This url is part of the
 * send menu flow.
 */
public class SendMenuStage3Action extends VVActionBase {

    public SendMenuStage3Action()
    {
        super();
    }

    /**
     * Handle request post authentication.
     *
     * @param mapping Action mapping
     * @param form The ActionForm for this class: SearchForm
     * @param request The request
     * @param response The response
     * @param sp The SessionProperties
     * @return The appropriate PhoneLayer subclass
     */
    @Override
    public VVPhoneLayerBase doPerform(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response,
            SessionProperties sp)
            throws IOException, ServletException, VVRedirectingTrap
    {
        HttpSession session = request.getSession();
        SearchForm sf = (SearchForm) form;

        VVMessageResources res = sp.getResources();

        // Allocate the phone layer - same for all calls to this action
        SendNewMessagePhoneLayer layer = SendNewMessagePhoneLayer.createPhoneLayer(
                sp.getPhoneType(), sp.getResources());

        // Get submitType so we can reset it.
        String submitType = sf.getSubmitType();
        // Cleared before dispatch so the stored form does not repeat this function on the next
        // request when no submitType is sent.
        sf.setSubmitType(null);

        // Default decision flag; branches below may override it, and DONE puts back this same
        // value 2.
        layer.setDecisionFlag(2);

        // Re-configure the action form
        if ("RECONFIGURE".equals(submitType)) {
            sf.setCancelUrl("/voicemail/sendMenuStage3.do");
            sf.setOkPageName("sendMenuStage3");
            sf.setOkTextKey("softkey.ok");

            SoundReceiver recv = sp.getSoundReceiver();
            // Byte length converted to seconds; the int cast drops any fraction.
            if ((recv != null) && (recv.getAudioDocument() != null)) {
                sf.setRecordingLength((int)VVUtil.convertBytesToSeconds
                        (recv.getAudioDocument().getLength()));
            }
        }
        // The Play Recording function
        else if ("PLAYRECORDING".equals(submitType)) {

            // The return value is not needed because the method changes this same layer object.
            performPlayRecording(mapping, sf, request, response, layer, sp);
        }
        // Send the message
        else if ("SENDMESSAGE".equals(submitType)) {

            performSendMessage(mapping, sf, request, response, layer, sp);
        }
        // Set Urgent
        else if ("TOGGLEURGENT".equals(submitType)) {
            sf.setUrgent(! sf.isUrgent());
        }
        // Set Private
        else if ("TOGGLEPRIVATE".equals(submitType)) {

            sf.setPryvate(! sf.isPryvate());
        }
        // Send message at the specified date/time in the future.
        else if ("SENDTOSETSENDTIME".equals(submitType)) {

            layer.setDecisionFlag(6);
        }
        // Send immediately.  Clear send time and set page type.
        else if ("SETSENDIMMEDIATELY".equals(submitType)) {

            sf.setSendTime(null);
            sf.setPageType(2);
        }
        else if (submitType != null && submitType.startsWith("SENDTOSTARTDATEADD"))
        {
            // Start the date picker at today or tomorrow
            Calendar startTime = (Calendar) Calendar.getInstance(VMSysdbTimeZone.getTimeZone()).clone();

            if ("SENDTOSTARTDATEADD0".equals(submitType)) {

                // Add 0 day = today
                startTime.add(Calendar.DAY_OF_MONTH, 0);
            }
            else {

                // Add 1 day = tomorrow
                startTime.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Set before the redirect, because nothing after the throw runs.
            sf.setPageType(20);

            // The user does not choose the date here; the picker starts at the given reference
            // time.
            configureDatePicker(session, sp, sf, false, startTime);

            // Leaves doPerform by exception, so this request returns no layer.
            throw new VVRedirectingTrap("datepicker");
        }
        // Let the user pick the date in the date picker
        else if ("SENDTOSTARTDATEPICK".equals(submitType)) {

            sf.setPageType(20);

            // With no reference time, the picker keeps whatever clientReset left.
            configureDatePicker(session, sp, sf, true, null);

            throw new VVRedirectingTrap("datepicker");
        }
        // Date/Time set, now we can set the send-time of the message, and
        // set the page type again
        else if ("SENDTIMESET".equals(submitType)) {

            sf.setPageType(2);

            // The page type is already 2 even if setDate rejects the picked time.
            setDate(session, res, sf, layer);
        }
        // Backing up from the playback.  Stop the transmitter so that stage 3 is re-displayed.
        else if ("DONE".equals(submitType)) {

            performCancelPlayRecording(mapping, sf, request, response, layer, sp);
        }
        // Do nothing here if canceling
        else if ("CANCEL".equals(submitType)) {
            // Do Nothing at this point
        }
        return layer;
    }

    /**
     * Utility to configure the date picker.
     * The reference time of the date picker is set only when one is supplied.
     */
    private void configureDatePicker(HttpSession session,
                                     SessionProperties sp,
                                     SearchForm sf,
                                     boolean isNullTime,
                                     Calendar referenceTime)
    {
        VVMessageResources res = sp.getResources();

        DatePickerForm dpForm = DatePickerAction.getForm(session);
        dpForm.clientReset();

        // Whether the user chooses the date
        dpForm.setChooseDate(isNullTime);

        // A null reference time leaves the picker's own value in place.
        if (null != referenceTime) {
            dpForm.setReferenceTime(referenceTime);
        }

        dpForm.setTitle(res.getMessage("sendmenu.send.time"));

        // Cancelling the picker comes back through the SENDTOSETSENDTIME branch (decision flag 6).
        dpForm.setCancelUrl("/voicemail/sendMenuStage3.do?submitType=SENDTOSETSENDTIME");

        dpForm.setOkPageName("sendtimeset");
    }

    /**
     * Utility to set date.
     * Will compare the picked time to the request time and set an error if
     * the picked time is before it.
     */
    private void setDate(HttpSession session,
                         VVMessageResources res,
                         SearchForm sf,
                         SendNewMessagePhoneLayer layer)
    {
        // Retrieve form.  Leave form in session.
        DatePickerForm dpForm = DatePickerAction.getForm(session);

        // Compare the picked time with the request time, set error message
        // if before it.
        Calendar requestTime = dpForm.getRequestTime();
        Calendar setTime = dpForm.getReferenceTime();

        // A time equal to the request time is accepted. On rejection, any earlier send time on the
        // form is kept.
        if (setTime.before(requestTime)) {

            layer.setDecisionFlag(4);

            layer.setFeedback(res.getMessage("broadcast.error.past"));

            return;
        }

        sf.setSendTime(setTime);
    }

    /**
     * Sends the message to the selected recipients and sets the feedback
     * telling whether the send succeeded.
     */
    public VVPhoneLayerBase performSendMessage(ActionMapping mapping,
    		SearchForm sf,
    		HttpServletRequest request,
    		HttpServletResponse response,
    		SendNewMessagePhoneLayer layer,
    		SessionProperties sp)
    throws IOException, ServletException
    {
    	VVMessageResources res = sp.getResources();
    	layer.setDecisionFlag(3);

    	try {
        	MailboxManager.getInstance();
    		Mailbox mbox = sp.getMailboxInUse();

    		ArrayList al = sf.getSelectedList();

    		VVEAudioDocument doc = null;
    		VMNotification notify = null;
    		// Stays 0 when no send time is set.
    		long deliveryTime = 0;

    		// Build the delivery time, if sending later
    		if (sf.getSendTime() != null) {
    			Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Future delivery " + sf.getSendTime());
    			// Milliseconds since the epoch, taken from the picked Calendar with its own time
    			// zone.
    			deliveryTime = sf.getSendTime().getTimeInMillis();
    		}

    		if (sf.isForwardFlow()) {
    			// Forwarded or Edited message - has message ID and/or a recording
    			SoundReceiver recv = sp.getSoundReceiver();

    			// In the forward flow the receiver or its document may be absent. In that case the
    			// id -1 and length 0 are passed with the attached message.
    			if (recv != null) {
    				doc = recv.getAudioDocument();
    			}

    			// The message body for this forwarded message or edited message
    			if (doc == null) {
    				// Forward/Edit with no new recording
    				notify = mbox.sendMessage(-1, 0,
    						sf.getAttachedMessage().getMessage(), al.toArray(new Object[]{}),
    						sf.isUrgent(),
    						sf.isPryvate(), deliveryTime);
    			}
    			else {
    				// Forward with new recording, or edit with or without new recording
    				notify = mbox.sendMessage(Integer.parseInt(doc.getId()), doc.getLength(),
    						sf.getAttachedMessage().getMessage(), al.toArray(new Object[]{}),
    						sf.isUrgent(),
    						sf.isPryvate(), deliveryTime);
    			}
    		} else {
    			// New message - has no message ID to begin with, must have recording
    			SoundReceiver recv = sp.getSoundReceiver();

    			// Acquire document
    			doc = recv.getAudioDocument();

    			// The new-message flow assumes a receiver with a document. A non-numeric id throws
    			// NumberFormatException, which the VMException handler below does not catch.
    			notify = mbox.sendMessage(Integer.parseInt(doc.getId()), doc.getLength(),
    					al.toArray(new Object[]{}),
    					sf.isUrgent(),
    					sf.isPryvate(), deliveryTime);

    		}

    		// A non-null result means some recipients raised notifications. getReasons() is read
    		// at the same index as getRecipients().
    		if (notify != null) {
    			Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Send message had notifications");

    			Object[] notifyRecip = notify.getRecipients();
    			String dispName = null;
    			StringBuffer sbuf = new StringBuffer();

    			// Separator before every entry but the first, e.g. "A - r1, B - r2".
    			for (int j = 0; j < notifyRecip.length; j++) {
    				if (j > 0) {
    					sbuf.append(", ");
    				}

    				AesopEntity r = (AesopEntity) notifyRecip[j];

    				// If the display name fails, only the reason is appended, giving an entry such
    				// as " - r1".
    				try {
    					dispName = VoiceMailUtil.getDisplayForAesopEntity(r, res);
    					sbuf.append(dispName);
    				}
    				catch(AesopEntityException aee) {
    					aee.printStackTrace();
    				}

    				sbuf.append(" - " + VoiceMailUtil.getMessageDeliveryFailText(notify.getReasons()[j], res));
    				Trace.log_str(Trace.ENT_VMAIL, 4, 0, r.toString() + " reason " + notify.getReasons()[j]);
    			}

    			// Set feedback to include failures to send to all specified users
    			layer.setFeedback(res.getMessage("sendmenu.sent.notify", sbuf.toString()));
    		}
    		else {
    			// No notifications
    			// Set "answered" flag if we are forward or reply
    			if (sf.isReplyFlow() || sf.isForwardFlow()) {
    				try {
    					// The answered flag is saved only when the send raised no notifications. A
    					// failure here is logged and the success feedback still shows.
    					MsgInfo origInfo = new MsgInfo(sf.getAttachedMessage().getMessage().getMsgUID());
    					origInfo.setAnswered(true);
    					mbox.saveMessage(origInfo);
    				}
    				catch(VMException vme) {
    					Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Error setting answered flag. " + vme.getMessage());
    					// Swallow error, proceed
    				}
    			}

    			Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Send message successful. No notifications.");
    			layer.setFeedback(res.getMessage("sendmenu.sent"));
    		}
    	}
    	catch (VMException vme) {
    		// Any VMException during the send shows the generic error. The decision flag stays 3.
    		Trace.log_str(Trace.ENT_VMAIL, 4, 0, "VMException: " + vme.getMessage());
    		layer.setFeedback(res.getMessage("sendmenu.sent.err"));
    	}

    	return layer;
    }

    /**
     * Handles a user's request to play the message.  Playing the message involves
     * setting up a SoundTransmitter to transmit the message, and then waits for
     * the done signal.
     */
    public VVPhoneLayerBase performPlayRecording(ActionMapping mapping,
                                                 SearchForm sf,
                                                 HttpServletRequest request,
                                                 HttpServletResponse response,
                                                 SendNewMessagePhoneLayer layer,
                                                 SessionProperties sp)
    throws IOException, ServletException
    {
        VVMessageResources res = sp.getResources();
        SoundReceiver recv = sp.getSoundReceiver();

        // Free up the soundTransmitter from any previous session if it exists
        SoundTransmitter oldXmit = sp.getSoundTransmitter();
        // Runs before the recording check, so a previous playback is stopped even when nothing new
        // is played.
        SoundManager.shutdownInstance(oldXmit, false);

        // If we have a recording, then play it.
        if ((recv != null) && (recv.getAudioDocument() != null)) {
            ArrayList al = new ArrayList();
            al.add(new VVEAudioDocument(1,
                                        recv.getAudioDocument().getId()));

            Trace.log_str(Trace.ENT_VCMT, 1, 0, "Adding OID: " + recv.getAudioDocument().getId());

            // When playback ends, the phone is sent to the DONE branch, which shuts the
            // transmitter and restores flag 2.
            String transmitterDoneUrl = VoiceMailUtil.constructFullURL(
                    request,
                    "/voicemail/sendMenuStage3.do",
                    "submitType=DONE");

            SoundTransmitter transmitter = new SoundTransmitter(
                    request.getServerName(),
                    request.getRemoteAddr(),
                    al, 					                            // List
                    sp.getPhoneUsername(), 	            // Phone username
                    sp.getPhonePassword(), 				// Phone password
                    transmitterDoneUrl);	                // URL to redirect to when done

            // Stored before setup, so a later shutdown targets this transmitter even if setup or
            // start fails.
            sp.setSoundTransmitter(transmitter);

            // Set the event listener with the session timeout and the recording length
            transmitter.setEventListener(new SessionPlayerEventListener(sp, SessionProperties.TIMEOUT,
                    (int) VVUtil.convertBytesToSeconds(recv.getAudioDocument().getLength())));

            try
            {
                transmitter.setup();
                transmitter.start();
                // Reached only when both setup and start succeed; every catch below sets flag 1
                // instead.
                layer.setDecisionFlag(5);

            } catch (SAXException e)
            {
                Trace.log_str(Trace.ENT_VMAIL, 8, 0, "SAXException: " + e.getMessage());
                layer.setDecisionFlag(1);
                layer.setFeedback(res.getMessage("playvm.err.general")+ " SAXException: " + e.getMessage());
            } catch (IOException e)
            {
                Trace.log_str(Trace.ENT_VMAIL, 8, 0, "IOException: " + e.getMessage());
                layer.setDecisionFlag(1);
                layer.setFeedback(res.getMessage("playvm.err.general")+ " IOException: " + e.getMessage());
            }
            // VVException carries a human readable message
            catch(VVException vve) {
                Trace.log_str(Trace.ENT_VMAIL, 8, 0, "VVException: " + vve.getMessage());
                layer.setDecisionFlag(1);
                layer.setFeedback(vve.getMessage());
            }
            // VVEException catch block
            catch(VVEException tpe) {
                Trace.log_str(Trace.ENT_VMAIL, 8, 0, "VVEException: " + tpe.getMessage());
                layer.setDecisionFlag(1);
                layer.setFeedback(res.getMessage("playvm.err.ports.busy"));
            }
            catch(CiscoIPPhoneError cpe) {
                Trace.log_str(Trace.ENT_VMAIL, 8, 0, "CiscoIPPhoneError: " + cpe.getNumber() + " " + cpe.getMessage());
                layer.setDecisionFlag(1);

                // Codes 2 and 3 share one message. Every other code gets the unknown-error text.
                switch(cpe.getNumber()) {
                case 1:
                    layer.setFeedback(res.getMessage("playvm.err.1") + " "
                            + res.getMessage("playvm.err.general"));
                    break;
                case 2:
                case 3:
                    layer.setFeedback(res.getMessage("playvm.err.2-3") + " "
                            + res.getMessage("playvm.err.general"));
                    break;
                case 4:
                    layer.setFeedback(res.getMessage("playvm.err.4") + " "
                            + res.getMessage("playvm.err.general"));
                    break;
                default:
                    layer.setFeedback(res.getMessage("playvm.err.unknown") + " "
                            + res.getMessage("playvm.err.general"));
                }
            }
        } else {
            Trace.log_str(Trace.ENT_VMAIL, 8, 0, "No recording");
            // The same flag 4 is used when a picked send time is in the past.
            layer.setDecisionFlag(4);
            layer.setFeedback(res.getMessage("sendmenu.norecording"));
        }

        return layer;
    }

    /**
     * Handles a user's request to cancel the playing of a message by
     * shutting down the sound transmitter.
     */
    public VVPhoneLayerBase performCancelPlayRecording(ActionMapping mapping,
                                                       SearchForm sf,
                                                       HttpServletRequest request,
                                                       HttpServletResponse response,
                                                       SendNewMessagePhoneLayer layer,
                                                       SessionProperties sp)
    throws IOException, ServletException
    {
        sp.getResources();

        // Free up the soundTransmitter from any previous session if it exists
        SoundTransmitter oldXmit = sp.getSoundTransmitter();
        // oldXmit may be null when nothing was played in this session.
        SoundManager.shutdownInstance(oldXmit, false);

        // Set the decision state
        layer.setDecisionFlag(2);

        return layer;
    }
}
