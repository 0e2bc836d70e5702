/*
 * Serves the VoiceView settings page for users holding voicemail.configuration while VoiceView is
 * enabled. The page covers the enable flag, fallback URL and idle timeout stored as attributes of
 * vvconfig under /sw/apps/vui. A SAVE submit writes the form values to sysdb and audits them. Any
 * other submit audits the display and loads the form from sysdb. Both paths forward to the
 * settings view.
 */
package com.cisco.aesop.gui.voiceview;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Reads/writes the VoiceView settings
 */
public class SettingsAction extends Action
{
    /**
     * The FORM page name.
     */
    private static String PAGE = "Voice Mail > VoiceView > Settings";

    public ActionForward perform( ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response )
        throws IOException,
               ServletException
    {
        /* Get the user's session properties */
        SessionProperties sessionProps = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties" );
        SettingsForm sform = (SettingsForm)form;
        String submitType = sform.getSubmitType();

        /* Ensure that the logged-in user is allowed here */
        if ((!sessionProps.getCueAAAInterface().isAuthorized("voicemail.configuration")) ||
                !VoiceViewSubsystem.isVoiceviewEnable()){
            // Returns with no forward once the 401 is sent, so nothing is read or written.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        sform.setSubmitType("");
        // After a save the form is not reloaded from sysdb, so the page shows the values the form
        // already holds.
        if (submitType.equals("SAVE")) {
            performSave(sform, sessionProps, request);
        } else {
            /* archive the display event */
            GUIAccounting.auditExec(sessionProps.getCueAAAInterface(), PAGE);
            doFormInitialization(sform, request);
        }
        
        return mapping.findForward( "settings" );
       
    }
    //initialize the settings form
    private void doFormInitialization(SettingsForm form, HttpServletRequest request) 
    {
      // Fields are set in order. If a read fails, fields set before it keep their new values, the
      // rest keep what the form held, and the failure is only logged.
      try {
          
              //show the fallback settings only in application mode 2
              if (SystemPreferences.getSystemApplicationMode() != SystemPreferences.MODE_ITS)
                 form.setShowFallback(false);
              else   
                 form.setShowFallback(true);   
                                        
              // Shown checked only when both enabled and configured are 1. For example, enabled=1
              // with configured=0 shows it unchecked, so settings never saved through performSave
              // appear disabled.
              form.setEnable(CommonSysdbOperations.loadIntAttr("/sw/apps/vui","vvconfig","enabled")==1 &&
                      CommonSysdbOperations.loadIntAttr("/sw/apps/vui","vvconfig","configured")==1);                       
              form.setFallbackURL(CommonSysdbOperations.loadStringAttr("/sw/apps/vui","vvconfig","fallbackURL"));
              form.setIdletime(CommonSysdbOperations.loadIntAttr("/sw/apps/vui","vvconfig","idleTimeout"));
                        
      }catch(sysdbException sysex)
      {
            Trace.log_str(
               Trace.voiceview_ref,
               1,
               0,
               "Form not initialized properly "+ sysex.getMessage());
      }
    }


    private void performSave(SettingsForm form, SessionProperties props, HttpServletRequest request) 
    {
        MessageResources resources = getResources();
        
        // The four writes are separate calls with no rollback here. If a later write fails,
        // configured and any earlier values stay written.
        try{            
           // mark as configured
           CommonSysdbOperations.saveIntAttr("/sw/apps/vui","vvconfig","configured",1);
           CommonSysdbOperations.saveIntAttr("/sw/apps/vui","vvconfig","enabled",(form.getEnable())?1:0);
           CommonSysdbOperations.saveStringAttr("/sw/apps/vui","vvconfig","fallbackURL",form.getFallbackURL());
           CommonSysdbOperations.saveIntAttr("/sw/apps/vui","vvconfig","idleTimeout",form.getIdletime());
                                                
           // Records the submitted values, and is reached only after all four writes succeed.
           GUIAccounting.auditConfig(props.getCueAAAInterface(),
                                     PAGE + ": Enabled: " + form.getEnable() +  
                                             ": Fallback URL: " + form.getFallbackURL() +
                                             ": Session Timeout: " + form.getIdletime());
            
            // output success message           
            request.setAttribute("feedback",resources.getMessage( "operation.save.success"));        
        }
        catch( sysdbException ex ) {
            // The raw exception message is audited as a failed configuration and shown as feedback
            // in place of the success text.
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, ex.getMessage());
            Trace.log_str(
               Trace.voiceview_ref,
               1,
               0,
               ex.getMessage());
            request.setAttribute("feedback", ex.getMessage());
        }
    }
}
