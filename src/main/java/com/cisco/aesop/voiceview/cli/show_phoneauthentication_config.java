/*
 * Prints the phone authentication settings as two padded key/value lines using CommandBase.format:
 * a fixed authentication service URL and the fallback URL read from sysdb node vvconfig under
 * /sw/apps/vui. If the read fails, nothing is printed and a code 3 response carries the exception
 * message.
 */
package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * This class contains the show command for the phone authentication
 * configuration.
 *
 */
public class show_phoneauthentication_config extends CommandBase implements Command
{
  public Response eval(ModeState ms, Gram gram, List options,
                       List arglist, TtyDriver io) throws IOException
  {
    PrintWriter out = new PrintWriter(io.getOutput());
    Response response;
    
    try
    {
      String fallbackurl;

      sysdbAccess config = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
        // The read happens before any printing, so a failed read prints nothing; an empty stored
        // value still prints the label padded to 25 characters with a blank value.
        fallbackurl = config.get(SYSDB_NODE_CONFIG, "fallbackURL", attrType.STR).str();
        out.println(format("Authentication service URL", "http://<CUE-hostname>/voiceview/authentication/authenticate.do"));
        out.println(format("Authentication Fallback Server URL", fallbackurl));
        response = new Response(1);
      }
      finally
      {
        config.relse();
      }
    }
    catch (sysdbException x)
    {
      response = new Response(3, x.getMessage());
    }

    return response;
  }
  
  public String sortkey()
  { 
    return "show";
  }  
}
