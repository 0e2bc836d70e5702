package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.gui.cme.CMEFeatureSubsystem;
import com.cisco.aesop.gui.cme.CMEUserObserver;
import com.cisco.aesop.gui.cme.EPhone;
import com.cisco.aesop.gui.cme.Trace;
import com.cisco.aesop.vmgui.framework.sa.UserProfileForm;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Loads the list of phones and displays it on the browser page
 **/
public class ChooseEPhoneAction extends Action {
    /**
     * Entry into the action
     *
     * @param mapping The ActionMapping that is used to select this instance
     * @param form    The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     *
     */
    public ActionForward perform(ActionMapping mapping,
	    ActionForm form,
	    HttpServletRequest request,
	    HttpServletResponse response)
	throws IOException, ServletException {

	UserProfileForm userProfileForm = (UserProfileForm) form;
	CMEUserForm loginForm = CMEUserObserver.getForm(request.getSession());
	String actionName = request.getParameter("siteName") == null ? "" : request.getParameter("siteName");
	String submitType = userProfileForm.getSubmitType();

	if (actionName.length() == 0)
	    actionName = "local";
	Trace.log_str(Trace.prxy_ref, 4, 0, "Choose Phones from site - " + actionName);

	userProfileForm.setSubmitType("");
	if ("INIT".equals(submitType)) {
	    loginForm.setSiteName(actionName);
	    populateForm(userProfileForm, loginForm, request);
	}
	return mapping.findForward("chooseephonejsp");
    }

    /**
     * Initializes form.
     *
     * @param userProfileForm
     * @param loginForm
     */
    private void populateForm(UserProfileForm userProfileForm, CMEUserForm loginForm, HttpServletRequest request) {
	CMEFeatureSubsystem featureSubsystem = (CMEFeatureSubsystem) getServlet().getServletContext().getAttribute(CMEFeatureSubsystem.class.getName());
	ArrayList ePhones = new ArrayList();
	ArrayList availableEPhones = new ArrayList();
	String u;

	try {
	    ePhones = featureSubsystem.getConnectionCache().getAdminConnection(loginForm.getSiteName()).getConfig(false).getEPhoneList();
	}
	catch ( Exception e ) {
	    Trace.log_str(Trace.prxy_ref, 4, 0, "Exception: " + e.getMessage());
	    request.setAttribute("feedback", "Unable to load phone list from site " + loginForm.getSiteName());
	}
	// keep phones with no user or whose user is not a known local user
	for (int i = 0; i < ePhones.size(); i++) {
	    u = ((EPhone)ePhones.get(i)).getUsername();
	    if (u.length() == 0 || UserHelper.getLocalUser(u) == null)
		availableEPhones.add((EPhone)ePhones.get(i));
	}
	userProfileForm.setRowsCheck(new String[0]);
	userProfileForm.setAllDevices(availableEPhones);
    }
}
