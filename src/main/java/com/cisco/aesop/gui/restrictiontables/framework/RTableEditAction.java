/*
 * Serves the edit-table screen. It traces the request, rejects sessions lacking
 * "restriction.tables" authorization with 401, and otherwise forwards to "edit" without reading or
 * changing any form or backend data.
 */
package com.cisco.aesop.gui.restrictiontables.framework;

import com.cisco.aesop.gui.restrictiontables.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RTableEditAction extends Action 
{
    public ActionForward perform (ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res)
             throws java.io.IOException, javax.servlet.ServletException
    {
        SessionProperties sp =
            (SessionProperties) req.getSession().getAttribute(
            "com.cisco.aesop.gui.subsystem.SessionProperties");

        // Traced before the authorization check, so rejected requests are logged as well.
        Trace.log_str(Trace.rtables_ref, Trace.A_RTABLES, Trace.MSG_RTABLES_EMPTY, 
                          "RTablesEditAction: perform");

        /* Reject unauthorized users */
        if (!sp.getCueAAAInterface().isAuthorized("restriction.tables"))
        {
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        return (mapping.findForward("edit"));
    }
}
