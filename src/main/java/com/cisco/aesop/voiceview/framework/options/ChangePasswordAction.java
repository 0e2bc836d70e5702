/*
 * Runs the change-PIN screen. The entry submit types only record in the form's outFlow which path
 * the user came from and clear the entered fields. A later SAVE checks the password and
 * confirmation against the mailbox manager's length limits, saves through the session's VMUser,
 * and sets text and an OK URL on the ChangePasswordPhoneLayer.
 */
package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVConfigurationAction;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Action Class for changing password.
 * 
 */
public class ChangePasswordAction extends VVConfigurationAction
{ 
    
	@Override
	public VVPhoneLayerBase doPerformConfiguration(ActionMapping mapping, ActionForm in_form, HttpServletRequest request, HttpServletResponse response, SessionProperties sessionProperties) throws IOException, ServletException, VVRedirectingTrap
	{
	    ChangePasswordForm form = (ChangePasswordForm)in_form;
		ChangePasswordPhoneLayer layer = ChangePasswordPhoneLayer.createPhoneLayer(sessionProperties.getPhoneType(), sessionProperties.getResources());

		// outFlow is 1 for an expired password, 0 for the regular path and 2 for the tutorial;
		// only the value 2 is tested when saving.
		if("PASSWORDEXPIRED".equals(form.getSubmitType()))			
        {
            form.setSubmitType(null);
            form.setOutFlow(1);
		}
		else if("REGULAR".equals(form.getSubmitType()))
		{
		    form.setSubmitType(null);
            form.setOutFlow(0);
		}
		else if("FROMTUTORIAL".equals(form.getSubmitType()))
		{
		    form.setSubmitType(null);
            form.setOutFlow(2);
		}
		else if("SAVE".equals(form.getSubmitType()))
		{
            form.setSubmitType(null);
            // SAVE returns here, so the fields are not cleared before they are checked.
            return performSavePassword(mapping, form, request, response, sessionProperties, layer);
        }
		
		// Every non-save request, including an unknown or null submitType, starts the entry page
		// with empty fields.
		form.setPassword("");
		form.setConfirm("");
		
		return layer;
	}

	public VVPhoneLayerBase performSavePassword(ActionMapping mapping, ChangePasswordForm form, HttpServletRequest request, HttpServletResponse response, SessionProperties sessionProperties, ChangePasswordPhoneLayer layer) throws IOException, ServletException, VVRedirectingTrap
	{
		request.getSession();
		VVMessageResources messages = sessionProperties.getResources();
        
        // Get changing password min and max length
        int minlength = 3;
        int maxlength = 16;
        
        try 
        {
    		Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Reading minimum and maximum password lengths");
            MailboxManager mgr = MailboxManager.getInstance();
            minlength = mgr.getMinPasswordLength();
            maxlength = mgr.getMaxPasswordLength();
        }
        catch (VMException e) 
        {
		   Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Error reading MailboxManager instance: "+e.getMessage());
        }
		
		// Every save attempt gets the same flag and starts with an OK URL leading back to the
		// entry page; only a successful save replaces it below.
		layer.setDecisionFlag(1);
		layer.setOkUrlPath("/options/changePassword.do");
		
		// empty passwords are not allowed
		if(!form.getPassword().equals(form.getConfirm()))
			layer.setText(messages.getMessage("options.cp.mismatch"));
		else if(form.getPassword().length() == 0)
			layer.setText(messages.getMessage("options.cp.empty"));
		else if(form.getPassword().length() < minlength || form.getPassword().length() > maxlength)
			layer.setText(messages.getMessage("options.cp.length", ""+minlength, ""+maxlength));
		else
		{
			// Reached only when both fields are equal, non-empty and within the limits; with the
			// defaults, "ab" gets the length message with 3 and 16, while "abcd" is saved.
			try
			{
				Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Saving password");
				
				// Any VMException from this save shows the options.cp.reuse message, and the OK
				// URL stays on the change-password page.
				sessionProperties.getVmuser().setPassword(form.getPassword());
				// The reset-PIN flag is cleared only after the new password has been stored.
				sessionProperties.setResetPin(false);

                // The tutorial flow returns to the tutorial with PINCHANGED; the expired and
                // regular flows go to the voicemail home page.
                if (form.getOutFlow() == 2) {
                    layer.setOkUrlPath("/voicemail/tutorial.do?submitType=PINCHANGED");
                } else {
                    layer.setOkUrlPath("/voicemail/home.do");
                }
                layer.setText(messages.getMessage("options.cp.success"));
			}
			catch (VMException e)
			{
			    Trace.log_str(Trace.ENT_VMAIL, 4, 0, "Password Save error. "+e.getMessage());
				layer.setText(messages.getMessage("options.cp.reuse"));				    
			}
		}

		return layer;
	}
}
