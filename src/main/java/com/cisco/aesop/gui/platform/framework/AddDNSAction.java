/*
 * Handles the request that adds one DNS server to the list read and written through
 * BranchDetailsAction. perform checks that the session's AAA interface grants
 * "system.configuration", then either shows the add page again or, when the form's submit type is
 * "ADD", hands off to performAdd. performAdd reads the current list, refuses the name when four
 * entries exist or it matches an existing entry, has DNSHelper check it, appends it, audits and
 * writes the list back. On success it writes a script that refreshes the opener window and closes
 * the popup instead of forwarding.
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

public class AddDNSAction extends Action
{
  /**
   * Prefix for every audit message this action writes, followed by ": Add: " and the server name.
   */
  private static String PAGE = "System > DNS > Add";
  
  public AddDNSAction() {}
  
  public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    getResources();
    HttpSession session = request.getSession();
    // The session properties supply the AAA interface used both for the permission check and for
    // auditing in performAdd.
    SessionProperties props = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    DNSForm dnsForm = (DNSForm)form;
    if (!props.getCueAAAInterface().isAuthorized("system.configuration"))
    {
      // Unauthorized users get a 401 and a null forward, so Struts renders nothing more.
      response.sendError(401, "Not Authorized");
      return null;
    }
    // The form's submit type must be non-null here; any value other than "ADD" just shows the add
    // page.
    if (dnsForm.getSubmitType().equals("ADD"))
    {
      return performAdd(mapping, form, props, request, response);
    }
    return mapping.findForward("adddns");
  }
  
  /**
   * Returns the "adddns" forward with a "feedback" request attribute on each refusal or failure,
   * and null after writing the closing script on success.
   */
  public ActionForward performAdd(ActionMapping mapping, ActionForm form, SessionProperties props, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    DNSForm dnsForm = (DNSForm)form;
    MessageResources res = getResources();
    try
    {
      ArrayList al = BranchDetailsAction.getDNSServers();
      // With four servers already listed the request is refused before the name is checked;
      // "refreshmainwindow" asks the page to reload the opener so it shows the full list.
      if (al.size() >= 4) {
        request.setAttribute("feedback", res.getMessage("dns.add.max"));
        request.setAttribute("refreshmainwindow", "true");
        return mapping.findForward("adddns");
      }
      // Names compare ignoring case, so "NS1" is refused when "ns1" is listed.
      for (int i = 0; i < al.size(); i++)
      {
        NTPServerRow row = (NTPServerRow)al.get(i);
        if (row.getName().equalsIgnoreCase(dnsForm.getBranchDNS1())) {
          request.setAttribute("feedback", res.getMessage("dns.add.duplicate"));
          return mapping.findForward("adddns");
        }
      }
      try
      {
        // Whatever DNSHelper throws for this name is rewrapped as AVMException, so the single
        // catch below audits it and shows its message.
        com.cisco.aesop.aesoputil.DNSHelper.DnsEnabled(dnsForm.getBranchDNS1());
      }
      catch (Exception e)
      {
        throw new AVMException(e.getMessage());
      }
      NTPServerRow row = new NTPServerRow();
      row.setName(dnsForm.getBranchDNS1());
      al.add(row);
      

      // The success audit comes before the write, so when writeDNSServers throws AVMException both
      // this audit and the failure audit are recorded.
      GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Add: " + dnsForm.getBranchDNS1());
      
      // The whole list, new row included, is written back.
      BranchDetailsAction.writeDNSServers(al);
    }
    catch (AVMException e)
    {
      GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE + ": Add: " + dnsForm.getBranchDNS1(), e.getMessage());
      request.setAttribute("feedback", e.getMessage());
      return mapping.findForward("adddns");
    }
    // The script makes the opener page resubmit itself with doSubmit(0) so the new entry appears,
    // then closes this popup; returning null tells Struts the response is complete.
    String htmlString = "";
    htmlString = htmlString + "<script>\n";
    htmlString = htmlString + "window.opener.doSubmit(0);";
    htmlString = htmlString + "window.close();\n";
    htmlString = htmlString + "</script>\n";
    response.getWriter().println(htmlString);
    dnsForm.resetForm();
    return null;
  }
}
