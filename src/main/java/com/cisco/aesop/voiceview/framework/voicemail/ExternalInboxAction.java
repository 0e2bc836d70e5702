/*
 * Handles the external inbox request by filling the home form and recording "einbox" and
 * "/external/inbox.do" as the session's home mapping and URL. It also stores the caller's return
 * URL on the voicemail form with an "Absolute:" prefix. It then checks the broadcast, expired and
 * mailbox-full cases inherited from HomeAction, either redirecting by throwing VVRedirectingTrap
 * or returning a full-mailbox phone layer. If none of these applies, it redirects to the message
 * list.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Implement the "ExternalInbox" command.
 */
public class ExternalInboxAction extends HomeAction
{
    /**
     * Process an HTTP request.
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
        HomeForm  hf  = (HomeForm)form;
        VoiceMailForm vmf = ListVMAction.getForm(request.getSession());

        try
        {
            populateForm(hf, request, sp);
        }
        catch (VMException e)
        {
            // A VMException while populating is only traced, and the flow goes on, so the home
            // mapping and return URL are still set.
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, e.getMessage());
        }
        sp.setMappingHome("einbox");
        sp.setUrlHome("/external/inbox.do");
        vmf.setInboxReturnURL("Absolute:" + hf.getReturnURL());

        // The checks run in a fixed order: broadcast, then expired, then the full-mailbox notice.
        // The first one that applies ends the request.
        if ( tryMailboxBroadcastFlow(hf, sp) )
        {
          throw new VVRedirectingTrap("broadcast");
        }

        if ( tryMailboxExpiredFlow(hf, sp) )
        {
          throw new VVRedirectingTrap("expired");
        }

        MailboxFullPhoneLayer pl = tryMailboxFullNotification(hf, sp); 
        if ( pl != null )
        {
          return pl;
        }

        // By default, go on to the message list:
        throw new VVRedirectingTrap("listvm");
    }
}
