/*
 * Reads the password or PIN policy from sysdb under UmStoreSysdb.USERS, choosing the node from the
 * constructor's type. DEFAULTS lists each policy attribute with its default, and it drives both
 * the one-time declare and every getter. Each getter reads sysdb on every call, so changes apply
 * at once.
 */
package com.cisco.aesop.umstore.security.config.store.sysdb;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.SecurityConfig;

/**
 * The password (0) or PIN (1) policy in sysdb /sw/local/users, node PasswordPolicy or PinPolicy.
 */
public class SecurityConfigSysDB implements SecurityConfig {
    /** attribute and default of both policies; the expiry flag is passwordExpires or pinExpires */
    private static final String[][] DEFAULTS = {
        { "minLength", "3" }, { "maxAge", "60" }, { "Expires", "0" }, { "historyDepth", "1" },
        { "lockoutEnabled", "0" }, { "tempLock", "1" }, { "lockoutAt", "3" },
        { "lockoutDuration", "300" }, { "maxFailures", "10" }, { "maxPermFailures", "10" },
    };

    private String node;
    private String kind;

    public SecurityConfigSysDB(int type) {
        node = type == 0 ? "PasswordPolicy" : "PinPolicy";
        // kind is used only to build the expiry attribute name.
        kind = type == 0 ? "password" : "pin";
    }

    /** declares both policies in sysdb, with the defaults where unset */
    public static void declare() throws sysdbException {
        for (int t = 0; t < 2; t++) {
            SecurityConfigSysDB c = new SecurityConfigSysDB(t);
            for (int i = 0; i < DEFAULTS.length; i++) {
                String a = c.attr(DEFAULTS[i][0]);
                // Declares each attribute as INT32 with its default, then writes back the current
                // value, or the default when none is stored, so each value is explicitly present
                // in sysdb.
                UmStoreSysdb.declare(UmStoreSysdb.USERS, c.node, a, "INT32", DEFAULTS[i][1]);
                new sysdbAccess(UmStoreSysdb.USERS).set(c.node, a,
                    new attrValue(UmStoreSysdb.getInt(UmStoreSysdb.USERS, c.node, a, Integer.parseInt(DEFAULTS[i][1]))));
            }
        }
    }

    private String attr(String a) {
        // Only "Expires" is given a prefix; e.g. the PIN policy reads pinExpires and the password
        // policy reads passwordExpires.
        return a.equals("Expires") ? kind + a : a;
    }

    private int value(String a) {
        for (int i = 0; i < DEFAULTS.length; i++) {
            if (DEFAULTS[i][0].equals(a)) {
                return UmStoreSysdb.getInt(UmStoreSysdb.USERS, node, attr(a), Integer.parseInt(DEFAULTS[i][1]));
            }
        }
        // A name that is not in DEFAULTS reads as 0 without touching sysdb.
        return 0;
    }

    public int getMinLength() { return value("minLength"); }
    public int getMaxAge() { return value("maxAge"); }
    public boolean expires() { return value("Expires") != 0; }
    public boolean lockoutEnabled() { return value("lockoutEnabled") != 0; }
    /**
     * Unlike the other flags, which are true for any non-zero value, tempLock is true only for
     * exactly 1; a stored 2 reads as false.
     */
    public boolean tempLock() { return value("tempLock") == 1; }
    public int getLockoutAt() { return value("lockoutAt"); }
    public int getLockoutDuration() { return value("lockoutDuration"); }
    public int getMaxFailures() { return value("maxFailures"); }
    public int getHistoryDepth() { return value("historyDepth"); }
}
