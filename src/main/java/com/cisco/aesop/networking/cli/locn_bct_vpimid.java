/*
 * Holds a location's VPIM broadcast ID, whose default is "vpim-broadcast". eval stores ol[3], and
 * noeval either restores the default or empties the ID, depending on the prefix keyword. nvgen
 * writes the first three tokens of cl followed by the ID. As in the abbreviation command, each
 * method keeps its cast mode state in the locnName field.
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

public class locn_bct_vpimid  implements ConfigCommand {

    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException unexpected) {
            return new nop();
        }
    }

    LocnName locnName = null;

    /**
     * nvgen needs at least three tokens in cl, because it reads cl[0] through cl[2] before
     * checking anything.
     */
    public Response nvgen(ModeState ms, Gram g, List cl) {
        locnName = (LocnName)ms;

        String arg1 = (String)cl.get(0);
        String arg2 = (String)cl.get(1);
        String arg3 = (String)cl.get(2);

        String sortS = locnName.getsort() + "." + sortkey();
        Response hs;
        AesopRemoteLocation location = locnName.getLocation();
        if (location != null) {
            String vpimsId = location.getVpimBroadcastId();
            // No line is written in three cases: no location, an empty ID, or the default ID.
            // Otherwise, tokens A, B, C with ID "bc1" give "A B C bc1".
            if (vpimsId.length() > 0 ){
                // the default broadcast id is not written out
                if (!vpimsId.equals("vpim-broadcast")) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(arg1 + " ");
                    buf.append(arg2 + " ");
                    buf.append(arg3 + " ");
                    buf.append(vpimsId);
                    hs = new Response(locnName, buf.toString(), 7, sortS);
                } else {
                    hs = new Response(1);
                }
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

        // ol[3] is the ID. There is no null test on the location here, so the mode state must
        // already hold one.
        String broadcastName = (String)(ol.get(3));
        Response hs;

        try{
            locnName.getLocation().setVpimBroadcastId(broadcastName);
            hs = new Response(1);
        } catch (AesopEntityException e) {
            hs = new Response(3, e.getMessage());
        }
        return hs;
    }

    public Response noeval(ModeState ms, Gram g, String pk, List ol, List cl, 
                           TtyDriver td) throws IOException { 
        locnName = (LocnName)ms;
        boolean defflag = false;
        Response hs;
        
        // "default" restores the default id, "no" clears it
        defflag = (pk.equalsIgnoreCase("default")?true:false);

        try{
            AesopRemoteLocation location = locnName.getLocation();
            // The test uses equalsIgnoreCase, so "DEFAULT" also restores the default. Any other
            // keyword empties the ID.
            if (defflag)
                location.setVpimBroadcastId("vpim-broadcast");
            else
                location.setVpimBroadcastId(""); 
            hs = new Response(1);
        } catch (AesopEntityException e) {
            hs = new Response(3, e.getMessage());
        }
        return hs;
    }

    /**
     * Appended after the location's sort key to order this line among the location's settings.
     */
    public String sortkey() { 
        return "locn_vbctvpimid"; 
    }

}
