/*
 * Manages the scheduled backups page. perform checks the "system.backup" right and dispatches on
 * submitType: it deletes checked schedules, enters or applies a bulk disable period, or rebuilds
 * the schedule list. populateForm lists every backup schedule id, loads each task and turns it
 * into a BackupRow, using localizeSchedule and the static token helpers to render the recurrence
 * from localized message patterns. performDelete and performDisable report errors through the
 * request's "feedback" attribute. performDisable's boolean result decides whether perform returns
 * to the disable page or to the view.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.gui.platform.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.scheduler.LocalTime;
import com.cisco.aesop.scheduler.ScheduledTask;
import com.cisco.aesop.scheduler.ScheduledTaskBackup;
import com.cisco.aesop.scheduler.ScheduledTaskManager;
import com.cisco.aesop.scheduler.TimeNotInitializedException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class ScheduledBackupsAction extends Action {

//--------------------------- Members ---------------------------------------------------------------

  private static String PAGE = "Administration > Backup/Restore > Scheduled Backups";

//--------------------------- perform ---------------------------------------------------------------

  public ActionForward perform(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
  throws IOException, ServletException {

    HttpSession     session = request.getSession();
    BUSProfileForm  busf = (BUSProfileForm)form;
    SessionProperties props = (SessionProperties)session.getAttribute
            (SessionProperties.class.getName());
    String cmd = busf.getSubmitType();

    // Check permissions
    if (!props.getCueAAAInterface().isAuthorized("system.backup")) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
      return null;
    }

    // Process the command
    busf.setSubmitType("");
    if ("DELETE".equals(cmd)) {
      performDelete(busf, request, props);
      // The list is rebuilt after deleting so removed schedules drop out. If some deletes failed,
      // the remaining schedules are still shown.
      populateForm(props, busf);
    }

    else if ("STARTDISABLE".equals(cmd)) {
      return mapping.findForward("disable");
    }

    else if ("DISABLE".equals(cmd)) {
      // On failure the user goes back to the disable page with the error in feedback. On success
      // the view is shown without rebuilding the list.
      if (!performDisable(busf, request, props)) {
        return mapping.findForward("disable");
      }
    }

    else if ("RECONFIGURE".equals(cmd)) {
      populateForm(props, busf);
    }

    // This forward is also reached for an empty or unknown command, in which case the list is not
    // rebuilt.
    return mapping.findForward("view");
  }

//--------------------------- populateForm ----------------------------------------------------------

  private void populateForm(SessionProperties props, BUSProfileForm busf) {
    MessageResources resources = getResources();

    GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
    ArrayList list = new ArrayList();
    try {
      // The pattern gives a short month name, a two-digit day, a four-digit year and a 24-hour
      // time for the next-run column.
      SimpleDateFormat dfmt = new SimpleDateFormat("MMM dd, yyyy, HH:mm");

      List n = ScheduledTaskBackup.listBackupSchedules(null);
      for (int ii=0; ii<n.size(); ii++) {
        // Each listed id is loaded through ScheduledTaskManager and cast to ScheduledTaskBackup.
        ScheduledTaskBackup sb = (ScheduledTaskBackup)ScheduledTaskManager.loadById((String)n.get(ii));
        BackupRow brow = new BackupRow();
          brow.setJobName(sb.getTaskId());
          brow.setDescription(sb.getDescription());
          brow.setScheduleDisplay(localizeSchedule(sb));
          brow.setDisplayDescription(sb.getCategories());
          try {
            brow.setNextRunDisplay(dfmt.format(sb.getNextFiring().getCalendar().getTime()));
          }
          catch (TimeNotInitializedException te) {
            // A task with no next firing time gets an empty next-run cell, so it does not fail the
            // whole list.
            brow.setNextRunDisplay("");
          }
          list.add(brow);
        }
    }
    catch (DBException e) {
      // A DBException stops the loop, but the rows built before it are still stored below.
      Trace.log(2, Trace.T_BACKUP,
      "DBException: "+e.getMessage());
    }
    busf.setSelectedRows(list);
  }

  private String localizeSchedule(ScheduledTask iTask) {
    MessageResources resources = getResources();
    // The helpers below read the tokens this way: ttd[0], ttd[1] and ttd[3] build dates, ttd[2]
    // indexes the day names, and ttd[4] and ttd[5] form the time.
    int[] ttd = iTask.getScheduleParameters();
    // Index 0 is null so that ttd[2] values 1 to 7 map directly to the Sunday through Saturday
    // short names.
    String[] day = {null,
                    resources.getMessage("scheduler.sun.short"),
                    resources.getMessage("scheduler.mon.short"),
                    resources.getMessage("scheduler.tue.short"),
                    resources.getMessage("scheduler.wed.short"),
                    resources.getMessage("scheduler.thu.short"),
                    resources.getMessage("scheduler.fri.short"),
                    resources.getMessage("scheduler.sat.short")};
    // Recurrence types: 1 once, 2 yearly, 3 monthly, 4 weekly, 5 daily
    switch (iTask.getRecurrenceType()) {
      case 1 :
        return   resources.getMessage("scheduler.pattern.once",  tokensToDateString(ttd),
                                                                 tokensToTimeString(ttd));
      case 2 :
        return   resources.getMessage("scheduler.pattern.yearly", ""+iTask.getRecurrencePeriod(),
                                                                  tokensToMonthDateString(ttd),
                                                                  tokensToTimeString(ttd));
      case 3 :
        // Monthly schedules show ttd[3] as the day number directly, without the date helpers.
        return   resources.getMessage("scheduler.pattern.monthly", ""+iTask.getRecurrencePeriod(),
                                                              ""+ttd[3],
                                                               tokensToTimeString(ttd));
      case 4 :
        // For example, period 2 with ttd[2] of 3, ttd[4] of 7 and ttd[5] of 5 fills the weekly
        // pattern with "2", the Tuesday short name and "07:05".
        return   resources.getMessage("scheduler.pattern.weekly",  ""+iTask.getRecurrencePeriod(),
                                                                  day[ttd[2]],
                                                                  tokensToTimeString(ttd));
      case 5 :
        return   resources.getMessage("scheduler.pattern.daily",   ""+iTask.getRecurrencePeriod(),
                                                                  tokensToTimeString(ttd));
    }
    // Any recurrence type outside 1 to 5 falls back to the "not set" text.
    return resources.getMessage("scheduler.pattern.notset");
  }

//--------------------------- performDelete ---------------------------------------------------------

  private void performDelete(BUSProfileForm busf, HttpServletRequest request, SessionProperties props) {
    MessageResources resources = getResources();
    String error = "";
    String id = "";
    // Every checked id is tried; a failure on one does not stop the others.
    for (int ii=0; ii<busf.getRowsCheck().length; ii++) {
      try {
        // id is assigned before the load, so the failure audit and the error text name the id that
        // failed.
        id = busf.getRowsCheck()[ii];
        ScheduledTask sb = ScheduledTaskManager.loadById(id);
        sb.expunge();
        GUIAccounting.auditConfig(props.getCueAAAInterface(),PAGE+": Delete backup schedule: "+id);
      } catch (DBException e) {
        Trace.log(2, Trace.T_BACKUP,
         "DBException: "+e.getMessage());
        GUIAccounting.auditConfigFail(props.getCueAAAInterface(),PAGE+": Delete backup schedule: "+id,
                                          e.getMessage());
        // After each failed id's message this appends the two characters backslash and n, not a
        // newline.
        error += id+": "+e.getMessage()+"\\n";
      }
    }
    if (error.length() != 0) {
      // Feedback is set only when at least one delete failed; a fully successful delete shows
      // none.
      request.setAttribute("feedback", resources.getMessage("error.del.failed")+"\\n\\n"+error);
    }
  }

//--------------------------- performDisable --------------------------------------------------------

  private boolean performDisable(BUSProfileForm busf, HttpServletRequest request, SessionProperties props) {
    int iYr=0, iMo=0, iDay=0, eYr=0, eMo=0, eDay=0;
    try {
      // Extract year, month, and day from the from and to dates
      if (busf.getBulkDisableType() == 0) {
        // Type 0 only writes an audit here; the loop below then clears every task's disable
        // period.
        GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE+": Enabling all backup schedules");
      }
      else if (busf.getBulkDisableType() == 1) {
        // All six values are parsed before any task is touched, so a readDate exception fails the
        // request with no task changed.
        iYr = LocalTime.readDate(3, busf.getBulkDisableFromDate());
        iMo = LocalTime.readDate(4, busf.getBulkDisableFromDate());
        iDay= LocalTime.readDate(5, busf.getBulkDisableFromDate());
        eYr = LocalTime.readDate(3, busf.getBulkDisableToDate());
        eMo = LocalTime.readDate(4, busf.getBulkDisableToDate());
        eDay= LocalTime.readDate(5, busf.getBulkDisableToDate());
        GUIAccounting.auditConfig(props.getCueAAAInterface(),
                                PAGE+": Disabling all backup schedules: "+
                                busf.getBulkDisableFromDate()+ " to "+
                                busf.getBulkDisableToDate() );
      }
      // Set (or reset) the disablity period for all backup tasks
      List n = ScheduledTaskBackup.listBackupSchedules(null);
      for (Object o : n) {
        String id = (String) o;
        ScheduledTask sb = ScheduledTaskManager.loadById(id);
        Trace.log(2, Trace.T_BACKUP,
                  "Set/reset disability for: "+id);
        // Any type other than 1, including 0, resets the period.
        if ((busf).getBulkDisableType() == 1)
          sb.setDisabilityPeriod(iYr, iMo, iDay, eYr, eMo, eDay);
        else
          sb.resetDisabilityPeriod();
        // Each task is committed on its own, so an exception partway through leaves earlier tasks
        // changed and later ones not.
        sb.commit();
      }
      return true;
    }
    catch (Exception e) {
      // Every exception, whether from date parsing or the scheduler, becomes feedback text plus a
      // false return.
      Trace.log(2, Trace.T_BACKUP, "Exception: "+e.getMessage());
      request.setAttribute("feedback", "Error: "+e.getMessage());
      return false;
    }
  }

  protected static String tokensToTimeString(int[] ttd) {
    // Hour and minute are zero-padded to two digits: 7 and 5 give "07:05", while 12 and 30 give
    // "12:30".
    return (((ttd[4] < 10) ? "0" : "") + ttd[4] + ":" +
            ((ttd[5] < 10) ? "0" : "") + ttd[5] );
  }

  protected static String tokensToDateString(int[] ttd) {
    // Joins ttd[1], ttd[3] and ttd[0] with slashes, without padding.
    return (ttd[1] + "/" + ttd[3] + "/" + ttd[0] );
  }

  protected static String tokensToMonthDateString(int[] ttd) {
    return (ttd[1] + "/" + ttd[3]);
  }
}
