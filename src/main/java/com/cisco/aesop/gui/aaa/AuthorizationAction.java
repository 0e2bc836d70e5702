/*
 * Struts action for a single authorization setting, whether attributes are merged, which the
 * shared AAAForm holds as a boolean and sysdb holds as the integer merge-attributes. perform
 * checks the "security.aaa" permission. RECONFIGURE then loads the value, while SAVE writes,
 * audits and commits it, and both forward to "jsp".
 */
package com.cisco.aesop.gui.aaa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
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

public class AuthorizationAction extends Action
{
	private static String PAGE = "Configure > AAA > Authorization";

	public ActionForward perform(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws IOException, ServletException
	{
		HttpSession session = request.getSession();
		SessionProperties sessionprops =
			(SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
			AAAForm aaaForm = (AAAForm) form;
		String submitType = aaaForm.getSubmitType();
		
		if (!sessionprops.getCueAAAInterface().isAuthorized("security.aaa"))
		{
			response.sendError(response.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		// Cleared before dispatch; any other submit type just redisplays the jsp.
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
		try
		{
			int mergeValue = CommonSysdbOperations.loadIntAttr("/sw/aaa/policy", "system", "merge-attributes");
			// Only a stored 1 means merge; 0 or any other number gives false.
			thisform.setAuthMerge(mergeValue == 1);
		}
		catch (sysdbException e)
		{
			// If the attribute cannot be read, the form defaults to merging.
			thisform.setAuthMerge(true);
		}
	}

	private void performSave(AAAForm thisform, SessionProperties props, HttpServletRequest request)
	{
		MessageResources resources = this.getResources();

		try
		{
			// true is stored as 1 and false as 0, matching the load test in doFormInitialization.
			CommonSysdbOperations.saveIntAttr(
				"/sw/aaa/policy",
				"system",
				"merge-attributes",
				thisform.getAuthMerge() ? 1 : 0);

			GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": " +
					"Merge Attributes" + ": " + thisform.getAuthMerge());		
	
			// The commit below may replace this with its error message.
			request.setAttribute("feedback", resources.getMessage("operation.save.success"));
		}
		catch (sysdbException e)
		{
			Trace.log_str(Trace.aaa_ref, Trace.A_AAAGET, Trace.MSG_AAA_EMPTY, e.getMessage());
			request.setAttribute("feedback", e.getMessage());
			GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
		}
		// Runs even if the write above failed; writing "policy" to the commit attribute of the
		// system_t instance commits the policy table.
		try
		{
			//Commit the data to persistent table
			CommonSysdbOperations.saveStringAttr(
				"/sw/aaa/policy",
				"system_t",
				"commit",
				"policy");
		}
		catch (sysdbException e)
		{
			Trace.log_str(Trace.aaa_ref, Trace.A_AAAGET, Trace.MSG_AAA_EMPTY, "sysdbException: " + e.getMessage());					
			request.setAttribute("feedback", e.getMessage());
			GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
		}
	}
}
