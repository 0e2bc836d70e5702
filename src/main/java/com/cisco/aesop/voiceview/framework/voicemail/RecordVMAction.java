/*
 * Handles each request of the voicemail record flow. It reads and clears the form's submitType,
 * then shows the paused screen, starts a recording or ends one, and returns a RecordPhoneLayer set
 * to the screen to draw. Starting shuts down any sound receiver held in the session properties,
 * then builds, stores and starts a new one whose post target is this action with AUTOSTOP. Start
 * failures become a feedback screen. Ending reads the recorded audio from that stored receiver and
 * rejects recordings under the form's minimum length; a valid user stop redirects to the form's ok
 * page by throwing VVRedirectingTrap. The receiver in the session properties is the state shared
 * between start and end requests.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.voiceview.core.SoundManager;
import com.cisco.aesop.voiceview.core.SoundReceiver;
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.xml.sax.SAXException;

public class RecordVMAction extends VVActionBase

{    

    /**
     * Implements the framework doPerform method.
     * The return type defines the page for the response to be returned.
     */
    public VVPhoneLayerBase doPerform (ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response,
        SessionProperties props)
    throws IOException, ServletException, VVRedirectingTrap
    {
        request.getSession();
        MediaForm infoForm = (MediaForm)form;
        props.getSoundReceiver();
        VVPhoneLayerBase layer;
        String submitType;


        // A new layer per request, so a flag or feedback text set on an earlier request never
        // carries over.
        layer =
            RecordPhoneLayer.createPhoneLayer(props.getPhoneType(), props.getResources());

        submitType = infoForm.getSubmitType();
        
        // With a null or unrecognised submitType no branch below runs, and the layer keeps its
        // default flag, which draws the Stop screen.
        infoForm.setSubmitType((String)null); // clean this up for next time
        
        // Based on the submit type, the method to display the next
        // page will be called.

        if ("RECONFIGURE".equals(submitType)) {
            // The form is reset first, then its paused flag decides between showing only the
            // Record screen and starting at once.
            infoForm.resetForm();
            if (infoForm.getIsPaused()) {
                // PAUSED - show paused screen
                ((RecordPhoneLayer)layer).setDecisionFlag(RecordPhoneLayer.PRE_RECORD);
            } else {
                // actually start the recording
                layer = performReconfigure(mapping, infoForm, request, response, (RecordPhoneLayer)layer, props);
            }

        } else if ("STARTRECORD".equals(submitType) || "RERECORD".equals(submitType)) {
            // actually start the recording
            infoForm.setIsPaused(false); // stop paused
            // Reached from the paused screen's Record softkey (STARTRECORD) or from the too-short
            // feedback's OK (RERECORD); both clear the pause and record from scratch.
            layer = performReconfigure(mapping, infoForm, request, response, (RecordPhoneLayer)layer, props);

        } else if ("AUTOSTOP".equals(submitType)) {
            // if we run out of recording time
            layer = performEnd(mapping, infoForm, request, response, (RecordPhoneLayer)layer, props, false);
        
        } else if ("AUTOSTOPMSG".equals(submitType)) {
            // Posted by the OK softkey of the time-limit feedback; it goes to the ok page without
            // checking the recording again.
            throw new VVRedirectingTrap(infoForm.getOkPageName());
        
        } else if ("STOP".equals(submitType)) {
            // User-pressed Stop: performEnd shuts the receiver down itself and, for a long-enough
            // recording, redirects instead of returning.
            layer = performEnd(mapping, infoForm, request, response, (RecordPhoneLayer)layer, props, true);
        }
        
        return layer;
    }

    /**
     * Obtains a MediaForm from the session attribute cache for this
     * action if one exists. If one does not, creates a new one
     * and saves it off into the session. Does not return null.
     *
     * @param session
     *            The HttpSession from which to obtain the MediaForm.
     *
     * @return The MediaForm for this action.
     */
    public static MediaForm getForm(HttpSession session)
    {
        MediaForm temp;
        
        // The form is cached under the fixed key "MediaForm"; a different type stored under that
        // key makes this cast fail.
        temp = (MediaForm)session.getAttribute("MediaForm");
        
        if (temp == null) {
            temp = new MediaForm();
            session.setAttribute("MediaForm", temp);
        }
        
        return temp;
    }

    
    /**
     * Perform the actual record request, using the default timeout
     * and the form's max record time.
     * 
     */
    private VVPhoneLayerBase performReconfigure(ActionMapping mapping,
        MediaForm form, HttpServletRequest request,
        HttpServletResponse response, RecordPhoneLayer layer,
        SessionProperties props)
    throws IOException, ServletException, VVRedirectingTrap
    {
        SoundReceiver soundReceiver = props.getSoundReceiver();
        VVMessageResources messages = props.getResources();

        // Any receiver left from an earlier request is shut down before a replacement is created.
        Trace.log_str(Trace.ENT_VCMT, 1, 0, "RECONFIGURE request");

        // shutdown existing receiver
        SoundManager.shutdownInstance(soundReceiver, false);

        // The post URL is this action with submitType=AUTOSTOP, the branch that ends a recording
        // with isStop false.
        try {
            // cache the post URL
            String postUrl = VoiceMailUtil.constructFullURL(request,
                "/voicemail/recordvm.do",
                "submitType=AUTOSTOP");
            // Built from the phone's remote address, this server's name, the phone credentials
            // from the session, the post URL and the form's maximum record seconds.
            SoundReceiver recv = new SoundReceiver (
                request.getRemoteAddr(),
                request.getServerName(),
                props.getPhoneUsername(),
                props.getPhonePassword(),
                postUrl,
                form.getMaxRecordSecs()); // max recording time

            // Stored before setup and start, so the session keeps this receiver even if either
            // call throws and a later end request will read it.
            props.setSoundReceiver(recv);
            
            recv.setEventListener(
                new SessionPlayerEventListener(props,
                    SessionProperties.TIMEOUT, // default timeout
                    form.getMaxRecordSecs())   // max recording time
                );
            
            // setup must run before start; an exception from either lands in the handlers below.
            recv.setup();
            recv.start();
        
            // display the record screen instead of feedback screen
            layer.setDecisionFlag(RecordPhoneLayer.DURING_RECORD);
        } catch (SAXException e) {
            Trace.log_str(Trace.ENT_VCMT, 1, 0, "SAXException: " + e.getMessage());
            // Every failure path shows the feedback screen with OK to the home page and no Cancel.
            layer.setDecisionFlag(RecordPhoneLayer.FEEDBACK);
            layer.setFeedback(messages.getMessage("playvm.err.general")
                + " SAXException: " + e.getMessage(), "/voicemail/home.do", null);
        } catch (IOException e) {
            Trace.log_str(Trace.ENT_VCMT, 1, 0, "IOException: " + e.getMessage());
            layer.setDecisionFlag(RecordPhoneLayer.FEEDBACK);
            layer.setFeedback(messages.getMessage("playvm.err.general")
                + " IOException: " + e.getMessage(), "/voicemail/home.do", null);
        } catch (VVException e) {
            Trace.log_str(Trace.ENT_VCMT, 1, 0, "VVException: " + e.getMessage());
            layer.setDecisionFlag(RecordPhoneLayer.FEEDBACK);
            layer.setFeedback(e.getMessage(), "/voicemail/home.do", null);
        } catch (VVEException e) {
            Trace.log_str(Trace.ENT_VCMT, 1, 0, "VVEException: " + e.getMessage());
            layer.setDecisionFlag(RecordPhoneLayer.FEEDBACK);
            // The exception text is not shown here; the subscriber sees the ports-busy message
            // instead.
            layer.setFeedback(messages.getMessage("playvm.err.ports.busy"), "/voicemail/home.do", null);
        } catch (CiscoIPPhoneError e) {
            Trace.log_str(Trace.ENT_VCMT, 1, 0, "CiscoIPPhoneError: " + e.getNumber() + " " + e.getMessage());
            layer.setDecisionFlag(RecordPhoneLayer.FEEDBACK);
            // Error numbers map to text: 1, 2 or 3 together, 4, and anything else as unknown, each
            // followed by the general error text.
            if (e.getNumber() == 1) {
                layer.setFeedback(messages.getMessage("playvm.err.1") + " " + messages.getMessage("playvm.err.general"), "/voicemail/home.do", null);
            } else if (e.getNumber() == 2 || e.getNumber() == 3){
                layer.setFeedback(messages.getMessage("playvm.err.2-3") + " " + messages.getMessage("playvm.err.general"), "/voicemail/home.do", null);
            } else if (e.getNumber() == 4) {
                layer.setFeedback(messages.getMessage("playvm.err.4") + " " + messages.getMessage("playvm.err.general"), "/voicemail/home.do", null);
            } else {
                layer.setFeedback(messages.getMessage("playvm.err.unknown") + " " + messages.getMessage("playvm.err.general"), "/voicemail/home.do", null);
            }
        }

        return layer;
    }


    /**
     * Logs a paused reconfigure request and selects the record screen.
     */
    private VVPhoneLayerBase performPausedScreen(ActionMapping mapping,
        MediaForm form, HttpServletRequest request,
        HttpServletResponse response, RecordPhoneLayer layer,
        SessionProperties props)
    throws IOException, ServletException, VVRedirectingTrap
    {
        SoundReceiver soundReceiver = props.getSoundReceiver();
        VVMessageResources messages = props.getResources();

        Trace.log_str(Trace.ENT_VCMT, 1, 0, "RECONFIGURE PAUSED request");

        // Selects the Stop screen and leaves the sound receiver untouched.
        layer.setDecisionFlag(RecordPhoneLayer.DURING_RECORD);

        return layer;
    }


    /**
     * Method to stop the record and to redirect the user to the okPage.
     */
    private VVPhoneLayerBase performEnd(ActionMapping mapping,
        MediaForm form, HttpServletRequest request,
        HttpServletResponse response, RecordPhoneLayer layer,
        SessionProperties props, boolean isStop)
    throws IOException, ServletException, VVRedirectingTrap
    {
        request.getSession();
        VVMessageResources messages = props.getResources();
        SoundReceiver soundReceiver = props.getSoundReceiver();
        
        VVEAudioDocument message = null;

        Trace.log_str(Trace.ENT_VCMT, 1, 0, "END request " + isStop);

        // Without a receiver, message stays null and the flow falls to the too-short feedback
        // below.
        if (soundReceiver != null) {

            if (isStop) {
                // Only a user stop shuts the receiver down here; on AUTOSTOP the audio is read as
                // is.
                soundReceiver.shutdown(false);
            }


            message = soundReceiver.getAudioDocument();
        }

        // The test is strict less-than: with a minimum of 2 seconds, audio that converts to 1
        // second is rejected and audio that converts to exactly 2 passes.
        if (message == null || VVUtil.convertBytesToSeconds(message.getLength()) < form.getMinRecordSecs()) {

            // Validation check did not pass.	
            Trace.log_str(Trace.ENT_VCMT, 1, 0, "Doc length (bytes): " + (message == null ? 0 : message.getLength()) + " minimum secs " + form.getMinRecordSecs());

            layer.setDecisionFlag(RecordPhoneLayer.FEEDBACK);
            // The message argument is the fixed string "1", not the form's minimum; OK re-records
            // and Cancel uses the form's cancel URL, left out when that is null.
            layer.setFeedback(messages.getMessage("recordvm.err.small", "1"),
                "/voicemail/recordvm.do?submitType=RERECORD",
                form.getCancelUrl());

        } else {

            // recording time ran out: tell the subscriber before continuing
            if (!isStop) {
                // A valid recording that hit the time limit gets a notice first; its OK posts
                // AUTOSTOPMSG, which then redirects to the ok page.
                layer.setDecisionFlag(RecordPhoneLayer.FEEDBACK);
                layer.setFeedback(messages.getMessage("recordvm.err.limit"),
                    "/voicemail/recordvm.do?submitType=AUTOSTOPMSG",
                    null);
                
            } else {
                // A valid user stop leaves by exception, so the layer is never returned on this
                // path.
                throw new VVRedirectingTrap(form.getOkPageName());
            }
        }

        return layer;
    }

}
