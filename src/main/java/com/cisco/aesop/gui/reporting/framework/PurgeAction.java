/*
 * Handles the Struts requests for the historical reporting purge settings page. perform checks the
 * report.historical.manage permission, clears the form's submitType and dispatches on the value it
 * held. SAVE writes the six purge settings to the maint entry. PURGE starts an immediate purge
 * unless maintenance is already running. RECONFIGURE loads the settings and status into the form.
 * Every authorized request forwards to "Purge", and SAVE and PURGE report their results through
 * the "feedback" request attribute.
 */
package com.cisco.aesop.gui.reporting.framework;

import com.cisco.aesop.gui.reporting.ReportingHelper;
import com.cisco.aesop.gui.reporting.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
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
 * The struts Action for the Reporting-Purge page.
 *
 * Extends {@link org.apache.struts.action.Action}
 */
public class PurgeAction extends Action
{
	/**
	 * The page label that starts every audit record written by this action.
	 */
	private static String PAGE = "Administration > Historical Reporting > Purge Settings";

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
		// The cast assumes the Struts mapping supplies a ReportingForm; any other form type throws
		// ClassCastException.
		ReportingForm form = (ReportingForm)formIn;
		SessionProperties sessionProperties = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		// The value is captured here because the form's copy is cleared before dispatch.
		String submitType = form.getSubmitType();

		// Check authorization
		if(!sessionProperties.getCueAAAInterface().isAuthorized("report.historical.manage"))
		{
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			// Returning null tells Struts the response is already complete, so no forward is
			// processed.
			return null;
		}

		// Reset submitType since we already fetched it
		form.setSubmitType("");

		// The constant-first equals also accepts a null submitType; null or unknown values run no
		// handler and only forward to the page.
		if("SAVE".equals(submitType))
		{
			performSave(form, sessionProperties, request);
		}
		else if("PURGE".equals(submitType))
		{
			performPurge(form, sessionProperties, request);
		}
		else if("RECONFIGURE".equals(submitType))
		{
			// Audit open event
			GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);
			// The menu links built by ReportingSubsystem use this value, so opening the page
			// reloads the form from SysDB.
			doFormInitialization(form);
		}

		return mapping.findForward("Purge");
	}

	/**
	 * Given the ReportingForm, retrieve information from SysDB and use it
	 * to initialize the form.
	 *
	 * @param form The ReportingForm which needs values initialized
	 */
	private void doFormInitialization(ReportingForm form)
	{
		Trace.log_str(Trace.reporting_ref, Trace.A_REPORTING_HR, Trace.MSG_REPORTING_EMPTY, "Initializing form");
		MessageResources resources = getResources();
		try
		{
			// The six settings loads share the outer try, so a failure stops at that attribute and
			// leaves the later fields and the status lookups untouched.
			form.setPurgeScheduleTime(CommonSysdbOperations.loadStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeScheduleTime"));
			form.setPurgeDaysToKeep(CommonSysdbOperations.loadStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeDaysToKeep"));
			form.setPurgeCapacityPercent(CommonSysdbOperations.loadStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeCapacityPercent"));
			form.setPurgeDays(CommonSysdbOperations.loadStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeDays"));
			form.setPurgeNotification(CommonSysdbOperations.loadStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeNotification"));
			form.setPurgeWarnCapacityPercent(CommonSysdbOperations.loadStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeWarnCapacityPercent"));

			// The immediate-purge field starts from the configured days to keep, so PURGE uses
			// that value unless the user edits it.
			form.setPurgeNowDays(form.getPurgeDaysToKeep());

			// This stays empty if the read fails, so the page shows no usage line rather than a
			// message with a blank value.
			String dbUsage = "";
			try
			{
				dbUsage = CommonSysdbOperations.loadStringAttr(ReportingHelper.REPORTING_DIR,
					"maintStatus",
					"latestDbUsage");
				// The raw value is formatted into the localized message only after a successful
				// read.
				dbUsage = resources.getMessage("reporting.purge.dbusage", dbUsage);
			}
			catch(sysdbException se)
			{
				Trace.log_str(Trace.reporting_ref, Trace.A_REPORTING_HR, Trace.MSG_REPORTING_EMPTY, "sysdbException: " + se.getMessage());
			}
			form.setDbUsage(dbUsage);

			// Here a failed read is only traced, and an empty value then falls into the
			// "user.none" branch.
			String lastcomp = "";
			try
			{
				lastcomp = CommonSysdbOperations.loadStringAttr(ReportingHelper.REPORTING_DIR,
					"maintStatus",
					"purgeLastCompleted");
			}
			catch(sysdbException se)
			{
				Trace.log_str(Trace.reporting_ref, Trace.A_REPORTING_HR, Trace.MSG_REPORTING_EMPTY, "sysdbException: " + se.getMessage());
			}
			// For example, an empty value yields the reporting.purge.lastrun message with the
			// user.none text as its argument.
			if(lastcomp.length() == 0)
				lastcomp = resources.getMessage("reporting.purge.lastrun", resources.getMessage("user.none"));
			else
				lastcomp = resources.getMessage("reporting.purge.lastrun", lastcomp);
			form.setPurgeLastRun(lastcomp);
		}
		catch(sysdbException se)
		{
			// The error is only traced, with no feedback attribute, so the page shows whatever
			// fields were filled before the failure.
			Trace.log_str(Trace.reporting_ref, Trace.A_REPORTING_HR, Trace.MSG_REPORTING_EMPTY, "sysdbException: " + se.getMessage());
		}
	}

	/**
	 * Given the ReportingForm, save its values into SysDB using the most recently
	 * available values of Purge Settings.
	 *
	 * @param form The ReportingForm to save
	 * @param sessionProperties Per-user information about the connection
	 * @param request HttpServletRequest
	 */
	private void performSave(ReportingForm form, SessionProperties sessionProperties, HttpServletRequest request)
	{
		MessageResources resources = getResources();
		try
		{
			// Audit save event
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(),
				PAGE + ": Schedule Time: " + form.getPurgeScheduleTime() +
				": Days To Keep: "         + form.getPurgeDaysToKeep() +
				": Capacity: "             + form.getPurgeCapacityPercent() +
				": Days To Purge: "        + form.getPurgeDays() +
				": Notification: "         + form.getPurgeNotification() +
				": Warn Capacity: "        + form.getPurgeWarnCapacityPercent());
			// The audit record is written before these saves, so it is logged even when a save
			// then fails. Each attribute is saved by its own call, so a failure midway leaves the
			// earlier attributes already written.
			CommonSysdbOperations.saveStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeScheduleTime",
					form.getPurgeScheduleTime());
			CommonSysdbOperations.saveStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeDaysToKeep",
					form.getPurgeDaysToKeep());
			CommonSysdbOperations.saveStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeCapacityPercent",
					form.getPurgeCapacityPercent());
			CommonSysdbOperations.saveStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeDays",
					form.getPurgeDays());
			CommonSysdbOperations.saveStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeNotification",
					form.getPurgeNotification());
			CommonSysdbOperations.saveStringAttr(ReportingHelper.REPORTING_DIR,
					"maint",
					"purgeWarnCapacityPercent",
					form.getPurgeWarnCapacityPercent());
			// This success message is reached only after all six saves succeed.
			request.setAttribute("feedback", resources.getMessage("operation.save.success"));
		}
		catch(sysdbException se)
		{
			String prestr = "";
			// The error code stays -1 unless the exception is an xactSysdbException, and it
			// appears only in the trace line.
			int errcode = -1;
			if(se instanceof xactSysdbException)
			{
				errcode = ((xactSysdbException) se).errcode();
			}

			// A failed save adds a config-failure audit after the config audit already written
			// above.
			GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), PAGE, se.getMessage());
			Trace.log_str(Trace.reporting_ref, Trace.A_REPORTING_HR, Trace.MSG_REPORTING_EMPTY,
										"Error: " + errcode + " " + se.getMessage());
			request.setAttribute("feedback", prestr + "Error: " + se.getMessage());
		}
	}

	/**
	 * Initiate a purge operation based on the current values in SysDB.
	 *
	 * @param form The ReportingForm current working from
	 * @param sessionProperties Per-user information about the connection
	 * @param request HttpServletRequest
	 */
	private void performPurge(ReportingForm form, SessionProperties sessionProperties, HttpServletRequest request)
	{
		MessageResources resources = getResources();
		try
		{
			// Any status other than "none" counts as maintenance in progress; that status is shown
			// to the user and no command is written.
			String status = ReportingHelper.getMaintStatus();
			if(!status.equals("none"))
			{
				request.setAttribute("feedback", resources.getMessage("reporting.maint.progress", status));
				return;
			}

			// Requests refused because of running maintenance return before this audit, so they
			// are not recorded.
			GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE + ": Purge Started");
			// The day count comes from the form's purge-now field, not from the saved
			// purgeDaysToKeep. For example, "7" sends "purgeNow,7".
			ReportingHelper.purgeNow(form.getPurgeNowDays());
			// Success here means the command was written to SysDB, not that the purge has
			// finished.
			request.setAttribute("feedback", resources.getMessage("reporting.purge.started"));
		}
		catch(sysdbException se)
		{
			String prestr = "";
			int errcode = -1;
			if(se instanceof xactSysdbException)
			{
				errcode = ((xactSysdbException) se).errcode();
			}

			// A failed purge is audited as a failed execution, unlike the config failure recorded
			// by performSave.
			GUIAccounting.auditExecFail(sessionProperties.getCueAAAInterface(), PAGE, se.getMessage());
			Trace.log_str(Trace.reporting_ref, Trace.A_REPORTING_HR, Trace.MSG_REPORTING_EMPTY,
										"Error: " + errcode + " " + se.getMessage());
			request.setAttribute("feedback", prestr + "Error: " + se.getMessage());
		}
	}

}
