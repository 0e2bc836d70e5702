/*
 * Starts sysdb, the LDAP directory and an embedded Tomcat running the voicemail webapp, then
 * stores the bytes "RIFF-audio" as a PostgreSQL large object. It asks PlayAudio for that object's
 * oid and for an oid that is not stored. The first request must return status 200 with exactly
 * those bytes, and the second must return status 500. The large object is unlinked before the
 * connection closes and Tomcat stops, whatever the assertions did.
 */
package com.cisco.aesop.voicemail;

import static org.junit.Assert.*;

import com.cisco.aesop.sysdb.sysdbServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/** The voicemail web application streams a stored message through PlayAudio; an unknown one is an error. */
public class PlayAudioTest {
    @Test
    public void messageStreamsAndUnknownMessageFails() throws Exception {
        File data = Files.createTempDirectory("playaudio").toFile();
        System.setProperty("aesop.data", data.getPath());
        System.setProperty("aesop.sysdb.port", String.valueOf(MailboxManagerTest.freePort()));
        System.setProperty("aesop.ldap.port", String.valueOf(MailboxManagerTest.freePort()));
        sysdbServer.start();
        directory.LdapDirectory.start();
        Tomcat tomcat = new Tomcat();
        // Port 0 lets Tomcat take any free port; the real one is read back from the connector when
        // the request URL is built.
        tomcat.setPort(0);
        tomcat.setBaseDir(new File(data, "tomcat").getPath());
        tomcat.addWebapp("/voicemail", new File("webapps/voicemail").getAbsolutePath());
        tomcat.start();
        Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/aesop", "voicemail", "");
        // lo_from_bytea with oid 0 lets the server choose the new object's oid, which the query
        // returns in its single row.
        ResultSet r = c.createStatement().executeQuery("select lo_from_bytea(0, 'RIFF-audio')");
        r.next();
        long oid = r.getLong(1);
        try {
            String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/voicemail/PlayAudio?Message=";
            HttpURLConnection h = (HttpURLConnection) new URL(base + oid).openConnection();
            assertEquals(200, h.getResponseCode());
            // ISO-8859-1 maps each byte to one character, so the body is compared byte for byte.
            assertEquals("RIFF-audio", new String(h.getInputStream().readAllBytes(), "ISO-8859-1"));
            assertEquals(500, ((HttpURLConnection) new URL(base + "999999999").openConnection()).getResponseCode());
        } finally {
            c.createStatement().execute("select lo_unlink(" + oid + ")");
            c.close();
            tomcat.stop();
        }
    }
}
