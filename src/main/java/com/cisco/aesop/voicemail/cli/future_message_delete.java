/*
 * Deletes the future message identified by token 3 through VMClient.deleteFutureMessage, answering
 * with code 1, or code 3 with the message of any exception thrown.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class future_message_delete implements Command {
	PrintWriter out = null;
	
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			obj = new nop();
		}
		return obj;
	}

	public Response eval(ModeState state, Gram grammar, List tokens, List redirs,
						 TtyDriver tty) throws IOException {
		Response response;
		MboxName mname = null;
		out = new PrintWriter(tty.getOutput());
		
		try {
			// The token is passed unchanged, and a token list that is too short throws inside the
			// try, so it also becomes a code-3 response.
			VMClient.deleteFutureMessage((String)tokens.get(3));
			response = new Response(1);
		} catch (Exception e) {
			response = new Response(3, e.getMessage());
		}
		return response;
	}

	public String sortkey() {
		return "voicemail message future delete";
	}
	
}
