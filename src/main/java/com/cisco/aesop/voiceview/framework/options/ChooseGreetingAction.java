/*
 * Builds the phone layer for the greeting chooser and fills the options form with the greetings of
 * the mailbox in use. doPerformConfiguration creates the layer from the session's phone type and
 * resources, then calls populateForm. populateForm reads the current greeting and all greetings
 * from the mailbox, turns each greeting into a VoiceMailGreeting through storeVGreetings and
 * storeVGreeting, and puts the current type and the list on the form.
 */
package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.voicemail.Greeting;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VoiceMailGreeting;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVConfigurationAction;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Shows the greeting list. populateForm fills the OptionsForm, which ChooseGreetingPhoneLayer
 * reads when it draws.
 */
public class ChooseGreetingAction extends VVConfigurationAction {

    public ChooseGreetingAction() {
    }

    public VVPhoneLayerBase doPerformConfiguration(ActionMapping mapping, ActionForm form, 
                                                   HttpServletRequest request, HttpServletResponse response, 
                                                   SessionProperties sessionProps)
                                                   throws IOException, ServletException, VVRedirectingTrap {
        // The form must be an OptionsForm, or the cast throws ClassCastException.
        OptionsForm optionsForm = (OptionsForm) form;
        ChooseGreetingPhoneLayer layer = ChooseGreetingPhoneLayer.createPhoneLayer(sessionProps.getPhoneType(), sessionProps.getResources());
        // If populateForm throws a ServletException, the method ends there and no layer is
        // returned.
        populateForm(optionsForm, request, sessionProps);
        return layer;
    }

    /**
     * Any exception while reading greetings is logged and rethrown, so the form keeps no partial
     * list for the phone layer to draw.
     */
    private void populateForm(OptionsForm form, HttpServletRequest request, SessionProperties sessionProps) throws ServletException {

        
        VVMessageResources messages = sessionProps.getResources();
        // The list starts empty, so positions in it match the indexes of the greetings array.
        ArrayList vgretings = new ArrayList(); // temporary storage for VGREETING objects.
        Mailbox mbox = sessionProps.getMailboxInUse();
        Greeting[] greetings = null ;
        Greeting greet = null ;
        
        try {
            greet = mbox.getCurrentGreeting() ;
            Trace.log_str(Trace.ENT_VMAIL, 4, 0,"CURRENT GREETING TYPE IS:" +greet.getType());
            // A null array makes storeVGreetings throw inside this try, so the catch below turns
            // it into a ServletException.
            greetings = mbox.getAllGreetings();
            storeVGreetings(messages, greetings, vgretings);
        }catch(Exception e ) {
            Trace.log_str(Trace.ENT_VMAIL,4,0,"Error: " + e.getMessage());
            // The original exception is kept as the cause of the ServletException.
            throw new ServletException(e);
        }
        
        // When there is no current greeting, the form keeps whatever current type it already had.
        if (greet != null) {
            form.setCurrentGreeting(greet.getType());
        }
        // The list is set even when the mailbox has no greetings, so the form then holds an empty
        // list.
        form.setAllGreetings(vgretings);
    }
    
    /**
     * Appends one VoiceMailGreeting per greeting, in array order, so a list position matches the
     * array index. ChooseGreetingPhoneLayer relies on those positions.
     */
    public static void storeVGreetings(VVMessageResources messages, Greeting[] greetings, ArrayList vgretings) {
        
        int type = 0;
        VoiceMailGreeting vg = null;
        
        int len = vgretings.size();
        
        // Entries are appended after any the list already holds. Positions match indexes only when
        // the list starts empty, as it does from populateForm; if the list already held 2 entries,
        // greeting 0 would land at position 2.
        for(int i = 0; i< greetings.length; i++) {
            vg = storeVGreeting(messages,greetings[i]);
            type = vg.getType();
            vgretings.add(vg);
            Trace.log_str(Trace.ENT_VMAIL, 4, 0,"ADDED THE VGRT object [" + i +"] TO THE ARRAYLIST");
        }
    }
    
    /**
     * Copies the type, enabled-till time, recording type and mailbox id from the greeting, and
     * also keeps the Greeting itself.
     */
    public static VoiceMailGreeting storeVGreeting(VVMessageResources messages, Greeting gretype) {
        VoiceMailGreeting vGreeting = null;
        // Each call makes a new object, so no two entries share state.
        vGreeting = new VoiceMailGreeting();
        vGreeting.setGreeting(gretype);
        vGreeting.setType(gretype.getType());
        vGreeting.setEnableTillTime(gretype.getEnabledTillTime());
        vGreeting.setRecordingType(gretype.getRecordingType());
        vGreeting.setMailboxId(gretype.getMailboxId());
        // The logged enabled-till time is read from the kept Greeting rather than from the copied
        // field.
        Trace.log_str(Trace.ENT_VMAIL, 1, 0,
                      "Enabled Till Status for Type:" + vGreeting.getType() + 
                      "IS:" + vGreeting.getGreeting().getEnabledTillTime());
        
        return vGreeting;
        
    }
}
