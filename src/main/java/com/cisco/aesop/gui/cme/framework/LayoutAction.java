package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.gui.cme.CMEFeatureSubsystem;
import com.cisco.aesop.gui.cme.CMEUserObserver;
import com.cisco.aesop.gui.cme.ITSConnection;
import com.cisco.aesop.gui.cme.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteException;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletContext;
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
 * This Action sets up the MAICAGForm with the available sites and
 * passes control to the site selection page, the sync wizard or the
 * telephony service home page.
 */
public class LayoutAction extends Action
{


    /************************************************************************/
    /*                                                                       */
    /* PUBLIC                                                                */
    /*                                                                       */
    /************************************************************************/


    /**
     * Process the specified HTTP request, and
     * create the corresponding HTTP response
     * (or forward to another web component that will create it).
     *
     * @param mapping The ActionMapping used to select this instance
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are producing
     *
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet exception occurs
     */
     public ActionForward perform( ActionMapping mapping,
                                   ActionForm form,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
        throws IOException, ServletException
    {
        /* Extract attributes we will need */


        ServletContext context = getServlet().getServletContext();
        HttpSession session = request.getSession();
        SessionProperties sessionProperties =
            (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        CMEFeatureSubsystem cmeFeatureSubsystem =
            (CMEFeatureSubsystem)context.getAttribute(CMEFeatureSubsystem.class.getName());
        MAICAGForm maForm = (MAICAGForm) form;
        CMEUserForm cmeUserForm = CMEUserObserver.getForm(session);
        // submitType is read before it is cleared below, so this request still acts on it.
        String submitType = maForm.getSubmitType();
        String page = maForm.getPage();
        MessageResources msg = getResources();

        Trace.log_str(Trace.prxy_ref, 1, 1,
		   "LayoutAction: "+submitType+" "+page);


        /* reset submit type ASAP so we don't carry out the same action again */

        maForm.setSubmitType("");

        /* ********************************************************************* */

        /* Decide appropriate action for the specified submitType: */
        if ("INIT".equals(submitType))
        {
            /* Extract the desired data from the DB and return it to the form: */
            populateForm(maForm);
        }
        else if ("GO".equals(submitType))
        {
        }


	/* If the user is of the admin role, we send the user through
	 * the site-picking screen, and then the admin needs to
	 * explicitly choose the next site that is logged in.
	 *
	 * If the user is not an admin, he's logged into just one site,
	 * and we pass it straight through.
	 */
	if (sessionProperties.getCueAAAInterface().isAuthorized("site.configuration"))
	{
	    /* For admins only,
	     * if the multi-site feature is available, ie. there are 2 or more sites,
	     * but no sites have been selected, return the site selection page.
	     */
	    if (maForm.getSelectedRows().size() > 1 &&
		maForm.getSiteName().length() == 0)
	    {
		// This forward happens only when there is more than one site and the name is blank. After
		// INIT, populateForm leaves the name blank only when two or more sites exist. For example,
		// with 3 sites an admin lands here first.
		return mapping.findForward("siteselect");
	    }

	    // Any exception from getting the connection, auditing, or streaming is caught below. The
	    // admin is then sent back to site selection with a message naming the site.
	    try {
		/* Establish a connection to the site we plan to do
		 * admin work on.
		 */
		ITSConnection conn = cmeFeatureSubsystem.getConnectionCache().getAdminConnection(maForm.getSiteName());

		// This audits with the page title that populateForm stored. The non-admin path instead
		// looks the title up from the page on every request.
		GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), maForm.getPageTitle());

		// The sync wizard gets the site name and connection on its own form. Its later steps use
		// that stored connection.
		if (page.equals("SYNCWIZARD")) {
		    InteractiveSyncAction.getForm(session).setSiteName(maForm.getSiteName());
		    InteractiveSyncAction.getForm(session).setSiteConnection(conn);
		    return mapping.findForward("syncwizard");
		}

		/* Show the user-specific portion of the CUE GUI home page */
		streamTelephonyServiceHtml(response, conn);

		// A null forward tells Struts the response has already been written by
		// streamTelephonyServiceHtml.
		return null;
	    }
	    catch (Exception ex) {
		Trace.log_str(Trace.prxy_ref, 4, 0,
			      ex.getClass().getName() + ": " + ex.getMessage());

		/* Show selection page again, with feedback */
		maForm.setFeedback(
		    msg.getMessage(
			"cme.error.site.login", maForm.getSiteName(), "" + ex.getMessage()));
		return mapping.findForward("siteselect");
	    }
	}
	else
	{
	    /* For non-admins, the home page is user-specific. */
	    maForm.setSiteName(cmeUserForm.getLoginSiteName());
        // For non-admins the site always comes from the login site, replacing any name the form
        // held.
        GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), msg.getMessage("cme.select.title." + maForm.getPage()));

	    if (cmeUserForm.getCmeConnection() != null)
	    {
		/* Show the user-specific portion of the CUE GUI home page */
		try {
		    streamTelephonyServiceHtml(response, cmeUserForm.getCmeConnection());
		    return null;
		}
		catch (IOException ex) {
		    // A streaming IOException is only logged. The request then falls through to the
		    // homepage forward.
		    Trace.log_str(Trace.prxy_ref, 4, 0, "IOException: " + ex.getMessage());
		}
	    }
	    else
	    {
		/* If there's no connection to a CME plugged in,
		 * and the page that the user tried to access is one that can't
		 * be shown without a CME plugged in, return some kind of error.
		 */
		if (page.equals("configEphone")) {
		    // Only configEphone and localDirectorySearch have their own pages for a missing
		    // connection. Any other page falls through to the homepage.
		    return mapping.findForward("nophone");
		}
		else if (page.equals("localDirectorySearch")) {
		    return mapping.findForward("nodirectory");
		}
	    }
	}

        /* If for some reason a user couldn't access the CUE GUI home page
         * for his site (for example, there's no CUE GUI on it or he gets
         * an error that doesn't require subsequent rejection), return one
         * of the version-specific CUE GUI home pages instead.
         */
        return mapping.findForward("homepage");
    }


    /************************************************************************/
    /*                                                                       */
    /* PRIVATE                                                               */
    /*                                                                       */
    /************************************************************************/


    /**
     * Look up all site names and populate MAICAGForm appropriately.
     * @param maForm - The ActionForm to populate.
     */
    private void populateForm(MAICAGForm maForm)
    {
        MessageResources msg = getResources();

        try
        {
            ArrayList siteNames = AesopSiteHelper.getAllSiteNames();
            maForm.setSelectedRows(siteNames);
        }
        catch (SiteException ex)
        {
            // On failure the site list is emptied and the error is shown as feedback. The count
            // below is then 0, so the name becomes "local".
            Trace.log_str(Trace.prxy_ref, 4, 0, "SiteException: " + ex.getMessage());
            maForm.setFeedback("SiteException: " + ex.getMessage());
            maForm.setSelectedRows(new ArrayList());
        }

        // With zero or one site the name is fixed to "local". With two or more it is blank, which
        // makes perform send admins to site selection.
        if (maForm.getSelectedRows().size() <= 1)
        {
            maForm.setSiteName("local");
        }
        else
        {
            maForm.setSiteName("");
        }

        // The title key is built from the page. For example, page "configEphone" reads
        // "cme.select.title.configEphone".
        maForm.setPageTitle(msg.getMessage("cme.select.title." + maForm.getPage()));
    }




    private void streamTelephonyServiceHtml(HttpServletResponse response, ITSConnection conn)
        throws IOException
    {
        // The HTML is written straight into the response, which is why callers return a null
        // forward after this succeeds.
        ITSConnection.helperTelephonyServiceHtml(conn, new StreamCallback(response));
    }
}
