/*
 * Prints the web administration account for the current license as aligned "label value" lines on
 * the terminal. The licensed mode from /sw/limits picks the source: "ITS" reads hostname and web
 * username from the local site, and any other mode reads callAgentUsername from the GUI runtime in
 * /sw/apps/gui. Only usernames are printed; the passwords stored by the admin commands are not
 * shown.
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
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_web_admin implements Command
{
    public show_web_admin()
    {
    }

    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException eCNSE) {
	    return new nop();		/* What else? */
	}
    }

    /**
     * Appends val left-aligned in a field at least len characters wide, preceded by one space if
     * the buffer already holds text. For "Hostname:" (9 chars) in an empty buffer with len 15, six
     * spaces follow, so the value starts at column 15; a val longer than len is not cut.
     */
    private void fld_l(StringBuffer buf, String val, int len)
    {
	if (buf.length() > 0)
	    buf.append(" ");
	int obl = buf.length();
	buf.append(val);
	while (buf.length() < obl+len)
	    buf.append(" ");
    }

    public Response eval(ModeState state, Gram gram,
			 List args, List pipe, TtyDriver tty)
                            throws IOException {
        Response rc;
        PrintWriter pout = new PrintWriter(tty.getOutput());

        try {
            StringBuffer buf = new StringBuffer();

            sysdbAccess root = new sysdbAccess("/sw/limits");
            String applicationMode =
            root.get("global",
                     "applicationMode",
                             attrType.STR).str();
            // The limits handle is released right after the read, before either branch opens
            // another store.
            root.relse();

            if (applicationMode.equals("ITS")) {

                AesopSite localSite = AesopSiteHelper.getSite("local");

                buf.setLength(0);
                fld_l(buf, "Hostname:", 15);
                buf.append(localSite.getHostname());
                pout.println(buf);

                buf.setLength(0);
                fld_l(buf, "Username:", 15);
                buf.append(localSite.getWebUsername());
                pout.println(buf);
            } else {
                sysdbAccess guiRoot = new sysdbAccess("/sw/apps/gui");
                String username = guiRoot.get("runtime",
                        "callAgentUsername",
                        attrType.STR).str();
                guiRoot.relse();
                buf.setLength(0);
                fld_l(buf, "Username:", 15);
                buf.append(username);
                pout.println(buf);
            }

            rc = new Response(1);
        } catch (SiteException se) {
            rc = new Response(3, se.getMessage());
        } catch (sysdbException se) {
            rc = new Response(3, se.getMessage());
        }

        return rc;
    }

    public String sortkey() {
	return "show";
    }
}
