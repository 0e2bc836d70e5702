/*
 * Reads and writes single int or string sysdb attributes. Each call opens a sysdbAccess on the
 * given directory, performs one get or set, and releases the handle in a finally block, so the
 * handle is released whether or not the operation throws. Failures are traced when DEBUG is on and
 * then rethrown unchanged. No handle is kept or shared between calls.
 */
package com.cisco.aesop.mgmt.snmp.snmp_CISCO_UNITY_EXPRESS_MIB_cli;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

//
// Helper class that gets and sets int and string attributes in the sysdb
//

public class SysdbUtil {
    /**
     * Public and mutable; when true, every get and set prints a trace line to standard output,
     * plus an error line on failure.
     */
    static public boolean DEBUG = false;

    private static attrValue get(String dir, String name, String attr,
				 attrType type) throws sysdbException {
	if (DEBUG) System.out.println("SysdbUtil get(" +dir +","+name+","+attr+")");
	try {
	    sysdbAccess sysdb = new sysdbAccess(dir);
	    try {
		return sysdb.get(name,attr,type);
	    } finally {
		sysdb.relse();
	    }
	} catch(sysdbException se) {
	    if (DEBUG) System.out.println("ERROR:SysdbUtil get(" +dir +","+name+","+attr+")");
	    throw se;
	}
    }

    public static int getInt(String dir, String name,
			   String attr) throws sysdbException {
	return get(dir,name,attr,attrType.INT32).int32();
    }

    public static String getString(String dir, String name, 
				   String attr) throws sysdbException {
	return get(dir,name,attr,attrType.STR).str();
    }

    private static void set(String dir, String name, String attr, 
			    attrValue val) throws sysdbException {
	if (DEBUG) System.out.println("SysdbUtil set(" +dir +","+name+","+attr+","+toString(val)+")");
	try {
	    sysdbAccess  sysdb = new sysdbAccess(dir);
	    try {
		sysdb.set(name,attr,val);
	    } finally {
		sysdb.relse();
	    }
	} catch(sysdbException se) {
	    if (DEBUG) System.out.println("ERROR:SysdbUtil set(" +dir +","+name+","+attr+","+toString(val)+")");
	    throw se;
	}
    }

    public static void setInt(String dir,  String name, 
			      String attr, int value) throws sysdbException {
	set(dir,name,attr,new attrValue(value));
    }

    public static void setString(String dir, String name, 
				String attr, String value) throws sysdbException {
	set(dir,name,attr,new attrValue(value));
    }

    /**
     * Used only in debug traces: prefers the string value, then a positive int; zero and negative
     * ints fall through to attrValue.toString().
     */
    private static String toString(attrValue v) {
	if (v.str() != null) return v.str();
	if (v.int32() > 0) return ""+v.int32();
	return v.toString();
    }
}
