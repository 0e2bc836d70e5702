/*
 * Deletes a recording for one greeting type through GreetingsHelper.deleteRecording, taking the
 * recording from grammar entry 4 and the greeting type name from token 6. An exception becomes a
 * code-3 Response with its message. Otherwise a helper result of 0 yields a failure Response and
 * any other result yields Response(1).
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.GreetingsHelper;

import java.io.IOException;
import java.util.List;

public class mbox_grt_del_rec implements Command {

    MboxName mname = null;
    
    public Object clone() {
        try {
            return super.clone();	
        } catch(java.lang.CloneNotSupportedException e) {
            return(new nop());
        }	
    }

    public Response eval(ModeState mstate, Gram gram,
			 List grammar, List tokens,
			 TtyDriver tty) throws IOException {

	Response response = null;
	int retVal = 0;

    // Both values are read at fixed positions, so the command's grammar must supply at least five
    // grammar entries and seven tokens.
    String recording   = (String) grammar.get(4);
    String greetingType = (String) tokens.get(6);

    int greetingTypeNum = 0;

    greetingTypeNum = GreetingsHelper.getGreetingType(greetingType);
                                                                                                               
    try {
        retVal = GreetingsHelper.deleteRecording(recording,greetingTypeNum);
    } catch (Exception e) {
        response = new Response(3,
                    e.getMessage());
    }

    if ( response == null ) {
        if ( retVal == 0 ) {
            response = new Response(3,"Failure of delete Recording");
        } else {
            response = new Response(1);
        }
    }

	return response;
    }

    public String sortkey(){
        return "mbox_grt_del_rec";
    }
}
