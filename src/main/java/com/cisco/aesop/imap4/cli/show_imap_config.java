/*
 * Prints the IMAP settings stored under /sw/apps/imap to the terminal: status, idle timeout, max
 * sessions and security mode. eval opens a writer on the tty output and reads service/addService
 * first. Only when that value is 1 does it read and print the four conf values; otherwise it
 * returns a not-configured message.
 */
package com.cisco.aesop.imap4.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_imap_config implements Command {
    private final String SERVICE_NOT_CONFIGURED = "Imap service not configured";
    /**
     * Set by each eval call. format writes to it, so format only works after eval has assigned it.
     */
    PrintWriter out = null;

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

    private void
    format(String label, String string) {
        StringBuffer sb = new StringBuffer();
        sb.append(label);
        sb.append(':');
        // Pads the label and colon to 40 characters so the values line up. For example, "Status:"
        // is 7 characters, gets 33 spaces, and its value starts at column 41. A label of 39 or
        // more characters gets no padding.
        while (sb.length()<40) {
            sb.append(" ");
        }
        sb.append(string);
        out.println(sb);
    }

    private void
    format(String label, int _int) {
        format(label, String.valueOf(_int));
    }

    public Response
    eval(ModeState mstate, Gram cmd, List tags, List args, TtyDriver tty) throws IOException {
        Response ret = null;
        out = new PrintWriter(tty.getOutput());
        sysdbAccess sx = null;

        try {
            sx = new sysdbAccess("/sw/apps/imap");
            int addService = sx.get("service", "addService", attrType.INT32).int32();

            if (addService==1) {
                int enable = sx.get("conf", "enable", attrType.INT32).int32();
                // Any enable value other than 1 is shown as disabled.
                String status = enable==1 ? "enabled" : "disabled";
                int timeout = sx.get("conf", "idleTimeout", attrType.INT32).int32();
                int maxSessions = sx.get("conf", "maxSessions", attrType.INT32).int32();
                String securityMode = sx.get("conf", "securityMode", attrType.STR).str();

                format("Status", status);
                format("Idle Timeout(minutes)", timeout);
                format("Max Sessions", maxSessions);
                format("Security Mode", securityMode);

                ret = new Response(1);
            }
            else {
                ret = new Response(1,SERVICE_NOT_CONFIGURED);
            }
        } catch (sysdbException e) {
            ret = new Response(3,e.getMessage());
        } finally {
            if (sx != null) {
                try {
                    sx.relse();
                } catch (Exception e) {
                    // A relse failure replaces whatever Response was already built, including one
                    // from a successful read.
                    ret = new Response(3,e.getMessage());
                }
            }
        }
        return(ret);
    }

    public String
    sortkey() {
        return("show");
    }
}
