/*
 * Manages the abbreviation of the location held by the LocnName mode state. eval sets it from
 * ol[1], noeval clears it to an empty string, and nvgen writes it back as a line with the value in
 * quotes. Each method casts its mode state and stores it in the locnName field before use. The
 * field therefore reflects the last call made on this instance.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.io.IOException;
import java.util.List;

public class locn_abbreviation implements ConfigCommand {

    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException unexpected) {
            return new nop();
        }
    }

    LocnName locnName = null;

    public Response nvgen(ModeState ms, Gram g, List cl) {
        locnName = (LocnName)ms;

        String arg1 = (String)cl.get(0);
        AesopRemoteLocation location = locnName.getLocation();
        String sortS = locnName.getsort() + "." + sortkey();
        Response hs;

        // No line is written when there is no location or the abbreviation is empty. Otherwise,
        // first token T and abbreviation ABC give: T "ABC".
        if(location != null) {
            String locAbbrev = location.getAbbreviation();
            if (locAbbrev.length() > 0) {
            StringBuffer buf = new StringBuffer();
            buf.append(arg1 + " ");
            buf.append('"');
            buf.append(locAbbrev);
            buf.append('"');
            hs = new Response(locnName, buf.toString(), 7, sortS);
            } else {
                hs = new Response(1);
            }
        } else {
            hs = new Response(1);
        }

        return hs;
    }

    public Response eval(ModeState ms, Gram g, List ol, List cl, 
                         TtyDriver td) throws IOException {

        locnName = (LocnName)ms;

        String locationabbreviation = (String)(ol.get(1));
        Response hs;

        try{
            // Unlike nvgen, this does not test getLocation() for null. It relies on the mode state
            // already holding a location.
            locnName.getLocation().setAbbreviation(locationabbreviation);
            hs = new Response(1);
        } catch (AesopEntityException e) {
            hs = new Response(3, e.getMessage());
        }
        return hs;
    }

    public Response noeval(ModeState ms, Gram g, String pk, List ol, List cl, 
                           TtyDriver td) throws IOException { 
        locnName = (LocnName)ms;
        Response hs;
        try{
            // An empty string is stored. nvgen then sees length 0 and writes no line for it.
            locnName.getLocation().setAbbreviation("");
             hs = new Response(1);
        } catch (AesopEntityException e) {
            hs = new Response(3, e.getMessage());
        }
        return hs;
    }

    /**
     * Appended after the location's sort key, as in "<location sort>.locn_abbreviation".
     */
    public String sortkey() { 
        return "locn_abbreviation"; 
    }

}
