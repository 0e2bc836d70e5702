/*
 * Shows and saves the backup server settings: URL, user name, password and number of revisions.
 * perform requires "system.backup", runs performSave first when the submit type is "save", then
 * reads the stored server through AEBUSManipulator.Read and copies it into the form, so the page
 * shows what is stored after the save. The form's old-value fields record what was shown, letting
 * performSave send only what changed. Password fields hold AVMUtil's mask characters rather than
 * the stored password.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.gui.platform.AEBUSManipulator;
import com.cisco.aesop.gui.platform.AVMBUServer;
import com.cisco.aesop.gui.platform.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class BUSProfileAction extends Action
{
  private static String PAGE = "Administration > Backup/Restore > Configuration";
  
  public BUSProfileAction() {}
  
  public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    HttpSession session = request.getSession();
    BUSProfileForm busForm = (BUSProfileForm)form;
    SessionProperties props = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    AVMBUServer server = null;
    if (!props.getCueAAAInterface().isAuthorized("system.backup"))
    {
      response.sendError(401, "Not Authorized");
      return null;
    }
    if (busForm.getSubmitType().equals("save"))
    {
      // Cleared before saving so the form no longer reads "save" when the page is rendered from
      // it.
      busForm.setSubmitType("");
      performSave(busForm, props, request);
    }
    try
    {
      GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
      // An AVMException is logged and the page still renders with the form's current values; any
      // other exception is logged and null is returned with no forward.
      server = AEBUSManipulator.Read("");
    }
    catch (AVMException e)
    {
      Trace.log(1, Trace.T_EMPTY, e.getMessage());
    }
    catch (Exception e)
    {
      Trace.log(1, Trace.T_EMPTY, e.getMessage());
      return null;
    }
    if (server != null)
    {
      busForm.setServerurl(server.getServerurl());
      // The old copies let the next save tell which fields the user changed.
      busForm.setOldServerurl(busForm.getServerurl());
      busForm.setUserid(server.getUsername());
      busForm.setOldUserid(busForm.getUserid());
      // The mask goes in both password fields; performSave treats an unchanged mask as "keep the
      // stored password".
      busForm.setPassword(AVMUtil.getPasswordCharacters());
      busForm.setConfpass(AVMUtil.getPasswordCharacters());
      busForm.setRevisions(server.getRevisions());
      busForm.setOldRevisions(busForm.getRevisions());
    }
    return mapping.findForward("busprofile");
  }
  
  /**
   * Builds an AVMBUServer where null fields and revisions -1 mean unchanged, validates the URL,
   * saves, and reports the outcome through the "feedback" request attribute.
   */
  private void performSave(BUSProfileForm busForm, SessionProperties props, HttpServletRequest request)
  {
    AVMBUServer server = new AVMBUServer();
    MessageResources resources = getResources();
    server.setServerurl(busForm.getServerurl());
    server.setUsername(busForm.getUserid());
    // A password still equal to the mask was not edited, so null is sent.
    if (!busForm.getPassword().equals(AVMUtil.getPasswordCharacters())) {
      server.setPassword(busForm.getPassword());
    } else {
      server.setPassword(null);
    }
    server.setRevisions(busForm.getRevisions());
    // Unchanged values are cleared, e.g. revisions 5 with old revisions 5 becomes -1; the URL
    // checked below is still taken from the form.
    if (busForm.getServerurl().equals(busForm.getOldServerurl())) {
      server.setServerurl(null);
    }
    if (busForm.getUserid().equals(busForm.getOldUserid())) {
      server.setUsername(null);
    }
    if (busForm.getRevisions() == busForm.getOldRevisions()) {
      server.setRevisions(-1);
    }
    // Audited before validation, so every save attempt is recorded even when it fails later.
    GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Save" + ": url: " + busForm.getServerurl() + ": username: " + busForm.getUserid() + ": revisions: " + busForm.getRevisions());
    
    URL url = null;
    try
    {
      try
      {
        String urlstring = busForm.getServerurl();
        if (urlstring.startsWith("s")) {
          urlstring = urlstring.substring(1);
        }
        url = new URL(urlstring);
      }
      catch (MalformedURLException e)
      {
        Trace.log(1, Trace.T_EMPTY, e.getMessage());
        throw new MalformedHostNameException("Error while trying create remote URL object");
      }
      // Throws DNSNotEnabledException or MalformedHostNameException, caught below, in which case
      // Save is never reached.
      com.cisco.aesop.aesoputil.DNSHelper.DnsEnabled(url);
      try
      {
        AEBUSManipulator.Save(server);
        request.setAttribute("feedback", resources.getMessage("operation.save.success"));
      }
      catch (AVMException e)
      {
        // A failed Save is audited and its message shown; it does not propagate to perform.
        GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
        Trace.log(1, Trace.T_EMPTY, e.getMessage());
        request.setAttribute("feedback", e.getMessage());
      }
    }
    catch (DNSNotEnabledException e)
    {
      GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
      // Both validation failures audit and show the message after stripSpaces.
      request.setAttribute("feedback", AVMException.stripSpaces(e.getMessage()));
    }
    catch (MalformedHostNameException e)
    {
      GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE, e.getMessage());
      request.setAttribute("feedback", AVMException.stripSpaces(e.getMessage()));
    }
  }
}
