package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.FaxGateway;
import com.cisco.aesop.configapi.FaxPrintNumber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * CLI command for print fax numbers, one per site. Without a site word the site is "local".
 */
public class conf_print_fax_number implements ConfigCommand 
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
        LinkedList command = new LinkedList();
        
        FaxPrintNumber fpn;

        // Only the three-word form generates lines; any other length returns Response(1).
        if ( numbers.size() == 3 ) 
        {
            try {
                ArrayList numberList = FaxGateway.getFaxPrintNumbers();
                String numberSite = null;
                String faxword = (String)numbers.get(0);
                String printword = (String)numbers.get(1);

                boolean localOnly= false;

                // When the only entry belongs to site "local", the lines leave out the site suffix
                // so they match the command form without a site word.
                if(numberList.size() == 1 && ((FaxPrintNumber)numberList.get(0)).getSiteName().equals("local"))
                    localOnly = true;

                for(int i = 0; i < numberList.size(); i++)
                {
                    fpn = (FaxPrintNumber)numberList.get(i);
                    // Despite its name, numberSite holds the fax number, not the site.
                    numberSite = fpn.getNumber();

                    // Do not display site names if no sites configured
                    if(localOnly) {
                        // A site whose number is empty, as left by noeval, produces no line.
                        if(numberSite.length() > 0) {
                            StringBuffer buf = new StringBuffer();
                            buf.append(faxword);
                            buf.append(" ");
                            buf.append(printword);
                            buf.append(" ");
                            buf.append(numberSite);
                            command.add(buf);
                        }
                    }
                    else {
                        if(numberSite.length() > 0) {
                            StringBuffer buf = new StringBuffer();
                            buf.append(faxword);
                            buf.append(" ");
                            buf.append(printword);
                            buf.append(" ");
                            buf.append(numberSite);
                            // With words fax and print, number 5551234 at site east gives "fax
                            // print 5551234 site east".
                            buf.append(" site ");
                            buf.append(fpn.getSiteName());
                            command.add(buf);
                        }
                    }
                }
                
                // When every number is empty, the response is the same as for a form of the wrong
                // length.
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
     * Clears the print fax number of the given site, or of the local site.
     */
    public Response noeval( ModeState ms, Gram g, String command,  List numbers, List words, TtyDriver interp ) throws IOException 
    {
        Response response = null;


        String siteName;

        // A five-word command names the site as its last word; any other length means the local
        // site.
        if(numbers.size() == 5){
            siteName = (String)numbers.get(4); 
        }
        else
            siteName = "local";

        try {
            // Clearing sets the number to the empty string, which nvgen then skips.
            FaxGateway.setPrintFaxNumber(siteName, "");
            response = new Response(1);
        }
        catch(ConfigManagerException e)
        {
            response = new Response(3, e.getMessage());
        }
        return response;
    }

    /**
     * Evaluates the Command: sets the print fax number of the given site, or of the local site.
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

        String siteName;
        
        if(numbers.size() == 5){
            siteName = (String)numbers.get(4); 
        }
        else
            siteName = "local";
        
        try 
        {
            // Word 2 is the number in both forms; the site, if given, is word 4.
            FaxGateway.setPrintFaxNumber(siteName, (String)numbers.get(2));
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
	return "fax print";
    }
}
