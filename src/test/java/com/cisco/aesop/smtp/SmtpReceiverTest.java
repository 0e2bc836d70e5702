/*
 * Runs one SmtpReceiverThread against a fresh PostgreSQL database holding two locations, then
 * talks SMTP to it over a loopback socket through the static reader and writer. serve() must run
 * before say(), because it creates those streams and consumes the greeting. The one session is
 * shared, so the order of commands inside the conversation test carries the protocol state. The
 * other two tests build Rfc822Input directly on in-memory text, with no socket, to check header
 * parsing and dot-stuffed data lines.
 */
package com.cisco.aesop.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/** The SMTP conversation of the service's receiver thread, on a scratch database and a private sysdb store. */
public class SmtpReceiverTest {
    /**
     * Client side of the single connection opened in serve(); every say() call reads from it, so
     * all SMTP tests share one session.
     */
    static BufferedReader in;
    static PrintWriter out;

    /**
     * Stores one enabled location whose extensions must be exactly three digits. The caught
     * AesopEntityException is swallowed, so setup goes on with the location stored, as the catch's
     * note says.
     */
    static void location(String id, String domain, String prefix) throws Exception {
        HashMap m = new HashMap();
        m.put("domain", domain);
        m.put("phonePrefix", prefix);
        m.put("minExtnDigits", Integer.valueOf(3));
        m.put("maxExtnDigits", Integer.valueOf(3));
        m.put("isEnabled", Boolean.TRUE);
        try {
            AesopLocationHelper.create(id, m);
        } catch (AesopEntityException e) { // stored; only the domain's DNS check failed
        }
    }

    @BeforeClass
    public static void serve() throws Exception {
        System.setProperty("aesop.sysdb.port", "1");
        Statement admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "").createStatement();
        // WITH (FORCE) ends any session still connected to the old scratch database, so a run left
        // behind by an earlier failure cannot block the drop.
        admin.execute("DROP DATABASE IF EXISTS aesop_smtptest WITH (FORCE)");
        admin.execute("CREATE DATABASE aesop_smtptest");
        // Set after the database exists and before createSchema(), so the schema is created in the
        // scratch database.
        System.setProperty("aesop.db.name", "aesop_smtptest");
        DBSetup.createSchema();
        // Constructed only for what its constructor does; the object is discarded.
        new SysdbDefaultsNode();
        location("1", "here.test", "8");
        location("2", "there.test", "9");
        AesopLocationHelper.setLocalLocation("1");
        // Port 0 lets the system pick a free port. The client connects before accept(), and the
        // pending connection waits in the backlog, so accept() returns at once with the server
        // side.
        ServerSocket ss = new ServerSocket(0);
        Socket c = new Socket("127.0.0.1", ss.getLocalPort());
        // The receiver thread owns the accepted socket; its first constructor argument is passed
        // as null.
        new SmtpReceiverThread(null, ss.accept()).start();
        in = new BufferedReader(new InputStreamReader(c.getInputStream()));
        out = new PrintWriter(c.getOutputStream(), true);
        // Discards the greeting so that the first say() reads the reply to its own command.
        in.readLine();
    }

    /**
     * Sends one command and returns the final line of its reply. Lines are ended with CR LF
     * explicitly, because println would use the platform separator. A '-' in the fourth character
     * marks a continuation line, so for "250-a" followed by "250 SIZE" the method returns "250
     * SIZE". Every reply line must therefore have at least four characters.
     */
    static String say(String line) throws Exception {
        out.print(line + "\r\n");
        out.flush();
        String r = in.readLine();
        while (r.charAt(3) == '-')
            r = in.readLine();
        return r;
    }

    @Test
    public void commandsAcceptedAndRefusedByTheirRules() throws Exception {
        // MAIL before any HELO is refused as a bad sequence (503).
        assertTrue(say("MAIL FROM:<9200@there.test>").startsWith("503 "));
        assertEquals("250 SIZE", say("HELO peer.test"));
        // A sender in a domain that matches no location gets 554 5.1.8, and no sender is recorded.
        // The following RCPT therefore fails with 503.
        assertTrue(say("MAIL FROM:<9200@nowhere.test>").startsWith("554 5.1.8"));
        assertTrue(say("RCPT TO:<8100@here.test>").startsWith("503 "));
        // RSET clears the transaction so that MAIL can be given again.
        assertEquals("250 ok", say("RSET"));
        assertEquals("250 ok", say("MAIL FROM:<9200@there.test>"));
        // A recipient in a domain that is not local (far.test) gets 553 5.1.2, while the
        // transaction stays open for the next RCPT.
        assertTrue(say("RCPT TO:<8100@far.test>").startsWith("553 5.1.2"));
        assertEquals("250 ok", say("RCPT TO:<8100@here.test>"));
        assertTrue(say("DATA").startsWith("354 "));
        // Header, blank line, body and the lone "." go out in one write, and only the final reply
        // is read. Mail without a voice-message content type is refused with 551 5.6.1 after the
        // data.
        assertTrue(say("Subject: plain mail\r\n\r\nhello\r\n.").startsWith("551 5.6.1"));
        assertTrue(say("QUIT").startsWith("221 "));
    }

    @Test
    public void vpimContentTypeNeedsBoundary() throws Exception {
        // Parses only the header block up to the blank line. The StringWriter discards anything
        // written back, and the third argument is null.
        MessageHeaders h = new Rfc822Input(new BufferedReader(new StringReader(
            "Content-Type: Multipart/Voice-Message; Version=2.0; Boundary=\"b1\"\r\nImportance: High\r\n\r\n")),
            new PrintWriter(new StringWriter()), null).processHeaders();
        // A Multipart/Voice-Message type marks the message as VPIM, and "Importance: High" marks
        // it urgent.
        assertTrue(h.isVpim() && h.isUrgent());
        // The boundary comes back with "--" in front, as it appears on delimiter lines in the
        // body.
        assertEquals("--b1", h.getBoundary());
        // An audio part with binary transfer encoding does not count as base64 audio.
        assertFalse(new Rfc822Input(new BufferedReader(new StringReader(
            "Content-Type: audio/32KADPCM\r\nContent-Transfer-Encoding: binary\r\n\r\n")),
            new PrintWriter(new StringWriter()), null).processHeaders().isBase64Audio());
        try {
            new Rfc822Input(new BufferedReader(new StringReader("Content-Type: Multipart/Voice-Message\r\n\r\n")),
                new PrintWriter(new StringWriter()), null).processHeaders();
            // Reached only if processHeaders() did not throw, so the test fails when the boundary
            // check is skipped.
            assertTrue(false);
        } catch (SmtpException e) {
            assertTrue(e.getMessage().indexOf("missing boundary") != -1);
        }
    }

    @Test
    public void dotStuffedLineIsKeptAndDoesNotEndTheData() throws Exception {
        // The test expects readLine() to return the ".." line unchanged and to keep reading after
        // it: "b" is still returned as the third line.
        Rfc822Input r = new Rfc822Input(new BufferedReader(new StringReader("a\r\n..\r\nb\r\n.\r\n")),
            new PrintWriter(new StringWriter()), null);
        assertEquals("a", r.readLine());
        assertEquals("..", r.readLine());
        assertEquals("b", r.readLine());
    }
}
