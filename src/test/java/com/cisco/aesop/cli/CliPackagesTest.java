/*
 * Runs commands of many CLI packages through Shell against a running platform. platform creates a
 * scratch PostgreSQL database and a temporary sysdb store in ITS mode, starts the ConfigAPI and
 * SiteManager daemons, attaches the sysdb nodes the commands need and loads all grammars once into
 * the shared Gram. Each test calls run with comma-separated command lines, then checks the printed
 * output and the state left in sysdb or the database, mostly undoing its change with the no form.
 * All tests share one store and one database, so whatever a test leaves behind is seen by the
 * tests that run after it.
 */
package com.cisco.aesop.cli;

import static org.junit.Assert.*;

import com.cisco.aesop.aaa.AaaConfig;
import com.cisco.aesop.cli.linux.CurlHelper;
import com.cisco.aesop.cli.security.AaaSession;
import com.cisco.aesop.configapi.ConfigAPI;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.cue.aaa.acct.cli.CueAcctSysdbAccessor;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.entity.notification.Notifiable;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.scheduler.ScheduledTaskBackup;
import com.cisco.aesop.scheduler.SchedulerNotificationManager;
import com.cisco.aesop.sitemanager.SiteManager;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.vmgui.core.SystemSettingsProvider;
import com.cisco.aesop.webapp.WebappSysdbNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** A command of each CLI package, its no form, its show command and show running-config, through the shell. */
public class CliPackagesTest {
    /**
     * Loaded once in platform; every shell that run creates uses this grammar.
     */
    static Gram g;
    /**
     * Kept across run calls within a test; run empties it first, so each result holds only that
     * call's output.
     */
    StringWriter out = new StringWriter();

    /**
     * The \A delimiter matches only at the start of input, so next returns the whole resource as
     * one string, which is attached as a node under dir.
     */
    static void attach(String dir, String res) throws Exception {
        new sysdbProducer(dir).node_attach(new Scanner(Gram.class.getClassLoader().getResourceAsStream(res)).useDelimiter("\\A").next());
    }

    /** A scratch database and sysdb store in ITS mode, with the ConfigAPI and site manager daemons and the nodes the commands use. */
    @BeforeClass
    public static void platform() throws Exception {
        // Needs a PostgreSQL server on local port 5432 with a passwordless postgres user; FORCE
        // drops the old database even while sessions are still connected to it.
        Statement admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "").createStatement();
        admin.execute("DROP DATABASE IF EXISTS aesop_clipkgtest WITH (FORCE)");
        admin.execute("CREATE DATABASE aesop_clipkgtest");
        // These properties are set before DBSetup and the daemons start, so those use the scratch
        // database, the temporary data directory and the chosen port.
        System.setProperty("aesop.db.name", "aesop_clipkgtest");
        System.setProperty("aesop.data", Files.createTempDirectory("clipkg").toString());
        // Binding port 0 yields a free port number, which is released again so the sysdb store can
        // take it.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        DBSetup.createSchema();
        // The licensed mode; web skip setup later copies it into a new system's GUI settings, as
        // webSkipSetupSetsTheLicensedModeOfANewSystemOnly expects.
        new sysdbAccess("/sw/limits").set("global", "applicationMode", new attrValue("ITS"));
        for (Runnable r : new Runnable[] { () -> new ConfigAPI(), () -> new SiteManager() }) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }
        // Polls every 100 ms, for at most about 10 s, until ConfigAPI reports phase 100; if it
        // never does, setup continues anyway and later tests fail on their own.
        for (int i = 0; i < 100 && !online(); i++)
            Thread.sleep(100);
        AaaConfig.start();
        // Nodes read by the notification security, IMAP and SNMP commands, which no started daemon
        // provides here.
        attach("/sw/apps/notification/security", "com/cisco/aesop/mgmt/voicemail/SecurityLogin.xml");
        attach("/sw/apps/notification/security", "com/cisco/aesop/mgmt/voicemail/SecurityPIN.xml");
        attach("/sw/apps/imap", "com/cisco/aesop/imap4/ConfNode.xml");
        attach("/sw/apps/imap", "com/cisco/aesop/imap4/ServiceNode.xml");
        attach("/sw/proto/snmp/mibs", "com/cisco/aesop/mgmt/snmp/snmp_CISCO_UNITY_EXPRESS_MIB/CISCO_UNITY_EXPRESS_MIB_config.xml");
        g = new Gram();
        // Paths are relative to com/cisco/aesop and get the .xml suffix when loaded.
        String[] gf = { "configapi/cli/config_cli", "cue/aaa/acct/cli/cue_acct", "cue/scheduler/notif_cli/cue_sched_notif_cli",
            "entitymanager/cli/rmt_user_cli", "imap4/cli/imap_cli", "mgmt/cli/mgmt_cli", "sitemanager/cli/sitemanager_cli", "networking/cli/networking_cli",
            "notifcli/cli/notif_cli", "webapp/cli/webapp_cli", "gui/cli/gui_cli", "cue_util/cli/cue_util_cli", "mgmt/snmp/snmp_CISCO_UNITY_EXPRESS_MIB_cli/snmp_CISCO_UNITY_EXPRESS_MIB_cli" };
        for (int i = 0; i < gf.length; i++)
            g.load(Gram.class.getClassLoader().getResourceAsStream("com/cisco/aesop/" + gf[i] + ".xml"));
    }

    /**
     * Any exception, such as the ps node not existing yet, counts as not online.
     */
    static boolean online() {
        try {
            return new sysdbAccess("/sw/info/ps").get("configapi", "phase", attrType.INT32).int32() == 100;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the comma-separated lines with answers as the user's input; returns their output. */
    String run(String answers, String lines) {
        out.getBuffer().setLength(0);
        // answers feeds the prompts commands read from the user, for example "y\n" confirms one
        // question.
        Shell sh = new Shell(g, new AaaSession(null), new BufferedReader(new StringReader(answers)), out);
        // Lines are split on commas, so no command given to run can contain a comma.
        String[] l = lines.split(",");
        for (int i = 0; i < l.length; i++)
            sh.run(l[i]);
        return out.toString();
    }

    @Test
    public void restrictionTableAndSmtpServer() throws Exception {
        // Creates a restriction table and an SMTP server, then shows both and the running-config.
        String o = run("", "conf t,restriction rt1 create,restriction rt1 min-digits 4,smtp server address 10.1.2.3 authentication none,end,"
            + "show restriction-table rt1,show smtp server,show running-config");
        assertEquals(4, RestrictionTable.getMinDigits("rt1"));
        // The SMTP line must start a line of running-config, not only appear in the show output.
        assertTrue(o, o.contains("10.1.2.3") && o.contains("\nsmtp server address 10.1.2.3"));
        // "y\n" answers yes to the confirmation one of these commands asks for.
        o = run("y\n", "conf t,no restriction rt1 min-digits,no smtp server,restriction rt1 delete,end,show running-config");
        assertFalse(o, o.contains("smtp server"));
        assertFalse(java.util.Arrays.asList(RestrictionTable.getAllRestrictionTableNames()).contains("rt1"));
    }

    @Test
    public void imapAccountingEvent() throws Exception {
        String o = run("", "conf t,aaa accounting event,imap,end,show running-config");
        // The imap line is written indented one space under its aaa accounting event parent.
        assertTrue(o, o.contains("\naaa accounting event\n imap\n"));
        run("", "conf t,aaa accounting event,no imap");
        // The no form inside the submode clears the IMAP event flag to 0.
        assertEquals(0, CueAcctSysdbAccessor.getEventImap());
    }

    @Test
    public void backupNotification() throws Exception {
        // Task 7 must exist before backup schedule 7 can take notifications.
        ScheduledTaskBackup t = new ScheduledTaskBackup();
        t.setTaskId("7");
        t.setRecurrenceDaily(1, 2, 0);
        t.commit();
        // Notifications are listed per task id and per notification class name.
        String email = "com.cisco.aesop.cue.scheduler.notif_cli.SchedulerNotificationEmail";
        run("", "conf t,backup schedule 7,backup notification on failure email ops@b.test");
        assertEquals(1, SchedulerNotificationManager.listForClass("7", email).size());
        run("", "conf t,backup schedule 7,no backup notification on failure email ops@b.test");
        assertEquals(0, SchedulerNotificationManager.listForClass("7", email).size());
    }

    @Test
    public void remoteUserCache() throws Exception {
        // A disabled remote cache is written to running-config as an explicit no line.
        String o = run("", "conf t,no remote cache enable,end,show remote cache,show running-config");
        assertTrue(o, o.contains("\nno remote cache enable\n"));
        run("", "conf t,remote cache enable");
        assertTrue(UserHelper.isCacheEnabled());
    }

    @Test
    public void remoteUserWithoutPhoneNumberHasNoPhoneNumberLine() throws Exception {
        UmStoreSysdb.start();
        String o = run("", "conf t,network location id 78,email domain b78.test,enable,end location,remote username ru78 location 78 create,"
            + "remote username ru78 phonenumber 7801,no remote username ru78 phonenumber,end,show running-config");
        // The create line keeps its trailing space, and after the no form no phonenumber line
        // remains for the user.
        assertTrue(o, o.contains("\nremote username ru78 location 78 create \n"));
        assertFalse(o, o.contains("remote username ru78 phonenumber"));
    }

    @Test
    public void imapService() throws Exception {
        String o = run("", "conf t,service imap,maxsessions 20,end imap,end,show imap configuration,show running-config");
        // (?s) lets .* cross line ends, so the show output with Max and 20 must come before the
        // service imap block with its indented maxsessions line.
        assertTrue(o, o.matches("(?s).*Max.*20.*\nservice imap\n maxsessions 20\n.*"));
        run("", "conf t,service imap,no maxsessions");
        // The no form must put back the attribute's declared default, read with def rather than
        // fixed in the test.
        assertEquals(new sysdbAccess("/sw/apps/imap").def("conf", "maxSessions", attrType.INT32).int32(),
            new sysdbAccess("/sw/apps/imap").get("conf", "maxSessions", attrType.INT32).int32());
    }

    @Test
    public void notificationSecurity() throws Exception {
        String o = run("", "conf t,notification security login user 9,end,show notification configuration,show running-config");
        assertTrue(o, o.matches("(?s).*Login user threshold: *9.*\nnotification security login user 9\n.*"));
        run("", "conf t,no notification security login user");
        // After the no form the login user threshold reads 5.
        assertEquals(5, new sysdbAccess("/sw/apps/notification/security").get("login", "user", attrType.INT32).int32());
    }

    @Test
    public void snmpShutdownRequest() throws Exception {
        String o = run("", "conf t,snmp-server enable cueShutdownRequest,end,show snmp configuration cueShutdownRequest,show running-config");
        assertTrue(o, o.contains("\nsnmp-server enable cueShutdownRequest\n"));
        run("", "conf t,no snmp-server enable cueShutdownRequest");
        // The no form writes 0 to the enable attribute of the MIB node.
        assertEquals(0, new sysdbAccess("/sw/proto/snmp/mibs").get("CISCO-UNITY-EXPRESS-MIB", "cueShutdownRequestEnable", attrType.INT32).int32());
    }

    @Test
    public void site() throws Exception {
        String o = run("", "conf t,site name b1,hostname 10.1.2.4,end site,end,show site b1,show running-config");
        assertTrue(o, o.contains("10.1.2.4") && o.contains("\nsite name b1\n hostname 10.1.2.4\n"));
        o = run("", "conf t,no site name b1,end,show running-config");
        assertFalse(o, o.contains("site name b1"));
    }

    /** A site description the database refuses is reported to the user. */
    @Test
    public void siteDescriptionTheDatabaseRefuses() throws Exception {
        Statement db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/aesop_clipkgtest", "postgres", "").createStatement();
        // The constraint allows descriptions of at most 7 characters, so "branch-two" (10) is
        // refused, and its name must reach the user; finally drops it so later site tests can
        // save.
        db.execute("ALTER TABLE site ADD CONSTRAINT short_description CHECK (length(description) < 8)");
        try {
            String o = run("", "conf t,site name b2,description branch-two,end site,no site name b2,end");
            assertTrue(o, o.contains("short_description"));
        } finally {
            db.execute("ALTER TABLE site DROP CONSTRAINT short_description");
        }
    }

    @Test
    public void notificationDeviceOfUnknownUser() throws Exception {
        String o = run("", "conf t,user nosuch profile vmNotif email address a@b.test,end,show notification profiles user nosuch");
        // For an unknown user the configure command prints the owner error and the show command
        // the user error, and nothing else is printed.
        assertEquals("Owner nosuch not found\nUser nosuch does not exist\n", o);
    }

    @Test
    public void notificationScheduleMarksTheHalfHoursInsideTheRange() throws Exception {
        // A sysdb node for sched1 under /sw/local/users lets getLocalUser find the user that gets
        // the vmNotif profile.
        new sysdbProducer("/sw/local/users/sched1");
        ((Notifiable) UserHelper.getLocalUser("sched1")).createNotificationProfile("vmNotif");
        run("", "conf t,user sched1 profile vmNotif email schedule day 2 active from 18:45 to 20:45");
        // The command's day 2 is read back through getScheduleForDay(1).
        String day = ((Notifiable) UserHelper.getLocalUser("sched1")).getNotificationProfile("vmNotif").getDevice(32).getSchedule().getScheduleForDay(1);
        // Each character is a half-hour mark from midnight, so index 36 is 18:00 and 42 is 21:00;
        // the marks 19:00 to 20:30 lie inside 18:45–20:45 and read A, while 18:00, 18:30 and 21:00
        // read I.
        assertEquals(day, "IIAAAAI", day.substring(36, 43));
    }

    @Test
    public void webappControlNeedsIvrLicence() throws Exception {
        new WebappSysdbNode();
        // The webapp node must exist for the command to reach the licence check, and its refusal
        // must be the whole output.
        assertEquals("Operation not allowed with current installed license \n", run("", "stop webapp name hello"));
    }

    @Test
    public void webSkipSetupSetsTheLicensedModeOfANewSystemOnly() throws Exception {
        new SystemSettingsProvider();
        sysdbAccess gui = new sysdbAccess("/sw/apps/gui");
        // A new system's GUI mode reads NONE; web skip setup then sets it to ITS from /sw/limits,
        // but leaves a mode already set, such as CCM, as it is.
        assertEquals("NONE", gui.get("runtime", "applicationMode", attrType.STR).str());
        run("", "web skip setup");
        assertEquals("ITS", gui.get("runtime", "applicationMode", attrType.STR).str());
        gui.set("runtime", "applicationMode", new attrValue("CCM"));
        run("", "web skip setup");
        assertEquals("CCM", gui.get("runtime", "applicationMode", attrType.STR).str());
    }

    @Test(timeout = 60000)
    public void hrdbCopiedToUrl() throws Exception {
        // A local HTTP server on a free port records the method and path of each request and
        // answers 201 with no body.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List got = new ArrayList();
        s.createContext("/", x -> {
            got.add(x.getRequestMethod() + " " + x.getRequestURI());
            // The request body is read to the end before responding, so the client's upload
            // completes.
            x.getRequestBody().readAllBytes();
            x.sendResponseHeaders(201, -1);
            x.close();
        });
        s.start();
        String o = run("", "copy hrdb url http://127.0.0.1:" + s.getAddress().getPort() + "/cdr.csv");
        // a command that writes more error output than a pipe holds before it ends is still uploaded
        CurlHelper c = new CurlHelper("http://127.0.0.1:" + s.getAddress().getPort() + "/rows.csv", "", "");
        c.setDirection("put");
        // seq 30000 writes 168,894 bytes to standard error before the row, which is more than a
        // default 64 KiB Linux pipe holds.
        c.generateCURLPipeToCmdLine("seq 30000 >&2; echo row");
        c.startDownLoadSession(null);
        s.stop(0);
        // copy hrdb and the helper must each upload with a single PUT, in this order.
        assertEquals(o, "[PUT /cdr.csv, PUT /rows.csv]", got.toString());
    }

    @Test
    public void transfersWithAUserAndPasswordKeepThePasswordOutOfCurlsArguments() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List got = new ArrayList();
        s.createContext("/", x -> {
            String seen = "";
            // While the request is in flight, this checks the command line of every process, and
            // the password found in any of them marks the request.
            for (File p : new File("/proc").listFiles())
                try {
                    if (new String(Files.readAllBytes(new File(p, "cmdline").toPath())).contains("Pw4curl7"))
                        seen = " in arguments";
                } catch (Exception e) {
                }
            got.add(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Authorization") + seen);
            x.getResponseHeaders().set("Content-Length", "3");
            // HEAD gets only headers (-1), and only GET writes the three body bytes.
            x.sendResponseHeaders(200, x.getRequestMethod().equals("HEAD") ? -1 : 3);
            if (x.getRequestMethod().equals("GET"))
                x.getResponseBody().write(new byte[] { 1, 2, 3 });
            x.close();
        });
        s.start();
        String url = "http://127.0.0.1:" + s.getAddress().getPort();
        // Two transfers with user webu and password Pw4curl7: the spoken-name copy for location 78
        // and a web app deploy.
        String o = run("", "conf t,network location id 78,name Branch,end location,end,copy network spokenname url " + url
            + "/name.wav location id 78 username webu password Pw4curl7,deploy webapp url " + url + "/app.war name app username webu password Pw4curl7");
        s.stop(0);
        // The Basic header expected for user webu with password Pw4curl7.
        String b = "Basic d2VidTpQdzRjdXJsNw==";
        // One HEAD and two GETs, each carrying that header and none of them marked " in
        // arguments".
        assertEquals(o, "[HEAD " + b + ", GET " + b + ", GET " + b + "]", got.toString());
    }
}
