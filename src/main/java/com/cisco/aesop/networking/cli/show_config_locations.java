/*
 * Prints a fixed-width table of all configured remote locations, then the local location id and a
 * total count. eval writes the header, loads the configured list from AesopLocationHelper, sorts
 * it when the comparator supports it, and prints one row per entry. A missing or empty list raises
 * ENTITY_NOT_FOUND, so the outer catch returns status 3 with "No locations configured" after the
 * header is already out.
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

public class show_config_locations implements Command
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

        // Headers and rows share absolute column stops at 10, 45 and 52. DOMAIN is last, so its
        // value is not padded, and a field longer than its slot shifts everything after it.
        buf.append("ID");
        while (buf.length() < 10) buf.append(" ");
        buf.append("NAME");
        while (buf.length() < 45) buf.append(" ");
        buf.append("ABBREV");
        while (buf.length() < 52) buf.append(" ");
        buf.append("DOMAIN");

        out.println(buf);

        buf = new StringBuffer();
        AesopRemoteLocation locn = null;

        try {
            locns = AesopLocationHelper.getAllConfigLocations();
            if (locns == null || locns.size() == 0) {
                throw new AesopEntityException(AesopError.ENTITY_NOT_FOUND,
                         "No locations configured");
            }

            // sorting is optional; unsupported comparisons leave the list as is
            try {
                Collections.sort(locns, new AesopEntityComparator(7));
            }
            catch(AesopUnsupportedOpException e) { }

            String id = null, name = null, abbrev = null, domain = null;

            for (int i = 0; i < locns.size(); i++) {
                // The row buffer is emptied on each pass because it is reused across locations.
                buf.setLength(0);
                locn = (AesopRemoteLocation) locns.get(i);
                id = locn.getId();
                name = locn.getDescription();
                abbrev = locn.getAbbreviation();
                domain = locn.getDomain();

                buf.append(id);
                while (buf.length() < 10) buf.append(" ");
                // Names are quoted, so an id "7" padded to column 10 plus "'HQ'" leaves the buffer
                // at 14 before padding to 45.
                buf.append("'");
                buf.append(name);
                buf.append("'");
                while (buf.length() < 45) buf.append(" ");
                buf.append(abbrev);
                while (buf.length() < 52) buf.append(" ");
                buf.append(domain);

                out.println(buf);
            }

            // an unknown local location id is shown as empty
            String llid = "";
            // The local id is looked up only after the rows are printed; its failure is swallowed
            // so the table and count still print.
            try {
                llid = AesopLocationHelper.getLocalLocationId();
            }
            catch(AesopEntityException e) { }

            out.println("\nLocal location id: " + llid + "\n");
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
        // Shares the generic sort key "show" with the other show commands here.
        return "show";
    }
}
