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
 *  The implementation of the <code>show voicemail users</code> command.
 *  The command prints out information about all the set up mailboxes in voicemail
 * </pre>
 * @see           com.cisco.aesop.cli.Command
 */
public class show_users implements Command
{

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
		Response   response = null;
		PrintWriter out     = new PrintWriter(tty.getOutput());

		try
		{
			SysdbAccess sysdbAccess =
			  new SysdbAccess( "/sw/apps/Voicemail/mbxSubs");
			sysdbDir    dir = new sysdbDir("/sw/apps/Voicemail/mbxSubs");
			try
			{
			Iterator    it  = dir.node_iterator();

			// Prints one line per node under mbxSubs: the quoted node name, followed by a comma
			// and the namespace when one is set.
			while (it.hasNext())
			{
				sysdbNode accessor = (sysdbNode) it.next();
				String    namespace = new String();

				// A node without a readable namespace keeps the empty string, so it is still
				// listed by name alone. Only a failure outside this block ends the command with
				// status 3.
				try
				{
					namespace =
					  sysdbAccess.get(accessor.name(), "namespace", attrType.STR).str();
				}
				catch (sysdbException e)
				{
					// the namespace is optional
				}

				StringBuffer buf = new StringBuffer();
				buf.append('"');
				buf.append( accessor.name() );

				if (namespace.length() > 0)
				{
					buf.append(',');
					buf.append(namespace);

				}
				buf.append('"');
				out.println(buf);
				accessor.relse();
			}
			}
			finally
			{
				dir.relse();
				sysdbAccess.relse();
			}
			response = new Response(1);
		}
		catch (sysdbException e)
		{
			response = new Response(3, e.getMessage());
		}

		return response;
	}

	public String sortkey()
	{
		return "show voicemail users";
	}
}
