/*
 * Handles the add-holiday dialog as a Struts action. Each request reads the submit type from the
 * shared HolidaySettingsForm, checks the system.calendar permission, and then either prepares the
 * form for a new holiday or stores one. The three ADD* preparation operations put a fresh
 * AVMHoliday for a year selector on the form and call populateForm to fill the year choices. The
 * ADD operation splits the entered date, saves it through AELocalBHandHSManipulator and audits the
 * outcome. It then sets request attributes that the page reads as feedback, or as signals to
 * refresh the list window and close this one.
 */
package com.cisco.aesop.gui.workflow.holidays;

import com.cisco.aesop.aesoputil.CalendarHelper;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.AELocalBHandHSManipulator;
import com.cisco.aesop.gui.workflow.AVMHoliday;
import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class HolidayAddAction extends Action
{

  /**
   * Prefix for every audit message this action writes; the operation and its values are appended
   * after it.
   */
  private static String PAGE = "System > Holidays > Add";

  public ActionForward perform( ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException 
  {

    MessageResources resources = getResources();
    SessionProperties props = ( (SessionProperties) request.
                                getSession().
                                getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties"));

    HolidaySettingsForm f = (HolidaySettingsForm) form;
    String operation = f.getSubmitType();
    // The operation is cleared right after it is read, so the form no longer carries it once this
    // request is handled.
    f.setSubmitType("");

    // The permission check runs before any operation. On failure a 401 error is sent, and
    // returning null tells Struts the response is already complete, so no forward happens.
    if (!props.getCueAAAInterface().isAuthorized("system.calendar")) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                         "Not Authorized");
      return null;
    }

    // The three preparation branches differ only in the year given to AVMHoliday. The current year
    // and the next one come from CalendarHelper.stringToYear, while the fixed table uses the
    // literal selector.
    if ("ADDCURRENT".equals(operation)) {

      AVMHoliday h = new AVMHoliday(CalendarHelper.stringToYear("current"));
      f.setHoliday(h);
      this.populateForm(f, request);

    } else if ("ADDCURRENTPLUS1".equals(operation)) {

      AVMHoliday h = new AVMHoliday(CalendarHelper.stringToYear("currentplus1"));
      f.setHoliday(h);
      this.populateForm(f, request);

    } else if ("ADDFIXED".equals(operation)) {

      AVMHoliday h = new AVMHoliday("fixed");
      f.setHoliday(h);
      this.populateForm(f, request);

    } else if ("ADD".equals(operation)) {

      Trace.log_str(Trace.holiday_ref, 1, 0, "ADD submit " + f.getAddDate());
      // Both parts start empty so the failure audits below can still print them when tokenizing
      // fails before they are set.
      String addDate = "";
      String addYear = "";
      try {
        // The date field is split on slashes and only the first two tokens are used. An entry a/b
        // gives addDate a and addYear b. An entry with no slash makes the second nextToken throw
        // NoSuchElementException, which lands in the generic catch below.
        StringTokenizer tk = new StringTokenizer(f.getAddDate(), "/");
        addDate = tk.nextToken();
        addYear = tk.nextToken();
        AELocalBHandHSManipulator.addHoliday(addDate, addYear,
                                             f.getHoliday().getYear(),
                                             f.getHoliday().getDescription());
        GUIAccounting.auditConfig(props.getCueAAAInterface(),
        PAGE+": Add: "+addDate+" "+addYear+" "+f.getHoliday().getYear() + " " + f.getHoliday().getDescription() );
        // If the fixed details already exist issue a warning
        if (!f.getHoliday().getYear().equals("fixed"))
        {
          if (AELocalBHandHSManipulator.isHoliday(addDate, addYear,
                                                  "fixed")) {
            request.setAttribute("feedback",
                                 resources.getMessage(
                "holiday.fixed.overlap.warn"));
          }
        }

        // These flags are set only after a successful add; on any failure the window stays open
        // and shows the feedback message.
        request.setAttribute("refreshmainwindow", "true");
        request.setAttribute("closewindow", "true");
      }
      catch (AVMException avme) 
      {
        GUIAccounting.auditConfigFail(props.getCueAAAInterface(),
        PAGE+": Add: "+addDate+" "+addYear+" "+f.getHoliday().getYear() + " " + f.getHoliday().getDescription(), avme.getMessage());
        Trace.log_str(Trace.holiday_ref, 1, 0,
                      "AVMException while adding " + avme.errCode() + " " +
                      avme.getMessage());
        // Only error codes 41 and 68 are given localized messages (holiday.add.date.duplicate and
        // holiday.add.date.max); any other code shows the raw exception text after an Error:
        // prefix.
        if (avme.errCode() == 41) {
          request.setAttribute("feedback",
                               resources.getMessage(
              "holiday.add.date.duplicate"));
        } else if (avme.errCode() == 68) {
          request.setAttribute("feedback",
                               resources.getMessage("holiday.add.date.max"));
        } else {
          request.setAttribute("feedback", "Error: " + avme.getMessage());
        }
      }
      catch (Exception e)
      {
        GUIAccounting.auditConfigFail(props.getCueAAAInterface(),
        PAGE+": Add: "+addDate+" "+addYear+" "+f.getHoliday().getYear() + " " + f.getHoliday().getDescription(), e.getMessage());
        Trace.log_str(Trace.holiday_ref, 1, 0, "Exception while adding "+e.getMessage());
        request.setAttribute("feedback", "Error: " + e.getMessage());
      }
    }

    // Every operation, including an unknown or empty one, ends on the addHoliday forward; only the
    // unauthorized path returns null.
    return mapping.findForward("addHoliday");
  }

  /**
   * This method will initialize the data for the form
   */
  private void populateForm(HolidaySettingsForm f, HttpServletRequest request)
  {
    Trace.log_str(Trace.holiday_ref, 1, 0, "Initializing form");
    MessageResources resources = getResources();

    // Initialize the years a holiday can be added to

    ArrayList addYearsDisplay = new ArrayList();
    ArrayList addYearsValues = new ArrayList();
    // The add-year choices are two parallel lists, where entry i of the display list labels entry
    // i of the value list. With a current year Y, the display list holds Y, Y+1 and the localized
    // holiday.fixed text, and the value list holds Y, Y+1 and fixed.
    int baseYear = Integer.valueOf(CalendarHelper.stringToYear("current")).
        intValue();

    addYearsDisplay.add(baseYear + "");
    addYearsDisplay.add( (baseYear + 1) + "");
    addYearsDisplay.add(resources.getMessage("holiday.fixed"));
    f.setAddYearsDisplay(addYearsDisplay);
    addYearsValues.add(baseYear + "");
    addYearsValues.add( (baseYear + 1) + "");
    addYearsValues.add("fixed");
    f.setAddYearsValues(addYearsValues);

    //  Clear the date field
    f.setAddDate("");
  }

}
