/*
 * Reads and writes the login banner text in sysdb. Each read opens its own access and releases it,
 * and any failure or null value reads as an empty string. storeBanner reports sysdb errors on
 * standard error and does not throw.
 */
package com.cisco.aesop.aesoputil;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

/**
 * The banner shown on the login page, kept in sysdb <code>/sw/local</code>, node LoginBanner.
 * The expanded form replaces $(hostname) and $(domain) with the values in <code>/sw/dns</code>.
 */
public class LoginBanner {

    /**
     * Only getMaxSize reads this; storeBanner does not check the length.
     */
    private static final int MAX_SIZE = 1024;

    public static int getMaxSize() {
        return MAX_SIZE;
    }

    public static String getBanner() {
        return get("/sw/local", "LoginBanner", "text");
    }

    public static String getBannerExpanded() {
        // Literal replacement of every occurrence: with name gw and domain lab,
        // "$(hostname).$(domain)" becomes "gw.lab".
        return getBanner().replace("$(hostname)", get("/sw/dns", "host", "name"))
            .replace("$(domain)", get("/sw/dns", "host", "domain"));
    }

    public static void storeBanner(String banner) {
        try {
            sysdbAccess a = new sysdbAccess("/sw/local");
            try {
                a.set("LoginBanner", "text", new attrValue(banner));
            } finally {
                a.relse();
            }
        } catch (sysdbException e) {
            System.err.println("LoginBanner: " + e.getMessage());
        }
    }

    private static String get(String dir, String node, String attr) {
        try {
            sysdbAccess a = new sysdbAccess(dir);
            String s;
            try {
                s = a.get(node, attr, attrType.STR).str();
            } finally {
                a.relse();
            }
            // Mapping null to an empty string keeps String.replace from being handed null.
            return s == null ? "" : s;
        } catch (sysdbException e) {
            return "";
        }
    }
}
