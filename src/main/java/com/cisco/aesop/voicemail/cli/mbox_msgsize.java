package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

//The msgsize commmand in the mbox/template configuration mode
//sets the maximum length of any message sent to or recorded in
// that mailbox (template)

public class mbox_msgsize implements ConfigCommand {

    //The mailbox (template) instance in whose context
    // this command executed
    MboxName mname = null;
    
    public Object clone() {
        try {
            return super.clone();	
        } catch(java.lang.CloneNotSupportedException e) {
            return(new nop());
        }	
    }

    //Generates the text for this command in the running config
    public Response nvgen(ModeState mstate, Gram gram, List grammar) {

	mname = (MboxName)mstate;

	String first = (String) grammar.get(0);
	String sort = mname.getsort() + "." + sortkey();

	Response response;

	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    // sd1 reads the global "defaults" record under the parent path.
	    SysdbAccess sd1 = new SysdbAccess("/sw/apps/Voicemail");
	    try {

	    attrValue mailboxFlag = sd.get(mname.getname(), "mailboxFlag", attrType.INT32);

  	    if (mailboxFlag.int32() == 1) {	// it is an announcement only mailbox
		return new Response(1);
	    }

	    // Zero is checked before the default comparison, so a zero size prints "no" plus the
	    // keyword even when the default is also zero.
	    attrValue mboxSize = sd.get(mname.getname(), "messageSize", attrType.INT32);
	    attrValue defaultmboxSize = sd1.get("defaults", "messageSize", attrType.INT32);	    

	    if (mboxSize.int32() == 0) {	//no value is defined

		StringBuffer nvSB = new StringBuffer();
		nvSB.append("no ");
		nvSB.append(first);
		
		response = new Response(mname, nvSB.toString(),
					7, sort);
	    } else {
		// A size equal to the default prints nothing. Another positive size is printed, e.g.
		// "msgsize 60" when 60 is stored and the default is 120. Negative sizes print nothing.
		if (mboxSize.int32() == defaultmboxSize.int32()) {
		    response = new Response(1);
		} else if (mboxSize.int32() > 0) {

		    StringBuffer nvSB = new StringBuffer();
		    nvSB.append(first + " ");
		    nvSB.append(mboxSize.int32());
		    
		    response = new Response(mname, nvSB.toString(),
					    7, sort);
		} else {
		    response = new Response(1);
		}
	    }
	    } finally {
		sd.relse();
		sd1.relse();
	    }
	} catch (sysdbException e) {
	    response = new Response(3,
				    e.getMessage());	
	}

	return response;
    }

    //Sets the message size of the mailbox (template)
    public Response eval(ModeState mstate, Gram gram,
			 List grammar, List tokens,
			 TtyDriver tty) throws IOException {

	
	mname = (MboxName)mstate;

	String msgsize_arg  = (String) grammar.get(1); // msgsize arg

	Response response;
	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    try {

	    attrValue mailboxFlag = sd.get(mname.getname(), "mailboxFlag", attrType.INT32);
	    if (mailboxFlag.int32() == 1) {	// it is an announcement only mailbox
		return new Response(3, "Invalid configuration for announcement-only mailbox");
	    }

	    //the argument must be a number
	    Integer iObj   = null ;
	    
	    try {
		// Any int parses, including zero and negatives, and is stored unchanged.
		iObj = new Integer(msgsize_arg);
	    } catch ( NumberFormatException e ) {
		return new Response(3,"Invalid Message Size");
	    }

	    attrValue mboxsize = new attrValue(iObj.intValue());
	    sd.set(mname.getname(), "messageSize", mboxsize);
	    } finally {
		sd.relse();
	    }
	    response = new Response(1);

	} catch (sysdbException e) {
	    response = new Response(3,
				    e.getMessage());
	}
	return response;
    }

    //Resets the message size of the mailbox (template) to the default
    public Response noeval(ModeState mstate, Gram gram, String command,
			   List grammar, List tokens,
			   TtyDriver tty) throws IOException {

	Response response;
	mname = (MboxName)mstate; //passed from enclosing config context

	boolean is_no_command = command.equalsIgnoreCase("no");

	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    SysdbAccess sd1 = new SysdbAccess("/sw/apps/Voicemail");
	    // Copies the current default instead of clearing the value. nvgen then emits nothing for
	    // this mailbox until the default changes.
	    try {
		attrValue defaultmboxsize = sd1.get("defaults", "messageSize", attrType.INT32);
		sd.set(mname.getname(), "messageSize", defaultmboxsize);
	    } finally {
		sd.relse();
		sd1.relse();
	    }
	    response = new Response(1);
	} catch (sysdbException e) {
	    response = new Response(3,
				    e.getMessage());
	}
	return response;
    }

    public String sortkey(){
        return "mbox_msgsize";
    }
}
