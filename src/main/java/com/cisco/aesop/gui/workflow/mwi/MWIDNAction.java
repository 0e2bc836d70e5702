/*
 * Serves the MWI settings page. It first checks that the session's AAA interface grants
 * "voicemail.mwi". It then either writes the submitted form to the repository or loads the current
 * values into the form. A load reads three method flags and the rich-MWI flag from
 * SysdbCRSRepository, reads two SIP runtime counters through CommonSysdbOperations, and then lets
 * the workflow observable populate the form further. A save writes the flags, and in ITS
 * application mode also the MWI on/off DNs. Both paths write an audit entry, end at the "mwidn"
 * forward, and report their outcome in the "feedback" request attribute.
 */
package com.cisco.aesop.gui.workflow.mwi;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.gui.workflow.triggers.WorkflowOperationsObservable;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;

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
 * MWIDNAction
 * Load and if necessary Save the MWI config.
 */
public class MWIDNAction extends Action {
    
    /**
     * Page label that prefixes every audit entry this action writes, both on load and on save.
     */
    private static String PAGE = "Voice Mail > MWI > Settings";

    public MWIDNAction() {
        super();
    }

    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
               throws IOException, ServletException 
    {
        HttpSession session = request.getSession();
	// Assumes login has stored SessionProperties in the session under its class name; both
	// branches below dereference it directly.
	SessionProperties properties = 
	    (SessionProperties)session.getAttribute(SessionProperties.class
				  .getName());

	MWIDNForm mwiDNForm = (MWIDNForm)form;
        // Read before it is cleared below, so the branch further down uses the value the browser
        // submitted; any value other than "save" (case-insensitive) is treated as a load.
        String submitType = mwiDNForm.getJumpTo();
        
        if (properties.getCueAAAInterface().isAuthorized("voicemail.mwi")) {
            // Clearing it makes the next post of this form a load unless the page sets "save"
            // again.
            mwiDNForm.setJumpTo("");
        }
        else {
            // Unauthorized requests get HTTP 401 and a null forward, so Struts renders no page.
            response.sendError(response.SC_UNAUTHORIZED,
                                    "Not Authorized");
            return null;
        }
        
        if (submitType.equalsIgnoreCase("save")) {
            performSave( mwiDNForm, properties, request); 
        } else {
        	// Only the load path writes an execution audit; the save path writes configuration
        	// audits inside performSave.
        	GUIAccounting.auditExec(properties.getCueAAAInterface(), PAGE);
            try {
                // initializeForm turns sysdb and AVM failures into IllegalStateException, so a
                // failed load still shows the page with "Load Failed" and whatever fields were set
                // before the failure.
                initializeForm(session, mwiDNForm);
            } catch (IllegalStateException ise) {
                request.setAttribute("feedback", "Load Failed");
            }
        }
        return mapping.findForward("mwidn");
    }

    /**
     * Fills the form from the repository and runtime counters, then hands it to the workflow
     * observers; throws IllegalStateException if any read fails.
     */
    private void initializeForm(HttpSession session, MWIDNForm mwiForm) {
	SessionProperties properties = 
	    (SessionProperties)session.getAttribute(SessionProperties.class
				  .getName());
	WorkflowOperationsObservable workflowObservable = null;
        GUIApplicationData appData = null;
        // The observable is found through the GUIApplicationData held in the servlet context,
        // which is shared by every session of the application.
        ServletContext context = getServlet().getServletContext();

        appData = (GUIApplicationData) context.getAttribute(GUIApplicationData.class.getName());
        workflowObservable = (WorkflowOperationsObservable) appData.getObservable(
                WorkflowOperationsObservable.class.getName());
        try {
            // These -1 starting values never reach the form: each one is overwritten by its load,
            // or the method throws first.
            int activeSubscriptions = -1;
            int notifyFailures = -1;
        
            // The array must hold at least three entries; indexes 0, 1 and 2 feed the
            // subscribe/notify, unsolicited and outcall flags, in the same order that performSave
            // writes them.
            boolean mwiMethods[]      = SysdbCRSRepository.getSIPMWIMethods();
        
            /* -- Map the different types of MW methods in boolean array. -- */
            mwiForm.setMwiSubNotify(mwiMethods[0]);
            mwiForm.setMwiUnsolicited(mwiMethods[1]);
            mwiForm.setMwiOutcall(mwiMethods[2]);
            mwiForm.setMwiEnvelope(SysdbCRSRepository.getRichMWI());
            // Both counters come from the "mwiInfo" group of the SIP subsystem's runtime node.
            activeSubscriptions = CommonSysdbOperations.loadIntAttr(
                    "/sw/apps/wf/ccnapps/runtime/subsystems/subsystemSip",
                    "mwiInfo", "mwiSubscribes");
            mwiForm.setActiveSubscriptions(activeSubscriptions);
            notifyFailures = CommonSysdbOperations.loadIntAttr(
                    "/sw/apps/wf/ccnapps/runtime/subsystems/subsystemSip",
                    "mwiInfo", "mwiUnSolFailure");
            // Stored as text, so a count of 3 becomes "3".
            mwiForm.setNotifyFailures("" + notifyFailures);                        

            // Set before the observers are notified, so they see false and can overwrite it.
            mwiForm.setShowOutcall(false);
            workflowObservable.notifyPopulateFormMWI(properties,context,mwiForm);
        } catch (sysdbException se) {
            se.printStackTrace();
            // Rethrown unchecked so that perform can map it to the "Load Failed" feedback.
            throw new IllegalStateException(se.getMessage());
        } catch (AVMException avme) {
            avme.printStackTrace();
            throw new IllegalStateException(avme.getMessage());
        }
    }
    
    /**
     * Writes the form's settings and audits them; any exception becomes a failure audit plus "Save
     * Failed" rather than propagating.
     */
    private void performSave( MWIDNForm mwiDNForm, SessionProperties properties, HttpServletRequest request) {
        MessageResources messageResources = getResources();
        
        try {
            // The three method flags are written in one call, in the order they are read back as
            // array indexes 0 to 2.
            SysdbCRSRepository.setSIPMWIMethod(mwiDNForm.getMwiSubNotify(), 
                                               mwiDNForm.getMwiUnsolicited(),
                                               mwiDNForm.getMwiOutcall());
            SysdbCRSRepository.setRichMWI( mwiDNForm.getMwiEnvelope() ); 
            // Produces text such as "Voice Mail > MWI > Settings: Subscribe-Notify: true:
            // Unsolicited-Notify: false: Outcall: false: Rich MWI: true".
            GUIAccounting.auditConfig(properties.getCueAAAInterface(), 
            		PAGE + ": " + "Subscribe-Notify: " + mwiDNForm.getMwiSubNotify() + 
            		": Unsolicited-Notify: " + mwiDNForm.getMwiUnsolicited() +
            		": Outcall: " + mwiDNForm.getMwiOutcall() +
            		": Rich MWI: " + mwiDNForm.getMwiEnvelope());
        
            // The MWI DNs are only applied in application mode 2
            if (SystemPreferences.getApplicationMode() == SystemPreferences.MODE_ITS) {
                String newMwiOnDN = mwiDNForm.getSelectedMwiOn();
            
                String newMwiOffDN = mwiDNForm.getSelectedMwiOff();
            
                /*-- Handle correctly when to set null --*/
                if (newMwiOnDN != null) {
                    // Example: if the old value is "1001" and "1001" is selected again, null is
                    // sent; if "1002" is selected, "1002" is sent. A null selection stays null.
                    if (newMwiOnDN.equals(mwiDNForm.getOldSelectedMwiOn()))
                        newMwiOnDN = null; // dont change if prev dn was identical with new dn                    
                }
                
                if (newMwiOffDN != null) {
                    if (newMwiOffDN.equals(mwiDNForm.getOldSelectedMwiOff()))
                        newMwiOffDN = null; // dont change if prev dn was identical with new dn                                       
                }
            
                // Both DNs go in one call, where null means no change, as the comments above
                // state.
                SysdbCRSRepository.setMwiDns(newMwiOnDN, newMwiOffDN);            
                // String concatenation writes an unchanged DN as the text "null" in the audit.
                GUIAccounting.auditConfig(properties.getCueAAAInterface(), 
                		PAGE + ": " + "MWI ON-DN: " + newMwiOnDN + ": MWI OFF-DN: " + newMwiOffDN);
            }
            // The success text comes from the Struts message resources under
            // "operation.save.success".
            request.setAttribute("feedback",messageResources.getMessage("operation.save.success"));
        } catch( Exception e ) {
            // Any exception, including runtime ones, ends here. Settings written before the
            // failing step stay written.
            GUIAccounting.auditConfigFail(properties.getCueAAAInterface(), PAGE, e.getMessage());
            request.setAttribute("feedback", "Save Failed");
        }
    }
}
