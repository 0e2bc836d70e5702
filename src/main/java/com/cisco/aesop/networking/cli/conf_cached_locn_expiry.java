/*
 * Maps the integer expiryDays attribute of node cachedLocation under /sw/apps/networking/smtp to a
 * CLI command. nvgen writes a line only when the stored value differs from DEFAULT_EXPIRY. eval
 * parses the token at index 4 and stores it, and noeval writes DEFAULT_EXPIRY back. Unlike
 * ConfInteger, the default here is the constant 4, not the default sysdb reports.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.List;

public class conf_cached_locn_expiry implements ConfigCommand {
    static final String CACHED_LOCATION = "cachedLocation";
    static final String EXPIRY_DAYS     = "expiryDays";
    static final String SYSDB_NETWORK   = "/sw/apps/networking/smtp";
    /**
     * A stored value equal to this emits no line in nvgen, and "no" writes it back.
     */
    static final int    DEFAULT_EXPIRY  = 4;

    public Object clone() {
        try {
            return super.clone();
        } 
        catch (CloneNotSupportedException cn) {
            return new nop();
        }
    }
    
    public Response nvgen(ModeState ms, Gram g, List sort_prefix) {
        Response response = null;
        SysdbAccess sdb = null;
        try {
            sdb = new SysdbAccess(SYSDB_NETWORK);
            int value = sdb.get(CACHED_LOCATION, EXPIRY_DAYS, attrType.INT32).int32();
                if (value == DEFAULT_EXPIRY)
                    response = new Response(1);
                else {
                    StringBuffer tmp = new StringBuffer();
                    // All prefix words but the last are copied with trailing spaces before the
                    // value; prefix [a, b, c] with value 7 gives "a b 7".
                    for (int i=0; i < sort_prefix.size() - 1; i++) {
                        tmp.append((String)sort_prefix.get(i) + " ");
                    }
                    tmp.append(Integer.toString(value));
                    response = new Response(ms, tmp.toString(), 7, sortkey());
                }
            sdb.relse();
            sdb = null;
        } 
        catch (xactSysdbException xse) {
            // Transaction failures carry their error code as well as the message.
            response = new Response(3,
                                    "errcode " + xse.errcode() + " " + xse.getMessage());
        } 
        catch (sysdbException se) {
            response = new Response(3, se.toString());
        }
        finally {
            SysdbAccess.release(sdb);
        }
        return response;
    }

    public Response eval(ModeState ms, Gram g, List arg, List sort_prefix, TtyDriver tty) throws IOException {
        Response response = null;
        SysdbAccess sdb = null;
        // The initial 4 is never stored: either parseInt replaces it or the method returns first.
        int year = 4;
        // The value is read from token index 4, not from the last token as in the generic
        // commands.
        String value_str = (String) arg.get(4);

        try {
            sdb = new SysdbAccess(SYSDB_NETWORK);

            // Parsing happens after the directory is opened, so a non-numeric value has to release
            // the handle itself before returning.
            try {
                year = Integer.parseInt(value_str);
            } 
            catch (NumberFormatException nfe) {
                response = new Response(3, "Invalid location cache expiry ");
                sdb.relse();
                return response;
            }

            attrValue av = new attrValue(year);
            sdb.set(CACHED_LOCATION, EXPIRY_DAYS, av);
            sdb.relse();
            response = new Response(1);

        } 
        catch (sysdbException se) {
            // Any sysdbException reports only its message; release does nothing when the
            // constructor failed and sdb is still null.
            response = new Response(3, se.getMessage());
            SysdbAccess.release(sdb);
        }
        return response;
    }

    public Response noeval(ModeState ms, Gram g, String str, List arg, List sort_prefix, TtyDriver tty) throws IOException {
        Response response = null;
        SysdbAccess sdb = null;

        try {
            sdb = new SysdbAccess(SYSDB_NETWORK);
            // The reset writes the constant rather than reading a default from sysdb.
            attrValue av = new attrValue(DEFAULT_EXPIRY);
            sdb.set(CACHED_LOCATION, EXPIRY_DAYS, av);
            sdb.relse();
            response = new Response(1);
        } 
        catch (sysdbException se) {
            response = new Response(3, se.getMessage());
            SysdbAccess.release(sdb);
        }

        return response;
    }

    public String sortkey() {
        return "network location cache expiry";
    }

}
