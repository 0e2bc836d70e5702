/*
 * Reads and writes single sysdb attributes, addressed by directory, node and attribute name. Each
 * call opens a fresh sysdbAccess and releases it in a finally block, so no handle is kept between
 * calls. The private get and set do the access, and the public typed methods choose the attrType
 * and the matching accessor. A sysdbException becomes a MgmtException whose message names the
 * directory, node and attribute.
 */
package com.cisco.aesop.mgmt;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

/**
 * sysdb reads and writes of the management beans; a sysdb failure becomes a MgmtException.
 */
public class SysdbUtil
{
    private static attrValue get(String dir, String node, String attr, attrType type, boolean def)
        throws MgmtException
    {
        try {
            sysdbAccess as = new sysdbAccess(dir);
            attrValue av;
            try {
                // When def is true the attribute's default value is read instead of its current
                // one.
                av = def ? as.def(node, attr, type) : as.get(node, attr, type);
            } finally {
                as.relse();
            }
            return av;
        } catch (sysdbException e) {
            // Only the cause's message is carried over; the sysdbException itself is not attached
            // to the MgmtException.
            throw new MgmtException("sysdb " + dir + " " + node + " " + attr + ": " + e.getMessage());
        }
    }

    private static void set(String dir, String node, String attr, attrValue value) throws MgmtException
    {
        try {
            sysdbAccess as = new sysdbAccess(dir);
            try {
                as.set(node, attr, value);
            } finally {
                as.relse();
            }
        } catch (sysdbException e) {
            throw new MgmtException("sysdb " + dir + " " + node + " " + attr + ": " + e.getMessage());
        }
    }

    public static int getInt(String dir, String node, String attr) throws MgmtException
    {
        return get(dir, node, attr, attrType.INT32, false).int32();
    }

    public static int defInt(String dir, String node, String attr) throws MgmtException
    {
        return get(dir, node, attr, attrType.INT32, true).int32();
    }

    public static long getCounter(String dir, String node, String attr) throws MgmtException
    {
        // COUNT values are read through int64(), so counters come back as a long.
        return get(dir, node, attr, attrType.COUNT, false).int64();
    }

    public static String getString(String dir, String node, String attr) throws MgmtException
    {
        return get(dir, node, attr, attrType.STR, false).str();
    }

    public static String getIPV4Address(String dir, String node, String attr) throws MgmtException
    {
        byte[] b = get(dir, node, attr, attrType.IPV4ADDR, false).ip_addr();
        // Masking with 0xff prints each byte unsigned, so byte -64 gives 192; any length other
        // than 4 returns "".
        return b.length != 4 ? "" : (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff);
    }

    /**
     * The attrValue constructor overload, int here and String below, fixes the stored type.
     */
    public static void setInt(String dir, String node, String attr, int value) throws MgmtException
    {
        set(dir, node, attr, new attrValue(value));
    }

    public static void setString(String dir, String node, String attr, String value) throws MgmtException
    {
        set(dir, node, attr, new attrValue(value));
    }
}
