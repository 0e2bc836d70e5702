/*
 * Prints the detail sheet of the local location to the terminal. eval binds the shared out field
 * to the driver's output and calls print_locn. print_locn fetches the local location from
 * AesopLocationHelper and writes padded "label: value" lines for its id and attributes. Unlike the
 * per-id detail view, it shows no type, dates or message counts.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_local_locn implements Command
{
    /**
     * Assigned in eval; format depends on it, so print_locn is only valid after eval has set it.
     */
    PrintWriter out;

    public Object clone() {
        try { return super.clone(); }
        catch (CloneNotSupportedException e) { return new nop(); }
    }

    /**
     * Label and colon are padded to column 40, so "State:" gets 34 spaces before its value.
     */
    private void format(String s1, String s2) {
        StringBuffer buf = new StringBuffer();
        buf.append(s1); buf.append(':');
        while (buf.length() < 40) buf.append(" ");
        buf.append(s2);
        out.println(buf);
    }

    private void format(String s1, int i2) {
        String s2 = String.valueOf(i2);
        format(s1, s2);
    }

    private void print_locn() throws AesopEntityException {
        try {
            AesopRemoteLocation locn = AesopLocationHelper.getLocalLocation();

            // A null local location is reported the same way as a lookup failure.
            if (locn == null) {
                throw new AesopEntityException(AesopError.ENTITY_NOT_FOUND,
                         "Local location not configured");
            }

            format("Location Id", locn.getId());
            format("Name", locn.getDescription());
            format("Abbreviation", locn.getAbbreviation());
            format("Email domain", locn.getDomain());
            format("Minimum extension length", locn.getMinExtnDigits());
            format("Maximum extension length", locn.getMaxExtnDigits());
            format("Phone prefix", locn.getPhonePrefix());

            int encoding = locn.getOutboundEncoding();
            // Only encodings 2, 0 and 1 print a line; other values omit VPIM encoding.
            if( encoding == 2)
                format("VPIM encoding", "Dynamic");
            else if( encoding == 0)
                format("VPIM encoding", "G711ulaw");
            else if( encoding == 1)
                format("VPIM encoding", "G726");

            boolean sendSpokenNameFlag = locn.getSendSpokenName();
            format("Send spoken name", sendSpokenNameFlag == true ? "enabled" : "disabled" );

            boolean sendVCardFlag = locn.getSendVCard();
            format("Send vCard", sendVCardFlag == true ? "enabled" : "disabled" );

            boolean enabled = locn.isEnabled();
            format("State", enabled == true ? "enabled" : "disabled" );

            format("VPIM broadcast ID", locn.getVpimBroadcastId());

            out.println();
        }
        catch (AesopEntityException e) {
            // Every entity failure, including ones raised by getters mid-sheet, is replaced by the
            // same not-configured message. The original cause is dropped, and lines already
            // printed stay on the terminal.
            throw new AesopEntityException(AesopError.ENTITY_NOT_FOUND,
                         "Local location not configured");
        }
    }

    public Response eval(ModeState s, Gram g, List a, List e, TtyDriver d) throws IOException {
        Response rc = null;

        out = new PrintWriter(d.getOutput());

        try {
            print_locn();
            rc = new Response(1);
        }
        catch (AesopEntityException ex) {
            rc = new Response(3, ex.getMessage());
        }

        return rc;
    }

    public String sortkey() {
        return "show";
    }
}
