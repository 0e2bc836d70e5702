/*
 * Builds the NTP reports page. perform checks the "system.configuration" right, audits the visit,
 * and then doFormInitialization reads numbered reference-server statistics from sysdb into
 * NTPServerRow objects. For each reference address, getServerHostName searches three configured
 * server slots for a host name with the same address. The reading loop has no count: it stops at
 * the first sysdbException, and only then is the collected list stored on the NTPForm.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.platform.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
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

public class NTPReportsAction extends Action {

//--------------------------- Trace Numbers ---------------------------------------------------------

  private static String PAGE    = "Reports > NTP";
  public  static int    T_EMPTY =  2;

//--------------------------- perform ---------------------------------------------------------------

  public ActionForward perform(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    HttpSession       session = request.getSession();
    SessionProperties props = (SessionProperties)session.getAttribute
        (SessionProperties.class.getName());
    NTPForm frm = (NTPForm)form;

    // This check runs before any sysdb access, so an unauthorized request gets a 401 response and
    // no forward.
    if (!props.getCueAAAInterface().isAuthorized("system.configuration")) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    try {
      GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
      doFormInitialization(frm, request);
    } catch (AVMException e) {
      // The page is still forwarded after a failure. The form's server list then keeps its
      // previous value, because it is set only when the loop ends on a sysdbException.
      Trace.log_str(Trace.ctrl_ref, 1, T_EMPTY,
                    "Form not initialized properly. "+e.getMessage());
    }
    return mapping.findForward("ntpreports");
  }

//--------------------------- getServerHostName -----------------------------------------------------

  private String getServerHostName(String ntpServerIPStr) throws sysdbException {
    String ntpServer;
    String ntpHostName = null;
    // Slots 1 to 3 are compared in order and the first match wins; if none match, the result is
    // null. A sysdbException thrown here also ends the caller's loop.
    for (int ii=1; ii<=3; ++ii) {
      ntpServer = CommonSysdbOperations.loadIPV4AttrAsString("/sw/proto/ntp/conf","resolve","addr"+ii);
      if (ntpServer.equals(ntpServerIPStr)) {
        ntpHostName = CommonSysdbOperations.loadStringAttr("/sw/proto/ntp/conf","server_"+ii,"addr");
        break;
      }
    }
    return ntpHostName;
  }

//--------------------------- doFormInitialization --------------------------------------------------

  private void doFormInitialization(NTPForm form, HttpServletRequest request) throws AVMException {
    request.getSession();

    ArrayList arlServerList = new ArrayList();
    int ii = 1;
    try {
      // Read reference servers until sysdb reports no further entry
      for (;;) {
        NTPServerRow r = new NTPServerRow();
        String ntpServerIPStr = CommonSysdbOperations.loadIPV4AttrAsString
            ("/sw/proto/ntp","stat","refserver"+ii);
        String ntpHostName = getServerHostName(ntpServerIPStr);
        String ntpServerName = (ntpHostName == null || (ntpHostName != null && ntpServerIPStr.equals(ntpHostName))) ? ntpServerIPStr : ntpHostName +"("+ntpServerIPStr+")";
        r.setReference(""  + ii);
        r.setName(ntpServerName);
        r.setStatus(CommonSysdbOperations.loadStringAttr("/sw/proto/ntp", "stat", "status"+ii));
        r.setDiff(CommonSysdbOperations.loadFloatAttr("/sw/proto/ntp", "stat", "delta"+ii));
        r.setJitter(CommonSysdbOperations.loadFloatAttr("/sw/proto/ntp", "stat", "jitter"+ii));
        if (ntpServerIPStr.length() > 0 && !ntpServerIPStr.equalsIgnoreCase("0.0.0.0")){
          arlServerList.add(r);
        }
        ii++;
      }
    }
    catch (sysdbException e) {
      // This catch is the normal end of the loop, so the rows gathered before the failing index
      // are what the page shows.
      form.setServerList(arlServerList);
    }
  }
}
