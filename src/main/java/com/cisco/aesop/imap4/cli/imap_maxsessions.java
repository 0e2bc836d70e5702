/*
 * Manages the IMAP maximum session count, stored as conf/maxSessions under /sw/apps/imap, with
 * IMAPServer.DEFAULT_MAX_SESSIONS as the default. eval stores a parsed number and noeval writes
 * the default back. nvgen emits the setting only when it differs from that default and
 * service/addService is nonzero. Both writers check conf/enable afterwards and add a restart
 * message when it is 1.
 */
package com.cisco.aesop.imap4.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.imap4.IMAPServer;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

public class imap_maxsessions implements ConfigCommand {
    private final String RESTART_SERVICE = "Restart(no enable&enable) IMAP service for the new config to take effect.";
    private final String INVALID_SESSIONS = "Invalid maximum sessions value";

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
        // Only the first word of args is echoed. For example, a word w with a stored count of 50
        // gives "w 50".
        String p1 = (String)args.get(0);
        String sort = sortkey();
        ModeName mstate = (ModeName)prevmstate;

        try {
            sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
            int addService;
            int maxSessions;
            try {
                addService = sx.get("service", "addService", attrType.INT32).int32();
                maxSessions = sx.get("conf", "maxSessions", attrType.INT32).int32();
            } finally {
                sx.relse();
            }
            // noeval writes the same constant, so a reset count never produces a line.
            int defaultSessions = IMAPServer.DEFAULT_MAX_SESSIONS;

            if (maxSessions!=defaultSessions && addService!=0) {
                StringBuffer sb = new StringBuffer();
                sb.append(p1 + " ");
                sb.append(maxSessions);
                ret = new Response(mstate,sb.toString(), 7, sort);
            }
            else {
                ret = new Response(1);
            }
        } catch (sysdbException e) {
            // Unlike the idle timeout command, a read failure here is reported as Response(3)
            // carrying the sysdb message.
            ret = new Response(3,e.getMessage());
        }
        return(ret);
    }

    public Response
    eval(ModeState currMode, Gram cmd, List args, List tags, TtyDriver tty) throws IOException {
        Response ret = null;
        // The count is the second word of args. No range check is made, so zero or negative
        // numbers are stored as given.
        String sizeString = (String)args.get(1);

        try {
            sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
            Integer sizeInt = null;

            try {
                // Text that is not a decimal int throws NumberFormatException. The catch releases
                // the handle itself because it returns before the finally below is reached.
                sizeInt = new Integer(sizeString);
            } catch (NumberFormatException nfe) {
                sx.relse();
                return (new Response(3, INVALID_SESSIONS));
            }

            int enable;
            try {
                // The store comes first and the enable read second, both inside one try, so relse
                // runs even if either call fails.
                sx.set("conf", "maxSessions", new attrValue(sizeInt.intValue()));
                enable = sx.get("conf", "enable", attrType.INT32).int32();
            } finally {
                sx.relse();
            }

            if (enable==1) {
                ret = new Response(1,RESTART_SERVICE);
            }
            else {
                ret = new Response(1);
            }
        } catch (sysdbException e) {
            ret = new Response(3,e.getMessage());
        }
        return(ret);
    }

    public Response
    noeval(ModeState prevmstate, Gram cmd, String cmdline, List args,
           List tags, TtyDriver tty) throws IOException {
        Response ret = null;

        try {
            sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
            int enable;
            try {
                // Writes the same default that nvgen compares against, so after noeval the command
                // no longer produces a line.
                sx.set("conf", "maxSessions", new attrValue(IMAPServer.DEFAULT_MAX_SESSIONS));
                enable = sx.get("conf", "enable", attrType.INT32).int32();
            } finally {
                sx.relse();
            }

            if (enable==1) {
                ret = new Response(1,RESTART_SERVICE);
            }
            else {
                ret = new Response(1);
            }
        } catch (sysdbException e) {
            ret = new Response(3,e.getMessage());
        }
        return(ret);
    }

    public String
    sortkey() {
        return("service_imap.maxsessions");
    }
}
