package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

import java.io.PrintWriter;
import java.util.List;

/**
 * <pre>
 *  The implementation of the <code>show orphaned-mailboxes</code> command.
 *  The command lists mailboxes that have been detected as being orphaned
 * </pre>
 * @see           com.cisco.aesop.cli.Command
 */
public class show_orphaned_mailboxes implements Command
{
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
		PrintWriter out = new PrintWriter(tty.getOutput());

		try
		{
			SysdbAccess sysdbAccess = new SysdbAccess("/sw/apps/Voicemail/orphanedMailboxes");
			sysdbDir dir = new sysdbDir("/sw/apps/Voicemail/orphanedMailboxes");
			Iterator it = dir.node_iterator();

			StringBuffer buf = new StringBuffer();
			// The header uses the same fixed columns as the rows below: TYPE starts at column 35
			// and ORPHANED TIME at column 55.
			buf.append("OWNER");
			while (buf.length() < 35)
			{
				buf.append(" ");
			}			
			buf.append("TYPE");
			while (buf.length() < 55)
			{
				buf.append(" ");
			}			
			buf.append("ORPHANED TIME");
			out.println(buf);
			try
			{
			while (it.hasNext())
			{
				sysdbNode accessor = (sysdbNode) it.next();
				String owner;
				int mailboxType;
				String orphanedTime;
				try
				{
					String nodeName = accessor.name();
					owner = sysdbAccess.get(nodeName, "ownerDn", attrType.STR).str();
					mailboxType = sysdbAccess.get(nodeName, "mailboxType", attrType.INT32).int32();
					orphanedTime = sysdbAccess.get(nodeName, "orphanedTime", attrType.STR).str();
				} finally
				{
					// Each node is released as soon as its three attributes have been read, or the read has failed.
					accessor.relse();
				}

				buf = new StringBuffer();
				buf.append('"');
				// strip off away the unnecessary portion of the owner name before printing
				buf.append(owner.substring( owner.lastIndexOf("/") + 1));
				buf.append('"');
				// The quotes count toward the 35-character column. An owner that already fills it
				// gets no padding and pushes the type column to the right.
				while (buf.length() < 35)
				{
					buf.append(" ");
				}			
				// Type 0 is personal, and any other value is reported as general delivery.
				buf.append((mailboxType == 0) ? "Personal" : "General Delivery");				
				while (buf.length() < 55)
				{
					buf.append(" ");
				}			
				buf.append(orphanedTime);
				out.println(buf);				
			}
			} finally
			{
			dir.relse();
			sysdbAccess.relse();
			}

			response = new Response(1);
		} catch (sysdbException e)
		{
			// A sysdb failure at any point ends the command with status 3 and the exception
			// message.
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
