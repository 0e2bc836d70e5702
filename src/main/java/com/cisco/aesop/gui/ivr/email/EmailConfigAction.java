/*
 * Serves the IVR e-mail settings page as a Struts action. A request is refused unless the session
 * user holds the "services.configuration" permission and IVR is enabled; otherwise the action
 * branches on the form's submit type. "SAVE" stores the default sender address through EmailHelper
 * and records an audit entry and a feedback message on the request. "RECONFIGURE" audits the page
 * visit and loads the stored address into the form. Every admitted request forwards to "Config".
 */
package com.cisco.aesop.gui.ivr.email;

import com.cisco.aesop.gui.ivr.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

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

public class EmailConfigAction extends Action {

    /**
     * Label that starts every audit entry this action writes.
     */
    private static String PAGE = "IVR > E-mail";

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {

        HttpSession session = request.getSession();
        EmailForm frm = (EmailForm) form;
        SessionProperties sessProps = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        String submitType = frm.getSubmitType();

        if (!sessProps.getCueAAAInterface().isAuthorized("services.configuration")
                || !Llama.isIvrEnabled()) {
            // Refused requests get a 401 and a null forward, so Struts renders no page for them.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        // The requested action is captured before this line and then cleared, so the form the page
        // renders carries no pending action.
        frm.setSubmitType("");

        if ("SAVE".equals(submitType))
            performSave(frm, sessProps, request);
        else if ("RECONFIGURE".equals(submitType)) {
            // Opening the page counts as an audited execution even though nothing is changed.
            GUIAccounting.auditExec(sessProps.getCueAAAInterface(), PAGE);
            doFormInitialization(frm);
        }

        return mapping.findForward("Config");
    }


    /** do first time initialization */
    private void doFormInitialization(EmailForm frm) {
        Trace.log_str(Trace.ivr_ref, 4, 0, "Initializing form");
        // If the stored value cannot be read, EmailHelper returns an empty string and the field
        // shows blank.
        frm.setDefaultFrom(EmailHelper.getEmailFrom());
    }


    /** save e-mail config */
    private void performSave(EmailForm frm, SessionProperties sessProps, HttpServletRequest request) {
        MessageResources resources = getResources();

        try { 
            EmailHelper.setEmailFrom(frm.getDefaultFrom());
            GUIAccounting.auditConfig(sessProps.getCueAAAInterface(), PAGE + ": Default From Address: " + frm.getDefaultFrom());
            request.setAttribute("feedback", resources.getMessage("operation.save.success"));
        } catch (sysdbException ex) {
            String msg = "";
            int err = -1;
            if (ex instanceof xactSysdbException) {
                err = ((xactSysdbException) ex).errcode();
            }

            GUIAccounting.auditConfigFail(sessProps.getCueAAAInterface(), PAGE, ex.getMessage());            
            Trace.log_str(Trace.ivr_ref, 4, 0, "Error: "+err+ " " + ex.getMessage());
            request.setAttribute("feedback", msg + "Error: " + ex.getMessage());
        }
    }
}
