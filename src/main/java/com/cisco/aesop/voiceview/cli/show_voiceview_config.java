/*
 * Shows the service settings stored on sysdb node vvconfig under /sw/apps/vui. If the "configured"
 * flag is 0, it returns the not-configured message. Otherwise it prints the fixed phone service
 * URL, whether "enabled" is set and the idle timeout, each as a padded key/value line. Sysdb
 * failures return a code 3 response with the exception message.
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
 * This class contains the show command for "show voiceview config"
 *
 */
public class show_voiceview_config extends CommandBase implements Command
{
  public Response eval(ModeState ms, Gram gram, List options,
                       List arglist, TtyDriver io) throws IOException
  {
    PrintWriter out = new PrintWriter(io.getOutput());
    Response response;
    
    try
    {
      int urlenabled, timeout;
      boolean enabled;

      sysdbAccess config = new sysdbAccess(SYSDB_DIR_CONFIG);
      
      try
      {
        if (0 == config.get(SYSDB_NODE_CONFIG, "configured", attrType.INT32).int32())
        {
          response = new Response(1, ERROR_NOCONFIG);
        }
        else
        {
          urlenabled = config.get(SYSDB_NODE_CONFIG, "enabled", attrType.INT32).int32();
          timeout = config.get(SYSDB_NODE_CONFIG, "idleTimeout", attrType.INT32).int32();
          // Any nonzero stored value prints Yes; only 0 prints No.
          enabled = urlenabled != 0;

          out.println(format("Phone service URL", "http://<CUE-hostname>/voiceview/common/login.do"));
          out.println(format("Enabled", enabled ? "Yes" : "No"));
          // Concatenating with "" turns the int into decimal text. For example, "Idle Timeout
          // (minutes): " is 24 characters, so format adds one space to reach 25 and then appends
          // "5".
          out.println(format("Idle Timeout (minutes)", "" + timeout));
        
          response = new Response(1);
        }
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
