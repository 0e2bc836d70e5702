package com.cisco.aesop.cue.aaa;

import static org.junit.Assert.*;

import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.cue.aaa.intf.PasswordBlankException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.attributes.PhoneNumberID;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;

import java.nio.file.Files;

import org.junit.Test;

public class CueAaaSessionTest {
    static CueAaaSession session(String user, String password) {
        CueAaaSession s = new CueAaaSession(CueAaaSession.LOCAL_PASSWD_POLICY, "GUI");
        s.setCredential(new CueUseridCredential(user));
        s.setCredential(new CuePasswdCredential(password));
        return s;
    }

    @Test
    public void wrongPasswordAndBlankPinRefusedAdministratorAdmitted() throws Exception {
        if (System.getProperty("aesop.data") == null) {
            System.setProperty("aesop.data", Files.createTempDirectory("aaa").toString());
        }
        UmStoreSysdb.start();
        UmStoreSysdb.createAdministrator("aaa1", "Right1pw");
        try {
            session("aaa1", "wrong").login();
            fail();
        } catch (LoginException e) { }
        CueAaaSession s = session("aaa1", "Right1pw");
        s.login();
        assertTrue(s.isSuperuser());
        assertTrue(s.isAuthorized("user.configuration"));

        FndnUserFactory.getInstance().getUserManager().lookupUser("aaa1").setPhoneNumber(new PhoneNumberID("5901"));
        CueAaaSession pin = new CueAaaSession(CueAaaSession.LOCAL_PIN_POLICY, "TUI");
        pin.setCredential(new CueExtensionCredential("5901"));
        pin.setCredential(new CuePinCredential(""));
        try {
            pin.login();
            fail();
        } catch (PasswordBlankException e) { }
    }
}
