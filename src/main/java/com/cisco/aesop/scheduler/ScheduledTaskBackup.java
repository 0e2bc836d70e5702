package com.cisco.aesop.scheduler;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;

import java.util.List;

/**
 * A scheduled backup of the given categories (space separated).
 */
public class ScheduledTaskBackup extends ScheduledTask {

    private String categories = "";

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    /**
     * Asks the backup service for a backup of the categories, as the Start Backup page does,
     * waits for its end and sends the notifications whose trigger (1 success, 2 failure,
     * 3 always) matches the outcome.
     */
    void run(String scheduledTime) {
        boolean ok = false;
        String error = "";
        try {
            sysdbAccess s = new sysdbAccess("/sw/apps/BackupRestore");
            s.set("operation", "category_list", new attrValue(categories));
            s.set("operation", "description", new attrValue(getDescription() == null ? "" : getDescription()));
            s.set("operation", "start_backup", new attrValue(1));
            int state = 1;
            for (int i = 0; i < 3600 && state <= 2; i++) {
                Thread.sleep(1000);
                state = s.get("operation", "start_backup", attrType.INT32).int32();
            }
            ok = state == 3;
            if (!ok)
                error = "Backup error code " + s.get("operation", "error_code", attrType.INT32).int32();
        } catch (Exception e) {
            error = e.toString();
        }
        List l = SchedulerNotificationManager.listForScheduleId(getTaskId());
        for (int i = 0; i < l.size(); i++) {
            SchedulerNotificationBase n = (SchedulerNotificationBase) l.get(i);
            if (n.getNotifTrigger() == 3 || n.getNotifTrigger() == (ok ? 1 : 2))
                n.sendNotification(ok, getTaskId(), scheduledTime, error);
        }
    }

    /** The ids of all scheduled backups, through the given Database or, when null, one taken. */
    public static List listBackupSchedules(Database db) throws DBException {
        return ScheduledTaskManager.query("SELECT task_id FROM scheduled_task WHERE class_name = ? ORDER BY task_id",
            new Object[] {ScheduledTaskBackup.class.getName()}, db);
    }
}
