/*
 * Shows and changes trace settings. perform requires the "system.debug" right. When the form's
 * jumpTo is "enable", it first applies the checked traces and then reloads the trace tree onto the
 * form for display. Enabling works on the tree the form already holds: getTraceEnableChanges walks
 * each checked three-level path to its node and marks it enabled, and enableTraces passes that
 * same tree to AELocalTraceManipulator.enableTraces.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.platform.AELocalTraceManipulator;
import com.cisco.aesop.gui.platform.AVMTrace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TraceAction extends Action {

//--------------------------- Members --------------------------------------------------------------

  private static String PAGE = "Administration > Traces";

//--------------------------- perform --------------------------------------------------------------

  public ActionForward perform(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    // Session init
    HttpSession       session = request.getSession();
    TraceForm         tform = (TraceForm) form;
    SessionProperties props = (SessionProperties) session.getAttribute(SessionProperties.class.getName());

    // check authority
    if (!props.getCueAAAInterface().isAuthorized("system.debug")) {
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
        return null;
    }

    // Jump-to
    String cmd = tform.getJumpTo();
    // jumpTo is cleared right after it is read, so the enable step runs only for the submit that
    // asked for it.
    tform.setJumpTo(null);
    // The comparison ignores case, so "Enable" also works; any other value just redisplays the
    // page.
    if (cmd != null && cmd.equalsIgnoreCase("enable")) {
      enableTraces(tform, props, request);
    }

    // load trace strings
    try {
        GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
        // Runs after any enable so the page shows the resulting trace state. An AVMException is
        // reported as feedback and leaves the previous tree on the form.
        tform.setTraces(AELocalTraceManipulator.getThreeTuple());
    } catch (AVMException e) {
        request.setAttribute("feedback", e.getMessage());
    }

    return mapping.findForward("traceSelection");
  }

//--------------------------- enableTraces ---------------------------------------------------------

  private void enableTraces(TraceForm tform, SessionProperties props, HttpServletRequest request){

    try {

      // Enable the traces
      getTraceEnableChanges(tform);
      GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE + ": Tracing enabled");
      // The checked nodes are marked before this call, so it receives the tree with the new
      // settings already in it.
      AELocalTraceManipulator.enableTraces(tform.getTraces());

      // Report success
      request.setAttribute("feedback", getResources().getMessage("operation.save.success"));
    } catch ( AVMException e) {
      // When this happens the checks have already been cleared, and perform still reloads the tree
      // afterwards.
      request.setAttribute("feedback", e.getMessage());
    }
  }

//--------------------------- getTraceEnableChanges ----------------------------------------------

  private void getTraceEnableChanges(TraceForm tform) {
    AVMTrace tmp1 = null , tmp2=null;
    AVMTrace t, ft;
    StringTokenizer st;
    String [] tkn = tform.getTracesCheck();
    ft = tform.getTraces();

    // Each checked entry is a three-level path separated by "/"
    for (int tt =0; tt < tkn.length; tt++) {
        st= new StringTokenizer(tkn[tt],"/");
        // Each getChild call descends one level, so "a/b/c" goes from the root to a, then b, then
        // c.
        t = (AVMTrace)ft.getChild(st.nextToken());
        t = (AVMTrace)t.getChild(st.nextToken());
        t = (AVMTrace)t.getChild(st.nextToken());
        // This only ever sets true; traces that are not checked keep their current state and are
        // not switched off.
        t.setEnableTrace(true);
    }
    // The list is emptied so the same paths are not applied again on a later request.
    tform.setTracesCheck(new String[0]);
  }

}
