package com.cisco.aesop.gui.ccm.framework;

import com.cisco.aesop.gui.ccm.CTIPuller;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.InitWizardForm;

import java.io.IOException;
import java.io.PrintWriter;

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
 * Handle actions for the page.
 * 
 */
public class ImportCTIPortAction extends Action {
    
    /** Task code for reading the CTI ports. */
    private static int T_READ = 1;
    
    /** Task code for saving. */
    private static int T_SAVE = 2;
    
    /** Task code for deleting. */
    private static int T_DEL = 3;
    
    /**
     * Perform the requested action.
     * 
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request (if any).
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return The forward to which control should be transferred or null if the response
     *         has been completed.
     * @throws IOException For errors.
     * @throws ServletException For errors.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
       
    	// Session and Form
    	HttpSession session = request.getSession();
        // The cast assumes this action is mapped with an ImportCTIPortForm, and the session must
        // already hold SessionProperties.
        ImportCTIPortForm 	importCTIPortForm = (ImportCTIPortForm)form;

        // Get the session properties
        SessionProperties sessionProps = (SessionProperties)
            session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        
        // See if the user is authorized
        if (!sessionProps.getCueAAAInterface().isAuthorized("call.control") ||
            (SystemPreferences.getApplicationMode() != SystemPreferences.MODE_CCM)) {
            // This uses the same rule as the CTI ports page: the user needs "call.control" and the
            // application mode must be 3. A null return means no forward is followed.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                               "Not Authorized");
            return null;
        }
        
        // Check the submit type and perform the correct action.
        if (importCTIPortForm.getSubmitType().equals("CANCEL")) {
        	// Cancel writes its own response and returns at once, so neither the progress check
        	// nor a page forward follows.
        	return performCancel (mapping, form, request, response);
        }
        else if (importCTIPortForm.getSubmitType().equals("FINISH")) {
        	// Finish and Refresh return null, but perform does not return that value. It goes on
        	// to the progress check and the page forward below.
        	performFinish (mapping, importCTIPortForm, request, response);
        }
        else if (importCTIPortForm.getSubmitType().equals("REFRESH")) {
        	performRefresh (mapping, importCTIPortForm, request, response);
        }
        
        // See if this is the ajax call for the progress bar
        String requestUri = request.getParameter ("P0");
        String cb = request.getParameter("C");
        // The request is treated as a progress poll only when both P0 and C are non-empty. The
        // reply is a small HTML page that passes the count to jsrsLoaded in the parent window.
        if (requestUri != null && !requestUri.equals("") && cb != null && !cb.equals("")) {
        	// Get the number of items done on the progress bar.
        	int		piecesDone = 0;
        	// Cancel, finish and refresh replace or remove the puller under this same session
        	// lock, so the poll reads it while it cannot change.
        	synchronized (session) {
        		if (session.getAttribute ("ImportCTIPortsActionThread") != null) {
        			// When no puller is stored in the session, the count reported is 0.
        			piecesDone = ((CTIPuller )session.getAttribute("ImportCTIPortsActionThread")).getPercentDone ();
        		}

        		// Keep only characters that are safe inside the script callback name
        		String safeCb = cb.replaceAll("[^A-Za-z0-9_\\-]", "");

        		// Send the number to the progress bar.
        		PrintWriter ps = response.getWriter();
        		// Only letters, digits, underscore and hyphen reach the quoted script argument.
        		// For example, "cb_1" passes unchanged and "a'b" becomes "ab". The count is an
        		// int.
        		ps.print("<html><head></head><body onload=\"p=document.layers?parentLayer:window.parent;p.jsrsLoaded('" + safeCb + 
        			"');\"><form name=\"jsrs_Form\"><textarea name=\"jsrs_Payload\">" + piecesDone + "</textarea></form></body></html>");
        	}
        	
        	// We are done here
        	return null;
        }

        // See what page to return
        if (importCTIPortForm.getPage().equals("progress")) {
        	// performRefresh sets "progress" after it starts a puller. performFinish sets "main".
        	return mapping.findForward("importctiportprogress");
        }
        return mapping.findForward("importctiport");
    }
    
    /**
     * Perform a Cancel.
     * 
     */
    public ActionForward performCancel(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        // Session
        HttpSession session 			= request.getSession();

        // Cancel here means that the puller has to be shutdown and removed if it exists.
        synchronized (session) {
        	// The puller is shut down first and then removed. The removal runs even when nothing
        	// was stored.
        	if (session.getAttribute ("ImportCTIPortsActionThread") != null) {
        		((CTIPuller )session.getAttribute("ImportCTIPortsActionThread")).shutdown ();
        	}
        	session.removeAttribute ("ImportCTIPortsActionThread");
        }

        // Print that we want to close
        response.getOutputStream().println("<script>");
        response.getOutputStream().println("    window.close();");
        response.getOutputStream().println("</script>");

        // The response was written here, so returning null stops Struts from forwarding to a page.
        return null;
    }
    
    /**
     * Perform a Finish.
     * 
     */
    public ActionForward performFinish(ActionMapping mapping, ImportCTIPortForm importCTIPortForm,
    		HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        // Session
        HttpSession session 			= request.getSession();

        // Finish here will set the CTI Ports as read.
        synchronized (session) {
        	// The imported numbers go to the form stored in the session under "ImportCTIPortForm",
        	// not to the form bound to this request.
        	if (session.getAttribute ("ImportCTIPortsActionThread") != null) {
        		CTIPuller		theThread = (CTIPuller )session.getAttribute("ImportCTIPortsActionThread");

        		// Get the CTI Ports
        		try {
        			// Set the CTI Port list in the other main form
        			if (session.getAttribute("ImportCTIPortForm") != null) {
        				((ImportCTIPortForm )session.getAttribute("ImportCTIPortForm")).setCcmports (theThread.getNumbers());
        			}
        		}
        		catch (AVMException e) {
        			// Even when reading the numbers fails, the puller is still shut down and
        			// removed, so the import must be started again.
        			request.setAttribute("feedback", e.getMessage());
        		}        		

        		// Shutdown the thread.
        		theThread.shutdown ();
        	}
        	// The puller is removed whether or not it was found, so no finished import stays in
        	// the session.
        	session.removeAttribute ("ImportCTIPortsActionThread");
        }

        // Set the page to main
        importCTIPortForm.setPage ("main");
        
        return null;
    }
    
    /**
     * Perform a Refresh.
     * 
     */
    public ActionForward performRefresh(ActionMapping mapping, ImportCTIPortForm importCTIPortForm,
    		HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        // Session
        HttpSession session 			= request.getSession();
        MessageResources resources = getResources();

        // Cancel any existing thread
        synchronized (session) {
        	// Any running puller is shut down and waited for before a new one is created, so each
        	// session has at most one puller.
        	if (session.getAttribute ("ImportCTIPortsActionThread") != null) {
        		CTIPuller	oldPuller = (CTIPuller )session.getAttribute ("ImportCTIPortsActionThread");
        		oldPuller.shutdown ();
        		
        		// Now make sure the thread does end before starting a new one
        		while (oldPuller.isAlive()) {
        			// Do nothing
        		}        		
        	}
        	
        	// Start a new puller
        	CTIPuller	newPuller = null;
        	try {
        		// Get our connection information depending on the mode
        		if (importCTIPortForm.getMode().equals("IW")) {
        			// In "IW" mode the connection details come from the wizard form in the
        			// session. If that form is absent, the stored Call Agent settings are used
        			// below.
        			InitWizardForm wizardForm = (InitWizardForm)session.getAttribute("InitWizardForm");
        			if (wizardForm != null) {
        				newPuller = new CTIPuller (wizardForm.getIpaddress(), wizardForm.getUsername(),
        						wizardForm.getPassword(), wizardForm.getJtapiUser(), false);
        			}
        		}

        		// Get the JTAPI user from SysDB
        		String	theJTAPIUser = SysdbCRSRepository.getJtapiProviderUsername ();
        		// The JTAPI user check runs in both modes, even though "IW" mode passes the
        		// wizard's JTAPI user rather than this one. An empty name stops the import before
        		// any puller starts.
        		if (theJTAPIUser.length() == 0) {
        			throw new AVMException (resources.getMessage("cti.import.nojtapiuser"));
        		}

        		// If no new puller, use the stored Call Agent settings
        		if (newPuller == null) {
        			newPuller = new CTIPuller (SystemPreferences.getCAHostname(), SystemPreferences.getCAUsername(), SystemPreferences.getCAPassword(),
        					theJTAPIUser, false);
        		}
        		// The puller is stored in the session only after it starts. If the lookup above
        		// throws, nothing is stored, the page stays as it was, and only the feedback
        		// message is set.
        		newPuller.start();

        		// We need to switch to the progress page
        		importCTIPortForm.setPage ("progress");

        		// Reset
        		importCTIPortForm.setSubmitType("");

        		// Save it
        		session.setAttribute ("ImportCTIPortsActionThread", newPuller);
        	}        	
        	catch (AVMException e) {
        		// If this happens, it's a bad start, we'll never get the info
        		request.setAttribute("feedback", e.getMessage());
        	}
        }
        
        return null;
    }
    
}
