/*
 * Drives usermanagement2 on a sysdb-backed user store in a temporary data folder. It checks PIN
 * and password rules and password history, and that stored secrets still verify, including the
 * older salt$hash form. It also checks phone-number validation, duplicate refusal through both the
 * API and raw sysdb, persistence to local.properties, group cycles and spoken names in the LDAP
 * profile. Each test uses its own user and group names, because the store is shared by the whole
 * class.
 */
package com.cisco.aesop.usermanagement2;

import static org.junit.Assert.*;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.attributes.InvalidPhoneNumberException;
import com.cisco.aesop.usermanagement2.attributes.PhoneNumberID;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.groups.CircularReferenceException;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.security.InvalidPasswordIDException;
import com.cisco.aesop.usermanagement2.security.InvalidPinIDException;
import com.cisco.aesop.usermanagement2.security.PasswordID;
import com.cisco.aesop.usermanagement2.security.PinID;
import com.cisco.aesop.usermanagement2.security.SecretHistoryException;
import com.cisco.aesop.usermanagement2.users.DuplicateUserException;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserManager;

import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserManagementTest {
    /**
     * One manager shared by all tests; it is set up in serve().
     */
    static UserManager um;

    @BeforeClass
    public static void serve() throws Exception {
        // Must be set before UmStoreSysdb.start(), so that the store files land under the
        // temporary folder read back in duplicateUserRefused.
        System.setProperty("aesop.data", Files.createTempDirectory("um2").toString());
        UmStoreSysdb.start();
        um = FndnUserFactory.getInstance().getUserManager();
    }

    @Test
    public void passwordAndPinRules() {
        new PinID("1234", 0).validate();
        String[] badPins = { "12", "12a4" };
        for (int i = 0; i < badPins.length; i++) {
            try {
                // The test expects a two-digit PIN and a PIN containing a letter to be refused on
                // validate().
                new PinID(badPins[i], 0).validate();
                fail(badPins[i]);
            } catch (InvalidPinIDException e) { }
        }
        try {
            new PasswordID("two words", 0).validate();
            fail();
        } catch (InvalidPasswordIDException e) { }
        User u = um.createUser("hist1");
        u.setPassword(new PasswordID("first1", 0));
        try {
            // Setting the same password again is refused by the history check.
            u.setPassword(new PasswordID("first1", 0));
            fail("password reused");
        } catch (SecretHistoryException e) { }
    }

    @Test
    public void secretsAreNotStoredAsOneShaRoundAndOnesStoredSoStillVerify() throws Exception {
        User u = um.createUser("hash1");
        u.setPIN(new PinID("135790", 0));
        // The stored PIN has the form salt$digest; the salt is everything before the first '$'.
        String stored = u.getPIN().getID(), salt = stored.substring(0, stored.indexOf('$'));
        byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + "135790").getBytes("UTF-8"));
        // Rebuilds a single SHA-256 of salt plus PIN as 64 zero-padded hex digits and asserts the
        // stored value differs from it, yet authenticate() still accepts the PIN.
        assertNotEquals(salt + "$" + String.format("%064x", new BigInteger(1, d)), stored);
        assertTrue(u.authenticate(User.PIN, "135790"));
        // Gives the user a password record first; the raw store write below then overwrites it in
        // the older form.
        u.setPassword(new PasswordID("first1", 0));
        // a password stored in the older form, salt$SHA-256(salt + password)
        UmStoreSysdb.set(UmStoreSysdb.USERS + "/hash1", "Password", "password",
            "9affb7768ec6$911fad44db82fc4b0707c18db848f8bf00300149527d54379d3d6a3a713a4533");
        // The wrong password is refused and the right one accepted, so the older stored form still
        // verifies.
        assertFalse(u.authenticate(User.PASSWORD, "Pw56abce"));
        assertTrue(u.authenticate(User.PASSWORD, "Pw56abcd"));
    }

    @Test
    public void phoneNumberNeedsADigit() {
        try {
            um.createUser("ph1").setPhoneNumber(new PhoneNumberID("+"));
            fail();
        } catch (InvalidPhoneNumberException e) { }
    }

    @Test
    public void duplicateUserRefused() throws Exception {
        um.createUser("dup1");
        try {
            um.createUser("dup1");
            fail();
        } catch (DuplicateUserException e) { }
        try {
            // Adding an existing uid through the raw AddUser node is refused with error code 3.
            new sysdbAccess(UmStoreSysdb.USERS).set("AddUser", "uid", new attrValue("dup1"));
            fail();
        } catch (xactSysdbException e) {
            assertEquals(3, e.errcode());
        }
        // The user's path must have been written to um2/local.properties under the data folder.
        assertTrue(new String(Files.readAllBytes(new java.io.File(System.getProperty("aesop.data"),
            "um2/local.properties").toPath())).contains("/sw/local/users/dup1"));
    }

    @Test
    public void circularGroupMembershipRefused() {
        GroupManager gm = FndnGroupFactory.getInstance().getGroupManager();
        Group a = gm.createGroup("circA"), b = gm.createGroup("circB"), c = gm.createGroup("circC");
        a.addMember(b);
        b.addMember(c);
        try {
            // With a→b→c in place, adding a to c would close a cycle. Adding a group to itself is
            // the shortest cycle and is refused as well.
            c.addMember(a);
            fail();
        } catch (CircularReferenceException e) { }
        try {
            a.addMember(a);
            fail();
        } catch (CircularReferenceException e) { }
    }

    @Test
    public void spokenNameReachesTheDirectoryProfile() throws Exception {
        // Port 0 lets the directory take a free port; the URL to use is then read from /sw/local
        // SystemProfile.
        System.setProperty("aesop.ldap.port", "0");
        directory.LdapDirectory.start();
        um.createUser("sn1").setSpokenName(new java.io.ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        java.util.Hashtable env = new java.util.Hashtable();
        env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(javax.naming.Context.PROVIDER_URL, UmStoreSysdb.get("/sw/local", "SystemProfile", "URL"));
        // Declaring the attribute binary makes JNDI return its value as byte[] instead of a
        // String.
        env.put("java.naming.ldap.attributes.binary", "ciscoCCNatWaveFile");
        // The spoken name is expected at cn=<uid>-spokenName under ou=profiles.
        assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) new javax.naming.directory.InitialDirContext(env)
            .getAttributes("cn=sn1-spokenName,ou=profiles," + directory.LdapDirectory.BASE).get("ciscoCCNatWaveFile").get());
    }

    @Test
    public void deletedUserOrGroupTakesItsSpokenName() throws Exception {
        GroupManager gm = FndnGroupFactory.getInstance().getGroupManager();
        User kept = um.createUser("kept1");
        kept.setSpokenName(new java.io.ByteArrayInputStream(new byte[] { 1 }));
        um.createUser("gone1").setSpokenName(new java.io.ByteArrayInputStream(new byte[] { 2 }));
        Group gone = gm.createGroup("gone2"), member = gm.createGroup("kept2");
        gone.setSpokenName(new java.io.ByteArrayInputStream(new byte[] { 3 }));
        member.setSpokenName(new java.io.ByteArrayInputStream(new byte[] { 4 }));
        gone.addMember(member);
        // Removing a group from another group must leave the member's own spoken name in place.
        gone.removeMember(member);
        assertTrue(member.hasSpokenName());
        um.deleteUser(um.lookupUser("gone1"));
        gm.deleteGroup(gm.lookupGroup("gone2"));
        // A user or group created again under a deleted name must start without a spoken name,
        // while the untouched user keeps its own.
        assertFalse(um.createUser("gone1").hasSpokenName());
        assertFalse(gm.createGroup("gone2").hasSpokenName());
        assertTrue(kept.hasSpokenName());
    }
}
