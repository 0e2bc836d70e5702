/*
 * Works out when a scheduled task next runs and stores tasks in the database. Setters fill a
 * recurrence type, a period and a six-slot parameter array, plus midnight-based start, stop and
 * disabled dates. getNextFiring walks forward one calendar day at a time, asks matches whether
 * each day fits the recurrence, and returns the first fitting day's hour and minute that lies
 * after now. Subclasses supply run; commit and expunge write or remove the serialized task and, on
 * expunge, its notifications.
 */
package com.cisco.aesop.scheduler;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.Database;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A task run on a schedule: once, or every n days, weeks, months or years at a time of day,
 * between a start and a stop date, except in a disabled period. Kept in the table
 * scheduled_task.
 */
public abstract class ScheduledTask implements Serializable {

    /** Recurrence types. */
    static final int ONCE = 1, YEARLY = 2, MONTHLY = 3, WEEKLY = 4, DAILY = 5;

    private String taskId;
    private String description;
    private int recurrenceType;
    private int recurrencePeriod;
    /** year, month (1-12), day of week (1 Sunday - 7), day of month, hour, minute */
    private int[] params = new int[6];
    /**
     * Each is a local midnight from day(), or null when unset; a LocalTime wrapping null throws
     * TimeNotInitializedException from getCalendar.
     */
    private Calendar start, stop, disabledFrom, disabledTill;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRecurrenceType() {
        return recurrenceType;
    }

    public int getRecurrencePeriod() {
        return recurrencePeriod;
    }

    public int[] getScheduleParameters() {
        return params;
    }

    /**
     * The whole array is replaced, so slots the chosen type does not use become zero.
     */
    private void setRecurrence(int type, int period, int year, int month, int dow, int dom, int hour, int min) {
        recurrenceType = type;
        recurrencePeriod = period;
        params = new int[] {year, month, dow, dom, hour, min};
    }

    public void setRecurrenceOnce(int year, int month, int day, int hour, int min) {
        setRecurrence(ONCE, 0, year, month, 0, day, hour, min);
    }

    public void setRecurrenceDaily(int period, int hour, int min) {
        setRecurrence(DAILY, period, 0, 0, 0, 0, hour, min);
    }

    public void setRecurrenceWeekly(int period, int dayOfWeek, int hour, int min) {
        setRecurrence(WEEKLY, period, 0, 0, dayOfWeek, 0, hour, min);
    }

    public void setRecurrenceMonthly(int period, int dayOfMonth, int hour, int min) {
        setRecurrence(MONTHLY, period, 0, 0, 0, dayOfMonth, hour, min);
    }

    public void setRecurrenceYearly(int period, int month, int dayOfMonth, int hour, int min) {
        setRecurrence(YEARLY, period, 0, month, 0, dayOfMonth, hour, min);
    }

    /**
     * clear() zeroes the time fields, so the result is local midnight; month is 1-12 and shifted
     * to Calendar's 0-11.
     */
    static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    public void setStartDate(int year, int month, int day) {
        start = day(year, month, day);
    }

    public void setStopDate(int year, int month, int day) {
        stop = day(year, month, day);
    }

    public LocalTime getStartDate() {
        return new LocalTime(start);
    }

    public LocalTime getStopDate() {
        return new LocalTime(stop);
    }

    public void setDisabilityPeriod(int fromYear, int fromMonth, int fromDay, int tillYear, int tillMonth, int tillDay) {
        disabledFrom = day(fromYear, fromMonth, fromDay);
        disabledTill = day(tillYear, tillMonth, tillDay);
    }

    public void resetDisabilityPeriod() {
        disabledFrom = disabledTill = null;
    }

    public LocalTime getDisabilityFrom() {
        return new LocalTime(disabledFrom);
    }

    public LocalTime getDisabilityTill() {
        return new LocalTime(disabledTill);
    }

    /** The next time the task runs after now, or no time when it runs no more. */
    public LocalTime getNextFiring() {
        return getNextFiring(Calendar.getInstance());
    }

    /**
     * With no start date the reference day is the cleared calendar, that is, the 1970 epoch in
     * local time. Returns a LocalTime wrapping null when nothing fits within the search.
     */
    LocalTime getNextFiring(Calendar now) {
        Calendar base = start;
        if (base == null) {
            base = Calendar.getInstance();
            base.clear();
        }
        // d is advanced in place, while base must stay fixed as the reference day that matches
        // counts from.
        Calendar d = (Calendar) base.clone();
        if (d.before(now))
            d = day(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        int period = Math.max(recurrencePeriod, 1);
        // The search covers at most 1500 × period days; with period 1 that is 1500 days.
        for (int i = 0; i < 1500 * period; i++, d.add(Calendar.DATE, 1)) {
            // For ONCE, no day after the given date can match, so the search ends there.
            if (stop != null && d.after(stop) || recurrenceType == ONCE && d.after(day(params[0], params[1], params[3])))
                break;
            // The disabled period includes both end days.
            if (!matches(base, d) || disabledFrom != null && !d.before(disabledFrom) && !d.after(disabledTill))
                continue;
            Calendar fire = (Calendar) d.clone();
            fire.set(Calendar.HOUR_OF_DAY, params[4]);
            fire.set(Calendar.MINUTE, params[5]);
            // A fitting day whose time of day has already passed today is skipped.
            if (fire.after(now))
                return new LocalTime(fire);
        }
        return new LocalTime(null);
    }

    private boolean matches(Calendar base, Calendar d) {
        // Rounding absorbs 23- or 25-hour days at daylight-saving changes.
        long days = Math.round((d.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
        int months = (d.get(Calendar.YEAR) - base.get(Calendar.YEAR)) * 12 + d.get(Calendar.MONTH) - base.get(Calendar.MONTH);
        int period = Math.max(recurrencePeriod, 1);
        switch (recurrenceType) {
            case ONCE:
                return d.get(Calendar.YEAR) == params[0] && d.get(Calendar.MONTH) + 1 == params[1]
                    && d.get(Calendar.DAY_OF_MONTH) == params[3];
            case DAILY:
                return days % period == 0;
            case WEEKLY:
                // Weeks are counted from the Sunday that starts base's week: if base is a
                // Wednesday (4), the next Sunday has days 4 and (4 + 3) / 7 = 1, so it lies in
                // week 1.
                return d.get(Calendar.DAY_OF_WEEK) == params[2]
                    && ((days + base.get(Calendar.DAY_OF_WEEK) - 1) / 7) % period == 0;
            case MONTHLY:
                // A day of month that a month lacks never matches, so a monthly task on day 31
                // does not fire in April.
                return d.get(Calendar.DAY_OF_MONTH) == params[3] && months % period == 0;
            case YEARLY:
                return d.get(Calendar.MONTH) + 1 == params[1] && d.get(Calendar.DAY_OF_MONTH) == params[3]
                    && (d.get(Calendar.YEAR) - base.get(Calendar.YEAR)) % period == 0;
        }
        return false;
    }

    /** Does the task's work, for its firing at the given time. */
    abstract void run(String scheduledTime);

    /** Stores the task under its id, replacing one stored before. */
    public void commit() throws DBException {
        if (taskId == null || taskId.length() == 0)
            throw new DBException("A scheduled task needs a name");
        // The upsert keeps one row per task_id; the class name is stored so the row can be read
        // back as the right subclass.
        ScheduledTaskManager.update("INSERT INTO scheduled_task (task_id, class_name, task) VALUES (?, ?, ?)"
            + " ON CONFLICT (task_id) DO UPDATE SET class_name = excluded.class_name, task = excluded.task",
            new Object[] {taskId, getClass().getName(), Database.serialize(this)});
    }

    public void expunge() throws DBException {
        ScheduledTaskManager.update("DELETE FROM scheduled_task WHERE task_id = ?", new Object[] {taskId});
        ScheduledTaskManager.update("DELETE FROM scheduler_notification WHERE schedule_id = ?", new Object[] {taskId});
    }
}
