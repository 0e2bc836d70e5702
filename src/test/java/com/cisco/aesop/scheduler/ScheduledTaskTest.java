/*
 * Checks when scheduled tasks fire next for weekly, monthly, daily and one-time recurrences, with
 * disabled periods and missing month days, and how time and date fields are parsed. The helpers
 * build calendars from year, 1-based month, day, hour and minute, and format the next firing to
 * the minute. The last case runs one due backup through the backup service and takes its
 * notification mail on a small SMTP server bound to a local port. That case needs a data
 * directory, backup and SMTP settings, and a committed task and notification before it runs the
 * due window.
 */
package com.cisco.aesop.scheduler;

import static org.junit.Assert.*;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbProducer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;

public class ScheduledTaskTest {

    /**
     * ScheduledTask.day takes a 1-based month, as the MONTH + 1 in the every-other-day case shows.
     */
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
        // Every second week on Monday at 23:30 from Sunday 2026-01-04: on the 5th at 09:00 it
        // still fires that night; from the 6th the week of the 12th is skipped, so the 19th.
        t.setRecurrenceWeekly(2, Calendar.MONDAY, 23, 30);
        assertEquals("2026-01-05 23:30", next(t, at(2026, 1, 5, 9, 0)));
        assertEquals("2026-01-19 23:30", next(t, at(2026, 1, 6, 9, 0)));
    }

    @Test
    public void disabledDaysAndMissingMonthDaysAreSkipped() throws Exception {
        ScheduledTaskBackup t = new ScheduledTaskBackup();
        t.setStartDate(2026, 1, 1);
        // The 31st monthly, asked from 1 February: February has no 31st, so the next firing is 31
        // March.
        t.setRecurrenceMonthly(1, 31, 2, 0);
        assertEquals("2026-03-31 02:00", next(t, at(2026, 2, 1, 0, 0)));
        t.setRecurrenceDaily(1, 2, 0);
        // Daily at 02:00, asked at 03:00 on 1 February: 2 to 4 February are disabled, so 5
        // February.
        t.setDisabilityPeriod(2026, 2, 2, 2026, 2, 4);
        assertEquals("2026-02-05 02:00", next(t, at(2026, 2, 1, 3, 0)));
    }

    @Test
    public void everyOtherDayWithoutStartDateSkipsTheDayAfterAFiring() throws Exception {
        ScheduledTaskBackup t = new ScheduledTaskBackup();
        t.setRecurrenceDaily(2, 2, 0);
        Calendar fired = t.getNextFiring(at(2026, 3, 2, 0, 0)).getCalendar();
        // The day after the first firing comes from that firing's own fields; two days after it
        // must be the next run.
        Calendar dayAfter = ScheduledTask.day(fired.get(Calendar.YEAR), fired.get(Calendar.MONTH) + 1, fired.get(Calendar.DAY_OF_MONTH) + 1);
        fired.add(Calendar.DATE, 2);
        assertEquals(fired.getTime(), t.getNextFiring(dayAfter).getCalendar().getTime());
    }

    @Test(expected = TimeNotInitializedException.class)
    public void aPastOneTimeTaskRunsNoMore() throws Exception {
        ScheduledTaskBackup t = new ScheduledTaskBackup();
        t.setRecurrenceOnce(2026, 3, 1, 12, 0);
        assertEquals("2026-03-01 12:00", next(t, at(2026, 3, 1, 11, 0)));
        // Asked exactly at the one-time firing, there is no next firing and a
        // TimeNotInitializedException is thrown.
        next(t, at(2026, 3, 1, 12, 0));
    }

    @Test
    public void readDateTakesFieldsOfTimesAndDates() {
        // Fields 1 and 2 are hour and minute of "HH:mm"; 3, 4 and 5 are year, month and day of
        // "MM/dd/yyyy".
        assertEquals(9, LocalTime.readDate(1, "09:45"));
        assertEquals(45, LocalTime.readDate(2, "09:45"));
        assertEquals(2026, LocalTime.readDate(3, "12/31/2026"));
        assertEquals(12, LocalTime.readDate(4, "12/31/2026"));
        assertEquals(31, LocalTime.readDate(5, "12/31/2026"));
    }

    /** Takes one mail on an SMTP server of this machine and returns what the client wrote. */
    static String mail(ServerSocket server) throws Exception {
        Socket c = server.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
        PrintWriter out = new PrintWriter(c.getOutputStream(), true);
        StringBuilder all = new StringBuilder();
        out.print("220 relay\r\n");
        out.flush();
        for (String l; (l = in.readLine()) != null && !l.equals("QUIT");) {
            all.append(l).append('\n');
            if (l.equals("DATA")) {
                out.print("354 go\r\n");
                out.flush();
                while (!(l = in.readLine()).equals("."))
                    all.append(l).append('\n');
            }
            out.print(l.startsWith("EHLO") ? "500 no\r\n" : "250 ok\r\n");
            out.flush();
        }
        out.print("221 bye\r\n");
        c.close();
        return all.toString();
    }

    @Test
    public void dueBackupRunsThroughTheBackupServiceAndMailsItsNotification() throws Exception {
        File data = Files.createTempDirectory("sched").toFile();
        System.setProperty("aesop.data", data.getPath());
        // The backup service expects an um2 directory under the data directory.
        new File(data, "um2").mkdirs();
        backup.BackupRestore.start();
        sysdbAccess bus = new sysdbAccess("/sw/apps/BackupRestore");
        bus.set("BackupServer", "ServerURL", new attrValue("ftp://127.0.0.1/sched"));
        bus.set("Configuration", "LogFileName", new attrValue(new File(data, "bus.log").getPath()));
        bus.set("Configuration", "LocalLogFileName_GUI", new attrValue(new File(data, "history.log").getPath()));
        // Bound before the SMTP settings are written so its port can go into them.
        ServerSocket relay = new ServerSocket(0);
        // Loads the SMTP node from its resource, then points server_1 at the local relay.
        new sysdbProducer("/sw/proto/smtp").node_attach(new String(getClass().getResourceAsStream(
            "/com/cisco/aesop/configapi/SMTPNode.xml").readAllBytes()));
        new sysdbAccess("/sw/proto/smtp").set("server_1", "address", new attrValue("127.0.0.1"));
        new sysdbAccess("/sw/proto/smtp").set("server_1", "port", new attrValue("" + relay.getLocalPort()));

        ScheduledTaskBackup t = new ScheduledTaskBackup();
        t.setTaskId("sched" + System.currentTimeMillis());
        t.setCategories(" Configuration");
        t.setRecurrenceDaily(1, 2, 0);
        // The task and its mail notification are both committed, so the due run below finds them
        // in the store.
        t.commit();
        SchedulerNotificationManager.getPersistentInstance(
            "com.cisco.aesop.cue.scheduler.notif_cli.SchedulerNotificationEmail", t.getTaskId(), 1, "ops@example.com").commit();
        try {
            // The window runs from one minute before 02:00 tomorrow up to 02:00, so the daily
            // 02:00 task is due in it.
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DATE, 1);
            now.set(Calendar.HOUR_OF_DAY, 2);
            now.set(Calendar.MINUTE, 0);
            Calendar from = (Calendar) now.clone();
            from.add(Calendar.MINUTE, -1);
            // Runs on its own thread because mail blocks on accept until the notification is sent.
            new Thread(() -> ScheduledTaskManager.runDue(from, now)).start();
            String mail = mail(relay);
            assertTrue(mail, mail.contains("RCPT TO:<ops@example.com>") && mail.contains("Subject: Successful scheduled back-up"));
            assertTrue(new String(Files.readAllBytes(new File(data, "history.log").toPath())).contains("| Backup | "));
        } finally {
            // Removes the task even when an assertion fails.
            t.expunge();
        }
    }
}
