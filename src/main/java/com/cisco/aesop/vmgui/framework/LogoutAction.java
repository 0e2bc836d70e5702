/*
 * Ends the current HTTP session, writes a trace entry, sets the form's logout flag and sends
 * control to the mapping's "login" forward.
 */
package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.vmgui.common.Trace;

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
 * Ends the current session and returns to the login page.
 */
@SuppressWarnings("deprecation")
public class LogoutAction extends Action {
    private static int T_LOGOUT  = 0;
    
    /**
     * Overridden from Action.
     */
    public ActionForward perform(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException {
	final HttpSession session = request.getSession();
	// Invalidating unbinds every session attribute, so a SessionListener bound under its KEY gets
	// valueUnbound, which logs out of the AAA service and frees its admin or user slot.
	session.invalidate();
	Trace.log_str(Trace.sess_ref, 2, T_LOGOUT, "Logged out successfully");
	((LoginForm)form).setLogoutFlag(true);
	return (mapping.findForward("login"));
    }
}
