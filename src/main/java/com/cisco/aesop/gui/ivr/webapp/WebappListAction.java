/*
 * Struts action for the VXML application list page. A user is admitted if they hold
 * "webapp.modify" or "webapp.control" and IVR is enabled. "DELETE" needs modify and removes the
 * checked applications, "start", "stop" and "reload" need control and run on the checked
 * applications, and "RECONFIGURE" rebuilds the rows from WebappHelper. Delete and the operations
 * work on the row list stored in the form by an earlier RECONFIGURE and match checked names
 * against row names. Failures are gathered into one feedback message, and every admitted request
 * forwards to "list".
 */
package com.cisco.aesop.gui.ivr.webapp;

import com.cisco.aesop.gui.ivr.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.webapp.WebappHelper;
import com.cisco.aesop.webapp.WebappProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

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
 * Webapp list page action.
 */
public class WebappListAction extends Action {
	
    private static String PAGE = "IVR > VXML Applications"; 

	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it). Return
	 * an <code>ActionForward</code> instance describing where and how control
	 * should be forwarded.
	 *	   
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 *
	 */
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        HttpSession session = request.getSession();
        WebappForm frm = (WebappForm) form;
        SessionProperties sessProps = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        String submitType = frm.getSubmitType();

        // A user with only one of the two permissions is admitted, but the branches below let them
        // use only the actions that match it.
        if ((!sessProps.getCueAAAInterface().isAuthorized("webapp.modify")
        		&& !sessProps.getCueAAAInterface().isAuthorized("webapp.control"))
                || !Llama.isIvrEnabled()) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                    "Not Authorized");
            return null;
        }
        frm.setSubmitType("");

        Trace.log_str(Trace.ivr_ref, 4, 0, "WebappList " + submitType);
        
        // A "DELETE", or a start/stop/reload, sent without the matching permission falls through
        // every branch and just redisplays the list unchanged.
        if ("DELETE".equals(submitType) && sessProps.getCueAAAInterface().isAuthorized("webapp.modify")) {
        	performDelete(frm, sessProps, request);
        } else if (("start".equals(submitType) || "stop".equals(submitType) || "reload".equals(submitType)) 
        				&& sessProps.getCueAAAInterface().isAuthorized("webapp.control")) {
        	
        	performOperation(frm, sessProps, submitType, request);
        } else if ("RECONFIGURE".equals(submitType)) {
        	doFormInitialization(frm, sessProps);
        } 
        
        return mapping.findForward("list");
    }


    /** do first time initialization */
    private void doFormInitialization(WebappForm frm, SessionProperties sessProps) {
    	GUIAccounting.auditExec(sessProps.getCueAAAInterface(), PAGE);
        Trace.log_str(Trace.ivr_ref, 1, 0, "Initializing form");
        MessageResources resources = getResources();
        // Each WebappProfile in the returned list is replaced in place by a WebappRow wrapping it,
        // so afterwards the same list holds only rows.
        ArrayList hlist = WebappHelper.getWebapps();

        for (int i = 0; i < hlist.size(); i++) {
        	WebappProfile webapp = (WebappProfile)hlist.get(i);
        	WebappRow row = new WebappRow(webapp);
        	// status 0 means started
        	if (webapp.getStatus() == 0) {
        		row.setStatusDisplay(resources.getMessage("webapp.started"));
        	} else {
        		// Any nonzero status is shown as stopped.
        		row.setStatusDisplay(resources.getMessage("webapp.stopped"));
        	}
        	hlist.set(i, row);
        }

    	// Later delete and start/stop/reload requests read this list back from the form, so they
    	// act on this snapshot, not a fresh query.
    	frm.setSelectedRows(hlist);

    	frm.setShowAddButton(sessProps.getCueAAAInterface().isAuthorized("webapp.modify"));
    	// Delete and control buttons appear only when there is at least one row.
    	frm.setShowDeleteButton(sessProps.getCueAAAInterface().isAuthorized("webapp.modify") && hlist.size() > 0);
    	frm.setShowControlButton(sessProps.getCueAAAInterface().isAuthorized("webapp.control") && hlist.size() > 0);
    	
    }


    private void performDelete(WebappForm frm, SessionProperties sessProps, HttpServletRequest request) {
    	
        // Checked names go into a set, so duplicate names collapse into one.
        HashSet delete = new HashSet(frm.getRowsCheck().length);
        for (int i = 0; i < frm.getRowsCheck().length; i++)
            delete.add(frm.getRowsCheck()[i]);
            
        MessageResources resources = getResources();
        WebappRow opRow = null;
        ArrayList hlist = frm.getSelectedRows();
        String errmsg = "";
    
        // The loop ends early once every checked name has been found; checked names that match no
        // row are ignored.
        for (int i = 0; i < hlist.size() && !delete.isEmpty(); i++) {
        	WebappRow row = (WebappRow) hlist.get(i);
    	
        	if (delete.contains(row.getName())) {
        		// Removing the name on the first match means only the first row with that name is
        		// deleted.
        		delete.remove(row.getName());
        		try {
        			WebappHelper.deleteWebapp(row.getName());
        			GUIAccounting.auditExec(sessProps.getCueAAAInterface(), PAGE + ": Delete: " + row.getName());
        			hlist.remove(i);
        			// Stepping i back keeps the row that shifted into slot i from being skipped;
        			// for example, deleting "b" at index 1 of [a,b,c] leaves [a,c], and the next
        			// pass checks "c" at index 1.
        			i--;
        		} catch (sysdbException ex) {
        			GUIAccounting.auditExecFail(sessProps.getCueAAAInterface(), PAGE + ": Delete: " + row.getName(), ex.getMessage());
        			// A failed row stays in the list. The "\\n" in the source puts a backslash and
        			// an n into the message, not a line break.
        			errmsg += row.getName() + ": " + resources.getMessage("webapp.list.delete.err") + "\\n";
        		}
        	}
        }
        
        // Clearing the checked names makes the redisplayed list show nothing checked.
        frm.setRowsCheck(new String[0]);
      	if (errmsg.length() != 0)
      		request.setAttribute("feedback", resources.getMessage("error.del.failed") + "\\n\\n"+errmsg);
        
    }

    private void performOperation(WebappForm frm, SessionProperties sessProps, String operation, HttpServletRequest request) {
    	
        // Unlike performDelete, names are never removed from this set, so the loop visits every
        // row and runs the operation on each row whose name matches.
        HashSet delete = new HashSet(frm.getRowsCheck().length);
        for (int i = 0; i < frm.getRowsCheck().length; i++)
            delete.add(frm.getRowsCheck()[i]);
            
        MessageResources resources = getResources();
        WebappRow opRow = null;
        ArrayList hlist = frm.getSelectedRows();
        String errmsg = "";
    
        for (int i = 0; i < hlist.size() && !delete.isEmpty(); i++) {
        	WebappRow row = (WebappRow) hlist.get(i);
    	
        	if (delete.contains(row.getName())) {
        		
        		// skip rows already in the requested state (0 = started, 1 = stopped)
        		if (("start".equals(operation) && row.getStatus() == 0)
        				|| ("stop".equals(operation) && row.getStatus() == 1))
        			continue;
        		
        		try {
        			WebappHelper.doWebappOperation(operation, row.getName());
        			// After success, "stop" marks the row stopped (1), while both "start" and
        			// "reload" mark it started (0). "reload" is never skipped by the check above.
        			if ("stop".equals(operation)) {
        				row.setStatus(1);
        				row.setStatusDisplay(resources.getMessage("webapp.stopped"));
        			} else {
        				row.setStatus(0);
        				row.setStatusDisplay(resources.getMessage("webapp.started"));
        			}
        			
        			GUIAccounting.auditExec(sessProps.getCueAAAInterface(), PAGE + ": " + operation + ": " + row.getName());
        		} catch (sysdbException ex) {
        			GUIAccounting.auditExecFail(sessProps.getCueAAAInterface(), PAGE + ": " + operation + ": " + row.getName(), ex.getMessage());
        			// The error line uses the exception text here, whereas delete failures use a
        			// resource message.
        			errmsg += row.getName() + ": " + ex.getMessage() + "\\n";
        		}
        	}
        }
        
        frm.setRowsCheck(new String[0]);
      	if (errmsg.length() != 0)
      		request.setAttribute("feedback", resources.getMessage("webapp.operation.failed") + "\\n\\n"+errmsg);
        
    }

    
}
