/*
 * Marks a time range of one day as active or inactive in a notification device's schedule. eval
 * writes 'A' over the range and noeval writes 'I'. getTokens parses owner, profile, device, day
 * and start/end times, fetches the device schedule through getOwnerProfileDeviceSchedule, and
 * rebuilds that day's slot string into the schedule field. eval and noeval then check owner access
 * and store the string with setSchedule. Slot index is hour*2 plus a half-hour step, up to
 * MAXINDEX; lookup and syntax failures are thrown as exceptions, which both entry points turn into
 * status-3 responses.
 */
package com.cisco.aesop.notifcli.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.entity.notification.Notifiable;
import com.cisco.aesop.entity.notification.NotificationConstants;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.entity.notification.NotificationProfile;
import com.cisco.aesop.entity.notification.Schedule;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * conf_device_schedule execuatable class. <br>
 *
 */
public class conf_device_schedule implements AuthorizeConfigCommand
{
	/**
	 * Type of owner.
	 */
	private String ownerType = null;
	/**
	 * Owner identifier from token 1; it is used for the lookup, the access check and error
	 * messages.
	 */
	private String id = null;
	/**
	 * Name of profile.
	 */
	private String profile = null;
	/**
	 * Type of device.
	 */
	private int deviceType = -1;
	/**
	 * Day of the schedule.
	 */
	private int[] day = new int[1];
	/**
	 * Hour and minute of the start and end times parsed from tokens 10 and 12; hours above 24 are
	 * rejected.
	 */
	private int beginHour;
	private int beginMinute;
	private int endHour;
	private int endMinute;
	/**
	 * A single-element array holding the rewritten slot string for day[0], passed alongside day to
	 * setSchedule.
	 */
	private String[] schedule = new String[1];
	/**
	 * Owner
	 */
	private Notifiable owner = null;
	/**
	 * Profile
	 */
	private NotificationProfile prof = null;
	/**
	 * Device
	 */
	private Device device = null;
	/**
	 * Schedule
	 */
	private Schedule sched = null;

	// last half-hour slot of a day
	private int MAXINDEX = 47;

	/**
	 * Copies this command, or returns a nop command if it cannot be cloned.
	 */
	public Object clone()
	{
		// Object.clone copies field references, so the day and schedule arrays are shared with the
		// copy; if cloning is refused, a nop command is returned instead.
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return new nop();
		}

	}

	/**
	 * No configuration is generated for this command.
	 */
	public Response nvgen(ModeState state, Gram gram, List tokens)
	{
		// Always succeeds without writing any configuration text.
		return new Response(1);
	}

	public Response noeval(AuthorizeCommandContext context) throws IOException
	{
		try
		{
			// getTokens performs the owner lookup and slot rewrite before the access check below,
			// so lookup and syntax errors are reported ahead of "Access denied".
			getTokens(context.tokens,"noeval");
			if (AuthorizeCLIUser.allowOwnerAccess(id, context) == false)
				return new Response(3, "Access denied");
			sched.setSchedule(day, schedule);
		}
		catch (AesopEntityException aee)
		{
			aee.printStackTrace();
			// AesopEntityException comes from getOwnerProfileDeviceSchedule when no owner matches
			// the id.
			return new Response(3, "Owner " + id + " not found");
		}
		catch (AesopUnsupportedOpException auoe)
		{
			auoe.printStackTrace();
			return new Response(3, "Owner " + id + " not found");
		}
		catch (NotificationException e)
		{
			e.printStackTrace();
			return new Response(3, e.getMessage());
		}
		catch (BadSyntaxException se)
		{
			se.printStackTrace();
			// BadSyntaxException carries the time-validation messages built in getTokens.
			return new Response(3, se.getMessage());
		}
		return new Response(1);
	}

	/**
	 * Identical to noeval, except that getTokens is told to mark the range active instead of
	 * inactive.
	 */
	public Response eval(AuthorizeCommandContext context) throws IOException
	{
		try
		{
			getTokens(context.tokens,"eval");
			if (AuthorizeCLIUser.allowOwnerAccess(id, context) == false)
				return new Response(3, "Access denied");
			sched.setSchedule(day, schedule);
		}
		catch (AesopEntityException aee)
		{
			aee.printStackTrace();
			return new Response(3, "Owner " + id + " not found");
		}
		catch (AesopUnsupportedOpException auoe)
		{
			auoe.printStackTrace();
			return new Response(3, "Owner " + id + " not found");
		}
		catch (NotificationException e)
		{
			e.printStackTrace();
			return new Response(3, e.getMessage());
		}
		catch (BadSyntaxException se)
		{
			se.printStackTrace();
			return new Response(3, se.getMessage());
		}
		return new Response(1);
	}

	/**
	 * Token layout: 0 owner type, 1 id, 3 profile, 4 device, 7 one-based day, 10 start time and 12
	 * end time, each time as H:MM.
	 */
	private void getTokens(List tokens,String op) throws NotificationException,AesopEntityException
	                         ,AesopUnsupportedOpException,BadSyntaxException
	{
		ownerType = ((String) (tokens.get(0))).toLowerCase();
		id = (String) tokens.get(1);
		profile = (String) tokens.get(3);
		String d = ((String) tokens.get(4)).toLowerCase();
	    if (d.startsWith("h")) deviceType = NotificationConstants.HOME_PHONE;
	    else if (d.startsWith("w")) deviceType = NotificationConstants.WORK_PHONE;
	    else if (d.startsWith("c")) deviceType = NotificationConstants.CELL_PHONE;
	    else if (d.startsWith("n")) deviceType = NotificationConstants.NUMERIC_PAGER;
	    else if (d.startsWith("t")) deviceType= NotificationConstants.TEXT_PAGER;
	    else if (d.startsWith("e")) deviceType= NotificationConstants.EMAIL_INBOX;
	    int x = Integer.parseInt((String)tokens.get(7));
	    // The day token is one-based, so "3" becomes index 2.
	    day[0] = x - 1;
	    d = (String)tokens.get(10);
	    beginHour = Integer.parseInt(d.split(":")[0]);
	    beginMinute = Integer.parseInt(d.split(":")[1]);
	    d = (String)tokens.get(12);
	    endHour = Integer.parseInt(d.split(":")[0]);
	    endMinute = Integer.parseInt(d.split(":")[1]);
	    // Only the upper bound is checked here; a start of 24:00 passes this check but is caught
	    // by the slot-index checks below.
	    if (beginHour > 24 || endHour > 24)
	    	throw new BadSyntaxException(1,"Start/End hour cannot be greater than 24");
        // The lookup must run before the slot rewrite, because the existing slot string for the
        // day comes from sched.
        getOwnerProfileDeviceSchedule();
        char[] a = sched.getScheduleForDay(day[0]).toCharArray();
        // Start times round up to the next half-hour slot: 9:00 gives 18, 9:15 gives 19, and 9:45
        // gives 20.
        int startIndex = beginHour*2;
        if (beginMinute > 30) startIndex += 2;
        else if (beginMinute > 0) startIndex++;
        // End times include the slot they fall in, except on the hour: 17:00 gives 33, 17:15 gives
        // 34, and 17:45 gives 35.
        int endIndex = endHour*2;
        if (endMinute > 30) endIndex++;
        else if (endMinute == 0) endIndex--;
        // These checks run after the rounding, so 10:15 to 10:20 gives start 21 and end 20 and is
        // rejected.
        if (endIndex < startIndex)
        	throw new BadSyntaxException(1,"End time should be later than start time");
        if (startIndex > MAXINDEX)
        	throw new BadSyntaxException(1,"Invalid start time");
        if (endIndex > MAXINDEX)
        	throw new BadSyntaxException(1,"Invalid end time");
        // 'A' marks active slots, 'I' inactive ones
        int c = 73;
        if (op.equals("eval")) 
        	c = 65;
        // The range is inclusive, so 09:00 to 17:00 rewrites slots 18 through 33 (sixteen half
        // hours), while every slot outside the range keeps its existing value.
        for (int i=startIndex; i <= endIndex; i++)
            a[i] = (char)(c);
        schedule[0] = new String(a);
	}
	/**
	 * Unlike the attribute command, this method resets owner and throws when the owner or profile
	 * is missing, so callers never see null values.
	 */
	private void getOwnerProfileDeviceSchedule() throws AesopEntityException,AesopUnsupportedOpException,NotificationException
	{
		ArrayList v;
		owner = null;
		if (ownerType.startsWith("u"))
		{
			owner = (Notifiable)UserHelper.getLocalUser(id);
		}
		else
		{
			v = AesopCollectionHelper.getCollectionById(id, AesopConstants.GDM, null, null, AesopConstants.EXACT_MATCH);
			if (v != null && v.size() > 0)
				owner = (Notifiable)v.get(0);
		}
		if (owner != null)
		{
			prof = owner.getNotificationProfile(profile);
			if (prof != null)
			{
				device = prof.getDevice(deviceType);
				// The device's schedule is what getTokens reads and what the entry points write
				// back.
				sched = device.getSchedule();
			}
			else
			{
				throw new NotificationException(NotificationException.PROFILE_NOT_FOUND,"Profile not found");
			}
		}
		else
		{
			throw new AesopEntityException(2,"Owner not found");
		}
	}

} // end conf_device_schedule
