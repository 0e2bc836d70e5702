package com.cisco.aesop.gui.reporting.framework;

import com.cisco.aesop.gui.reporting.ReportingHelper;
import com.cisco.aesop.gui.reporting.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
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

/**
 * The struts Action for the Reporting-Database page.
 *
 * Extends {@link org.apache.struts.action.Action}
 */
public class DatabaseAction extends Action
{
	/**
	 * Label written into the audit records for this page.
	 */
	private static String PAGE = "Administration > Historical Reporting > Configuration";
	/**
	 * Once the user has entered in their data, this method is called
	 * to process the request.
	 *
	 * @param mapping ActionMapping associated with this ActionBean
	 * @param formIn ActionForm (should be a ReportingForm)
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return Next ActionForward destination
	 */
	@Override
	public ActionForward perform(
			ActionMapping mapping,
			ActionForm formIn,
			HttpServletRequest request,
			HttpServletResponse response)
			throws IOException, ServletException
	{
		// Initialize all the things
		HttpSession session = request.getSession();
		// Throws ClassCastException if the mapping binds some other form type.
		ReportingForm form = (ReportingForm)formIn;
		// This must be in the session; if it is missing, the authorization check below throws
		// NullPointerException.
		SessionProperties sessionProperties = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		String submitType = form.getSubmitType();

		// Check authorization
		if(!sessionProperties.getCueAAAInterface().isAuthorized("report.historical.manage"))
		{
			// Returning null tells Struts the response is already complete, so no forward is
			// followed.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		// Reset the submitType since we already fetched it
		form.setSubmitType("");

		// submitType was cleared on the form before dispatch, so a redisplay does not repeat the
		// action. An empty or unknown value just shows the page again.
		if("SAVE".equals(submitType))
		{
			performSave(form, sessionProperties, request);
		}
		else if("RECONFIGURE".equals(submitType))
		{
			// Audit open event
			GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);
			doFormInitialization(form, request);
		}

		return mapping.findForward("Database");
	}

	/**
	 * Given the ReportingForm, retrieve information from SysDB and use it
	 * to initialize the form.
	 *
	 * @param form The ReportingForm which needs values initialized
	 */
	private void doFormInitialization(ReportingForm form, HttpServletRequest request)
	{
		Trace.log_str(Trace.reporting_ref, Trace.A_REPORTING_HR, Trace.MSG_REPORTING_EMPTY, "Initializing form");
		try
		{
			// Only a stored 1 counts as enabled; any other value shows as disabled.
			form.setHrEnable((CommonSysdbOperations.loadIntAttr(ReportingHelper.REPORTING_DIR, "wfhrdb", "DBEnabled") == 1));
			int lssVmMaxMsgStorage  = CommonSysdbOperations.loadIntAttr("/sw/apps/platformCapabilities/", "ccn", "lssVmMaxMsgStorage");
			int limitedStorage  = CommonSysdbOperations.loadIntAttr("/sw/apps/platformCapabilities/", "ccn", "limitedStorage");
			int DBEverEnabled  = CommonSysdbOperations.loadIntAttr(ReportingHelper.REPORTING_DIR, "wfhrdb", "DBEverEnabled");

			// The warning appears only on limited-storage platforms where reporting has never been
			// enabled. maxMessageSpace is set only in that case; otherwise the form keeps its
			// earlier value.
			if(limitedStorage==1 && DBEverEnabled==0)
			{
				form.setWarningForHREnable(true);
				form.setMaxMessageSpace(lssVmMaxMsgStorage);
			}
			else
				form.setWarningForHREnable(false);
		}
		catch(sysdbException se)
		{
			// A failed read leaves the fields it had not reached unchanged, and the page still
			// renders.
			Trace.log_str(Trace.reporting_ref, Trace.A_REPORTING_HR, Trace.MSG_REPORTING_EMPTY, "sysdbException: " + se.getMessage());
			request.setAttribute("feedback", "Error: " + se.getMessage());
		}
	}

	/**
	 * Given the ReportingForm, save its values into SysDB using the most recently
	 * available values of Historical Reporting.
	 *
	 * @param form The ReportingForm to save
	 * @param sessionProperties Per-user information about the connection
	 * @param request HttpServletRequest
	 */
	private void performSave(ReportingForm form, SessionProperties sessionProperties, HttpServletRequest request)
	{
		MessageResources resources = getResources();
		// Audit save event
		GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE + ": Historical Reporting: " + form.getHrEnable());
		try
		{
			// The choice is written to DBEnableConfig, not to DBEnabled, which is what the form
			// reads back. aeEnd is set to 1 only after that write succeeds.
			CommonSysdbOperations.saveIntAttr(ReportingHelper.REPORTING_DIR, "wfhrdb", "DBEnableConfig", form.getHrEnable() ? 1 : 0);
			CommonSysdbOperations.saveIntAttr(ReportingHelper.REPORTING_DIR, "wfhrdb", "aeEnd", 1);
			request.setAttribute("feedback", resources.getMessage("operation.save.success"));
		}
		catch(sysdbException se)
		{
			String prestr = "";
			int errcode = -1;
			if(se instanceof xactSysdbException)
			{
				// Only transaction errors carry a code; all others are logged as -1.
				errcode = ((xactSysdbException) se).errcode();
			}
			GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), PAGE, se.getMessage());
			Trace.log_str(Trace.reporting_ref, Trace.A_REPORTING_HR, Trace.MSG_REPORTING_EMPTY,
										"Error: " + errcode + " " + se.getMessage());
			request.setAttribute("feedback", prestr + "Error: " + se.getMessage());
		}
		// Runs after both success and failure, so the password field is always replaced.
		form.setDbpassword(AVMUtil.getPasswordCharacters());
	}
}
