/*
 * Struts action that shows and saves the remote authentication settings: server order, retry
 * count, timeout, and two servers, each with an address, port and secret. perform checks the
 * session's "security.aaa" permission. It then either loads the stored values from sysdb into the
 * shared AAAForm (RECONFIGURE) or writes the form back (SAVE), and in both cases forwards to
 * "jsp". Stored secrets are never read back: the form shows the getPasswordCharacters string
 * instead, and a save writes a key only when the submitted secret differs from that string.
 */
package com.cisco.aesop.gui.aaa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class AuthenticationAction extends Action
{
	/**
	 * Prefix for every audit entry from this action; the save entries append the changed values
	 * after it.
	 */
	private static String PAGE = "Configure > AAA > Authentication";

	public ActionForward perform(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws IOException, ServletException
	{
		HttpSession session = request.getSession();
		// The session must already hold SessionProperties under its class name; its AAA interface
		// serves both the permission check and auditing.
		SessionProperties sessionprops = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		AAAForm aaaForm = (AAAForm) form;
		String submitType = aaaForm.getSubmitType();

		if (!sessionprops.getCueAAAInterface().isAuthorized("security.aaa"))
		{
			// Returning null after sendError tells Struts the response is complete, so no forward
			// is rendered.
			response.sendError(response.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}
		
		// Cleared before dispatch, so the submit type does not stay on the form; any value other
		// than SAVE or RECONFIGURE just redisplays the jsp.
		aaaForm.setSubmitType("");
	
		if (submitType.equals("SAVE"))
		{
			performSave(aaaForm, sessionprops, request);
		}
		else if ("RECONFIGURE".equals(submitType))
		{
			GUIAccounting.auditExec(sessionprops.getCueAAAInterface(), PAGE);
			doFormInitialization(aaaForm);
		}

		return mapping.findForward("jsp");
	}

	private void doFormInitialization(AAAForm thisform)
	{
		String domain = "remote";
		try
		{
			// order
			String authOrder = CommonSysdbOperations.loadStringAttr("/sw/aaa/policy", "system", "server-order");
			thisform.setAuthOrder(authOrder);
	
			thisform.setAuthRetries(CommonSysdbOperations.loadIntAttr("/sw/aaa/servers", domain, "retries"));

			int seconds = CommonSysdbOperations.loadIntAttr("/sw/aaa/servers", domain, "timeout");
			thisform.setAuthTimeout(seconds);
	
			// server 1
			thisform.setAuthHostname1(CommonSysdbOperations.loadStringAttr("/sw/aaa/servers", domain, "addr1"));
	
			int port = CommonSysdbOperations.loadIntAttr("/sw/aaa/servers", domain, "port1");
			thisform.setAuthPort1(port);
	
			// A configured server gets the getPasswordCharacters string in both secret fields,
			// which performSave treats as "unchanged"; an unconfigured server gets empty fields.
			if (thisform.getAuthHostname1().length() == 0)
			{
				thisform.setAuthSecret1("");
				thisform.setAuthConfirmSecret1("");
			}
			else
			{
				thisform.setAuthSecret1(AVMUtil.getPasswordCharacters());
				thisform.setAuthConfirmSecret1(thisform.getAuthSecret1());
			}
	
			// server 2
			thisform.setAuthHostname2(CommonSysdbOperations.loadStringAttr("/sw/aaa/servers", domain, "addr2"));
	
			port = CommonSysdbOperations.loadIntAttr("/sw/aaa/servers", domain, "port2");
			thisform.setAuthPort2(port);
	
			if (thisform.getAuthHostname2().length() == 0)
			{
				thisform.setAuthSecret2("");
				thisform.setAuthConfirmSecret2("");
			}
			else
			{
				thisform.setAuthSecret2(AVMUtil.getPasswordCharacters());
				thisform.setAuthConfirmSecret2(thisform.getAuthSecret2());
			}
		}
		catch (sysdbException e)
		{
			// Load failures are only traced: fields set before the failing read keep their new
			// values, the rest keep what the form held, and the page still renders.
			Trace.log_str(Trace.aaa_ref, Trace.A_AAAGET, Trace.MSG_AAA_EMPTY, "sysdbException: " + e.getMessage());
		}
		catch (NumberFormatException nfe)
		{
			Trace.log_str(Trace.aaa_ref, Trace.A_AAAGET, Trace.MSG_AAA_EMPTY, "NumberFormatException: " + nfe.getMessage());
		}
	}

	private void performSave(AAAForm thisform, SessionProperties props, HttpServletRequest request)
	{
		MessageResources resources = this.getResources();
		String domain = "remote";

		try
		{
			// order
			CommonSysdbOperations.saveStringAttr(
					"/sw/aaa/policy",
					"system",
					"server-order",
					thisform.getAuthOrder());
	
			CommonSysdbOperations.saveIntAttr(
					"/sw/aaa/servers",
					domain,
					"retries",
					thisform.getAuthRetries());
	
			CommonSysdbOperations.saveIntAttr(
					"/sw/aaa/servers",
					domain,
					"timeout",
					thisform.getAuthTimeout());

			// Order, retries and timeout are written and audited before the servers, so a later
			// server failure leaves them saved.
			GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": " +
					"authentication-order" + ": " + thisform.getAuthOrder() + ": " +
					"retries" + ": " +  thisform.getAuthRetries() + ": " +
					"timeout" + ": " + thisform.getAuthTimeout());		
	
			// server 1
			if (thisform.getAuthHostname1().length() > 0)
			{
				CommonSysdbOperations.saveStringAttr(
						"/sw/aaa/servers",
						domain,
						"addr1",
						thisform.getAuthHostname1());
		
				CommonSysdbOperations.saveIntAttr(
						"/sw/aaa/servers",
						domain,
						"port1",
						thisform.getAuthPort1());
			}
			else
			{
				// An empty hostname clears only the address; the stored port is left as it was.
				CommonSysdbOperations.saveStringAttr(
						"/sw/aaa/servers",
						domain,
						"addr1",
						"");
			}
				
			// A key is written only when the secret differs, ignoring case, from the
			// getPasswordCharacters string. An untouched field is skipped, while a cleared field
			// writes an empty key1 even with no server set. Both fields are then reset to that
			// string so the secret is not echoed back.
			if (!thisform.getAuthSecret1().equalsIgnoreCase(AVMUtil.getPasswordCharacters()))
			{
				CommonSysdbOperations.saveStringAttr(
						"/sw/aaa/servers",
						domain,
						"key1",
						thisform.getAuthSecret1());

				thisform.setAuthSecret1(AVMUtil.getPasswordCharacters());
				thisform.setAuthConfirmSecret1(thisform.getAuthSecret1());
			}
	
			// The secret is masked, and this entry is written whether or not a key was saved.
			GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": " +
					"Server 1: " + thisform.getAuthHostname1() + " port " + thisform.getAuthPort1() + ": " +
					"secret" + ": *****");		
	
			// server 2
			if (thisform.getAuthHostname2().length() > 0)
			{
				CommonSysdbOperations.saveStringAttr(
						"/sw/aaa/servers",
						domain,
						"addr2",
						thisform.getAuthHostname2());
		
				CommonSysdbOperations.saveIntAttr(
						"/sw/aaa/servers",
						domain,
						"port2",
						thisform.getAuthPort2());
			}
			else
			{
				CommonSysdbOperations.saveStringAttr(
						"/sw/aaa/servers",
						domain,
						"addr2",
						"");
			}

			if (!thisform.getAuthSecret2().equalsIgnoreCase(AVMUtil.getPasswordCharacters()))
			{
				CommonSysdbOperations.saveStringAttr(
						"/sw/aaa/servers",
						domain,
						"key2",
						thisform.getAuthSecret2());

				thisform.setAuthSecret2(AVMUtil.getPasswordCharacters());
				thisform.setAuthConfirmSecret2(thisform.getAuthSecret2());
			}

			GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": " +
					"Server 2: " + thisform.getAuthHostname2() + " port " + thisform.getAuthPort2() + ": " +
					"secret" + ": *****");		
	
			// Set only if every write above succeeded; a commit failure below replaces it.
			request.setAttribute("feedback", resources.getMessage("operation.save.success"));
		}
		catch (sysdbException e)
		{
			Trace.log_str(Trace.aaa_ref, Trace.A_AAAGET, Trace.MSG_AAA_EMPTY, e.getMessage());
			request.setAttribute("feedback", e.getMessage());
			GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
		}
		// The commit runs even after a failed save, committing the writes that succeeded; each
		// table is committed by writing to "commit" on its "_t" instance.
		try
		{
			//Commit the data to persistent table
			CommonSysdbOperations.saveStringAttr(
				"/sw/aaa/policy",
				"system_t",
				"commit",
				"policy");
			

			CommonSysdbOperations.saveStringAttr(
				"/sw/aaa/servers",
				"remote_t",
				"commit",
				domain);
		}
		catch (sysdbException e)
		{
			Trace.log_str(Trace.aaa_ref, Trace.A_AAAGET, Trace.MSG_AAA_EMPTY, "sysdbException: " + e.getMessage());					
			request.setAttribute("feedback", e.getMessage());
			GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
		}
	}
}
