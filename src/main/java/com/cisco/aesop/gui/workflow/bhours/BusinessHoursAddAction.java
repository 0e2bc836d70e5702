package com.cisco.aesop.gui.workflow.bhours;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.AELocalBHandHSManipulator;
import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;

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
 * Handles the add schedule page. Like BusinessHoursAction, it reads the submit type once and then
 * resets it.
 */
public class BusinessHoursAddAction extends Action {
  private static String PAGE = "System > Business Hours > Add";

  /*
   * This action processes submits for which there are no string parms. Compare
   * to the SELECT case of BusinessHoursAction. That's different since the
   * string parm is required to tell us which schedule was selected
   */
  public ActionForward perform(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    // Acquire required objects
    HttpSession session = request.getSession();
    SessionProperties sessionProperties = (SessionProperties) session
        .getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    MessageResources resources = this.getResources();

    //Decode the form
    BusinessHoursForm bhForm = (BusinessHoursForm) form;
    String submitType = bhForm.getSubmitType();
    bhForm.setSubmitType(""); // Reset submit type now that we've gotten it

    // Check for authorization
    if (!sessionProperties.getCueAAAInterface().isAuthorized("system.calendar")) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    // RECONFIGURE clears the name and reloads the list. Any value other than ADD only redisplays
    // the page.
    if ("RECONFIGURE".equals(submitType)) {
      // A GET request. Initialize the form
      populateForm(bhForm);
    } else if ("ADD".equals(submitType)) {
      // Seven default day entries, Sunday first, matching the form's day indexes. They are used
      // unless createType is 1 and the copy succeeds. This is the shared static array, so it must
      // not be modified here.
      String[] schedToCreate = BusinessHoursAction.CUE_DEFAULT_SCHEDULE_HOURS;

      // Check the type of add
      if (bhForm.getCreateType() == 1) {
        // Based on an existing schedule
        try {
          Trace.log_str(Trace.businessHours_ref, 2,
              6, "Add based on existing "
                  + bhForm.getSelectedSchedule());
          schedToCreate = AELocalBHandHSManipulator.getBusinessHours(bhForm
              .getSelectedSchedule());
        } //try
        catch (AVMException e) {
          // A read failure is only traced, and the add still goes ahead with the default hours.
          Trace.log_str(Trace.businessHours_ref, 2,
              6,
              "Error while reading hours of an existing schedule "
                  + e.getMessage());
        } //catch
      } //if

      // Schedule names are added in lower case
      bhForm.setAddScheduleName(bhForm.getAddScheduleName().toLowerCase());

      //Now add the schedule
      try {
        // The name is already lower-cased, so names that differ only in case are stored under the
        // same name.
        AELocalBHandHSManipulator.addBusinessHourSchedule(bhForm
            .getAddScheduleName(), schedToCreate);
        GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE +": Add: " + bhForm.getAddScheduleName());
        // Set only on success.
        request.setAttribute("refreshmainwindow", "true");
      } //try
      catch (AVMException e) {
        GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), PAGE + ": Add: " + bhForm.getAddScheduleName(), e.getMessage());
        // Code 41 gets the localized message "businessHours.add.err.dup"; any other code shows the
        // raw exception text.
        if (e.errCode() == 41) {
          request.setAttribute("feedback", resources
              .getMessage("businessHours.add.err.dup"));
        } else {
          request.setAttribute("feedback", "Error:" + e.getMessage());
        }
      } //catch
    } //else if

    return mapping.findForward("addSchedule");
  } //perform

  //Initialize the form
  private void populateForm(BusinessHoursForm form) {
    Trace.log_str(Trace.businessHours_ref, 2, 6,
        "Initializing form");
    // Cleared so the name from the previous add does not reappear in the field.
    form.setAddScheduleName("");
    form.setBusinessSchedules(AELocalBHandHSManipulator
        .getBusinessHourSchedules());
  } //populateForm
} //BusinessHoursAddAction
