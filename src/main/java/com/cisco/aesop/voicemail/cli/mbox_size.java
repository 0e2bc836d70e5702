/*
 * Sets or resets the mailboxSize attribute of a mailbox in the voicemail sysdb store. eval parses
 * the argument as an integer and, when it is below the mailbox's stored totalTime, asks the user
 * to confirm before writing. noeval copies mailboxSize from the defaults entry under
 * /sw/apps/Voicemail. nvgen returns Response(1) without reading the store. Each sysdb handle is
 * released in a finally block.
 */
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

public class mbox_size implements ConfigCommand {

    /**
     * Reassigned from the mode state at the start of each call.
     */
    MboxName mname = null;
    
    public Object clone() {
        try {
            return super.clone();	
        } catch(java.lang.CloneNotSupportedException e) {
            return(new nop());
        }	
    }

    public Response nvgen(ModeState mstate, Gram gram, List grammar) {

	mname = (MboxName)mstate;

	String first = (String) grammar.get(0);
	String sort = mname.getsort() + "." + sortkey();

	return new Response(1);
    }

    public Response eval(ModeState mstate, Gram gram,
			 List grammar, List tokens,
			 TtyDriver tty) throws IOException {

	
	mname = (MboxName)mstate;

	String mboxsize_arg  = (String) grammar.get(1); // mboxsize arg

	Response response;
	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    try {

            //get current totaltime and message size
            int totaltime = sd.get(mname.getname(), "totalTime", attrType.INT32).int32();
            int mboxsize = sd.get(mname.getname(), "messageSize", attrType.INT32).int32();

	    //the argument must be a number
	    Integer iObj   = null ;
	    
	    try {
               iObj = new Integer(mboxsize_arg);
            } catch ( java.lang.NumberFormatException e ) {
               // A non-numeric argument such as "abc" returns here, before anything is written.
               return new Response(3,"Invalid Mailbox Size");
            }
                                                                                                                       
            // For example, with totalTime 600 and argument 300 the prompt appears. An answer
            // starting with n or N returns Response(1) without writing. Any other answer continues
            // to the write.
            if ((iObj.intValue() < totaltime) &&
                  ((tty.askuser("!!WARNING!! Mailbox size less than currently "+
                                "used message space.\nDo you wish to "+
                                "continue[y]? ",true).toLowerCase()).startsWith("n")))
            {
			    return new Response(1);
            }	    


	    attrValue mboxSize = new attrValue(iObj.intValue());
	    sd.set(mname.getname(), "mailboxSize", mboxSize);
	    } finally {
		// Runs on the early returns as well, so the handle is released on every path.
		sd.relse();
	    }
	    response = new Response(1);

	} catch (sysdbException e) {
	    response = new Response(3,
				    e.getMessage());
	}
	return response;
    }

    public Response noeval(ModeState mstate, Gram gram, String command,
			   List grammar, List tokens,
			   TtyDriver tty) throws IOException {

	Response response;
	mname = (MboxName)mstate;

	boolean is_no_command = command.equalsIgnoreCase("no");

	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    SysdbAccess sd1 = new SysdbAccess("/sw/apps/Voicemail");
	    try {
		// The default lives in the defaults entry of the parent path, which is why a second handle
		// is opened.
		attrValue defaultmboxsize = sd1.get("defaults", "mailboxSize", attrType.INT32);
		sd.set(mname.getname(), "mailboxSize", defaultmboxsize);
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
        return "mbox_size";
    }
}
