package com.cisco.aesop.cli;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.aesop.cli.security.AaaSession;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.startup.StartupSync;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/** The network location commands through the shell, on a scratch database and a private sysdb store. */
public class NetworkingCliTest {

    @Test
    public void locationCreatedEditedShownAndDeleted() throws Exception {
        System.setProperty("aesop.sysdb.port", "1");
        Statement admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "").createStatement();
        admin.execute("DROP DATABASE IF EXISTS aesop_netclitest WITH (FORCE)");
        admin.execute("CREATE DATABASE aesop_netclitest");
        System.setProperty("aesop.db.name", "aesop_netclitest");
        DBSetup.createSchema();
        new StartupSync("smtp").arrived(StartupSync.APP_ONLINE);
        Gram g = new Gram();
        g.load(Gram.class.getClassLoader().getResourceAsStream("com/cisco/aesop/networking/cli/networking_cli.xml"));
        StringWriter out = new StringWriter();
        Shell sh = new Shell(g, new AaaSession(null), new BufferedReader(new StringReader("")), out);
        String[] l = ("conf t,network location id 77,name Branch,email domain b77.test,voicemail phone-prefix 77,"
            + "voicemail extension-length 3,voicemail encoding G726,end location,end,show running-config,show network detail location id 77").split(",");
        for (int i = 0; i < l.length; i++)
            sh.run(l[i]);
        assertTrue(out.toString(), out.toString().matches("(?s).*Email domain: *b77.test.*Maximum extension length: *3.*Phone prefix: *77.*"));
        // a new location's unset fields read back as the location's defaults, not as null
        assertTrue(out.toString(), out.toString().contains(" voicemail encoding G726\n") && !out.toString().contains("NullPointerException"));
        // a new location starts with what running-config leaves unwritten, so its lines replay on a new system
        assertFalse(out.toString(), out.toString().matches("(?s).*\n no (enable|voicemail spoken-name|voicemail vcard)\n.*"));
        // an id that extends an existing one is reported as conflicting with it
        assertTrue(AesopLocationHelper.getConflictingLocations("770").contains("77"));
        sh.run("conf t");
        sh.run("no network location id 77");
        sh.run("end");
        sh.run("show network locations configured");
        assertTrue(out.toString(), out.toString().indexOf("No locations configured") != -1);
    }
}
