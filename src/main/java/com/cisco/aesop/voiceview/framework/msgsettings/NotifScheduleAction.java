/*
 * Runs the multi-step dialog that edits a notification device's weekly schedule, one Struts
 * request per step. doPerformConfiguration picks the device at sequenceNumber in the form's device
 * array, then uses submitType and the pageType left by the previous step to move through day
 * choice, enable choice, start hour and minute, and end hour and minute. populateForm loads the
 * seven daily schedules onto the form. saveScheduleChanges checks a slot range, rewrites the
 * affected day strings through applyChangesOnSchedule, sends them to the device and always leaves
 * a status page. Both return points hand back one NotifSchedulePhoneLayer, which draws whatever
 * pageType the form then holds.
 */
package com.cisco.aesop.voiceview.framework.msgsettings;

import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.entity.notification.Schedule;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVConfigurationAction;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class NotifScheduleAction
      extends VVConfigurationAction
{

  //-------------------------------------------------------------------
  // PUBLIC METHODS
  //-------------------------------------------------------------------


  /**
   * Processes a notification schedule request.
   */
  public VVPhoneLayerBase doPerformConfiguration(ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response,
      SessionProperties sessionProps)
        throws IOException, ServletException, VVRedirectingTrap
  {

    // Created before any checks so the early error return and the normal path return the same
    // layer.
    VVPhoneLayerBase phoneLayer =
          NotifSchedulePhoneLayer.createPhoneLayer(
          sessionProps.getPhoneType(), 
          sessionProps.getResources() );

    NotifForm myForm = (NotifForm) form;

    String submitType = myForm.getSubmitType();
    int sequenceNumber = myForm.getSequenceNumber();

    VVMessageResources mr = sessionProps.getResources();

    // An index outside the array, such as 3 when two devices are held, or a missing array, would
    // throw below, so it ends here on the general error page with OK back to message settings.
    if (myForm.getDevices() == null ||
        sequenceNumber < 0 || sequenceNumber >= myForm.getDevices().length) {
      Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "Invalid device index " + sequenceNumber);
      myForm.setSubmitType(null);
      myForm.setPageType(NotifForm.PAGETYPE2_STATUS);
      myForm.setFeedbackTitle(mr.getMessage("notifs.schedule"));
      myForm.setFeedbackText(mr.getMessage("notifs.err.general"));
      myForm.setFeedbackOkURL("/msgsettings/MsgSettings.do");
      return phoneLayer;
    }

    Device selDevice = myForm.getDevices()[sequenceNumber].getDevice();

    // The local submitType keeps the value; with the form field cleared, a later request that
    // sends no submitType matches none of the branches below and only redraws the current
    // pageType.
    myForm.setSubmitType(null);

    if ("RECONFIGURE".equals(submitType)) {
      // RECONFIGURE reloads the schedules from the device; saveScheduleChanges makes it the OK
      // target after every save.
      populateForm(myForm, sessionProps, selDevice);
    }
    else if ("GOTOMAINMENU".equals(submitType)) {
      myForm.setPageType(NotifForm.PAGETYPE_DEVICEMENU);
      myForm.setDay(0);
    }
    else if (submitType != null && submitType.startsWith("SELECT")) {

      // Any other value starting with SELECT, including the bare SELECT sent by the picker back
      // links, resets day to the whole week and skips the day picker.
      if ("SELECTDAY".equals(submitType)) {
        myForm.setDay(0);
        myForm.setPageType(NotifForm.PAGETYPE2_SELECTDAY);
      }
      else {
        // 7 stands for the whole week
        myForm.setDay(7);
        myForm.setPageType(NotifForm.PAGETYPE2_ENABLEMENU);
      }

    }
    else if ("DOWSELECT".equals(submitType)) {

      // day is expected to be on the form already; this branch only logs it and moves on to the
      // enable menu.
      Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "Day of week " + myForm.getDay());
      
      myForm.setPageType(NotifForm.PAGETYPE2_ENABLEMENU);
    }
    else if (submitType != null && submitType.startsWith("ENABLE")) {

      // The two DAY values are tested first because ENABLEYESDAY also starts with ENABLEYES; both
      // apply the choice to the full day, slots 0 to 48, without asking for times.
      if ("ENABLEYESDAY".equals(submitType)) {
        saveScheduleChanges(myForm, selDevice, myForm.getDay(), 1, 0, 48, mr);
      }
      else if ("ENABLENODAY".equals(submitType)) {
        saveScheduleChanges(myForm, selDevice, myForm.getDay(), 0, 0, 48, mr);
      }
      else {
        // The remaining ENABLE values only store the choice and open the start-hour picker.
        if (submitType.startsWith("ENABLEYES")) {
          myForm.setEnable(1);
        }
        else {
          myForm.setEnable(0);
        }
        myForm.setPageType(NotifForm.PAGETYPE2_SELECTSTARTHOUR);
        myForm.setDaypickPrompt(mr.getMessage("notifs.sched.sel.start.hr"));
        myForm.setDaypickBackURL("/msgsettings/NotifSchedule.do?submitType=SELECT");
      }
    }
    else if ("HOURSELECTED".equals(submitType)) {

      // The pageType left by the previous step tells a start hour from an end hour, e.g. hour 9
      // sets the slot to 18; with any other pageType nothing changes.
      if (myForm.getPageType() == NotifForm.PAGETYPE2_SELECTSTARTHOUR) {
        myForm.setPageType(NotifForm.PAGETYPE2_SELECTSTARTMINUTE);

        // fixup form variable to be actual slot number
        myForm.setStartslot(myForm.getHour() * 2);
        // spawn minute selector
        myForm.setDaypickPrompt(mr.getMessage("notifs.sched.sel.start.time"));
        myForm.setDaypickBackURL("/msgsettings/NotifSchedule.do?submitType=SELECT");
      }
      else if (myForm.getPageType() == NotifForm.PAGETYPE2_SELECTENDHOUR) {
        
        myForm.setPageType(NotifForm.PAGETYPE2_SELECTENDMINUTE);
        myForm.setEndslot(myForm.getHour() * 2);

        myForm.setDaypickPrompt(mr.getMessage("notifs.sched.sel.end.time"));
        myForm.setDaypickBackURL("/msgsettings/NotifSchedule.do?submitType=SELECT");

      }
    }
    else if ("MINUTESELECTED".equals(submitType)) {
       
      // The minute is added to the slot stored by the hour step, e.g. 18 + 1 = 19; finishing the
      // end minute triggers the save with all values gathered so far.
      if (myForm.getPageType() == NotifForm.PAGETYPE2_SELECTSTARTMINUTE) {

        myForm.setPageType(NotifForm.PAGETYPE2_SELECTENDHOUR);
        // fixup form variable to be actual slot number
        myForm.setStartslot(myForm.getStartslot() + myForm.getMinute());
        // spawn end hour selector
        myForm.setDaypickPrompt(mr.getMessage("notifs.sched.sel.end.hr"));
        myForm.setDaypickBackURL("/msgsettings/NotifSchedule.do?submitType=SELECT");
      }
      else if (myForm.getPageType() == NotifForm.PAGETYPE2_SELECTENDMINUTE) {
        myForm.setEndslot(myForm.getEndslot() + myForm.getMinute());
        saveScheduleChanges(myForm, selDevice, myForm.getDay(), myForm.getEnable(), myForm.getStartslot(), myForm.getEndslot(), mr);

      }
    } 

    // return the appropriate layer

    return phoneLayer;

  } // END OF PROCEDURE doPerformConfiguration()

  /**
   * Loads the device's schedule for every day of the week into the form.
   */
  private void populateForm(NotifForm myForm,
      SessionProperties sessionProps,
      Device selDevice)
  {

    // Only used for the error texts if reading the schedule fails.
    VVMessageResources mr = sessionProps.getResources();

    String [] devSchedule = new String [7];
    Schedule schedule = selDevice.getSchedule();

    // Returning to the device menu restarts day selection at 0.
    myForm.setDay(0);
    Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "Populating form");

    try {

      for (int x = 0; x < 7; x++) {
        devSchedule[x] = schedule.getScheduleForDay(x);
      }
      // Page type and devSchedule are set only after all seven reads succeed, so a failure leaves
      // the previous devSchedule on the form.
      myForm.setPageType(NotifForm.PAGETYPE_DEVICEMENU);
      myForm.setDevSchedule(devSchedule);

    }
    catch (NotificationException ne) {

      Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "NotificationException: " + ne.getMessage());
      myForm.setPageType(NotifForm.PAGETYPE2_STATUS);

      myForm.setFeedbackTitle(mr.getMessage("notifs.schedule"));
      myForm.setFeedbackText(mr.getMessage("notifs.err.general"));
      // On failure OK returns to the device menu instead of the schedule menu.
      myForm.setFeedbackOkURL("/msgsettings/DeviceMenu.do?submitType=SELECTDEVICE");
    }
  } 

  /**
   * Applies the enable state to the slot range of the given day (or of the
   * whole week) and sends the schedule to the device.
   */
  private void saveScheduleChanges(NotifForm myForm,
      Device selDevice,
      int day,
      int enable,
      int startslot,
      int endslot,
      VVMessageResources mr)
  {

    // The form's devSchedule is not updated by a save, so OK goes to RECONFIGURE, which reloads
    // the schedules from the device.
    myForm.setFeedbackOkURL("/msgsettings/NotifSchedule.do?submitType=RECONFIGURE");
    myForm.setFeedbackTitle(mr.getMessage("notifs.schedule"));
    // Set before validation so every outcome below only needs to set its feedback text.
    myForm.setPageType(NotifForm.PAGETYPE2_STATUS);

    Trace.log_str(Trace.ENT_NOTIFS, 1, 0,
                  "saveScheduleChanges " +
                  "enable:" + enable +
                  " start:" + startslot + " end:" + endslot);

    String [] devSchedule = myForm.getDevSchedule();

    // This check also keeps applyChangesOnSchedule's substring calls inside the day strings.
    if (!isValidScheduleRange(devSchedule, day, startslot, endslot)) {

      Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "Invalid schedule range day:" + day);
      myForm.setFeedbackText(mr.getMessage("notifs.err.general"));

    }
    else if (endslot <= startslot && endslot != 0) {

      // End slot must follow the start slot, unless it is midnight
      //
      myForm.setFeedbackText(mr.getMessage("notifs.sched.time.err"));

    }
    else {

      int [] deletes = new int [0];
      int [] days;

      // Day 7 expands to all seven weekdays, and each one gets the same change.
      if (day == 7) {
        int [] x = {0, 1, 2, 3, 4, 5, 6};
        days = x;
      }
      else {
        days = new int [1];
        days[0] = day;
      }

      // Set Proper Endslot To 11:59:ish
      //
      if (endslot == 0) {
        // An end of 0 becomes 48, e.g. start 44 and end 0 change slots 44 to 47; after the check
        // above, end is now never below start.
        endslot = 48;
      }

      // Apply Schedule Modifications To Local Data Structure.
      //
      String [] schedules = new String [days.length];
      // Each new string is built from the day string last loaded into the form, not re-read from
      // the device.
      for (int x = 0; x < days.length; x++) {
        // Get The Current Schedule (As From Device) For The Appropriate Day
        //
        schedules[x] = applyChangesOnSchedule(devSchedule[days[x]],
                                              enable, startslot, endslot);
        Trace.log_str(Trace.ENT_NOTIFS, 1, 0,
                      "New schedule day: " + days[x] + " " + schedules[x]);
      }

      // One setSchedule call sends every changed day together with its new string.
      try {
        // Actually Send Schedule To Device
        //
        selDevice.getSchedule().setSchedule(days, schedules);

        myForm.setFeedbackText(mr.getMessage("notifs.sched.time.success"));

      }
      catch (NotificationException ne) {

        Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "NotificationException: " + ne.getMessage());
        // Both exception types show the same general error text; only the trace records which one
        // occurred.
        myForm.setFeedbackText(mr.getMessage("notifs.err.general"));

      }
      catch (BadSyntaxException bse) {

        Trace.log_str(Trace.ENT_NOTIFS, 1, 0, "BadSyntaxException: " + bse.getMessage());
        myForm.setFeedbackText(mr.getMessage("notifs.err.general"));

      }

    }

  }

  /**
   * Checks that the day and slot range fit the loaded schedules.
   */
  private boolean isValidScheduleRange(String [] devSchedule,
      int day,
      int startslot,
      int endslot)
  {
    // Day 7 is allowed here and stands for the whole week; a missing or short devSchedule array
    // fails the check instead of throwing.
    if (day < 0 || day > 7 || startslot < 0 || startslot > 48 ||
        endslot < 0 || endslot > 48 || devSchedule == null || devSchedule.length < 7) {
      return false;
    }
    // For day 7 all seven entries are checked, otherwise only the chosen one.
    int first = (day == 7) ? 0 : day;
    int last = (day == 7) ? 6 : day;
    for (int d = first; d <= last; d++) {
      if (devSchedule[d] == null || devSchedule[d].length() < 48) {
        return false;
      }
    }
    return true;
  }

  /**
   * Marks the slots from startslot up to endslot as active ('A') or
   * inactive ('I').
   */
  private String applyChangesOnSchedule(String devSchedule,
      int enable,
      int startslot,
      int endslot)
  {
    // Requires startslot <= endslot <= length, which the caller's checks and the end-of-day
    // widening ensure.
    String prefix = devSchedule.substring(0, startslot);
    String suffix = devSchedule.substring(endslot);

    StringBuffer middleAsStringBuffer = new StringBuffer(48);

    // enable 1 writes 'A'; every other value writes 'I'.
    if (enable == 1) {

      for (int x = startslot; x < endslot; x++) {
        middleAsStringBuffer.append('A');
      }
    }
    else {
      for (int x = startslot; x < endslot; x++) {
        middleAsStringBuffer.append('I');
      }
    }

    // The length stays the same, e.g. start 2, end 5 and enable 1 on 48 'I' characters give
    // "IIAAA" followed by 43 'I'.
    return prefix + middleAsStringBuffer + suffix;
  }

} // END OF NotifScheduleAction CLASS
