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
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.FaxGateway;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * CLI command that adds, removes and saves inbound fax gateways through FaxGateway. Words 0 to 3
 * are the command keywords and word 4 is the host.
 */
public class conf_inbound_fax_gateway implements ConfigCommand
{
    /**
     * Falls back to a nop command if cloning is refused, so callers always get a command object
     * back.
     */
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

        // The first four words are read before the size check, so numbers must hold at least four
        // entries even when nothing is generated.
        String faxword = (String)numbers.get(0);
        String inword = (String)numbers.get(1);
        String gatewayword = (String)numbers.get(2);
        String hostword = (String)numbers.get(3);

        LinkedList command = new LinkedList();
        
        // Only the five-word form generates lines; any other length returns Response(1) with no
        // command text.
        if (numbers.size() == 5) 
        {
            try {
                ArrayList gateways = FaxGateway.getInboundFaxGateways();
                
                // Writes one saved line per configured gateway, so two gateways give two lines
                // that differ only in the last word.
                for (int i= 0; i < gateways.size(); i++){
                    StringBuffer buf = new StringBuffer();
                    buf.append(faxword);
                    buf.append(" ");
                    buf.append(inword);
                    buf.append(" ");
                    buf.append(gatewayword);
                    buf.append(" ");
                    buf.append(hostword);
                    buf.append(" ");
                    buf.append(gateways.get(i));
                    command.add(buf);
                }

                // An empty gateway list gives the same response as a form of the wrong length.
                if(command.size() > 0)
                    response = new Response(ms, command, 6, sortkey());
                else
                    response = new Response(1);
                    
            }
            catch(ConfigManagerException e)
            {
                response = new Response(3, e.toString());
            }
        } 
        else 
            response = new Response(1);
        
        return response;
    }

    /**
     * Removes the inbound fax gateway given as the fifth word of the command.
     */
    public Response noeval( ModeState ms, Gram g, String command,  List numbers, List words, TtyDriver interp ) throws IOException 
    {
        Response response = null;

        // Word 4 is the gateway. It gets no DNS check here, so any stored name can be removed.
        String gw = (String)numbers.get(4); 
        
        try{
            FaxGateway.deleteInboundFaxGateway(gw);
            response = new Response(1);
        }
        catch(ConfigManagerException e)
        {
            response = new Response(3, e.getMessage());
        }
        return response;
    }

    /**
     * Evaluates the Command: adds the inbound fax gateway given as the fifth word.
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


        // Reject the gateway if DNS is not enabled or the host name is malformed
        try {
            // Runs before the add, so a rejected host name leaves the stored list untouched and
            // its exception message becomes the error response.
            DNSHelper.DnsEnabled(gateway);
        } catch (DNSNotEnabledException e) {
            return new Response(3, e.getMessage());
        } catch (MalformedHostNameException e) {
            return new Response(3, e.getMessage());
        }
        
        try 
        {
            FaxGateway.addInboundFaxGateway(gateway);
            response = new Response(1);
        }
        catch(ConfigManagerException e)
        {
            response = new Response(3, e.getMessage());
        }
        return response;
    }


    public String sortkey()
    {
	return "fax inbound gateway";
    }
}
