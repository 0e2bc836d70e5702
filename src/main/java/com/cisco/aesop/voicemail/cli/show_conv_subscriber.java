/*
 * Shows the subscriber-side conversation defaults read from the defaults entry under the voicemail
 * sysdb root. These are the GDM summary, brief message properties and day-of-week properties
 * flags, each printed as a padded enabled/disabled line. eval creates the shared out writer before
 * any format call.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_conv_subscriber implements Command {
	PrintWriter	out;

	public Object
	clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}
	private void
	format(String token, String val) {
		StringBuffer sb = new StringBuffer();

		sb.append(token);
		sb.append(':');
		// Pads the label and colon to 30 characters, so "Play Day-of-Week Properties:", at 28
		// characters, gets two spaces.
		while (sb.length() < 30)
			sb.append(" ");
		sb.append(val);
		out.println(sb);
	}
	public Response
	eval(ModeState ms, Gram gram, List grammar, List tok, TtyDriver driver)
		throws IOException {
		Response r;

		out = new PrintWriter(driver.getOutput());
		try {
 			SysdbAccess a = new SysdbAccess("/sw/apps/Voicemail");
 			try {

 			int pgdm = a.get("defaults", "playGDMSummary",
 					attrType.INT32).int32();
 			// Only a stored 1 counts as enabled; any other value prints "disabled".
 			String val = (pgdm == 1) ? "enabled" : "disabled";
 			format("Play GDM Summary", val);

 			int mdp = a.get("defaults", "msgPropertiesBrief",
 					attrType.INT32).int32();
 			val = (mdp == 1) ? "enabled" : "disabled";
 			format("Play Brief Msg Properties", val);

 			// mdp is reused for the day-of-week attribute; the earlier value has already been
 			// printed.
 			mdp = a.get("defaults", "msgPropertiesDofw",
 					attrType.INT32).int32();
 			val = (mdp == 1) ? "enabled" : "disabled";
 			format("Play Day-of-Week Properties", val);

			} finally {
				a.relse();
			}
			r = new Response(1);
		} catch (sysdbException se) {
			// A failed read ends the listing with an error response, leaving earlier lines on the
			// terminal.
			r = new Response(3, se.getMessage());
		}
		return r;
	}
	public String
	sortkey() {
		return "show conversation subscriber";
	}
}
