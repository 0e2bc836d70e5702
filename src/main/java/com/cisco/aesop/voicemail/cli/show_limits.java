/*
 * Prints the system-wide voicemail defaults and limits stored under /sw/apps/Voicemail, one
 * aligned row each. eval reads every value first and prints afterwards, so a sysdbException from
 * any read returns Response(3) before any output is written. A license warning banner comes before
 * the rows when the excessMailbox count is positive. The sysdb handle is released in a finally
 * block on every path.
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

public class show_limits implements Command {

    /**
     * Assigned in eval before format is first called; format writes every row through it.
     */
    PrintWriter out = null;

    public Object clone() { 
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    return new nop();
	}
    }

    /**
     * Pads name plus ':' with spaces to column 40 and then appends the value, so the values line
     * up; for example "Play Caller Id:" gets 25 spaces.
     */
    private void format(String name, String value) {
	StringBuffer buf=new StringBuffer();

	buf.append(name);
	buf.append(':');

	while (buf.length() < 40) {
	    buf.append(" ");
	}

	buf.append(value);

	out.println(buf);
    }


    private void format(String name, int value) {
	format(name, String.valueOf(value));
    }


    public Response eval(ModeState ms, Gram g, List argn1, List argn2, TtyDriver tty) throws IOException {
	out = new PrintWriter(tty.getOutput());
	
	try{
	    // All reads below come from the stats, defaults, flag and broadcast entries of this one
	    // handle.
	    SysdbAccess sysdb = new SysdbAccess("/sw/apps/Voicemail");
	    try {

	    int excessmbx = sysdb.get("stats", "excessMailbox",attrType.INT32).int32();
	    int mbxsize = sysdb.get("defaults","mailboxSize",attrType.INT32).int32();
	    int msgsize = sysdb.get("defaults","messageSize",attrType.INT32).int32();
	    int reclength = sysdb.get("defaults","maxRecordingLength",attrType.INT32).int32();
	    int bdcstlength = sysdb.get("defaults","maxBroadcastLength",attrType.INT32).int32();
	    
	    // use the configured language when the flag is set, otherwise the system default
	    int default_lang_id = sysdb.get("flag", "langIdDefault", attrType.INT32).int32();
	    String lang_id = null;
	    // The configured language is used only when the flag is exactly 1; any other value shows
	    // systemDefault.
	    if (default_lang_id == 1) {
		lang_id = sysdb.get("defaults", "langId", attrType.STR).str();
	    }
	    else {
		lang_id = "systemDefault";
	    }
	    
	    int msgage     = sysdb.get("defaults","expiryTime",attrType.INT32).int32();
	    int sysage     = sysdb.get("defaults","totalMessageTime",attrType.INT32).int32();
	    int bdcstage   = sysdb.get("defaults","broadcastExpiryTime",attrType.INT32).int32();
	    int play_cid   = sysdb.get("defaults","playCallerId",attrType.INT32).int32();
	    String operator = sysdb.get("defaults", "operatorNumber",attrType.STR).str();

	    int mwi =  sysdb.get("broadcast", "mwi",attrType.INT32).int32();
	    int mmsgexpy = sysdb.get("defaults", "mandatoryMsgExpiry",attrType.INT32).int32();

	    String mselection = sysdb.get("defaults","mailboxSelection",attrType.STR).str(); 

	    // Any positive excess count prints the banner; zero or negative prints nothing.
	    if (excessmbx > 0) {
		out.println("***Voicemail disabled: There are more mailboxes " +
			    "in the system than allowed by the current " + 
			    "license count***\n");
	    }

	    format("Default Mailbox Size (seconds)", mbxsize);
	    format("Default Caller Message Size (seconds)", msgsize);
	    format("Maximum Recording Size (seconds)", reclength);
	    format("Default Message Age (days)", msgage);
	    format("System Capacity (minutes)", sysage); 
	    format("Default Prompt Language", lang_id);
	    format("Operator Telephone", operator);
	    format("Maximum Broadcast Size (seconds)", bdcstlength);
	    format("Broadcast Message Age (days)", bdcstage);
	    // These three switches print enabled only for the value 1; any other value prints
	    // disabled.
	    format("Broadcast Message MWI", (mwi==1 ? "enabled" : "disabled"));
	    format("Play Caller Id", (play_cid==1)?"enabled":"disabled");
	    format("Mandatory Message Expiry", (mmsgexpy==1)?"enabled":"disabled");
	    format("Mailbox Selection", mselection);

	    // The return value is computed first; the finally block below then releases sysdb before
	    // the method actually returns.
	    return new Response(1);
	    } finally {
		sysdb.relse();
	    }

	}catch(sysdbException e){
	    return new Response(3, e.getMessage());
	}
    }

    public String sortkey() {
	return "show";
    }

}
