/*
 * Toggles a remote location's send-vCard flag from the CLI and regenerates its configuration line.
 * eval and noeval cast the mode state to LocnName, store it in mname and call setSendVCard with
 * true or false. nvgen emits "no <keyword> <name>" only when the flag is off, under the location's
 * sort string. Entity-layer failures become a status-3 Response with the exception's message.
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

public class locn_vcard implements ConfigCommand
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
        // Assumes the mode state is a LocnName; anything else throws ClassCastException before the
        // try block is reached.
        mname = (LocnName) s;

        try {
            mname.getLocation().setSendVCard(true);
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
            mname.getLocation().setSendVCard(false);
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
        mname = (LocnName) s;      

        // Both arguments are read before the null check on the location, so a list with fewer than
        // two entries throws IndexOutOfBoundsException even when no line would be emitted.
        String noval =  (String) a.get(0);
        String locnName = (String) a.get(1);

        AesopRemoteLocation loc = mname.getLocation();

        String sortString = mname.getsort() + "." + sortkey();   
        if (loc != null)
        {
	    StringBuffer command = new StringBuffer();
            boolean sendvCardEnabled =  loc.getSendVCard();
            if ( !sendvCardEnabled )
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
            // With no location attached nothing is generated, and only status 1 is returned.
            rc = new Response(1);
        }

        return rc;
    }

    public String sortkey()
    {
        return "locn_vvcard";
    }
}
