/*
 * Binds one string sysdb attribute to a CLI configuration command. It works like the integer
 * variant: nvgen emits prefix words plus the value only when it differs from sysdb's default, eval
 * stores the last token and noeval writes the default back. Before resetting, noeval asks for
 * confirmation when the command words are local, location, id. Each method releases its handle on
 * success and nulls it, leaving the finally block to release only after an exception.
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

class ConfString implements ConfigCommand {

    String dirpath;

    String nodenm;

    String attrnm;

    protected ConfString(String dirpath, String nodenm, String attrnm) {
        this.dirpath = dirpath;
        this.nodenm = nodenm;
        this.attrnm = attrnm;
    }

    /**
     * If Object.clone throws CloneNotSupportedException, a nop command is returned in place of a
     * copy.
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
            String value = sdb.get(nodenm, attrnm, attrType.STR).str();
            String def = sdb.def(nodenm, attrnm, attrType.STR).str();
            // The comparison is case-sensitive, so a value differing from the default only in case
            // is still written out.
            if (value.equals(def)) {
                response = new Response(1);
            } else {
                StringBuffer tmp = new StringBuffer();
                // All prefix words but the last are copied with trailing spaces and the value
                // replaces the last one; prefix [a, b, c] with value "x" gives "a b x".
                for (int i = 0; i < sort_prefix.size() - 1; i++) {
                    tmp.append((String) sort_prefix.get(i));
                    tmp.append(" ");
                }
                tmp.append(value);

                response = new Response(ms, tmp.toString(), 7, sortkey());
            }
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
        // The last token is stored as given, with no check on its content.
        String newval = (String) arg.get(arg.size() - 1);
        try {
            sdb = new SysdbAccess(dirpath);
            attrValue av = new attrValue(newval);
            sdb.set(nodenm, attrnm, av);
            sdb.relse();
            sdb = null;
            response = new Response(1);

        } catch (xactSysdbException xse) {
            // Here a transaction failure reports only the message, without the error code the
            // other methods add.
            response = new Response(3, xse.getMessage());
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

        //
        // Warn that removing the local location id will disable networking
        //
        String keyword1 = (String) arg.get(1);
        // Only when the tokens at positions 1, 2 and 3 are local, location and id, in any case, is
        // the user asked before the reset.
        if (keyword1.equalsIgnoreCase("local")
                && ((String) arg.get(2)).equalsIgnoreCase("location")
                && ((String) arg.get(3)).equalsIgnoreCase("id")) {
            String answer = tty.askuser("!!!WARNING!!!: Removing the local location id will disable networking.\n\nDo you wish to continue[n]? : ", true);
            answer = answer.toLowerCase();
            // Any answer not starting with y or Y after lowercasing, an empty one included, leaves
            // the attribute unchanged and still returns Response(1).
            if (!answer.startsWith("y")) {
                return new Response(1);
            }
        }

        try {

            sdb = new SysdbAccess(dirpath);
            // The default is read from sysdb and written back as the new value.
            attrValue def = sdb.def(nodenm, attrnm, attrType.STR);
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
     * Sort key for the emitted line: "network", then the node and attribute names.
     */
    public String sortkey() {
        return "network " + nodenm + " " + attrnm;
    }

}
