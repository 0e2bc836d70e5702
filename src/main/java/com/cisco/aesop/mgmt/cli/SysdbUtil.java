/*
 * Wraps sysdb access in static typed helpers that read, read defaults, write, reset and compare
 * attributes addressed by a name, parent and attribute string. Every public helper goes through
 * the private get, def or set. Each of those opens its own sysdbAccess session, does one
 * operation, and releases the session. Reset and compare helpers therefore make two separate
 * calls, each with its own session. IPv4 addresses cross the boundary as dotted strings, and
 * toIpv4 and toString(byte[]) convert them to and from four raw bytes.
 */
package com.cisco.aesop.mgmt.cli;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

/**
 * Utility class to aid in sysdb access.
 */
public class SysdbUtil
{
  /**
   * Public mutable switch that sends a trace line to standard output before each access and again
   * when it fails.
   */
  public static boolean DEBUG = false;

  // ******************** private methods***********************
  private static attrValue get(String name, String parent, String attr, attrType type)
      throws sysdbException
  {
    // Opens a session on the named object, reads one attribute of the requested type, and hands
    // back the raw attrValue for the typed wrappers to unpack.
    if (DEBUG) System.out.println("SysdbUtil get(" + name + "," + parent + "," +attr + ")");
    try {
      sysdbAccess as = new sysdbAccess(name);
      try {
        return as.get(parent,attr, type);
      } finally {
        // The release runs in finally, so the session is freed whether the read returns or throws.
        as.relse();
      }
    } catch (sysdbException e) {
      if (DEBUG) System.out.println("ERROR:SysdbUtil get(" + name + "," + parent + "," +attr + ")");
      // The exception is only traced here and then rethrown unchanged, so callers see the same
      // sysdbException.
      throw e;
    }
  } // get

  private static attrValue def(String name, String parent, String attr, attrType type)
      throws sysdbException
  {
    if (DEBUG) System.out.println("SysdbUtil def(" + name + "," + parent + "," +attr + ")");
    try {
      sysdbAccess as = new sysdbAccess(name);
      try {
        // Follows the same session pattern as get, but goes through sysdbAccess.def, which the
        // public def* helpers use as the attribute's default value.
        return as.def(parent,attr, type);
      } finally {
        as.relse();
      }
    } catch (sysdbException e) {
      if (DEBUG) System.out.println("ERROR:SysdbUtil def(" + name + "," + parent + "," +attr + ")");
      throw e;
    }
  } // def

  private static void set(String name, String parent, String attr, attrValue value)
      throws sysdbException
  {
    // toString(attrValue) is called only to build these trace messages; it is never part of the
    // value written.
    if (DEBUG) System.out.println("SysdbUtil set(" + name + "," + parent + "," +attr + "," + toString(value) +")");
    try {
      sysdbAccess as = new sysdbAccess(name);
      try {
        as.set(parent, attr, value);
      } finally {
        as.relse();
      }
    } catch (sysdbException e) {
      if (DEBUG) System.out.println("ERROR:SysdbUtil set(" + name + "," + parent + "," +attr + "," + toString(value) +")");
      throw e;
    }
  } // set

  // ********************** public methods ************************************
  // ***** get attributes **********
  public static long getCounter(String name, String parent, String attr)
      throws sysdbException
  {
    // A COUNT attribute is unpacked through int64, so counters come back as long.
    return get(name, parent, attr, attrType.COUNT).int64();
  }

  public static int getInt(String name, String parent, String attr)
      throws sysdbException
  {
    return get(name, parent, attr, attrType.INT32).int32();
  }

  public static long getLong(String name, String parent, String attr)
      throws sysdbException
  {
    return get(name, parent, attr, attrType.INT64).int64();
  }

  public static double getDouble(String name, String parent, String attr)
      throws sysdbException
  {
    return get(name, parent, attr, attrType.FLOAT64).float64();
  }

  public static String getString(String name, String parent, String attr)
      throws sysdbException
  {
    return get(name, parent, attr, attrType.STR).str();
  }

  public static String getIPV4Address(String name, String parent, String attr)
      throws sysdbException
  {
    // The attribute's raw address bytes are rendered as an unsigned dotted string by
    // toString(byte[]).
    return toString(get(name, parent, attr, attrType.IPV4ADDR).ip_addr());
  }

  // ***** get Default attribute values ********
  public static long defCounter(String name, String parent, String attr)
      throws sysdbException
  {
    return def(name, parent, attr, attrType.COUNT).int64();
  }

  public static int defInt(String name, String parent, String attr)
      throws sysdbException
  {
    return def(name, parent, attr, attrType.INT32).int32();
  }

  public static long defLong(String name, String parent, String attr)
      throws sysdbException
  {
    return def(name, parent, attr, attrType.INT64).int64();
  }

  public static double defDouble(String name, String parent, String attr)
      throws sysdbException
  {
    return def(name, parent, attr, attrType.FLOAT64).float64();
  }

  public static String defString(String name, String parent, String attr)
      throws sysdbException
  {
    return def(name, parent, attr, attrType.STR).str();
  }

  public static String defIPV4Address(String name, String parent, String attr)
      throws sysdbException
  {
    return toString(def(name, parent, attr, attrType.IPV4ADDR).ip_addr());
  }

  // ********** set attributes **********************
  public static void setInt(String name, String parent, String attr, int value)
      throws sysdbException
  {
    set(name, parent, attr, new attrValue(value));
  }

  public static void setLong(String name, String parent, String attr, long value)
      throws sysdbException
  {
    set(name, parent, attr, new attrValue(value));
  }

  public static void setDouble(String name, String parent, String attr, double value)
      throws sysdbException
  {
    set(name, parent, attr, new attrValue(value));
  }

  public static void setString(String name, String parent, String attr, String value)
      throws sysdbException
  {
    set(name, parent, attr, new attrValue(value));
  }

  public static void setIPV4Address(String name, String parent, String attr, String value)
      throws sysdbException
  {
    set(name, parent, attr, new attrValue(toIpv4(value)));
  }

  // ******* reset to default value **************
  public static void setDefInt(String name, String parent, String attr)
       throws sysdbException
  {
    // The default is fetched in one session and written in another, so nothing ties the two steps
    // into one atomic change.
    setInt(name, parent, attr, defInt(name, parent, attr));
  }

  public static void setDefLong(String name, String parent, String attr)
       throws sysdbException
  {
    setLong(name, parent, attr, defLong(name, parent, attr));
  }

  public static void setDefDouble(String name, String parent, String attr)
       throws sysdbException
  {
    setDouble(name, parent, attr, defDouble(name, parent, attr));
  }

  public static void setDefString(String name, String parent, String attr)
       throws sysdbException
  {
    setString(name, parent, attr, defString(name, parent, attr));
  }

  public static void setDefIPV4Address(String name, String parent, String attr)
       throws sysdbException
  {
    setIPV4Address(name, parent, attr, defIPV4Address(name, parent, attr));
  }

  // query if value is at default value *******

  public static boolean isDefInt(String name, String parent, String attr)
    throws sysdbException
  {
    // Reads the current value and the default in two separate sessions and compares them as
    // primitives.
    if (getInt(name, parent, attr) == defInt(name, parent, attr))
      return true;
    else
      return false;
  }

  public static boolean isDefLong(String name, String parent, String attr)
    throws sysdbException
  {
    if (getLong(name, parent, attr) == defLong(name, parent, attr))
      return true;
    else
      return false;
  }

  public static boolean isDefDouble(String name, String parent, String attr)
    throws sysdbException
  {
    // Uses exact floating-point equality, so a stored value that differs from the default in the
    // last bit counts as not default.
    if (getDouble(name, parent, attr) == defDouble(name, parent, attr))
      return true;
    else
      return false;
  }

  public static boolean isDefString(String name, String parent, String attr)
    throws sysdbException
  {
    // Compares string contents with equals rather than reference identity.
    if ( getString(name, parent, attr).equals(defString(name, parent, attr)))
      return true;
    else
      return false;
  }

  public static boolean isDefIPV4Address(String name, String parent, String attr)
    throws sysdbException
  {
    if (getIPV4Address(name, parent, attr).equals(defIPV4Address(name, parent, attr)))
      return true;
    else
      return false;
  }

  // ********* private methods
  private static String toString(attrValue av) {
    // Tries the string first, then the first numeric field that is strictly positive, then the
    // address bytes, and otherwise falls back to attrValue.toString.
    if (av.str() != null)
      return av.str();
    if (av.int32() > 0)
      return "" + av.int32();
    if (av.int64() > 0)
      return "" + av.int64();
    if (av.float64() > 0.0)
      return "" + av.float64();
    if (av.ip_addr() != null)
      return toString(av.ip_addr());

    return av.toString();
  }

  private static String toString(byte[] ba) {
    String s = "";
    int i;

    // A null or empty array yields the empty string.
    if (ba != null && ba.length > 0) {
      for (i = 0; i < ba.length; i++) {
        if (i > 0)
          s += ".";
        int j = (int) ba[i];
        // Java bytes are signed, so adding 256 restores the unsigned octet; for example, bytes
        // -64,-88,1,1 become 192.168.1.1.
        if (j < 0)
          j = j+256;
        s += j;
      }
    }
    return s;
  }

  // Parses an IPv4 address whose octets are separated by dots or spaces.
  public static byte[] toIpv4(String s) {
    // All four octets start at zero, and any that the input never reaches stays zero; for example,
    // "10.1" gives 10,1,0,0.
    byte ip[] = new byte[4];
    int i;
    int len = s.length();
    char c[] = new char[len];

    for(i = 0; i < 4; i++)
      ip[i] = 0;

    i = 0;
    for(int idx = 0; idx < len; idx++) {
      c[idx] = s.charAt(idx);
      // Each dot or space moves to the next octet, so consecutive separators skip one; for
      // example, "10..1" gives 10,0,1,0.
      if (c[idx] == ' ' || c[idx] == '.')
        i++;
      // Digits accumulate in decimal, and any other character is ignored; for example, 200 is
      // stored as byte -56, which toString(byte[]) turns back into 200.
      if ((c[idx] >= '0') && (c[idx] <= '9'))
        ip[i] = (byte) (ip[i] * 10 + (c[idx] -'0'));
    }

    return ip;
  }
}
