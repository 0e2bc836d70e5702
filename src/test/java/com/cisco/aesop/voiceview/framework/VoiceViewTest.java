/*
 * Runs the VoiceView webapp in embedded Tomcat against a sysdb server and a fake phone built on
 * the JDK HTTP server, then drives it as a phone would through phoneGet. The fake phone answers
 * DeviceInformationX with number 5001 and model CP-7970G. It answers CGI/Execute with a response
 * item or an error, depending on the Authorization header. The offline switch, the disabled
 * service and the fallback URL are put back in finally blocks, so later tests see the started
 * configuration. Some tests call the date picker, list actions and push parser directly rather
 * than over HTTP.
 */
package com.cisco.aesop.voiceview.framework;

import static org.junit.Assert.*;

import com.cisco.aesop.psinfra.core.CiscoIPPhoneResponseParser;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.psinfra.phone.OpenRxChannelAction;
import com.cisco.aesop.psinfra.phone.ResponseItem;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbServer;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voiceview.cli.phoneauthentication_fallbackurl;
import com.cisco.aesop.voiceview.cli.voiceview_enable;
import com.cisco.aesop.voiceview.core.VoiceMailMessage;
import com.cisco.aesop.voiceview.framework.datepicker.DatePickerAction;
import com.cisco.aesop.voiceview.framework.datepicker.DatePickerForm;
import com.cisco.aesop.voiceview.framework.voicemail.ListVMAction;
import com.cisco.aesop.voiceview.framework.voicemail.PlaySequentialVMAction;
import com.cisco.aesop.voiceview.framework.voicemail.VoiceMailForm;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Scanner;

import javax.servlet.http.HttpSession;

import org.apache.catalina.startup.Tomcat;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The VoiceView webapp in embedded Tomcat, asked by a phone whose DeviceInformationX and
 * CGI/Execute pages this test serves.
 */
public class VoiceViewTest {
    /**
     * Base URL of the embedded Tomcat, set once in serve and used by every phoneGet call.
     */
    static String host;
    /**
     * Session cookie as name=value, taken from the latest Set-Cookie and sent back on later
     * requests; under JUnit 4 each test method gets a new instance, so it starts as null.
     */
    String cookie;

    /**
     * The declared length is the UTF-8 byte count, not the string length, so it matches what is
     * written; closing the exchange ends the response.
     */
    static void answer(HttpExchange x, String xml) throws java.io.IOException {
        byte[] b = xml.getBytes("UTF-8");
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    @BeforeClass
    public static void serve() throws Exception {
        File data = Files.createTempDirectory("voiceview").toFile();
        System.setProperty("aesop.data", data.getPath());
        // Binds port 0 only to learn a free port number, then closes the socket so the sysdb
        // server can bind that port.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        sysdbServer.start();
        // Port 0 again; the phone's actual port is read back from the server address and published
        // as aesop.phone.port.
        HttpServer phone = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        phone.createContext("/DeviceInformationX", x -> answer(x, "<DeviceInformation><MACAddress>0011AABBCCDD</MACAddress>"
            + "<phoneDN>5001</phoneDN><modelNumber>CP-7970G</modelNumber></DeviceInformation>"));
        // the phone accepts pushes with the credentials u:p (Basic dTpw) only
        phone.createContext("/CGI/Execute", x -> answer(x, "BASIC dTpw".equals(x.getRequestHeaders().getFirst("Authorization"))
            ? "<CiscoIPPhoneResponse><ResponseItem Status=\"0\" Data=\"20480\" URL=\"RTPRx:h::\"/></CiscoIPPhoneResponse>"
            : "<CiscoIPPhoneError Number=\"4\"/>"));
        phone.start();
        System.setProperty("aesop.phone.port", String.valueOf(phone.getAddress().getPort()));
        MailboxManager.shutdown(0); // online
        MailboxManager.enableVM();
        Tomcat tomcat = new Tomcat();
        tomcat.setPort(0);
        tomcat.setBaseDir(new File(data, "tomcat").getPath());
        tomcat.addWebapp("/voiceview", new File("webapps/voiceview").getAbsolutePath());
        tomcat.start();
        host = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
    }

    String phoneGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/voiceview" + path).openConnection();
        c.setRequestProperty("x-CiscoIPPhoneModelName", "CP-7970G");
        c.setRequestProperty("Accept-Language", "en");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // Redirects are not followed, so a 302 and its Location reach the caller, as the
        // fallback-URL test needs.
        c.setInstanceFollowRedirects(false);
        // Reading a header sends the request; only the name=value part before the first semicolon
        // is kept as the cookie.
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        // For status 400 or above getInputStream throws, so the body is read from the error stream
        // instead.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes the whole body one token; an empty body leaves hasNext false and
        // adds nothing.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String to = c.getHeaderField("Location");
        // Status, Location and body are joined with no separator, for example "302" followed by
        // the redirect URL, or "200UNAUTHORIZED" for a 200 whose body is UNAUTHORIZED.
        return c.getResponseCode() + (to != null ? to : "") + (s.hasNext() ? s.next() : "");
    }

    @Test
    public void loginPageAsksForThePhonesNumberAndPinAtAbsoluteUrl() throws Exception {
        String page = phoneGet("/common/login.do");
        assertTrue(page, page.startsWith("200") && page.contains("<CiscoIPPhoneInput>"));
        assertTrue(page, page.contains("<QueryStringParam>username</QueryStringParam>\n<DefaultValue>5001</DefaultValue>"));
        assertTrue(page, page.contains("<InputFlags>NP</InputFlags>"));
        // (?s) lets .* run across lines; the form URL must be absolute on this host and carry the
        // session id before the query string.
        assertTrue(page, page.matches("(?s).*<URL>" + host + "/voiceview/common/login.do;jsessionid=\\w+\\?submitType=LOGIN</URL>.*"));
    }

    @Test
    public void wrongPinGivesTheLoginFailedText() throws Exception {
        // The first request opens the session whose cookie the login submission then carries.
        phoneGet("/common/login.do");
        String page = phoneGet("/common/login.do?submitType=LOGIN&username=5001&password=1");
        assertTrue(page, page.contains("<Text>Login failed. Wrong user ID or PIN.</Text>"));
        assertTrue(page, page.contains("<URL>" + host + "/voiceview/common/login.do?submitType=RELOGIN</URL>"));
    }

    @Test
    public void pagesBeforeLoginGoToLoginAndOfflineShowsExitKey() throws Exception {
        // Before any login, the home page answers with the login input page.
        assertTrue(phoneGet("/voicemail/home.do").contains("<CiscoIPPhoneInput>"));
        MailboxManager.shutdown(1); // offline
        try {
            String page = phoneGet("/voicemail/home.do");
            assertTrue(page, page.contains("<Text>The voice mail system is offline.</Text>") && page.contains("<URL>SoftKey:Exit</URL>"));
        } finally {
            MailboxManager.shutdown(0);
        }
    }

    @Test
    public void serviceSwitchedOffInTheCliAnswers404() throws Exception {
        new voiceview_enable().noeval(null, null, "no", null, null, null);
        try {
            assertTrue(phoneGet("/common/login.do").startsWith("404"));
        } finally {
            new voiceview_enable().noeval(null, null, "default", null, null, null);
        }
        // Once the default is restored, the login page answers 200 again.
        assertTrue(phoneGet("/common/login.do").startsWith("200"));
    }

    @Test
    public void datePickerMonthKeepsItsDaysAndYearFromTheRequestDate() throws Throwable {
        DatePickerForm form = new DatePickerForm();
        // Request and reference dates are both 30 June 2025; as asserted, picking month 2 yields
        // 28 February 2026, a year later, with the day now 28.
        form.setRequestTime(new GregorianCalendar(2025, Calendar.JUNE, 30));
        form.setReferenceTime(new GregorianCalendar(2025, Calendar.JUNE, 30));
        form.setSubmitType("SELECTMONTH");
        form.setUniqueId("2"); // February, so next year
        new DatePickerAction().doPerform(null, form, null, null, new SessionProperties());
        assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 28).getTime(), form.getReferenceTime().getTime());
        form.setSubmitType("SELECTMONTH");
        form.setUniqueId("9"); // back, then September of this year
        // This pick starts from 28 February 2026, yet the expected result is 28 September 2025:
        // day 28 is kept, but the year is set relative to the June 2025 request date, not carried
        // over from the reference.
        new DatePickerAction().doPerform(null, form, null, null, new SessionProperties());
        assertEquals(new GregorianCalendar(2025, Calendar.SEPTEMBER, 28).getTime(), form.getReferenceTime().getTime());
    }

    @Test
    public void afterADeleteNextPlaysTheFollowingMessageAndPrevTheOneBefore() throws Exception {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        // A proxy HttpSession backed by attrs: getAttribute reads the map, setAttribute writes it,
        // and every other method returns null. The map is shared by both runs of the loop.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
            (proxy, m, a) -> m.getName().equals("getAttribute") ? attrs.get(a[0]) : m.getName().equals("setAttribute") ? attrs.put((String) a[0], a[1]) : null);
        for (String movement : new String[] {"ADD1", "MINUS1"}) {
            // Each run uses fresh messages; the form and sesProp get their own list copies holding
            // the same objects, so assertSame can compare identities.
            ArrayList<VoiceMailMessage> mails = new ArrayList<VoiceMailMessage>();
            for (int i = 0; i < 5; i++) mails.add(new VoiceMailMessage());
            SessionProperties sesProp = new SessionProperties();
            sesProp.setFilteredVoicemails(new ArrayList<VoiceMailMessage>(mails));
            VoiceMailForm form = new VoiceMailForm();
            form.setAllVoicemails(new ArrayList<VoiceMailMessage>(mails));
            form.setFilteredVoicemailsSize(5);
            form.setListType(10);
            form.setPageNumber(1);
            form.setSeqNo(2); // the third message was deleted while playing
            form.setMasterListDirty(1);
            form.setMovement(movement);
            try {
                // The action must end by throwing VVRedirectingTrap; returning normally fails the
                // test.
                new ListVMAction().performAfterMsgOperation(session, form, sesProp);
                fail();
            } catch (VVRedirectingTrap t) {
                // The action leaves a sequential-play form in the session, and its sequence number
                // indexes the filtered list in sesProp. With message 2 deleted, ADD1 must land on
                // the message that was at index 3 and MINUS1 on index 1.
                int next = PlaySequentialVMAction.getForm(session).getSequenceNumber();
                assertSame(movement, mails.get(movement.equals("ADD1") ? 3 : 1), sesProp.getFilteredVoicemails().get(next));
            }
        }
    }

    @Test
    public void pushAuthenticationRefusesUnknownPhonesOrSendsThemToTheFallbackUrl() throws Exception {
        String request = "/authentication/authenticate.do?UserID=u1&Password=p%261&devicename=SEP1";
        // With applicationMode not yet set to ITS, the request gets 403. With ITS but no fallback
        // URL, it gets 200 with body UNAUTHORIZED. With a fallback URL, it is redirected there
        // with the original query string, including the encoded p%261, unchanged.
        assertTrue(phoneGet(request).startsWith("403"));
        new sysdbAccess("/sw/limits").set("global", "applicationMode", new attrValue("ITS"));
        assertEquals("200UNAUTHORIZED", phoneGet(request));
        new phoneauthentication_fallbackurl().eval(null, null, Arrays.asList(new String[] {"fallback-url", "http://fb/auth"}), null, null);
        try {
            assertEquals("302http://fb/auth?UserID=u1&Password=p%261&devicename=SEP1", phoneGet(request));
        } finally {
            // Removes the fallback URL again so it does not leak into other tests.
            new phoneauthentication_fallbackurl().noeval(null, null, "no", null, null, null);
        }
    }

    @Test
    public void pushAnswersItsPortOrTheAuthenticationError() throws Exception {
        CiscoIPPhoneResponseParser good = new CiscoIPPhoneResponseParser("127.0.0.1", "u", "p");
        // The expected Data 20480 is the value the fake phone's CGI/Execute context returns when
        // the Authorization header matches.
        assertEquals(20480, ((ResponseItem) good.getCiscoIPPhoneResponse(new OpenRxChannelAction("h")).getResponseItems().get(0)).getData());
        try {
            // With password x the header does not match, the phone returns its error document, and
            // the parser throws it as CiscoIPPhoneError carrying Number 4.
            new CiscoIPPhoneResponseParser("127.0.0.1", "u", "x").getCiscoIPPhoneResponse(new OpenRxChannelAction("h"));
            fail();
        } catch (CiscoIPPhoneError e) {
            assertEquals(4, e.getNumber());
        }
    }
}
