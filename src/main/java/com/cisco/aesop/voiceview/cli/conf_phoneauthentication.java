/*
 * Enters the phone-authentication configuration submode. eval builds a ModeName child state tied
 * to /sw/apps/phoneauthentication and returns it as the new mode. nvgen returns the same mode
 * together with the command words, so the command appears in saved configuration, and the "no"
 * form changes nothing. Both paths set the sort key that subcommands in the submode prefix to
 * their own keys.
 */
package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;

import java.io.IOException;
import java.util.List;

/**
 * This class contains the implementation of "service
 * phone-authentication".
 *
 */
public class conf_phoneauthentication extends CommandBase implements ConfigCommand
{
  // Create the nvgen behavior (i.e. include this command during nvgen)
  public Response nvgen(ModeState ms, Gram gram, List options)
  {
    StringBuffer sb = new StringBuffer();
    String ardelim = "";

    // Joins the option words with single spaces, so options ["service", "phone-authentication"]
    // give arline "service phone-authentication".
    for (int i=0; i<options.size(); i++)
    {
      sb.append(ardelim);
      sb.append((String) options.get(i));
      ardelim = " ";
    }

    String arline = sb.toString();
    ModeName newmode = new ModeName(ms, gram.getMode("service_phone-authentication")); 
    newmode.setname("/sw/apps/phoneauthentication");
    newmode.setsort(sortkey());
    return new Response(newmode, arline, 7, newmode.getsort());
  }

  public Response noeval(ModeState ms, Gram gram, String ex,
                         List options, List arglist,
                         TtyDriver io) throws IOException
  {
    // The "no" form touches no state and returns the plain code 1 response.
    return new Response(1);
  }

  public Response eval(ModeState ms, Gram gram, List options,
                       List arglist, TtyDriver io) throws IOException
  {
    ModeName newmode = new ModeName(ms, gram.getMode("service_phone-authentication")); 
    newmode.setname("/sw/apps/phoneauthentication");
    newmode.setsort(sortkey());

    return new Response(newmode);
  }

  public String sortkey()
  {
    return "service_phone-authentication";
  }
}
