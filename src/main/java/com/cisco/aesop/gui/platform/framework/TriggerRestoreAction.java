/*
 * Shows the restore page and starts a restore of a chosen backup, for superusers only. perform
 * checks the user's rights and reads the submit type. A submit type of startrestore goes to
 * performStart; otherwise the form is filled by doFormInitialization and the request is routed to
 * the backup progress page or the restore page. doFormInitialization loads backup details,
 * progress flags and an offline warning into the form. performStart puts the system into standby,
 * then starts the restore, and brings the system back online if the start fails before the restore
 * took it offline.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.platform.AEBUSManipulator;
import com.cisco.aesop.gui.platform.AVMBUServer;
import com.cisco.aesop.gui.platform.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class TriggerRestoreAction extends Action
{
  /**
   * Label written to the audit log for this page; performStart appends the restore details to it.
   */
  private static String PAGE = "Administration > Backup/Restore > Start Restore";

  public ActionForward perform(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
    throws IOException, ServletException
  {
    HttpSession session = request.getSession();
    BUSProfileForm rf = (BUSProfileForm)form;
    SessionProperties sp = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    String what = rf.getSubmitType();

    if (!sp.getCueAAAInterface().isSuperuser())
    {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }
   
    // The type was already captured in what, so clearing it here means the form no longer carries
    // startrestore once this request returns.
    rf.setSubmitType("");

    /* If submit request, then submit. */
    if (what.equals("startrestore"))
    {
      return performStart(mapping, rf, sp, request);
    }

    /* Otherwise this is the initial page from the nav. Build display. */
    String g = request.getParameter("GUI_TABLE_PROPERTY");
    // When GUI_TABLE_PROPERTY is "true" in any letter case, the audit and form refresh are
    // skipped, and the form's current values alone pick the forward.
    if (g == null || !g.equalsIgnoreCase("true"))
    {
      try
      {
        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
        doFormInitialization(rf, request);
      }
      catch (AVMException e)
      {
        // Any AVMException that escapes the audit or the initialization is logged and sends the
        // user to busprofile instead of the restore page.
        Trace.log(4, Trace.T_RESTORE, e.getMessage());
        return mapping.findForward("busprofile");
      }
    }
    // Either a positive backup ID or positive backup progress sends the user to the progress page
    // rather than letting a restore be triggered.
    if(rf.getBackupID() > 0)
      return mapping.findForward("backupprogress");
    else if (rf.getBackupProgress()>0)
      return mapping.findForward("backupprogress");

    return mapping.findForward("triggerrestore");
  }

  /**
   * Initialize the form. Find the local Backup/Restore subsystem
   * through the API to query the backup file for the relevant information.
   */
  private void doFormInitialization(BUSProfileForm rf, HttpServletRequest request)
    throws AVMException
  {
    HttpSession session = request.getSession();
    MessageResources mr  = getResources();
   
    try 
    {
      // The server object is given the log file name and revisions before it is read. resetForm
      // runs before the new values are set, so no values from an earlier request remain.
      AVMBUServer buserver = new AVMBUServer();
      buserver.setLogFile(AEBUSManipulator.getLogFileName());
      buserver.setRevisions(AEBUSManipulator.getRevisions());
      rf.resetForm();
      rf.setRevisions(buserver.getRevisions());
      rf.setProperties(buserver.getLogFileProperties());
      rf.parseProperties(); 
    } 
    catch (AVMException e) 
    {
      // Codes 1006 and 1010 show the localized messages under the keys given; any other code shows
      // the exception's raw message.
      if (e.errCode() == 1006)
      {
        request.setAttribute("errMessage", getResources().getMessage(
                            "backup.trig.re.err.noContact"));
      }
      else if (e.errCode() == 1010)
      {
        request.setAttribute("errMessage", getResources().getMessage(
                            "backup.trig.re.err.nonefound"));
      }
      else
      {
        request.setAttribute("errMessage", e.getMessage());
      }

      Trace.log(4, Trace.T_RESTORE, e.getMessage());
      // After a failure, the form is parsed from an empty property set, so the page shows no
      // backup details rather than partial ones.
      rf.setProperties(new Properties());
      rf.parseProperties();
    }

    //Backup In Progress?
    rf.setBackupProgress(SystemPreferences.getBackupProgress());

    //Restore In Progress?
    rf.setRestoreProgress(SystemPreferences.getRestoreProgress());


    // The offline message is an optional active-call warning followed by the standby confirmation.
    // For example, 3 active calls gives the plural warning with "3" and then the standby text,
    // while 0 calls gives only the standby text.
    String gm = "";

    int nCallCount = SystemPreferences.getActiveCalls();
    if (nCallCount == 1)
    {
      gm = mr.getMessage("system.active.call.warning.singular");
    }  
    else if (nCallCount > 1)
    {
      gm = mr.getMessage("system.active.call.warning.plural", ""+nCallCount);
    }  
     
    gm += mr.getMessage("backup.confirm.standby");
    rf.setOfflineMessage(gm);
    
    return;
  }

  /**
   * Initiate the restore.
   */
  public ActionForward performStart(ActionMapping mapping, BUSProfileForm rf,
                                    SessionProperties sp, HttpServletRequest request)
  {
    int restore_start_result = -1;

    // Only the first checked row is used. No selection returns to the page with feedback; a
    // non-numeric value throws here. Both happen before any audit or standby.
    if (rf.getRowsCheck() == null || rf.getRowsCheck().length == 0)
    {
      request.setAttribute("feedback", "Select a backup to restore.");
      return mapping.findForward("triggerrestore");
    }
    int index = Integer.parseInt(rf.getRowsCheck()[0]);

    // Audited only after a row was selected; the entry records the chosen categories.
    GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE + ": "
      + "Start Restore: " + ": Categories: " + rf.getCategories());

    try
    {
      // Standby must succeed before the restore is attempted; if it fails, nothing is started and
      // the user returns to the restore page with feedback.
      SystemPreferences.setSystemStandby();
    }
    catch (sysdbException e)
    {
      GUIAccounting.auditExecFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
      Trace.log(4, Trace.T_RESTORE, e.getMessage());
      request.setAttribute("feedback", "Setting the system to standby failed.");
      return mapping.findForward("triggerrestore");
    }
   
    try
    { 
      // index is the value of the first checked row. On success, startsuccess is set and the user
      // is forwarded to the offline page.
      AEBUSManipulator.startRestore(index, rf.getCategories());
      request.setAttribute("startsuccess", "true");
      return mapping.findForward("offlinedo");
    } 
    catch (AVMException ex)
    {
      GUIAccounting.auditExecFail(sp.getCueAAAInterface(), PAGE, ex.getMessage());
      Trace.log(4, Trace.T_RESTORE, ex.getMessage());
      request.setAttribute("startfailed", "true");

      /* If restore did not set the system to offline, then */
      /* we must set it back to online.                     */
      if (SystemPreferences.getRestoreStart() == 0)
      {
        try
        {
          // If this also fails, feedback is added, but the request still returns to the restore
          // page with startfailed set.
          SystemPreferences.setSystemOnline();
        }
        catch(AVMException ee)
        {
          GUIAccounting.auditExecFail(sp.getCueAAAInterface(), PAGE, ee.getMessage());
          Trace.log(4, Trace.T_RESTORE, ee.getMessage());
          request.setAttribute("feedback", "Setting the system back online failed.");
        }
      }

      return mapping.findForward("triggerrestore");
    }
  }
}
