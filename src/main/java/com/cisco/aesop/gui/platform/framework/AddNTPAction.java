/*
 * Handles the request that adds one NTP server to the list read and written through NTPAction.
 * perform requires "system.configuration" on the session's AAA interface, then shows the add page
 * or, for submit type "ADD", calls performAdd. performAdd refuses when three servers exist, has
 * DNSHelper check the name, places it first or last according to the prefer flag, writes the list
 * and audits. Success writes a script that refreshes the opener and closes the popup; failures
 * forward back to "addntp" with a "feedback" message.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;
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
import org.apache.struts.util.MessageResources;

public class AddNTPAction extends Action
{
  /**
   * Prefix for the audit messages, followed by ": Add: " and the server name.
   */
  private static String PAGE = "System > NTP > Add";
  
  public AddNTPAction() {}
  
  public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    HttpSession session = request.getSession();
    SessionProperties props = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    NTPForm ntpForm = (NTPForm)form;
    if (!props.getCueAAAInterface().isAuthorized("system.configuration"))
    {
      // Unauthorized users get a 401 and no forward.
      response.sendError(401, "Not Authorized");
      return null;
    }
    // The submit type must be non-null; anything other than "ADD" just shows the add page.
    if (ntpForm.getSubmitType().equals("ADD"))
    {
      return performAdd(mapping, form, props, request, response);
    }
    return mapping.findForward("addntp");
  }
  
  public ActionForward performAdd(ActionMapping mapping, ActionForm form, SessionProperties props, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    NTPForm ntpForm = (NTPForm)form;
    MessageResources res = getResources();
    try
    {
      ArrayList al = NTPAction.getNTPServers();
      // Three is the cap: a fourth server is refused and the opener is asked to refresh.
      if (al.size() >= 3) {
        request.setAttribute("feedback", res.getMessage("ntp.add.max"));
        request.setAttribute("refreshmainwindow", "true");
        return mapping.findForward("addntp");
      }
      try
      {
        // Any exception from DNSHelper becomes AVMException so the catch below audits it and shows
        // its message.
        com.cisco.aesop.aesoputil.DNSHelper.DnsEnabled(ntpForm.getServ1());
      }
      catch (Exception e)
      {
        throw new AVMException(e.getMessage());
      }
      NTPServerRow row = new NTPServerRow();
      row.setName(ntpForm.getServ1());
      
      // A prefer value above zero inserts at index 0, so the new server heads the written list;
      // otherwise it goes last.
      if (ntpForm.getPrefer() > 0) {
        al.add(0, row);
      } else {
        al.add(row);
      }
      NTPAction.writeNTPServers(al);
      
      // Audited only after writeNTPServers returns, so a failed write records only the failure
      // audit.
      GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Add: " + ntpForm.getServ1());
    }
    catch (AVMException e)
    {
      GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE + ": Add: " + ntpForm.getServ1(), e.getMessage());
      request.setAttribute("feedback", e.getMessage());
      return mapping.findForward("addntp");
    }
    // The opener resubmits with doSubmit(0) to show the new list and the popup closes; null means
    // Struts forwards nowhere.
    String htmlString = "";
    htmlString = htmlString + "<script>\n";
    htmlString = htmlString + "window.opener.doSubmit(0);";
    htmlString = htmlString + "window.close();\n";
    htmlString = htmlString + "</script>\n";
    response.getWriter().println(htmlString);
    ntpForm.resetForm();
    return null;
  }
}
