/*
 * Serves the wait page shown while the system reloads, and answers its progress polls. perform
 * sends a 401 unless SystemPreferences reports the reboot flag as 1. A "PROGRESS" submit gets a
 * fixed progress reply written straight to the response, and any other request is forwarded to the
 * "jsp" page.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SystemReloadingAction extends Action {

//--------------------------- perform ---------------------------------------------------------------

  public ActionForward perform(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
      throws IOException, ServletException {

    // Validate state
    String cmd = "" + request.getParameter("submitType");
    // Only the value 1 counts; any other value, including 0, gets a 401.
    boolean reboot = (SystemPreferences.getSystemReboot() == 1);
    if (!reboot) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    // Trace the request
    Trace.log_str(Trace.ctrl_ref, 1, 0,
                  "SystemReloadingAction: " + cmd);

    // Process Progress Poll
    if (cmd.equals("PROGRESS")) {
      // Returning null tells Struts the response is already written, so no forward happens.
      performProgress(response);
      return null;
    }

    // First time, so display the wait page
    return mapping.findForward("jsp");
  }

//--------------------------- performProgress -------------------------------------------------------

  private void performProgress(HttpServletResponse response) throws IOException {
    PrintWriter ostream = new PrintWriter(response.getOutputStream());
    ostream.println("{ &quot;progress&quot; : 0 }");
    // The flush is needed because the writer buffers its output and is not closed here.
    ostream.flush();
  }
}
