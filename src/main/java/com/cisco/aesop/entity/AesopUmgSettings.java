/*
 * Reads and writes UMG registration and connection settings kept in sysdb under /sw/apps/umg, with
 * one node per UMG ("primary", "secondary") and a "register" node holding registration states and
 * default-route flags. Every read or write goes through getUmg or setUmg, which open their own
 * sysdbAccess, release it in finally, and turn any failure into null or false after tracing. The
 * per-UMG getters take umgPrimary or umgSecondary and fall back to an empty string or a default
 * port otherwise. The rest encodes and decodes VPIM addresses marked with a trailing "@umg"
 * placeholder, and looks up the enabled local location id.
 */
package com.cisco.aesop.entity;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;

public class AesopUmgSettings {
    /**
     * Names of the per-UMG nodes, also used as attribute names under the register node, where they
     * hold each UMG's registration state.
     */
    private static final String umgStrPrimary = "primary";
    private static final String umgStrSecondary = "secondary";
    private static final String umgPath = "/sw/apps/umg";
    private static final String umgNodeRegister = "register";
    private static final String umgAttrYes = "yes";
    private static final String umgAttrPrimaryDefRoute = "primary-default-route";
    private static final String umgAttrSecondaryDefRoute = "secondary-default-route";
    private static final String umgAttrIpHttp = "iphttp";
    private static final String umgAttrIpVpim = "ipvpim";
    private static final String umgAttrPortHttp = "porthttp";
    private static final String umgAttrPortVpim = "portvpim";
    private static final String umgAttrId = "umg-id";

    /**
     * Returned by the port getters when the selector is not a single UMG or the attribute cannot
     * be read.
     */
    public static final int defaultHttpPort = 80;
    public static final int defaultVpimPort = 25;

    public static final int umgNone = 0;
    /**
     * Separate bits, so umgAll is 0x0011 and setUmgOffline can test each UMG with a mask.
     */
    public static final int umgPrimary = 0x0001;
    public static final int umgSecondary = 0x0010;
    public static final int umgAll = (umgPrimary | umgSecondary);

    /**
     * States above this count as registered; setUmgOffline writes negative codes, which are not.
     */
    public static final int umgRegNeutralState = 0;

    public static final String umgLocationSDL = "sdl";
    public static final String umgLocationRemote = "umg";

    /**
     * Appended as the last "@" segment to mark an address as one routed to the UMG.
     */
    public static final String vpimAddrPlaceholder = umgLocationRemote;

    protected static String name = AesopUmgSettings.class.getName();
    protected static int T_UMG = atraceLog.id("umg");
    protected static int T_DBG = 1;
    /**
     * Resolved once at class load; trace() reuses it for every message.
     */
    protected static int traceHandle = atraceLog.sysdb_lkup(AesopConstants.T_ENTITYMANAGER, T_UMG);

    protected static void trace(String string) {
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, Thread.currentThread().getClass() + "::" + name + "::" + string, 0);
        }
    }

    /**
     * Returns true only when set did not throw; any Throwable is printed and traced and yields
     * false.
     */
    public static boolean setUmg(String sId, String sAttr, attrValue value) {
        sysdbAccess sysDb = null;
        try {
            sysDb = new sysdbAccess(umgPath);
            sysDb.set(sId, sAttr, value);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            trace("setUmg(" + sId + ',' + sAttr + ',' + value + ")::" + e.toString());
        } finally {
            releaseQuietly(sysDb);
        }
        return false;
    }

    /**
     * Returns null on any failure, which every caller treats the same as a missing attribute.
     */
    public static attrValue getUmg(String sId, String sAttr, attrType type) {
        sysdbAccess sysDb = null;
        try {
            sysDb = new sysdbAccess(umgPath);
            return sysDb.get(sId, sAttr, type);
        } catch (Throwable e) {
            e.printStackTrace();
            trace("getUmg(" + sId + ',' + sAttr + ',' + type + ")::" + e.toString());
        } finally {
            releaseQuietly(sysDb);
        }
        return null;
    }

    /**
     * Release errors are only traced so they cannot replace the result already chosen in getUmg or
     * setUmg.
     */
    private static void releaseQuietly(sysdbAccess sysDb) {
        if (sysDb != null) {
            try {
                sysDb.relse();
            } catch (Throwable e) {
                trace("relse()::" + e.toString());
            }
        }
    }

    /**
     * True when the INT32 at register/yes has either UMG bit set, e.g. 0x0010 gives true and
     * 0x0100 gives false.
     */
    public static boolean hasUmgFunctionality() {
        trace("hasUmgFunctionality()");
        attrValue value = getUmg(umgNodeRegister, umgAttrYes, attrType.INT32);
        if (value != null && (value.int32() & umgAll) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isStateRegistered(long regState) {
        if (regState > umgRegNeutralState) {
            return true;
        }
        return false;
    }

    /**
     * Primary wins when registered; secondary is read only when the primary state was readable but
     * not above zero, so a missing primary state yields umgNone without checking secondary.
     */
    public static int getActiveUmg() {
        trace("getActiveUmg()");

        attrValue value = getUmg(umgNodeRegister, umgStrPrimary, attrType.INT64);
        if (value != null) {
            if (isStateRegistered(value.int64())) {
                return umgPrimary;
            } else {
                value = getUmg(umgNodeRegister, umgStrSecondary, attrType.INT64);
                if (value != null && isStateRegistered(value.int64())) {
                    return umgSecondary;
                }
            }
        }
        return umgNone;
    }

    /**
     * Exact equality, so umgAll or umgNone returns "" without reading sysdb.
     */
    public static String getUmgHttpIP(int umg) {
        trace("getUmgIP(" + umg + ')');
        String strNode = null;

        if (umg == umgPrimary) {
            strNode = umgStrPrimary;
        } else if (umg == umgSecondary) {
            strNode = umgStrSecondary;
        } else {
            return "";
        }

        attrValue value = getUmg(strNode, umgAttrIpHttp, attrType.STR);
        if (value != null) {
            return value.str();
        }

        return "";
    }

    /**
     * Same selection as getUmgHttpIP, reading the VPIM address attribute instead.
     */
    public static String getUmgSmtpIP(int umg) {
        trace("getUmgIP(" + umg + ')');
        String strNode = null;

        if (umg == umgPrimary) {
            strNode = umgStrPrimary;
        } else if (umg == umgSecondary) {
            strNode = umgStrSecondary;
        } else {
            return "";
        }

        attrValue value = getUmg(strNode, umgAttrIpVpim, attrType.STR);
        if (value != null) {
            return value.str();
        }

        return "";
    }

    /**
     * For example getUmgHttpPort(umgAll) returns 80 without a read; a stored port is returned as
     * is.
     */
    public static int getUmgHttpPort(int umg) {
        trace("getUmgHttpPort(" + umg + ')');
        String strNode = null;

        if (umg == umgPrimary) {
            strNode = umgStrPrimary;
        } else if (umg == umgSecondary) {
            strNode = umgStrSecondary;
        } else {
            return defaultHttpPort;
        }

        attrValue value = getUmg(strNode, umgAttrPortHttp, attrType.INT32);
        if (value != null) {
            return value.int32();
        }

        return defaultHttpPort;
    }

    public static int getUmgSmtpPort(int umg) {
        trace("getUmgSmtpPort(" + umg + ')');
        String strNode = null;

        if (umg == umgPrimary) {
            strNode = umgStrPrimary;
        } else if (umg == umgSecondary) {
            strNode = umgStrSecondary;
        } else {
            return defaultVpimPort;
        }

        attrValue value = getUmg(strNode, umgAttrPortVpim, attrType.INT32);
        if (value != null) {
            return value.int32();
        }

        return defaultVpimPort;
    }

    public static String getUmgLocationId(int umg) {
        trace("getUmgLocationId(" + umg + ')');

        String strNode = null;

        if (umg == umgPrimary) {
            strNode = umgStrPrimary;
        } else if (umg == umgSecondary) {
            strNode = umgStrSecondary;
        } else {
            return "";
        }

        attrValue value = getUmg(strNode, umgAttrId, attrType.STR);
        if (value != null) {
            return value.str();
        }

        return "";
    }

    /**
     * Primary is checked first, so when both flags are positive the result is umgPrimary; zero or
     * negative flags count as unset.
     */
    public static int getDefaultRouteGateway() {
        trace("getDefaultRouteGateway()");

        attrValue value = getUmg(umgNodeRegister, umgAttrPrimaryDefRoute, attrType.INT32);
        if (value != null && value.int32() > 0) {
            return umgPrimary;
        }

        value = getUmg(umgNodeRegister, umgAttrSecondaryDefRoute, attrType.INT32);
        if (value != null && value.int32() > 0) {
            return umgSecondary;
        }

        return umgNone;
    }

    /**
     * Writes only when the current state is positive; a state of zero or below, or an unreadable
     * one, is left unchanged.
     */
    private static void setUmgOfflineImpl(String strNode, long codeNotRegistered) {
        attrValue value = getUmg(umgNodeRegister, strNode, attrType.INT64);
        if (value != null && value.int64() > 0) {
            trace("setUmgOffline()::put " + strNode + " offline");
            setUmg(umgNodeRegister, strNode, new attrValue(codeNotRegistered));
        } else {
            trace("setUmgOffline()::" + strNode + " is already offline");
        }
    }

    public static void setUmgOffline(int umg, long codeNotRegistered) {
        trace("setUmgOffline(" + umg + ',' + codeNotRegistered + ')');
        // Only negative codes are written, so the stored state ends at or below the neutral state
        // and getActiveUmg no longer sees that UMG; passing umgAll handles both.
        if (codeNotRegistered < 0) {
            if ((umg & umgPrimary) != 0) {
                setUmgOfflineImpl(umgStrPrimary, codeNotRegistered);
            }
            if ((umg & umgSecondary) != 0) {
                setUmgOfflineImpl(umgStrSecondary, codeNotRegistered);
            }
        } else {
            trace("setUmgOffline()::cause code >= 0, ignored");
        }
    }

    /**
     * For example ("1001", "host") gives "1001@host@umg", ("1001", null) gives "1001@umg", and a
     * null or empty username gives null.
     */
    public static String encodeUmgVpimAddress(String strURIUsername, String strURIHostname) {
        if (strURIUsername != null && strURIUsername.length() > 0) {
            String strURIAddr = strURIUsername;
            if (strURIHostname != null && strURIHostname.length() > 0) {
                strURIAddr += '@' + strURIHostname;
            }
            return strURIAddr + '@' + vpimAddrPlaceholder;
        }
        return null;
    }

    public static String getUmgVpimAddressDomain(String strUri) {
        if (strUri != null && strUri.length() > 0) {
            int prev = strUri.indexOf('@');
            if (prev > 0) {
                // Tracing "1001@host@umg": prev becomes 5, next is 9, the tail "umg" matches
                // ignoring case, and "host" is returned; "1001@umg" has no second "@" and gives
                // null.
                int next = strUri.indexOf('@', ++prev);
                if (next > prev && strUri.substring(next + 1).compareToIgnoreCase(vpimAddrPlaceholder) == 0) {
                    return strUri.substring(prev, next);
                }
            }
        }
        return null;
    }

    public static String getUmgVpimAddress(String strUri) {
        if (strUri != null && strUri.length() > 0) {
            // Case-sensitive, unlike the domain check above; "1001@host@umg" gives "1001@host",
            // while a match at position 0 returns the input unchanged.
            int pos = strUri.lastIndexOf("@" + vpimAddrPlaceholder);
            if (pos > 0) {
                return strUri.substring(0, pos);
            } else {
                return strUri;
            }
        }
        return null;
    }

    public static boolean isAddressForUmg(String strUri) {
        if (strUri != null && strUri.length() > 0) {
            // True for "@umg" anywhere, including position 0 or mid-string such as "1001@umgx",
            // not only as a suffix.
            int pos = strUri.lastIndexOf("@" + vpimAddrPlaceholder);
            return pos >= 0;
        }

        return false;
    }

    /**
     * Gets the locationid of the locally enabled location.
     * 
     * @return the locationid, or null, if not found.
     */

    public static String getLocalLocationId() {
        // Any Throwable from the lookup yields null, the same as a missing or disabled location.
        try {
            AesopRemoteLocation loc = AesopLocationHelper.getLocalLocation();
            if ((loc == null) || !loc.isEnabled()) {
                return null;
            }
            return loc.getId();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

}
