/*
 * Drives the mailbox list page. The submit type of each request selects one of four paths: reload
 * with the current filters, delete or unlock the checked rows, or clear the filters and reload.
 * Every path then sets the buttons and selection mode from the caller's permissions before
 * forwarding to the same page. Lists come from a mailbox manipulator built on the session's DBConn
 * directory. Failures are gathered into a feedback request attribute rather than thrown, and
 * delete and reconfigure reload the list afterwards while unlock does not.
 */
package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AELocalConnection;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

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

/**
 * 
 * Action class for <cite>mailboxlist.jsp</cite>
 */
public class MailboxListAction extends Action 
{
  /**
   * Page label prefixed to every audit record written by this action.
   */
  private static String PAGE = "Voice Mail > Mailboxes";
  
  public ActionForward perform(ActionMapping mapping, ActionForm form, 
                               HttpServletRequest request, 
                               HttpServletResponse response)
  throws IOException, ServletException 
  {
    HttpSession  s = request.getSession();
    ObjectListForm listForm = (ObjectListForm) form;
    SessionProperties sp = (SessionProperties) s.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    
    if (listForm.getSubmitType().equals("FILTER")) 
    {
      doFormInitialization(listForm, sp, request);
    }
    else if ( listForm.getSubmitType().equals("DELETE") && sp.getCueAAAInterface().isAuthorized("user.mailbox"))
    {
      // Delete runs before the reload so the list shown no longer holds removed mailboxes; without
      // the user.mailbox right the request skips straight to the permission step.
      performDelete(listForm, sp, request);
      doFormInitialization(listForm, sp, request);
    }
    else if ( listForm.getSubmitType().equals("UNLOCK") && sp.getCueAAAInterface().isAuthorized("system.sessions"))
    {
      // No reload follows, so the rows the form already holds are shown again.
      performUnlock(listForm, sp, request);
    }
    else if ("RECONFIGURE".equals(listForm.getSubmitType()))
    {
              listForm.setFilterString1("");
              listForm.setFilterString2("");
              doFormInitialization(listForm, sp, request);
    }

    setPagePermissions(listForm, sp, request);

    return (mapping.findForward("mailboxlist"));
  }
  
  /**
   * Writes an execution audit record on every load and then replaces the form's rows with the
   * result.
   */
  private void doFormInitialization(ObjectListForm listForm, SessionProperties sp, HttpServletRequest request)
  {
    HttpSession s = request.getSession();
    AVMDirectory dbDirectory = (AVMDirectory)s.getAttribute("DBConn");
    AEMailboxManipulator manip = new AEMailboxManipulator(dbDirectory.getSysConnection());
    ArrayList al = null;
    
    GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
    
    try 
    {
      // With the user.mailbox right the list covers every mailbox matching both filters plus
      // orphaned ones; without it only mailboxes owned by the session's username are returned.
      if (sp.getCueAAAInterface().isAuthorized("user.mailbox")) 
      {
        al = manip.getList(listForm.getFilterString1(),
                                      listForm.getFilterString2());
        al.addAll(manip.getOrphanedList(listForm.getFilterString1(),
                                                   listForm.getFilterString2()));
      } 
      else 
      {
        al = manip.getListForOwner(listForm.getFilterString1(),
                                              listForm.getFilterString2(),
                                              sp.getUsername());
      }
    } 
    catch (AVMException e) 
    {
      // show an empty list on failure
      al = new ArrayList();
    }
    
    listForm.setSelectedRows(al);
  }
  
  /**
   * Selection starts as none and becomes multiple once either right applies to a non-empty list,
   * so a user holding both rights sees add, delete and unlock together, while an empty list never
   * offers delete or unlock.
   */
  private void setPagePermissions(ObjectListForm listForm, SessionProperties sp, HttpServletRequest request)
  {
    listForm.setSelectionType("none");
    
    if (sp.getCueAAAInterface().isAuthorized("user.mailbox"))
    {
      request.setAttribute("displayaddbutton", "true");
      if (listForm.getSelectedRowsCount() != 0) 
      {
        request.setAttribute("displaydeletebutton", "true");
        listForm.setSelectionType("multiple");
      }
    }
    
    if (sp.getCueAAAInterface().isAuthorized("system.sessions"))
    {
      if (listForm.getSelectedRowsCount() != 0) 
      {
        request.setAttribute("displayunlockbutton", "true");
        listForm.setSelectionType("multiple");
      }
    }
  }
  
  /**
   * Deletes each checked row on its own, so one failure does not stop the rest; each outcome is
   * audited and failures are appended to feedback.
   */
  private void performDelete(ObjectListForm listForm, SessionProperties sp, HttpServletRequest request)
  {
    MessageResources authResources = getResources();
    AEMailboxManipulator manip = new AEMailboxManipulator(null);
    String feedback = "";
    
    for(int i = 0; i < listForm.getRowsCheck().length; i++)
    {
      String pValue = listForm.getRowsCheck()[i];
      Trace.log_str(Trace.vmbx_ref, 4, 0, "Going to sysdb to delete Mailbox for : " + pValue);
      try 
      {
        manip.DeleteId(pValue);
        GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Delete: " + pValue);
      }
      catch(AVMException e)
      {
        // Failure messages show only the part after the last slash, so x/y/box1 becomes box1, and
        // a value with no slash is kept whole because lastIndexOf returns -1.
        pValue = pValue.substring(pValue.lastIndexOf('/') + 1);
        GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE + ": Delete: " + pValue, e.getMessage());
        // The two characters backslash and n are appended here, not a newline character.
        feedback += pValue + ": " + e.getMessage() + "\\n";
      }
      Trace.log_str(Trace.vmbx_ref, 4, 0, "Returned from sysdb. Mailbox delete for : " + pValue);
    }
    // Feedback is set only when at least one delete failed, and it is headed by the
    // error.del.failed message.
    if (feedback.length() != 0)
      request.setAttribute("feedback", authResources.getMessage("error.del.failed") + "\\n\\n" + feedback);
  }
  
  private void performUnlock(ObjectListForm listForm, SessionProperties sp, HttpServletRequest request)
  {
    HttpSession  s = request.getSession();
    MessageResources authResources = getResources();
    
    AVMDirectory dbDirectory = (AVMDirectory)s.getAttribute("DBConn");
    AELocalConnection dbConnection = dbDirectory.getSysConnection();
    AEMailboxManipulator manip = new AEMailboxManipulator(dbConnection);
    String feedback = "";
    for(int i = 0; i < listForm.getRowsCheck().length; i++)
    {
      String pValue = listForm.getRowsCheck()[i];
        try 
        {
          manip.unlockByOwner(pValue);
          GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE + ": Unlock: " + pValue);
        }
        catch (AVMException e) 
        {
          GUIAccounting.auditExecFail(sp.getCueAAAInterface(), PAGE + ": Unlock: " + pValue, e.getMessage());
          // Every unlock failure is reported with the mailbox.notlocked message whatever the
          // exception was; the exception text goes only to the audit record.
          feedback += pValue + ": " + authResources.getMessage("mailbox.notlocked") + "\\n";
        }
    }
    if (feedback.length() != 0)
      request.setAttribute("feedback", feedback);
  }
}
