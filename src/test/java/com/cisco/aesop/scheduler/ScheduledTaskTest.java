package com.cisco.aesop.scheduler;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class ScheduledTaskTest {

    private static Calendar at(int y, int m, int d, int h, int min) {
        Calendar c = ScheduledTask.day(y, m, d);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, min);
        return c;
    }

    private static String next(ScheduledTask t, Calendar now) throws Exception {
        return t.getNextFiring(now).getDateTimeString("yyyy-MM-dd HH:mm");
    }

    @Test
    public void weeklyRunsEveryNthWeekCountedFromTheStartWeek() throws Exception {
        ScheduledTaskBackup t = new ScheduledTaskBackup();
        t.setStartDate(2026, 1, 4);
        t.setRecurrenceWeekly(2, Calendar.MONDAY, 23, 30);
        assertEquals("2026-01-05 23:30", next(t, at(2026, 1, 5, 9, 0)));
        assertEquals("2026-01-19 23:30", next(t, at(2026, 1, 6, 9, 0)));
    }

    @Test
    public void disabledDaysAndMissingMonthDaysAreSkipped() throws Exception {
        ScheduledTaskBackup t = new ScheduledTaskBackup();
        t.setStartDate(2026, 1, 1);
        t.setRecurrenceMonthly(1, 31, 2, 0);
        assertEquals("2026-03-31 02:00", next(t, at(2026, 2, 1, 0, 0)));
        t.setRecurrenceDaily(1, 2, 0);
        t.setDisabilityPeriod(2026, 2, 2, 2026, 2, 4);
        assertEquals("2026-02-05 02:00", next(t, at(2026, 2, 1, 3, 0)));
    }

    @Test(expected = TimeNotInitializedException.class)
    public void aPastOneTimeTaskRunsNoMore() throws Exception {
        ScheduledTaskBackup t = new ScheduledTaskBackup();
        t.setRecurrenceOnce(2026, 3, 1, 12, 0);
        assertEquals("2026-03-01 12:00", next(t, at(2026, 3, 1, 11, 0)));
        next(t, at(2026, 3, 1, 12, 0));
    }

    @Test
    public void readDateTakesFieldsOfTimesAndDates() {
        assertEquals(9, LocalTime.readDate(1, "09:45"));
        assertEquals(45, LocalTime.readDate(2, "09:45"));
        assertEquals(2026, LocalTime.readDate(3, "12/31/2026"));
        assertEquals(12, LocalTime.readDate(4, "12/31/2026"));
        assertEquals(31, LocalTime.readDate(5, "12/31/2026"));
    }
}
