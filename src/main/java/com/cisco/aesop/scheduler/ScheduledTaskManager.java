/*
 * Runs stored scheduled tasks on a background timer and gives the scheduler package one JDBC
 * helper for its statements. start arms a daemon timer whose tick calls runDue with the previous
 * tick's time. runDue lists every task id, loads each one through loadById, and runs those whose
 * next firing has come. All SQL goes through run, which registers the shared static handle on
 * first use and takes a pooled Database unless the caller passes one.
 */
package com.cisco.aesop.scheduler;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.dbclient.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Loads scheduled tasks from the table scheduled_task, and runs the scheduler's statements.
 */
public class ScheduledTaskManager {

    private static DBHandle handle;

    /** Runs each stored task at its time from now on, looking every 30 seconds. */
    public static void start() {
        // A one-element array lets the anonymous task move the window start forward; the first
        // window begins when start is called.
        final Calendar[] checked = { Calendar.getInstance() };
        // Timer.schedule with a period runs with fixed delay, so a slow tick pushes later ticks
        // back.
        new Timer("scheduler", true).schedule(new TimerTask() {
            public void run() {
                Calendar now = Calendar.getInstance();
                runDue(checked[0], now);
                // Advancing only after runDue returns makes each window start where the last
                // ended, e.g. a tick at 10:00:30 after one at 10:00:00 asks for firings from
                // 10:00:00.
                checked[0] = now;
            }
        }, 30000, 30000);
    }

    /** Runs the tasks whose next firing after from is not after now. */
    static void runDue(Calendar from, Calendar now) {
        try {
            // Each task is loaded in its own query, so a bad row is logged and skipped while the
            // rest still run; if this id list fails, the whole tick is dropped.
            List ids = query("SELECT task_id FROM scheduled_task ORDER BY task_id", new Object[0], null);
            for (int i = 0; i < ids.size(); i++) {
                try {
                    ScheduledTask t = loadById((String) ids.get(i));
                    LocalTime next = t.getNextFiring(from);
                    // Only the first firing after from is checked, so a task runs at most once per
                    // tick, and it is given that firing time rather than now.
                    if (!next.getCalendar().after(now))
                        t.run(next.getDateTimeString("MM/dd/yyyy HH:mm"));
                } catch (TimeNotInitializedException e) {
                    // runs no more
                } catch (DBException e) {
                    System.err.println("scheduler: " + e.getMessage());
                }
            }
        } catch (DBException e) {
            System.err.println("scheduler: " + e.getMessage());
        }
    }

    public static ScheduledTask loadById(String taskId) throws DBException {
        // One selected column makes each row the raw value, here the stored byte array.
        List l = query("SELECT task FROM scheduled_task WHERE task_id = ?", new Object[] {taskId}, null);
        if (l.isEmpty())
            throw new DBException("Scheduled task " + taskId + " not found");
        return (ScheduledTask) Database.deserialize((byte[]) l.get(0));
    }

    static void update(String sql, Object[] args) throws DBException {
        run(sql, args, null, false);
    }

    /**
     * The rows: the value of a one-column row, else an Object[] of the columns. A given Database
     * is used as it is, else one is taken.
     */
    static List query(String sql, Object[] args, Database db) throws DBException {
        return run(sql, args, db, true);
    }

    private static List run(String sql, Object[] args, Database given, boolean query) throws DBException {
        Database db = given;
        PreparedStatement ps = null;
        try {
            synchronized (ScheduledTaskManager.class) {
                if (handle == null)
                    handle = Database.register(new DBSetup("scheduler", 4));
            }
            // A Database taken here belongs to this call and is freed in finally; a passed one
            // stays with the caller.
            if (db == null)
                db = Database.getObject(handle);
            ps = db.getDBConnection().prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            List l = new ArrayList();
            if (query) {
                ResultSet rs = ps.executeQuery();
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++)
                        row[i] = rs.getObject(i + 1);
                    // For example, SELECT task_id gives bare values, while SELECT class_name,
                    // trigger, target gives Object[3] rows.
                    l.add(n == 1 ? row[0] : row);
                }
            } else {
                ps.executeUpdate();
                db.commit();
            }
            return l;
        } catch (SQLException e) {
            if (db != null)
                db.rollback();
            throw new DBException(e.getMessage(), e);
        } finally {
            if (ps != null)
                try {
                    // Closing the statement also closes its ResultSet, which is not closed
                    // anywhere else.
                    ps.close();
                } catch (SQLException e) {
                    // the statement's own error, if any, is already reported
                }
            if (given == null)
                Database.freeObject(db);
        }
    }
}
