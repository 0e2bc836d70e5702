/*
 * Drives a multi-step date and time picker on the phone, keeping its state in the session-held
 * DatePickerForm. Each request carries a submit type and a selected value, and the action moves
 * the form through month, date, hour and minute pages. Navigation submits only switch the page,
 * while selection submits write a field into the reference time and advance to the next page.
 * After a minute is chosen, control leaves through a redirect to the form's OK page.
 */
package com.cisco.aesop.voiceview.framework.datepicker;

import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class DatePickerAction extends VVActionBase
{

  // ---- ------------------------------------------------------------- ----
  // ---- Inherited from VVActionBase ---- ---- ----
  // ---- ------------------------------------------------------------- ----
  public VVPhoneLayerBase doPerform(ActionMapping mapping, ActionForm form,
    HttpServletRequest request, HttpServletResponse response,
    SessionProperties sessionProperties)
    throws IOException, ServletException, VVRedirectingTrap
  {
    DatePickerForm datePickerForm = ( (DatePickerForm) form);
    DatePickerPhoneLayer phoneLayer = null;
    String action = null;

    // create the DatePickerPhoneLayer object
    phoneLayer = DatePickerPhoneLayer.createPhoneLayer(sessionProperties
      .getPhoneType(), sessionProperties.getResources());

    action = datePickerForm.getSubmitType();
    // Clearing the submit type means a later request without a new one falls through every branch
    // and just redraws the current page.
    datePickerForm.setSubmitType(null);

    // page types: 0 = month, 1 = date, 2 = hour, 3 = minute
    if("RECONFIGURE".equals(action) )
    {
      // resetForm clears the page, feedback and id but keeps the times and chooseDate. The restart
      // begins at the month page when choosing a date, otherwise at the hour page.
      datePickerForm.resetForm();
      if(datePickerForm.getChooseDate())
        datePickerForm.setPageType(0);
      else
        datePickerForm.setPageType(2);
    }
    else if("GOTOMONTH".equals(action) )
    {
      datePickerForm.setPageType(0);
    }
    else if("GOTODATE".equals(action) )
    {
      datePickerForm.setPageType(1);
    }
    else if("GOTOHOUR".equals(action) )
    {
      datePickerForm.setPageType(2);
    }
    else if("GOTOMINUTE".equals(action) )
    {
      datePickerForm.setPageType(3);
    }
    else if("SELECTMONTH".equals(action) )
    {
      // Months arrive 1-based and Calendar months are 0-based. A non-numeric id throws
      // NumberFormatException.
      int month = Integer.parseInt(datePickerForm.getUniqueId()) - 1;
      // Reference date by default is current month; if we chose a different
      // month
      // from reference
      // We need to adjust reference month and possible year

      Calendar current = datePickerForm.getRequestTime();
      Calendar referenceTime = datePickerForm.getReferenceTime();
      int day = referenceTime.get(Calendar.DATE);
      // Setting the day to 1 before changing the month avoids rollover. For example, with 31
      // January and April chosen, setting the month first would give 31 April, which a lenient
      // Calendar turns into 1 May.
      referenceTime.set(Calendar.DATE, 1);
      referenceTime.set(Calendar.MONTH, month);
      
      // A month earlier than the request month is taken as next year. In November, picking
      // February gives next February, while picking November or later stays in this year.
      if(current.get(Calendar.MONTH) > month)
        referenceTime.set(Calendar.YEAR, (current.get(Calendar.YEAR) + 1) );
      else
        referenceTime.set(Calendar.YEAR, current.get(Calendar.YEAR) );
      // The original day is restored but capped at the new month's length, so day 31 moved into
      // February of a non-leap year becomes 28.
      referenceTime.set(Calendar.DATE,
        Math.min(day, referenceTime.getActualMaximum(Calendar.DAY_OF_MONTH) ) );
      datePickerForm.setPageType(1);
    }
    else if("SELECTDATE".equals(action) )
    {
      int date = Integer.parseInt(datePickerForm.getUniqueId());
      datePickerForm.getReferenceTime().set(Calendar.DATE, date);
      datePickerForm.setPageType(2);
    }
    else if("SELECTHOUR".equals(action) )
    {
      int hour = Integer.parseInt(datePickerForm.getUniqueId());
      datePickerForm.getReferenceTime().set(Calendar.HOUR_OF_DAY, hour);
      datePickerForm.setPageType(3);
    }
    else if("SELECTMINUTE".equals(action) )
    {
      int minute = Integer.parseInt(datePickerForm.getUniqueId());
      datePickerForm.getReferenceTime().set(Calendar.MINUTE, minute);
      // The chosen time stays in the form's reference time for the OK page to read. The trap
      // carries control there, so the layer built above is not returned.
      throw new VVRedirectingTrap(datePickerForm.getOkPageName() );
    }
    return phoneLayer;
  }

  /**
   * Returns the form stored in the session under DatePickerForm, creating and storing one on first
   * use so calls in one session share it. A new form only has resetForm applied, so its times and
   * URLs stay null until clientReset runs.
   */
  public static DatePickerForm getForm(HttpSession session)
  {
    DatePickerForm form = (DatePickerForm) session.getAttribute("DatePickerForm");
    if(form == null)
    {
      form = new DatePickerForm();
      session.setAttribute("DatePickerForm", form);
    }
    return form;
  }
}
