package com.cisco.aesop.scheduler;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.Database;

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

    /** The ids of all scheduled backups, through the given Database or, when null, one taken. */
    public static List listBackupSchedules(Database db) throws DBException {
        return ScheduledTaskManager.query("SELECT task_id FROM scheduled_task WHERE class_name = ? ORDER BY task_id",
            new Object[] {ScheduledTaskBackup.class.getName()}, db);
    }
}
