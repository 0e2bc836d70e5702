/*
 * Serves the Configure > AAA > Accounting page: it checks that the session's user may change AAA
 * settings, then either loads the accounting settings from sysdb into the AAAForm or writes the
 * submitted ones back. Loading happens for submitType RECONFIGURE and saving for SAVE. Any other
 * value just redisplays the form as it stands. Each save step writes an audit record through
 * GUIAccounting, and a refresh flag is written to sysdb after every save attempt.
 */
package com.cisco.aesop.gui.aaa;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Basic action for Accounting page
 */
public class AccountingAction extends Action
{
	/**
	 * Prefix used in every audit message from this action.
	 */
	private static String PAGE = "Configure > AAA > Accounting";

	public AccountingAction()
	{		
	}

	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException
	{
		SessionProperties props;
		AAAForm aaaForm;
		String submitType;

		// The SessionProperties are read from the session under their class name; the
		// authorization check below depends on them.
		props = (SessionProperties) request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		aaaForm = (AAAForm) form;
		submitType = aaaForm.getSubmitType();

		// An unauthorized user gets a 401 and null is returned, so no page is forwarded.
		if (!props.getCueAAAInterface().isAuthorized(AAASubsystem.OP_AAA_CONFIGURATION)) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		// The submit type is already held in the local variable, so the form's copy is cleared
		// before the page is drawn again; this keeps an earlier action from being repeated when
		// the form comes back without a new value.
		aaaForm.setSubmitType("");

		if (submitType.equals("SAVE")) {
			performSave(aaaForm, props, request);
		} else if ("RECONFIGURE".equals(submitType)) {
			// add audit history message
			GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
			
			doFormInitialization(aaaForm, request);
		}

		// Every authorized request, whatever its submit type, ends on the same page.
		return mapping.findForward("jsp");
	}

	/**
	 * Reads each setting from the general entry of /sw/aaa/acct/cfg/main. If an exception is
	 * thrown, the fields not yet loaded keep their earlier values and the message becomes the
	 * page's feedback.
	 */
	private void doFormInitialization(AAAForm form, HttpServletRequest request)
	{
		try {
			form.setAcctEnable(1 == CommonSysdbOperations.loadIntAttr("/sw/aaa/acct/cfg/main", "general",
					"AcctEnabled"));
			form.setAcctRetries(CommonSysdbOperations.loadIntAttr("/sw/aaa/acct/cfg/main", "general",
					"AcctRetries"));
			form.setAcctTimeout(CommonSysdbOperations.loadIntAttr("/sw/aaa/acct/cfg/main", "general",
					"AcctTimeout"));

			// server 1 load
			form.setAcctHostname1(CommonSysdbOperations.loadStringAttr("/sw/aaa/acct/cfg/main", "general",
					"AcctAddress1"));
			form.setAcctPort1(CommonSysdbOperations.loadIntAttr("/sw/aaa/acct/cfg/main", "general",
					"AcctPort1"));
			// For a server with a hostname, the secret fields get AVMUtil.getPasswordCharacters();
			// performSave skips writing a secret equal to that value, so redisplaying and saving
			// leaves the stored secret as it is.
			if (form.getAcctHostname1().length() > 0) {
				form.setAcctSecret1(AVMUtil.getPasswordCharacters());
			} else {
				form.setAcctSecret1("");
			}
			form.setAcctConfirmSecret1(form.getAcctSecret1());

			// server 2 load
			form.setAcctHostname2(CommonSysdbOperations.loadStringAttr("/sw/aaa/acct/cfg/main", "general",
					"AcctAddress2"));
			form.setAcctPort2(CommonSysdbOperations.loadIntAttr("/sw/aaa/acct/cfg/main", "general",
					"AcctPort2"));
			if (form.getAcctHostname2().length() > 0) {
				form.setAcctSecret2(AVMUtil.getPasswordCharacters());
			} else {
				form.setAcctSecret2("");
			}
			form.setAcctConfirmSecret2(form.getAcctSecret2());

			ArrayList events;
			// The list is stored in the form because performSave reads it back to find which
			// events changed.
			form.setAcctEvents(events = AAASubsystem.getAccountingEvents());
			ArrayList selEvents = new ArrayList();
			// Collects the names of enabled events so their rows start checked; for example, with
			// A enabled and B disabled, rowsCheck becomes {"A"}.
			for(int idx=0; idx < events.size(); ++idx)
			{
				AcctEvent event = (AcctEvent)events.get(idx);
				if(event.getEnabled())
				{
					selEvents.add(event.getName());
				}
			}
			form.setRowsCheck((String[])selEvents.toArray(new String[0]));
		} catch (sysdbException se) {
			Trace.log_str(Trace.aaa_ref, 1, 0, "sysdbException: " + se.getMessage());
			request.setAttribute("feedback", se.getMessage());
		}
	}

	/**
	 * Saves the general settings, then server 1, then server 2, then the events, auditing each
	 * step. A sysdbException stops at the failing write, leaving earlier writes in place, and
	 * records a failed-config audit.
	 */
	private void performSave(AAAForm form,
			SessionProperties props, HttpServletRequest request)
	{
		MessageResources resources = getResources();
		try {
			// general
			CommonSysdbOperations.saveIntAttr("/sw/aaa/acct/cfg/main", "general", "AcctEnabled", form
					.getAcctEnable() ? 1 : 0);
			CommonSysdbOperations.saveIntAttr("/sw/aaa/acct/cfg/main", "general", "AcctRetries", form
					.getAcctRetries());
			CommonSysdbOperations
					.saveIntAttr("/sw/aaa/acct/cfg/main", "general", "AcctTimeout", form.getAcctTimeout());
			GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": enabled: "
					+ form.getAcctEnable() + ": retries: " + form.getAcctRetries() + ": timeout: "
					+ form.getAcctTimeout());

			// server 1 save
			CommonSysdbOperations.saveStringAttr("/sw/aaa/acct/cfg/main", "general", "AcctAddress1", form
					.getAcctHostname1());
			CommonSysdbOperations.saveIntAttr("/sw/aaa/acct/cfg/main", "general", "AcctPort1", form
					.getAcctPort1());
			// The secret is written only when the submitted text differs, ignoring case, from
			// AVMUtil.getPasswordCharacters(). After a write the form fields get that value again,
			// so the real secret is not sent back to the page.
			if (!form.getAcctSecret1().equalsIgnoreCase(AVMUtil.getPasswordCharacters())) {
				CommonSysdbOperations.saveStringAttr("/sw/aaa/acct/cfg/main", "general", "AcctSecret1",
						form.getAcctSecret1());
				form.setAcctSecret1(AVMUtil.getPasswordCharacters());
				form.setAcctConfirmSecret1(form.getAcctSecret1());
			}
			// The audit text shows the hostname and port but masks the secret.
			GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Server 1: "
					+ form.getAcctHostname1() + " port " + form.getAcctPort1() + ": secret: *****");

			// server 2 save
			CommonSysdbOperations.saveStringAttr("/sw/aaa/acct/cfg/main", "general", "AcctAddress2", form
					.getAcctHostname2());
			CommonSysdbOperations.saveIntAttr("/sw/aaa/acct/cfg/main", "general", "AcctPort2", form
					.getAcctPort2());
			if (!form.getAcctSecret2().equalsIgnoreCase(AVMUtil.getPasswordCharacters())) {
				CommonSysdbOperations.saveStringAttr("/sw/aaa/acct/cfg/main", "general", "AcctSecret2",
						form.getAcctSecret2());
				form.setAcctSecret2(AVMUtil.getPasswordCharacters());
				form.setAcctConfirmSecret2(form.getAcctSecret2());
			}
			GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Server 2: "
					+ form.getAcctHostname2() + " port " + form.getAcctPort2() + ": secret: *****");

			// Uses the events kept in the form at load time, not a fresh read from sysdb.
			ArrayList events = form.getAcctEvents();
			for(int idx=0; idx < events.size(); ++idx)
			{
				AcctEvent event = (AcctEvent)events.get(idx);
				boolean eventEnabled = false;
				// Linear search of the checked names; an event is enabled only if its name is
				// among them.
				for(int cidx=0; cidx < form.getRowsCheck().length; ++cidx)
				{
					if(event.getName().equals(form.getRowsCheck()[cidx]))
					{
						eventEnabled = true;
						break;
					}
				}
				// Only events whose state changed are written and audited. For example, an event
				// loaded as enabled whose box is now unchecked gets enabled=0 and one audit entry.
				// Updating the AcctEvent also means a repeated save writes nothing for it.
				if(event.getEnabled() != eventEnabled)
				{
					event.setEnabled(eventEnabled);
					CommonSysdbOperations.saveIntAttr("/sw/aaa/acct/cfg/events", event.getName(),
							"enabled", eventEnabled ? 1 : 0);
					GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": event"
						+ ": " + event.getName() + ": " + eventEnabled);		
				}
			}
			
			request.setAttribute("feedback", resources.getMessage("operation.save.success"));
		} catch (sysdbException se) {
			Trace.log_str(Trace.aaa_ref, 1, 0, "sysdbException: " + se.getMessage());
			request.setAttribute("feedback", se.getMessage());
			GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, se.getMessage());
		}

		// The refresh flag is written whether or not the save above succeeded; a failure here is
		// only traced.
		try {
			CommonSysdbOperations.saveIntAttr("/sw/aaa/acct/cfg/refresh", "acctnode", "refresh", 1);
		} catch (sysdbException se) {
			Trace.log_str(Trace.aaa_ref, 1, 0, "sysdbException: " + se.getMessage());
		}
	}
}
