/*
 * Creates notification objects from a class name by reflection and reads the stored ones for a
 * schedule. Both list methods pass scheduleId as the first argument. list relies on that to give
 * each notification its schedule id, and turns each three-column row into an instance through
 * getPersistentInstance.
 */
package com.cisco.aesop.scheduler;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes notifications of a kind, named by class, for a scheduled task, and reads those stored.
 */
public class SchedulerNotificationManager {

    private static int traceHandle = atraceLog.sysdb_lkup(atraceLog.id("PLAT"), atraceLog.id("SCHD"));

    public static SchedulerNotificationBase getPersistentInstance(String className, String scheduleId, int trigger, String target) {
        try {
            // The class needs a no-argument constructor; a missing class, a failing constructor or
            // a class that is not a notification all become IllegalArgumentException.
            SchedulerNotificationBase n = (SchedulerNotificationBase) Class.forName(className).getDeclaredConstructor().newInstance();
            n.set(scheduleId, trigger, target);
            return n;
        } catch (Exception e) {
            throw new IllegalArgumentException("No notification kind " + className + ": " + e);
        }
    }

    public static List listForScheduleId(String scheduleId) {
        return list("SELECT class_name, trigger, target FROM scheduler_notification WHERE schedule_id = ?"
            + " ORDER BY class_name, target", new Object[] {scheduleId});
    }

    public static List listForClass(String scheduleId, String className) {
        return list("SELECT class_name, trigger, target FROM scheduler_notification WHERE schedule_id = ?"
            + " AND class_name = ? ORDER BY target", new Object[] {scheduleId, className});
    }

    /** The notifications of the rows; none when the table cannot be read. */
    private static List list(String sql, Object[] args) {
        List l = new ArrayList();
        try {
            List rows = ScheduledTaskManager.query(sql, args, null);
            for (int i = 0; i < rows.size(); i++) {
                // Three selected columns make each row an Object[], and trigger is accepted as any
                // Number.
                Object[] r = (Object[]) rows.get(i);
                try {
                    l.add(getPersistentInstance((String) r[0], (String) args[0], ((Number) r[1]).intValue(), (String) r[2]));
                } catch (IllegalArgumentException e) {
                    // A row of an unknown kind is skipped, so the remaining rows still load.
                    if (atraceLog.if_trace(traceHandle, 1))
                        atraceLog.log_str(traceHandle, "skipping notification of " + args[0] + ": " + e.getMessage(), 0);
                }
            }
        } catch (Exception e) {
            // A failed read, or any other failure partway through the loop, returns whatever was
            // collected so far, possibly nothing.
            if (atraceLog.if_trace(traceHandle, 1))
                atraceLog.log_str(traceHandle, "cannot read notifications of " + args[0] + ": " + e, 0);
        }
        return l;
    }
}
