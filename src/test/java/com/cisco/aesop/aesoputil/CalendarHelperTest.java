/*
 * Checks that CalendarHelper turns the relative year names into numeric years and back, measured
 * against the current calendar year, and that a word or year outside that relative set comes back
 * unchanged.
 */
package com.cisco.aesop.aesoputil;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class CalendarHelperTest {

    @Test
    public void sysdbYearNamesTranslateBothWays() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(year + 1), CalendarHelper.stringToYear("currentplus1"));
        assertEquals("currentminus1", CalendarHelper.yearToString(String.valueOf(year - 1)));
        // Turning the first name of ALLYEARS into a year and back must give "current", so that
        // list starts with the current-year name.
        assertEquals("current", CalendarHelper.yearToString(CalendarHelper.stringToYear(CalendarHelper.ALLYEARS[0])));
        assertEquals("fixed", CalendarHelper.yearToString("fixed"));
        assertEquals("1999", CalendarHelper.yearToString("1999"));
    }
}
