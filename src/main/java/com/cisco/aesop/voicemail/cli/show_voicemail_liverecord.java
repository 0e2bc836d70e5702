package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecord;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecordException;

import java.io.PrintWriter;
import java.util.List;

/**
 * Prints the live-record pilot number and the conversation beep settings.
 */
public class show_voicemail_liverecord implements Command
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
		PrintWriter out = new PrintWriter(tty.getOutput());

		try
		{
			// A VMLiveRecordException from any of the three reads returns status 3, and nothing is
			// printed.
			String strPilot = VMLiveRecord.getPilotNumber();
			int conversationBeepInterval = VMLiveRecord.getBeepInterval();
			int conversationBeepDuration = VMLiveRecord.getBeepDuration();
			
			String enabled  = "disabled";
			// Live record is reported as enabled exactly when a pilot number is set. An empty
			// number means disabled.
			if (strPilot.length() != 0)
			{
				enabled = "enabled";
			}
	
			StringBuffer buf = new StringBuffer();
			buf.append("Status:                                 " + enabled);
			buf.append("\nPilot number:                           " + strPilot);
			buf.append("\nConversation beep settings");
			buf.append("\n   Beep Duration:                       ");
			// A duration of 0 is shown as disabled rather than as 0 milliseconds. The interval is
			// printed as a number of seconds even when it is 0.
			if (conversationBeepDuration  == 0)
			{
				buf.append("disabled");
			}
			else
			{			
				buf.append(conversationBeepDuration  + " milliseconds");
			}
			buf.append("\n   Beep Interval:                       " + conversationBeepInterval + " seconds");
			out.println(buf);
				
			return new Response(1);
		}
		catch (VMLiveRecordException e)
		{
			return new Response(3, e.getMessage());	
		}
		finally			
		{
			// Runs on both the success and the error return, flushing the buffered text. Closing a
			// PrintWriter also closes the stream it wraps.
			out.close();
		}
	}

	/** A string used to sort CLI commands for help display. Something derived
	 * from the operational mode (enable, configure, etc) in which a command
	 * is available is a likely candidate.
	 * @return a string used to sort CLI commands for help display
	 */
	public String sortkey()
	{
		return "show voicemail live-record";
	}
}
