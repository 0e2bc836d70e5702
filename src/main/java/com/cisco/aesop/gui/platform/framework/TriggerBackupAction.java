/*
 * Serves the Struts request behind the backup page: it checks the "system.backup" permission, then
 * either prepares the form for adding, editing or running a backup, or acts on a submitted
 * schedule. The preparation paths fill a BUSProfileForm and turn a ScheduledTaskBackup plus its
 * notification list into a JSON string for the client (constructScheduleJson). On submit,
 * performStart parses that JSON back, either taking the system offline and starting a backup now,
 * or committing a scheduled task and syncing its notifications. Every path ends at a forward that
 * determineJSPPage picks from the form's backup progress and page type.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.gui.platform.AEBUSManipulator;
import com.cisco.aesop.gui.platform.AVMBUServer;
import com.cisco.aesop.gui.platform.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.scheduler.LocalTime;
import com.cisco.aesop.scheduler.ScheduledTaskBackup;
import com.cisco.aesop.scheduler.ScheduledTaskManager;
import com.cisco.aesop.scheduler.SchedulerNotificationBase;
import com.cisco.aesop.scheduler.SchedulerNotificationManager;
import com.cisco.aesop.scheduler.TimeNotInitializedException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single Struts action with several entry states; the form's submitType chooses the state and
 * its pageType records which page the form belongs to.
 */
public class TriggerBackupAction extends Action
{
   /**
    * Prefix written into every audit entry this action makes, so that audit records name the page
    * the request came from.
    */
   private static String PAGE = "Administration > Backup/Restore > Start Backup";
   
   /**
    * Dispatches on submitType: "startbackup" acts on a submitted form, "EDIT" loads an existing
    * schedule, "ONETIME" prepares the immediate-backup page, and any other value, including null,
    * prepares an empty add page.
    */
   public ActionForward perform(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
                         throws IOException, ServletException
   {
      HttpSession session = request.getSession();
      BUSProfileForm fm = (BUSProfileForm)form;
      // The session must already hold SessionProperties under this key, because its AAA interface
      // is used at once for the permission check.
      SessionProperties sessProps = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
      String theState = fm.getSubmitType();
      
      // Check authorization
      if ( !sessProps.getCueAAAInterface().isAuthorized("system.backup") )
      {
         // Returning null after sendError tells Struts the response is already written, so no
         // forward is rendered for an unauthorized user.
         response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
         return(null);
      }
      
      // Determine what we need to do
      fm.setSubmitType("");
 
      // submitType was captured in theState and cleared just above, so the form goes back to the
      // page with no pending action while this request still dispatches on the old value.
      if ( "startbackup".equals(theState) )
         return ( performStart(mapping, fm, sessProps, request) );
      else if ( "EDIT".equals(theState) )
         performEdit(fm, request, sessProps);
      else if ( "ONETIME".equals(theState) )
         performAdd(fm, sessProps, true);
      else
         performAdd(fm, sessProps, false);
      
      // The add and edit paths only fill the form, so the page is chosen here from what they set;
      // performStart picks its own forward.
      return ( mapping.findForward( determineJSPPage( fm ) ) );
   }
   
   /**
    * Resets the form's shared fields (log properties, description, progress values and category
    * lists) before the add or edit path lays its own data on top.
    */
   private void doFormInitialization(BUSProfileForm fm)
   {
      MessageResources resources = getResources();
      
      try
      {
         AVMBUServer bus = new AVMBUServer();
         bus.setLogFile(AEBUSManipulator.getLogFileName());
         fm.setProperties(bus.getLogFileProperties());
      }
      catch (AVMException e)
      {
         Trace.log(2, Trace.T_BACKUP, "AVMException: "+e.getMessage());
         // If the backup server's log properties cannot be read, the form gets empty Properties
         // instead of keeping old or null values, and the page still loads.
         fm.setProperties(new Properties());
      }
      fm.setDescription("");
      fm.setBackupProgress(SystemPreferences.getBackupProgress());
      fm.setRestoreProgress(SystemPreferences.getRestoreProgress());
      
      String[] allCategories = AEBUSManipulator.getCategories();
      
      // Each entry is a two-element array of category key and display text. For example, key "x"
      // with no "backup.category.long.x" message is shown as "x".
      ArrayList categoriesDisplay = new ArrayList();
      for (int i=0; i<allCategories.length; i++)
      {
         String[] pair = { allCategories[i], 
               resources.getMessage("backup.category.long." + allCategories[i]) };
         // A null result means no resource message exists for the key, so the raw category name is
         // used as the label.
         if (pair[1] == null)
         {
             pair[1] = allCategories[i];
         }
         categoriesDisplay.add(pair);
      }
      
      fm.setCategories(allCategories);
      fm.setCategoriesDisplay(categoriesDisplay);
   }
   
   /**
    * A running backup wins over everything: any backupProgress above zero shows the progress page,
    * whatever the page type. Otherwise pageType "onetime" picks the immediate-backup page and any
    * other type the trigger page.
    */
   private String determineJSPPage( BUSProfileForm fm )
   {
      if ( fm.getBackupProgress() > 0 )
         return("backupprogress");
      else
         if (fm.getPageType().equals("onetime"))
            return("onetime");
         else
            return("triggerbackup");
   }
   
   /**
    * Prepares the form for a new schedule or, when isOneTime is true, for an immediate backup.
    * Both share the same default schedule JSON and offline warning.
    */
   private void performAdd(BUSProfileForm fm,
                           SessionProperties sessProps,
                           boolean isOneTime)
   {
      MessageResources resources = getResources();
      
      GUIAccounting.auditExec( sessProps.getCueAAAInterface(), PAGE+": Schedule new backup" );
      
      doFormInitialization(fm);
      
      // Default to a one-time run at 00:00 tomorrow, starting today.
      Calendar next = Calendar.getInstance();
      List lst = new ArrayList();
      ScheduledTaskBackup bu = new ScheduledTaskBackup();
      
      // Calendar months are zero-based, so +1 gives 1 to 12. A run on 31 December sets a start
      // date of 12/31 of that year.
      bu.setStartDate( next.get(Calendar.YEAR), next.get(Calendar.MONTH)+1, next.get(Calendar.DAY_OF_MONTH) );
      next.add(Calendar.DATE, 1);
      // Adding one day handles month and year rollover. From 31 December, the once-recurrence
      // becomes 1 January of the next year at 0:0.
      bu.setRecurrenceOnce( next.get(Calendar.YEAR), next.get(Calendar.MONTH)+1, next.get(Calendar.DAY_OF_MONTH), 0, 0 );
      
      // This pageType later steers performStart: "onetime" always runs at once, and "ADD" checks
      // that the job name is not already in use.
      fm.setPageType(isOneTime?"onetime":"ADD");
      fm.setJobName(null);
      fm.setNotificationList(lst);
      fm.setScheduleJson(constructScheduleJson(bu, lst));
      
      // The warning starts as the general recommendation. With 1 active call it becomes the
      // singular warning; with 3 it is the plural warning with "3" filled in. The offline
      // confirmation text is then appended in every case.
      String offlineMsg = resources.getMessage("system.backup.reco");
      int activeCalls = SystemPreferences.getActiveCalls();
      if (activeCalls == 1)
         offlineMsg = resources.getMessage("system.active.call.warning.singular");
      else if (activeCalls > 1)
         offlineMsg = resources.getMessage("system.active.call.warning.plural", ""+activeCalls);
      offlineMsg += resources.getMessage("backup.confirm.offline");
      
      fm.setOfflineMessage(offlineMsg);
   }
   
   /**
    * Loads the stored task and its notifications by the job name, which here is the scheduler's
    * task id, and rebuilds the schedule JSON that performStart will later read back.
    */
   private void performEdit( BUSProfileForm fm, HttpServletRequest request, SessionProperties sessProps )
   {
      //
      // Load the existing schedule (our jobName is the JobId)
      //
   
      GUIAccounting.auditExec( sessProps.getCueAAAInterface(), PAGE+": Editing backup schedule: "+fm.getJobName() );
      
      doFormInitialization(fm);
      fm.setPageType("EDIT");
      try
      {
         // loadById throws DBException when no task has this id (performStart relies on the same
         // behavior), so the catch below covers a missing job as well as a database failure.
         ScheduledTaskBackup bu = (ScheduledTaskBackup)ScheduledTaskManager.loadById(fm.getJobName());
         
         //
         // Notifications
         //
         
         List lst = SchedulerNotificationManager.listForScheduleId(fm.getJobName());
         
         Trace.log(2, Trace.T_BACKUP, "Notification targets: "+lst.size()); 

         // All the important data about this job goes into a JSON object
         // that is handed to the client.
         
         fm.setDescription(bu.getDescription());
         // Stored categories are one whitespace-separated string, the form performStart builds. "
         // a b" becomes ["a", "b"], and the leading space adds no empty token.
         StringTokenizer tok = new StringTokenizer(bu.getCategories());
         String[] thisCategories = new String[tok.countTokens()];
         int nval = 0;
         while ( tok.hasMoreTokens() )
            thisCategories[nval++] = tok.nextToken();         
         fm.setCategories(thisCategories);
         fm.setNotificationList(lst);
         fm.setScheduleJson(constructScheduleJson(bu, lst));
      }
      catch (DBException e)
      {
         Trace.log(2, Trace.T_BACKUP, "DBException: "+e.getMessage());
         // On failure the form keeps what doFormInitialization set (all categories, empty
         // description), and the error text, escaped for a JavaScript alert, is shown as feedback.
         request.setAttribute( "feedback", AVMUtil.escapeStringForJavascriptAlert( e.getMessage() ) );
      }
   }
   
   /**
    * Turns a task's recurrence, date ranges and notifications into the JSON that performStart
    * parses. Its "type" values map scheduler recurrence types to client types: 1 to 0 (once), 5 to
    * 1 (daily), 4 to 2 (weekly), 3 to 3 (monthly), 2 to 4 (yearly). Any other recurrence type
    * leaves out "type" and the recurrence object.
    */
   private String constructScheduleJson( ScheduledTaskBackup bu, List lst )
   {     
      JSONObject json = new JSONObject();
      JSONObject jsonAux = new JSONObject();
      JSONObject jsonRecurring = new JSONObject();
      int[] params = bu.getScheduleParameters();
      
      try
      {
         // The nested objects are attached before they are filled. This works because the parent
         // holds a reference, so the keys added afterwards still appear in the output.
         if (bu.getRecurrenceType() == 1)
         {
            // once.type is always 1 here, meaning a scheduled run. performStart treats once.type 0
            // as "start now", which this method never produces.
            json.accumulate("type", new Integer(0));
            json.accumulate("once", jsonRecurring);
            jsonRecurring.accumulate("type", new Integer(1));
            jsonRecurring.accumulate("datetime", jsonAux);
            
            jsonAux.accumulate("date", ScheduledBackupsAction.tokensToDateString(params));
            jsonAux.accumulate("time", ScheduledBackupsAction.tokensToTimeString(params));
         }
         else if (bu.getRecurrenceType() == 5)
         {
            // The recurrence period becomes "interval", and the time comes from the same schedule
            // parameters for every recurring type.
            json.accumulate("type", new Integer(1));
            json.accumulate("daily", jsonAux);
            jsonAux.accumulate("interval", new Integer(bu.getRecurrencePeriod()));
            jsonAux.accumulate("time", ScheduledBackupsAction.tokensToTimeString(params));
         }
         else if (bu.getRecurrenceType() == 4)
         {
            json.accumulate("type", new Integer(2));
            json.accumulate("weekly", jsonAux);
            jsonAux.accumulate("interval", new Integer(bu.getRecurrencePeriod()));
            // The weekly day is taken from index 2 of the schedule parameters, the monthly day
            // from index 3, and the yearly month from index 1.
            jsonAux.accumulate("dayofweek", new Integer(params[2]));
            jsonAux.accumulate("time", ScheduledBackupsAction.tokensToTimeString(params));
         }
         else if (bu.getRecurrenceType() == 3)
         {
            json.accumulate("type", new Integer(3));
            json.accumulate("monthly", jsonAux);
            jsonAux.accumulate("interval", new Integer(bu.getRecurrencePeriod()));
            jsonAux.accumulate("dayofmonth", new Integer(params[3]));
            jsonAux.accumulate("time", ScheduledBackupsAction.tokensToTimeString(params));
         }
         else if (bu.getRecurrenceType() == 2)
         {
            json.accumulate("type", new Integer(4));
            json.accumulate("yearly", jsonAux);
            jsonAux.accumulate("interval", new Integer(bu.getRecurrencePeriod()));
            jsonAux.accumulate("monthofyear", new Integer(params[1]));
            jsonAux.accumulate("dayofmonth", new Integer(params[3]));
            jsonAux.accumulate("time", ScheduledBackupsAction.tokensToTimeString(params));
         }
         
         //
         // Various time information
         //
         
         JSONObject jsonTime = new JSONObject();
         // repeatrange and disabledrange are written for every recurrence type, though
         // performStart reads repeatrange only for recurring schedules.
         json.accumulate("repeatrange", jsonTime);
         JSONObject jsonFrom = new JSONObject();
         jsonTime.accumulate("from", jsonFrom);
         JSONObject jsonTo = new JSONObject();
         jsonTime.accumulate("to", jsonTo);
         JSONObject jsonDisabled = new JSONObject();
         json.accumulate("disabledrange", jsonDisabled);
         
         try
         {
            // A task with no start date yields an empty "from" date instead of leaving the key
            // out, so the client always finds it.
            jsonFrom.accumulate("date", bu.getStartDate().getDateTimeString("MM/dd/yyyy"));
         }
         catch (TimeNotInitializedException e)
         {
            Trace.log(2, Trace.T_BACKUP, "TimeNotInitializedException: "+e.getMessage());
            jsonFrom.accumulate("date", "");
         }
         
         try
         {
            jsonTo.accumulate("date", bu.getStopDate().getDateTimeString("MM/dd/yyyy"));
            // to.type 1 marks a stop date that is set. performStart calls setStopDate only when it
            // reads this flag back as 1.
            jsonTo.accumulate("type", new Integer(1));
         }
         catch (TimeNotInitializedException e)
         {
            // no stop date
            jsonTo.accumulate("date", "");
            // With no stop date the flag is 0 and the date is empty, which performStart treats as
            // an open-ended schedule.
            jsonTo.accumulate("type", new Integer(0));
         }
         
         try
         {
            jsonDisabled.accumulate("from", bu.getDisabilityFrom().getDateTimeString("MM/dd/yyyy"));
            jsonDisabled.accumulate("to", bu.getDisabilityTill().getDateTimeString("MM/dd/yyyy"));
         }
         catch (TimeNotInitializedException e)
         {
            Trace.log(2, Trace.T_BACKUP, "No disabled range: "+e.getMessage());
            
            // use empty strings rather than nulls
            jsonDisabled.accumulate("from", "");
            // If either end of the disabled period is missing, both come back empty. performStart
            // clears the period when either string is empty.
            jsonDisabled.accumulate("to", "");
         }

         //
         // Notification list
         //
   
         Iterator itr = lst.iterator();
         // Each notification becomes condition, device and target. "device" is the type string
         // that getClassName later turns back into a class name.
         JSONArray jsonNotifList = new JSONArray();
         
         while ( itr.hasNext() )
         {
            SchedulerNotificationBase member = (SchedulerNotificationBase)itr.next();
            JSONObject jsonMember = new JSONObject();
            jsonMember.accumulate("condition", member.getNotifTrigger());
            jsonMember.accumulate("device", member.getTypeString());
            jsonMember.accumulate("target", member.getNotifTarget());
            jsonNotifList.put(jsonMember);
         }
         
         json.put("notifications", jsonNotifList);
      }
      catch (JSONException e)
      {
         // On a JSON error the partly built object is still returned, so the client may get a
         // schedule without some of its keys.
         Trace.log(2, Trace.T_BACKUP, "JSONException: "+e.getMessage());
      }
      return(json.toString());
   }
   
   /**
    * Handles a submitted form. The immediate-backup page, or a once-schedule whose once.type is 0,
    * takes the system offline and runs a backup now; anything else is written to the scheduler.
    * Every failure becomes escaped feedback on the same page.
    */
   private ActionForward performStart( ActionMapping mapping, BUSProfileForm fm, SessionProperties sessProps, HttpServletRequest request )
   {
      MessageResources resources = getResources();
      
      // Only the category count is logged, not the names; the full schedule JSON goes to the trace
      // log but not to the audit record.
      String logStr = "Schedule backup: Name: "+fm.getJobName()+": Categories: "+fm.getCategories().length;
      Trace.log(2, Trace.T_BACKUP, logStr+": Schedule: "+fm.getScheduleJson());
            
      GUIAccounting.auditExec( sessProps.getCueAAAInterface(), PAGE+": "+logStr );

      try
      {
         JSONObject json = new JSONObject();
         int scheduleType = 0;
         
         // pageType tells whether immediate-backup mode or add mode is set
         if ( !fm.getPageType().equals("onetime") )
         {
            // In "onetime" mode the form carries no schedule JSON to parse, so json stays empty
            // and scheduleType stays 0.
            json = new JSONObject(fm.getScheduleJson());
            scheduleType = json.getInt("type");
         }
         
         // Evaluation short-circuits in "onetime" mode, so the empty json is never asked for
         // "once".
         if (fm.getPageType().equals("onetime") ||
             (scheduleType == 0 &&
             json.getJSONObject("once").getInt("type") == 0))
         {
            return ( performImmediateBackup(mapping, fm, request, sessProps) );
         }
         
         //
         // At this point we know we need to alter the scheduler
         //
         
         // Add?
         if ( fm.getPageType().equals("onetime") || fm.getPageType().equals("ADD") )
         {
            boolean valid = false;
            try
            {
               // Only success matters: a task that loads means the name is taken, so the
               // DBException thrown below ends in the general catch and shows the resource message
               // as feedback.
               ScheduledTaskManager.loadById( fm.getJobName() );
               valid = true;
            }
            catch (DBException e)
            {
               // not found: the name is free
            }
            
            if ( valid )
               throw ( new DBException(resources.getMessage("scheduler.err.gen2")) );
         }
         
         // A new task object is built even when editing; setting the same task id is what ties it
         // to the stored schedule on commit.
         ScheduledTaskBackup bu = new ScheduledTaskBackup();
         bu.setTaskId( fm.getJobName() );
         
         // Recurrence
         JSONObject jsonRec;
         // scheduleType follows the mapping written by constructScheduleJson. Any value not
         // listed, including 0, is read as a once-schedule from once.datetime.
         switch ( scheduleType )
         {
            case 1:
               jsonRec = json.getJSONObject("daily");
               bu.setRecurrenceDaily( jsonRec.getInt("interval"),
                                      LocalTime.readDate(1, jsonRec.getString("time")),
                                      LocalTime.readDate(2, jsonRec.getString("time")));
               break;
            case 2:
               jsonRec = json.getJSONObject("weekly");
               bu.setRecurrenceWeekly( jsonRec.getInt("interval"),
                                       jsonRec.getInt("dayofweek"),
                                       LocalTime.readDate(1, jsonRec.getString("time")),
                                       LocalTime.readDate(2, jsonRec.getString("time")));
               break;
            case 3:
               jsonRec = json.getJSONObject("monthly");
               bu.setRecurrenceMonthly( jsonRec.getInt("interval"),
                                        jsonRec.getInt("dayofmonth"),
                                        LocalTime.readDate(1, jsonRec.getString("time")),
                                        LocalTime.readDate(2, jsonRec.getString("time")));
               break;
            case 4:
               jsonRec = json.getJSONObject("yearly");
               bu.setRecurrenceYearly( jsonRec.getInt("interval"),
                                       jsonRec.getInt("monthofyear"),
                                       jsonRec.getInt("dayofmonth"),
                                       LocalTime.readDate(1, jsonRec.getString("time")),
                                       LocalTime.readDate(2, jsonRec.getString("time")));
               break;
            default:
               // The three date-string selectors fill the same parameter positions that performAdd
               // fills with year, month and day, and the two time-string selectors fill the last
               // two.
               jsonRec = json.getJSONObject("once").getJSONObject("datetime");
               bu.setRecurrenceOnce( LocalTime.readDate(3, jsonRec.getString("date")),
                                     LocalTime.readDate(4, jsonRec.getString("date")),
                                     LocalTime.readDate(5, jsonRec.getString("date")),
                                     LocalTime.readDate(1, jsonRec.getString("time")),
                                     LocalTime.readDate(2, jsonRec.getString("time")) );
               break;
         }
         
         if ( scheduleType != 0 )
         {
            // start date
            jsonRec = json.getJSONObject("repeatrange").getJSONObject("from");
            JSONObject jsonRecTo = json.getJSONObject("repeatrange").getJSONObject("to");
            // A once-schedule's start date is left as set by the task object; only recurring
            // schedules take "from" and, when to.type is 1, "to".
            bu.setStartDate( LocalTime.readDate(3, jsonRec.getString("date")),
               LocalTime.readDate(4, jsonRec.getString("date")),
               LocalTime.readDate(5, jsonRec.getString("date")) );
               
            // stop date
            if ( jsonRecTo.getInt("type") == 1 )
               bu.setStopDate( LocalTime.readDate(3, jsonRecTo.getString("date")),
                  LocalTime.readDate(4, jsonRecTo.getString("date")),
                  LocalTime.readDate(5, jsonRecTo.getString("date")) );
         }
            
         // disabled period
         jsonRec = json.getJSONObject("disabledrange");
         // getString throws if a key is missing, so disabledrange must always be present.
         // constructScheduleJson guarantees this by writing empty strings.
         String disabledFrom = jsonRec.getString("from");
         String disabledTill = jsonRec.getString("to");
         // Both ends must be non-empty to set a period. A single filled end resets the period, the
         // same as both empty.
         if (disabledFrom.length() > 0 && disabledTill.length() > 0)
            bu.setDisabilityPeriod( LocalTime.readDate(3, disabledFrom),
               LocalTime.readDate(4, disabledFrom),
               LocalTime.readDate(5, disabledFrom),
               LocalTime.readDate(3, disabledTill),
               LocalTime.readDate(4, disabledTill),
               LocalTime.readDate(5, disabledTill) );
         else
            bu.resetDisabilityPeriod();   

         // categories
         String categories = "";
         // Joins with a leading space: ["a", "b"] becomes " a b". performEdit's tokenizer reads
         // this format back.
         for ( int i=0; i<fm.getCategories().length; i++ )
            categories = categories + " " + fm.getCategories()[i];
            
         // description
         bu.setDescription(fm.getDescription());
         bu.setCategories( categories );
         // The task is committed before its notifications are saved, so an exception in
         // saveNotificationScheme leaves the schedule saved but its notifications not fully
         // synced.
         bu.commit();      
         
         //
         // Notifications.  We want to put them all in a list so that when iterating
         // it we can easily remove whatever's not in the list.
         //
         
         saveNotificationScheme(fm, json);
         
         // EDIT stays on the page with a confirmation. Add mode instead sets "gotolist" for the
         // page to act on.
         if ( fm.getPageType().equals("EDIT") )
            request.setAttribute( "feedback", resources.getMessage("backup.trig.bu.scheduled") );
         else
            request.setAttribute( "gotolist", "true" );
      }
      catch (Exception e)
      {
         // Any failure here (JSON parsing, date reading, a name collision or a database error) is
         // logged and shown as feedback; the method still returns the normal page forward.
         Trace.log(2, Trace.T_BACKUP, "Exception: "+e.getMessage());

         request.setAttribute( "feedback", AVMUtil.escapeStringForJavascriptAlert( e.getMessage() ) );
      }
         
      return ( mapping.findForward( determineJSPPage( fm ) ) );
   }

   /**
    * Syncs stored notifications with the submitted list as a set difference, using the form's
    * notification list as the record of what is stored. For example, stored [A, B] and submitted
    * [B, C]: A is expunged, B is kept untouched, and C is committed and added.
    */
   private void saveNotificationScheme(BUSProfileForm fm, JSONObject json) throws JSONException, DBException
   {
      // Matching depends on equals and hashCode of the objects getPersistentInstance returns,
      // because both contains and remove below use them.
      HashSet hs = new HashSet();
      JSONArray jsonNotifList = json.getJSONArray("notifications");
      
      // Convert the JSON to objects
      for (int i=0; i<jsonNotifList.length(); i++)
      {
         JSONObject jsonNotifObj = jsonNotifList.getJSONObject(i);
         
         SchedulerNotificationBase nev =
            SchedulerNotificationManager.getPersistentInstance(getClassName(jsonNotifObj.getString("device")),
               fm.getJobName(),
               jsonNotifObj.getInt("condition"),
               jsonNotifObj.getString("target"));
         hs.add(nev);
      }
      
      // Remove whatever's not in the list
      Iterator itr = fm.getNotificationList().iterator();
      while ( itr.hasNext() )
      {
         SchedulerNotificationBase obj = (SchedulerNotificationBase)itr.next();
         // A match is dropped from the set so that only new entries remain to be committed.
         if ( hs.contains(obj) )
            hs.remove(obj);
         else
         {
            // Expunging the stored entry and removing it through the iterator keeps the form's
            // list in step with the store.
            obj.expunge();
            itr.remove();
         }
      }
      
      // What's left is added
      itr = hs.iterator();
      // Only entries not already stored reach commit, so an unchanged notification is never
      // written twice.
      while ( itr.hasNext() )
      {
         SchedulerNotificationBase obj = (SchedulerNotificationBase)itr.next();
         obj.commit();
      }
      
      // add the new entries to the form's list
      fm.getNotificationList().addAll(hs);
   }
   
   /**
    * Maps the client's device name, ignoring case, to the notification class name given to
    * getPersistentInstance. For example, "Email" and "EMAIL" both map to the email class.
    */
   private String getClassName( String shortName )
   {
      final String NOTIF_VMCLASSNAME   = "com.cisco.aesop.cue.scheduler.notif_cli.SchedulerNotificationVoicemail";
      final String NOTIF_EMAILCLASSNAME= "com.cisco.aesop.cue.scheduler.notif_cli.SchedulerNotificationEmail";   
      final String NOTIF_PAGERCLASSNAME= "com.cisco.aesop.cue.scheduler.notif_cli.SchedulerNotificationPager";
      
      if ( shortName.equalsIgnoreCase("voicemail") )
         return ( NOTIF_VMCLASSNAME );
      
      if ( shortName.equalsIgnoreCase("email") )
         return ( NOTIF_EMAILCLASSNAME );
         
      if ( shortName.equalsIgnoreCase("pager") )
         return ( NOTIF_PAGERCLASSNAME );
         
      // Device names other than the three known ones yield null, which is passed on as the class
      // name unchanged.
      return ( null );
   }
   
   /**
    * Takes the system offline first and starts the backup only if that worked. On success it
    * forwards to "offlinedo"; on either failure it returns to the normal page.
    */
   private ActionForward performImmediateBackup( ActionMapping mapping, BUSProfileForm fm, 
                                                 HttpServletRequest request, SessionProperties sessProps )
   {
      MessageResources resources = getResources();
      
      try
      {
         // If going offline fails, no backup is attempted and the system state is left unchanged.
         SystemPreferences.setSystemOffline();
      }
      catch (AVMException e)
      {
         GUIAccounting.auditExecFail( sessProps.getCueAAAInterface(), PAGE, e.getMessage() );
            Trace.log(2, Trace.T_BACKUP, e.getMessage());
         request.setAttribute( "feedback", "Setting the system to offline failed." );
         // The feedback here is a fixed English message rather than the exception text used in the
         // other failure paths.
         return ( mapping.findForward( determineJSPPage( fm ) ) );
      }
               
   
      try                                                                                    
      {
         // Start the backup immediately
         AEBUSManipulator.startBackup(fm.getDescription(), fm.getCategories());
         request.setAttribute( "feedback", resources.getMessage("backup.trig.bu.success") );
      }
      catch (AVMException e)
      {
         GUIAccounting.auditExecFail( sessProps.getCueAAAInterface(), PAGE, e.getMessage() );
         Trace.log(2, Trace.T_BACKUP, e.getMessage());

         request.setAttribute( "feedback", AVMUtil.escapeStringForJavascriptAlert( e.getMessage() ) );
         
         // Put the system back online unless a restore has started.
         try
         {
            // A restore start value other than 0 leaves the system offline after a failed backup;
            // only when it is 0 is the system put back online.
            if ( SystemPreferences.getRestoreStart() == 0 )
               SystemPreferences.setSystemOnline();
         }
         catch (AVMException e2)
         {
            GUIAccounting.auditExecFail( sessProps.getCueAAAInterface(), PAGE, e2.getMessage() );
            Trace.log(2, Trace.T_BACKUP, e2.getMessage());
         }
            
         return ( mapping.findForward( determineJSPPage( fm ) ) );
      }
            
      // The success feedback set above travels with this forward, which differs from the forwards
      // determineJSPPage returns.
      return ( mapping.findForward( "offlinedo" ) );
   }
}
