/*
 * Base for notifications sent when a scheduled task ends, each stored as one
 * scheduler_notification row keyed by schedule id, class name, trigger and target. Instances made
 * by reflection get that key through set before commit or expunge. commit replaces the row by
 * deleting it and then inserting it. Equality and hashing both use toString, so they agree.
 */
package com.cisco.aesop.scheduler;

import com.cisco.aesop.dbclient.DBException;

/**
 * A notification sent when a scheduled task ends: to a target, on a trigger (1 success,
 * 2 failure, 3 always). Kept in the table scheduler_notification. Two notifications are equal
 * when they have the same task, kind, trigger and target.
 */
public abstract class SchedulerNotificationBase {

    /**
     * Package-private so set can fill it; the argument constructor leaves it null, and toString
     * then begins with "null".
     */
    String scheduleId;
    private String notifTarget;
    private int notifTrigger;
    private String notifTriggerString;

    public SchedulerNotificationBase() {
    }

    public SchedulerNotificationBase(String notifTarget, int notifTrigger, String notifTriggerString) {
        this.notifTarget = notifTarget;
        this.notifTrigger = notifTrigger;
        this.notifTriggerString = notifTriggerString;
    }

    public abstract void sendNotification(boolean backupSucceeded, String backupTaskId, String scheduledTime, String errorMsg);

    public abstract String describe();

    public abstract String getTypeString();

    public String getNotifTarget() {
        return notifTarget;
    }

    public int getNotifTrigger() {
        return notifTrigger;
    }

    public String getNotifTriggerString() {
        return notifTriggerString;
    }

    void set(String scheduleId, int trigger, String target) {
        this.scheduleId = scheduleId;
        notifTrigger = trigger;
        notifTarget = target;
        String[] names = {"none", "success", "failure", "always"};
        // Codes 0 to 3 get names and any other code gets its digits, e.g. 5 gives "5" and -1 gives
        // "-1".
        notifTriggerString = trigger >= 0 && trigger < names.length ? names[trigger] : String.valueOf(trigger);
    }

    public void commit() throws DBException {
        // Deleting first means committing the same notification twice leaves one row, not two.
        expunge();
        ScheduledTaskManager.update("INSERT INTO scheduler_notification (schedule_id, class_name, trigger, target)"
            + " VALUES (?, ?, ?, ?)", new Object[] {scheduleId, getClass().getName(), Integer.valueOf(notifTrigger), notifTarget});
    }

    public void expunge() throws DBException {
        ScheduledTaskManager.update("DELETE FROM scheduler_notification WHERE schedule_id = ? AND class_name = ?"
            + " AND trigger = ? AND target = ?",
            new Object[] {scheduleId, getClass().getName(), Integer.valueOf(notifTrigger), notifTarget});
    }

    public boolean equals(Object o) {
        // toString holds the type string, not the class, so the class test keeps apart two classes
        // whose type strings are equal.
        return o instanceof SchedulerNotificationBase && o.getClass() == getClass() && toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return scheduleId + "/" + getTypeString() + "/" + notifTrigger + "/" + notifTarget;
    }
}
