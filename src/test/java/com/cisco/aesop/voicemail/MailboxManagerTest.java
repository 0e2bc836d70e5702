/*
 * Starts the voicemail engine on a temporary data folder, with the sysdb server and LDAP directory
 * on free ports. Tests then drive it through /sw/apps/Voicemail sysdb nodes and direct Mailbox,
 * Message, VMDatabase and VMClient calls. Some tests change rows in PostgreSQL directly to age or
 * refile messages. createMailbox records each owner, and @AfterClass deletes those mailboxes.
 * Users and extensions come from System.nanoTime(), so tests do not collide in the shared engine.
 */
package com.cisco.aesop.voicemail;

import static org.junit.Assert.*;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbServer;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.voicemail.cli.conf_capacity;
import com.cisco.aesop.voicemail.cli.conf_language;
import com.cisco.aesop.voicemail.client.VMClient;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The voicemail engine started as the platform starts it, driven through its sysdb API and its own calls. */
public class MailboxManagerTest {
    /**
     * The Voicemail directory whose createMbx, deleteMbx and defaults nodes the tests write to.
     */
    static sysdbAccess vm;
    /**
     * Owner DNs (Strings) in creation order, collected for cleanup.
     */
    static LinkedList owners = new LinkedList();

    /**
     * Closes the probe socket so the returned port is free for a server to bind.
     */
    public static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("aesop.data", Files.createTempDirectory("vm").toString());
        // Both ports are set before the servers start so that they bind there.
        System.setProperty("aesop.sysdb.port", String.valueOf(freePort()));
        System.setProperty("aesop.ldap.port", String.valueOf(freePort()));
        sysdbServer.start();
        directory.LdapDirectory.start();
        // Made before the set on /sw/local so that SystemProfile URL can be written.
        new sysdbProducer("/sw/local");
        new sysdbAccess("/sw/local").set("SystemProfile", "URL",
            new attrValue("ldap://localhost:" + System.getProperty("aesop.ldap.port") + "/"));
        // Started after the store and directory are up and the directory URL is set.
        MailboxManager.getInstance();
        vm = new sysdbAccess("/sw/apps/Voicemail");
    }

    /** The deleteMbx node removes the mailboxes the tests made. */
    @AfterClass
    public static void deleteMailboxes() throws Exception {
        // Writes each recorded DN to the deleteMbx node.
        for (int i = 0; i < owners.size(); i++)
            vm.set("deleteMbx", "ownerDn", new attrValue((String) owners.get(i)));
        // Checks only the first owner, so at least one mailbox must have been made by the tests.
        assertEquals(0, Mailbox.getPersonalMailboxId((String) owners.get(0)) == null ? 0 : 1);
    }

    /** A user in the local store and, through the createMbx node, its mailbox; returns the mailbox id. */
    static String createMailbox(String uid, String ext, int ccnPhase) throws Exception {
        UmStoreSysdb.create(UmStoreSysdb.USERS, uid);
        sysdbAccess u = new sysdbAccess("/sw/local/users/" + uid);
        u.set("Name", "commonName", new attrValue(uid));
        u.set("TelephoneNumbers", "primaryExtension", new attrValue(ext));
        // The call-engine phase is set before creation, so the mailbox is made under that phase.
        new sysdbAccess("/sw/info/ps").set("ccn", "phase", new attrValue(ccnPhase));
        // The size goes in first, because the ownerDn write below creates the mailbox.
        vm.set("createMbx", "mailboxSize", new attrValue(300));
        // Recorded before the attempt, so cleanup also covers a creation that failed.
        owners.add("/sw/local/users/" + uid);
        try {
            // On success the write throws xactSysdbException with errcode -1000 and the new
            // mailbox id as its message. A normal return means failure, and the final return null
            // exists only because the compiler cannot see that fail() throws.
            vm.set("createMbx", "ownerDn", new attrValue("/sw/local/users/" + uid));
            fail("the mailbox id comes back as error -1000");
        } catch (xactSysdbException e) {
            assertEquals(e.getMessage(), -1000, e.errcode());
            return e.getMessage();
        }
        return null;
    }

    static Mailbox login(String uid) throws Exception {
        VMUser user = VMUser.getUserByDN("/sw/local/users/" + uid);
        return new Mailbox(user.getPersonalMailboxId(), user, 4);
    }

    static Message deliver(String ext, byte[] audio) throws Exception {
        LinkedList to = new LinkedList();
        to.add(new VMAddress(ext));
        Message m = new Message(audio, "2999", new Date(), 1);
        Mailbox.sendMessage(m, to, 1000, false);
        return m;
    }

    @Test
    public void aDeliveredMessageIsListedAndReadBack() throws Exception {
        // The extension keeps at most eight digits: for nanoTime 123456789012345 it is "89012345".
        String uid = "vmt" + System.nanoTime(), ext = String.valueOf(System.nanoTime() % 100000000);
        // with the call engine offline the mailbox is made without a licence, and voicemail is disabled
        String id = createMailbox(uid, ext, 50);
        assertTrue(MailboxManager.isVMDisabled());
        byte[] audio = new byte[4000];
        // Non-zero filler makes the byte-for-byte comparison below meaningful.
        Arrays.fill(audio, (byte) 0x55);
        deliver(ext, audio);
        Mailbox mb = login(uid);
        Message[] fresh = mb.getNewMessages();
        assertEquals(1, fresh.length);
        assertArrayEquals(audio, fresh[0].getAudio());
        // a search for messages received since yesterday finds it
        String[] since = mb.search(new int[][] {{1, Integer.MAX_VALUE}}, null, null, null,
            new Date(System.currentTimeMillis() - 86400000L), javax.mail.search.ComparisonTerm.GE);
        assertEquals(1, since == null ? 0 : since.length);
        // The per-mailbox node reports the one new message under the id that createMailbox
        // returned.
        assertEquals(1, new sysdbAccess("/sw/apps/Voicemail/mailboxes").get(id, "numNewMsgs", attrType.INT32).int32());
        // a refused value keeps its own reason
        try {
            new sysdbAccess("/sw/apps/Voicemail/mailboxes").set(id, "messageSize", new attrValue(5));
            fail();
        } catch (xactSysdbException e) {
            assertEquals(VMSysdbError.RECORDING_LENGTH, e.errcode());
        }
    }

    /** Audio read from a stream is stored whole, also when a CR LF follows the header in its first line. */
    @Test
    public void streamedAudioIsStoredWhole() throws Exception {
        // A 146-byte RIFF/WAVE file, little-endian as RIFF requires. It holds a 12-byte RIFF
        // header (size 138 = 146 - 8), an 18-byte fmt chunk with format tag 7, mono, 8000 Hz and 8
        // bits, then a data chunk of 100 bytes. 12 + 26 + 8 header bytes plus 100 data bytes give
        // 146.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(146).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(138).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(18).putShort((short) 7)
            .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).putShort((short) 0)
            .put("data".getBytes()).putInt(100);
        byte[] wav = b.array();
        // Data starts at byte 46, so this first CR LF falls 14 bytes into the audio. A first
        // "line" therefore runs past the header.
        wav[60] = '\r';
        wav[61] = '\n';
        VMDatabase db = VMDatabase.getObject();
        try {
            int oid = db.createLargeObjectFromSocketStream(new java.io.DataInputStream(new java.io.ByteArrayInputStream(wav)));
            // The buffer is larger than the file, so the returned count shows exactly how much was
            // stored.
            byte[] back = new byte[200];
            db.openLargeObject(oid);
            assertEquals(wav.length, db.readLargeObject(back));
            assertArrayEquals(wav, Arrays.copyOf(back, wav.length));
            // Rolls the large object back so that nothing is left stored.
            db.rollback();
        } finally {
            // In finally so the connection goes back to the pool even when an assertion fails.
            VMDatabase.freeObject(db);
        }
    }

    /** A full vacuum closes the pooled connections and runs while another caller holds one. */
    @Test(timeout = 60000)
    public void aFullVacuumRunsWhileAConnectionIsHeld() throws Exception {
        VMDatabase held = VMDatabase.getObject();
        // Daemon thread, so a vacuum that hangs cannot keep the JVM alive.
        Thread t = new Thread(() -> VMDatabase.vacuum(true));
        t.setDaemon(true);
        t.start();
        t.join(20000);
        // Read before the held connection is freed, so the vacuum must finish while it is still
        // held.
        boolean ended = !t.isAlive();
        VMDatabase.freeObject(held);
        assertTrue(ended);
    }

    @Test
    public void withTheSystemOnlineNoLicenceRefusesTheMailbox() throws Exception {
        UmStoreSysdb.create(UmStoreSysdb.USERS, "nolic");
        new sysdbAccess("/sw/local/users/nolic").set("Name", "commonName", new attrValue("nolic"));
        // Phase 100 instead of the 50 used elsewhere; here creation without a licence is refused.
        new sysdbAccess("/sw/info/ps").set("ccn", "phase", new attrValue(100));
        try {
            vm.set("createMbx", "ownerDn", new attrValue("/sw/local/users/nolic"));
            fail();
        } catch (xactSysdbException e) {
            assertEquals(VMSysdbError.MBX_CREATE_ERROR, e.errcode());
            // "licen" matches either spelling of licence.
            assertTrue(e.getMessage(), e.getMessage().contains("licen"));
        }
    }

    @Test
    public void messageWaitingFollowsNewMessagesAndExpiryFollowsStoreTime() throws Exception {
        String uid = "vmt" + System.nanoTime(), ext = String.valueOf(System.nanoTime() % 100000000);
        String id = createMailbox(uid, ext, 50);
        deliver(ext, new byte[800]);
        Mailbox mb = login(uid);
        assertTrue(mb.getMessageWaiting());
        // With nothing expired, the result is null rather than an empty array.
        assertNull(mb.getExpiredMessages());
        Message m = mb.getNewMessages()[0];
        mb.saveMessage(m);
        assertFalse(mb.getMessageWaiting());
        // a message stored longer ago than the mailbox's expiry time (days) is expired
        Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/aesop", "voicemail", "");
        // Moves storetime back by one day more than the expiry, in milliseconds. An expiry of 14
        // days subtracts 15 × 86400000 = 1296000000.
        c.createStatement().executeUpdate("update vm_usermsg set storetime=storetime-"
            + (mb.getExpiryTime() + 1) * 86400000L + " where mailboxid='" + id + "'");
        c.close();
        assertEquals(1, mb.getExpiredMessages().length);
    }

    /** A message whose attached message no longer exists is still counted, by its own type. */
    @Test(timeout = 20000)
    public void countsSkipAnAttachmentThatIsGone() throws Exception {
        String uid = "vmt" + System.nanoTime(), ext = String.valueOf(System.nanoTime() % 100000000);
        createMailbox(uid, ext, 50);
        Message m = deliver(ext, new byte[800]);
        Mailbox mb = login(uid);
        Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/aesop", "voicemail", "");
        java.sql.PreparedStatement ps = c.prepareStatement("update vm_message set attachedmsgid=? where messageid=?");
        ps.setString(1, "gone" + System.nanoTime());
        ps.setString(2, m.getMsgId());
        // Exactly one row must change, which confirms the delivered message now points at an
        // attachment that does not exist.
        assertEquals(1, ps.executeUpdate());
        c.close();
        MessageCounts counts = new MessageCounts(mb);
        // Must finish within the timeout and still count the message as new.
        counts.init();
        assertEquals(1, counts.getNew());
    }

    /** Erasing deleted messages also takes the ones filed in the deleted folder out of the mailbox. */
    @Test
    public void erasingDeletedMessagesEmptiesTheDeletedFolder() throws Exception {
        String uid = "vmt" + System.nanoTime(), ext = String.valueOf(System.nanoTime() % 100000000);
        String id = createMailbox(uid, ext, 50);
        deliver(ext, new byte[800]);
        Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/aesop", "voicemail", "");
        // Files every row of the mailbox in folder 2 directly; eraseDeletedMessages() must then
        // leave none.
        c.createStatement().executeUpdate("update vm_usermsg set folder=2 where mailboxid='" + id + "'");
        login(uid).eraseDeletedMessages();
        java.sql.ResultSet rs = c.createStatement().executeQuery("select count(*) from vm_usermsg where mailboxid='" + id + "'");
        rs.next();
        assertEquals(0, rs.getInt(1));
        c.close();
    }

    /** A greeting longer than the mailbox's free space is refused as mailbox full. */
    @Test
    public void aGreetingLargerThanTheFreeSpaceIsRefused() throws Exception {
        String uid = "vmt" + System.nanoTime(), ext = String.valueOf(System.nanoTime() % 100000000);
        createMailbox(uid, ext, 50);
        Mailbox mb = login(uid);
        try {
            // Asks for one more than the free space, scaled by 8000. A free space of 300 gives 301
            // × 8000 = 2408000.
            mb.saveRecording(0, 10, (mb.getFreeSpace() + 1) * 8000);
            fail();
        } catch (VMException e) {
            assertEquals("Mailbox full", e.getMessage());
        }
    }

    @Test
    public void aClientReadsTheMailboxThroughAnInterfaceSession() throws Exception {
        String uid = "vmt" + System.nanoTime(), ext = String.valueOf(System.nanoTime() % 100000000);
        String id = createMailbox(uid, ext, 50);
        // The client finds the mailbox by extension and must agree with the engine on free space.
        com.cisco.aesop.voicemail.client.Mailbox m = VMClient.getMailbox(ext);
        assertTrue(m.isEnabled());
        assertEquals(Mailbox.getMailbox(id).getFreeSpace(), m.getFreeSpace());
        assertEquals(Mailbox.getSystemFreeSpaceSecs(), VMClient.getSystemFreeSpaceSecs());
    }

    /** The no forms of capacity time and default language give back the platform's limit and language. */
    @Test
    public void noCapacityTimeAndNoDefaultLanguageFollowThePlatform() throws Exception {
        vm.set("defaults", "totalMessageTime", new attrValue(300));
        vm.set("defaults", "langId", new attrValue("es_ES"));
        // The "no" forms are called with the mode argument "no". Capacity must return to
        // /sw/limits max_message_space, and language must return to en-US with the langIdDefault
        // flag cleared.
        new conf_capacity().noeval(null, null, "no", null, null, null);
        new conf_language().noeval(null, null, "no", null, null, null);
        assertEquals(new sysdbAccess("/sw/limits").get("voicemail", "max_message_space", attrType.INT32).int32(),
            vm.get("defaults", "totalMessageTime", attrType.INT32).int32());
        assertEquals(0, vm.get("flag", "langIdDefault", attrType.INT32).int32());
        assertEquals("en-US", vm.get("defaults", "langId", attrType.STR).str());
    }

    /** Every caller waiting for an outcall session or a voice port goes on once the count falls below the limit. */
    @Test(timeout = 30000)
    public void waitersForOutcallSessionsAndVoicePortsGoOnWhenTheyFree() throws Exception {
        // Each row holds a resource id, its runtime directory, a node and the counter attribute
        // that the waiters watch.
        String[][] gates = { { "1", "/sw/apps/wf/ccnapps/applications/craAesop/applications/msgnotification", "appRuntime", "activeSessions" },
            { "2", "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/Group/dialogChannel/0", "dialogChRuntime", "inuseChannels" } };
        for (String[] g : gates) {
            VMResource r = VMResourceManager.getResource(Integer.parseInt(g[0]));
            sysdbAccess rt = new sysdbAccess(g[1]);
            // A count of 9 blocks both waiters; the sleep gives them time to start waiting before
            // the count drops to 1.
            rt.set(g[2], g[3], new attrValue(9));
            Thread[] waiters = { new Thread(r::waitForResource), new Thread(r::waitForResource) };
            for (Thread w : waiters) {
                w.setDaemon(true);
                w.start();
            }
            Thread.sleep(500);
            rt.set(g[2], g[3], new attrValue(1));
            for (Thread w : waiters) {
                w.join(5000);
                // Each waiter must have left its wait within five seconds of the count falling.
                assertFalse(g[3], w.isAlive());
            }
        }
    }

    @Test
    public void defaultsAreServedFromTheEngineAndCheckedOnSet() throws Exception {
        int was = vm.get("defaults", "mailboxSize", attrType.INT32).int32();
        vm.set("defaults", "mailboxSize", new attrValue(was + 60));
        // A value set through sysdb reaches the engine's static default at once. It is restored
        // afterwards so other tests keep the original size.
        assertEquals(was + 60, Mailbox.DEFAULT_MAILBOX_SIZE);
        assertEquals(was + 60, vm.get("defaults", "mailboxSize", attrType.INT32).int32());
        vm.set("defaults", "mailboxSize", new attrValue(was));
        try {
            // The value 2 for playCallerId is refused with ATTRIBUTE_VALUE.
            vm.set("defaults", "playCallerId", new attrValue(2));
            fail();
        } catch (xactSysdbException e) {
            assertEquals(VMSysdbError.ATTRIBUTE_VALUE, e.errcode());
        }
    }
}
