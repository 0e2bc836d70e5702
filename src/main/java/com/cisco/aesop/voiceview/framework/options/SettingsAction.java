/*
 * Handles requests for the Settings page. It decides from the mailbox in use whether the
 * PIN-change entry may be offered, and records that decision in the options form. The flag it sets
 * is the one SettingsPhoneLayer.drawPage reads from the form, and a new SettingsPhoneLayer is
 * returned on every call.
 */
package com.cisco.aesop.voiceview.framework.options;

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
 *  Action class for the Settings page
 */

public class SettingsAction extends VVConfigurationAction
{   


public SettingsAction ()
{
    super();
}   // SettingsAction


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
    
    // only user mailboxes (type 0) may change their PIN
    if (props.getMailboxInUse().getType() == 0)
    {
        optionsForm.setShowPINOption(true);
    }
    else
    {
        optionsForm.setShowPINOption(false);
    }   // else
    
    // A fresh layer is built for the caller's phone type and message resources; it holds no state
    // of its own beyond what the base class keeps.
    return SettingsPhoneLayer.createPhoneLayer(props.getPhoneType(), 
                                               props.getResources());
    
}   // doPerformConfiguration


}   // SettingsAction
