/*
 * Controls the "enabled" attribute on sysdb node vvconfig under /sw/apps/vui from inside the
 * service submode. eval sets it to 1, and noeval sets it to 0, or back to 1 for the default form.
 * nvgen writes either "enable" or "no enable", so saved configuration records the state
 * explicitly. Sysdb failures return a code 3 response carrying the exception message.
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
 * This class contains the implementation of "enable" under
 * 'service voiceview'.
 *
 */
public class voiceview_enable extends CommandBase implements ConfigCommand
{
  // Create the nvgen behavior (i.e. include this command during nvgen)
  public Response nvgen(ModeState ms, Gram gram, List options)
  {
    // The cast requires a ModeName state; its sort key prefixes this one, so "service_voiceview"
    // gives "service_voiceview.enable" as the sort key of the saved line.
    ModeName ms_current = (ModeName) ms;
    String s = ms_current.getsort()+"."+sortkey();

    Response response;
    try
    {
      sysdbAccess config = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
        // Only a stored 0 yields "no enable"; every other value, not only 1, yields "enable".
        if (0 == config.get(SYSDB_NODE_CONFIG, "enabled", attrType.INT32).int32())
        {
          response = new Response(ms_current, "no enable", 7, s);
        }
        else
        {
          response = new Response(ms_current, "enable", 7, s);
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
    Response response;

    try
    {
      sysdbAccess config = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
        config.set(SYSDB_NODE_CONFIG, "enabled", new attrValue(1));
      }
      finally
      {
        // Released in finally so the handle is freed even when set throws; the exception still
        // reaches the outer catch.
        config.relse();
      }
      
      response = new Response(1);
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
        // The default form restores enabled (1), so "default enable" and "enable" leave the same
        // stored state.
        if (ex.equalsIgnoreCase("default"))
        {
    	  config.set(SYSDB_NODE_CONFIG, "enabled", new attrValue(1));
        }
        else
        {
    	  config.set(SYSDB_NODE_CONFIG, "enabled", new attrValue(0));
        }
      }
      finally
      {
        config.relse();
      }
      response = new Response(1);
    }
    catch (sysdbException ex2)
    {
      response = new Response(3, ex2.getMessage());
    }

    return response;
  }

  public String sortkey()
  { 
    return "enable";
  }
}
