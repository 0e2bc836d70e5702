package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;

import java.io.PrintWriter;
import java.util.List;

/***************************************************************************
 * Deprecated form of the caller caller-flow restriction-table command.
 * It prints a deprecation notice and the equivalent command, then sets
 * the restriction table the same way.
***************************************************************************/
public class conf_zero_out_restriction extends conf_caller_callflow_restriction {

	/**
	 * The notice is printed ahead of the equivalent command on both eval and noeval.
	 */
	private String deprecationMessage = new String("Use of Zeroout CLI command has been deprecated.");

	// nothing is generated for the deprecated command
	public Response nvgen(ModeState stateI, Gram gramI, List argsI)
	{
		return Response.OK;
	}
	
	// Execute the negation of the command
	public Response noeval(ModeState stateI, Gram gramI, String textI, List argsI, 
			List optsI, TtyDriver ttydrvI) throws java.io.IOException {
		
		PrintWriter pw = new PrintWriter (ttydrvI.getOutput());  
		pw.println(deprecationMessage);
		// The typed negation word is echoed as the prefix of the equivalent command.
		pw.println("CLI Executed  - \"" + textI + " voicemail conversation caller caller-flow restriction-table\"");
		// The negation passes an empty table, while eval passes the user's table name.
		return(this.setRestrictionTable(""));
	}

	// Execute the command
	public Response eval(ModeState stateI, Gram gramI, List argsI, List optsI, TtyDriver ttydrvI) 
			throws java.io.IOException
	{
		// The table name is taken from argument slot 3 and goes after restriction-table in the
		// echoed command.
		String tableName   = (String)argsI.get(3);
		
		PrintWriter pw = new PrintWriter (ttydrvI.getOutput());
		pw.println(deprecationMessage);
		pw.println( "CLI Executed  - \"voicemail conversation caller caller-flow restriction-table " + tableName + "\"");
		return (this.setRestrictionTable(tableName));
	}
}
