/*
 * Prints a detail sheet for one remote location chosen by id. eval takes the id from the sixth
 * parsed argument, points the shared out field at the terminal and calls print_locn. print_locn
 * loads the location and writes one padded "label: value" line per attribute through the format
 * helpers, then the sent and received message counts from SmtpClient. A missing location or any
 * AesopEntityException surfaces as a status-3 Response with its message.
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
import com.cisco.aesop.smtp.client.SmtpClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_detail_locn implements Command
{
    /**
     * Set by eval before print_locn runs; the format helpers write through it, so they must not be
     * called before eval.
     */
    PrintWriter out;

    public Object clone() {
        try { return super.clone(); }
        catch (CloneNotSupportedException e) { return new nop(); }
    }

    /**
     * Pads the label plus colon to 40 characters; "Name:" is 5 long, so 35 spaces precede the
     * value.
     */
    private void format(String s1, String s2) {
        StringBuffer buf = new StringBuffer();
        buf.append(s1); buf.append(':');
        while (buf.length() < 40) buf.append(" ");
        buf.append(s2);
        out.println(buf);
    }

    /**
     * The integer overload renders the number with String.valueOf and reuses the string layout.
     */
    private void format(String s1, int i2) {
        String s2 = String.valueOf(i2);
        format(s1, s2);
    }

    private void print_locn(String id) throws AesopEntityException {
        try {
            AesopRemoteLocation locn = AesopLocationHelper.getLocationById(id, 32768);
            if (locn == null) {
                throw new AesopEntityException(AesopError.ENTITY_NOT_FOUND,
                         "No such location");
            }

            format("Name", locn.getDescription());
            // Only types 4096 and 8192 print a Type line, and only 4096 adds the expiration and
            // last-accessed dates; any other type prints no Type line at all.
            int type = locn.getType();
	    if (type == 4096) {
                format("Type", "Cached");
		format("Expiration Date", locn.getExpirationDate());
                format("Last Accessed Date", locn.getLastAccessedDate());
            }
	    if (type == 8192) {
                format("Type", "Configured");
            }
            format("Abbreviation", locn.getAbbreviation());
            format("Email domain", locn.getDomain());
            format("Minimum extension length", locn.getMinExtnDigits());
            format("Maximum extension length", locn.getMaxExtnDigits());
            format("Phone prefix", locn.getPhonePrefix());

            int encoding = locn.getOutboundEncoding();
            // Encodings 2, 0 and 1 map to names; any other value prints no VPIM encoding line.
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
            // This trace goes to the process standard output, not to the terminal driver.
            System.out.println( "print_locn::Enabled: " + enabled );
            format("State", enabled == true ? "enabled" : "disabled" );

	    format("VPIM broadcast ID", locn.getVpimBroadcastId());

            // message counts for this location
            format("Sent msg count", SmtpClient.getSentCount(id));
            format("Received msg count", SmtpClient.getRecvCount(id));

            // reply call number rule of the location
            format("Live-reply calling number rule prepend", locn.getPrependDigits());

            out.println();
        }
        catch (AesopEntityException e) {
            // The exception is rethrown unchanged, so eval reports its own message.
            throw e;
        }
    }

    public Response eval(ModeState s, Gram g, List a, List e, TtyDriver d) throws IOException {
        Response rc = null;

        String locn_id = (String) a.get(5);
        System.out.println("locn: " + locn_id);

        out = new PrintWriter(d.getOutput());

        try {
            print_locn(locn_id);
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
