/*
 * Renders the zero-out number screens for a phone. One field, decisionFlag, chooses between the
 * number input form and three result screens. ZeroOutAction creates a new layer per request and
 * sets the flag only after a save attempt, so a layer left untouched draws the input form. The
 * input form submits to zeroOut.do with submitType=SAVE. The failure and restricted screens link
 * back with submitType=RETRY, and success and cancel leave for the options page, which closes the
 * cycle with ZeroOutAction.
 */
package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInput;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneInputItem;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

public class ZeroOutPhoneLayer extends VVPhoneLayerBase
{

// page code to display
public static final int NORMAL_INPUT          = 0;
/**
 * The three result codes are set by ZeroOutAction.performSave from the outcome of the mailbox
 * update; NORMAL_INPUT is the starting state.
 */
public static final int SAVE_SUCCESS          = 1;
public static final int SAVE_FAILED           = 2;
public static final int SAVE_RESTRICTED       = 3;
/**
 * Starts as NORMAL_INPUT, so a layer whose flag is never set draws the number input form.
 */
private int decisionFlag                      = NORMAL_INPUT;


/**
 * The only way to create an instance, since the constructor is private.
 */
public static ZeroOutPhoneLayer createPhoneLayer(int phoneType, VVMessageResources resources)
{
    return new ZeroOutPhoneLayer(phoneType, resources);
}

private ZeroOutPhoneLayer (int phoneType, VVMessageResources resources)
{
    super(phoneType, resources);
    
}   // ZeroOutPhoneLayer


/**
 * No range check is made; a value outside the four constants makes drawPage return null.
 */
public void setDecisionFlag (
    int decisionFlag)
{
    this.decisionFlag = decisionFlag;
}   // setDecisionFlag


/**
 * Dispatches on decisionFlag. Each case casts the form to OptionsForm, so any other form type
 * fails with a ClassCastException.
 */
public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request,
    HttpServletResponse response)
{
    CiscoIPPhoneObject phoneObj = null;
    
    switch (decisionFlag)
    {
        case NORMAL_INPUT:
            phoneObj = drawPageNumberInput((OptionsForm) form,  request);
            break;
            
        case SAVE_SUCCESS:
            phoneObj = drawPageSaveSuccess((OptionsForm) form,  request);
            break;
        
        case SAVE_FAILED:
            phoneObj = drawPageSaveFailed((OptionsForm) form,  request);
            break;
            
        case SAVE_RESTRICTED:
            phoneObj = drawPageSaveRestricted((OptionsForm) form,  request);
            break;
            
        // For an unrecognised flag, phoneObj stays null and null is returned.
        default:
            break;
            
    }   // switch
    
    return phoneObj;
    
}   // drawPage


public CiscoIPPhoneObject drawPageNumberInput (
    OptionsForm         form,
    HttpServletRequest  request)
{
    CiscoIPPhoneInput phoneInput = new CiscoIPPhoneInput();
    ArrayList inputItems = new ArrayList();
    ArrayList softkeys = new ArrayList();
    CiscoIPPhoneInputItem inputItem = null;
    CiscoIPPhoneSoftKey softkey = null;
   
    // Set the basic items first
    phoneInput.setTitle(messages.getMessage("options.zeroout"));
    phoneInput.setPrompt(messages.getMessage("login.prompt"));
    // Submitting posts the field under the name zeroOutNumber with submitType=SAVE, which sends
    // ZeroOutAction into performSave.
    phoneInput.setUrl("/options/zeroOut.do?submitType=SAVE");
   
    // Add all of the input items
    // Screen input items first
    inputItem = new CiscoIPPhoneInputItem();
    inputItem.setDisplayName(messages.getMessage("softkey.number"));
    inputItem.setQueryStringParam("zeroOutNumber");
    // The default is the form's current number: digits read from the mailbox on first entry, or
    // the entry from a failed attempt cut to 31 characters on retry.
    inputItem.setDefaultValue(form.getZeroOutNumber());
    inputItem.setInputFlags("N");
    inputItems.add(inputItem);

    phoneInput.setInputItems(inputItems);

    // Now add softkeys to the array
    softkey = new CiscoIPPhoneSoftKey();
    softkey.setName(messages.getMessage("softkey.submit"));
    softkey.setUrl("SoftKey:Submit");
    softkey.setPosition(1);
    softkeys.add(softkey);
    
    softkey = new CiscoIPPhoneSoftKey();
    softkey.setName(messages.getMessage("softkey.backspace"));
    softkey.setUrl("SoftKey:&lt;&lt;");
    softkey.setPosition(2);
    softkeys.add(softkey);
    
    softkey = new CiscoIPPhoneSoftKey();
    softkey.setName(messages.getMessage("softkey.cancel"));
    softkey.setUrl("/options/options.do");
    softkey.setPosition(3);
    softkeys.add(softkey);

    // Now set phone input with softkeys
    phoneInput.setSoftkeys(softkeys);
   
    return phoneInput;
    
}   // drawPageNumberInput


public CiscoIPPhoneObject drawPageSaveSuccess (
    OptionsForm         form,
    HttpServletRequest  request)
{
    CiscoIPPhoneText textScreen = new CiscoIPPhoneText();
    CiscoIPPhoneSoftKey softkey = null;
    ArrayList softkeys = new ArrayList();
       
    // Set the basic items first
    textScreen.setTitle(messages.getMessage("options.zeroout"));
    textScreen.setPrompt("");
    textScreen.setText(messages.getMessage("options.zeroout.saved"));

    // Now add softkeys to the array
    softkey = new CiscoIPPhoneSoftKey();
    softkey.setName(messages.getMessage("softkey.ok"));
    // After a successful save, OK returns to the options page instead of this one.
    softkey.setUrl("/options/options.do");
    softkey.setPosition(1);
    softkeys.add(softkey);

    // Now set phone text with softkeys
    textScreen.setSoftkeys(softkeys);

    return textScreen;
    
}   // drawPageSaveSuccess


public CiscoIPPhoneObject drawPageSaveFailed (
    OptionsForm         form,
    HttpServletRequest  request)
{
    CiscoIPPhoneText textScreen = new CiscoIPPhoneText();
    CiscoIPPhoneSoftKey softkey = null;
    ArrayList softkeys = new ArrayList();
       
    // Set the basic items first
    textScreen.setTitle(messages.getMessage("options.zeroout"));
    textScreen.setPrompt("");
    // The form's feedback text is appended after a space; populateForm sets feedback to an empty
    // string.
    textScreen.setText(messages.getMessage("options.zeroout.failed") + " " + form.getFeedback());
    
    // Now add softkeys to the array
    softkey = new CiscoIPPhoneSoftKey();
    softkey.setName(messages.getMessage("softkey.ok"));
    // OK sends submitType=RETRY, so ZeroOutAction skips reloading and the input form shows the
    // number that failed.
    softkey.setUrl("/options/zeroOut.do?submitType=RETRY");
    softkey.setPosition(1);
    softkeys.add(softkey);

    // Now set phone text with softkeys
    textScreen.setSoftkeys(softkeys);

    return textScreen;
    
}   // drawPageSaveFailed


public CiscoIPPhoneObject drawPageSaveRestricted (
    OptionsForm         form,
    HttpServletRequest  request)
{
    CiscoIPPhoneText textScreen = new CiscoIPPhoneText();
    CiscoIPPhoneSoftKey softkey = null;
    ArrayList softkeys = new ArrayList();
       
    // Set the basic items first
    textScreen.setTitle(messages.getMessage("options.zeroout"));
    textScreen.setPrompt("");
    textScreen.setText(messages.getMessage("options.zeroout.restricted") + " " + form.getFeedback());

    // Now add softkeys to the array
    softkey = new CiscoIPPhoneSoftKey();
    softkey.setName(messages.getMessage("softkey.ok"));
    // As with the failure screen, OK returns to the input form with the rejected number kept for
    // editing.
    softkey.setUrl("/options/zeroOut.do?submitType=RETRY");
    softkey.setPosition(1);
    softkeys.add(softkey);

    // Now set phone text with softkeys
    textScreen.setSoftkeys(softkeys);

    return textScreen;
    
}   // drawPageSaveRestricted


}   // ZeroOutPhoneLayer
