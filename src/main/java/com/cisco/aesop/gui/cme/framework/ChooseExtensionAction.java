package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.gui.cme.CMEFeatureSubsystem;
import com.cisco.aesop.gui.cme.EPhoneDn;
import com.cisco.aesop.gui.cme.Trace;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * Loads the extensions of a site for selection.
 *
 */
public class ChooseExtensionAction extends Action {
    /**
     * Loads the normal extensions of the selected site into the form.
     *
     * @param mapping The ActionMapping that is used to select this instance
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     *
     */
    public ActionForward perform(ActionMapping mapping,
	    ActionForm form,
	    HttpServletRequest request,
	    HttpServletResponse response)
	throws IOException, ServletException {


	ServletContext ctx = getServlet().getServletContext();
	request.getSession();
	CMEFeatureSubsystem featureSubsystem = (CMEFeatureSubsystem) ctx.getAttribute(CMEFeatureSubsystem.class.getName());

	ChooseExtensionForm chooseForm = (ChooseExtensionForm)form;
	String submitType = chooseForm.getSubmitType();

	if (chooseForm.getSiteName().length() == 0)
	    chooseForm.setSiteName("local");
	Trace.log_str(Trace.prxy_ref, 4, 0, "Choose Extensions from site - " + chooseForm.getSiteName());

	chooseForm.setSubmitType("");
	if ("INIT".equals(submitType)) {
	    chooseForm.setAllExtensions(new ArrayList());
	    try {
		chooseForm.setAllExtensions(getNormalDns(featureSubsystem.getConnectionCache().getAdminConnection(chooseForm.getSiteName()).getConfig(false).getEPhoneDnList()));
	    }
	    catch ( Exception e ) {
		Trace.log_str(Trace.prxy_ref, 4, 0, "Exception: " + e.getMessage());
		request.setAttribute("feedback", "Unable to load extension list from site " + chooseForm.getSiteName());
	    }
	}

	return mapping.findForward("chooseextensionsjsp");
    }

    private ArrayList getNormalDns(ArrayList dns) {
	ArrayList userDns = new ArrayList();
	for (int i = 0; i < dns.size(); i++) {
	    EPhoneDn dn = (EPhoneDn)dns.get(i);
	    // type 10: normal directory number
	    if (dn.getType() == 10)
		userDns.add(dn);
	}
	return userDns;
    }
}
