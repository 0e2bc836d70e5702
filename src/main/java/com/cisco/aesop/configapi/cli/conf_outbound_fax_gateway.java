package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

/**
 * CLI command for the single outbound fax gateway, kept as attribute outboundGateway of t37Fax
 * under /sw/proto/t37Fax.
 */
public class conf_outbound_fax_gateway implements ConfigCommand
{
    public Object clone()
    {
        try 
        {
            return super.clone();
        } 
        catch( CloneNotSupportedException e ) 
        {
            return new nop();
        }
    }

    /**
     * NVGen method constructs the CLI command so that it may be saved in the configuration file.
     * 
     * @param ms  ModeState object. Not used in this method but required as a param.
     * @param g   Gram object. Not used in this method but required as a param.
     * @param numbers words of the command
     * @return Response  object containing the CLI Cmd to be saved.
     */
    public Response nvgen( ModeState ms, Gram g, List numbers )
    {
        Response response = null;
        String gw = null;
        
        // Only the five-word form generates a line. Word 4 is not read here, because the gateway
        // comes from sysdb.
        if (numbers.size() == 5) 
        {
            try {
                sysdbAccess ac = new sysdbAccess("/sw/proto/t37Fax");
                try {
                    gw = ac.get("t37Fax", "outboundGateway", attrType.STR).str();
                } finally {
                    ac.relse();
                }

                // An unset or empty gateway generates nothing. This matches noeval, which clears
                // the gateway by storing the empty string.
                if ( null == gw || 0 == gw.length() ) 
                {
                    response = new Response(1);
                }
                else
                {
                    // The saved line is words 0 to 3 followed by the stored gateway, joined by
                    // single spaces.
                    StringBuffer buf = new StringBuffer();
                    buf.append((String)numbers.get(0));
                    buf.append(" ");
                    buf.append((String)numbers.get(1));
                    buf.append(" ");
                    buf.append((String)numbers.get(2));
                    buf.append(" ");
                    buf.append((String)numbers.get(3));
                    buf.append(" ");
                    buf.append(gw);
                    response = new Response(ms, buf.toString(), 6, sortkey());
                }
            }
            catch (sysdbException e) {
                response = new Response(3, e.toString());
            }
        } 
        else 
            response = new Response(1);
        
        return response;
    }

    /**
     * Clears the configured outbound fax gateway.
     * 
     * @param ms  ModeState object. Not used in this method but required as a param.
     * @param g   Gram object. Not used in this method but required as a param.
     * @param numbers words of the command
     * @param interp TTYDriver object. Not used in this method but required as a param.
     * @throws IOException Thrown if there an I/O error.
     * @return Response object containing status information regarding the execution of the command.
     */
    public Response noeval( ModeState ms, Gram g, String command,  List numbers, List words, TtyDriver interp ) throws IOException 
    {
        Response response = null;

        try 
        {
            sysdbAccess ac = new sysdbAccess("/sw/proto/t37Fax");
            // Clearing stores an empty string rather than removing the attribute, and nvgen treats
            // that as no gateway.
            try {
                ac.set("t37Fax", "outboundGateway", new attrValue(""));
            } finally {
                ac.relse();
            }
            response = new Response(1);
        }
        catch(sysdbException e)
        {
            response = new Response(3, e.getMessage());
        }
        return response;
    }

    /**
     * Evaluates the Command: stores the outbound fax gateway given as the fifth word.
     * 
     * @param ms  ModeState object. Not used in this method but required as a param.
     * @param g   Gram object. Not used in this method but required as a param.
     * @param numbers words of the command
     * @param interp TTYDriver object. Not used in this method but required as a param.
     * @return Response object containing status information regarding the execution of the command.
     */
    public Response eval( ModeState ms, Gram g, List numbers, List value, TtyDriver interp ) throws IOException 
    {
        Response response = null;

        String gateway = (String)numbers.get(4);


        try {
            // Host validation comes first, so a rejected name never reaches sysdb.
            DNSHelper.DnsEnabled(gateway);
        } catch (DNSNotEnabledException e) {
            return new Response(3, e.getMessage());
        } catch (MalformedHostNameException e) {
            return new Response(3, e.getMessage());
        }

        
        try 
        {
            sysdbAccess ac = new sysdbAccess("/sw/proto/t37Fax");
            // Overwrites any earlier value, because only one outbound gateway is kept.
            try {
                ac.set("t37Fax", "outboundGateway", new attrValue(gateway));
            } finally {
                ac.relse();
            }
            response = new Response(1);
        } 
        catch(sysdbException e)
        {
            response = new Response(3, e.getMessage());
        }
        return response;
    }


    public String sortkey()
    {
	return "fax outbound gateway";
    }
}
