/*
 * Drives the holiday list page as a Struts action. After reading and clearing the submit type and
 * checking the system.calendar permission, perform runs a copy or delete step when one is
 * requested. It then rebuilds the page data with doFormInitialization, so the tables reflect the
 * store after the change. doFormInitialization fills the form's allHolidays map and the year
 * selector lists, which HolidaySettingsForm later reads by position. Failures from the store are
 * audited, traced and reported through the feedback request attribute rather than thrown.
 */
package com.cisco.aesop.gui.workflow.holidays;

import com.cisco.aesop.aesoputil.CalendarHelper;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.AELocalBHandHSManipulator;
import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class HolidayListAction extends Action 
{

  /**
   * Prefix for the audit messages of this page; copy and delete append their details to it.
   */
  private static String PAGE = "System > Holidays";

  public ActionForward perform(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws IOException,
      ServletException {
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

    // RECONFIGURE resets the view to the current year, while changeHolidayYear keeps the
    // selectedHolidayYear just submitted with the form.
    if ("RECONFIGURE".equals(operation)) {

      f.setSelectedHolidayYear("current");
      this.doFormInitialization(f, props, request);

    } else if ("changeHolidayYear".equals(operation)) {

      this.doFormInitialization(f, props, request);

    } else if ("COPYcurrentminus1".equals(operation)) {

      // Each copy operation moves a table one year forward. COPYcurrentminus1 copies last year
      // into this year, and COPYcurrent copies this year into next year.
      this.performCopyHolidays(props, request, "currentminus1",
                               "current");
      this.doFormInitialization(f, props, request);

    } else if ("COPYcurrent".equals(operation)) {

      this.performCopyHolidays(props, request, "current",
                               "currentplus1");
      this.doFormInitialization(f, props, request);

    } else if (operation.startsWith("delete")) {

      this.performDelete(f, props, request, operation);
      this.doFormInitialization(f, props, request);
    }

    // Operations not matched above leave the form as it is and only show the list page again.
    return mapping.findForward("listHolidays");
  }

  /**
   * Populate the action form with all the data needed for display
   *
   * @param f ActionForm to have all the data structures initialized
   * @param props session properties used for auditing
   */
  private void doFormInitialization(HolidaySettingsForm f,
                                    SessionProperties props,
                                    HttpServletRequest request)
  {

    // The TreeMap is sorted by the selector strings, so it iterates as current, currentminus1,
    // currentplus1, fixed rather than in calendar order.
    TreeMap allHolidays = new TreeMap();
    ArrayList holidaysTemp = null;

    // An execution audit is written every time the page data is rebuilt, which includes after each
    // copy or delete.
    GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
    Trace.log_str(Trace.holiday_ref, 2,
                  0, "Initializing form");


    // Selections are reset to empty arrays so rows ticked before a delete or copy are not shown
    // ticked again.
    f.setCheckboxSelectionCurrentMinus1(new String[]
                                        {});
    f.setCheckboxSelectionCurrent(new String[]
                                  {});
    f.setCheckboxSelectionCurrentPlus1(new String[]
                                  {});
    f.setCheckboxSelectionFixed(new String[]
                                  {});

    // For each concrete year, the table is that year's dated holidays followed by the fixed
    // holidays as returned for that year. The choice all fills the three year keys but not the
    // fixed key. The choice fixed fills only the fixed key, reading the fixed holidays for the
    // current year.
    if (f.getSelectedHolidayYear().equals("all") ||
        f.getSelectedHolidayYear().equals("currentminus1")) {
      holidaysTemp = AELocalBHandHSManipulator.getHolidays(
          "currentminus1");
      holidaysTemp.addAll(AELocalBHandHSManipulator.getFixedHolidays(
          "currentminus1"));
      allHolidays.put("currentminus1", holidaysTemp);
    }

    if (f.getSelectedHolidayYear().equals("all") ||
        f.getSelectedHolidayYear().equals("current")) {
      holidaysTemp = AELocalBHandHSManipulator.getHolidays("current");
      holidaysTemp.addAll(AELocalBHandHSManipulator.getFixedHolidays(
          "current"));
      allHolidays.put("current", holidaysTemp);
    }

    if (f.getSelectedHolidayYear().equals("all") ||
        f.getSelectedHolidayYear().equals("currentplus1")) {
      holidaysTemp = AELocalBHandHSManipulator.getHolidays("currentplus1");
      holidaysTemp.addAll(AELocalBHandHSManipulator.getFixedHolidays(
          "currentplus1"));
      allHolidays.put("currentplus1", holidaysTemp);
    }

    if (f.getSelectedHolidayYear().equals("fixed")) {
      holidaysTemp = AELocalBHandHSManipulator.getFixedHolidays("current");
      allHolidays.put("fixed", holidaysTemp);
    }

    f.setAllHolidays(allHolidays);

    // Initialize the year selection list
    MessageResources resources = getResources();
    // The display and value lists are parallel and their order is fixed: all, previous year,
    // current year, next year, fixed. HolidaySettingsForm reads display entries 1 to 4 by
    // position, so reordering here changes what its year getters return. With current year Y,
    // entries 1 to 3 are the holiday.holidays message filled with Y-1, Y and Y+1.
    ArrayList holidayYearDisplay = new ArrayList();
    ArrayList holidayYearValue = new ArrayList();
    int baseYear = Integer.valueOf(CalendarHelper.stringToYear("current")).
        intValue();

    holidayYearDisplay.add(resources.getMessage("holiday.allholidays"));
    holidayYearDisplay.add(resources.getMessage("holiday.holidays",  (baseYear - 1) + ""));
    holidayYearDisplay.add(resources.getMessage("holiday.holidays",baseYear + ""));
    holidayYearDisplay.add(resources.getMessage("holiday.holidays", (baseYear + 1) + ""));
    holidayYearDisplay.add(resources.getMessage("holiday.holidays", resources.getMessage("holiday.fixed")));
    f.setHolidayYearsDisplay(holidayYearDisplay);
    holidayYearValue.add("all");
    holidayYearValue.add("currentminus1");
    holidayYearValue.add("current");
    holidayYearValue.add("currentplus1");
    holidayYearValue.add("fixed");
    f.setHolidayYearsValues(holidayYearValue);

  }

  /**
   * Delete the selected dates in the relevant table
   */
  private void performDelete(HolidaySettingsForm f, SessionProperties props,
                             HttpServletRequest request, String operation) {
    MessageResources resources = getResources();
    String[] deleteList = null;

    // The operation name selects which year's checkbox array holds the identifiers to delete;
    // Struts fills these arrays from the submitted form before perform runs.
    if ("deleteCurrentMinus1".equals(operation)) {

      deleteList = f.getCheckboxSelectionCurrentMinus1();

    } else if ("deleteCurrent".equals(operation)) {

      deleteList = f.getCheckboxSelectionCurrent();

    } else if ("deleteCurrentPlus1".equals(operation)) {

      deleteList = f.getCheckboxSelectionCurrentPlus1();

    } else if ("deleteFixed".equals(operation)) {

      deleteList = f.getCheckboxSelectionFixed();

    }

    try {
      Trace.log_str(Trace.holiday_ref, 4, 0,
                    "Going to DB to delete");
      // All identifiers go to the store in one call, and the audit records the whole array, so a
      // failure is audited once for the entire selection.
      AELocalBHandHSManipulator.deleteHolidays(deleteList);
      GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Delete: "+Arrays.toString(deleteList));
    }
    catch (AVMException avme) 
    {
      GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE + ": Delete: "+Arrays.toString(deleteList), avme.getMessage());
      Trace.log_str(Trace.holiday_ref, 4, 0,
                    "Error: " + avme.errCode() + " " + avme.getMessage());
      // Delete errors show the exception message without the Error: prefix used by the copy path.
      request.setAttribute("feedback", avme.getMessage());
    }
  }

  /**
   * Copy the holiday table in 'fromYear' to 'toYear'
   */
  private void performCopyHolidays(SessionProperties props,
                                   HttpServletRequest request, String fromYear, String toYear) {
    MessageResources resources = getResources();
    try 
    {
      Trace.log_str(Trace.holiday_ref, 1, 0, "Copy holidays " + fromYear
                    + " " + toYear);
      // On success the feedback is the holiday.cp.success message; perform rebuilds the page
      // afterwards whether or not the copy succeeded.
      AELocalBHandHSManipulator.copyHolidays(fromYear, toYear);
      GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Copy: "+fromYear+" "+toYear);
      request.setAttribute("feedback", resources.getMessage("holiday.cp.success"));
    }
    catch (xactSysdbException xsde)
    {
	GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE + ": Copy: "+fromYear+" "+toYear, xsde.getMessage());
      	Trace.log_str(Trace.holiday_ref, 1, 0, "xactSysdbException: "+xsde.errcode()+" "+xsde.getMessage());
      	// Error code 76 is the only one given its own message, holiday.copy.toyear.limit; any
      	// other transaction error shows the raw message.
      	if (xsde.errcode() == 76) 
	{
		request.setAttribute("feedback", resources.getMessage( "holiday.copy.toyear.limit"));
      	} else 
	{
		request.setAttribute("feedback","Error: " + xsde.getMessage());
      	}
    }
    catch (nativeSysdbException nsde) 
    {
    	GUIAccounting.auditConfigFail(props.getCueAAAInterface(), PAGE + ": Copy: "+fromYear+" "+toYear, nsde.getMessage());
    	Trace.log_str(Trace.holiday_ref, 1, 0, "nativeSysdbException: " + nsde.getMessage());
	request.setAttribute("feedback", "Error: " + nsde.getMessage());
    }
  }

}
