/*
 * Prints the restriction table tied to voicemail message notification. It reads the table name
 * from the "defaults" node under /sw/apps/Voicemail and prints "No restriction table associated"
 * when the name is null or empty. Otherwise it prints what RestrictionTable.printRestrictionTable
 * returns for that name.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

import java.io.PrintWriter;
import java.util.List;

public class show_restr_table_mnot implements Command
{
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// When cloning fails, a nop command is returned in place of a copy.
			return new nop();
		}
	}

	public Response eval(ModeState  state,
	                     Gram       gram,
	                     List       positionalParms,
	                     List       keywordParms,
	                     TtyDriver  tty)
	throws java.io.IOException
	{
		PrintWriter out = new PrintWriter(tty.getOutput());
		Response response = null;
		sysdbAccess sysdbAcc;
		String restrTblName;

		try
		{
			sysdbAcc = new sysdbAccess("/sw/apps/Voicemail");

			try
			{
				restrTblName = sysdbAcc.get("defaults","msgNotifRestrictionTable", attrType.STR).str();
			}
			finally
			{
				// The handle is released before the name is used, whether or not the read
				// succeeded.
				sysdbAcc.relse();
			}

			if(restrTblName == null || restrTblName.equals("")) 
			{
				out.println("No restriction table associated");
				return new Response(1);
			}
			out.println(RestrictionTable.printRestrictionTable(restrTblName));
			response = new Response( 1 );						
		}
		catch (Exception e)
		{
			// Any exception, from the read or the printing, becomes a status-3 response carrying
			// its message.
			response = new Response( 3,
					                     e.getMessage() );
		}

		return response;
	}

	public String sortkey()
	{
		return "show voicemail notification";
	}
}
