package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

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

/**
 * This action populates the appropriate information for the mailbox report page. 
 */
public class MailboxReportsAction extends Action 
{
    private static String PAGE = "Reports > Mailboxes"; 
    
    /**
     * Does the work for populating the form for the mailbox report page.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
    {
        HttpSession session = request.getSession();
        SessionProperties sessionProperties = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        
        ObjectListForm oForm = (ObjectListForm) form;
        

        String submitType = oForm.getSubmitType();

        if (!sessionProperties.getCueAAAInterface().isAuthorized("report.voicemail")) { 
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // Don't allow default submit type to be preserved across pages.
        oForm.setSubmitType("");

        if ("RECONFIGURE".equals(submitType)) {
            GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);
            populateForm(oForm);
        } 

        return mapping.findForward("mailboxlist");
    }
    
    /**
     * Performs the work involved in getting the appropriate data and displaying 
     * it on the mailbox report page. 
     * 
     * @param form The mailbox list form
     */
    private void populateForm(ObjectListForm form)
    {
        AEMailboxManipulator mboxMan = new AEMailboxManipulator(null);
        ArrayList mboxList = new ArrayList();

        // Clear out the form data
        form.resetForm();
        
        try {
            mboxList = mboxMan.getMailboxReport();
        } catch (AVMException aa) {
            Trace.log_str(Trace.vmbx_ref, 2, 
                          1, "AVMException: " + aa.getMessage());
        }

        form.setSelectedRows(mboxList);
    }
}
