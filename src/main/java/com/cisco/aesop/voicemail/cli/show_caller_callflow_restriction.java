/*
 * Prints the restriction table that governs zero-out caller-flow destinations. The table name is
 * looked up through VMZeroOut, and the table is rendered by RestrictionTable as text on the
 * terminal.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.voicemail.vmconfig.VMZeroOut;
import com.cisco.aesop.voicemail.vmconfig.VMZeroOutException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_caller_callflow_restriction implements Command {
	
	public Object
	clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}
	public Response
	eval(ModeState ms, Gram gram, List grammar, List tok, TtyDriver driver)
		throws IOException {
		Response r;
		

		PrintWriter out = new PrintWriter(driver.getOutput());
		try{
			// The name lookup and the rendering both run inside the try. A VMZeroOutException or
			// ConfigManagerException from either becomes an error response carrying the exception
			// message.
			out.println(com.cisco.aesop.configapi.RestrictionTable.printRestrictionTable(VMZeroOut.getRestrictionTableName()));
				// Response.OK is reached only after the table text has been printed.
				r = Response.OK;
		}
		catch(VMZeroOutException e){
			r = new Response(3, e.getMessage());	
		}
		catch(ConfigManagerException e){
			r = new Response(3, e.getMessage());
		}
		return r;
	}	



}
