/*
 * Handles two IMAP settings under /sw/apps/imap through one command: the session security mode
 * (conf/securityMode, default "none") and a key label (conf/keyLabel, empty when unset). The third
 * word selects which one: keyLabel picks the label, and anything else is taken as the mode name
 * itself. nvgen rebuilds the line from sysdb, eval stores the new value, and noeval resets it.
 * When conf/enable is 1, a changed key label restarts the server at once through
 * IMAPServer.restartIMAP, while a changed mode only returns a message asking for a restart.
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

public class imap_session_security implements ConfigCommand {
    private final String RESTART_SERVICE = "Restart(no enable&enable) IMAP service for the new config to take effect.";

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
        ModeName mstate = null;
        // nvgen needs at least three words in args and chooses its branch from the third word.
        // eval and noeval look at the third tag instead.
        String p1 = (String)args.get(0);
        String p2 = (String)args.get(1);
        String p3 = (String)args.get(2);
        String sort = sortkey();

        mstate = (ModeName)prevmstate;

        if (p3.equals("keyLabel")) {
            try {
                sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
                String keyLabel;
                try {
                    keyLabel = sx.get("conf", "keyLabel", attrType.STR).str();
                } finally {
                    sx.relse();
                }

                // Unlike the mode branch, this one does not check service/addService. A stored
                // label k gives the three typed words followed by k.
                if (keyLabel!=null && !keyLabel.equals("")) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(p1 + " " + p2 + " " + p3 + " ");
                    sb.append(keyLabel);
                    ret = new Response(mstate,sb.toString(), 7, sort);
                }
                else {
                    ret = new Response(1);
                }
            } catch (sysdbException e) {
                // Read failures in either branch emit nothing rather than an error.
                ret = new Response(1);
            }
        }
        else {
            try {
                sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
                int addService;
                String mode;
                try {
                    addService = sx.get("service", "addService", attrType.INT32).int32();
                    mode = sx.get("conf", "securityMode", attrType.STR).str();
                } finally {
                    sx.relse();
                }
                String noMode = "none";

                // Example: words s and m with a stored mode x give "s m x". A mode of "none", or
                // an addService of 0, gives no line.
                if (!mode.equals(noMode) && addService!=0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(p1 + " " + p2 + " ");
                    sb.append(mode);
                    ret = new Response(mstate,sb.toString(), 7, sort);
                }
                else {
                    ret = new Response(1);
                }
            } catch (sysdbException e) {
                ret = new Response(1);
            }
        }
        return(ret);
    }

    public Response
    eval(ModeState currMode, Gram cmd, List args, List tags, TtyDriver tty) throws IOException {
        Response ret = null;
        // The third tag is the mode name that the else branch stores.
        String type = (String)tags.get(2);

        // The label branch needs both the keyLabel tag and a fourth arg. A keyLabel tag with three
        // or fewer args falls to the else branch, which stores the tag text as the mode.
        if (args.size() > 3 && ((String)tags.get(2)).equals("keyLabel")) { //keylabel
            String arg = (String)args.get(3);

            try {
                sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
                int enable;
                try {
                    sx.set("conf", "keyLabel", new attrValue(arg));
                    enable = sx.get("conf", "enable", attrType.INT32).int32();
                } finally {
                    sx.relse();
                }

                if (enable==1) {
                    // Label changes restart the server here, so this path returns no restart
                    // message.
                    IMAPServer.restartIMAP();
                    ret = new Response(1);
                }
                else {
                    ret = new Response(1);
                }
            } catch (sysdbException e) {
                ret = new Response(3,e.getMessage());
            }
        }
        else { //securityMode
            try {
                sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
                int enable;
                try {
                    // The mode is stored as the tag text, with no check against a list of modes.
                    sx.set("conf", "securityMode", new attrValue(type));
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
        }
        return(ret);
    }

    public Response
    noeval(ModeState prevmstate, Gram cmd, String cmdline, List args,
           List tags, TtyDriver tty) throws IOException {

        Response ret = null;

        if (((String)tags.get(2)).equals("keyLabel")) {
            try {
                sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
                int enable;
                try {
                    // An empty label is what nvgen treats as unset, so after this no label line is
                    // generated.
                    sx.set("conf", "keyLabel", new attrValue(""));
                    enable = sx.get("conf", "enable", attrType.INT32).int32();
                } finally {
                    sx.relse();
                }

                if (enable==1) {
                    IMAPServer.restartIMAP();
                    ret = new Response(1);
                }
                else {
                    ret = new Response(1);
                }
            } catch (sysdbException e) {
                ret = new Response(3,e.getMessage());
            }
        }
        else {
            try {
                sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
                int enable;
                try {
                    // "none" is the value nvgen skips, so after this no mode line is generated.
                    sx.set("conf", "securityMode", new attrValue("none"));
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
        }
        return(ret);
    }

    public String
    sortkey() {
        return("service_imap.session_securitymode");
    }
}
