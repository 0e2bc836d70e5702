package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;

import java.io.IOException;
import java.util.List;

/**
 * This class contains the implementation of nvgen, eval, noeval for the
 * "end" command (local to "service phone-authentication") of the grammar
 * installed by the modules in this package.
 *
 */
public class end_phoneauthentication extends CommandBase implements ConfigCommand
{
  // Create the nvgen behavior (i.e. include this command during nvgen)
  public Response nvgen(ModeState ms, Gram gram, List options)
  {
    String arline = null;

    ModeName ms_current = null;
    // The closing line is emitted only when the first word is "end" and nvgen is inside a
    // ModeName. Otherwise nothing is produced.
    if (((String) options.get(0)).equals("end") && ms instanceof ModeName) // must also be in parent mode
    {
      ModeName mn = (ModeName) ms;
      // Construct the ModeState object to pop back to the previous level
      ms_current = mn;
      arline = "end phone-authentication";

      // The key is the parent prefix plus "zzzzzz", e.g. "service_phone-authentication.zzzzzz".
      // This sorts after sibling keys such as "service_phone-authentication.fallback-url".
      String s = mn.getsort()+"."+sortkey();
      return new Response(ms_current.pop(), arline, 7, s);
    }
    else
      return new Response(1);
  }

  public Response eval(ModeState ms, Gram gram,
                       List options, List arglist,
                       TtyDriver io) throws IOException
  {
    // Requires a ModeName state and pops back to its parent mode.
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
