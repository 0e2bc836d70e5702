/*
 * Handles the Struts request that creates a new CME site record from the submitted form. perform
 * first requires the session's AAA interface to grant "site.configuration" and the application to
 * be in ITS mode. It then dispatches on the form's submit type: "ADD" validates and creates the
 * site, "RECONFIGURE" blanks the form, and any other value just redisplays the page. Creation runs
 * connectivity checks, then a DNS check on the hostname, then the site-manager create call, and
 * stops at the first failure, which is shown to the page through the "feedback" request attribute.
 * A successful create and a failed site-manager call are both written to the configuration audit
 * log.
 */
package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.gui.cme.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.BadSyntaxException;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.util.HashMap;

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
 * 
 * Add action class for AESOP System Modification process.
 * 
 */
public class BranchAddAction extends Action {
	/**
	 * Prefix for every audit message this action writes, followed by ": Add".
	 */
	private static String PAGE = "Configure > CUCME > Add";

	/**
	 * 
	 * Executes Add action.
	 * 
	 */
	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {
		HttpSession session = request.getSession();
		MAICAGForm mAICAGForm = (MAICAGForm) form;
		// Session properties are looked up under the class name, and the authorization check below
		// uses the result directly.
		SessionProperties sessionProperties = (SessionProperties)session.getAttribute(SessionProperties.class.getName());
		String submitType = mAICAGForm.getSubmitType();

		Trace.log_str(Trace.prxy_ref, 4, 0, "Adding a site - " + submitType);

		// Both conditions must hold: the user needs the site.configuration permission and the
		// system must run in ITS mode; failing either one sends a 401.
		if (sessionProperties.getCueAAAInterface().isAuthorized("site.configuration") == false || SystemPreferences.getApplicationMode() != SystemPreferences.MODE_ITS) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			// Returning null tells Struts the response is already complete, so no forward is
			// rendered after sendError.
			return null;
		}

		// The submit type was already read into a local, so clearing it here leaves the form with
		// no pending action when the page is redrawn.
		mAICAGForm.setSubmitType("");
		if ("ADD".equals(submitType)) {
			performAdd(mAICAGForm, sessionProperties, request);
		} else if ("RECONFIGURE".equals(submitType)) {
			doFormInitialization(mAICAGForm, request);
		}

		// Every path except the 401 returns to the same page, whether the add succeeded, failed or
		// the submit type was not recognized; the page reads "feedback" or "gotolist" to decide
		// what to show.
		return mapping.findForward("jsp");
	}

	/**
	 * 
	 * Initializes form.
	 * 
	 * @param mAICAGForm
	 * @param request
	 */
	private void doFormInitialization(MAICAGForm mAICAGForm,
			HttpServletRequest request) {
		Trace.log_str(Trace.prxy_ref, 4, 0, "doFormInitialization");

		// Clears the site identity and all three credential pairs (web, XML and phone
		// authentication), so the page starts from an empty add form.
		mAICAGForm.setSiteName("");
		mAICAGForm.setSiteDescription("");
		mAICAGForm.setHostname("");
		mAICAGForm.setUserid("");
		mAICAGForm.setPassword("");

		mAICAGForm.setXmlUsername("");
		mAICAGForm.setXmlPassword("");

		mAICAGForm.setPaUsername("");
		mAICAGForm.setPaPassword("");
	}

	private void performAdd(MAICAGForm mAICAGForm, SessionProperties sessionProperties, HttpServletRequest request) {
		request.getSession();
		MessageResources messageResources = getResources();
		HashMap attributes = new HashMap();

		String feedback = "";

		// An empty string means every check passed; any non-empty text is an error message that is
		// shown to the user as it is.
		feedback = MAICAGCMEAction.performConnectivityChecks(mAICAGForm.getHostname(), mAICAGForm.getUserid(), mAICAGForm.getPassword(),
				mAICAGForm.getXmlUsername(), mAICAGForm.getXmlPassword(), mAICAGForm.getPaUsername(), mAICAGForm.getPaPassword(), messageResources);
		if (feedback.length() > 0 ) {
			Trace.log_str(Trace.prxy_ref, 1, 0, feedback);
			request.setAttribute("feedback", feedback);
			return;
		} else {
			try {
				// Runs only after the connectivity checks pass; any exception it throws stops the
				// add, and its message becomes the feedback.
				DNSHelper.DnsEnabled(mAICAGForm.getHostname()) ;
			} catch (Exception e ) {
				Trace.log_str(Trace.prxy_ref, 1, 0, e.getMessage());
				request.setAttribute("feedback", e.getMessage());
				return ;
			} 
		}

		// The site name is not in this map because it is passed to create on its own; the keys are
		// the attribute names the site manager stores.
		attributes.put("description", mAICAGForm.getSiteDescription());
		attributes.put("hostname", mAICAGForm.getHostname());
		attributes.put("webUsername", mAICAGForm.getUserid());
		attributes.put("webPassword", mAICAGForm.getPassword());

		attributes.put("xmlUsername", mAICAGForm.getXmlUsername());
		attributes.put("xmlPassword", mAICAGForm.getXmlPassword());

		attributes.put("paUsername", mAICAGForm.getPaUsername());
		attributes.put("paPassword", mAICAGForm.getPaPassword());

		try {
			AesopSiteHelper.create(mAICAGForm.getSiteName(), attributes);

			// The audit text lists the name, description, hostname and the three usernames, but no
			// password.
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Add" +
					": Name: " + mAICAGForm.getSiteName() +
					": Description: " + mAICAGForm.getSiteDescription() +
					": Hostname: " + mAICAGForm.getHostname() +
					": Web Username: " + mAICAGForm.getUserid() +
					": XML Username: " + mAICAGForm.getXmlUsername() +
					": Phone Username: " + mAICAGForm.getPaUsername());
			// Tells the page to go back to the site list; it is set only after both create and the
			// audit call finish without an exception.
			request.setAttribute ("gotolist", "true");
		} catch (BadSyntaxException e) {
			// A syntax error from create is audited as a failed configuration and reported with
			// the exception's message.
			GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Add" + 
					": " + mAICAGForm.getSiteName(),
					e.getMessage());
			Trace.log_str(Trace.prxy_ref, 4, 0, "BadSyntaxException: " + e.getMessage());
			request.setAttribute ("feedback", "BadSyntaxException: " + e.getMessage());
		} catch (SiteException e) {
			GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Add" +
					": " + mAICAGForm.getSiteName(),
					e.getMessage());
			Trace.log_str(Trace.prxy_ref, 4, 0, "SiteException: " + e.getMessage());
			// 22: a site with this name already exists
			if (e.getErrorCode() == 22)
				request.setAttribute ("feedback", messageResources.getMessage("cme.error.site.dup") );
			else
				request.setAttribute ("feedback", "SiteException: " + e.getMessage());
		}
	}
}
