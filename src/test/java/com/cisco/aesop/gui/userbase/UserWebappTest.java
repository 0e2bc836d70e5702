/*
 * Starts sysdb, LDAP, the user store and the mailbox manager in this process, makes sure two plain
 * users exist, and serves webapps/user from an embedded Tomcat on a free port. Each test is one
 * browser session held in the cookie and last fields. http() sends requests and keeps the session
 * cookie, page() puts the status code in front of the body, and upload() sends audio as the
 * recording applet does. Users with mailboxes come from mailboxUser with fresh extensions and are
 * recorded in owners, so stop() can ask the voicemail service to delete their mailboxes. Most
 * tests check that pages, downloads and uploads serve only the logged-in user's own data.
 */
package com.cisco.aesop.gui.userbase;

import static org.junit.Assert.*;

import com.cisco.aesop.mediamaster.httpclient.utility.CookieUtilities;
import com.cisco.aesop.mediamaster.httpclient.utility.UploadByteArrayCache;
import com.cisco.aesop.mediamaster.parameters.UMSVParameters;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbServer;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.security.PasswordID;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.MailboxManagerTest;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMUser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedList;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The User Options web application in embedded Tomcat, with the voicemail engine in this process:
 * a user without a mailbox logs in, opens the profile, uploads and downloads the spoken name;
 * another user's inbox, spoken name, greetings and notification devices are refused; users with mailboxes (made while the call engine is offline)
 * compose a message and view a fax.
 */
public class UserWebappTest {
    static Tomcat tomcat;
    static String base;
    /**
     * Ids of every user mailboxUser made; read by stop() to delete their mailboxes.
     */
    static LinkedList owners = new LinkedList();
    /**
     * The nanoTime remainder times ten; mailboxUser pre-increments it, so extensions differ
     * between runs and each user in a run gets the next one. For example, a remainder of 123456
     * gives 1234560, and the first user gets 1234561.
     */
    static int ext = (int) (System.nanoTime() % 1000000) * 10;
    /**
     * JUnit makes a new instance for each test, so every test starts with no session; last is the
     * latest connection, read for its status and headers.
     */
    String cookie;
    HttpURLConnection last;

    @BeforeClass
    public static void serve() throws Exception {
        File data = Files.createTempDirectory("user").toFile();
        System.setProperty("aesop.data", data.getPath());
        System.setProperty("aesop.sysdb.port", String.valueOf(MailboxManagerTest.freePort()));
        System.setProperty("aesop.ldap.port", String.valueOf(MailboxManagerTest.freePort()));
        sysdbServer.start();
        directory.LdapDirectory.start();
        UmStoreSysdb.start();
        new sysdbProducer("/sw/local");
        new sysdbAccess("/sw/local").set("SystemProfile", "URL",
            new attrValue("ldap://localhost:" + System.getProperty("aesop.ldap.port") + "/"));
        MailboxManager.getInstance();
        UserManager um = FndnUserFactory.getInstance().getUserManager();
        for (String id : new String[] {"ann", "bob"}) {
            if (!um.exists(id)) um.createUser(id).setPassword(new PasswordID("Us3r!pw9", 0));
        }
        tomcat = new Tomcat();
        // Port 0 lets Tomcat pick a free port, read back from the connector once it has started.
        tomcat.setPort(0);
        tomcat.setBaseDir(new File(data, "tomcat").getPath());
        tomcat.addWebapp("/user", new File("webapps/user").getAbsolutePath());
        tomcat.start();
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/user";
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        // Writing each owner's DN to deleteMbx asks the voicemail service to remove that mailbox.
        for (int i = 0; i < owners.size(); i++)
            new sysdbAccess("/sw/apps/Voicemail").set("deleteMbx", "ownerDn", new attrValue("/sw/local/users/" + owners.get(i)));
    }

    /** A user who logs in here, with an extension and a mailbox made while the call engine is offline. */
    static String mailboxUser(String prefix) throws Exception {
        // The id and the extension share one number; prefix "ga" with ext 1234560 gives user
        // ga1234561 with extension 1234561.
        String id = prefix + (++ext);
        FndnUserFactory.getInstance().getUserManager().createUser(id).setPassword(new PasswordID("Us3r!pw9", 0));
        sysdbAccess u = new sysdbAccess("/sw/local/users/" + id), vm = new sysdbAccess("/sw/apps/Voicemail");
        u.set("Name", "commonName", new attrValue(id));
        u.set("TelephoneNumbers", "primaryExtension", new attrValue(String.valueOf(ext)));
        // The ccn phase is set to 50 around the mailbox creation and back to 100 after it, which
        // is the offline window the comment above describes. The size is written first and the
        // owner DN second, and the create may either succeed or fail with error -1000.
        new sysdbAccess("/sw/info/ps").set("ccn", "phase", new attrValue(50));
        vm.set("createMbx", "mailboxSize", new attrValue(300));
        try {
            vm.set("createMbx", "ownerDn", new attrValue("/sw/local/users/" + id));
        } catch (xactSysdbException e) {
            assertEquals(e.getMessage(), -1000, e.errcode());
        }
        new sysdbAccess("/sw/info/ps").set("ccn", "phase", new attrValue(100));
        owners.add(id);
        return id;
    }

    static Message[] newMessages(String id) throws Exception {
        VMUser user = VMUser.getUserByDN("/sw/local/users/" + id);
        // The user is marked authenticated before the mailbox is opened; the tests expect null
        // from getNewMessages when nothing has arrived.
        user.setAuthenticated();
        return user.getPersonalMailbox(3).getNewMessages();
    }

    /** The applet's upload: the recording as the part newMessageFile of a multipart POST to url, in this session. */
    boolean upload(String url, byte[] audio) throws Exception {
        ByteArrayCache cache = new ByteArrayCache("rec");
        cache.write(audio, 0, audio.length);
        cache.close();
        UploadByteArrayCache up = new UploadByteArrayCache("newMessageFile", "SID-0", cache);
        up.setServerUrl(new URL(url));
        up.setHttpState(CookieUtilities.createHttpStateWithCookies(cookie, "127.0.0.1"));
        return up.sendMultipartPostRequest();
    }

    byte[] http(String path, byte[] post) throws Exception {
        // last is set before the request runs, so a caller can read its status and headers
        // afterwards.
        HttpURLConnection c = last = (HttpURLConnection) new URL(base + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // Writing to the output stream turns the request into a POST with the bytes as its body.
        if (post != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(post);
            out.close();
        }
        // Only the first name=value pair of Set-Cookie is kept, without attributes such as Path,
        // and a newer cookie replaces the old session.
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        // From status 400 on, the body comes from the error stream, which may be null and then
        // gives an empty array.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (in != null) in.transferTo(b);
        return b.toByteArray();
    }

    String page(String path, String post) throws Exception {
        return last(http(path, post == null ? null : post.getBytes("UTF-8")));
    }

    String last(byte[] b) throws Exception {
        // The status comes first with no separator, as in "200{...}", so tests either check
        // startsWith("200") or compare whole strings.
        return last.getResponseCode() + new String(b, "UTF-8");
    }

    @Test
    public void userLogsInSeesProfileAndKeepsSpokenName() throws Exception {
        String home = page("/Common/Login.do", "submitType=LOGIN&username=ann&password=Us3r!pw9");
        // The profile link may appear with its & escaped as &amp; or left raw.
        assertTrue(home, home.contains("/SA/UserProfile.do?submitType=RECONFIGURE&amp;id=ann")
                || home.contains("/SA/UserProfile.do?submitType=RECONFIGURE&id=ann"));
        String profile = page("/SA/UserProfile.do?submitType=RECONFIGURE&id=ann", null);
        assertTrue(profile, profile.startsWith("200") && profile.contains("UploadSpokenName.do?userid=ann"));

        byte[] audio = new byte[4000];
        // The cast wraps values modulo 256: index 40 gives 280, stored as 24.
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) (i * 7);
        assertTrue(profile, profile.contains("value=\"recordItem\"") && profile.contains("saveData(appletUrl('/UploadSpokenName.do'))"));
        assertTrue(upload(base + "/UploadSpokenName.do?userid=ann&opCode=putAudio", audio));
        http("/DownloadSpokenName.do?userid=ann&opCode=getStats", null);
        // getStats reports G711uLaw encoding, and getAudio returns the upload byte for byte.
        assertEquals("G711uLaw", last.getHeaderField("ums-stats-encoding"));
        assertTrue(Arrays.equals(audio, http("/DownloadSpokenName.do?userid=ann&opCode=getAudio", null)));
    }

    @Test
    public void anotherUsersInboxIsRefused() throws Exception {
        page("/Common/Login.do", "submitType=LOGIN&username=bob&password=Us3r!pw9");
        assertTrue(page("/VoicemailMessageInboxList.do?submitType=RECONFIGURE&id=bob", null).startsWith("200"));
        // The same session asking for another user's inbox gets 401.
        assertTrue(page("/VoicemailMessageInboxList.do?submitType=RECONFIGURE&id=ann", null).startsWith("401"));
    }

    @Test
    public void anotherUsersSpokenNameGreetingsAndNotificationsAreRefused() throws Exception {
        String ann = mailboxUser("ga"), bob = mailboxUser("gb");
        byte[] audio = com.cisco.aesop.gui.voicemail.VoiceMailWorkflowPagesTest.wav(800);
        page("/Common/Login.do", "submitType=LOGIN&username=" + bob + "&password=Us3r!pw9");
        // A plain POST of another user's spoken name answers 401 and must leave that user without
        // a spoken name.
        http("/UploadSpokenName.do?userid=" + ann, audio);
        assertEquals(401, last.getResponseCode());
        assertFalse(FndnUserFactory.getInstance().getUserManager().lookupUser(ann).hasSpokenName());
        // A greeting upload for the other user is refused, while the logged-in user's own greeting
        // is stored and comes back unchanged.
        assertFalse(upload(base + "/voicemail/UploadGreeting.do?userid=" + ann + "&greetingtype=11", audio));
        assertTrue(page("/voicemail/DownloadGreeting.do?opCode=getAudio&userid=" + ann + "&greetingtype=11", null).startsWith("401"));
        assertTrue(upload(base + "/voicemail/UploadGreeting.do?userid=" + bob + "&greetingtype=11", audio));
        assertArrayEquals(audio, http("/voicemail/DownloadGreeting.do?opCode=getAudio&userid=" + bob + "&greetingtype=11", null));
        assertTrue(page("/NotificationDeviceList.do?type=2", null).startsWith("200"));
        // Without Id the device list is the logged-in user's own and answers 200; another user's
        // Id gives 401.
        assertTrue(page("/NotificationDeviceList.do?type=2&Id=" + ann, null).startsWith("401"));
        assertTrue(page("/NotificationDevice.do?type=2&Id=" + ann + "&deviceType=32", null).startsWith("401"));
    }

    @Test
    public void composedRecordingReachesTwoRecipientsUrgentAndPrivate() throws Exception {
        String from = mailboxUser("cf"), to1 = mailboxUser("ca"), to2 = mailboxUser("cb");
        page("/Common/Login.do", "submitType=LOGIN&username=" + from + "&password=Us3r!pw9");
        String compose = page("/VoicemailComposeMessage.do?submitType=RECONFIGURE&id=" + from, null);
        assertTrue(compose, compose.contains("value=\"recordItem\"") && compose.contains("sendRecording('', this.form.recipient.value, '')"));
        // Send on the page: the typed recipients parsed, then the applet's upload to the URL the page builds
        String parsed = page("/RecipientFind.do?submitType=PARSE&recipList=" + to1 + "," + to2, null);
        // PARSE turns the comma list into entries with the 1_ prefix; an empty list gives an empty
        // recipList.
        assertEquals("200{\"recipList\":\"1_" + to1 + ",1_" + to2 + "\"}", parsed);
        assertEquals("200{\"recipList\":\"\"}", page("/RecipientFind.do?submitType=PARSE&recipList=", null));
        // The page's upload URL is parsed with empty recipients, opCode putAudio is added, and the
        // URL is parsed again with the recipients and the urgent, private and start time flags;
        // getGetMethodUrlString(false) gives the URL the upload goes to.
        UMSVParameters target = new UMSVParameters();
        target.parseAndSetUrlAndParameters(base + "/UploadMessage.do?userid=" + from + "&recipients=");
        target.addAndSet("opCode", "putAudio");
        target.parseAndSetUrlAndParameters(base + "/UploadMessage.do?userid=" + from + "&recipients=1_" + to1 + ",1_" + to2
            + "&urgent=true&private=true&starttime=0");
        byte[] audio = com.cisco.aesop.gui.voicemail.VoiceMailWorkflowPagesTest.wav(3000);
        assertTrue(upload(target.getGetMethodUrlString(false), audio));
        // Each recipient gets exactly one new message, urgent and private, with the audio
        // unchanged.
        for (String to : new String[] {to1, to2}) {
            Message[] got = newMessages(to);
            assertEquals(1, got.length);
            assertTrue(got[0].isUrgent() && got[0].isPrivate());
            assertArrayEquals(audio, got[0].getAudio());
        }
    }

    @Test
    public void aMessageIsPlayedRepliedAndSentOnlyFromItsOwnMailbox() throws Exception {
        String from = mailboxUser("mf"), to = mailboxUser("mt"), other = mailboxUser("mo");
        byte[] audio = com.cisco.aesop.gui.voicemail.VoiceMailWorkflowPagesTest.wav(3000);
        page("/Common/Login.do", "submitType=LOGIN&username=" + from + "&password=Us3r!pw9");
        assertTrue(upload(base + "/UploadMessage.do?userid=" + from + "&recipients=1_" + to, audio));
        int uid = newMessages(to)[0].getMsgUID();
        String msg = "&msgUid=" + uid, audioUrl = "/DownloadMessage.do?opCode=getAudio&messageuid=" + uid + "&userid=";

        // Dropping the cookie ends the sender's session, so the next login starts a fresh one as
        // the third user.
        cookie = null;
        page("/Common/Login.do", "submitType=LOGIN&username=" + other + "&password=Us3r!pw9");
        // The third user sees no download link or reply address for the message, gets an empty
        // body with their own id and 401 with the recipient's. They can neither forward the
        // message nor send as the recipient, so nothing reaches them.
        assertFalse(page("/VoicemailPlayMessage.do?submitType=RECONFIGURE&id=" + other + msg, null).contains("DownloadMessage.do"));
        assertFalse(page("/VoicemailReplyMessage.do?submitType=RECONFIGURE&id=" + other + msg, null).contains("value=\"" + from + "\""));
        assertEquals(0, http(audioUrl + other, null).length);
        http(audioUrl + to, null);
        assertEquals(401, last.getResponseCode());
        assertFalse(upload(base + "/UploadMessage.do?userid=" + other + "&recipients=1_" + other + "&msgtoforward=" + uid, audio));
        assertFalse(upload(base + "/UploadMessage.do?userid=" + to + "&recipients=1_" + other, audio));
        assertNull(newMessages(other));

        cookie = null;
        // The recipient, in a fresh session, can play, reply to, download and forward the message,
        // and the forward arrives.
        page("/Common/Login.do", "submitType=LOGIN&username=" + to + "&password=Us3r!pw9");
        assertTrue(page("/VoicemailPlayMessage.do?submitType=RECONFIGURE&id=" + to + msg, null).contains("DownloadMessage.do"));
        assertTrue(page("/VoicemailReplyMessage.do?submitType=RECONFIGURE&id=" + to + msg, null).contains("value=\"" + from + "\""));
        assertArrayEquals(audio, http(audioUrl + to, null));
        assertTrue(upload(base + "/UploadMessage.do?userid=" + to + "&recipients=1_" + other + "&msgtoforward=" + uid, audio));
        assertEquals(1, newMessages(other).length);
    }

    @Test
    public void faxViewConvertsEachPageOfAThreePageFax() throws Exception {
        String id = mailboxUser("fx");
        ImageWriter w = (ImageWriter) ImageIO.getImageWritersByFormatName("tiff").next();
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        ImageOutputStream out = ImageIO.createImageOutputStream(tiff);
        w.setOutput(out);
        w.prepareWriteSequence(null);
        // Three bilevel pages of widths 10, 20 and 30 written as one multi-page TIFF.
        for (int p = 1; p <= 3; p++)
            w.writeToSequence(new IIOImage(new BufferedImage(10 * p, 10, BufferedImage.TYPE_BYTE_BINARY), null, null), null);
        w.endWriteSequence();
        out.close();
        LinkedList to = new LinkedList();
        // ext still holds the extension mailboxUser just gave this test's user, so the fax goes to
        // that user.
        to.add(new VMAddress(String.valueOf(ext)));
        // a fax part is kept as the base64 text of its TIFF file
        Mailbox.sendMessage(new Message(Base64.getMimeEncoder().encode(tiff.toByteArray()), "2999", new Date(), Message.MSG_FAX), to, 0, false);
        int uid = newMessages(id)[0].getMsgUID();

        page("/Common/Login.do", "submitType=LOGIN&username=" + id + "&password=Us3r!pw9");
        String play = page("/VoicemailPlayMessage.do?submitType=RECONFIGURE&id=" + id + "&msgUid=" + uid, null);
        assertTrue(play, play.contains("Fax pages: 3"));
        String view = page("/ConvertFax.do?id=" + id + "&uid=" + uid, null);
        // Links go to pages 1 to 3 only, and each converted PNG keeps its page width of 10 × p, so
        // page 2 is 20 pixels wide.
        assertFalse(view, view.contains("&page=0") || view.contains("&page=4"));
        for (int p = 1; p <= 3; p++) {
            assertTrue(view, view.contains("&page=" + p + "\""));
            byte[] png = http("/ConvertFax.do?id=" + id + "&uid=" + uid + "&page=" + p, null);
            assertEquals(10 * p, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
        }
    }
}
