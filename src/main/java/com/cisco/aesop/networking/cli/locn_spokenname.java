/*
 * Toggles a remote location's send-spoken-name flag from the CLI and regenerates its configuration
 * line. eval and noeval cast the mode state to LocnName, keep it in mname and set the flag to true
 * or false on its location. nvgen reads the flag back and emits a "no" line only when the flag is
 * off. Errors from the entity layer become a status-3 Response carrying their message.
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

public class locn_spokenname implements ConfigCommand
{
    LocnName mname = null;

    public Object clone()
    {
        try { return super.clone(); }
        catch (CloneNotSupportedException e) { return new nop(); }
    }

    public Response eval(ModeState s, Gram g, List a, List e, TtyDriver d) throws IOException
    {
        Response rc = null;
        // The mode state must be a LocnName; any other ModeState fails this cast with a
        // ClassCastException.
        mname = (LocnName) s;

        try {
            mname.getLocation().setSendSpokenName(true);
            rc = new Response(1);
        }
        catch(AesopEntityException ex)
        {
            rc = new Response(3, ex.getMessage());
        }
        
        return rc;
    }

    public Response noeval(ModeState s, Gram g, String pfx, List a, List e, TtyDriver d) throws IOException
    {
        Response rc = null;
        mname = (LocnName) s;

        try {
            mname.getLocation().setSendSpokenName(false);
            rc = new Response(1);
        }
        catch(AesopEntityException ex)
        {
            rc = new Response(3, ex.getMessage());
        }
        
        return rc;
    }

    public Response nvgen(ModeState s, Gram g, List a)
    {
        Response rc = null;
        // nvgen expects a.get(0) to be the command keyword and a.get(1) the location name; with
        // "x" and "y", an off flag yields "no x y".
        mname = (LocnName) s;      
         
        String noval =  (String) a.get(0);   
        String locnName = (String) a.get(1);        

        AesopRemoteLocation loc = mname.getLocation(); 

        // Prefixing the location's own sort string keeps this line grouped under its location,
        // e.g. "P.locn_vspokenname" for a sort string "P".
        String sortString = mname.getsort() + "." + sortkey();   
        if (loc != null)
        {
	    StringBuffer command = new StringBuffer();
            boolean sendSpokenNameEnabled =  loc.getSendSpokenName();
            if ( !sendSpokenNameEnabled )
            {
                command.append("no ");
                command.append(noval + " ");
                command.append(locnName );
                rc = new Response(mname,command.toString(),7, sortString);
            }
            else
                rc = new Response(1);
        }
        else
        {
            rc = new Response(1);
        }
        
        return rc;
    }

    public String sortkey()
    {
        return "locn_vspokenname";
    }
}
