/*
 * Builds the voice mail report. After checking report.voicemail and recording the page visit, it
 * reads message and greeting statistics from sysdb and stores an allocated-space figure and two
 * averages on the form. An unauthorized request gets a 401 error and no forward.
 */
package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.sysdb.sysdbException;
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

/**
 * This action populates the appropriate information for the voice mail report
 */
public class ReportsVoiceMailAction extends Action 
{
    /**
     * This is the page label passed to the audit record on each authorized visit.
     */
    private static String PAGE = "Reports > Voice Mail";

    
    /**
     * Does the work for populating the form for the voice mail report page.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
    {
        HttpSession session = request.getSession();
        SessionProperties properties = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MailboxDefaultsForm defaultsForm = (MailboxDefaultsForm) form;
        
        if (!properties.getCueAAAInterface().isAuthorized("report.voicemail")) { 
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // Auditing runs only after the authorization check passes, so a refused request leaves no
        // audit entry.
        GUIAccounting.auditExec(properties.getCueAAAInterface(), PAGE);

        populateForm(defaultsForm);

        return mapping.findForward("reportsvoicemail");
    }

    /**
     * Performs the work involved in getting the appropriate data and displaying 
     * it on the voice mail report page. 
     *  
     * @param form   The mailbox defaults form
     */
    private void populateForm(MailboxDefaultsForm form) 
    {
        int msgTime = 0;
        int numMsgs = 0;

        int greetingTime = 0;
        int numGreetings = 0;

        // If any load fails, the values read before it are kept and the rest stay 0. The stack
        // trace is printed and the page still renders.
        try {
            msgTime = CommonSysdbOperations.loadIntAttr("/sw/apps/Voicemail", "stats", "msgTime");
            numMsgs = CommonSysdbOperations.loadIntAttr("/sw/apps/Voicemail", "stats", "numMsgs");
            
            greetingTime = CommonSysdbOperations.loadIntAttr("/sw/apps/Voicemail", "stats", "greetingTime");
            numGreetings = CommonSysdbOperations.loadIntAttr("/sw/apps/Voicemail", "stats", "numGreetings");
        } catch (sysdbException ee) {
            ee.printStackTrace();
        }

        // Avoid division by zero when computing the averages
        if (numMsgs == 0) {
            // With a count forced to 1, the average equals the stored total time.
            numMsgs = 1;
        }

        if (numGreetings == 0) {
            numGreetings = 1;
        }

        // This is integer arithmetic, so multiplying by 10 and then dividing by 10 truncates just
        // like a single division. For example, a mailbox time of 3000 gives 30000/60 = 500, then
        // 50.
        form.setAllocatedSpace((VoiceMailUtilities.getVMStatMailboxTime()*10)/60/10);
        // For example, a msgTime of 125 over 4 messages gives 1250/4 = 312, then 31.
        form.setAvgMessageLength((msgTime*10)/numMsgs/10);
        form.setAvgGreetingLength((greetingTime*10)/numGreetings/10);
    }

}
