package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

/**
 * This class contains the implementation of nvgen, eval, noeval for the
 * "end" command (local to "service voiceview") of the grammar
 * installed by the modules in this package.
 *
 */
public class end_voiceview extends CommandBase implements ConfigCommand
{
  // Create the nvgen behavior (i.e. include this command during nvgen)
  public Response nvgen(ModeState ms, Gram gram, List options)
  {
    Response response;
    
    String arline = null;
    ModeName ms_current = null;
    String s = null;
    String firstword = (String) options.get(0);

    // Only include this "end" command if the service is configured
    try
    {
      sysdbAccess dbconfig = new sysdbAccess(SYSDB_DIR_CONFIG);
      try
      {
        // The configured flag is read before the other checks, so a sysdb failure suppresses the end
        // line even in the right mode.
        int enable = dbconfig.get(SYSDB_NODE_CONFIG, "configured", attrType.INT32).int32();
      
        // Here configured must equal exactly 1, while conf_voiceview emits its block for any
        // non-zero value.
        if (firstword.equals("end") && (1==enable) && ms instanceof ModeName) // must also be in parent mode
        {
          ModeName mn = (ModeName) ms;
          // Construct the ModeState object to pop back to the previous level
          ms_current = mn;
          arline = "end voiceview";

          // E.g. "service_voiceview.zzzzzz", which sorts after "service_voiceview.enable".
          s = mn.getsort()+"."+sortkey();
          response = new Response(ms_current.pop(), arline, 7, s);
        }
        else
        {
    	  response = new Response(1);
        }
      }
      finally
      {
        dbconfig.relse();
      }
    }
    catch (sysdbException ex)
    {
      response = new Response(1);
    }

    return response;
  }

  public Response eval(ModeState ms, Gram gram,
                       List options, List arglist,
                       TtyDriver io) throws IOException
  {
    // Pops back to the parent mode. A state that is not a ModeName throws ClassCastException.
    ModeName ms_current = (ModeName) ms;

    return new Response(ms_current.pop());
  }

  public Response noeval(ModeState ms, Gram gram, String ex,
                         List options, List arglist,
                         TtyDriver io) throws IOException
  {
    ModeName ms_current = (ModeName) ms;

    // Do not prepend a "no" to this command
    return new Response(1);
  }

  public String sortkey()
  {
    return "zzzzzz";
  }
}
