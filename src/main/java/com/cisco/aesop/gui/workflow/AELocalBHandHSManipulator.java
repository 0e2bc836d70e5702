/*
 * Static helpers that read and write holiday entries and business-hour schedules in a
 * configuration tree, using the node and attribute methods inherited from CommonSysdbOperations.
 * Holidays sit under HOLIDAY_DIR in one node per year, or in the shared "fixed" node, with one
 * child per MMDD date carrying a "description" attribute. Holiday adds and deletes are requested
 * by writing "add" or "del" on holidayAddDelNode, while descriptions are written straight to the
 * date node. A schedule has seven attributes named "1" to "7"; schedules are created and removed
 * through add and del writes on businessSchedule. Failures are logged through Trace with the event
 * ids below, and most are rethrown as AVMException.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.aesoputil.CalendarHelper;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.ArrayList;

public class AELocalBHandHSManipulator extends CommonSysdbOperations
{
	// Trace event section
	private static int T_READHOLIDAY = 0 ;
	/**
	 * Ids passed as the event argument of the Trace calls; an operation and its failure use
	 * different ids, for example 2 for adding a holiday and 4 for a failed add.
	 */
	private static int T_READHOLIDAYERROR = 1 ;
	private static int T_ADDHOLIDAY = 2 ;
	private static int T_DELETEHOLIDAY = 3 ;
	private static int T_ADDHOLIDAYERROR = 4 ;
	private static int T_DELETEHOLIDAYERROR = 5 ;
	private static int T_READSCHDULE = 6 ;
	private static int T_READSCHEDULEERROR = 7 ;
	private static int T_READBUSINESSHOURS = 8 ;
	private static int T_READBUSINESSHOURSERROR = 9 ;
	private static int T_ADDSCHEDULE = 10 ;
	private static int T_DELETESCHEDULE = 11 ;
	private static int T_ADDSCHEDULEERROR = 12 ;
	private static int T_DELETESCHEDULEERROR = 13 ;
	private static int T_UPDATEHOLIDAY = 14 ;
	private static int T_UPDATEHOLIDAYERROR = 15 ;
	private static int T_SAVEBUSINESSHOURS = 16 ;
	private static int T_SAVEBUSINESSHOURSERROR = 17 ;
	
    /**
     * The trailing slash lets a year string or "fixed" be appended to form a holiday node path,
     * while the bare directory is the parent of holidayAddDelNode.
     */
    private static final String HOLIDAY_DIR = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/";
    
    /**
     * The year argument goes into the node path unchanged, and only its stringToYear form is
     * stored in each AVMHoliday; an empty list comes back when listing that year throws
     * nativeSysdbException.
     */
    public static ArrayList getHolidays(String year)
    {
        Trace.log_str(Trace.holiday_ref, 2, T_READHOLIDAY, "AELocalBHandHSManipulator.getHolidays " + year);
        
        String yearForDisplay = CalendarHelper.stringToYear(year);
        ArrayList holidays = new ArrayList();

        String [] dates = null;
        try
        {
            dates = listNodeNames(HOLIDAY_DIR + year);
            for (int i = 0; i < dates.length; i++)
            {
                try
                {
                    AVMHoliday h = new AVMHoliday(yearForDisplay, dates[i]);
                    // The holiday is added only after its description loads, so a date whose
                    // description read fails is skipped, and the loop carries on with the next
                    // date.
                    h.setDescription(loadStringAttr(HOLIDAY_DIR + year, dates[i], "description"));
                    holidays.add(h);
                }
                catch (xactSysdbException se)
                {
                    Trace.log_str(Trace.holiday_ref, 2, T_READHOLIDAYERROR, "Error reading description of holiday " + se.getMessage());
                }
            }
        }
        catch (nativeSysdbException nse)
        {
            Trace.log_str(Trace.holiday_ref, 2, T_READHOLIDAYERROR, "No holidays for " + year + " " + nse.getMessage());
            // Don't throw exception as it is possible no holidays were defined for the year
        }

        return holidays;
    }

    /**
     * Reads the shared "fixed" node, so the same dates come back whatever the year; the year only
     * sets each entry's display year.
     */
    public static ArrayList getFixedHolidays(String year)
    {
        Trace.log_str(Trace.holiday_ref, 2, T_READHOLIDAY, "AELocalBHandHSManipulator.getHolidays fixed " + year);
        
        String yearForDisplay = CalendarHelper.stringToYear(year);
        ArrayList holidays = new ArrayList();

        String [] dates = null;
        try
        {
            dates = listNodeNames(HOLIDAY_DIR + "fixed");
            for (int i = 0; i < dates.length; i++)
            {
                try
                {
                    AVMHoliday h = new AVMHoliday(yearForDisplay, dates[i]);
                    String description = loadStringAttr(HOLIDAY_DIR + "fixed", dates[i], "description");
                    // Needed because the constructor marks a holiday fixed only when its year
                    // argument is "fixed", and here it gets the display year.
                    h.setFixed(true);
                    h.setDescription(description);
                    holidays.add(h);
                }
                catch (xactSysdbException se)
                {
                    Trace.log_str(Trace.holiday_ref, 2, T_READHOLIDAYERROR, "Error reading description of holiday " + se.getMessage());
                }
            }
        }
        catch (nativeSysdbException nse)
        {
            Trace.log_str(Trace.holiday_ref, 2, T_READHOLIDAYERROR, "No holidays for fixed " + nse.getMessage());
            // Don't throw exception as it is possible no holidays were defined for the year
        }

        return holidays;
    }

    /**
     * The key is a four-character MMDD date followed by the year, the layout getValue produces for
     * a non-fixed holiday; for example "0307" plus a year gives date "0307". A key shorter than
     * four characters throws StringIndexOutOfBoundsException. A failed description read is only
     * logged, and the holiday is returned with no description.
     */
    public static AVMHoliday getHoliday(String key) throws AVMException
    {
        String date = key.substring(0, 4);
        String year = key.substring(4);

        String yearForSysDB = CalendarHelper.yearToString(year);
        AVMHoliday holiday = new AVMHoliday(year, date);
        String description = "";
        try
        {
            description = loadStringAttr(HOLIDAY_DIR + yearForSysDB, date, "description");
            holiday.setDescription(description);
        }
        catch (xactSysdbException se)
        {
            Trace.log_str(Trace.holiday_ref, 2, T_READHOLIDAYERROR, "xactSysdbException: " + se.getMessage());
        }
        catch (nativeSysdbException nse)
        {
            Trace.log_str(Trace.holiday_ref, 2, T_READHOLIDAYERROR, "nativeSysdbException: " + nse.getMessage());
            throw new AVMException(nse.getMessage());
        }

        return holiday;
    }

    public static boolean isHoliday(String month, String day, String year)
    {
        String yearForSysDB = CalendarHelper.yearToString(year);
        // Padded as in addHoliday, so "3" and "7" look up "0307".
        if(month.length() < 2)
            month = "0"+month;
        if(day.length() < 2)
            day = "0"+day;
        return isNode(HOLIDAY_DIR + yearForSysDB, month+day, "description");
    }

    /**
     * The add request is written before the description, so if the request write throws, no
     * description is stored. Transaction errors keep their code, and native errors are reported
     * with code 0.
     */
    public static void addHoliday(String month, String day, String year, String description) throws AVMException
    {
        try
        {
			// Pads to the MMDD form; for example month "3" and day "7" give date "0307".
			if(month.length() < 2)
				month = "0"+month;
				
			if(day.length() < 2)
				day = "0"+day;
			
			String yearForSysDB = CalendarHelper.yearToString(year);
			
			String date = month + day;
            // The value is MMDD followed by the caller's year unconverted, the same layout that
            // getHoliday splits and deleteHolidays passes on.
            saveStringAttr(HOLIDAY_DIR, "holidayAddDelNode", "add", date + year);
            saveStringAttr(HOLIDAY_DIR + yearForSysDB, date, "description", description);
        }
        catch (xactSysdbException xe)
        {
            Trace.log_str(Trace.holiday_ref, 1, T_ADDHOLIDAYERROR, "xactSysdbException: " + xe.getMessage());
            throw new AVMException(xe.errcode(), xe.getMessage());
        }
        catch (nativeSysdbException ne)
        {
            Trace.log_str(Trace.holiday_ref, 1, T_ADDHOLIDAYERROR, "nativeSysdbException: " + ne.getMessage());
            throw new AVMException(0, ne.getMessage());
        }
    }

    /**
     * Each key goes through deleteHoliday. A transaction error on one key is recorded with the key
     * as a prefix, and the loop goes on to the others. A native error stops the remaining deletes
     * and is thrown at once.
     */
    public static void deleteHolidays(String[] key) throws AVMException
    {
        AVMException e = new AVMException();
        try
        {
            for (int i=0; i<key.length; i++)
            {
                try
                {
                    deleteHoliday(key[i]);
                }
                catch (xactSysdbException me)
                {
                    Trace.log_str(Trace.holiday_ref, 4, T_DELETEHOLIDAYERROR, me.getMessage());
                    e.saveError(me.errcode(), key[i] + " : " + me.getMessage());
                }
            }
        }
        catch (nativeSysdbException ne)
        {
            throw new AVMException("Error deleting holiday: " + ne.getMessage());
        }
        if (e.getCodes().size() > 0)
            throw e;
    }

    /**
     * Only writes a "del" request; unlike addHoliday, it does not touch the date node directly.
     */
    private static void deleteHoliday(String key) throws xactSysdbException, nativeSysdbException
    {
        Trace.log_str(Trace.holiday_ref, 4, T_DELETEHOLIDAY, key);
        saveStringAttr(HOLIDAY_DIR, "holidayAddDelNode", "del", key);
    }

    /**
     * Only holiday's year, date and description are read: year and date pick the node and its
     * description is overwritten. Every failure is reported with code 0.
     */
    public static void updateHoliday(AVMHoliday oldHoliday, AVMHoliday holiday) throws AVMException
    {
        Trace.log(Trace.holiday_ref, 1, T_UPDATEHOLIDAY);
        try
        {
            String yearForSysDB = CalendarHelper.yearToString(holiday.getYear());
            saveStringAttr(HOLIDAY_DIR + yearForSysDB, holiday.getDate(), "description", holiday.getDescription());
        }
        catch (sysdbException se)
        {
            Trace.log_str(Trace.holiday_ref, 1, T_UPDATEHOLIDAYERROR, se.getMessage());
            throw new AVMException(0, "Holiday: " + se.getMessage());
        }
    }
    
    /**
     * Runs a copy through a session. It reads a session path from getSession, writes the converted
     * source and target years as param1 and param2, and then sets doCmd to 1, so both parameters
     * are in place before the command fires. The finally block releases the session even when a
     * write fails. Sysdb exceptions reach the caller unwrapped.
     */
    public static void copyHolidays(String source, String target) throws xactSysdbException, nativeSysdbException
    {
		String utilPath = null;
        try
        {
			// If this read throws, utilPath stays null and no release is attempted.
			utilPath = loadStringAttr(HOLIDAY_DIR, "holidayAddDelNode", "getSession");
			
			String sourceForSysDB = CalendarHelper.stringToYear(source);
			String targetForSysDB = CalendarHelper.stringToYear(target);
			
			saveStringAttr(utilPath, "holidayCmdNode", "param1", sourceForSysDB);
			saveStringAttr(utilPath, "holidayCmdNode", "param2", targetForSysDB);
			
			saveIntAttr(utilPath, "holidayCmdNode", "doCmd", 1);
		}
		finally
		{
			if(utilPath != null)
				saveStringAttr(HOLIDAY_DIR, "holidayAddDelNode", "releaseSession", utilPath);
		}
	}

    /*
        * Business Hours
        */
    public static ArrayList getBusinessHourSchedules()
    {
        Trace.log(Trace.businessHours_ref, 2, T_READSCHDULE);
        try
        {
            // Any exception, including a runtime one, yields an empty list, so callers see a read
            // failure the same way as having no schedules.
            return listNodeNamesInArrayList("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours", "schedule");
        }
        catch (Exception e)
        {
            Trace.log_str(Trace.businessHours_ref, 2, T_READSCHEDULEERROR, e.getMessage());
            return new ArrayList();
        }
    }

    /**
     * The first failed read aborts the whole call, so callers get either all seven values or an
     * exception, never a partial array.
     */
    public static String[] getBusinessHours(String schedule) throws AVMException
    {
        Trace.log_str(Trace.businessHours_ref, 2, T_READBUSINESSHOURS, schedule);
        String[] bh = new String[7];

        for (int i = 0; i < 7; i++)
        {
            try
            {
                // Array index 0 to 6 maps to attribute names "1" to "7".
                bh[i] = loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours", schedule, (i + 1) + "");
            }
            catch (nativeSysdbException nse)
            {
                Trace.log_str(Trace.businessHours_ref, 2, T_READBUSINESSHOURSERROR, nse.getMessage());
                throw new AVMException(nse.getMessage());
            }
            catch (xactSysdbException xse)
            {
                Trace.log_str(Trace.businessHours_ref, 2, T_READBUSINESSHOURSERROR, xse.getMessage());
                throw new AVMException(xse.errcode(), xse.getMessage());
            }
        }

        return bh;
    }

    /**
     * bh needs at least seven elements, or an ArrayIndexOutOfBoundsException escapes. A
     * transaction error on one day is recorded while the remaining days are still written; a
     * native error aborts at once.
     */
    public static void saveBusinessHours(String schedule, String[] bh) throws AVMException
    {
        AVMException e = new AVMException();
        try
        {
            for (int i = 0; i < 7; i++)
            {
                // The logged day is the zero-based index, one less than the attribute name
                // written.
                Trace.log_str(Trace.businessHours_ref, 1, T_SAVEBUSINESSHOURS, "Schedule: " + schedule + " day: " + i);
                try
                {
                    saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours", schedule, (i + 1) + "", bh[i]);
                }
                catch (xactSysdbException xe)
                {
                    Trace.log_str(Trace.businessHours_ref, 1, T_SAVEBUSINESSHOURSERROR, xe.getMessage());
                    e.saveError(xe.errcode(), "Business Hours: " + xe.getMessage());
                }
            }
        }
        catch (nativeSysdbException ne)
        {
            throw new AVMException(ne.getMessage());
        }
        if (e.getCodes().size() > 0)
            throw e;
    }

    /**
     * The schedule is created first, and if its hours then fail to save it is deleted again, and
     * the save's error detail is replaced by a generic message. If that delete itself fails, its
     * AVMException propagates instead.
     */
    public static void addBusinessHourSchedule(String schedule, String[] bh) throws AVMException
    {
        Trace.log_str(Trace.businessHours_ref, 1, T_ADDSCHEDULE, schedule);
        try
        {
            saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp", "businessSchedule", "add", schedule);
        }
        catch (xactSysdbException xe)
        {
            Trace.log_str(Trace.businessHours_ref, 1, T_ADDSCHEDULEERROR, xe.getMessage());
            throw new AVMException(xe.errcode(), "Business Hours: " + xe.getMessage());
        }
        catch (nativeSysdbException ne)
        {
            Trace.log_str(Trace.businessHours_ref, 1, T_ADDSCHEDULEERROR, ne.getMessage());
            throw new AVMException("Business Hours: " + ne.getMessage());
        }
        try
        {
            saveBusinessHours(schedule, bh);
        }
        catch (AVMException ex)
        {
            deleteBusinessHourSchedule(schedule);
            throw new AVMException("Add failed: Unable to set business hours.");
        }
    }

    public static void deleteBusinessHourSchedule(String key) throws AVMException
    {
        Trace.log_str(Trace.businessHours_ref, 4, T_DELETESCHEDULE, key);
        try
        {
            saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp", "businessSchedule", "del", key);
        }
        catch (xactSysdbException xe)
        {
            Trace.log_str(Trace.businessHours_ref, 4, T_DELETESCHEDULEERROR, xe.getMessage());
            throw new AVMException(xe.errcode(), "Business Hours: " + xe.getMessage());
        }
        catch (nativeSysdbException ne)
        {
            Trace.log_str(Trace.businessHours_ref, 4, T_DELETESCHEDULEERROR, ne.getMessage());
            throw new AVMException("Business Hours: " + ne.getMessage());
        }
    }
    
    /**
     * Only attribute "1" is tested, so a schedule without a first-day value reports false.
     */
    public static boolean isExists(String schedule)
    {
		return isNode("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours", schedule, "1");
	}
}
