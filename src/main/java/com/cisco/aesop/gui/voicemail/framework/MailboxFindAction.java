/*
 * Handles the mailbox find page by branching on the form's submit type: the three search-type
 * submissions reset the form and record which search was asked for, SEARCH loads mailboxes into
 * the result rows, and BACKTOFIND returns to the input page. The forward is always looked up from
 * the form's page type, so each branch works by setting that property rather than by choosing a
 * forward itself.
 */
package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Action class to handle <cite>mailboxfind.jsp</cite>
 */
public class MailboxFindAction extends Action {
  public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
    MailboxFindForm iForm = (MailboxFindForm)form;
          if ("SEARCH".equals(iForm.getSubmitType()))
          {
                    performSearch(iForm);
          }
          else if ("BACKTOFIND".equals(iForm.getSubmitType()))
          {
                    iForm.setPageType("MAILBOX");
          }
          else if ("INPUTONLY".equals(iForm.getSubmitType()) ||
                             "SEARCHONE".equals(iForm.getSubmitType()) ||
                             "SEARCHALL".equals(iForm.getSubmitType()))
          {
                    populateForm(iForm);
          }

          // An unrecognised submit type changes nothing, so the forward uses whatever page type
          // the form already holds.
          return mapping.findForward(iForm.getPageType());
  }
  
  private void populateForm(MailboxFindForm iForm)
  {
            iForm.setName("");
            iForm.setSearchType(iForm.getSubmitType());
            iForm.setPageType("MAILBOX");
  }
  
  /**
   * Relies on searchType having been set by an earlier populateForm call; the add button is
   * enabled only for SEARCHALL with at least one row.
   */
  private void performSearch(MailboxFindForm iForm)
  {
            AEMailboxManipulator manip = new AEMailboxManipulator(null);
            try
            {
              // The row list is replaced before the lookup, so a failed lookup leaves an empty
              // result rather than the previous rows.
              iForm.setSelectedRows(new ArrayList());
              iForm.getSelectedRows().addAll(manip.getList());
            }
            catch(AVMException e)
            {
                      Trace.log_str(Trace.grup_ref, 2, 1, "Error: " + e.getMessage());
            }
            finally
            {
                      iForm.setShowAddButton(iForm.getSelectedRows().size() > 0 && iForm.getSearchType().equals("SEARCHALL"));
                      iForm.setSelectionType(iForm.getSearchType().equals("SEARCHALL") ? "multiple" : "none");
                      iForm.setPageType("RESULTSMAILBOX");
            }
  }
}
