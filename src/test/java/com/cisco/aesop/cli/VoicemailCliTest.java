/*
 * Loads the voicemail, supervisor and group grammars into one shared Gram and runs them on a sysdb
 * store with a temporary data directory, with the Voicemail defaults, broadcast and mailbox-create
 * nodes attached. The createMbx handler records the attributes the mailbox command writes into
 * created, then fails the ownerDn commit with error -1000 carrying the mailbox id, which the shell
 * then uses as the mailbox mode's name. Each test runs comma-separated lines through shell, then
 * checks running-config output or the sysdb attributes, and the no forms put values back.
 */
package com.cisco.aesop.cli;

import static org.junit.Assert.*;

import com.cisco.aesop.agc.agcSysdbProvider;
import com.cisco.aesop.cli.security.AaaSession;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.voicemail.cli.MboxName;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/** The voicemail, supervisor and group grammars bound to their command classes, on the sysdb store. */
public class VoicemailCliTest {
    /**
     * Loaded once in serve and shared by every test.
     */
    static Gram g = new Gram();
    /**
     * Maps each attribute name to the value last checked on createMbx: ownerDn as its text, any
     * other attribute as its int32 value in text.
     */
    static Map created = new HashMap();
    /**
     * Kept across shell calls, so output accumulates within a test unless the test clears it.
     */
    StringWriter out = new StringWriter();

    /**
     * The \A delimiter matches only at the start of input, so next returns the whole resource as
     * one string.
     */
    static String res(String name) {
        return new Scanner(Gram.class.getClassLoader().getResourceAsStream(name)).useDelimiter("\\A").next();
    }

    @BeforeClass
    public static void serve() throws Exception {
        // Set before the store and the producers start.
        System.setProperty("aesop.data", Files.createTempDirectory("vmcli").toString());
        UmStoreSysdb.start();
        sysdbProducer p = new sysdbProducer("/sw/apps/Voicemail");
        String[] xml = { "DefaultsNode", "BroadcastNode", "MailboxCreate" };
        for (int i = 0; i < xml.length; i++)
            p.node_attach(res("com/cisco/aesop/voicemail/" + xml[i] + ".xml"));
        // answers like the engine: the mailbox id comes back as error -1000 of the ownerDn commit
        p.node_handle("createMbx", new sysdbProvider() {
            public void startup(sysdbProducer pr) { }
            public attrValue get(sysdbProducer pr, sysdbAttr a, attrValue v) { return null; }
            // Accepts every value and records it before the commit step runs.
            public boolean check(sysdbProducer pr, sysdbAttr a, attrValue v) throws nativeSysdbException {
                created.put(a.name(), a.name().equals("ownerDn") ? v.str() : String.valueOf(v.int32()));
                return true;
            }
            public void commit(sysdbProducer pr, sysdbAttr a, attrValue v) throws xactSysdbException, nativeSysdbException {
                if (a.name().equals("ownerDn"))
                    throw new xactSysdbException("mbx7", -1000);
            }
        }, "TEST");
        String[] gf = { "voicemail/cli/voicemail_cli", "supervisor/cli/supervisor_cli", "usermanagement2/cue/cli/cue_group" };
        for (int i = 0; i < gf.length; i++)
            g.load(Gram.class.getClassLoader().getResourceAsStream("com/cisco/aesop/" + gf[i] + ".xml"));
    }

    /**
     * Each call builds a new Shell starting in exec mode, but writes to the same out; the shell is
     * returned so a test can read its mode or its failed flag.
     */
    Shell shell(String lines) {
        Shell sh = new Shell(g, new AaaSession(null), new BufferedReader(new StringReader("")), out);
        String[] l = lines.split(",");
        for (int i = 0; i < l.length; i++)
            sh.run(l[i]);
        return sh;
    }

    /**
     * Reads an int32 attribute of the Voicemail defaults node.
     */
    int defaults(String attr) throws Exception {
        return new sysdbAccess("/sw/apps/Voicemail").get("defaults", attr, attrType.INT32).int32();
    }

    @Test
    public void defaultsAndConversationSetShownAndReset() throws Exception {
        shell("conf t,voicemail default mailboxsize 900,voicemail conversation address-by ext,voicemail broadcast mwi,end,show running-config");
        assertEquals(900, defaults("mailboxSize"));
        // address-by ext is stored as 1 and written back as the full word extension with a
        // trailing space; its no form gives 0.
        assertEquals(1, defaults("addressingMode"));
        String rc = out.toString();
        assertTrue(rc, rc.contains("\nvoicemail default mailboxsize 900\n"));
        assertTrue(rc, rc.contains("\nvoicemail conversation address-by extension \n"));
        assertTrue(rc, rc.contains("\nvoicemail broadcast mwi\n"));
        shell("conf t,no voicemail default mailboxsize,no voicemail conversation address-by");
        // The mailbox size must return to the attribute's declared default, not a fixed number.
        assertEquals(new sysdbAccess("/sw/apps/Voicemail").def("defaults", "mailboxSize", attrType.INT32).int32(), defaults("mailboxSize"));
        assertEquals(0, defaults("addressingMode"));
    }

    @Test
    public void agcStartsAtItsDefaultsAndNoFormsPutThemBack() throws Exception {
        // The agc provider must be created here; values at their defaults are left out of
        // running-config, so after the no forms no agc line remains and gain reads -30.0.
        new agcSysdbProvider();
        shell("conf t,voicemail agc gain -20.5,voicemail agc size 4000,end,show running-config");
        assertTrue(out.toString(), out.toString().contains("\nvoicemail agc gain -20.5\nvoicemail agc size 4000\n"));
        // Cleared so the second running-config is checked on its own.
        out.getBuffer().setLength(0);
        shell("conf t,no voicemail agc gain,no voicemail agc size,end,show running-config");
        assertFalse(out.toString(), out.toString().contains("voicemail agc"));
        assertEquals("-30.0", new sysdbAccess("/sw/apps/Voicemail").get("agc", "gain", attrType.STR).str());
    }

    @Test
    public void mailboxSelectionTakesItsTwoWordsOnly() throws Exception {
        // "bogus" is refused, while the prefix "orig" selects original-called; the no form gives
        // last-redirect.
        shell("conf t,voicemail default mailbox-selection bogus,voicemail default mailbox-selection orig");
        assertTrue(out.toString(), out.toString().contains("% Invalid input detected at \"bogus\""));
        assertEquals("original-called", new sysdbAccess("/sw/apps/Voicemail").get("defaults", "mailboxSelection", attrType.STR).str());
        shell("conf t,no voicemail default mailbox-selection");
        assertEquals("last-redirect", new sysdbAccess("/sw/apps/Voicemail").get("defaults", "mailboxSelection", attrType.STR).str());
    }

    /** No restriction table, as the GUI and REST save it, is listed as "" and replays. */
    @Test
    public void emptyRestrictionTableLineReplays() throws Exception {
        sysdbAccess vm = new sysdbAccess("/sw/apps/Voicemail");
        // The empty value is set directly in sysdb, the way the GUI and REST save "no table".
        vm.set("defaults", "msgNotifRestrictionTable", new attrValue(""));
        shell("show running-config");
        // The empty value is written quoted, so the line still has an argument when replayed.
        assertTrue(out.toString(), out.toString().contains("\nvoicemail notification restriction-table \"\"\n"));
        shell("conf t,no voicemail notification restriction-table,voicemail notification restriction-table \"\"");
        assertEquals("", vm.get("defaults", "msgNotifRestrictionTable", attrType.STR).str());
        // Clears the value again so later tests do not see it.
        shell("conf t,no voicemail notification restriction-table");
    }

    @Test
    public void mailboxOwnerOpensMailboxMode() throws Exception {
        // type announcement-only makes mailboxFlag 1, while the second mailbox, created without a
        // type, gets 0.
        Shell sh = shell("conf t,voicemail mailbox owner joe type announcement-only size 30");
        assertEquals("30 1 joe", created.get("mailboxSize") + " " + created.get("mailboxFlag") + " " + created.get("ownerDn"));
        // The command enters mailbox mode under the id returned in the -1000 error.
        assertEquals("mbx7", ((MboxName)sh.state).getname());
        sh.run("end mailbox");
        assertEquals("config", sh.state.mode.getName());
        sh.run("voicemail mailbox owner ann size 45");
        assertEquals("45 0 ann", created.get("mailboxSize") + " " + created.get("mailboxFlag") + " " + created.get("ownerDn"));
    }

    @Test
    public void notificationAttributes() throws Exception {
        shell("conf t,voicemail notification connect-timeout 30,voicemail notification enable,end,show running-config");
        assertEquals(30, defaults("msgNotifConnectTimeout"));
        assertTrue(out.toString(), out.toString().contains("voicemail notification connect-timeout 30\n"));
        shell("conf t,no voicemail notification enable");
        assertEquals(0, defaults("msgNotifEnabled"));
        // The reader answers the prompt with one text line and then the terminating END.
        Shell sh = new Shell(g, new AaaSession(null), new BufferedReader(new StringReader("Enter your PIN\nEND\n")), out);
        sh.run("conf t");
        sh.run("voicemail notification text prefix END");
        assertTrue(out.toString(), out.toString().contains("End with the string 'END'"));
        // The END line itself is not kept, and the text keeps its newline.
        assertEquals("Enter your PIN\n", MsgNotificationConfig.getPreNotificationText());
    }

    /** A subscriber node that cannot be read fails the owner list instead of dropping the owners after it. */
    @Test
    public void notificationOwnersReportAnUnreadableSubscriber() throws Exception {
        // Two subscriber nodes are built from the same XML and named ann and zed through the
        // ?NODE? parameter.
        sysdbProducer p = new sysdbProducer("/sw/apps/Voicemail/mbxSubs");
        HashMap ann = new HashMap(), zed = new HashMap();
        ann.put("?NODE?", "ann");
        zed.put("?NODE?", "zed");
        p.node_attach(res("com/cisco/aesop/voicemail/MailboxSubs.xml"), ann);
        p.node_attach(res("com/cisco/aesop/voicemail/MailboxSubs.xml"), zed);
        // Every read of zed fails with code 1, while ann keeps the default handling.
        p.node_handle("zed", new sysdbProvider() {
            public void startup(sysdbProducer pr) { }
            public attrValue get(sysdbProducer pr, sysdbAttr a, attrValue v) throws xactSysdbException { throw new xactSysdbException("zed unreadable", 1); }
            public boolean check(sysdbProducer pr, sysdbAttr a, attrValue v) { return true; }
            public void commit(sysdbProducer pr, sysdbAttr a, attrValue v) { }
        });
        try {
            // ann is enabled, so the list has an owner to show besides the unreadable zed.
            new sysdbAccess("/sw/apps/Voicemail/mbxSubs").set("ann", "msgNotifEnabled", new attrValue(1));
            Shell sh = shell("conf t,voicemail notification enable,end,show voicemail notification owners");
            // The listing must both set failed and show the provider's message.
            assertTrue(out.toString(), sh.failed && out.toString().contains("zed unreadable"));
        } finally {
            // Disabling notification and detaching the nodes keep later tests from seeing them.
            shell("conf t,no voicemail notification enable");
            p.node_detach();
        }
    }

    @Test
    public void groupNumbersAndUnknownGroup() throws Exception {
        // Only sales is created, so nosuch stays unknown.
        FndnGroupFactory.getInstance().getGroupManager().createGroup("sales");
        // phonenumber is given in exec mode and faxnumber in config mode; both are written to
        // running-config quoted.
        shell("groupname sales phonenumber 5100,conf t,groupname sales faxnumber 5199,groupname nosuch faxnumber 1,end,show running-config");
        String rc = out.toString();
        assertTrue(rc, rc.contains("Unknown group 'nosuch'\n"));
        assertTrue(rc, rc.contains("\ngroupname sales phonenumber \"5100\"\ngroupname sales faxnumber \"5199\"\n"));
        out.getBuffer().setLength(0);
        // The no form also works from exec mode and removes the phonenumber line.
        shell("no groupname sales phonenumber,show running-config");
        assertFalse(out.toString().contains("groupname sales phonenumber"));
    }

    @Test
    public void peerNodeCreatedShownAndDeletedByTheEngine() throws Exception {
        // The peer-node provider carries out the creating and the deleting; a peer's whole setup
        // replays as one running-config line.
        new com.cisco.aesop.voicemail.VMSysdbPeerNodes();
        shell("conf t,voicemail peer east domain east.example location-id 123 extension-digits 4,end,show running-config");
        assertTrue(out.toString(), out.toString().contains("\nvoicemail peer east domain east.example location-id 123 extension-digits 4\n"));
        out.getBuffer().setLength(0);
        shell("conf t,no voicemail peer east,end,show running-config");
        assertFalse(out.toString(), out.toString().contains("voicemail peer east"));
    }
}
