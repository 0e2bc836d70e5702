/*
 * Requests the end of one session by name. Once the "configured" flag is nonzero, it checks that
 * the sessions directory has a child named by the sixth option word. It then writes that name to
 * the sessionTerminate attribute on the config node. A failed lookup or write gives an error
 * naming the extension; other sysdb failures return their own message.
 */
package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * This class contains the command to terminate an active VoiceView
 * session.
 *
 */
public class terminate_session extends CommandBase implements Command
{
  public Response eval(ModeState ms, Gram gram, List options,
                       List arglist, TtyDriver io) throws IOException
  {
    new PrintWriter(io.getOutput());
    sysdbAccess config, sessions;
    Response response;
    
    try
    {
      int configured;
      
      config = new sysdbAccess(SYSDB_DIR_CONFIG);
      
      configured = config.get(SYSDB_NODE_CONFIG, "configured", attrType.INT32).int32();
      
      if (0 == configured)
      {
        response = new Response(1, ERROR_NOCONFIG);
      }
      else
      {
        // Index 5 is the sixth word of the command; it is used both as the extension in messages
        // and as the node name under the sessions directory.
        String session = (String) options.get(5);
      
        try
        {
          sessions = new sysdbAccess(SYSDB_DIR_SESSIONS);

          // Fails if no such session exists
          try
          {
            sessions.get(session, "mac", attrType.STR);
          }
          finally
          {
            sessions.relse();
          }
          
          // A failure of this write is also caught by the inner handler and is reported as a
          // missing session.
          config.set(SYSDB_NODE_CONFIG, "sessionTerminate", new attrValue(session));
          response = new Response(1);
        }
        catch (sysdbException x)
        {
          response = new Response(3, "Error: No active session found for extension " + session);
        }
      }

      // Reached on both branches, so the config handle is released whether or not the service is
      // configured.
      config.relse();
    }
    catch (sysdbException x)
    {
      response = new Response(3, x.getMessage());
    }

    return response;
  }
  
  public String sortkey()
  { 
    return "service";
  }  
}
