/*
 * Handles the add-table screen. After the same authorization check as the config screen,
 * RECONFIGURE clears the name field and ADD creates a table with the submitted name through
 * RestrictionTable and audits the result. It uses the shared RestrictionTablesForm, always
 * forwards to "add", and passes the outcome to the page through the "gotolist" or "feedback"
 * request attributes.
 */
package com.cisco.aesop.gui.restrictiontables.framework;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RTableAddAction extends Action  {

    /**
     * Audit prefix; performAdd appends ": Add: " and the submitted name.
     */
    private static String PAGE = "System > Restriction Tables > Add";

    public ActionForward perform (ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res)
             throws java.io.IOException, javax.servlet.ServletException {
    
        SessionProperties sp =
            (SessionProperties) req.getSession().getAttribute(
            "com.cisco.aesop.gui.subsystem.SessionProperties");
        RestrictionTablesForm restrictiontableaddForm = (RestrictionTablesForm) form;

        String submitType = restrictiontableaddForm.getSubmitType();

        /* Reject unauthorized users */
        if (!sp.getCueAAAInterface().isAuthorized("restriction.tables"))
        {
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        /* Clear the submit type so the page is simply displayed by default. */
        restrictiontableaddForm.setSubmitType("");
      
        if ("RECONFIGURE".equals(submitType)) {
            populateForm(restrictiontableaddForm);
        }
        else if ("ADD".equals(submitType)) {
            performAdd(restrictiontableaddForm, sp, req);
        }

        return (mapping.findForward("add"));
    }

    private void populateForm(RestrictionTablesForm restrictiontableaddForm) {
        restrictiontableaddForm.setAddName("");
    }

    private void performAdd(RestrictionTablesForm restrictiontableaddForm, SessionProperties sp,
        HttpServletRequest req) {

        try {
            // No check is made on the name here; if createRestrictionTable rejects it, the
            // ConfigManagerException message is shown as feedback.
            RestrictionTable.createRestrictionTable(restrictiontableaddForm.getAddName());

            GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Add: " +
                restrictiontableaddForm.getAddName());
            // Set only on success, as the page's signal that a table was created; on failure,
            // feedback is set instead.
            req.setAttribute("gotolist", "true");
        } catch (ConfigManagerException cme) {
            GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Add: " +
                restrictiontableaddForm.getAddName(), cme.getMessage());
            req.setAttribute("feedback", "Error: " + cme.getMessage());
        }
        return;
    }
}
