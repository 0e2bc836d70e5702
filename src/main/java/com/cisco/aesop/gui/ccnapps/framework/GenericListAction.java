/*
 * Struts action behind the application list page, with subclasses supplying the privilege type
 * that selects which applications appear. RECONFIGURE builds the table rows, giving each
 * application a trigger display name and a localized enabled label. DELETE removes the checked
 * rows and then rebuilds the list. The rows and the page name are kept in the CCNAppsForm between
 * requests.
 */
package com.cisco.aesop.gui.ccnapps.framework;

import com.cisco.aesop.gui.ccnapps.CCNAppsHelper;
import com.cisco.aesop.gui.ccnapps.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.ApplicationConfiguration;
import com.cisco.aesop.gui.workflow.TriggerConfiguration;
import com.cisco.aesop.gui.workflow.TriggerUtil;
import com.cisco.aesop.vmgui.common.AVMException;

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

public abstract class GenericListAction extends Action {

	
    public ActionForward perform(ActionMapping mapping,
				ActionForm form,
				HttpServletRequest request,
                HttpServletResponse response)
        throws IOException, ServletException {

		HttpSession session = request.getSession();
        SessionProperties sP = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem."+"SessionProperties");
		CCNAppsForm theForm = (CCNAppsForm) form;
        String submitType = theForm.getSubmitType();
        // Requests lacking the "system.application" privilege get 401 and a null forward.
        if(!sP.getCueAAAInterface().isAuthorized ("system.application")) {
            response.sendError (HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        // clear this for subsequent times through the page.
        theForm.setSubmitType("");

		if( "DELETE".equals(submitType) ) {
			performDelete(theForm, sP, request);
		} else if( "RECONFIGURE".equals(submitType) ) {
            doFormInitialization(theForm, sP);
        }
		// Other submit types redisplay the list with the rows built earlier.
		return (mapping.findForward("List"));
	}

    /**
     * Privilege type 1 selects the Auto Attendant page name and any other value selects IVR; the
     * value is also passed to listApps to choose the applications.
     */
    protected abstract int getPrivilegeType();

    /**
     * Rebuilds the page name and the rows, auditing the page access first.
     */
    private void doFormInitialization(CCNAppsForm theForm, SessionProperties sP){

        Trace.log_str(Trace.ccnapps_ref, 1, 0, "Initializing form");
        theForm.setPageName((getPrivilegeType() == 1)
                            ? "Voice Mail > Auto Attendant"
                            : "IVR > IVR Applications");

        //log's GUI access event
        GUIAccounting.auditExec(sP.getCueAAAInterface(), theForm.getPageName());

    	MessageResources resources = getResources();
    	ArrayList selectedRows = new ArrayList();
        ArrayList callTriggers = null;
        ArrayList httpTriggers = null;
        ArrayList triggers = null;
        // Applications with more than one trigger show this localized label instead of a trigger
        // name.
        String multiString = resources.getMessage("aa.multiple");

        try {
            TriggerConfiguration trigger;
            String triggerDisplayName;

            callTriggers = TriggerUtil.getCallTriggerConfigList();
            httpTriggers = TriggerUtil.getHTTPTriggerConfigList();
            // The flag starts false and is set true if any listed application has several
            // triggers.
            theForm.setMultipleTriggers(false);
            
        	selectedRows = CCNAppsHelper.listApps(getPrivilegeType());
        
            for (int i = 0; i < selectedRows.size(); i++) {

                ApplicationConfiguration app = (ApplicationConfiguration) selectedRows.get(i);

                // Reset for each application, so an application with zero triggers shows an empty
                // name.
                triggerDisplayName = "";

                triggers = 
                    TriggerUtil.getTriggerConfigList(callTriggers, httpTriggers, app.getAppName());
                int num_triggers = triggers.size();

                // For example, one trigger shows its own name, while two or more show the multiple
                // label.
                if (num_triggers == 1) {
                    trigger = (TriggerConfiguration)triggers.get(0);
                    triggerDisplayName = trigger.getTriggerName();
                } else if (num_triggers > 1) {
                    triggerDisplayName = multiString;
                    theForm.setMultipleTriggers(true);
                }

                app.setTriggerDisplayName(triggerDisplayName);

                //set enabled
                if (app.getEnabled() == 1)
                    app.setEnabledDisplay(resources.getMessage("aa.yes"));
                else
                    app.setEnabledDisplay(resources.getMessage("aa.no"));
            }
        } catch (AVMException ex) {

            // If listing fails, selectedRows stays empty; if a later step fails, rows already
            // processed keep their labels and the rest keep their previous values.
            Trace.log_str(Trace.ccnapps_ref, 1, 0,
                          ("AVMException : " + ex.getMessage()));
        }

        theForm.setSelectedRows(selectedRows);
            
    }

	/**
	 * Deletes the checked rows, then rebuilds the list so the removed applications disappear; on
	 * AVMException the failure is audited, the message goes to feedback and the list is not
	 * rebuilt.
	 */
	private void performDelete(CCNAppsForm theForm, SessionProperties sP,
	          HttpServletRequest request) {

		try {
            // The audit text uses the page name stored by the previous initialization.
            GUIAccounting.auditConfig(sP.getCueAAAInterface(), theForm.getPageName() + ": Delete");

            CCNAppsHelper.deleteApplications(theForm.getRowsCheck(),
				                             sP.getCueAAAInterface());

            doFormInitialization(theForm, sP);
        } catch (AVMException ae) {
            GUIAccounting.auditConfigFail
                (sP.getCueAAAInterface(), theForm.getPageName() + ": Delete",
                 ae.getMessage());
	        request.setAttribute("feedback", ae.getMessage());
        }
    }  
	
}
