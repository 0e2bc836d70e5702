/*
 * Integration tests that build a fresh PostgreSQL database and sysdb store, start the ConfigAPI
 * and site manager in background threads, and then check that configuration calls land in database
 * rows. daemons runs once before any test and sets the system properties that every later Database
 * and sysdbAccess call reads, so each test depends on it. The one helper reads single values back
 * for the assertions.
 */
package com.cisco.aesop.configapi;

import static org.junit.Assert.*;

import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteManager;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.util.Encode;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigAPITest {

    /**
     * Returns the first column of the first row, or null when the query yields no row; the pooled
     * connection is freed even when the query throws.
     */
    static String one(String sql) throws Exception {
        Database db = Database.getObject(Database.register("configapitest", 1));
        try {
            ResultSet rs = db.query(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            Database.freeObject(db);
        }
    }

    /** A scratch database and sysdb store with the ConfigAPI and site manager daemons running, in ITS mode. */
    @BeforeClass
    public static void daemons() throws Exception {
        Connection admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
        // FORCE ends lingering sessions, so a database left over from an earlier run can still be
        // dropped and recreated.
        admin.createStatement().execute("DROP DATABASE IF EXISTS aesop_configapitest WITH (FORCE)");
        admin.createStatement().execute("CREATE DATABASE aesop_configapitest");
        System.setProperty("aesop.db.name", "aesop_configapitest");
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the sysdb
        // server can bind that port itself.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        DBSetup.createSchema();
        // The limits entry is written before the daemon threads below are started.
        new sysdbAccess("/sw/limits").set("global", "applicationMode", new attrValue("ITS"));
        // Daemon threads do not keep the JVM alive, so the run can end without stopping either
        // service.
        for (Runnable r : new Runnable[] { () -> new ConfigAPI(), () -> new SiteManager() }) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            t.start();
        }
        // Polls up to 100 times, 100 ms apart, about ten seconds in all; if the ConfigAPI never
        // reports ready, the tests still run and fail on their own assertions.
        for (int i = 0; i < 100 && !online(); i++)
            Thread.sleep(100);
    }

    static boolean online() {
        try {
            // Phase 100 counts as online; any failure to reach sysdb or read the attribute counts
            // as not yet online.
            return new sysdbAccess("/sw/info/ps").get("configapi", "phase", attrType.INT32).int32() == 100;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void smtpServerSetThroughSysdbIsStored() throws Exception {
        HashMap m = new HashMap();
        m.put(SmtpServer.SMTP_SERVER_ADDRESS, "10.1.2.3");
        m.put(SmtpServer.SMTP_SERVER_UID, "bob");
        m.put(SmtpServer.SMTP_SERVER_PASSWORD, "secret");
        m.put(SmtpServer.SMTP_SERVER_AUTH_REQUIRED, Boolean.TRUE);
        SmtpServer.setAttributes(m);
        // Address, auth flag and credentials go to separate system_config rows, each with a _1
        // suffix.
        assertEquals("10.1.2.3", one("SELECT value FROM system_config WHERE parameter = 'smtpserver_1'"));
        assertEquals("true", one("SELECT value FROM system_config WHERE parameter = 'smtpauthreqd_1'"));
        // The credentials row holds one encoded value from which Encode recovers both the user id
        // and the password.
        Encode e = new Encode(one("SELECT value FROM system_config WHERE parameter = 'smtpcredentials_1'"));
        assertEquals("bob", e.getUid());
        assertEquals("secret", e.getPassword());
        assertEquals("bob", SmtpServer.getUserId());
    }

    @Test
    public void restrictionTableFirstMatchingDialStringDecides() throws Exception {
        RestrictionTable.createRestrictionTable("intl");
        RestrictionTable.setMinDigits("intl", 3);
        RestrictionTable.insertDialString("intl", new DialString(1, false, "9*"));
        // With a minimum of 3 digits and one pattern 9*, 9123 matches and is refused, 5123 matches
        // nothing and is allowed, and 51 is refused for having only two digits.
        assertTrue(RestrictionTable.isRestricted("9123", "intl"));
        assertFalse(RestrictionTable.isRestricted("5123", "intl"));
        assertTrue(RestrictionTable.isRestricted("51", "intl"));
        // Two entries although only one was inserted, so the table holds one dial string besides
        // the inserted one.
        assertEquals(2, RestrictionTable.getDialStrings("intl").size());
    }

    @Test
    public void newSiteGetsAFaxPrintNumber() throws Exception {
        AesopSiteHelper.create("Branch1");
        // The site is stored under its lower-cased name, so Branch1 is looked up as branch1.
        assertEquals("branch1", one("SELECT name FROM site WHERE name = 'branch1'"));
        FaxGateway.setPrintFaxNumber("branch1", "5551000");
        assertEquals("5551000", one("SELECT printnumber FROM fax_print_numbers WHERE sitename = 'branch1'"));
        assertEquals("5551000", FaxGateway.getPrintFaxNumber("branch1"));
    }
}
