/*
 * Tests local AAA sessions against a user store started once for the class, with one administrator
 * that both tests log in as. session builds a password-policy GUI session from a user id and
 * password credential. The aesop.data property is set to a temp directory only when no value is
 * given, and the accounting log is read from under it, so both tests depend on store running
 * first.
 */
package com.cisco.aesop.cue.aaa;

import static org.junit.Assert.*;

import com.cisco.aesop.cue.aaa.intf.CueAVPair;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.cue.aaa.intf.PasswordBlankException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.attributes.PhoneNumberID;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class CueAaaSessionTest {
    static CueAaaSession session(String user, String password) {
        CueAaaSession s = new CueAaaSession(CueAaaSession.LOCAL_PASSWD_POLICY, "GUI");
        s.setCredential(new CueUseridCredential(user));
        s.setCredential(new CuePasswdCredential(password));
        return s;
    }

    @BeforeClass
    public static void store() throws Exception {
        // A value already given on the command line is kept, so the log location can be chosen
        // from outside.
        if (System.getProperty("aesop.data") == null) {
            System.setProperty("aesop.data", Files.createTempDirectory("aaa").toString());
        }
        UmStoreSysdb.start();
        UmStoreSysdb.createAdministrator("aaa1", "Right1pw");
    }

    @Test
    public void wrongPasswordAndBlankPinRefusedAdministratorAdmitted() throws Exception {
        try {
            session("aaa1", "wrong").login();
            // Reaching this line means a wrong password was accepted.
            fail();
        } catch (LoginException e) { }
        CueAaaSession s = session("aaa1", "Right1pw");
        s.login();
        assertTrue(s.isSuperuser());
        assertTrue(s.isAuthorized("user.configuration"));

        // Gives the administrator an extension so the PIN policy can find the user by it; an empty
        // PIN must then fail with PasswordBlankException specifically.
        FndnUserFactory.getInstance().getUserManager().lookupUser("aaa1").setPhoneNumber(new PhoneNumberID("5901"));
        CueAaaSession pin = new CueAaaSession(CueAaaSession.LOCAL_PIN_POLICY, "TUI");
        pin.setCredential(new CueExtensionCredential("5901"));
        pin.setCredential(new CuePinCredential(""));
        try {
            pin.login();
            fail();
        } catch (PasswordBlankException e) { }
    }

    @Test
    public void wrongImapPasswordLeavesAnAccountingLine() throws Exception {
        File log = new File(System.getProperty("aesop.data"), "aaa/accounting.log");
        // Length taken beforehand, so only the text this test appends is checked.
        long before = log.length();
        // as the IMAP server's LOGIN does it: authenticate, then audit the failure (10)
        CueAaaSession s = new CueAaaSession("local-password", "IMAP");
        s.setCredential(new CueUseridCredential("aaa1"));
        s.setCredential(new CuePasswdCredential("wrong"));
        try {
            s.authenticate();
            fail();
        } catch (LoginException e) { }
        s.audit(10, new CueAVPair[] { new CueAVPair(308, "127.0.0.1") });
        String added = new String(Files.readAllBytes(log.toPath())).substring((int) before);
        // The appended text is passed as the message, so a failure shows what was actually logged.
        assertTrue(added, added.contains("imap stop user=aaa1 session="));
    }
}
