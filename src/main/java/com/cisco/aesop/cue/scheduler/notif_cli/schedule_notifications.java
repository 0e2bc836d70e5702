/*
 * Handles the CLI commands that add or remove a backup notification in scheduled-backup mode. eval
 * and noeval take the trigger and the type from fixed word positions and the target from a token.
 * They turn the type into a notification class name and the trigger text into a numeric code. They
 * then obtain a persistent notification from SchedulerNotificationManager and commit or expunge
 * it. Response code 1 means success and 3 means error.
 */
package com.cisco.aesop.cue.scheduler.notif_cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.PrefixCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.scheduler.ScheduledTaskBackup;
import com.cisco.aesop.scheduler.ScheduledTaskManager;
import com.cisco.aesop.scheduler.SchedulerNotificationBase;
import com.cisco.aesop.scheduler.SchedulerNotificationManager;

import java.io.IOException;
import java.util.List;

public class schedule_notifications implements PrefixCommand {

	/** debug output flag */
	private static final boolean DEBUG = false;
	
	
  	private static final String CLASS_VOICEMAIL = "com.cisco.aesop.cue.scheduler.notif_cli.SchedulerNotificationVoicemail"; 
  	private static final String CLASS_EMAIL = "com.cisco.aesop.cue.scheduler.notif_cli.SchedulerNotificationEmail";
  	private static final String CLASS_PAGER = "com.cisco.aesop.cue.scheduler.notif_cli.SchedulerNotificationPager";


    /**
     * If cloning is refused, a no-op command is returned so the caller still gets a usable command
     * object.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException cnse) {
            return new nop();
        }
    }

	/**
	 * Adds a notification. The type must be known, and the task may have fewer than three
	 * notifications of that class. The new notification is committed, then the task is loaded as a
	 * backup task to check that it exists.
	 */
	public Response eval(ModeState state, Gram pr, List tokens, List words, TtyDriver tty)
        throws IOException {

		// response code 3 is an error, 1 is success
		if (! state.isCorrectMoniker("sched-backup-mode")) 
			return new Response (3);
		
		// The mode state carries the scheduled task id. The trigger and type are read from the
		// words list, but the target comes from tokens, which keeps its text as entered.
		String taskId = (String) state.getProperty();
		String notifTrigger = (String) words.get (3);
		String notifType = (String) words.get (4);
		String notifTarget = (String) tokens.get (5);
		
		String className = getClassName(notifType);
		if (className == null)
			return new Response (3, "% Unknown notification type");
		
		// find out number of notifications of same type already configured
		List list = SchedulerNotificationManager.listForClass(taskId, className);
		// With three of this class already stored, a fourth is refused; other classes have
		// separate limits.
		if (list.size() >= 3) 
			return new Response (3, "% Maximim number of notification of this type is 3");
		
		
		SchedulerNotificationBase notifInst = getNotifInstance(taskId, className, notifTrigger, notifTarget);
		
		// save it to database
		try {
			notifInst.commit();
		} catch (DBException e) {
			System.err.println("Unable to save notification for scheduled job " + taskId + " " + e.getMessage());
			return new Response (3, "% Unable to save notification for scheduled job " + taskId);
		}
		
		// make sure the scheduled job can be loaded
		try {
			// This runs after the commit, so if the task cannot be found the user sees an error
			// although the notification is already stored.
			ScheduledTaskBackup scInst = (ScheduledTaskBackup) ScheduledTaskManager.loadById(taskId);
		} catch (DBException e) {
			System.err.println("Unable to find scheduled job " + taskId + " " + e.getMessage() );
			return new Response (3, "% Unable to find scheduled job " + taskId);
		}

		return new Response (1);
	}

    /**
     * Removes a notification. It rebuilds the same persistent instance from the command words and
     * expunges it, without the type or count checks that eval makes.
     */
    public Response noeval(ModeState state, Gram pr, String prefix,
                           List tokens, List words, TtyDriver tty)
			throws IOException {
		
		String taskId = (String) state.getProperty();
		String notifTrigger = (String) words.get (3);
		String notifType = (String) words.get (4);
		String notifTarget = (String) tokens.get (5);
		
		SchedulerNotificationBase notifInst =
			getNotifInstance(taskId, getClassName(notifType), notifTrigger, notifTarget);
		
		// remove it from database
		try {
			notifInst.expunge();
		} catch (DBException e) {
			System.err.println("Unable to delete notification for scheduled job " + taskId + " " + e.getMessage());
			return new Response (3, "% Unable to delete notification for scheduled job " + taskId);
		}
		
		return new Response (1);
	}
	
	
	/**
	 * Maps trigger text case-insensitively to a code, for example "Failure" gives 2. Unknown text
	 * keeps 0, meaning nothing.
	 */
	private SchedulerNotificationBase getNotifInstance(String schedId, String className, String notifTrigger,
			String notifTarget) {
		
		// trigger codes: 0 nothing, 1 success, 2 failure, 3 always
		int trigger = 0;
		if (notifTrigger.equalsIgnoreCase("success")) 
			trigger = 1;
		else if (notifTrigger.equalsIgnoreCase("failure")) 
			trigger = 2;
		else if (notifTrigger.equalsIgnoreCase("always")) 
			trigger = 3;
		
		SchedulerNotificationBase obj = SchedulerNotificationManager.getPersistentInstance(className, schedId, trigger, notifTarget);
		
		return obj;
	}
	
	
	/**
	 * Maps the CLI type to a class name case-insensitively; "epage" selects the pager class, and
	 * any other word gives null.
	 */
	private String getClassName(String notifType) {
		String className = null;
		if (notifType.equalsIgnoreCase("voicemail")) 
			className = CLASS_VOICEMAIL;
		else if (notifType.equalsIgnoreCase("email")) 
			className = CLASS_EMAIL;
		else if (notifType.equalsIgnoreCase("epage")) 
			className = CLASS_PAGER;
		
		return className;
	}
	
}
