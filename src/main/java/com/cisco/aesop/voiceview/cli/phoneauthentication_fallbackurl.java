/*
 * Manages the fallbackURL string on sysdb node vvconfig under /sw/apps/vui. eval stores the second
 * option word and noeval stores an empty string; both then return the reminder that phones must be
 * reset. nvgen writes the command back only when the stored URL is non-empty, so clearing the URL
 * drops the line from saved configuration. Sysdb failures become a code 3 response carrying the
 * exception message.
 */
package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

/**
 * This class contains the implementation of "fallback-url
 * <fallback URL>".
 *
 */
public class phoneauthentication_fallbackurl extends CommandBase implements ConfigCommand
{
  // Create the nvgen behavior (i.e. include this command during nvgen)
  public Response nvgen(ModeState ms, Gram gram, List options)
  {
    Response response;
    // The cast requires the current state to be a ModeName; its sort key prefixes this one, so
    // "service_phone-authentication" gives "service_phone-authentication.fallback-url".
    ModeName ms_current = (ModeName) ms;
    String arline = (String) options.get(0);
    String s = ms_current.getsort()+"."+sortkey();
    
    try
    {
      sysdbAccess config = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
        String fallbackURL = config.get(SYSDB_NODE_CONFIG, "fallbackURL", attrType.STR).str();
      
        if (fallbackURL.length()>0)
        {
          // The first option word plus the stored value forms the saved line, for example
          // "fallback-url" followed by a space and the stored URL.
          response = new Response(ms_current, arline + " " + fallbackURL, 7, s);
        }
        else
        {
          response = new Response(1);
        }
      }
      finally
      {
        config.relse();
      }
    }
    catch (sysdbException ex)
    {
      response = new Response(3, ex.getMessage());
    }
    
    return response;
  }
  
  public Response eval(ModeState ms, Gram gram, List options,
                        List arglist, TtyDriver io) throws IOException
  {
    // Index 1 is the word after the command keyword; it is stored as the new URL.
    String usernameurl = (String) options.get(1);
    Response response;

    try
    {
      sysdbAccess config = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
        config.set(SYSDB_NODE_CONFIG, "fallbackURL", new attrValue(usernameurl));
      }
      finally
      {
        config.relse();
      }
      
      response = new Response(1, TEXT_CHANGEFALLBACK);
    }
    catch (sysdbException ex)
    {
      response = new Response(3, ex.getMessage());
    }

    return response;
  }

  public Response noeval(ModeState ms, Gram gram, String ex,
                         List options, List arglist,
                         TtyDriver io) throws IOException
  {
    Response response;

    try
    {
      sysdbAccess config = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
        // Storing an empty string is what makes nvgen treat the URL as unset and omit the line.
        config.set(SYSDB_NODE_CONFIG, "fallbackURL", new attrValue(""));
      }
      finally
      {
        config.relse();
      }
      
      response = new Response(1, TEXT_CHANGEFALLBACK);
    }
    catch (sysdbException ex2)
    {
      response = new Response(3, ex2.getMessage());
    }

    return response;
  }

  public String sortkey()
  { 
    return "fallback-url";
  }
}
