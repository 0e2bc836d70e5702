package com.cisco.aesop.aesoputil;

import java.util.Calendar;

/**
 * Translates between calendar years ("2024") and the names sysdb keeps holidays under: "current",
 * "currentplus1" and "currentminus1" for this, next and last year. Any other value, such as
 * "fixed", is the same in both forms.
 */
public class CalendarHelper {

    /** The sysdb years: this year, next year, previous year. */
    public static final String[] ALLYEARS = {"current", "currentplus1", "currentminus1"};

    private static final int[] OFFSETS = {0, 1, -1};

    public static String stringToYear(String s) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < ALLYEARS.length; i++)
            if (ALLYEARS[i].equals(s))
                return String.valueOf(year + OFFSETS[i]);
        return s;
    }

    public static String yearToString(String y) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < ALLYEARS.length; i++)
            if (String.valueOf(year + OFFSETS[i]).equals(y))
                return ALLYEARS[i];
        return y;
    }
}
