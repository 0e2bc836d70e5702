/*
 * Creates the restriction table named by word 1 of the command through RestrictionTable. eval is
 * the only method with an effect, while nvgen and noeval return Response(1) and change nothing.
 */
package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;

import java.io.IOException;
import java.util.List;

public class conf_restr_create implements ConfigCommand {

    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    return new nop();
	}
    }

    /**
     * Generates no saved text here; the create line for each table is written by the dial-string
     * command's nvgen.
     */
    public Response nvgen(ModeState ms, Gram g, List numbers) {
	return new Response(1);
    }

    public Response noeval(ModeState ms, Gram g, 
			   String value,  List numbers, 
			   List mode_args, TtyDriver interp)
	throws IOException {
	return new Response(1);
    }

    public Response eval(ModeState ms, Gram g, 
			 List numbers, 
			 List mode_args, TtyDriver t) throws IOException {
	String tableName;
	tableName = (String)numbers.get(1);

	// A ConfigManagerException from creation is reported as Response(3) with the exception's
	// message instead of Response(1).
	try {
	    RestrictionTable.createRestrictionTable(tableName);
	} catch (ConfigManagerException e) {
	    return new Response(3, e.getMessage());
	}
	
	return new Response(1);
    }

}
