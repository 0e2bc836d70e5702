package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.PrintWriter;
import java.util.List;

/**
 * <pre>
 *  The implementation of the <code>show voicemail usage</code> command.
 *  The command prints out useful information about voicemail uage and performance.
 * </pre>
 * @see           com.cisco.aesop.cli.Command
 */
public class show_usage implements Command
{
	/**
	 * Shared writer for the format helpers. eval assigns it before any of them is called.
	 */
	PrintWriter out;
		 	
	public Object clone()
	{
		try
		{
			return super.clone();
		} catch (CloneNotSupportedException e)
		{
			return new nop();
		}
	}

	// prints the key and a colon, padded to the right with 0 or more spaces so that the
	// value starts at column 40. Useful to align all the values in this command
	private void format(String key, String val)
    {
		StringBuffer buf = new StringBuffer();
    	buf.append(key);
    	buf.append(':');
    	while (buf.length() < 40)
    		buf.append(" ");
    	buf.append(val);
    	out.println(buf);
    	
    }
    private void format(String key, int val)
    {
    	format(key, String.valueOf(val));
    }
    private void format(String key, double val)
    {
    	format(key, String.valueOf(val));
    }
    
	/** The implementation of the command
	 * @param  ms     the mode state
	 * @param  gram   the grammar that represents the command
	 * @param  positionalParms a list of Strings containing the 'unbound' positional parameters, i.e. all word tokens that do not represent real parms
	 * @param  keywordParms  a list of "var=val" Strings containing the keyword parameters and, optionally, their values.
	 * @param  tty    the tty from which the command was invoked
	 * @return an Response object that indicates the status of the command (completed?, continuable?, error? etc.)
	 */
	public Response eval(ModeState ms, Gram gram, List positionalParms, List keywordParms, TtyDriver tty)
			throws java.io.IOException
	{
		Response response = null;
		out = new PrintWriter(tty.getOutput());

		try
		{
			SysdbAccess sysdbAccess = new SysdbAccess("/sw/apps/Voicemail");
			try
			{
			// Every counter is read before anything is printed. A sysdbException on any of them
			// gives status 3 with no partial listing.
			int excessMailbox 		    = sysdbAccess.get("stats", "excessMailbox", attrType.INT32).int32();
			int personalMailboxes 	  = sysdbAccess.get("stats", "personalMailbox", attrType.INT32).int32();
			int generalMailboxes      = sysdbAccess.get("stats", "generalMailbox", attrType.INT32).int32();
			int orphanedMailboxes     = sysdbAccess.get("stats", "orphanedMailbox", attrType.INT32).int32();
			int msgTime 							= sysdbAccess.get("stats", "msgTime", attrType.INT32).int32();
			int numMsgs 							= sysdbAccess.get("stats", "numMsgs", attrType.INT32).int32();
			int numBcstMsgs 					= sysdbAccess.get("stats", "numBcstMsgs", attrType.INT32).int32();
			int numFutureMsgs 				= sysdbAccess.get("stats", "numFutureMsgs", attrType.INT32).int32();
			int numNetworkMsgs 				= sysdbAccess.get("stats", "numNetworkMsgs", attrType.INT32).int32();
			int greetingTime 					= sysdbAccess.get("stats", "greetingTime", attrType.INT32).int32();
			int numGreetings 				  = sysdbAccess.get("stats", "numGreetings", attrType.INT32).int32();
			// Capacity comes from defaults, not stats, and is in minutes.
			int totalMessageTime      = sysdbAccess.get("defaults", "totalMessageTime", attrType.INT32).int32();
			int mailboxTime = sysdbAccess.get("stats", "mailboxTime", attrType.INT32).int32();
			int messagesLeft   = sysdbAccess.get("stats", "messagesLeft", attrType.INT32).int32();
			int messagesPlayed   = sysdbAccess.get("stats", "messagesPlayed", attrType.INT32).int32();
			int messagesDeleted   = sysdbAccess.get("stats", "messagesDeleted", attrType.INT32).int32();

			if(excessMailbox > 0)
			{
			 // Printed ahead of the figures whenever the stats report more mailboxes than the
			 // license allows.
			 out.println("***Voicemail disabled: There are more mailboxes in the system than allowed by the current license count***\n");
			}
			format("personal mailboxes", personalMailboxes);
			format("general delivery mailboxes", generalMailboxes);
			format("orphaned mailboxes", orphanedMailboxes);

			format("capacity of voicemail (minutes)", totalMessageTime);
			
			// mailboxTime is in seconds here, so 5400 is shown as 90.0 minutes. Both branches are
			// double, so zero or less prints as 0.0.
			format("allocated capacity (minutes)", mailboxTime > 0 ? ((double) mailboxTime / 60) : 0);
			
			format("total message time used (seconds)", msgTime);

			format("total message count", numMsgs);

			// Same double typing, so a zero total prints as 0.0. For example, 600 seconds over 8
			// messages gives 75.0.
			format("average message length (seconds)", msgTime > 0 ? ((double) msgTime / numMsgs) : 0);

			format("broadcast message count", numBcstMsgs);

			format("future message count", numFutureMsgs);

			format("networking message count", numNetworkMsgs);
									
			format("greeting time used (seconds)", greetingTime);

		  format("greeting count", numGreetings);

			format("average greeting length (seconds)", greetingTime > 0 ? ((double) greetingTime / numGreetings) : 0);

			int totalTimeUsed = msgTime + greetingTime;
			format("total time used (seconds)", totalTimeUsed);
			// Float division, e.g. 90 seconds prints as 1.5.
			format("total time used (minutes)", ((float) totalTimeUsed / 60));

			// calc percentage used
      int percentageUsed = 0;
      
      // Capacity is converted to seconds for the ratio. For example, 30 seconds used of 600
      // minutes is 3000 / 36000 = 0.08 percent, which rounds to 0 and is then raised to 1.
      if (totalTimeUsed > 0)
      {
      	// round up to a nonzero value, because if we are using something, do not want to report 0%
      	percentageUsed = Math.round((totalTimeUsed * 100.0F) / (totalMessageTime * 60));
      	percentageUsed = Math.max(percentageUsed, 1);
      }

			// only report 100% when the used time is within 10 seconds of the capacity
			if (percentageUsed == 100)
			{
				// Rounding can reach 100 below capacity. For example, 35820 of 36000 seconds is
				// 99.5 percent, which rounds to 100 and is shown as 99 because it is more than 10
				// seconds short. 35995 stays 100.
				if (totalTimeUsed < (totalMessageTime * 60 - 10))
				{
					 percentageUsed = 99;
				}
			}
			format("percentage used time (%)", percentageUsed);
			
			format("messages left since boot", messagesLeft);
			format("messages played since boot", messagesPlayed);
			format("messages deleted since boot", messagesDeleted);
			}
			finally
			{
				sysdbAccess.relse();
			}

			response = new Response(1);
		} catch (sysdbException e)
		{
			response = new Response(3, e.getMessage());
		}
		return response;
	}

	/** A string used to sort CLI commands for help display. Something derived
	 * from the operational mode (enable, configure, etc) in which a command
	 * is available is a likely candidate.
	 * @return a string used to sort CLI commands for help display
	 */
	public String sortkey()
	{
		return "show";
	}
}
