/*
 * Struts action for the EDBS list page. It answers 401 unless the user holds "database.enterprise"
 * and IVR is enabled. On RECONFIGURE it audits the visit, loads summary profiles, localizes their
 * enabled flag and database type, and keeps them in the form's selected rows. On DELETE it deletes
 * the checked profiles found in that stored list and removes each one that succeeds, so deletion
 * depends on an earlier RECONFIGURE having filled the rows.
 */
package com.cisco.aesop.gui.ivr.edbs.framework;

import com.cisco.aesop.gui.ivr.Trace;
import com.cisco.aesop.gui.ivr.edbs.EDBSHelper;
import com.cisco.aesop.gui.ivr.edbs.EDBSProfile;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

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
 * Action class belonging to the EDBS page. This class lists all the EDBS
 * profiles that have been provisioned on the box and deletes the profiles
 * the user has checked.
 * 
 */
public class EDBSListAction extends Action
{
  public ActionForward perform(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException
  {
    HttpSession session = request.getSession();
    
    EDBSForm edbsList = (EDBSForm)form;
    SessionProperties sessionProps = ((SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties"));
    String submit_type = edbsList.getSubmitType();

    if (!sessionProps.getCueAAAInterface().isAuthorized("database.enterprise") || !Llama.isIvrEnabled()) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      // Returning null sends no forward, since the error response is already committed.
      return null;
    }
    
    edbsList.setSubmitType("");
    // Any other submit type just forwards, showing whatever rows the form already holds.
    if ("DELETE".equals(submit_type)) {
      performDelete(edbsList, sessionProps, request);
    } else if ("RECONFIGURE".equals(submit_type)) {
      GUIAccounting.auditExec(sessionProps.getCueAAAInterface(), PAGE);
      doFormInitialization(edbsList);
    }

    return (mapping.findForward("EDBSList"));
  }

  /**
   * Performs the first-time INITIALIZATION of the form.
   * 
   * @param form The form to be initialized.
   */
  private void doFormInitialization(EDBSForm form)
  {
    Trace.log_str(Trace.ivr_ref, 1, 0, "Initializing form");

    MessageResources msg = getResources();

    // Load all the provisioned profiles
    ArrayList profiles = EDBSHelper.getDBProfiles();
    
    // If getDBProfiles hit a sysdb error the list is empty and the page shows no rows; enabled
    // shows Yes only for 1, any other value shows No.
    for (int i = 0; i < profiles.size(); i++) {
      EDBSProfile profile = (EDBSProfile)profiles.get(i);
      // Localize the boolean value
      if (profile.getEnabled() == 1)
        profile.setEnabledDisplay(msg.getMessage("LBL_YES"));
      else
        profile.setEnabledDisplay(msg.getMessage("LBL_NO"));

      // Localize the database type
      if ("DB2".equals(profile.getDbType())) {
        profile.setDbTypeDisplay(msg.getMessage("edbs.db.db2"));
      } else if ("MSSQL-MSDE".equals(profile.getDbType())) {
        profile.setDbTypeDisplay(msg.getMessage("edbs.db.ms"));
      } else if ("ORACLE".equals(profile.getDbType())) {
        profile.setDbTypeDisplay(msg.getMessage("edbs.db.oracle"));
      } else {
        profile.setDbTypeDisplay(msg.getMessage("edbs.db.sybase"));
      }
    }

    // performDelete later walks and edits this same list, so it must hold EDBSProfile objects.
    form.setSelectedRows(profiles);
  }

  /**
   * Deletes the profiles the user has checked.
   */
  private void performDelete(EDBSForm form, SessionProperties sessionProps, HttpServletRequest request)
  {
    // A set drops duplicate checked ids, so each id is deleted at most once.
    HashSet<String> rowsToDelete = new HashSet<String>(form.getRowsCheck().length);

    for (int i = 0; i < form.getRowsCheck().length; ++i) {
      rowsToDelete.add(form.getRowsCheck()[i]);

    }

    MessageResources msg = getResources();
    String idAndErrorMessages = "";
    // Iterate through the profiles list
    ArrayList selectedRows = form.getSelectedRows();

    // The loop ends early once every checked id has been handled; checked ids that match no row
    // are ignored.
    for (int i = 0; i < selectedRows.size() && !rowsToDelete.isEmpty(); i++) {
      EDBSProfile profile = (EDBSProfile)selectedRows.get(i);
      // If the profile row has been checked: remove it from row check hashset.
      // the profile name is an unique identifier too
      if (rowsToDelete.contains(profile.getId())) {
        // Removing the id means a second row with the same id is not deleted again.
        rowsToDelete.remove(profile.getId());

        boolean deleteResult = false;
        try {
          // Remove the profile
          EDBSHelper.deleteDBProfile(profile.getId());
          deleteResult = true;
          GUIAccounting.auditConfig(sessionProps.getCueAAAInterface(), PAGE + ": Delete: " + profile.getId());
        } catch (sysdbException e) {
          deleteResult = false;
          GUIAccounting.auditConfigFail(sessionProps.getCueAAAInterface(), PAGE, profile.getId() + ": " + e.getMessage() );
        }

        if (deleteResult) {
          // Stepping i back keeps the next row from being skipped: deleting row 0 of [a,b,c]
          // leaves [b,c], i goes to -1 then 0, and b is examined.
          selectedRows.remove(i);
          i--;
        } else {
          // "\\n" appends the two characters backslash and n, not a newline, to separate entries.
          idAndErrorMessages += profile.getId() + ": "	+msg.getMessage("edbs.list.delete.err") + "\\n";
        }
      }
    }
    // Checked ids are cleared whether or not the deletes succeeded.
    form.setRowsCheck(new String[0]);

    // Feedback is set only when at least one delete failed; a fully successful delete shows no
    // message.
    if (idAndErrorMessages.length() != 0) {
      String feedback = msg.getMessage("error.del.failed") + "\\n\\n" + idAndErrorMessages;
      request.setAttribute("feedback", feedback);
    }

  }

  /**
   * Label used in every audit entry from this page.
   */
  private static String PAGE = "IVR > EDBS";

}
