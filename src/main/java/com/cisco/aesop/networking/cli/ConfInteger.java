/*
 * Binds one 32-bit integer sysdb attribute to a CLI configuration command. The directory path,
 * node name and attribute name are fixed at construction. nvgen reads the current and default
 * values and builds a line only when they differ. eval parses the last token and stores it, and
 * noeval writes sysdb's default back. Each method opens its own SysdbAccess handle, releases it on
 * success and then nulls the variable, so the finally block's SysdbAccess.release only acts when
 * an exception left the handle open.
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

class ConfInteger implements ConfigCommand {

    /**
     * Directory opened by every call; nodenm and attrnm select the attribute inside it, and both
     * also form part of sortkey().
     */
    String dirpath;

    String nodenm;

    String attrnm;

    protected ConfInteger(String dirpath, String nodenm, String attrnm) {
        this.dirpath = dirpath;
        this.nodenm = nodenm;
        this.attrnm = attrnm;
    }

    /**
     * If Object.clone throws CloneNotSupportedException, a nop command is returned instead of
     * propagating the failure; a successful clone shares the three strings.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cn) {
            return new nop();
        }
    }

    public Response nvgen(ModeState ms, Gram g, List sort_prefix) {
        Response response = null;
        SysdbAccess sdb = null;
        try {
            sdb = new SysdbAccess(dirpath);
            int value = sdb.get(nodenm, attrnm, attrType.INT32).int32();
            int def = sdb.def(nodenm, attrnm, attrType.INT32).int32();
            // When the stored value equals sysdb's own default, no line is built and Response(1)
            // is returned.
            if (value == def) {
                response = new Response(1);
            } else {
                StringBuffer tmp = new StringBuffer();
                // Every prefix word except the last is copied with a trailing space, and the value
                // takes the last word's place; prefix [a, b, c] with value 30 gives "a b 30".
                for (int i = 0; i < sort_prefix.size() - 1; i++) {
                    tmp.append((String) sort_prefix.get(i));
                    tmp.append(" ");
                }
                tmp.append(Integer.valueOf(value).toString());

                response = new Response(ms, tmp.toString(), 7, sortkey());
            }
            // Releasing and nulling here leaves finally nothing to do; if any call above throws,
            // sdb is still set and finally releases it.
            sdb.relse();
            sdb = null;
        } catch (xactSysdbException xse) {
            response = new Response(3, "errcode "
                    + xse.errcode() + " " + xse.getMessage());
        } catch (sysdbException se) {
            response = new Response(3, se.toString());
        } finally {
            SysdbAccess.release(sdb);
        }
        return response;
    }

    public Response eval(ModeState ms, Gram g, List arg, List sort_prefix,
            TtyDriver tty) throws IOException {
        Response response = null;
        SysdbAccess sdb = null;
        Integer newval = null;
        try {
            // Integer's String constructor accepts only an optional sign and decimal digits within
            // int range, so "12a" or "3000000000" both return here before sysdb is opened.
            newval = new Integer((String) arg.get(arg.size() - 1));
        } catch (NumberFormatException nfe) {
            response = new Response(3, "Invalid numeric value");
            return response;
        }

        try {

            sdb = new SysdbAccess(dirpath);
            attrValue av = new attrValue(newval.intValue());
            sdb.set(nodenm, attrnm, av);
            sdb.relse();
            sdb = null;
            response = new Response(1);

        } catch (xactSysdbException xse) {
            response = new Response(3, "errcode " + xse.errcode()
                    + " " + xse.getMessage());
        } catch (sysdbException se) {
            response = new Response(3, se.toString());
        } finally {
            SysdbAccess.release(sdb);
        }
        return response;
    }

    public Response noeval(ModeState ms, Gram g, String str, List arg,
            List sort_prefix, TtyDriver tty) throws IOException {
        Response response = null;
        SysdbAccess sdb = null;

        try {

            sdb = new SysdbAccess(dirpath);
            // The default is read from sysdb rather than a constant, so "no" restores whatever
            // sysdb reports for this attribute.
            attrValue def = sdb.def(nodenm, attrnm, attrType.INT32);
            sdb.set(nodenm, attrnm, def);
            sdb.relse();
            sdb = null;
            response = new Response(1);

        } catch (xactSysdbException xse) {
            response = new Response(3, "errcode " + xse.errcode()
                    + " " + xse.getMessage());
        } catch (sysdbException se) {
            response = new Response(3, se.toString());
        } finally {
            SysdbAccess.release(sdb);
        }
        return response;
    }

    /**
     * Sort key for the line nvgen emits: a fixed word, then the node and attribute names.
     */
    public String sortkey() {
        return "voicemail " + nodenm + " " + attrnm;
    }

}
