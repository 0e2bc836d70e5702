package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.PrintWriter;
import java.util.List;

/**
 * <pre>
 *  The implementation of the <code>show voicemail config</code> command
 *  The command prints the from-address used by voicemail to send outgoing emails
 * </pre>
 * @see           com.cisco.aesop.cli.Command
 */
public class show_voicemail_config implements Command
{
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	/** The implementation of the command
	 * @param  state  the mode state
	 * @param  gram   the grammar that represents the command
	 * @param  positionalParms a list of Strings containing the 'unbound' positional parameters, i.e. all word tokens that do not represent real parms
	 * @param  keywordParms  a list of "var=val" Strings containing the keyword parameters and, optionally, their values.
	 * @param  tty    the tty from which the command was invoked
	 * @return an Response object that indicates the status of the command (completed?, continuable?, error? etc.)
	 */
	public Response eval(ModeState     state,
	                     Gram          gram,
	                     List          positionalParms,
	                     List          keywordParms,
	                     TtyDriver     tty)
	throws java.io.IOException
	{
		PrintWriter out     = new PrintWriter(tty.getOutput());
		Response    response = null;
		// These starting values decide the output when nothing is read. excessMailbox 0 prints no
		// license warning.
		sysdbAccess sysdbAcc = null;
		String      emailFromAddr = null;
    int         excessMailbox = 0;
	
    try
    {
      sysdbAcc = new sysdbAccess("/sw/apps/Voicemail");

      // Both values come from one access, which is released only after both reads.
      try
      {
        excessMailbox = sysdbAcc.get("stats", "excessMailbox", attrType.INT32).int32();
        emailFromAddr = sysdbAcc.get("defaults", "emailFromAddress", attrType.STR).str();
      }
      finally
      {
        sysdbAcc.relse();
      }
    }
    catch (sysdbException e) 
    {
  	  response = new Response(3, e.getMessage());
    }
    if (response != null)
    {
      return response;
    }

  	// Replacing null keeps the line printing with an empty value instead of the text "null" that
  	// string concatenation would produce.
  	if (emailFromAddr == null) 
  	{	
  		emailFromAddr = "";
  	}

   	StringBuffer buf = new StringBuffer();
   	// Same license warning as show voicemail usage, printed ahead of the address.
   	if(excessMailbox > 0)
   	{
   		buf.append("***Voicemail disabled: There are more mailboxes in the system than allowed by the current license count***\n");
   	}
		buf.append("Outgoing Email From-Address:      " + emailFromAddr + "\n");
 		out.write(buf.toString());
    
	  return new Response(1);
	}


	/** A string used to sort CLI commands for help display. Something derived
	 * from the operational mode (enable, configure, etc) in which a command
	 * is available is a likely candidate.
	 * @return a string used to sort CLI commands for help display
	 */
	public String sortkey()
	{
		return "show voicemail";
	}
}
