/*
 * Triggers a message-waiting-indicator refresh by writing to the refresh attribute of the MWI
 * entry under the voicemail sysdb root. The keyword "all" writes 0; otherwise the extension taken
 * from the grammar is parsed and written as a number.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrValue;

import java.io.IOException;
import java.util.List;

public class mwi_refresh implements Command {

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
		Response   r = null;

		try {
			SysdbAccess a = new SysdbAccess("/sw/apps/Voicemail");
			try {
			// Token 2 is either "all", matched without regard to case, or the keyword that
			// introduces an extension.
			String keyword = (String)tok.get(2);

			/* 0 requests a refresh of all extensions */
			if (keyword.equalsIgnoreCase("all")) {
				a.set("MWI", "refresh",
						new attrValue(0));
			} else {
				String dn = (String)grammar.get(3);
				// For example, the extension "1001" is written as 1001. Text that is not a number
				// throws NumberFormatException, which the broad catch below turns into an error
				// response.
				a.set("MWI", "refresh",
						new attrValue(Integer.parseInt(dn)));
			}
			} finally {
				a.relse();
			}

			r = new Response(1);
		} catch (Exception se) {
			// Catching Exception covers both sysdb failures and parse failures of the extension.
			r = new Response(3, se.getMessage());
		}
		return r;
	}

	public String
	sortkey() {
		return "mwi refresh";
	}
}
