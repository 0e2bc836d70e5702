package com.cisco.aesop.voicemail;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Wraps one receipt time as a Calendar in the system time zone from VMSysdbTimeZone, so every
 * getter reports fields in that zone rather than the JVM default.
 */
public class MessageTime {

    private Calendar dateTime;

    public MessageTime(Date aDateTime) {
        dateTime = VMSysdbTimeZone.getCalendarInstance();
        dateTime.setTime(aDateTime);
    }

    public int getMonth() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 (January is 0 and becomes 1).
        return (dateTime.get((dateTime.MONTH)) + 1);
    }

    public int getYear() {
        return (dateTime.get(dateTime.YEAR));
    }

    public int getDayOfMonth() {
        return (dateTime.get(dateTime.DAY_OF_MONTH));
    }

    /**
     * Returns int in range of 0 to 6 (Sunday to Saturday)
     */
    public int getDayOfWeek() {
        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); subtracting 1 gives 0 to 6.
        return (dateTime.get(dateTime.DAY_OF_WEEK) - 1);
    }

    /**
     * Returns the text for the day of the week of the message receipt time
     * relative to the current day (i.e. returns "Today", "Tomorrow",
     * "Yesterday", or the day of the week). Currently compares by date
     * rather than offset.
     */
    public String getDay() {
        String day;
        // "now" comes from the same zone as dateTime, so both day-of-year values agree near
        // midnight.
        Calendar now = VMSysdbTimeZone.getCalendarInstance();

        if (isToday(now, dateTime)) {
            day = "Today";
        } else if (isTomorrow(now, dateTime)) {
            day = "Tomorrow";
        } else if (isYesterday(now, dateTime)) {
            day = "Yesterday";
        } else {
            day = dayOfTheWeekString(dateTime);
        }
        return (day);
    }

    /**
     * Returns hour as 0 to 11
     */
    public int getHour() {
        // HOUR is the 12-hour field, so noon and midnight both give 0; use isAM() to tell them
        // apart.
        return (dateTime.get(dateTime.HOUR));
    }

    public int getMinutes() {
        return (dateTime.get(dateTime.MINUTE));
    }

    public boolean isAM() {
        return (dateTime.get(dateTime.AM_PM) == dateTime.AM);
    }

    /**
     * Returns the day and time in the format
     * "EE MMM dd HH:mm:ss GMT+hh:mm (GMT+hh:mm) yyyy" (e.g. Thu May 03 19:17:23
     * GMT-07:00 (GMT-07:00) 2001) in the system timezone.
     */
    public String getRhinoFormat() {
        DecimalFormat decFmt2Digits = new DecimalFormat("00");
        FieldPosition pos = new FieldPosition(0);
        StringBuffer sbuf1, sbuf2;
        // '#' is not a pattern letter, so "###" passes through as literal text and marks where the
        // GMT offset goes.
        SimpleDateFormat sdf = new SimpleDateFormat("EE MMM dd HH:mm:ss ### (###) yyyy");

        // Set the format to use the system time zone rather than default time zone
        sdf.setTimeZone(VMSysdbTimeZone.getTimeZone());
        // Format the date
        sbuf1 = new StringBuffer();
        sdf.format(dateTime.getTime(), sbuf1, pos);
        String dateStr = sbuf1.toString();

        // Get the time offset including daylignt savings
        int timeOffset = dateTime.get(dateTime.ZONE_OFFSET) + dateTime.get(dateTime.DST_OFFSET);
        // Convert to minutes
        timeOffset /= 60000;

        // Format the hours offset
        sbuf1 = new StringBuffer();
        sbuf2 = new StringBuffer();
        // Java's % keeps the dividend's sign, so Math.abs is needed; -330 minutes gives 5 and 30,
        // i.e. "GMT-05:30".
        decFmt2Digits.format(Math.abs(timeOffset/60), sbuf1, pos);
        decFmt2Digits.format(Math.abs(timeOffset%60), sbuf2, pos);
        String offsetStr = (timeOffset >= 0 ? "GMT+" : "GMT-") +
                           sbuf1 + ":" + sbuf2;

        // Replace the ### in dateStr with offsetStr
        int strPos = dateStr.indexOf("###");
        // Both placeholders are replaced, one per pass.
        while (strPos != -1) {
            dateStr = dateStr.substring(0, strPos) + offsetStr +
                      dateStr.substring(strPos + 3);
            strPos = dateStr.indexOf("###");
        }

        return (dateStr);
    }

    private boolean areYearAndDayEqual(Calendar cal1, Calendar cal2) {
        // Compare the year and day of year
        return (cal1.get(cal1.YEAR) == cal2.get(cal2.YEAR)) &&
               (cal1.get(cal1.DAY_OF_YEAR) == cal2.get(cal2.DAY_OF_YEAR));
    }

    private boolean isToday(Calendar cal1, Calendar cal2) {
        return (areYearAndDayEqual(cal1, cal2));
    }

    private boolean isYesterday(Calendar cal1, Calendar cal2) {
        Calendar cal3 = VMSysdbTimeZone.getCalendarInstance();
        cal3.setTime(cal1.getTime());
        // Decrement cal3 by one day
        cal3.add(cal3.DAY_OF_YEAR, -1);
        return (areYearAndDayEqual(cal3, cal2));
    }

    private boolean isTomorrow(Calendar cal1, Calendar cal2) {
        Calendar cal3 = VMSysdbTimeZone.getCalendarInstance();
        cal3.setTime(cal1.getTime());
        // Increment cal3 by one day
        cal3.add(cal3.DAY_OF_YEAR, 1);
        return (areYearAndDayEqual(cal3, cal2));
    }

    private String dayOfTheWeekString(Calendar cal) {
        // Note: Calendar's DAY_OF_WEEK is in 1 to 7
        String daysOfWeek[] = {"Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday"};
        return (daysOfWeek[cal.get(cal.DAY_OF_WEEK) - 1]);
    }
}
