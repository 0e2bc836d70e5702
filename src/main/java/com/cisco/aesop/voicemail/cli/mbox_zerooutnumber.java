/*
 * Keeps the deprecated zero-out mailbox command working by printing a deprecation notice and the
 * equivalent caller-flow command, then applying the request to caller input "0" using helpers
 * inherited from mbox_caller_input. nvgen returns Response.OK and builds no command text of its
 * own.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class mbox_zerooutnumber extends mbox_caller_input {
	MboxName	mname = null;
	private String deprecationMessage = new String("Use of Zeroout CLI command has been deprecated.");
	
	public Response
	nvgen(ModeState ms, Gram gram, List grammar) {
		return Response.OK;
	}
	public Response
	eval(AuthorizeCommandContext ctx) throws IOException {
		Response r;
		mname = (MboxName)ctx.mstate;
	
		// Token 1 is the destination number that caller input 0 will transfer to.
		String val = (String)ctx.tokens.get(1);
		PrintWriter err = new PrintWriter(ctx.tty.getOutput());
		err.println(deprecationMessage);
		err.println("CLI Executed  - \"caller-flow caller-input 0 transfer-to " + val + "\"");
        try{
	   		// The inherited transferto action is bound to digit "0" with the given destination. A
	   		// CallerCallflowException becomes an error response carrying its message.
	   		r = updateCallerCallflow(mname.getname(), "0", transferto, val);		
		}
		catch(com.cisco.aesop.voicemail.vmconfig.CallerCallflowException e){
			r = new Response(3, e.getMessage());
		}
		return r;	
	}		
	public Response
		noeval(AuthorizeCommandContext ctx) throws IOException {
			Response r;
			mname = (MboxName)ctx.mstate;
			PrintWriter err = new PrintWriter(ctx.tty.getOutput());
			err.println(deprecationMessage);
			err.println("CLI Executed  - \"no caller-flow caller-input 0\"");
	        try{
		   		// Only the digit is needed to remove the mapping; no destination is read from the
		   		// tokens.
		   		r = removeCallerCallflow(mname.getname(), "0");		
			}
			catch(com.cisco.aesop.voicemail.vmconfig.CallerCallflowException e){
				r = new Response(3, e.getMessage());
			}
			return r;	
		}
}
