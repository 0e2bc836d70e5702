/*
 * Prints active sessions as a fixed-width table. After checking the "configured" flag on node
 * vvconfig, it walks the child nodes of the sessions directory. For each child it reads the owner,
 * mac and rtp attributes by node name, and prints that name as the mailbox. A sysdb error on one
 * session prints the error text and moves on to the next. The totals give the count of rows read
 * and the activeRTPSessions value from the config node. Any nativeSysdbException is reported as no
 * active sessions.
 */
package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * This class contains the show command for "show voiceview sessions"
 *
 */
public class show_voiceview_sessions extends CommandBase implements Command
{
  public Response eval(ModeState ms, Gram gram, List options,
                       List arglist, TtyDriver io) throws IOException
  {
    PrintWriter out = new PrintWriter(io.getOutput());
    sysdbAccess config, sessions;
    Response response;
    
    try
    {
      // Show the active sessions.
      int configured;
      int activeRTP;
      
      config = new sysdbAccess(SYSDB_DIR_CONFIG);
      
      // Both values are read up front; activeRTP is used only in the totals line.
      configured = config.get(SYSDB_NODE_CONFIG, "configured", attrType.INT32).int32();
      activeRTP = config.get(SYSDB_NODE_CONFIG, "activeRTPSessions", attrType.INT32).int32();
      
      if (0 == configured)
      {
        response = new Response(1, ERROR_NOCONFIG);
      }
      else
      {
        sessions = new sysdbAccess(SYSDB_DIR_SESSIONS);
        Iterator iter = sessions.node_iterator();
        // The padding loops fix where each column starts: mailbox at 0, RTP at 16, user ID at 20
        // and MAC address at 52, with the header padded out to 67 characters.
        StringBuffer sb = new StringBuffer(80);
        int count = 0;
        //Iterate through the sessions directory
        if (iter.hasNext())
        {
          sb.append("Mailbox");
          while (sb.length() < 16) sb.append(" ");
          sb.append("RTP");
          while (sb.length() < 20) sb.append(" ");
          sb.append("User ID");
          while (sb.length() < 52) sb.append(" ");
          sb.append("Phone MAC Address");
          while (sb.length() < 67) sb.append(" ");
          out.println(sb);
          
          while (iter.hasNext())
          {
            // Clears the header text or the previous row before this row's columns are appended.
            sb.setLength(0);
            sysdbNode node = null;

            try
            {
              String owner, mac, mailbox;
              String rtp;
            
              node = (sysdbNode) iter.next();
              mailbox = node.name();
              owner = sessions.get(mailbox, "owner", attrType.STR).str();
              mac = sessions.get(mailbox, "mac", attrType.STR).str();
              // Only a stored 1 prints Yes; 0 or any other value prints No.
              rtp = (1 == sessions.get(mailbox, "rtp", attrType.INT32).int32())
                    ? "Yes" : "No";
              // The node reference is nulled before the release, so if relse throws, the catch
              // block does not release the node a second time.
              sysdbNode read = node;
              node = null;
              read.relse();
              count = count + 1;
              sb.append(mailbox);
              while (sb.length() < 16) sb.append(" ");
              sb.append(rtp);
              while (sb.length() < 20) sb.append(" ");
              sb.append(owner);
              while (sb.length() < 52) sb.append(" ");
              sb.append(mac);
              out.println(sb);
            }
            catch (sysdbException ex)
            {
              if (sb.length() > 0) out.println(sb);
              out.println(ex.getMessage());
              if (node != null) node.relse();
            }
          }
          // count includes only sessions read without error, so sessions that failed are left out
          // of the total.
          out.println("\n" + count + " session(s)");
          out.println(activeRTP + " active RTP stream(s)\n");
          response = new Response(1);
        }
        else // no active sessions
        {
          response = new Response(1, ERROR_NOSESSIONS);
        }

        sessions.relse();
      }

      config.relse();
    }
    catch (nativeSysdbException x)
    {
      // This handler comes before the general sysdbException handler, so a nativeSysdbException
      // from any step is reported as no active sessions rather than as a code 3 error.
      response = new Response(1, ERROR_NOSESSIONS);
    }
    catch (sysdbException ex)
    {
      response = new Response(3, ex.getMessage());
    }

    return response;
  }
  
  public String sortkey()
  { 
    return "show";
  }  
}
