package com.cisco.aesop.entity.notification;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.BadSyntaxException;

import java.util.Calendar;

/**
 * This class represents a schedule for a device. It provides method to
 * set and retrieve a schedule.
 *
 */
public class Schedule
        implements NotificationConstants {


    /**
     * Constructor
     */
    protected Schedule(int scheduleId,
                       String s0, String s1, String s2, String s3, String s4,
                       String s5, String s6, Device device) {
        // Index 0 to 6 is the day of the week. Index 0 is Sunday when read by isCurrentlyActive.
        _scheduleId = scheduleId;
        _schedules[0] = s0;
        _schedules[1] = s1;
        _schedules[2] = s2;
        _schedules[3] = s3;
        _schedules[4] = s4;
        _schedules[5] = s5;
        _schedules[6] = s6;
        _device = device;
    } // End of Constructor


    /**
     * Constructor
     */
    protected Schedule(Device device) {
        // DEFAULT_SCHEDULE_ID marks a schedule with no stored row. setSchedule relies on it to
        // decide whether there is anything to delete.
        _scheduleId = DEFAULT_SCHEDULE_ID;

        // All seven days get the default day string.
        for (int i = 0; i <= 6; i++) {
            _schedules[i] = DEFAULT_SCHEDULE_FOR_DAY;
        }

        _device = device;

    }// End of Constructor


    /**
     * Returns the schedule for a given day
     *
     * @param day The index of the day starting from zero
     * @return schedule
     */
    public String getScheduleForDay(int day)
            throws NotificationException {
        if (atraceLog.if_trace(_traceHandle, _T_READ)) {
            atraceLog.log_str(_traceHandle,
                    getString() + "getScheduleForDay(): " +
                            "day: " + day,
                    0);
        }
        if (day < 0 || day > 6) {
            if (atraceLog.if_trace(_traceHandle, _T_READ)) {
                atraceLog.log_str(_traceHandle,
                        getString() + "getScheduleForDay(): " +
                                "Invalid day of week",
                        0);
            }
            throw new NotificationException(NotificationException.INVALID_DAY_OF_WEEK,
                    "Invalid day of week");
        }
        if (atraceLog.if_trace(_traceHandle, _T_READ)) {
            atraceLog.log_str(_traceHandle,
                    getString() + "getScheduleForDay(): " +
                            "schedule: " + _schedules[day],
                    0);
        }
        return _schedules[day];
    } // End of getScheduleForDay


    /**
     * Sets the schedule
     *
     * @param days      Days whose schedules are replaced
     * @param schedules New schedules for the given days
     */
    public void setSchedule(int[] days, String[] schedules)
            throws NotificationException, BadSyntaxException {

        if (atraceLog.if_trace(_traceHandle, _T_EDIT)) {
            atraceLog.log_str(_traceHandle,
                    getString() + "setSchedule()",
                    0);
        }

        // Each entry of days must be between 0 and 6, and schedules must be at least as long as
        // days. Otherwise an array index exception is thrown. The in-memory strings change before
        // any database call.
        for (int i = 0; i < days.length; i++) {
            _schedules[days[i]] = schedules[i];
        }

        // Every one of the seven strings must be non-null here, or equals() throws.
        boolean toSetToDefault = true;

        for (int i = 0; i <= 6; i++) {
            if (!_schedules[i].equals(DEFAULT_SCHEDULE_FOR_DAY)) {
                toSetToDefault = false;
                break;
            }
        }
        if (toSetToDefault) {
            /**
             * If in case the schedule which has to set is already a default
             * schedule, then just delete that schedule from database.
             */
            if (_scheduleId != DEFAULT_SCHEDULE_ID) {
                // A schedule identical to the default is not kept in the database. Any stored row
                // is removed, and the id goes back to DEFAULT_SCHEDULE_ID.
                if (atraceLog.if_trace(_traceHandle, _T_EDIT)) {
                    atraceLog.log_str(_traceHandle,
                            getString() + "setSchedule():" +
                                    "Setting schedule " + _scheduleId + " to default, " +
                                    "so deleting schedule from DB",
                            0);
                }
                NotificationDB.deleteSchedule(_scheduleId);
                _scheduleId = DEFAULT_SCHEDULE_ID;
            }
            if (atraceLog.if_trace(_traceHandle, _T_EDIT)) {
                atraceLog.log_str(_traceHandle,
                        getString() + "setSchedule():" +
                                "Setting schedule to default, so not adding " +
                                "schedule to DB",
                        0);
            }
        } else {
            // Only the days passed in are handed to the database layer. Its return value becomes
            // the schedule id.
            _scheduleId = NotificationDB.setSchedule(this, days, schedules);
        }
    } // End of setSchedule


    /**
     * Checks if the slot is active on a given day
     *
     * @param day  The day
     * @param slot The slot
     * @return true or false
     */
    public boolean isActive(int day, int slot) {
        if (atraceLog.if_trace(_traceHandle, _T_READ)) {
            atraceLog.log_str(_traceHandle,
                    getString() + "IsActive(): " +
                            "Day: " + day +
                            ", slot: " + slot,
                    0);
        }
        char c = SCHEDULE_INACTIVE;

        // A day outside 0 to 6 leaves c as 'I', so it counts as inactive instead of failing. A
        // slot beyond the day string's length makes charAt throw.
        if (day >= 0 && day <= 6) {
            c = _schedules[day].charAt(slot);
        }

        // Only 'A' means active; any other character is inactive.
        if (c == SCHEDULE_ACTIVE) {
            if (atraceLog.if_trace(_traceHandle, _T_READ)) {
                atraceLog.log_str(_traceHandle,
                        getString() + "IsActive(): " +
                                "true",
                        0);
            }
            return true;
        } else {
            if (atraceLog.if_trace(_traceHandle, _T_READ)) {
                atraceLog.log_str(_traceHandle,
                        getString() + "IsActive(): " +
                                "false",
                        0);
            }
            return false;
        }
    } // End of isActive

    /**
     * Checks whether the schedule is currently active.
     *
     * @return true if active , false otherwise
     */
    public boolean isCurrentlyActive() {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK starts at 1, schedule days start at 0
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Uses the default time zone and locale of the JVM.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        // Each day has 48 half-hour slots. For example, Wednesday 14:45 gives day 3 and slot 29.
        int slot = hour * 2;
        if (min >= 30) {
            slot += 1;
        }
        return isActive(day, slot);
    }


    // Methods for internal use

    /** Returns the schedule Id */
    protected int getScheduleId() {
        return _scheduleId;
    }

    /** Returns the device that owns this schedule */
    protected Device getDevice() {
        return _device;
    }

    /** Returns the classname and method name for tracing */
    private String getString() {
        return "Schedule::";
    }

    /////////////////////////////////////////////////////////////////////////////
    // Class and Instance Data
    protected static final int DEFAULT_SCHEDULE_ID = 0;
    /**
     * One character per half-hour slot, with slot 0 at midnight. Slots 16 to 33 are 'A', which
     * covers 08:00 up to 17:00 under the slot mapping in isCurrentlyActive.
     */
    protected static final String DEFAULT_SCHEDULE_FOR_DAY =
            "IIIIIIIIIIIIIIIIAAAAAAAAAAAAAAAAAAIIIIIIIIIIIIII";
    private int _scheduleId = -1;
    private String _schedules[] = new String[7];
    private Device _device = null;
    private static int _T_READ = 1;
    private static int _T_EDIT = 2;
    private static int _traceHandle = atraceLog.sysdb_lkup(AesopConstants.T_ENTITYMANAGER,
            AesopConstants.T_SCHED);

} // End of Class Schedule
