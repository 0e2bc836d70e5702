package com.cisco.aesop.voiceview.framework.options;

import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVConfigurationAction;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The first screen of the voicemail options page
 */
public class OptionsAction extends VVConfigurationAction
{

	/**
	 * Copies the mailbox type and announcement-only flag from the mailbox in use onto the form
	 * before the options layer is built, so later pages can read them from the form.
	 */
	public VVPhoneLayerBase doPerformConfiguration(ActionMapping mapping, ActionForm form,
                            HttpServletRequest request, HttpServletResponse response,
                            SessionProperties sessionProperties)
			        throws IOException, ServletException, VVRedirectingTrap 
	{
		
		OptionsForm optionsForm = (OptionsForm)form;
        // store mailbox type
        optionsForm.setMailboxType(sessionProperties.getMailboxInUse().getType());

        // if this is an announcement-only mailbox, user should not have access to
        // session, password, and orb notifier change, so store this flag in the form as well
        optionsForm.setAnnouncementOnlyFlag(sessionProperties.getMailboxInUse().isAnnouncementOnly());
		
        return 	OptionsPhoneLayer.createPhoneLayer(sessionProperties.getPhoneType(), 
                                                   sessionProperties.getResources());
	}

    /**
     * Returns the session's OptionsForm, creating one under the "OptionsForm" attribute on first
     * use, so every later call in that session gets the same instance.
     */
    public static OptionsForm getForm(HttpSession session) 
    {
        OptionsForm form = (OptionsForm)session.getAttribute("OptionsForm");
        if (form == null)
        {
            form = new OptionsForm();
            session.setAttribute("OptionsForm", form);
        }

        return form;
    }

}
