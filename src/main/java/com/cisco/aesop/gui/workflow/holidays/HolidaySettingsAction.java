/*
 * Serves the single-holiday edit page. A RECONFIGURE request from the list page loads the holiday
 * named by the form's readvalue into the form, or diverts to the missingObject page when the store
 * cannot return it. A SAVE request writes the edited holiday over the old one and sets feedback
 * and a refresh flag for the list window. Both run only after the system.calendar permission
 * check, and every path except the unauthorized and missing-holiday ones ends on the editHoliday
 * forward.
 */
package com.cisco.aesop.gui.workflow.holidays;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.AELocalBHandHSManipulator;
import com.cisco.aesop.gui.workflow.AVMHoliday;
import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Controller to the holiday settings page
 */

public class HolidaySettingsAction extends Action {

  private static String PAGE = "System > Holidays > Edit";

  public ActionForward perform( ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    MessageResources resources = getResources();
    SessionProperties props = ( (SessionProperties) request.
                                getSession().
                                getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties"));

    HolidaySettingsForm f = (HolidaySettingsForm) form;
    String operation = f.getSubmitType();
    f.setSubmitType("");

    if (!props.getCueAAAInterface().isAuthorized("system.calendar")) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                         "Not Authorized");
      return null;
    }

    /*
     * Process the holiday read when called from the list page
     */
    if ("RECONFIGURE".equals(operation)) {
	// The execution audit is written only when the edit page is opened, not on SAVE, which writes
	// its own configuration audit instead.
	GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);

      try {
        // On success the loaded holiday replaces the form's holiday, which the edit page then
        // shows.
        f.setHoliday(AELocalBHandHSManipulator.getHoliday(f.getReadvalue()));
      }catch (AVMException avme) {
        // A holiday object is built here only to obtain getDisplayDate for the missing-object
        // page. The first four characters of readvalue become the second constructor argument and
        // the rest the first, so a twelve-character value gives an eight-character first argument.
        AVMHoliday tempHoliday = new AVMHoliday(f.getReadvalue().substring(4), f.getReadvalue().substring(0,4));
        Trace.log_str(Trace.holiday_ref, 2, 0,
                      "AVMException: " + avme.getMessage());
        // populate attributes for the next page
        request.setAttribute("refreshmainwindow", "true");
        request.setAttribute("missingholiday", "true");
        request.setAttribute("uniqueid", tempHoliday.getDisplayDate());
        return mapping.findForward("missingObject");
      }

    } else if ("SAVE".equals(operation)) {

      try 
      {
        // Both the previous and the edited holiday are passed, so oldHoliday must still hold the
        // values the edit started from when SAVE is submitted.
        AELocalBHandHSManipulator.updateHoliday(f.getOldHoliday(),
                                                f.getHoliday());
        GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Save: "+f.getHoliday().getDisplayDate()+" "+f.getHoliday().getDescription());

        request.setAttribute("feedback",
                             resources.getMessage("operation.save.success"));
        request.setAttribute("refreshmainwindow", "true");
      }
      catch (AVMException avme) 
      {
        GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE + ": Save: "+f.getHoliday().getDisplayDate()+" "+f.getHoliday().getDescription(), avme.getMessage());
        // The failure feedback is the raw exception message, and no refresh flag is set, so the
        // list window keeps its old contents.
        request.setAttribute("feedback", avme.getMessage());
      }
    }

    return mapping.findForward("editHoliday");

  }
}
