/*
 * Implements a command-line command that exports one database table as comma-separated rows to a
 * remote URL. eval reads the database name and the URL from the parsed positional tokens and
 * builds a shell pipeline that feeds psql. It hands that pipeline to CurlHelper, set for an
 * upload, which runs the session on the terminal. Any exception raised inside the try becomes an
 * error Response with its message.
 */
package com.cisco.aesop.cue_util.cli;

import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.cli.linux.CurlHelper;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.util.LinuxCmd;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

public class copy_hrdb_to_url implements Command
{
   LinuxCmd shell;

   public Object clone()
   {
      try
      {
         return super.clone();
      }
      catch (CloneNotSupportedException e)
      {
         // If the shallow copy is refused, a nop command is returned in its place.
         return new nop();
      }
   }

   public Response eval(ModeState state, Gram gram, List pos, List neg, TtyDriver tty) throws IOException
   {
      CurlHelper curl = null;
      // These lookups and casts sit outside the try, so a short token list escapes eval as an
      // unchecked exception.
      String RemoteHostAdd = (String) pos.get(3);
      String db_to_copy = (String) pos.get(1);
      String cmd_line = "";
      // Doubled backslashes reach echo -e as escapes, so psql gets its own backslash commands.
      String copy_cmd_line = "\"\\x\\n COPY public.contactcalldetail_0 TO " + "STDOUT WITH DELIMITER AS ',';" + "\\q\"";
      String http_sudo = " | /bin/curl --upload-file - ";
      int largc = pos.size();

      try
      {
         // Dump the table as comma-separated rows through psql and upload the output to the given URL
         curl = new CurlHelper(RemoteHostAdd, "", "");
         // Only the token "hrdb" builds a pipeline; any other value leaves cmd_line empty.
         if (db_to_copy.equals("hrdb"))
         {
            cmd_line = "echo -e " + copy_cmd_line + " | psql -d hrdb -U hr_super";
         }
         curl.setDirection("put");
         curl.generateCURLPipeToCmdLine(cmd_line);
         curl.startDownLoadSession(tty);

         return new Response(1);
      }
      catch (MalformedURLException e)
      {
         return new Response(3, RemoteHostAdd + " in an invalid URL.  Please try again.");
      }
      catch (sysdbException e)
      {
         return new Response(3, e.getMessage());
      }
      catch (InterruptedException e)
      {
         return new Response(3, e.getMessage());
      }
      catch (IOException e)
      {
         return new Response(3, e.getMessage());
      }
      catch (DNSNotEnabledException e)
      {
         return new Response(3, e.getMessage());
      }
      catch (MalformedHostNameException e)
      {
         return new Response(3, e.getMessage());
      }
      catch (Exception e)
      {
         return new Response(3, e.getMessage());
      }
   }

   public String sortkey()
   {
      return "copy";
   }
}
