/*
 * Configures the local location id through AesopLocationHelper instead of through sysdb directly.
 * nvgen emits the prefix words plus the id when one is set, and otherwise returns Response(1).
 * eval sets the id from the last token. noeval asks the user to confirm, then clears the id by
 * setting an empty string.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;

import java.io.IOException;
import java.util.List;

public class conf_locallocation implements ConfigCommand {

    public conf_locallocation() { }

    public Object clone() {
        try {
            return super.clone();
        } 
        catch (CloneNotSupportedException cn) {
            return new nop();
        }
    }
    
    public Response nvgen(ModeState ms, Gram g, List sort_prefix) {
        Response response = null;
        String locationId = null;
        
        try {
            locationId = AesopLocationHelper.getLocalLocationId();
            StringBuffer tmp = new StringBuffer();
            // A null or empty id leaves tmp empty, which the length test below turns into
            // Response(1); id "X" with prefix [a, b, c] gives "a b X".
            if (locationId != null && locationId.length() > 0) {
                for (int i=0; i < sort_prefix.size() - 1; i++) {
                    tmp.append((String)sort_prefix.get(i));
                    tmp.append(" ");
                }
                tmp.append(locationId);
            } 
            if (tmp.length() > 0 )
                response = new Response(ms, tmp.toString(), 7, sortkey());
            else 
                response = new Response(1);
        } 
        catch (Exception e) {
            // Any exception, not only entity errors, becomes a code-3 Response with its message.
            response = new Response(3, e.getMessage());
        }
        return response;
    }

    public Response eval(ModeState ms, Gram g, List arg, List sort_prefix, TtyDriver tty) throws IOException {
        Response response = null;
        String id = (String)arg.get(arg.size() - 1);
        try {
            // The last token is passed as the id; an AesopEntityException from the helper becomes
            // a code-3 Response with its message.
            AesopLocationHelper.setLocalLocation(id);
            response = new Response(1);
        } 
        catch (AesopEntityException e) {
                response = new Response(3, e.getMessage());
        }
        return response;
    }

    public Response noeval(ModeState ms, Gram g, String str, List arg, List sort_prefix, TtyDriver tty) throws IOException {
        Response response = null;
        //
        // Warn that removing the local location id will disable networking
        //
        String answer = tty.askuser("!!!WARNING!!!: Removing the local location id will disable networking.\n\nDo you wish to continue[n]? : ", true);
        answer = answer.toLowerCase();
        // Only answers beginning with y or Y proceed; declining returns Response(1) without
        // changing anything.
        if (!answer.startsWith("y")) {
            return new Response(1);
        }
        try {
            // Clearing writes an empty id, which nvgen treats like a missing one and so emits no
            // line.
            AesopLocationHelper.setLocalLocation("");
            response = new Response(1);
        } 
        catch (AesopEntityException e) {
                response = new Response(3, e.getMessage());
        }
        return response;
    }

    public String sortkey() {
        return "network local location";
    }
}
