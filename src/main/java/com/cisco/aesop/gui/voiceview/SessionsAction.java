/*
 * Serves the VoiceView sessions page for users who hold the system.sessions permission while
 * VoiceView is enabled on the platform. A TERMINATE submit first writes each checked session name
 * to the sessionTerminate attribute of vvconfig. Every authorized request then audits the display
 * and rebuilds the table from the nodes under /sw/apps/vui/sessions, so the list is read after any
 * terminate writes.
 */
package com.cisco.aesop.gui.voiceview;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.framework.sa.NTPServerRow;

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

public class SessionsAction extends Action
{

   /**
      * The FORM page name.
    */
    private static String PAGE = "Voice Mail > VoiceView > Configuration";

    public ActionForward perform( ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response )
        throws IOException,
               ServletException
    {
        HttpSession session = request.getSession();
        SettingsForm sform = (SettingsForm) form;
        SessionProperties sessionProps = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties" );
        String submitType = sform.getSubmitType();

        /* Ensure that the logged-in user is allowed here */
        if (!sessionProps.getCueAAAInterface().isAuthorized("system.sessions") ||
            !VoiceViewSubsystem.isVoiceviewEnable()) {
            // A missing permission or VoiceView disabled on the platform ends the request with
            // HTTP 401. Returning null tells Struts the response is already complete, so nothing
            // is forwarded.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // Cleared once its value is held in submitType, so the form carries no pending action
        // after this request.
        sform.setSubmitType("");

        if (submitType.equals("TERMINATE")){
            performTerminate(sform, sessionProps, request);
        }
            /* archive the display event */
            GUIAccounting.auditExec(sessionProps.getCueAAAInterface(), PAGE);
            // Runs whether or not a terminate was requested, after any terminate writes.
            populateForm(sform, request );
        return mapping.findForward( "sessions" );
    }
    
    private void populateForm(SettingsForm form, HttpServletRequest request ) 
    {
         Trace.log_str(
               Trace.voiceview_ref,
               1,
               0,
               "Initializing form");
         
        MessageResources resources = getResources();
        ArrayList rows = new ArrayList();
        try{ // check if sessions are there            
            // Each child node name is one session. An empty result gives no rows and a count of 0
            // in the status message.
            String sessions[]=CommonSysdbOperations.listNodeNames("/sw/apps/vui/sessions");
            for(int i=0;i<sessions.length;i++){
                NTPServerRow row = new NTPServerRow();
                row.setName(sessions[i]);     
                // The owner and mac attributes fill the reference and status columns of the shared
                // row type. The rtp flag shows the localized Yes only when it equals 1; any other
                // value shows No.
                row.setReference(CommonSysdbOperations.loadStringAttr("/sw/apps/vui/sessions",sessions[i],"owner"));
                row.setStatus(CommonSysdbOperations.loadStringAttr("/sw/apps/vui/sessions",sessions[i],"mac"));        
                if(CommonSysdbOperations.loadIntAttr("/sw/apps/vui/sessions",sessions[i],"rtp")==1)    
                    row.setValue1(resources.getMessage("LBL_YES"));
                else
                    row.setValue1(resources.getMessage("LBL_NO"));
                rows.add(row);
            }
            // The two placeholders get the number of session nodes and the activeRTPSessions
            // counter. For example, 3 nodes and a counter of 1 give "3" and "1".
            form.setStatusMessage(resources.getMessage("voiceview.sessions.stats",""+sessions.length,
                         ""+CommonSysdbOperations.loadIntAttr("/sw/apps/vui","vvconfig","activeRTPSessions")));
        }
        catch(sysdbException sysdbex){
             // A sysdb failure is only logged. Rows built before it are still shown, and the
             // status message keeps its earlier value.
             sysdbex.printStackTrace();
             Trace.log_str(
                           Trace.voiceview_ref,
                           1,
                           0,
                           "Exception while reading voiceview sessions "+sysdbex.getMessage());
         }
        // The terminate control is offered only when at least one session row was built.
        if(rows.size()>0)
            request.setAttribute("displayterminate","true");
        form.setSelectedRows(rows);
    }
    
    /**
     * Each checked name is written in turn to the single sessionTerminate attribute. The audit
     * entry is made before the write, so it is recorded even if that write fails. A failed write
     * is logged and shown as feedback, and the loop moves on to the next name.
     */
    private void performTerminate(SettingsForm form, SessionProperties props, HttpServletRequest request){
        /* Loop through checkboxes selected */
        String message = "";
        for (int i = 0; i < form.getRowsCheck().length; i++) {
             
             String ntpname = form.getRowsCheck()[i];
             
            /* archive the terminate event */
            GUIAccounting.auditExec(props.getCueAAAInterface(),
                                    PAGE + ": Terminate: " + ntpname );                        
            try {                
                CommonSysdbOperations.saveStringAttr("/sw/apps/vui","vvconfig","sessionTerminate",ntpname);
            } catch (sysdbException e) {
                e.printStackTrace();
                Trace.log_str(
                              Trace.voiceview_ref,
                              1,
                              0,
                              "Exception while terminating voiceview session "+ntpname+" "+e.getMessage());
                // Each failure overwrites the same attribute, so only the last failing name's
                // message is shown.
                request.setAttribute("feedback", "Exception while terminating voiceview session "+ntpname+" "+e.getMessage());
           }            
        }
       // Clears the checked names so the redisplayed list starts with nothing selected.
       form.setRowsCheck(new String[0]);    
 }        
    
}
