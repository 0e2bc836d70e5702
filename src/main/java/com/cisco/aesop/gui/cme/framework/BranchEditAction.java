/*
 * Handles the Struts request that edits an existing CME site, behind the same permission and
 * ITS-mode check used for adding. A "RECONFIGURE" submission finds the named site among the form's
 * selected rows, stores it as the form's current site and fills the form from it, showing each
 * stored password as a placeholder string; if the site is not found, the request goes to the
 * "missingObject" forward. A "SAVE" submission turns placeholders back into stored passwords for
 * the connectivity checks, puts only the changed fields into an attribute map, audits each one,
 * and applies the map to the current site. After a save the password fields are masked again and
 * the form is saved, so the next save compares against the newly stored values.
 */
package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.gui.cme.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.BadSyntaxException;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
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
 * Edit action class for AESOP System Modification process.
 * 
 */
public class BranchEditAction extends Action {
	/**
	 * Prefix for audit messages, followed by ": Edit" or ": Save".
	 */
	private static String PAGE = "Configure > CUCME > Edit";

	/**
	 * 
	 * Executes Edit action.
	 * 
	 */
	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {
		HttpSession session = request.getSession();
		MAICAGForm mAICAGForm = (MAICAGForm) form;
		SessionProperties sessionProperties = (SessionProperties)session.getAttribute(SessionProperties.class.getName());
		String submitType = mAICAGForm.getSubmitType();

		Trace.log_str(Trace.prxy_ref, 4, 0, "Editing a site - " + submitType);

		// Same gate as the add action: the site.configuration permission plus ITS mode, otherwise
		// a 401 with no forward.
		if (sessionProperties.getCueAAAInterface().isAuthorized("site.configuration") == false || SystemPreferences.getApplicationMode() != SystemPreferences.MODE_ITS) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		mAICAGForm.setSubmitType("");
		if ("SAVE".equals(submitType)) {
			performSave(mAICAGForm, sessionProperties, request);
		} else if ("RECONFIGURE".equals(submitType)) {
			try {
				// The exec audit is written before the site lookup, so it is recorded even when
				// the lookup then fails.
				GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Edit" + 
					": " + mAICAGForm.getSiteName());
				doFormInitialization(mAICAGForm);
			} catch (Exception e) {
				Trace.log_str(Trace.prxy_ref, 4, 0, e.getMessage());

				// These attributes let the missing-object page refresh the main window and show
				// which site name could not be found.
				request.setAttribute("refreshmainwindow", "true");
				request.setAttribute("missingserver", "true");
				request.setAttribute ("uniqueid", mAICAGForm.getSiteName());
				return mapping.findForward("missingObject");
			}
		}

		return mapping.findForward("jsp");
	}

	/**
	 * Initializes form.
	 * 
	 * @param mAICAGForm
	 * @throws AVMException if the site is not among the selected rows
	 */
	private void doFormInitialization(MAICAGForm mAICAGForm)
	throws AVMException {
		Trace.log_str(Trace.prxy_ref, 4, 0, "doFormInitialization");

		// Stays null unless a selected row has exactly the submitted site name; the first matching
		// row is used.
		AesopSite aesopSite = null;

		//for the case, if no record is selected in list
		for (int i = 0; i < mAICAGForm.getSelectedRows().size(); i++)
			if (mAICAGForm.getSiteName().equals(((AesopSite)mAICAGForm.getSelectedRows().get(i)).getName())) {
				aesopSite = (AesopSite) mAICAGForm.getSelectedRows().get(i);
				mAICAGForm.setCurrentSite(aesopSite);
				break;
			}
		if (aesopSite == null){
			Trace.log_str(Trace.prxy_ref, 4, 0, "Illegal URL");
			throw new AVMException();
		}
		
		mAICAGForm.setSiteDescription(aesopSite.getDescription());
		mAICAGForm.setHostname(aesopSite.getHostname());
		mAICAGForm.setUserid(aesopSite.getWebUsername());
		// The real password is never put in the form: a stored non-empty password becomes the
		// placeholder from AVMUtil and an empty one stays empty, so the page can tell whether a
		// password is set.
		mAICAGForm.setPassword(aesopSite.getWebPassword().length() == 0 ? "" : AVMUtil.getPasswordCharacters());
		mAICAGForm.setXmlUsername(aesopSite.getXmlUsername());
		mAICAGForm.setXmlPassword(aesopSite.getXmlPassword().length() == 0 ? "" : AVMUtil.getPasswordCharacters());
		mAICAGForm.setPaUsername(aesopSite.getPhoneAuthenticationUsername());
		mAICAGForm.setPaPassword(aesopSite.getPhoneAuthenticationPassword().length() == 0 ? "" : AVMUtil.getPasswordCharacters());

		// Runs last, after every field, including the masked passwords, has been set.
		mAICAGForm.saveForm();
	}

	private void performSave(MAICAGForm mAICAGForm, SessionProperties sessionProperties, HttpServletRequest request) {
		MessageResources messageResources = getResources();
		HashMap attributes = new HashMap();
		// The current site is set by doFormInitialization during RECONFIGURE, so a save expects
		// that step to have already run on this form.
		AesopSite aesopSite = mAICAGForm.getCurrentSite();

		String feedback = "";
		String webPassword = null;
		String xmlPassword = null;
		String paPassword = null;

		// A field still equal to the placeholder means the user did not change that password, so
		// the stored one is used instead. For example, if the web password is untouched and the
		// XML password is retyped, the checks get the stored web password and the new XML
		// password.
		if (mAICAGForm.getPassword().equals(AVMUtil.getPasswordCharacters()))
			webPassword = aesopSite.getWebPassword();
		else
			webPassword = mAICAGForm.getPassword();
		if (mAICAGForm.getXmlPassword().equals(AVMUtil.getPasswordCharacters()))
			xmlPassword = aesopSite.getXmlPassword();
		else
			xmlPassword = mAICAGForm.getXmlPassword();
		if (mAICAGForm.getPaPassword().equals(AVMUtil.getPasswordCharacters()))
			paPassword = aesopSite.getPhoneAuthenticationPassword();
		else
			paPassword = mAICAGForm.getPaPassword();

		// Uses the resolved passwords, so the checks run against the credentials the site will
		// have after the save.
		feedback = MAICAGCMEAction.performConnectivityChecks(mAICAGForm.getHostname(), mAICAGForm.getUserid(), webPassword,
				mAICAGForm.getXmlUsername(), xmlPassword, mAICAGForm.getPaUsername(), paPassword, messageResources);
		if (feedback.length() > 0 ) {
			Trace.log_str(Trace.prxy_ref, 1, 0, feedback);
			request.setAttribute("feedback", feedback);
			return;
		}

		// DNS is checked only when the hostname differs from the one in the old form; an unchanged
		// hostname skips the check and is left out of the map.
		if (mAICAGForm.getHostname().equals(mAICAGForm.getOldForm().getHostname()) == false) {
			try {
				DNSHelper.DnsEnabled(mAICAGForm.getHostname()) ;
			} catch (Exception e ) {
				Trace.log_str(Trace.prxy_ref, 1, 0, e.getMessage());
				request.setAttribute("feedback", e.getMessage());
				return ;
			} 
			attributes.put("hostname", mAICAGForm.getHostname());
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" +
					": Hostname: " + mAICAGForm.getHostname());
		}
		// Each field that is not a password is compared with the old form; when it has changed, it
		// is added to the map and audited on its own with its new value.
		if (mAICAGForm.getSiteDescription().equals(mAICAGForm.getOldForm().getSiteDescription()) == false) {
			attributes.put("description", mAICAGForm.getSiteDescription());
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" + 
					": Description: " + mAICAGForm.getSiteDescription());
		}
		if (mAICAGForm.getUserid().equals(mAICAGForm.getOldForm().getUserid()) == false) {
			attributes.put("webUsername", mAICAGForm.getUserid());
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" +
					": Web Username: " + mAICAGForm.getUserid());
		}
		// Passwords are compared with the placeholder, not with the old form; any other value,
		// including an empty field, is sent as the new password and audited with a fixed mask
		// instead of its value.
		if (mAICAGForm.getPassword().equals(AVMUtil.getPasswordCharacters()) == false) {
			attributes.put("webPassword", mAICAGForm.getPassword());
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" + 
					": Web Password: " + "*****");
		}

		if (mAICAGForm.getXmlUsername().equals(mAICAGForm.getOldForm().getXmlUsername()) == false) {
			attributes.put("xmlUsername", mAICAGForm.getXmlUsername());
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" +
					": XML Username: " + mAICAGForm.getXmlUsername());
		}
		if (mAICAGForm.getXmlPassword().equals(AVMUtil.getPasswordCharacters()) == false) {
			attributes.put("xmlPassword", mAICAGForm.getXmlPassword());
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" + 
					": XML Password: " + "*****");
		}

		if (mAICAGForm.getPaUsername().equals(mAICAGForm.getOldForm().getPaUsername()) == false) {
			attributes.put("paUsername", mAICAGForm.getPaUsername());
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" +
					": Phone Username: " + mAICAGForm.getPaUsername());
		}
		if (mAICAGForm.getPaPassword().equals(AVMUtil.getPasswordCharacters()) == false) {
			attributes.put("paPassword", mAICAGForm.getPaPassword());
			GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" + 
					": Phone Password: " + "*****");
		}

		try {
			// When nothing has changed the site is not updated, but the success message is still
			// shown.
			if (attributes.size() > 0)
				aesopSite.setAttributes(attributes);
			// Reads the passwords back from the site after the update so the form shows
			// placeholders again, then saves the form so the next save compares against these
			// values.
			mAICAGForm.setPassword(aesopSite.getWebPassword().length() == 0 ? "" : AVMUtil.getPasswordCharacters());
			mAICAGForm.setXmlPassword(aesopSite.getXmlPassword().length() == 0 ? "" : AVMUtil.getPasswordCharacters());
			mAICAGForm.setPaPassword(aesopSite.getPhoneAuthenticationPassword().length() == 0 ? "" : AVMUtil.getPasswordCharacters());
			mAICAGForm.saveForm();
			request.setAttribute ("feedback", messageResources.getMessage("operation.save.success") );
		} catch (BadSyntaxException | SiteException e) {
			// The audit entries for each changed field were already written above, so a failure
			// here adds a failure record after them.
			GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" + 
					": " + mAICAGForm.getSiteName(),
					e.getMessage());
			Trace.log_str(Trace.prxy_ref, 4, 0, e.getClass().getSimpleName() + ": " + e.getMessage());
			// The feedback starts with the exception's simple class name, for example
			// "SiteException: " followed by its message.
			request.setAttribute ("feedback", e.getClass().getSimpleName() + ": " + e.getMessage());
		} catch (AVMException e) {
			GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), 
					PAGE + ": Save" + 
					": " + mAICAGForm.getSiteName(),
					e.getMessage());
			// An AVMException raised inside the update block is audited as a failure and reported
			// with a fixed "AVMException: " prefix.
			Trace.log_str(Trace.prxy_ref, 4, 0, "AVMException: " + e.getMessage());
			request.setAttribute ("feedback", "AVMException: " + e.getMessage());
		}
	}
}
