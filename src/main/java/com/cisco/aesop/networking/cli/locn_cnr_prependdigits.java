/*
 * Sets, clears and writes out the prepend digits of the location in the LocnName mode state. eval
 * stores ol[2], and noeval stores an empty string. nvgen writes the first two tokens of cl plus
 * the digits when the location exists and has any. Unlike the two sibling location commands, the
 * LocnName reference here is a local variable in each method, so no state is kept between calls.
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

public class locn_cnr_prependdigits implements ConfigCommand {

    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException unexpected) {
            return new nop();
        }
    }

    public Response nvgen(ModeState ms, Gram g, List cl) {
        LocnName locnName = (LocnName)ms;

        String arg1 = (String)cl.get(0);
        String sortS = locnName.getsort() + "." + sortkey();
        Response hs;

        AesopRemoteLocation location = locnName.getLocation();

        // A null location or empty digits produce no line. Otherwise, tokens A and B with digits
        // "91" give "A B 91".
        if(location != null) {
            String prependDigits = location.getPrependDigits();
            if (prependDigits.length() > 0){
                StringBuffer buf = new StringBuffer();
                buf.append(arg1 + " ");
                buf.append((String)cl.get(1)+" ");
                buf.append(prependDigits);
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

        LocnName locnName = (LocnName)ms;
        // The digits are taken as a string from ol[2] and passed on unchanged. The location is
        // assumed non-null.
        String prependDigits = (String)(ol.get(2));
        Response hs;
        try{
            locnName.getLocation().setPrependDigits(prependDigits);
            hs = new Response(1);
        } catch (AesopEntityException e) {
            hs = new Response(3, e.getMessage());
        }
        return hs;
    }

    public Response noeval(ModeState ms, Gram g, String pk, List ol, List cl, 
                           TtyDriver td) throws IOException { 
        LocnName locnName = (LocnName)ms;
        Response hs;
        try{
            // Stores an empty string, which nvgen then skips.
            locnName.getLocation().setPrependDigits("");
            hs = new Response(1);
        } catch (AesopEntityException e) {
            hs = new Response(3, e.getMessage());
        }
        return hs;
    }

    /**
     * Combined with the location's sort key to order this line within the location's settings.
     */
    public String sortkey() { 
        return "locn_prependdigits"; 
    }

}
