package com.cisco.aesop.imap4.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.GramMode;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

/**
 * imap cli end of the config imap mode
 *
 */
public class end_imap implements ConfigCommand {
    /*
     * Clone (catch and ignore exception)
     */
    public Object
    clone() {
        try {
            return(super.clone());
        } catch (CloneNotSupportedException e) {
            return(this);
        }
    }


    /**
     * This class overrides the base class, and explicitly handles  GramMode requests. As output,
     * it returns null for all mode requests.
     */
    public class ModeResponse extends Response {

        public ModeResponse() {
            super(1);
        }

        /**
         * Explictily return a null
         *
         * @param ignore not used
         * @return null
         */
        public GramMode
        mode(GramMode ignore) {
            return(null);
        }
    }

    /**
     * Execute "end" for the config imap command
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
        ModeName mstate = (ModeName)currMode;
        return(new Response(mstate.pop()));
    }

    public Response
    nvgen(ModeState prevmstate, Gram cmd, List args) {
        Response        ret = null;
        String          configline=null;

        String          command = (String)args.get(0);

        try {
            // Check configuration
            sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
            int addService;
            try {
                addService = sx.get("service", "addService", attrType.INT32).int32();
            } finally {
                sx.relse();
            }

            if (command.equals("end") && args.size()==2 && addService==1) {
                ModeName mstate = (ModeName)prevmstate;
                command = command + " " + (String)args.get(1);
                String sort = mstate.getsort() + '.' + sortkey();
                ret = new Response(mstate.pop(), command, 7, sort);
            } else {
                ret = new Response(1);
            }
        } catch (sysdbException e) {
            ret = new Response(3,e.getMessage());
        }
        return(ret);
    }
    /**
     * Execute "no end" command for the config imap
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

        ModeName mstate = (ModeName)prevmstate;
        return(new Response(1));
    }

    public String
    sortkey() {
        return("zzzzzz");
    }
}
