package com.cisco.aesop.gui.ccm.framework;

import com.cisco.aesop.gui.ccm.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.CTIPort;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.util.ArrayList;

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
 * Handle actions for the Call Control Group page.
 * 
 */
public class CallControlGroupAction extends Action {

    /** The page name. */
    private static String PAGE = "System > CTI Ports";
    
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
        
        // Get request and servlet context stuff
        HttpSession session = request.getSession();
        // The cast assumes this action is mapped with an ImportCTIPortForm. The session must
        // already hold SessionProperties under its full class name, because the authorization
        // check below reads it.
        ImportCTIPortForm importCTIPortForm = (ImportCTIPortForm) form;
        SessionProperties sessionProps = (SessionProperties)
            session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        
        // Get the submit type.
        String submitType = importCTIPortForm.getSubmitType();
        
        // See if the user is authorized
        if (!sessionProps.getCueAAAInterface().isAuthorized("call.control") ||
            (SystemPreferences.getApplicationMode() != SystemPreferences.MODE_CCM)) {
            // The request is rejected when the user lacks "call.control" or when the application
            // mode is anything other than 3. Returning null tells Struts the response is already
            // complete, so no forward is followed.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                               "Not Authorized");
            return null;
        }
        
        // Reset the submit type on the form
        importCTIPortForm.setSubmitType("");
        
        // Check the submit type and perform the correct action.
        if (submitType.equals("SAVE")) {
        	// The submit type was read before the form field was cleared. A later request that
        	// sets no submit type therefore does not repeat this save.
        	performSave (importCTIPortForm, sessionProps, request);
        }
        else if (submitType.equals("COLLAPSE")) {
        	// Clearing the imported list does two things: the expand button is shown again, and
        	// the next load lists only the stored ports.
        	importCTIPortForm.setCcmports (null);
        }
        
        // See if this is table property like sort
        String guiTableProperty = request.getParameter("GUI_TABLE_PROPERTY");
        boolean gui_table_checked = false;

        // Only "true", in any letter case, counts as a table request.
        if (guiTableProperty != null && guiTableProperty.equalsIgnoreCase("true")) {
            gui_table_checked = true;
        }

        // Table requests such as sorting skip the audit and the reload, so the rows already on the
        // form are sorted as they are.
        if (!gui_table_checked) {
            try {
                // Audit the page exec
                GUIAccounting.auditExec(sessionProps.getCueAAAInterface(), 
                                        PAGE);
                // Load the CTI ports into the form
                doFormInitialization(importCTIPortForm, request);
            } catch (AVMException e) {
                // On a read failure the page is still forwarded. The "readerror" attribute lets
                // the page report the failure, and the form keeps whatever rows it held before.
                request.setAttribute("readerror", "true");
                Trace.log_str(Trace.ccgcti_ref, 2, T_READ,
                              "Form not initialized properly. " + e.getMessage());
            }
        }
        
        // Set the correct permissions on the page.
        setPagePermissions(importCTIPortForm, request);
        
        return mapping.findForward("callcontrolgroup");
    }
    
    /**
     * Does the initialization for the form of the page.
     * 
     * @param form The ImportCTIPortForm form.
     * @param request The request we are processing.
     * @throws AVMException For errors.
     */
    private void doFormInitialization(ImportCTIPortForm form, HttpServletRequest request)
    throws AVMException {
    	
    	// Session stuff
        request.getSession();
    	
    	// Get the current ports
    	ArrayList	ccmPorts = SysdbCRSRepository.getCTIPorts();
    	
    	// Create the array
    	String	rowsCheck[] = new String[ccmPorts.size()];
    	
    	// Loop throug the ports and add them to the check array
    	String	oldString = "";
    	// This builds the comma-joined list of stored port numbers in stored order. For example,
    	// ports 1001, 1002 and 1003 give "1001,1002,1003". With no ports the string stays "" and
    	// rowsCheck is empty.
    	for (int i = 0; i < rowsCheck.length; i++) {
    		rowsCheck[i] = ((CTIPort)ccmPorts.get (i)).getNumber();
            oldString += rowsCheck[i];
            
            if (i < (rowsCheck.length - 1)) {
            	oldString += ",";
            }
    	}
    	
    	// Set the old CTI String and Rows Check
    	form.setRowsCheck (rowsCheck);
    	// performSave compares its rebuilt string with this value to decide whether the stored
    	// list must be written.
    	form.setOldCTIString (oldString);
    	
    	// Add any imported ports that are not already in the current list
    	if (form.getCcmports() != null) {
    		// Imported ports are merged after rowsCheck is built, so they are listed but not
    		// pre-checked. Ports whose number is already stored are skipped. Because ccmPorts
    		// grows as ports are added, a number repeated in the imported list is added once.
    		for (int i = 0; i < form.getCcmports().size(); i++) {
    			CTIPort		currentPort = (CTIPort )form.getCcmports().get(i);

    			boolean		found = false;
    			for (int x = 0; x < ccmPorts.size(); x++) {
    				if (((CTIPort )ccmPorts.get(x)).getNumber().equals(currentPort.getNumber())) {
    					found = true;
    				}
    			}
    			
    			// Not found, add it
    			if (!found) {
    				ccmPorts.add (currentPort);
    			}
    		}
    	}
    	
    	// Set the check boxes
    	form.setSelectedRows (ccmPorts);
    }

    /**
     * Set the correct permissions on the page.
     * 
     * @param importCTIPortForm The form bean for the page.
     * @param request The HTTP request.
     */
    private void setPagePermissions(ImportCTIPortForm importCTIPortForm,
                                    HttpServletRequest request) {
        // Show expand when nothing is imported, collapse otherwise
    	if (importCTIPortForm.getCcmports() == null) {
    		// Each attribute is set only when it applies, so the page tests whether the attribute
    		// is present, not its value.
    		request.setAttribute("displayexpandbutton", "true");
    	}
    	else {
    		request.setAttribute("displaycollapsebutton", "true");
    	}
    }
    
    /**
     * Perform the save operation.
     * 
     * @param form The ImportCTIPortForm bean.
     * @param sessionProperties The session properties.
     * @param request The servlet request we are processing.
     */
    private void performSave(ImportCTIPortForm form, SessionProperties sessionProperties, 
    		HttpServletRequest request) {
        MessageResources resources = getResources();
        
        // Get the CTI string
        String ctiString = "";
        // The string is rebuilt from the checked rows in submitted order. The comparison is exact,
        // so the same ports in a different order count as a change and are written.
        try {	
        	// Add all the rows.
        	for (int i = 0; i < form.getRowsCheck().length; i++) {
        		ctiString += form.getRowsCheck()[i];
        		if (i < (form.getRowsCheck().length - 1)) {
        			ctiString += ",";
        		}
        	}
        	
        	// If different, change the string on sysdb
        	if (!ctiString.equals(form.getOldCTIString())) {
                // The stored list is written only when it changed. The audit and the success
                // message happen either way.
                SysdbCRSRepository.setCTIPortString(ctiString);
        	}
            // Audit Success
            GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE + ": Save: " + ctiString);
            // Set the feedback message
            request.setAttribute("feedback",
                                 resources.getMessage("operation.save.success"));
        } catch (AVMException e) {
            // Audit Failure
            GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), PAGE + ": Save: " + ctiString, e.getMessage());
            // Set the feedback message
            request.setAttribute("feedback",
                                 e.getMessage());
        }
    }
}
