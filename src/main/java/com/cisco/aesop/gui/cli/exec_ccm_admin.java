/*
 * Records the call-agent username and password that the GUI uses, as a CLI prefix command. eval
 * checks the licensed application mode under /sw/limits and, only when it is exactly "CCM", writes
 * both credentials into the runtime attributes of /sw/apps/gui. noeval resets the same two
 * attributes to their sysdb defaults without checking the mode. Each sysdb failure is turned into
 * a Response(3) carrying the exception message rather than being thrown.
 */
package com.cisco.aesop.gui.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.PrefixCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

public class exec_ccm_admin implements PrefixCommand
{
    public exec_ccm_admin()
    {
    }

    /**
     * Falls back to a fresh nop command instead of throwing if the superclass refuses to clone.
     */
    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException eCNSE) {
	    return new nop();		/* What else? */
	}
    }

    public Response eval(ModeState state, Gram gram,
			 List args, List pipe, TtyDriver tty)
                            throws IOException {
        Response rc;

        // The credentials come from fixed positions 4 and 6 of the parsed argument list, so the
        // grammar must put them there; a shorter list throws IndexOutOfBoundsException.
        String username = (String)args.get(4);
        String password = (String)args.get(6);

        try {
            sysdbAccess root = new sysdbAccess("/sw/limits");
            String applicationMode =
            root.get("global",
                     "applicationMode",
                             attrType.STR).str();

            // The comparison is case-sensitive, so a stored mode of "ccm" is refused with the
            // license message.
            if (applicationMode.equals("CCM")) {
                sysdbAccess guiRoot = new sysdbAccess("/sw/apps/gui");
                guiRoot.set("runtime",
                            "callAgentUsername",
                            new attrValue(username));
                guiRoot.set("runtime",
                            "callAgentPassword",
                            new attrValue(password));
                guiRoot.relse();
                rc = new Response(1);
            } else
                rc = new Response(3,"Operation not allowed with current installed license.");

            root.relse();
        } catch (sysdbException se) {
            rc = new Response(3, se.getMessage());
        }

        return rc;
    }

    /**
     * The no form sets the runtime call-agent username and password back to their defaults.
     */
    public Response noeval(ModeState state, Gram gram, String rawLine,
                           List args, List pipe, TtyDriver tty)
                            throws IOException {
        Response rc;

        try {
            sysdbAccess guiRoot = new sysdbAccess("/sw/apps/gui");
            // def supplies each attribute's default value, which is then written back with set.
            guiRoot.set("runtime",
                        "callAgentUsername",
                        guiRoot.def("runtime", "callAgentUsername", attrType.STR));
            guiRoot.set("runtime",
                        "callAgentPassword",
                        guiRoot.def("runtime", "callAgentPassword", attrType.STR));

            rc = new Response(1);
        } catch (sysdbException se) {
            rc = new Response(3, se.getMessage());
        }

        return rc;
    }

    public String sortkey() {
	return "web.admin";
    }
}
