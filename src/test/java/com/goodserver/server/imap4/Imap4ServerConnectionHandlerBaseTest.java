/*
 * Starts the IMAP server from a temporary config naming TestService, TestHandler and a free port,
 * then talks to it over a raw socket. TestHandler accepts a login only with password secret,
 * reports one message on SELECT and serves the static message for FETCH. The test builds a
 * two-part message, a text part and a 3-byte audio part in base64. It checks the exact protocol
 * lines for a pipelined bad command, a failed login, a literal login, SELECT, and a FETCH of
 * BODYSTRUCTURE and the audio part.
 */
package com.goodserver.server.imap4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.goodserver.mailservant.imap.ImapCommandResponse;
import com.goodserver.mailservant.imap.ImapFetchCommandRequest;
import com.goodserver.mailservant.imap.ImapFetchCommandResponse;
import com.goodserver.mailservant.imap.ImapFolderCommandRequest;
import com.goodserver.mailservant.imap.ImapLoginCommandRequest;
import com.goodserver.mailservant.imap.ImapSelectCommandResponse;
import com.goodserver.protocol.imap4.ExistsResponse;
import com.goodserver.protocol.imap4.ResponseStatus;
import com.goodserver.server.Server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

public class Imap4ServerConnectionHandlerBaseTest {
    /**
     * Static because the server builds the handler from its class name, so a static field is how
     * the handler reaches the message; it is set before the server starts.
     */
    static MimeMessage message;

    public static class TestService extends Imap4Service {
        public String getName() { return "test"; }
        public String getDisplayName() { return "Test IMAP"; }
        public int getDefaultMaxSessions() { return 2; }
    }

    public static class TestHandler extends Imap4ServerConnectionHandlerBase {
        public void doLogin(ImapLoginCommandRequest request, ImapCommandResponse response) {
            response.setStatus("secret".equals(request.getPassword()) ? ResponseStatus.OK : ResponseStatus.NO);
            response.setMessage("login");
        }

        public void doSelect(ImapFolderCommandRequest request, ImapSelectCommandResponse response) {
            response.set(ExistsResponse.create(1));
            response.setStatus(ResponseStatus.OK);
            response.setMessage("selected");
        }

        public void doFetch(ImapFetchCommandRequest request, ImapFetchCommandResponse response) {
            // Sequence number 1 is answered from the stored message, whatever the request asks
            // for.
            response.set(1, new MimeMessageFetchResolver(message));
            response.setStatus(ResponseStatus.OK);
            response.setMessage("fetched");
        }
    }

    @Test
    public void loginSelectFetchOverSocket() throws Exception {
        MimeMultipart mp = new MimeMultipart("mixed");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("Voice message\r\n", "us-ascii");
        MimeBodyPart audio = new MimeBodyPart();
        audio.setContent(new byte[] { 1, 2, 3 }, "audio/wav");
        audio.setHeader("Content-Transfer-Encoding", "base64");
        mp.addBodyPart(text);
        mp.addBodyPart(audio);
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setSubject("hi");
        m.setContent(mp);
        // The message is saved, written out and parsed back, so fetches see its serialized form,
        // with headers and base64 body as sent.
        m.saveChanges();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        m.writeTo(raw);
        message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray()));

        // Port 0 yields a free port number, released before Server.start binds it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        File conf = File.createTempFile("imap4", ".conf");
        conf.deleteOnExit();
        PrintWriter w = new PrintWriter(new FileWriter(conf));
        w.println("service.class=" + TestService.class.getName());
        w.println("handler.class=" + TestHandler.class.getName());
        w.println("endpoint.1.port=" + port);
        w.close();
        Server.start(new String[] { conf.getPath() });
        try (Socket s = new Socket("127.0.0.1", port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            // Autoflush only acts on println, so each print below is followed by an explicit
            // flush.
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            assertEquals("* OK IMAP4rev1 ready", in.readLine());
            // Three commands go out at once: SELECT before login is refused as BAD, the wrong
            // password gets NO, and the {3} literal gets a continuation request.
            out.print("a0 SELECT INBOX\r\na1 LOGIN joe wrong\r\na2 LOGIN {3}\r\n");
            out.flush();
            assertEquals("a0 BAD Command not valid in this state", in.readLine());
            assertEquals("a1 NO login", in.readLine());
            assertEquals("+ Ready for literal data", in.readLine());
            // The 3-byte literal is "joe" and the rest of the line, " secret", supplies the
            // password, so this login succeeds.
            out.print("joe secret\r\na3 SELECT INBOX\r\na4 FETCH 1 (BODYSTRUCTURE BODY.PEEK[2])\r\n");
            out.flush();
            assertEquals("a2 OK login", in.readLine());
            assertEquals("* 1 EXISTS", in.readLine());
            assertEquals("a3 OK [READ-WRITE] selected", in.readLine());
            // The text part is 15 bytes on 1 line ("Voice message" plus CRLF); the audio part's 3
            // bytes become 4 base64 characters, and BODY.PEEK[2] is reported as BODY[2] with a {4}
            // literal.
            assertEquals("* 1 FETCH (BODYSTRUCTURE ((\"TEXT\" \"PLAIN\" (\"CHARSET\" \"us-ascii\") NIL NIL \"7BIT\" 15 1)"
                    + "(\"AUDIO\" \"WAV\" NIL NIL NIL \"BASE64\" 4) \"MIXED\") BODY[2] {4}", in.readLine());
            // The literal has no line break of its own, so the closing parenthesis follows it on
            // the same line.
            assertEquals("AQID)", in.readLine());
            assertEquals("a4 OK fetched", in.readLine());
        } finally {
            // Stops the server even when an assertion fails, so the configured port is released.
            Server.stop();
        }
    }
}
