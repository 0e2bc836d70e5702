/*
 * Drives the on/off switch of the IMAP service, kept in sysdb under /sw/apps/imap as node conf,
 * attribute enable. eval writes 1 and noeval writes 0. nvgen reads the value back and emits the
 * line "enable" in the parent mode only while the value is 1. Each method opens its own
 * sysdbAccess and calls relse in a finally block, so the handle is released even when get or set
 * throws.
 */
package com.cisco.aesop.imap4.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

public class imap_enable implements ConfigCommand {
    /**
     * Parent mode state cached by nvgen. It is overwritten on every nvgen call and handed back in
     * the Response; eval and noeval never read it.
     */
    ModeName mname=null;

    /*
     * Clone (catch and ignore exception)
     */
    public Object
    clone() {
        try {
            return(super.clone());
        } catch (CloneNotSupportedException e) {
            return(new nop());
        }
    }


    public Response
    nvgen(ModeState prevmstate, Gram cmd, List args) {
        Response ret = null;
        mname=(ModeName)prevmstate;
        String command = (String)args.get(0);
        // The sort key is the parent's prefix plus this command's key. For example, a parent
        // prefix of service_imap gives service_imap.enable. The cast above requires prevmstate to
        // be a ModeName.
        String sort = mname.getsort() + '.' + sortkey();
        try {
            // Check configuration
            sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
            try {
            int enable = sx.get("conf", "enable", attrType.INT32).int32();

            if (enable==1) {
                ret = new Response(mname,"enable",7,sort);
            }
            else {
                ret = new Response(1);
            }
            } finally {
                sx.relse();
            }
        }
        catch (sysdbException e) {
            // A failed read emits nothing: it returns the same Response(1) as a disabled service,
            // so no error reaches the caller.
            ret = new Response(1);
        }
        return(ret);
    }

    public Response
    eval(ModeState currMode, Gram cmd, List tags, List args, TtyDriver tty) throws IOException {
        Response ret = null;

        try {
            sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
            try {
                sx.set("conf", "enable", new attrValue(1));
            } finally {
                sx.relse();
            }
            ret = new Response(1);
        } catch (sysdbException e) {
            ret = new Response(3,e.getMessage());
        }
        return(ret);
    }

    public Response
    noeval(ModeState prevmstate, Gram cmd, String cmdline, List tags,
           List args, TtyDriver tty) throws IOException {
        Response ret = null;

        try {
            sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
            try {
                sx.set("conf", "enable", new attrValue(0));
            } finally {
                sx.relse();
            }
            ret = new Response(1);
        } catch (sysdbException e) {
            ret = new Response(3,e.getMessage());
        }
        return(ret);
    }

    public String
    sortkey() {
        return("enable");
    }
}
