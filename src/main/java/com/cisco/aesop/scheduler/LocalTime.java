package com.cisco.aesop.scheduler;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A local date and time of a schedule, or none.
 */
public class LocalTime implements Serializable {

    private Calendar cal;

    LocalTime(Calendar cal) {
        this.cal = cal;
    }

    public Calendar getCalendar() throws TimeNotInitializedException {
        if (cal == null)
            throw new TimeNotInitializedException("Time not set");
        return cal;
    }

    public String getDateTimeString(String format) throws TimeNotInitializedException {
        return new SimpleDateFormat(format).format(getCalendar().getTime());
    }

    /**
     * One field of a time "HH:mm" (1 hour, 2 minute) or of a date "MM/dd/yyyy" (3 year,
     * 4 month, 5 day).
     */
    public static int readDate(int field, String s) {
        String[] p = s.trim().split(field <= 2 ? ":" : "/");
        return Integer.parseInt(p[field <= 2 ? field - 1 : (field + 2) % 3].trim());
    }
}
