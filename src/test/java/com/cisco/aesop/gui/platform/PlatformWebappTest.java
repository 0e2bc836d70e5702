/*
 * Starts the user store, trace log and backup service in a temporary data directory, loads the
 * time zone tables into sysdb, then builds an AdminWebapp in CCM mode and logs in once as
 * administrator. Each test drives pages through http() and gives every name it creates the run
 * suffix. Most tests delete what they made. The backup test restores its own backup and checks
 * that both configuration and data come back and that the system is online afterwards. The time
 * zone tests read the tables attached at setup, both through ClockUtil and on the NTP page.
 */
package com.cisco.aesop.gui.platform;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbProducer;
import static org.junit.Assert.*;

import com.cisco.aesop.entity.AesopEntityProvider;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.vmgui.framework.AdminWebapp;
import com.cisco.wf.engine.WorkflowEngine;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pages in the admin web application: restriction tables, supervisors, the
 * script editor, the backup server and the licence list; and the time zone tables behind the NTP
 * page. Backups and restores go through the backup service's stand-in.
 */
public class PlatformWebappTest {
    static AdminWebapp app;
    static File data;
    /**
     * Up to five digits of the clock, added to every name the tests create so repeated runs don't
     * meet leftovers; for example 1234567890123 % 100000 gives "90123".
     */
    static String run = "" + System.currentTimeMillis() % 100000;

    @BeforeClass
    public static void serve() throws Exception {
        data = Files.createTempDirectory("admin").toFile();
        System.setProperty("aesop.data", data.getPath());
        System.setProperty("aesop.home", new File("").getAbsolutePath());
        UmStoreSysdb.start();
        atraceLog.serve();
        backup.BackupRestore.start();
        // The NTP country and zone tables come from the TimeZone.xml resource attached under
        // /sw/proto/ntp/conf; both time zone tests depend on this node.
        new sysdbProducer("/sw/proto/ntp/conf").node_attach(new String(Files.readAllBytes(new File(
            "src/main/resources/com/cisco/aesop/voicemail/TimeZone.xml").toPath())));
        new AesopEntityProvider().start();
        WorkflowEngine.start();
        // The administrator is created only when the user manager lacks it, so setup doesn't fail
        // on an existing account.
        if (!FndnUserFactory.getInstance().getUserManager().exists("webadmin")) {
            UmStoreSysdb.createAdministrator("webadmin", "Adm1n!pw");
        }
        app = new AdminWebapp(data);
        // CCM mode is set after the web app is built and before the login.
        new sysdbAccess("/sw/apps/gui").set("runtime", "applicationMode", new attrValue("CCM"));
        http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    /**
     * Every page goes through the shared app and its single logged-in session.
     */
    static String http(String path, String post) throws Exception {
        return app.http(path, post);
    }

    @Test
    public void restrictionTableKeepsItsDefaultPattern() throws Exception {
        String name = "rt" + run;
        http("/restrictiontables/RTableAdd.do", "submitType=ADD&addName=" + name);
        http("/restrictiontables/Config.do", "submitType=RECONFIGURE&restrictionTableName=" + name);
        // A pattern list without the default * pattern is refused. The second save keeps it after
        // 9011*, colon separated, with allowed values paired by position: 9011* No, * Yes.
        String refused = http("/restrictiontables/Config.do", "submitType=SAVE&patternsChanged=true&restrictionTableName="
                + name + "&minDigit=1&maxDigit=25&finalCallPatterns=9011*&finalAllowed=No");
        assertTrue(refused, refused.contains("The call pattern cannot be deleted"));
        http("/restrictiontables/Config.do", "submitType=SAVE&patternsChanged=true&restrictionTableName="
                + name + "&minDigit=1&maxDigit=25&finalCallPatterns=9011*:*&finalAllowed=No:Yes");
        String page = http("/restrictiontables/Config.do", "submitType=RECONFIGURE&restrictionTableName=" + name);
        // Reopening the table shows both patterns and the max digit 25 as they were stored.
        assertTrue(page, page.contains("value=\"9011*:*\"") && page.contains("name=\"maxDigit\" size=\"3\" value=\"25\""));
        http("/restrictiontables/Config.do", "submitType=DELETE&restrictionTableName=" + name);
    }

    @Test
    public void supervisorIsAddedOnceAndGetsEmployees() throws Exception {
        http("/SA/UserProfileAdd.do?submitType=RECONFIGURE", null);
        // Both users are made through the add-user form without an extension.
        for (String u : new String[] { "boss" + run, "emp" + run }) {
            http("/SA/UserProfileAdd.do", "submitType=ADD&userId=" + u + "&firstName=" + u + "&lastName=X&displayName=" + u
                 + "&nickName=&radioPE=2&primaryExtension=none&customPE=&primaryE164Number=&radioPassword=0&radioPin=0");
        }
        http("/supervisor/List.do?submitType=RECONFIGURE", null);
        String list = http("/supervisor/List.do", "submitType=ADD&addUsername=boss" + run);
        assertTrue(list, list.contains(">boss" + run + "<"));
        // A second ADD for the same user is refused with the "already a supervisor" message.
        assertTrue(http("/supervisor/List.do", "submitType=ADD&addUsername=boss" + run).contains("already a supervisor"));
        http("/supervisor/Edit.do?submitType=RECONFIGURE&editUsername=boss" + run, null);
        String reports = http("/supervisor/Edit.do", "submitType=ADDPR&editAddEmployees=emp" + run);
        assertTrue(reports, reports.contains("name=\"rowsCheck\" value=\"emp" + run + "\""));
        // After the removal the edit page is opened afresh, which checks that the removal was
        // stored and not only shown.
        http("/supervisor/Edit.do", "submitType=REMOVEPR&rowsCheck=emp" + run);
        String edit = http("/supervisor/Edit.do?submitType=RECONFIGURE&editUsername=boss" + run, null);
        assertFalse(edit, edit.contains("name=\"rowsCheck\" value=\"emp" + run + "\""));
        http("/supervisor/List.do", "submitType=DELETE&rowsCheck=boss" + run);
    }

    @Test
    public void scriptFromTheScriptsPageIsEditedAndSaved() throws Exception {
        assertTrue(http("/SA2/ScriptList.do", null).contains("/seditor/SEditor.do?submitType=NEW"));
        // NEW returns the editor page with the script as JSON in a textarea; the name untitled is
        // replaced, and every null value of a field ending in Prompt becomes AAMenu.wav.
        String json = text(http("/seditor/SEditor.do?submitType=NEW", null)).replace("untitled", "aa" + run)
                .replace("Prompt\":null", "Prompt\":\"AAMenu.wav\"");
        // code 1 in the AJAX reply stands for a saved script.
        assertTrue(http("/seditor/SEditorAJAX.do", "submitType=SAVE&data=" + URLEncoder.encode(json, "UTF-8")).contains("\"code\":1"));
        String edit = "/seditor/SEditor.do?submitType=EDIT&scriptName=aa" + run + ".aef";
        assertTrue(http("/SA2/ScriptList.do", null).contains(edit));
        // Every AAMenu.wav is replaced; checking goodbyePrompt afterwards shows the edited script
        // was saved and read back.
        json = text(http(edit, null)).replace("AAMenu.wav", "AAOther.wav");
        http("/seditor/SEditorAJAX.do", "submitType=SAVE&data=" + URLEncoder.encode(json, "UTF-8"));
        assertTrue(text(http(edit, null)).contains("\"goodbyePrompt\":\"AAOther.wav\""));
    }

    /**
     * (?s) lets .* cross line breaks, and both .* are greedy, so the page is cut down to what lies
     * between the last <textarea ...> tag and the last </textarea>. Only &quot; is unescaped, so
     * the JSON can be edited and posted back. With no textarea nothing matches and the whole page
     * is returned.
     */
    static String text(String editor) {
        return editor.replaceAll("(?s).*<textarea[^>]*>(.*)</textarea>.*", "$1").replace("&quot;", "\"");
    }

    @Test
    public void backupServerIsStoredAndLicencesStayRefused() throws Exception {
        http("/SA/BUSProfile.do", "submitType=save&serverurl=ftp://127.0.0.1/bk&userid=bk&password=p&confpass=p&revisions=4");
        String page = http("/SA/BUSProfile.do", null);
        assertTrue(page, page.contains("value=\"ftp://127.0.0.1/bk\"") && page.contains("name=\"revisions\" size=\"5\" value=\"4\""));
        String lic = http("/platform/license/LicenseList.do", null);
        // The licence page must answer 200 with a Feature column but no cell of digits, a slash
        // and digits, such as <td>5/10</td>.
        assertTrue(lic, lic.startsWith("200") && lic.contains("Feature") && !lic.matches("(?s).*<td>\\d+/\\d+</td>.*"));
    }

    @Test
    public void timeZoneBelongsToItsCountry() {
        // Lookups ignore case here: lowercase "europe/paris" and "fr" find the same country
        // object, each zone has one comment, and an unknown zone gives null.
        NTPCountry fr = ClockUtil.getNTPCountryByTZ("europe/paris");
        assertEquals("FR", fr.getCode());
        assertSame(fr, ClockUtil.getNTPCountryByCode("fr"));
        assertEquals(fr.getZones().size(), fr.getZonecomments().size());
        assertNull(ClockUtil.getNTPCountryByTZ("Nowhere/City"));
    }

    /** Waits for the end of the backup service's request: its state, 3 when it succeeded. */
    static int ended(String request) throws Exception {
        sysdbAccess bus = new sysdbAccess("/sw/apps/BackupRestore");
        // Polls up to 300 times at 100 ms, about 30 seconds, while the state is 2 or less; the
        // final read returns whatever state is there, which may still be in progress if time ran
        // out.
        for (int i = 0; i < 300 && bus.get("operation", request, attrType.INT32).int32() <= 2; i++)
            Thread.sleep(100);
        return bus.get("operation", request, attrType.INT32).int32();
    }

    @Test
    public void backupIsRestoredFromTheHistoryAndTheSystemComesBackOnline() throws Exception {
        sysdbAccess bus = new sysdbAccess("/sw/apps/BackupRestore"), monitor = new sysdbAccess("/sw/apps/monitor");
        // The service's log and the GUI history log are pointed into this run's data directory.
        bus.set("Configuration", "LogFileName", new attrValue(new File(data, "bus.log").getPath()));
        bus.set("Configuration", "LocalLogFileName_GUI", new attrValue(new File(data, "history.log").getPath()));
        http("/SA/BUSProfile.do", "submitType=save&serverurl=ftp://127.0.0.1/bk&userid=bk&password=p&confpass=p&revisions=4");
        String name = "bk" + run;
        // Markers for both categories: a restriction table in the configuration and a spoken name
        // file in the data, each named by the run.
        http("/restrictiontables/RTableAdd.do", "submitType=ADD&addName=" + name);
        File spoken = new File(data, "um2/user.spokenName/" + name + ".wav");
        spoken.getParentFile().mkdirs();
        Files.write(spoken.toPath(), name.getBytes());
        http("/SA/TriggerBackup.do?submitType=ONETIME", null);
        assertTrue(http("/SA/TriggerBackup.do", "submitType=startbackup&description=" + name
            + "&categories=Configuration&categories=Data").contains("The backup has started"));
        assertEquals(3, ended("start_backup"));
        // After the backup the system must not be left offline.
        assertEquals(0, monitor.get("ctrl", "offline", attrType.INT32).int32());
        String history = http("/SA/HistoricalBackups.do?operation=backup", null);
        // The history row lists both categories of the backup just taken.
        assertTrue(history, history.matches("(?s).*<td>Configuration: [^<]* <br> Data: .*"));
        // Both markers are removed before the restore, so their return can only come from the
        // backup.
        http("/restrictiontables/Config.do", "submitType=DELETE&restrictionTableName=" + name);
        spoken.delete();
        // The restore list row whose description is this backup's name: a checkbox valued with the
        // backup id, a number cell, then the name; group 1 captures the id.
        Matcher m = Pattern.compile("value=\"(\\d+)\"></td><td>\\d+</td><td>" + name + "<").matcher(http("/SA/TriggerRestore.do", null));
        assertTrue(m.find());
        http("/SA/TriggerRestore.do", "submitType=startrestore&rowsCheck=" + m.group(1) + "&categories=Configuration&categories=Data");
        assertEquals(3, ended("start_restore"));
        assertEquals(name, new String(Files.readAllBytes(spoken.toPath())));
        // After the restore the system is neither offline nor in standby: the two flags add up to
        // 0.
        assertEquals(0, monitor.get("ctrl", "offline", attrType.INT32).int32() + monitor.get("ctrl", "standby", attrType.INT32).int32());
        assertTrue(http("/restrictiontables/Config.do?submitType=RECONFIGURE", null).contains(name));
        String schedule = http("/SA/TriggerBackup.do?submitType=ADD", null);
        // A new schedule starts with an empty notifications list, shown HTML-escaped in the page.
        assertTrue(schedule, schedule.contains("&quot;notifications&quot;:[]"));
    }

    @Test
    public void traceActivityTurnedOnInThePageIsTraced() throws Exception {
        assertTrue(http("/SA2/Trace.do", null).contains("value=\"webI/back/Restore\" >"));
        // Enabling the webI/back/Restore activity on the Trace page must show it checked and make
        // Trace.log write to atrace.log in the data directory.
        http("/SA2/Trace.do", "jumpTo=enable&tracesCheck=webI/back/Restore");
        assertTrue(http("/SA2/Trace.do", null).contains("value=\"webI/back/Restore\" checked"));
        Trace.log(Trace.A_Restore, Trace.T_RESTORE, "restore traced " + run);
        String log = new String(Files.readAllBytes(new File(data, "atrace.log").toPath()));
        assertTrue(log.contains("webI/back #2 restore traced " + run));
    }

    @Test
    public void timeZonePageListsTheZonesOfACountryAndSavesOne() throws Exception {
        assertTrue(http("/SA/NTPConfig.do", null).contains("<option value=\"US\" selected=\"selected\">"));
        // %5BFR%5D is the URL-encoded [FR]; the reply holds the French zones, tab separated, in a
        // textarea.
        assertTrue(http("/SA/NTPConfig.do?P0=%5BFR%5D&C=zone", null).contains("Europe/Paris\tEurope/Paris</textarea>"));
        // Saving country FR with Europe/Paris must make that zone the selected option afterwards.
        http("/SA/NTPConfig.do", "submitType=SAVE&country=FR&zone=Europe%2FParis");
        assertTrue(http("/SA/NTPConfig.do", null).contains("<option value=\"Europe/Paris\" selected=\"selected\">"));
    }

    @Test
    public void configurationIsSaved() throws Exception {
        // Saving writes the whole configuration and must report success.
        assertTrue(http("/SA/SaveConfiguration.do", "submitType=SAVEAESOP").contains("configuration saved successfully"));
    }
}
