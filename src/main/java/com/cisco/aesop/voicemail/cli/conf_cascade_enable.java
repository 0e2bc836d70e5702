/*
 * Reads and writes the cascadingEnabled attribute under /sw/apps/Voicemail defaults in SysDB to
 * drive the notification cascading command. eval writes 1, noeval writes 0, and nvgen emits
 * 'voicemail notification cascading enable' only when the stored value is exactly 1. Each method
 * opens its own SysdbAccess and releases it in a finally block, so the handle is freed even when
 * the get or set throws.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

public class conf_cascade_enable implements ConfigCommand
{

    public conf_cascade_enable() {}

    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

    /**
     * Return the configuration commands for Voice Mail notification
     * cascading, based on the global defaults currently specified
     * in SysDB.
     */
    public Response nvgen(ModeState m, Gram g, List p) {
        SysdbAccess sys = null;

        try {
            sys = new SysdbAccess("/sw/apps/Voicemail");
            int cascadingEnabled;
            try {
                // The relse in the finally runs before the value is used, so the SysDB handle is
                // released whether or not the read succeeds.
                cascadingEnabled = sys.get("defaults", "cascadingEnabled", attrType.INT32).int32();
            } finally {
                sys.relse();
            }

            StringBuffer buf = new StringBuffer();
            // Any value other than 1, including 0, leaves the buffer empty, and the method returns
            // Response(1) instead of a configuration line.
            if (cascadingEnabled == 1)
            buf.append("voicemail notification cascading enable\n");
            
            String s = buf.toString();
            if (s.length()>0) return new Response(m, s, 7, sortkey());
            else return new Response(1);
        }
        catch (Exception e) {
            // This catches Exception rather than only sysdbException, so any failure while reading
            // becomes a Response with code 3 and the exception's message.
            return new Response(3, e.getMessage());
        }
    } 

    /**
     * Turn off cascading
     */
    public Response noeval(ModeState m, Gram g, String s, List tx, List r, TtyDriver tty)
    throws IOException {

        Response res; 
        SysdbAccess sys = null;

        try {
            sys = new SysdbAccess("/sw/apps/Voicemail");
            try {
                sys.set("defaults", "cascadingEnabled", new attrValue(0));
            } finally {
                sys.relse();
            }
            res = new Response(1);
        } 
        catch (sysdbException e) {
            res = new Response(3, e.getMessage());
        }
        return res;
    }

    /**
     * Turn on cascading
     */
    public Response eval(ModeState m, Gram g, List tx, List r, TtyDriver tty)
    throws IOException {

        Response res; 
        SysdbAccess sys = null;

        try {
            sys = new SysdbAccess("/sw/apps/Voicemail");
            try {
                sys.set("defaults", "cascadingEnabled", new attrValue(1));
            } finally {
                sys.relse();
            }
            res = new Response(1);
        }
        catch(sysdbException e) {
            res = new Response(3, e.getMessage());
        }
        return res;
    }

    public String sortkey() {
        return "voicemail notification cascade";
    }
}
