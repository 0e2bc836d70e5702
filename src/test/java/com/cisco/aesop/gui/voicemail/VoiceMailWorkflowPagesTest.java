/*
 * Starts one in-process stack shared by all tests in the class: sysdb, the LDAP directory, the
 * user-message store, the mailbox manager, the workflow engine and VoiceView configuration. It
 * then deploys webapps/admin on an embedded Tomcat and logs in once as an administrator. Tests
 * drive the admin pages through http(), which keeps one session cookie across calls and returns
 * the status code followed by the body. Some tests also read or write sysdb directly. The server,
 * the session and the data the tests create, such as call-in number 6800 and the holidays, are
 * shared between tests, and wav() builds the audio bodies sent to the upload pages.
 */
package com.cisco.aesop.gui.voicemail;

import static org.junit.Assert.*;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbServer;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.MailboxManagerTest;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The voice-mail and workflow admin pages in embedded Tomcat, with the voicemail engine and the workflow
 * engine stand-in in this process: mailboxes, greetings, prompts, schedules, holidays, call-in
 * numbers and VoiceView settings.
 */
public class VoiceMailWorkflowPagesTest {
    /**
     * Started once in serve() and stopped in stop(); all requests reach it through base.
     */
    static Tomcat tomcat;
    static String base;
    /**
     * The name=value part of the last Set-Cookie seen. It stays null until the login at the end of
     * serve(), and after that it goes with every request, so all tests run in one session.
     */
    static String cookie;

    @BeforeClass
    public static void serve() throws Exception {
        // Each run gets a fresh data directory, and the properties below are set before any server
        // starts.
        File data = Files.createTempDirectory("vmpages").toFile();
        System.setProperty("aesop.data", data.getPath());
        // Ports are taken at run time from MailboxManagerTest.freePort() rather than fixed.
        System.setProperty("aesop.sysdb.port", String.valueOf(MailboxManagerTest.freePort()));
        System.setProperty("aesop.ldap.port", String.valueOf(MailboxManagerTest.freePort()));
        // The sysdb server is started before anything below writes through sysdbAccess.
        sysdbServer.start();
        directory.LdapDirectory.start();
        UmStoreSysdb.start();
        // The account the login at the end of serve() uses.
        UmStoreSysdb.createAdministrator("vmadmin", "Adm1n!pw");
        // A producer on /sw/local is created before the set below writes into that subtree.
        new sysdbProducer("/sw/local");
        // Points the system profile at the LDAP directory started above, on the port chosen for
        // it.
        new sysdbAccess("/sw/local").set("SystemProfile", "URL",
            new attrValue("ldap://localhost:" + System.getProperty("aesop.ldap.port") + "/"));
        MailboxManager.getInstance();
        com.cisco.wf.engine.WorkflowEngine.start();
        new com.cisco.aesop.voiceview.framework.providers.ConfigurationProvider();
        // Writes 100 to the phase attribute of ccn; the mailbox test lowers it to 50 and then
        // restores 100.
        phase(100);
        tomcat = new Tomcat();
        // Port 0 lets the operating system choose, and getLocalPort() below reads the chosen port.
        tomcat.setPort(0);
        tomcat.setBaseDir(new File(data, "tomcat").getPath());
        tomcat.addWebapp("/admin", new File("webapps/admin").getAbsolutePath());
        tomcat.start();
        // Set only after Tomcat has started.
        new sysdbAccess("/sw/apps/gui").set("runtime", "applicationMode", new attrValue("CCM"));
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/admin";
        // Logs in, and the Set-Cookie of this response becomes the shared session cookie.
        http("/Common/Login.do", "submitType=LOGIN&username=vmadmin&password=Adm1n!pw");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Only Tomcat is stopped here; the servers started in serve() are not stopped by this
        // class.
        tomcat.stop();
    }

    static void phase(int p) throws Exception {
        // Writes the integer p to attribute phase of node ccn under /sw/info/ps.
        new sysdbAccess("/sw/info/ps").set("ccn", "phase", new attrValue(p));
    }

    static String http(String path, String post) throws Exception {
        // A null post makes this a GET.
        return http(path, post, null);
    }

    /** A GET, a form POST, or with a file a multipart POST of the fields in post plus sourceFile. */
    static String http(String path, String post, byte[] file) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // Every request after the login carries the session cookie.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (post != null) {
            c.setDoOutput(true);
            String body = post;
            // With a file, each name=value pair of post becomes a multipart part, split on & and
            // then on =, so names and values must contain neither character. The file follows as
            // part sourceFile named in.wav.
            if (file != null) {
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
                body = "";
                String[] f = post.split("&");
                for (int i = 0; i < f.length; i++)
                    body += "--XyZ\r\nContent-Disposition: form-data; name=\"" + f[i].split("=")[0] + "\"\r\n\r\n" + f[i].split("=")[1] + "\r\n";
                body += "--XyZ\r\nContent-Disposition: form-data; name=\"sourceFile\"; filename=\"in.wav\"\r\n\r\n";
            }
            OutputStream out = c.getOutputStream();
            // ISO-8859-1 maps each char to one byte, so the body goes out unchanged and response
            // bodies can be compared byte for byte with the audio that was sent.
            out.write(body.getBytes("ISO-8859-1"));
            if (file != null) {
                // The file bytes follow their part header raw, and the closing boundary ends the
                // body.
                out.write(file);
                out.write("\r\n--XyZ--\r\n".getBytes("ISO-8859-1"));
            }
            out.close();
        }
        String set = c.getHeaderField("Set-Cookie");
        // Only the name=value before the first ; is kept. A response without Set-Cookie leaves the
        // current cookie in place.
        if (set != null) cookie = set.split(";")[0];
        // Error statuses are read from the error stream, so their pages can still be asserted on.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes next() return the whole stream as one token; an empty body gives
        // no token.
        Scanner s = new Scanner(in, "ISO-8859-1").useDelimiter("\\A");
        // Example: a 200 page returns "200<html>...", and a 204 with no body returns just "204".
        return c.getResponseCode() + (s.hasNext() ? s.next() : "");
    }

    /** A G.711 mu-law WAV file of the given number of samples. */
    public static byte[] wav(int n) {
        // The file is 58 header bytes followed by one byte per sample, so wav(8000) gives 8058
        // bytes, one second at 8000 samples per second.
        byte[] b = new byte[58 + n];
        // The four dots are overwritten with the RIFF size by the table below.
        String h = "RIFF....WAVEfmt ";
        for (int i = 0; i < h.length(); i++) b[i] = (byte) h.charAt(i);
        // Each row holds an offset, a value and a byte width in the RIFF/WAVE header. The values
        // are RIFF size 50 + n (the total less 8), fmt chunk size 18, format tag 7, one channel,
        // 8000 samples per second, 8000 bytes per second, block align 1 and 8 bits per sample.
        int[][] fields = { { 4, 50 + n, 4 }, { 16, 18, 4 }, { 20, 7, 2 }, { 22, 1, 2 }, { 24, 8000, 4 }, { 28, 8000, 4 }, { 32, 1, 2 }, { 34, 8, 2 } };
        for (int i = 0; i < fields.length; i++)
            for (int j = 0; j < fields[i][2]; j++) b[fields[i][0] + j] = (byte) (fields[i][1] >> (8 * j));
        // A fact chunk of size 4 starts at offset 38 and the data chunk header at 50; the dots at
        // 46..49 and 54..57 are filled below.
        String d = "fact\4\0\0\0....data";
        for (int i = 0; i < d.length(); i++) b[38 + i] = (byte) d.charAt(i);
        // The fact sample count and the data size both equal n, because each sample is one byte.
        for (int j = 0; j < 4; j++) { b[46 + j] = (byte) (n >> (8 * j)); b[54 + j] = (byte) (n >> (8 * j)); }
        // Every sample byte is set to 0xff.
        for (int i = 58; i < b.length; i++) b[i] = (byte) 0xff;
        return b;
    }

    @Test
    public void mailboxAddIsRefusedWithoutLicence() throws Exception {
        // The RECONFIGURE GET loads the add form before the ADD post, as the other add flows here
        // do first.
        http("/SA/MailboxAdd.do?submitType=RECONFIGURE", null);
        String page = http("/SA/MailboxAdd.do", "submitType=ADD&mailboxId=vmadmin&mailboxDescription=x&mailboxSize=300"
            + "&mailboxMaxMsgSize=60&mailboxExpiryTime=30&playTutorial=1&pinlessLogin=0");
        // Nothing in this class activates a mailbox licence, so the page shows the refusal.
        assertTrue(page, page.contains("There is no active mailbox license"));
    }

    @Test
    public void mailboxIsShownEditedUnlockedAndDeleted() throws Exception {
        // The suffix comes from the clock, e.g. mbx123456.
        String uid = "mbx" + System.currentTimeMillis() % 1000000;
        http("/SA/UserProfileAdd.do?submitType=RECONFIGURE", null);
        // Creates the user whose sysdb path becomes the mailbox owner below.
        http("/SA/UserProfileAdd.do", "submitType=ADD&userId=" + uid + "&firstName=Mail&lastName=Box&displayName=Mail+Box"
             + "&nickName=&radioPE=2&primaryExtension=none&customPE=6100&primaryE164Number=&radioPassword=0&radioPin=0");
        // The mailbox is created directly in sysdb with phase at 50, and phase goes back to 100
        // afterwards.
        phase(50);
        sysdbAccess vm = new sysdbAccess("/sw/apps/Voicemail");
        vm.set("createMbx", "mailboxSize", new attrValue(300));
        // An xactSysdbException with code -1000 is accepted; any other code fails the assertion,
        // and no exception at all also passes.
        try {
            vm.set("createMbx", "ownerDn", new attrValue("/sw/local/users/" + uid));
        } catch (xactSysdbException e) {
            assertEquals(e.getMessage(), -1000, e.errcode());
        }
        phase(100);
        String list = http("/SA/MailboxList.do?submitType=RECONFIGURE", null);
        // The list links each mailbox to its owner, e.g. userId=mbx123456">mbx123456<.
        assertTrue(list, list.contains("userId=" + uid + "\">" + uid + "<"));
        String profile = http("/voicemail/MailboxProfile.do?submitType=RECONFIGURE&userId=" + uid, null);
        assertTrue(profile, profile.contains("name=\"mailboxDescription\""));
        // This SAVE sends no userId, so it relies on the session remembering the user that the
        // RECONFIGURE above selected.
        http("/voicemail/MailboxProfile.do", "submitType=SAVE&mailboxDescription=Front+desk&mailboxSize=300&mailboxMaxMsgSize=60"
            + "&mailboxExpiryTime=30&playTutorial=1&mailboxEnabled=on&pinlessLogin=0");
        assertTrue(http("/SA/MailboxList.do?submitType=RECONFIGURE", null).contains("Front desk"));
        byte[] audio = wav(8000);
        // The count is read before the two uploads so the check below can show that the second
        // upload replaced the first rather than adding to the count.
        int time = vm.get("stats", "greetingTime", attrType.INT32).int32();
        http("/voicemail/GreetingUpload.do", "submitType=UPLOAD&userId=" + uid + "&greetingType=11", audio);
        String up = http("/voicemail/GreetingUpload.do", "submitType=UPLOAD&userId=" + uid + "&greetingType=11", audio);
        assertTrue(up, up.contains("The greeting was uploaded."));
        assertEquals("a replaced greeting counts once", time + 1, vm.get("stats", "greetingTime", attrType.INT32).int32());
        assertTrue(http("/voicemail/GreetingList.do?submitType=RECONFIGURE&id=" + uid, null).contains("greetingtype=11\">Download"));
        // The download must return exactly the uploaded bytes: the status 200, then the audio read
        // as ISO-8859-1 text.
        String back = http("/voicemail/DownloadGreeting.do?opCode=getAudio&userid=" + uid + "&greetingtype=11", null);
        assertEquals("200" + new String(audio, "ISO-8859-1"), back);
        // The delete answers with JSON.
        String del = http("/voicemail/GreetingList.do", "submitType=EDITGREETINGDELETE&id=" + uid + "&deleteType=11");
        assertTrue(del, del.contains("\"success\":true"));
        // Rows are chosen by the owner's sysdb path. After UNLOCK the mailbox must stay listed,
        // and no not-locked message may appear.
        String unlock = http("/SA/MailboxList.do", "submitType=UNLOCK&rowsCheck=/sw/local/users/" + uid);
        assertTrue(unlock, unlock.contains(">" + uid + "<") && !unlock.contains("not locked"));
        String gone = http("/SA/MailboxList.do", "submitType=DELETE&rowsCheck=/sw/local/users/" + uid);
        assertFalse(gone, gone.contains(">" + uid + "<"));
    }

    @Test
    public void greetingUploadRefusesAnEmptyFile() throws Exception {
        // An empty byte array still sends a sourceFile part, with no content.
        String page = http("/voicemail/GreetingUpload.do", "submitType=UPLOAD&userId=vmadmin&greetingType=10", new byte[0]);
        assertTrue(page, page.contains("Zero length source file"));
    }

    @Test
    public void promptIsUploadedListedDownloadedAndDeleted() throws Exception {
        byte[] audio = wav(800);
        // Uploads 800 samples as the en_US prompt hello.wav. The later upload with a .txt name and
        // no overwrite flag is refused for its extension.
        String up = http("/SA2/UploadPrompt.do", "submitType=UPLOAD&upload=prompt&destinationFile=hello.wav&selectedLanguage=en_US&overwrite=on", audio);
        assertTrue(up, up.contains("The file was uploaded"));
        assertTrue(http("/SA2/PromptList.do", null).contains("hello.wav"));
        String down = http("/SA2/DownloadFile.do?type=prompt&language=en_US&checkboxSelection=hello.wav", null);
        assertEquals("200" + new String(audio, "ISO-8859-1"), down);
        String bad = http("/SA2/UploadPrompt.do", "submitType=UPLOAD&upload=prompt&destinationFile=hello.txt&selectedLanguage=en_US", audio);
        assertTrue(bad, bad.contains("must have an extension .wav"));
        // A post with jumpTo=delete removes the ticked file and returns the list without it.
        assertFalse(http("/SA2/PromptList.do", "jumpTo=delete&selectedLanguage=en_US&checkboxSelection=hello.wav").contains("hello.wav"));
    }

    @Test
    public void scheduleHolidayAndCallInNumberAreAddedAndListed() throws Exception {
        http("/SA3/BusinessHoursAdd.do?submitType=RECONFIGURE", null);
        // The schedule is added as Shop and listed with option value shop, and adding shop again
        // is refused as existing.
        http("/SA3/BusinessHoursAdd.do", "submitType=ADD&addScheduleName=Shop&createType=0");
        assertTrue(http("/SA3/BusinessHours.do?submitType=RECONFIGURE", null).contains("<option value=\"shop\""));
        assertTrue(http("/SA3/BusinessHoursAdd.do", "submitType=ADD&addScheduleName=shop&createType=0").contains("exists"));

        http("/SA3/HolidayAdd.do?submitType=ADDCURRENT", null);
        // The year is taken at run time, so the holiday falls in the current year.
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        http("/SA3/HolidayAdd.do", "submitType=ADD&holiday.year=" + year + "&addDate=12/25&holiday.description=Winter+day");
        assertTrue(http("/SA3/HolidaysList.do?submitType=RECONFIGURE", null).contains("Winter day"));
        // The same form with a date lacking the slash gives an error page.
        assertTrue(http("/SA3/HolidayAdd.do", "submitType=ADD&holiday.year=" + year + "&addDate=1225&holiday.description=x").contains("Error"));

        http("/SA2/TriggerProfile.do?submitType=RECONFIGURE", null);
        // Kept in one string so the second post is an exact duplicate of the first.
        String add = "submitType=ADD&triggerName=6800&appName=voicemail&language=&maxSession=2&enabled=1";
        http("/SA2/TriggerProfile.do", add);
        assertTrue(http("/SA2/TriggerList.do?submitType=RECONFIGURE", null).contains("6800"));
        assertTrue(http("/SA2/TriggerProfile.do", add).contains("That call-in number already exists."));
    }

    @Test
    public void callerInputLabelsFollowTheActionCodes() throws Exception {
        String page = http("/voicemail/CallerInput.do?submitType=RECONFIGURE&id=vmadmin", null);
        // For vmadmin, action code 5 is preselected, and its label must read Transfer to operator.
        assertTrue(page, page.contains("<option value=\"5\" selected>Transfer to operator</option>"));
    }

    @Test
    public void callHandlingSavesWithNoCallInNumbers() throws Exception {
        // Removes call-in number 6800 if another test added it, so the save runs with no call-in
        // numbers.
        http("/SA2/TriggerList.do?submitType=RECONFIGURE", null);
        http("/SA2/TriggerList.do", "submitType=DELETE&rowsCheck=6800");
        http("/SA/VMConfigure.do", null);
        // Empty trigger fields and zero sessions must save without error.
        String page = http("/SA/VMConfigure.do", "jumpTo=save&operatorVM=&triggerNameVM=&languageVM=en_US&maxSessions=0&triggerNameAG=&languageAG=en_US");
        assertTrue(page, page.contains("The changes have been saved."));
    }

    @Test
    public void holidayThatIsNoDateIsRefused() throws Exception {
        http("/SA3/HolidayAdd.do?submitType=ADDFIXED", null);
        // Month 13, day 40 is refused, and the holiday list must still load with status 200
        // afterwards.
        assertTrue(http("/SA3/HolidayAdd.do", "submitType=ADD&holiday.year=fixed&addDate=13/40&holiday.description=x").contains("not a date"));
        assertTrue(http("/SA3/HolidaysList.do?submitType=RECONFIGURE", null).startsWith("200"));
    }

    @Test
    public void fixedHolidayAddedAgainIsNotDeletedByAnEarlierTick() throws Exception {
        String add = "submitType=ADD&holiday.year=fixed&addDate=7/4&holiday.description=Summer+day";
        http("/SA3/HolidayAdd.do?submitType=ADDFIXED", null);
        http("/SA3/HolidayAdd.do", add);
        // 0704fixed is the checkbox value of the fixed 7/4 holiday, and ticking it deletes that
        // holiday.
        http("/SA3/HolidaysList.do", "submitType=deleteFixed&checkboxSelectionFixed=0704fixed");
        assertFalse(http("/SA3/HolidaysList.do?submitType=RECONFIGURE", null).contains("Summer day"));
        http("/SA3/HolidayAdd.do?submitType=ADDFIXED", null);
        http("/SA3/HolidayAdd.do", add);
        // deleteFixed with no box ticked must not reuse the earlier tick 0704fixed, so the
        // re-added holiday stays.
        http("/SA3/HolidaysList.do", "submitType=deleteFixed");
        assertTrue(http("/SA3/HolidaysList.do?submitType=RECONFIGURE", null).contains("Summer day"));
    }

    @Test
    public void voiceMailDefaultsKeepTheSystemDefaultLanguage() throws Exception {
        // The empty value is the system default, and saving language= must keep it selected.
        String selected = "<option value=\"\" selected=\"selected\">System default</option>";
        assertTrue(http("/SA/VoiceMailDefaults.do", null).contains(selected));
        http("/SA/VoiceMailDefaults.do", "submitType=SAVE&language=");
        assertTrue(http("/SA/VoiceMailDefaults.do", null).contains(selected));
    }

    @Test
    public void voiceMailReportShowsWhatItsActionFills() throws Exception {
        String page = http("/voicemail/ReportsVoiceMail.do", null);
        // The report shows the storage figure its action fills and not the other one.
        assertTrue(page, page.contains("Allocated storage") && !page.contains("Total storage"));
    }

    @Test
    public void voiceViewSavePostsTheFallbackUrlItHolds() throws Exception {
        // An empty fallbackURL must survive a save and render empty again.
        String field = "name=\"fallbackURL\" value=\"\"";
        assertTrue(http("/voiceview/Settings.do", null).contains(field));
        http("/voiceview/Settings.do", "submitType=SAVE&enable=on&idletime=10&fallbackURL=");
        assertTrue(http("/voiceview/Settings.do", null).contains(field));
    }

    @Test
    public void voiceMailMenuHasOneMwiEntry() throws Exception {
        String page = http("/Common/HomeBody.do", null);
        // Two pieces from split mean the label occurs exactly once in the page.
        assertEquals(page, 2, page.split("Message Waiting Indicators").length);
    }

    @Test
    public void voiceViewIdleTimeoutOutOfRangeIsRefused() throws Exception {
        // 99 is outside the 5 to 30 minute range the page accepts.
        String page = http("/voiceview/Settings.do", "submitType=SAVE&enable=on&idletime=99&fallbackURL=");
        assertTrue(page, page.contains("Session idle timeout should be between 5 and 30 minutes"));
    }
}
