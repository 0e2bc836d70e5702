/*
 * Sets the local site's hostname, web username and web password from a CLI command, but only when
 * the licensed application mode in /sw/limits is exactly "ITS". The three values go into one map
 * that is handed to the site in a single setAttributes call. Failures from the site layer and from
 * sysdb both end as Response(3) with the exception message.
 */
package com.cisco.aesop.gui.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class exec_cme_admin implements Command
{
    public exec_cme_admin()
    {
    }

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

        // Values are read from positions 4, 6 and 8 of the parsed arguments; a shorter list throws
        // IndexOutOfBoundsException.
        String hostname = (String)args.get(4);
        String webUsername = (String)args.get(6);
        String webPassword = (String)args.get(8);

        try {
            sysdbAccess root = new sysdbAccess("/sw/limits");
            String applicationMode =
            root.get("global",
                     "applicationMode",
                             attrType.STR).str();

            if (applicationMode.equals("ITS")) {

                // Any Exception from the site lookup or update is caught here, so rc is set and
                // the /sw/limits handle below is still released.
                try {
                AesopSite localSite = AesopSiteHelper.getSite("local");

                HashMap<String, String> newValues = new HashMap<String, String>();
                newValues.put("hostname", hostname);
                newValues.put("webUsername", webUsername);
                newValues.put("webPassword", webPassword);
                localSite.setAttributes(newValues);
                rc = new Response(1);
                } catch (Exception e) {
                    rc = new Response(3, e.getMessage());
                }
            } else
                rc = new Response(3,"Operation not allowed with current installed license.");

            root.relse();
        } catch (sysdbException se) {
            rc = new Response(3, se.getMessage());
        }

        return rc;
    }

    public Response noeval(ModeState state, Gram gram, String rawLine,
                           List args, List pipe, TtyDriver tty)
                            throws IOException {
        // The no form changes nothing and returns Response(3) with no message.
        return new Response(3);
    }

    /**
     * Shares the "web.admin" sort key with exec_ccm_admin.
     */
    public String sortkey() {
	return "web.admin";
    }
}
