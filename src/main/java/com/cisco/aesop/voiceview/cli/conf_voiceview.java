/*
 * Enters the service configuration submode, using the "configured" flag on sysdb node vvconfig
 * under /sw/apps/vui. eval sets the flag to 1 and then returns a ModeName child state for the
 * service grammar. noeval clears the flag, or sets it for the default form. nvgen emits the mode
 * line only while the flag is nonzero. Sysdb failures in nvgen and eval give the plain code 1
 * response, and noeval ignores them.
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
 * This class contains the implementation of "service
 * voiceview".
 *
 */
public class conf_voiceview extends CommandBase implements ConfigCommand
{
  // Create the nvgen behavior (i.e. include this command during nvgen)
  public Response nvgen(ModeState ms, Gram gram, List options)
  {
    StringBuffer sb = new StringBuffer();
    String ardelim = "";

    // Builds the saved-configuration line by joining the option words with single spaces.
    for (int i=0; i<options.size(); i++)
    {
      sb.append(ardelim);
      sb.append((String) options.get(i));
      ardelim = " ";
    }

    String arline = sb.toString();

    Response response;

    try
    {
      // NVGEN if configured ...
      sysdbAccess dbconfig = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
      int unconfigured = 0;
      // A flag of 0 means nothing is emitted for the service; any other value, not only 1, counts
      // as configured.
      if (unconfigured == dbconfig.get(SYSDB_NODE_CONFIG, "configured", attrType.INT32).int32())
      {
        response = new Response(1);
      }
      else
      {
        ModeName newmode = new ModeName(ms, gram.getMode("service_voiceview"));
        newmode.setname(SYSDB_DIR_CONFIG);
        newmode.setsort(sortkey());
        response = new Response(newmode, arline, 7, newmode.getsort());
      }
      }
      finally
      {
        // Frees the handle whether the read succeeded or threw; a thrown sysdbException then
        // reaches the outer catch.
        dbconfig.relse();
      }
    }
    catch (sysdbException x)
    {
      response = new Response(1);
    }
    
    return response;
  }

  public Response noeval(ModeState ms, Gram gram, String ex,
                         List options, List arglist,
                         TtyDriver io) throws IOException
  {
    try
    {
      // Update the sysdb
      sysdbAccess dbconfig = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
        // The "default" prefix restores the configured state (1) instead of clearing it; any other
        // prefix word stores 0.
        if (ex.equalsIgnoreCase("default"))
        {
    	  dbconfig.set(SYSDB_NODE_CONFIG, "configured", new attrValue(1));
        }
        else
        {
    	  dbconfig.set(SYSDB_NODE_CONFIG, "configured", new attrValue(0));
        }
      }
      finally
      {
        dbconfig.relse();
      }
    }
    catch (sysdbException ex2) { }

    return new Response(1);
  }

  public Response eval(ModeState ms, Gram gram, List options,
                       List arglist, TtyDriver io) throws IOException
  {
    Response response;
    
    try
    {
      // Mark the service as configured
      sysdbAccess dbconfig = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
        // The flag is written before the mode is built, so a failed write skips the mode change
        // and returns the plain response instead.
        dbconfig.set(SYSDB_NODE_CONFIG, "configured", new attrValue(1));
      }
      finally
      {
        dbconfig.relse();
      }

      // Enter the service mode
      ModeName newmode = new ModeName(ms, gram.getMode("service_voiceview"));
      newmode.setname(SYSDB_DIR_CONFIG);
      newmode.setsort(sortkey());
      response = new Response(newmode);
    }
    catch (sysdbException ex) 
    {
      response = new Response(1);
    }
    
    return response;
  }

  public String sortkey()
  {
    return "service_voiceview";
  }
}
