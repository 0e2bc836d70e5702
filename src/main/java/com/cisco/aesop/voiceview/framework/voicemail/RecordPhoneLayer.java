/*
 * Builds the phone text screens for recording a voicemail: a paused screen offering Record, a
 * recording screen offering Stop, and a feedback screen with OK and an optional Cancel. A caller
 * gets an instance from createPhoneLayer and picks a screen with setDecisionFlag. For the feedback
 * screen it also supplies the text and softkey targets through setFeedback. drawPage then
 * dispatches on that per-instance state, so both setters must run before drawPage. The Record and
 * Stop softkeys post back to recordvm.do with a submitType value that RecordVMAction branches on.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Implements the RecordPhoneLayer class.
 */
public class RecordPhoneLayer extends VVPhoneLayerBase
{
    /** Flags used to determine which method to call in the implementation
     * of the drawPage method.  */
    static public final int PRE_RECORD = 0;
    static public final int DURING_RECORD = 1;
    static public final int FEEDBACK = 2;

    /**
     * Defaults to DURING_RECORD, so a layer drawn without setDecisionFlag shows the Stop screen; a
     * value other than the three constants makes drawPage return null.
     */
    private int decisionFlag = DURING_RECORD;
    /**
     * Read only by drawPageFeedback; all three stay null until setFeedback runs, and a null cancel
     * URL leaves out the Cancel softkey.
     */
    private String feedback;
    private String feedbackOkUrl;
    private String feedbackCancelUrl;

    static public RecordPhoneLayer createPhoneLayer(int phoneType,
        VVMessageResources res)
    {
        return new RecordPhoneLayer(phoneType, res);
    }
    
    /**
     * Private, so instances come only from createPhoneLayer.
     */
    private RecordPhoneLayer(int phoneType, VVMessageResources res) 
    {
        super(phoneType, res);
    }
    
    public void setDecisionFlag (int flag)
    {
        decisionFlag = flag;
    }
    
    public void setFeedback (String msg, String okUrl, String cancelUrl)
    {
        feedback = msg;
        feedbackOkUrl = okUrl;
        feedbackCancelUrl = cancelUrl;
    }

    /**
     * Method called by the framework to draw a page.
     * Defines methods to draw the different types of pages
     * for this class and uses a decision flag to decide which method to call.
     */
    public CiscoIPPhoneObject drawPage(ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
    {
        // The framework must pass a MediaForm; any other form type fails this cast with
        // ClassCastException.
        MediaForm infoForm = (MediaForm)form;
        CiscoIPPhoneObject screen = null;
        
        // There is no default branch, so an unknown flag leaves screen null.
        switch (decisionFlag) {
        case PRE_RECORD:
            screen = drawPagePreRecord(infoForm, request);
            break;

        case DURING_RECORD:
            screen = drawPageRecord(infoForm, request);
            break;

        case FEEDBACK:
            screen = drawPageFeedback(infoForm, request);
            break;
        }
        
        return screen;
    }
    
    /**
     * This method provides a paused screen informing the subscriber to
     * select Record to begin recording.
     */
    public CiscoIPPhoneObject drawPagePreRecord(ActionForm form,
            HttpServletRequest request) 
    {
        MediaForm infoForm = (MediaForm) form;
        CiscoIPPhoneText screen = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey softKey;

        ArrayList softKeys = new ArrayList();

        String str = null;

        // title
        screen.setTitle (infoForm.getScreenTitle());

        // prompt
        str = messages.getMessage ("recordvm.paused");
        // Only the prompt comes from message resources; the title and body text are whatever the
        // form holds.
        screen.setPrompt (str);
        
        // message
        screen.setText (infoForm.getScreenText());

        // softkeys
        if (true) {
            softKey = new CiscoIPPhoneSoftKey();
            softKey.setName (messages.getMessage ("softkey.record"));
            // STARTRECORD makes RecordVMAction clear the paused flag and start a new sound
            // receiver.
            softKey.setUrl ("/voicemail/recordvm.do?submitType=STARTRECORD");
            softKey.setPosition(1);
            softKeys.add(softKey);
        }
        
        // Cancel is offered only when the form carries a cancel URL; position 3 leaves slot 2
        // empty.
        if (infoForm.getCancelUrl() != null) {
            softKey = new CiscoIPPhoneSoftKey();
            softKey.setName (messages.getMessage ("softkey.cancel"));
            softKey.setUrl (infoForm.getCancelUrl());
            softKey.setPosition(3);
            softKeys.add(softKey);
        }

        screen.setSoftkeys(softKeys);
        
        return screen;
    }

    /**
     * This method provides a record screen informing the subscriber to press Stop
     * when they are done recording their message.
     */
    public CiscoIPPhoneObject drawPageRecord(ActionForm form,
            HttpServletRequest request)
    {
        MediaForm infoForm = (MediaForm) form;
        CiscoIPPhoneText screen = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey softKey;

        ArrayList softKeys = new ArrayList();

        String str = null;

        // title
        screen.setTitle(infoForm.getScreenTitle());
        
        // prompt
        str = messages.getMessage("recordvm.prompt");
        screen.setPrompt(str);
        
        // message
        screen.setText(infoForm.getScreenText());

        // softkeys
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(messages.getMessage("softkey.stop"));
        // STOP makes RecordVMAction shut down the receiver and check the recorded length before
        // moving on.
        softKey.setUrl("/voicemail/recordvm.do?submitType=STOP");
        softKey.setPosition(1);
        softKeys.add(softKey);

        screen.setSoftkeys(softKeys);

        return screen;
    }

    /**
     * This method provides the record feedback screen displaying the feedback message.
     */
    private CiscoIPPhoneObject drawPageFeedback(MediaForm infoForm,
        HttpServletRequest request)
    {
        // Ignores the form's title and text; everything shown comes from setFeedback and a fixed
        // title key.
        CiscoIPPhoneText screen = new CiscoIPPhoneText();
        CiscoIPPhoneSoftKey softKey;

        ArrayList softKeys = new ArrayList();

        // title
        screen.setTitle(messages.getMessage("home.sendmessages"));
        
        // prompt
        screen.setPrompt("");
        
        // message
        screen.setText(feedback);

        // softkeys
        softKey = new CiscoIPPhoneSoftKey();
        softKey.setName(messages.getMessage("softkey.ok"));
        // Set by the caller, for example the RERECORD URL after a too-short recording or the home
        // page after a failed start.
        softKey.setUrl(feedbackOkUrl);
        softKey.setPosition(1);
        softKeys.add(softKey);
        
        // A null cancel URL, which every failure path in RecordVMAction passes, leaves OK as the
        // only softkey.
        if (feedbackCancelUrl != null) {
            softKey = new CiscoIPPhoneSoftKey();
            softKey.setName(messages.getMessage("softkey.cancel"));
            softKey.setUrl(feedbackCancelUrl);
            softKey.setPosition(3);
            softKeys.add(softKey);
        }

        screen.setSoftkeys(softKeys);

        return screen;
    }
}
