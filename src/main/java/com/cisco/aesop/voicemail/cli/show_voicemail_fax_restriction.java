/*
 * Reads the fax restriction table name from the Voicemail defaults in sysdb, releases that access,
 * then prints the table through RestrictionTable and reports a status.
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

import java.io.PrintWriter;
import java.util.List;

/**
 * Prints the restriction table named by the faxRestrictionTableName default.
 */
public class show_voicemail_fax_restriction implements Command
{
	/**
	 * Returns a shallow copy from Object.clone, or a nop command when cloning is refused.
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

	/**
	 * Any exception, whether from the sysdb read or from printing the table, returns status 3 with
	 * its message. Otherwise the status is 1.
	 */
	public Response eval(ModeState  state,
	                     Gram       gram,
	                     List       positionalParms,
	                     List       keywordParms,
	                     TtyDriver  tty)
	throws java.io.IOException
	{
		PrintWriter out = new PrintWriter(tty.getOutput());
		Response response = null;
		SysdbAccess sysdbAcc;

		try
		{
			sysdbAcc = new SysdbAccess("/sw/apps/Voicemail");

			String restrTblName;
			try
			{
				restrTblName = sysdbAcc.get("defaults","faxRestrictionTableName", attrType.STR).str();
			}
			finally
			{
				// Released in finally, so the access is freed even when the read throws, and
				// before any table text is printed.
				sysdbAcc.relse();
			}

			// The name goes to printRestrictionTable unchanged, and that call's exceptions reach
			// the catch below.
			out.println(RestrictionTable.printRestrictionTable(restrTblName));
			response = new Response( 1 );						
		}
		catch (Exception e)
		{
			response = new Response( 3,
					                     e.getMessage() );
		}

		return response;
	}
	/**
	 * Key used to order this command in help display.
	 */
	public String sortkey()
	{
		return "show voicemail fax restriction-table";
	}
}
