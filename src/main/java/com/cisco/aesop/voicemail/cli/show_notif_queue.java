package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;
import com.cisco.aesop.voicemail.vmconfig.VoicemailHelper;

import java.io.PrintWriter;
import java.util.List;

/**
 * <pre>
 *  The implementation of the <code>show voicemail notification queue</code> command
 *  The command prints out the contents of the scheduler queue for the given notif
 *  type.
 * </pre>
 * @see           com.cisco.aesop.cli.Command
 */
public class show_notif_queue implements Command
{
	/**
	 * Returns a shallow copy of this command. If the copy cannot be made, a nop command is
	 * returned so the caller still gets a Command.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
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

		int notifType;

		// check the notification type from the positional parameters:
		// 1 = phone, 2 = email, 3 = all
		String type = ((String)positionalParms.get(4)).toLowerCase();
		// Only the first letter of the fifth positional token matters. A word starting with "p"
		// selects phone and one starting with "e" selects email. Any other word falls through to
		// all (3).
		if (type.startsWith("p"))
			notifType = 1;
		else if (type.startsWith("e"))
			notifType = 2;
		else
			notifType = 3;

		 String queue[][]=null;
		 StringBuffer result = new StringBuffer();
		 try
		 {
			queue = VoicemailHelper.getNotificationQueue(notifType);
		 }
		 catch (MsgNotificationConfigException mnce)
		 {
			// A failed lookup ends the command with status 3 and the exception text, and nothing
			// is printed.
			return new Response(3, mnce.getMessage());
		 }
		 int totalEntries = 0;
		
		 // A null or empty queue is not an error. The message is printed and status 1 is returned.
		 if (queue == null || queue.length < 1)
		 {
			 /*No entries in queue*/
			 result.append("No jobs in queue");
			 out.println(result);
			 return new Response(1);	
		 }
		
		 // Only a result of exactly 50 rows gets the "first 50" note. A shorter list is printed
		 // without it.
		 if (queue.length == 50)
		 {
			 result.append("Printing first 50 jobs in queue\n");
		 }

		// The header depends on the type. Phone adds a Notif Type column, and the combined view
		// shows Msg UID in place of DeviceType.
		if (notifType == 1)
		{
			result.append("Msg Recipient      Notif Target     DeviceType     Time      Notif Type\n");
		}
		else if (notifType == 2)
		{
			result.append("Msg Recipient      Notif Target     DeviceType     Time\n");
		}
		else
		{
			result.append("Msg Recipient      Notif Target     Msg UID        Time\n");
		}

		 int i=0;
		
		// each column is padded to this width
		int wid = 20;

		totalEntries 				= queue.length;
		// Every row is printed with the column count of the first row.
		int maxColumn 			= queue[0].length;
 		
		for(int j = 0;j<totalEntries;j++)
		{
			for(i=0;i<maxColumn;i++)
			{
				result.append(queue[j][i]);
				{
					// Pads each cell to 20 characters, e.g. a 7-character value gets 13 spaces. A
					// value of 20 characters or more gets none, so it runs straight into the next
					// column.
					int w = wid - queue[j][i].length();
					for(int l=0;l<w;l++)
					{
					result.append(" ");
					}
				}
			}
			result.append("\n");
		}
		 out.println(result);
		 return new Response(1);	
	}

	/** A string used to sort CLI commands for help display. Something derived
	 * from the operational mode (enable, configure, etc) in which a command
	 * is available is a likely candidate.
	 * @return a string used to sort CLI commands for help display
	 */
	public String sortkey()
	{
		return "show voicemail notification";
	}
}
