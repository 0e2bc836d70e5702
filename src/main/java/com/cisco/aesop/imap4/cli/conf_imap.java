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

/**
 * imap cli config imap
 *
 */
public class conf_imap implements ConfigCommand {
    private final String imapSysdbDir = "/sw/apps/imap";
    private final String node         = "service";
    private final String attr         = "addService";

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

    /*
     * Set addService config.
     */
    private void
    setAddService(int addService) throws sysdbException {
        sysdbAccess sx = null;
        sx = new sysdbAccess(imapSysdbDir);
        try {
            sx.set(node, attr, new attrValue(addService));
        } finally {
            sx.relse();
        }
    }

    /**
     * Method to retrieve the IMAP config
     *
     * @param prevmstate prevmode state
     * @param cmd command gram
     * @param args  list argument
     * @return Response response
     */
    public Response
    nvgen(ModeState prevmstate, Gram cmd, List args) {
        Response ret = null;
        try {
            // Check configuration
            sysdbAccess sx = new sysdbAccess(imapSysdbDir);
            int addService;
            try {
                addService = sx.get(node, attr, attrType.INT32).int32();
            } finally {
                sx.relse();
            }

            if (addService==1) {
                StringBuffer sb = new StringBuffer();
                String delim = "";
                for (int i=0; i<args.size(); i++) {
                    sb.append(delim);
                    sb.append((String)args.get(i));
                    delim = " ";
                }

                String command = sb.toString();
                ModeName mstate = new ModeName(prevmstate,cmd.getMode("service_imap"));
                mstate.setname(imapSysdbDir);
                mstate.setsort( sortkey());
                ret = new Response(mstate,command,7,mstate.getsort());
            } else {
                ret = new Response(1);
            }
        } catch (sysdbException e) {
            ret = new Response(3,e.getMessage());
        }
        return(ret);
    }



    /**
     * Execute "no config imap" command to remove the imap config
     *
     * @param prevmstate prevmode state
     * @param cmd command gram
     * @param cmdline  parsed cmd line
     * @param tags  parsed tags
     * @param args list rgument
     * @param tty  tty driver
     * @return Response response
     * @exception IOException
     */
    public Response
    noeval(ModeState prevmstate, Gram cmd, String cmdline, List tags,
           List args, TtyDriver tty) throws IOException {

        Response ret = null;
        try {
            setAddService(0);
            ret = new Response(1);
        } catch (sysdbException e) {
            ret = new Response(3,e.getMessage());
        }

        return(ret);
    }
    /**
     * Execute "config imap" command to enable the imap service
     *
     * @param currMode current mode state
     * @param cmd command gram
     * @param tags  parsed tags
     * @param args list rgument
     * @param tty  tty driver
     * @return Response response
     * @exception IOException
     */
    public Response
    eval(ModeState currMode, Gram cmd, List tags, List args, TtyDriver tty) throws IOException {
        Response ret = null;
        try {
            setAddService(1);
            ModeName mstate = new ModeName(currMode,cmd.getMode("service_imap"));
            mstate.setname(imapSysdbDir);
            mstate.setsort( sortkey());
            ret = new Response(mstate);
        } catch (sysdbException e) {
            ret = new Response(3,e.getMessage());
        }

        return(ret);
    }

    public String
    sortkey() {
        return("service_imap");
    }
}
