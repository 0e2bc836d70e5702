/*
 * Serves the Integrated Messaging service configuration page. After checking the voice mail
 * configuration permission, it saves submitted changes when asked, then reloads the form from the
 * stored configuration and forwards to the view. Saves go through IntegratedMessagingManager and
 * write only the settings whose value differs from the old copy taken at the last load. Since the
 * reload follows the save, the page shows stored values, and the save result reaches the view only
 * through the feedback request attribute.
 */
package com.cisco.aesop.gui.integratedmessaging;

import com.cisco.aesop.gui.notification.Trace;
import com.cisco.aesop.gui.notification.UIErrorCodes;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class IntegratedMessagingAction extends Action  
{
	private static String PAGE = "Voice Mail > Integrated Messaging > Service Configuration";
    public ActionForward perform(ActionMapping mapping, ActionForm form,
	                             HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException  {
		
		MessageResources resources = getResources();
		HttpSession session = request.getSession();
		IntegratedMessagingForm imapForm = (IntegratedMessagingForm)form;
		
		SessionProperties sp = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		
		if (!sp.getCueAAAInterface().isAuthorized("voicemail.configuration")) 
		{
			// The user is not authorized; set the response code to 401.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		// Only the exact value SAVE triggers a save; doFormInitialization resets the submit type
		// to empty after each load.
		if (imapForm.getSubmitType().equals("SAVE"))
			performSave(imapForm, sp, request);
		
		try
		{
			GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
			// Runs after any save so that each field and its old copy match what is stored, ready
			// for the next comparison.
			doFormInitialization(imapForm, request, resources);
		}
		catch (AVMException e)
		{
			// A read failure is only logged: fields set before the failing call are updated, later
			// ones keep their prior values, and the page still renders.
			Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY, "Form not initialized properly" + e.getMessage());
		}
		
		return mapping.findForward("integratedMessaging");
	}
	
	private void doFormInitialization(IntegratedMessagingForm form, HttpServletRequest request, MessageResources resources) throws AVMException
	{
        IntegratedMessagingManager imapManager = IntegratedMessagingManager.getInstance();
		form.setSubmitType("");

		// initialize the enable flag
		if(imapManager.getEnable())
		{
		      // The current and old flags start equal, so an untouched checkbox writes nothing on
		      // the next save.
		      form.setCheckBoxEnable(true);
		      form.setOldCheckBoxEnable(true);
	    }
		else
	    {
		      form.setCheckBoxEnable(false);
		      form.setOldCheckBoxEnable(false);
	    }

		// initilize the session idle timeout.
		form.setSessionIdleTimeout(imapManager.getSessionIdleTimeout());
		form.setOldSessionIdleTimeout(form.getSessionIdleTimeout());

		// initialize the maximum sessions allowed.
		form.setMaxSessionsAllowed(imapManager.getMaxSessions());
		form.setOldMaxSessionsAllowed(form.getMaxSessionsAllowed());

		// initialize the security mode
		form.setSecurityMode(imapManager.getSecurityMode());
		form.setOldSecurityMode(form.getSecurityMode());

        // get the maximum limit from the platform capabilities.
        try
        {
        // The sessions limit comes from the platform capabilities store; any sysdbException falls
        // back to a limit of 1 instead of failing the page.
        form.setNumSessionsLimit(CommonSysdbOperations.loadIntAttr("/sw/apps/platformCapabilities", "imap", "imap_max_sessions"));
        }
        catch (sysdbException e)
        {
        	// fall back to a limit of one session
        	form.setNumSessionsLimit(1);
        }
		
		ArrayList list = new ArrayList();
		list.add(resources.getMessage("integratedMessaging.securityMode.none"));
		list.add(resources.getMessage("integratedMessaging.securityMode.ssl"));
		list.add(resources.getMessage("integratedMessaging.securityMode.mixed"));
		form.setSecurityModeDisplay(list);
	}
	
	/**
	 * Writes changed settings in the order enable, idle timeout, maximum sessions, security mode.
	 * An AVMException in the first three skips the rest but keeps the earlier writes. Errors
	 * become feedback text; otherwise the success message is used.
	 */
	private void performSave(IntegratedMessagingForm form, SessionProperties sp, HttpServletRequest request)
	{
		MessageResources resources = getResources();
		String msg = "";
                IntegratedMessagingManager imapManager = IntegratedMessagingManager.getInstance();
		try 
		{
			// perform enable feature.
			if(form.getCheckBoxEnable() != form.getOldCheckBoxEnable())
			{
				imapManager.setEnable(form.getCheckBoxEnable() ? 1 : 0);
				GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Enable: " + form.getCheckBoxEnable());
			}

			// set the session Idle Timeout feature.
			if(!Objects.equals(form.getSessionIdleTimeout(), form.getOldSessionIdleTimeout()))
			{
				// Objects.equals above treats two nulls as equal, so a field absent on both sides
				// is not written. The manager parses the string with new Integer, so non-numeric
				// text throws NumberFormatException, which no catch here handles.
				imapManager.setSessionIdleTimeout(form.getSessionIdleTimeout());
				GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Session Timeout: " + form.getSessionIdleTimeout());
			}

			// set the maximum sessions allowed feature.
			if(!Objects.equals(form.getMaxSessionsAllowed(), form.getOldMaxSessionsAllowed()))
			{
				imapManager.setMaxSessions(form.getMaxSessionsAllowed());
				GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Maximum Sessions: " + form.getMaxSessionsAllowed());
			}

			// set the security mode.
			try
			{
				// Handled separately so that a missing default certificate or an internal IMAP
				// error becomes a specific message and the save still ends normally; any other
				// code is rethrown to the outer handler.
				if(!Objects.equals(form.getSecurityMode(), form.getOldSecurityMode()))
				{
					imapManager.setSecurityMode(form.getSecurityMode());
					GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Security: " + form.getSecurityMode());
				}
			}
			catch (AVMException e)
			{
				int errCode = e.errCode();
				Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + errCode + " - " + e.getMessage());
				
				if (errCode == UIErrorCodes.IMAP_NO_DEFAULT_CERTIFICATE)
					msg += resources.getMessage("error.imap.no.default.certificate") + ".\\n";
				else if (errCode == UIErrorCodes.IMAP_INTERNAL_ERROR)
					msg += resources.getMessage("error.imap.internal.error") + ".\\n";
				else
					throw new AVMException(e.getMessage());
			}
		}
		catch (AVMException e)
		{
			int errCode = e.errCode();
			GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
			Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + errCode + " - " + e.getMessage());
			
			if (errCode == UIErrorCodes.UNKNOWN_CODE)
				msg += resources.getMessage("ui.unknown.error") + ".\\n";
			else
				msg += resources.getMessage("ui.unknown.error") + ".\\n";
		}

		// Every save sets feedback, with collected error text taking precedence over the success
		// message.
		if (msg.length() != 0)
			request.setAttribute("feedback", msg);
		else	
			request.setAttribute("feedback", resources.getMessage("operation.save.success"));
	}
}
