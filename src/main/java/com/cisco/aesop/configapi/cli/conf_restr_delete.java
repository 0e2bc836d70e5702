/*
 * Deletes the restriction table named by word 1 once the user confirms at the terminal. nvgen and
 * noeval return Response(1) and have no effect.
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
import java.io.PrintWriter;
import java.util.List;

public class conf_restr_delete implements ConfigCommand {

    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    return new nop();
	}
    }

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
	PrintWriter pw = new PrintWriter(t.getOutput());
	String answer;

	// The warning is shown through the TtyDriver and the reply is read back; the prompt names n as
	// the default.
	answer = t.askuser("WARNING: Deleting this restriction table will cause unrestricted outgoing calls to be allowed by the feature(s) using it.\nDo you wish to continue[n]: ", true);
	// Only a reply beginning with y or Y goes ahead; an empty reply or any other text returns
	// Response(3) before any delete call is made.
	if (!answer.toLowerCase().startsWith("y")) 
	    return new Response(3);
	
	// A failure from the delete call is reported as Response(3) with its message.
	try {
	    RestrictionTable.deleteRestrictionTable(tableName);
	} catch (ConfigManagerException e) {
	    return new Response(3, e.getMessage());
	}
	
	return new Response(1);
    }

}
