/*
 * Handles submits of the reporting sync page. The caller must hold the "report.historical.manage"
 * permission, or the response gets a 401 error and no forward. Otherwise the submit type picks one
 * of three steps, all working on one configuration path in the system database. SAVE writes the
 * sync settings, SYNC starts a sync only when no maintenance task is running, and RECONFIGURE
 * loads the stored settings into the form. Each step reports its outcome as the "feedback" request
 * attribute, and the request always forwards to "Sync".
 */
package com.cisco.aesop.gui.reporting.framework;

import com.cisco.aesop.gui.reporting.ReportingHelper;
import com.cisco.aesop.gui.reporting.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class SyncAction extends Action {
    
    public SyncAction() {
        super();
    }

    /**
     * Returning null after sendError means Struts forwards nowhere, because the error response is
     * already written.
     */
    public ActionForward perform(	ActionMapping mapping,
					ActionForm form,
					HttpServletRequest request,
       				HttpServletResponse response)
        throws IOException, ServletException {
        
	HttpSession session = request.getSession();
        ReportingForm thisForm = (ReportingForm) form;
	
	SessionProperties sp ;
	sp = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

	String thisSubmit = thisForm.getSubmitType();
	

	if ( !sp.getCueAAAInterface().isAuthorized("report.historical.manage") ) {
            response.sendError(response.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
	
        // The type has already been read into thisSubmit, so clearing it here keeps the last
        // action from being left on the form when it is shown again.
        thisForm.setSubmitType("");

        // With the constant on the left, a null or unknown submit type matches no branch and just
        // forwards with no action and no feedback.
        if ("SAVE".equals(thisSubmit)) {
	    performSave(thisForm, request);
	} else if ("SYNC".equals(thisSubmit)) {
	    performSync(thisForm, request);	    
        } else if ("RECONFIGURE".equals(thisSubmit)) {
	    doFormInitialization(thisForm);
	}
	
        return mapping.findForward("Sync");
    }


    /**
     * Fills the form from the stored sync settings. If loading syncEnabled or syncScheduleTime
     * fails, the outer catch only logs it, so the form keeps its earlier values and syncLastRun is
     * left unchanged.
     */
    private	void doFormInitialization(ReportingForm thisForm) {
	Trace.log_str(Trace.reporting_ref, 1, 0, "Initializing form");
	MessageResources mr = getResources();
	String val;

	try{
	    val = CommonSysdbOperations.loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/wfrmcm/hrdm/", "maint", "syncEnabled");
	    // Only the stored string "1" turns sync on; any other value turns it off.
	    thisForm.setSyncEnable(val.equals("1")?true:false);
	    val = CommonSysdbOperations.loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/wfrmcm/hrdm/", "maint", "syncScheduleTime");
	    thisForm.setSyncTime(val);
	    
	    // Starting from "" means a failed load of syncLastCompleted falls into the empty case
	    // below instead of leaving the schedule time in val.
	    val = "";
	    try { 
		val = CommonSysdbOperations.loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/wfrmcm/hrdm/", "maintStatus", "syncLastCompleted");
	    }catch(sysdbException e){
		Trace.log_str(Trace.reporting_ref, 1, 0, "sysdbException: " + e.getMessage());
	    }
	    // For example, an empty result fills reporting.sync.lastrun with the user.none text, while
	    // a stored value is put into the same message as it stands.
	    if (val.length()==0) val = mr.getMessage("reporting.sync.lastrun", mr.getMessage("user.none"));
	    else val = mr.getMessage("reporting.sync.lastrun", val);
	    
	    thisForm.setSyncLastRun(val);
	}catch(sysdbException e){
	    Trace.log_str(Trace.reporting_ref, 1, 0, "sysdbException: " + e.getMessage());
	}
    }
    
    /**
     * Writes the enable flag, the schedule time and aeEnd as separate calls in that order; the
     * first one that throws skips the rest and the success message.
     */
    private void performSave(ReportingForm thisForm, HttpServletRequest request) throws IOException, ServletException{
	MessageResources mr = getResources();
	try{
	    CommonSysdbOperations.saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/wfrmcm/hrdm/", "maint", "syncEnabled",  (thisForm.getSyncEnable()?"1":"0"));
	    CommonSysdbOperations.saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/wfrmcm/hrdm/", "maint", "syncScheduleTime", thisForm.getSyncTime());
	    CommonSysdbOperations.saveIntAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/wfrmcm/hrdm/", "maint", "aeEnd", 1);
	    request.setAttribute("feedback", mr.getMessage("operation.save.success")); 
	    
	}catch(sysdbException e){
	    String error_str = new String("");
	    // Stays -1 unless the exception is an xactSysdbException; the code is only logged, and the
	    // user sees just the exception message.
	    int errcode = -1;
	    if ( e instanceof xactSysdbException ) {
		errcode = ((xactSysdbException) e).errcode();
	    }
	    Trace.log_str(Trace.reporting_ref, 1, 0, "Error: " + errcode + " " + e.getMessage());
	    error_str += "Error: " + e.getMessage() ;
	    request.setAttribute("feedback", error_str);
	}
    }
    
    /**
     * Starts a sync only when getMaintStatus returns "none"; any other status is shown to the user
     * and nothing is started.
     */
    private void performSync(ReportingForm thisForm, HttpServletRequest request) throws IOException, ServletException{
	MessageResources mr = getResources();
	try{
	    String error_str = ReportingHelper.getMaintStatus();
	    // any status other than "none" means a maintenance task is still running
	    if (!error_str.equals("none")){
		// The status string returned above is passed as the message argument, so the user sees
		// which task is running.
		request.setAttribute("feedback", mr.getMessage("reporting.maint.progress", error_str)); 
		return;
	    }	    
	    ReportingHelper.syncNow();	    	    
	    request.setAttribute("feedback", mr.getMessage("reporting.sync.started")); 
	}catch(sysdbException e){
	    String error_str = new String("");
	    int errcode = -1;
	    if ( e instanceof xactSysdbException ) {
		errcode = ((xactSysdbException) e).errcode();
	    }
	    Trace.log_str(Trace.reporting_ref, 1, 0, "Error: " + errcode + " " + e.getMessage());
	    error_str += "Error: " + e.getMessage() ;
	    request.setAttribute("feedback", error_str);
	}
    }

}
