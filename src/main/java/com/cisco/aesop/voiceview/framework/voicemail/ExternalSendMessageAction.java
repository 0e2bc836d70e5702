/*
 * Drives the external send-message flow on an IP phone. A first request carrying a returnURL
 * parameter resolves the recipients, prepares the session's recording form and redirects to the
 * recorder. Later requests carry a submitType that selects one step: show the master menu with the
 * recording length, toggle urgent or private, play the recording back, stop playback, or send.
 * Playback streams the session's recorded audio document through a new SoundTransmitter whose
 * completion URL comes back here with DONE. Sending passes that document's id and length to the
 * mailbox in use and turns any delivery notification into feedback text. The SendMessageForm page
 * type chooses what ExternalSendMessagePhoneLayer draws, and the sound receiver and transmitter
 * are shared across requests through SessionProperties.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.supervisor.AesopSupervisorException;
import com.cisco.aesop.entity.supervisor.AesopSupervisorHelper;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMNotification;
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
 * ExternalSendMessageAction implements the action for the
 * external send message recording page.
 */

public class ExternalSendMessageAction extends VVActionBase
{
    /**
     * Dispatches on the submitType posted by the phone. Each branch only changes the form and
     * session, and the same new phone layer is returned to draw whatever page type the branch
     * left. The return value of performSendMessage is not used.
     */
    @Override
    public VVPhoneLayerBase doPerform(
                               ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response,
                               SessionProperties sp)
                           throws IOException, ServletException, VVRedirectingTrap
    {
        ExternalSendMessagePhoneLayer pl;
        SendMessageForm smf;
        String submitType;

        // Get the phone layer, and the action form:

        pl  = ExternalSendMessagePhoneLayer.createPhoneLayer(sp.getPhoneType(), sp.getResources());
        smf = (SendMessageForm)form;
        submitType = smf.getSubmitType();
        // The submitType is read and then cleared, so a value left on the form is acted on at most
        // once.
        smf.setSubmitType(null);
        if ( "RECORDDONE".equals(submitType) )
        {
          smf.setPageType(ExternalSendMessagePhoneLayer.MASTER_MENU);
          // The recording length is the byte length of the receiver's audio document, converted to
          // seconds. The master menu prompt shows this value.
          smf.setRecordingLength(
              VVUtil.convertBytesToSeconds(sp.getSoundReceiver().getAudioDocument().getLength()));
        }
        else if ( "TOGGLEURGENT".equals(submitType) )
        {
          // Each toggle flips one flag and leaves the page type as it was. The menu is then
          // redrawn with the opposite mark or unmark label.
          smf.setUrgent( !smf.isUrgent() );
        }
        else if ( "TOGGLEPRIVATE".equals(submitType) )
        {
          smf.setPryvate( !smf.isPryvate() );
        }
        else if ( "PLAYRECORDING".equals(submitType) )
        {
          performPlayRecording(smf, request, pl, sp);
        }
        else if ( "DONE".equals(submitType) )
        {
          performCancelPlayRecording(smf, pl, sp);
        }
        else if ( "SENDMESSAGE".equals(submitType) )
        {
          performSendMessage(smf, pl, sp);
        }
        else
        {
          // Reached this page via Action link.  Initialize the data model.

          if ( request.getParameter("returnURL") != null )
          {
            // This branch is reached only when a returnURL parameter is present; with no known
            // submitType and no returnURL, the form is left untouched. The page starts as
            // MASTER_MENU and populateForm switches it to FEEDBACK on failure. In that case the
            // feedback page is drawn instead of redirecting to the recorder.
            smf.setPageType(ExternalSendMessagePhoneLayer.MASTER_MENU);
            populateForm(smf, request, sp);
            if ( smf.getPageType() != ExternalSendMessagePhoneLayer.FEEDBACK )
            {
              throw new VVRedirectingTrap("recordvm");
            }
          }
        }

        // Every path that does not redirect returns this layer, and drawPage picks the screen from
        // the form's page type.
        return pl;
    }


    /**
     * Initialize the form that drives the jsp.
     */
    private void populateForm(SendMessageForm form, HttpServletRequest request, SessionProperties sp)
    {
        HttpSession session;
        VVMessageResources messages;
        MediaForm mform;
        int maxLen;

		session = request.getSession();
		messages = sp.getResources();
        // Resolves recipients first, then prefixes the return URL. This order matters because the
        // recorder's cancel URL below reads the prefixed value.
        Trace.log_str(Trace.ENT_VCMT, 1, 0, "entered populateForm");


        // Default recipient

        resolveTargets(form);

        // Return URL.

        form.setReturnURL("Absolute:" + form.getReturnURL());

        // Now set up the recording parameters.

        try
        {
            // The record form comes from the session, so these settings are what the recorder page
            // sees after the recordvm redirect.
            mform = RecordVMAction.getForm(session);

            maxLen = MailboxManager.getInstance().getMaxMsgRecordingLength();
            // The maximum length is split into the two parts that the "recordvm.to" text takes
            // after the recipient count.
            String[] splitSecs = VVUtil.breakSeconds(maxLen);

            mform.setOkPageName("externalsend");
            mform.setCancelUrl(form.getReturnURL());
            mform.setScreenTitle(messages.getMessage("home.sendmessages"));
            // The count is the size of the resolved target list. It is 0 when no local user
            // matched.
            mform.setScreenText(messages.getMessage("recordvm.to",
            				"" + form.getTargetList().size(),
            				splitSecs[0],
                            splitSecs[1]));
            mform.setMinRecordSecs(1);
            mform.setMaxRecordSecs(maxLen);
            mform.setIsPaused(true);
            // Drops any sound receiver left from an earlier recording in this session.
            sp.setSoundReceiver(null);
        }
        catch (VMException iox)
        {
        	// On a VMException the feedback page shows the exception text, so doPerform does not
        	// redirect to the recorder.
        	Trace.log_str(Trace.ENT_VCMT, 1, 0, "Error: " + iox.getMessage());
            form.setPageType(ExternalSendMessagePhoneLayer.FEEDBACK);
            form.setFeedback(iox.getMessage());
        }
    }


    /**
     * Expand the target into a list of Aesop Entities (ex: supervisors).
     */
    private void resolveTargets(SendMessageForm form)
    {
        // Always starts from a new empty list, so running setup again does not pile up recipients.
        // The target type must not be null, because equals is called on it. For "SUPERVISOR", each
        // direct-report id is looked up as a local user and ids with no local user are skipped.
        // Any other type treats the target as one user id.
        ArrayList subordinateList;
        AesopEntity entity;

        form.setTargetList(new ArrayList());
        if (form.getTargetType().equals("SUPERVISOR"))
        {
            try
            {
                subordinateList = AesopSupervisorHelper.getDirectReports(form.getTarget(), AesopSupervisorHelper.PRIORITY_ALL_SUP);

                for (int i=0; i<subordinateList.size(); i++)
                {
                    if ((entity = UserHelper.getLocalUser((String)subordinateList.get(i)))!=null)
                    {
                        form.getTargetList().add(entity);
                    }
                }
            }
            catch (AesopSupervisorException iox)
            {
                // If expanding the supervisor's reports fails, the page becomes FEEDBACK with the
                // exception text, and doPerform then skips the recorder redirect.
                Trace.log_str(Trace.ENT_VCMT, 1, 0, "Expanding employees. AesopSupervisorException: " + iox.getMessage());
                form.setPageType(ExternalSendMessagePhoneLayer.FEEDBACK);
                form.setFeedback(iox.getMessage());
            }
        }

        else
        {
            // The target is a single user.
            if ((entity = UserHelper.getLocalUser(form.getTarget()))!=null)
            {
                form.getTargetList().add(entity);
            }

        }
    }


    private VVPhoneLayerBase performSendMessage(
        SendMessageForm smf,
        ExternalSendMessagePhoneLayer newPl,
        SessionProperties sp)
    {
        // The page type is set to FEEDBACK before anything else, so success, a delivery notice and
        // an error all end on the feedback page.
        VVMessageResources messages;
        VVEAudioDocument vveDoc;
        VMNotification notification;
        Mailbox mbox;
        AesopEntity entity;
        ArrayList targetList;
        StringBuffer sb;
        Object[] recipients = null;

        messages = sp.getResources();
        smf.setPageType(ExternalSendMessagePhoneLayer.FEEDBACK);
        try
        {
            MailboxManager.getInstance();

            mbox = sp.getMailboxInUse();
            targetList = smf.getTargetList();
            vveDoc = sp.getSoundReceiver().getAudioDocument();
            // The audio document id string is parsed as a decimal int. The byte length and the
            // resolved target entities are passed along with the urgent and private flags.
            notification = mbox.sendMessage(Integer.parseInt(vveDoc.getId()),
                vveDoc.getLength(),
                targetList.toArray(new Object[0]),
                smf.isUrgent(),
                smf.isPryvate(),
                0L);
            // A non-null notification pairs recipients with reasons by index, so recipients[i]
            // goes with getReasons()[i]. For example, two recipients give the text "A - text, B -
            // text", inserted into "sendmenu.sent.notify".
            if (notification != null)
            {
                Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Send message had notifications");

                recipients = notification.getRecipients();
                sb = new StringBuffer();
                for (int i=0; i<recipients.length; i++)
                {
                    if (i>0) { sb.append(", "); }
                    entity = (AesopEntity)recipients[i];
                    try
                    {
                        sb.append(VoiceMailUtil.getDisplayForAesopEntity(entity, messages));
                    }
                    catch (AesopEntityException e)
                    {
                        // If the display name cannot be built, only a stack trace is printed. The
                        // " - reason" part is still appended, so that entry shows without a name.
                        e.printStackTrace();
                    }
                    sb.append(" - " + VoiceMailUtil.getMessageDeliveryFailText(notification.getReasons()[i], messages));
                    Trace.log_str(Trace.ENT_VMAIL, 4, 0,
                        entity.toString() + " reason " + notification.getReasons()[i]);
                }
                smf.setFeedback(messages.getMessage("sendmenu.sent.notify", sb.toString()));
            }
            else
            {
                Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Send message successful. No notifications.");
                smf.setFeedback(messages.getMessage("sendmenu.sent"));
            }

        }
        catch (VMException iox)
        {
            // Any VMException from sending shows the generic "sendmenu.sent.err" text rather than
            // the exception message.
            Trace.log_str(Trace.ENT_VMAIL, 4, 0, "VMException: " + iox.getMessage());
            smf.setFeedback(messages.getMessage("sendmenu.sent.err"));
        }
        return newPl;
    }


    /**
     * Begin playing the user's recording.
     */
    private void performPlayRecording(
        SendMessageForm smf,
        HttpServletRequest request,
        ExternalSendMessagePhoneLayer newPl,
        SessionProperties sp)
    {
        VVMessageResources messages;
        SoundReceiver      sr;
        SoundTransmitter   st;
        ArrayList          oidList = null;

        messages = sp.getResources();
        sr = sp.getSoundReceiver();
        st = sp.getSoundTransmitter();
        oidList = new ArrayList();

        // Shuts down any transmitter already in the session before a new one replaces it, so two
        // playbacks are not left running.
        SoundManager.shutdownInstance(st, false);

        // The playback list holds a single document, built from the recorded document's id.
        oidList.add(new VVEAudioDocument(1, sr.getAudioDocument().getId()));
        Trace.log_str(Trace.ENT_VCMT, 1, 0, "Adding OID: " + sr.getAudioDocument().getId());

        // Construct the SoundTransmitter object:

        st = new SoundTransmitter(request.getServerName(),
                request.getRemoteAddr(),
                oidList,
                sp.getPhoneUsername(),
                sp.getPhonePassword(),
                VoiceMailUtil.constructFullURL(request, "/external/sendMessage.do",
                                               "submitType=DONE"));
        // The transmitter is stored in the session so that the later DONE request can shut it down
        // in performCancelPlayRecording.
        sp.setSoundTransmitter(st);
        // The listener gets the session timeout and the recording length in seconds, derived from
        // the document's byte length.
        st.setEventListener(new SessionPlayerEventListener(
                sp,
                SessionProperties.TIMEOUT,
                (int)VVUtil.convertBytesToSeconds(sr.getAudioDocument().getLength())));

        try
        {
            // The page switches to PLAY_RECORDING only if both setup and start succeed. Each
            // failure below leaves FEEDBACK with its own text.
            st.setup();
            st.start();
            smf.setPageType(ExternalSendMessagePhoneLayer.PLAY_RECORDING);
        }
        catch (SAXException e)
        {
            Trace.log_str(Trace.ENT_VMAIL, Trace.ENT_VMAIL, 0, "SAXException: " + e.getMessage());
            smf.setPageType(ExternalSendMessagePhoneLayer.FEEDBACK);
            smf.setFeedback(messages.getMessage("playvm.err.general") + " SAXException: " + e.getMessage());
        }
        catch (IOException e)
        {
            Trace.log_str(Trace.ENT_VMAIL, Trace.ENT_VMAIL, 0, "IOException: " + e.getMessage());
            smf.setPageType(ExternalSendMessagePhoneLayer.FEEDBACK);
            smf.setFeedback(messages.getMessage("playvm.err.general") + " IOException: " + e.getMessage());
        }
        catch (VVException e)
        {
            Trace.log_str(Trace.ENT_VMAIL, Trace.ENT_VMAIL, 0, "VVException: " + e.getMessage());
            smf.setPageType(ExternalSendMessagePhoneLayer.FEEDBACK);
            smf.setFeedback(e.getMessage());
        }
        catch (VVEException e)
        {
            Trace.log_str(Trace.ENT_VMAIL, Trace.ENT_VMAIL, 0, "VVEException: " + e.getMessage());
            smf.setPageType(ExternalSendMessagePhoneLayer.FEEDBACK);
            // A VVEException is shown as "playvm.err.ports.busy" text, not as its own message.
            smf.setFeedback(messages.getMessage("playvm.err.ports.busy"));
        }
        catch (CiscoIPPhoneError e)
        {
            Trace.log_str(Trace.ENT_VMAIL, Trace.ENT_VMAIL, 0, "CiscoIPPhoneError: " + e.getNumber() + " " + e.getMessage());
            smf.setPageType(ExternalSendMessagePhoneLayer.FEEDBACK);
            // Phone error numbers map to texts as follows: 1 has its own text, 2 and 3 share one,
            // 4 has its own, and any other number is "unknown". Each is followed by the general
            // playback error text.
            if (e.getNumber()==1)
            {
                smf.setFeedback(messages.getMessage("playvm.err.1") + " "
                        + messages.getMessage("playvm.err.general"));
            }
            else if (e.getNumber()==2 || e.getNumber()==3)
            {
                smf.setFeedback(messages.getMessage("playvm.err.2-3") + " "
                        + messages.getMessage("playvm.err.general"));
            }
            else if (e.getNumber()==4)
            {
                smf.setFeedback(messages.getMessage("playvm.err.4") + " "
                        + messages.getMessage("playvm.err.general"));
            }
            else
            {
                smf.setFeedback(messages.getMessage("playvm.err.unknown") + " "
                        + messages.getMessage("playvm.err.general"));
            }
        }
    }


    /**
     * Stop playing the recording.
     */
    private void performCancelPlayRecording(
        SendMessageForm smf,
        ExternalSendMessagePhoneLayer newPl,
        SessionProperties sp)
    {
        VVMessageResources messages;

        messages = sp.getResources();

        // Stops the session transmitter and returns to the master menu. The DONE request that
        // calls this comes either from the End softkey or from the transmitter's own completion
        // URL.
        SoundManager.shutdownInstance(sp.getSoundTransmitter(), false);

        smf.setPageType(ExternalSendMessagePhoneLayer.MASTER_MENU);
    }
}
