/*
 * Handles the zero-out number page, where the mailbox's zero-out number is viewed and changed.
 * Each request builds a new ZeroOutPhoneLayer, and the form's submitType picks one of three paths.
 * SAVE stores the entered number and sets the layer's decision flag to the outcome. RETRY leaves
 * the form as it is so the input page is drawn again. Any other value, including none, loads the
 * stored number into the form first. The layer's decision flag is the only channel from this
 * action to which page gets drawn.
 */
package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMOutcallException;
import com.cisco.aesop.voiceview.core.MailboxUtils;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVConfigurationAction;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 *
 *  Action class for the Zero Out Settings page
 */

public class ZeroOutAction extends VVConfigurationAction
{   


public ZeroOutAction ()
{
    super();
}   // ZeroOutAction


public VVPhoneLayerBase doPerformConfiguration (
    ActionMapping       mapping, 
    ActionForm          form, 
    HttpServletRequest  request, 
    HttpServletResponse response,
    SessionProperties   props) 
    throws  IOException,
            ServletException,
            VVRedirectingTrap
{
    OptionsForm optionsForm = (OptionsForm) form;
    ZeroOutPhoneLayer zeroOutLayer =  ZeroOutPhoneLayer.createPhoneLayer(props.getPhoneType(), 
                                                                         props.getResources());
    
    // The string literal goes first so a null submitType falls through to the initial-load branch
    // instead of throwing.
    if ("SAVE".equals(optionsForm.getSubmitType()))
    {
        optionsForm.setSubmitType(null);  
        Trace.log_str(Trace.ENT_VMAIL, 
                      4, 
                      0, 
                      "SAVE request");
            
        return performSave(mapping, optionsForm, request, response, props, zeroOutLayer);  
    }   // if
    else if ("RETRY".equals(optionsForm.getSubmitType())) 
    {
        // Nothing is reloaded, so the input page is drawn with whatever number the form still
        // holds from the failed attempt. That number is cut to 31 characters, and the decision
        // flag stays NORMAL_INPUT.
        optionsForm.setSubmitType(null);  
        Trace.log_str(Trace.ENT_VMAIL, 
                      4, 
                      0, 
                      "RETRY request");
    }   // else if
    else
    {  
        // Reached on first entry, for example from the options menu where no submitType is sent.
        // The stored value replaces anything in the form.
        populateForm(optionsForm, request, props);
    }   // else
    
    return zeroOutLayer;
    
}   // doPerformConfiguration



private void populateForm (
    OptionsForm        optionsForm, 
    HttpServletRequest request,
    SessionProperties  props)
{
    
    optionsForm.setFeedback("");
    // The stored zero-out number is reduced to its digits before being shown, so the input field's
    // default holds only numerals.
    optionsForm.setZeroOutNumber(VVUtil.stripNonNumerics(MailboxUtils.getMailboxZeroOutNumber(props.getMailboxInUse().getMailboxId())));
    
    Trace.log_str(Trace.ENT_VMAIL, 
                  4, 
                  0, 
                  "Read Zero Out: " + optionsForm.getZeroOutNumber());
        
}   // populateForm


/**
 * Writes the form's number to the mailbox in use and maps the outcome to a decision flag on the
 * given layer, which is then returned for drawing. Exceptions other than the three caught kinds
 * propagate, leaving the flag at NORMAL_INPUT.
 */
public VVPhoneLayerBase performSave (
    ActionMapping       mapping, 
    OptionsForm         optionsForm, 
    HttpServletRequest  request, 
    HttpServletResponse response,
    SessionProperties   props,
    ZeroOutPhoneLayer   zeroOutLayer) 
    throws  IOException,
            ServletException,
            VVRedirectingTrap
{
    request.getSession();
    
    try
    {
        
        Trace.log_str(Trace.ENT_VMAIL, 
                      4, 
                      0, 
                      "Save Zero Out: " + optionsForm.getZeroOutNumber());
       
        MailboxUtils.setMailboxZeroOutNumber(props.getMailboxInUse().getMailboxId(), optionsForm.getZeroOutNumber());
        
        zeroOutLayer.setDecisionFlag(ZeroOutPhoneLayer.SAVE_SUCCESS);
    }   // try
    catch (VMOutcallException ex)
    {
        // This handler comes before the VMException one. A restricted outcall gets its own page,
        // and other VMException or VVException failures share SAVE_FAILED.
        zeroOutLayer.setDecisionFlag(ZeroOutPhoneLayer.SAVE_RESTRICTED);
        
        Trace.log_str(Trace.ENT_VMAIL, 
                      4, 
                      0, 
                      "Zero Out Save Error. " + ex.getMessage());
    }   // catch
    catch (VMException ex)
    {
        zeroOutLayer.setDecisionFlag(ZeroOutPhoneLayer.SAVE_FAILED);
        
        Trace.log_str(Trace.ENT_VMAIL, 
                      4, 
                      0, 
                      "Zero Out Save Error. " + ex.getMessage());
    }   // catch
    catch (VVException ex)
    {
        zeroOutLayer.setDecisionFlag(ZeroOutPhoneLayer.SAVE_FAILED);
        
        Trace.log_str(Trace.ENT_VMAIL, 
                      4, 
                      0, 
                      "Zero Out Save Error. " + ex.getMessage());
    }   // catch
    finally
    {
        // Keep at most 31 characters in the form
        if (optionsForm.getZeroOutNumber().length() > 31) {
            // This runs after the save on every outcome, so only the redisplayed form value is
            // shortened, not what was passed to the mailbox. For example, a 35-digit entry keeps
            // its first 31 digits.
            optionsForm.setZeroOutNumber(optionsForm.getZeroOutNumber().substring(0,31));
        }
    }   // finally
    
    return zeroOutLayer;
    
}   // performSave


}   // ZeroOutAction
