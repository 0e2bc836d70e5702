/*
 * Prints a fixed-width table of every cached remote location to the terminal. eval writes a
 * header, fetches the cached list from AesopLocationHelper and sorts it with AesopEntityComparator
 * when the comparison is supported. It then prints one row per location, followed by a total
 * count. An absent or empty list is turned into an ENTITY_NOT_FOUND exception so the shared catch
 * returns status 3 with its message, after the header has already been written.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class show_cached_locations implements Command
{
    public Object clone()
    {
        try { return super.clone(); }
        catch (CloneNotSupportedException e) { return new nop(); }
    }

    public Response eval(ModeState s, Gram g, List a, List extra, TtyDriver d) throws IOException
    {
        Response rc = null;
        ArrayList locns = null;

        PrintWriter out = new PrintWriter(d.getOutput());
        StringBuffer buf = new StringBuffer();

        // Each padding loop fills to an absolute column, so fields start at columns 10, 45, 52 and
        // 65. A value longer than its slot is not cut and pushes later fields right. For the
        // header, "ID" gets 8 spaces to reach column 10.
        buf.append("ID");
        while (buf.length() < 10) buf.append(" ");
        buf.append("NAME");
        while (buf.length() < 45) buf.append(" ");
        buf.append("ABBREV");
        while (buf.length() < 52) buf.append(" ");
        buf.append("DOMAIN");
        while (buf.length() < 65) buf.append(" ");
	buf.append("EXPIRED?");

	out.println(buf);

        buf = new StringBuffer();
        AesopRemoteLocation locn = null;

        try {
            locns = AesopLocationHelper.getAllCachedLocations();
            if (locns == null || locns.size() == 0) {
                throw new AesopEntityException(AesopError.ENTITY_NOT_FOUND,
                         "No cached locations found");
            }

            // sorting is optional; unsupported comparisons leave the list as is
            try {
                Collections.sort(locns, new AesopEntityComparator(7));
            }
            catch(AesopUnsupportedOpException e) { }

            String id = null, name = null, abbrev = null, domain = null;

            for (int i = 0; i < locns.size(); i++) {
                // One buffer is reused for every row, so it is cleared before each one.
                buf.setLength(0);
                locn = (AesopRemoteLocation) locns.get(i);
                id = locn.getId();

                name = locn.getDescription();

                abbrev = locn.getAbbreviation();

                domain = locn.getDomain();

		String expired = "No";
		// hasExpired decides the last column, shown as Yes or No.
		if(locn.hasExpired())
		    expired = "Yes";

                buf.append(id);
                while (buf.length() < 10) buf.append(" ");
                // The description is wrapped in single quotes; "Main" becomes six characters,
                // taking a 10-column id slot to 16 before padding runs to 45.
                buf.append("'");
                buf.append(name);
                buf.append("'");
                while (buf.length() < 45) buf.append(" ");
                buf.append(abbrev);
                while (buf.length() < 52) buf.append(" ");
                buf.append(domain);
                while (buf.length() < 65) buf.append(" ");
		buf.append(expired);

                out.println(buf);
            }

            out.println(locns.size() + " total location(s)\n ");

            rc = new Response(1);
        }
        catch (AesopEntityException e) {
            rc = new Response(3, e.getMessage());
        }

        return rc;
    }

    public String sortkey()
    {
        return "show network locations cached";
    }
}
