/*
 * Changes or resets one greeting of a mailbox through GreetingsHelper, reading the greeting type,
 * the parameter and its value from fixed grammar positions. eval either sets the recording type or
 * sets an enabled-until time, which it parses from tokens when the value is "until". noeval with
 * no parameter deletes the greeting, restores recording type 1 and writes -1 as the enabled time;
 * with a parameter it restores only that one setting. Both methods treat a helper result of 0 as
 * failure. An exception becomes a code-3 Response carrying its message.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.GreetingsHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class mbox_greet implements AuthorizeConfigCommand {

    MboxName mname = null;
    
    public Object clone() {
        try {
            return super.clone();	
        } catch(java.lang.CloneNotSupportedException e) {
            return(new nop());
        }	
    }

    /**
     * Returns Response(1) with no running-config text, whatever the mailbox holds.
     */
    public Response nvgen(ModeState mstate, Gram gram, List grammar) {
	    return new Response(1);
    }

    public Response eval(AuthorizeCommandContext ctxt) throws IOException {

	Response response = null;
	mname = (MboxName)ctxt.mstate;

        // Grammar entry 1 is the greeting type name, 2 the parameter and 3 its optional value; the
        // value stays null when the grammar has fewer than four entries.
        String greetingType = (String) ctxt.grammar.get(1);
        String param  = (String) ctxt.grammar.get(2);
        String greetingvalue  = null;
        if (ctxt.grammar.size() >= 4)
            greetingvalue  = (String) ctxt.grammar.get(3);

        long enableTime = 0;
	    int retVal = 0;
        int greetingTypeNum = 0;

        greetingTypeNum = GreetingsHelper.getGreetingType(greetingType);

        if ( param.equals("recording-type") ) {
            // 2 unless the value is user-recording (1) or none (0)
            int recType = 2 ;
            if ( greetingvalue.equals("user-recording") ) {
                recType = 1;
            } else if ( greetingvalue.equals("none") ) {
                recType = 0;
            }
            try {
                retVal = GreetingsHelper.updateRecordingType(mname.name,greetingTypeNum,recType);
            } catch ( Exception e ) {
                response = new Response(3,
				    e.getMessage());
            }
        }

        if ( param.equals("enable") ) {

            // Without "until", enableTime stays 0, so the helper receives 0 and no dated
            // confirmation is built.
            if ( greetingvalue != null && greetingvalue.equals("until") ) {
                // Tokens 5, 7 and 9 hold the date, time and meridian words of the until clause.
                String date     = (String) ctxt.tokens.get(5);
                String time     = (String) ctxt.tokens.get(7);
                String meridian = (String) ctxt.tokens.get(9);
                enableTime = GreetingsHelper.dateToMSec(date,time,meridian);
                // dateToMSec reports a bad date as -100, and this returns before the greeting is
                // touched.
                if ( enableTime == -100 ) {
	                response = new Response(3,"Incorrect Enable Time for greeting");
	                return response;
                }
            }
            try {
                retVal = GreetingsHelper.updateEnabledTillTime(mname.name,greetingTypeNum,enableTime);
                // Only a positive time gets the dated confirmation; Calendar.getInstance renders
                // it in the default local time zone.
                if ( enableTime > 0 ) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(enableTime);
                    response = new Response(1, greetingType + " greeting will be enabled until "
                                                + c.getTime());
                }
            } catch ( Exception e ) {
                response = new Response(3,
				    e.getMessage());
            }
        }


        // A response built above wins. Otherwise retVal decides, and 0 reports failure. That
        // includes the 0 left when the parameter matches neither branch.
        if ( response == null ) {
            if ( retVal == 0 ) {
                response = new Response(3,"Failure in enable/recording type modification for greeting");
            } else {
                response = new Response(1);
            }
        }

	return response;
    }

    public Response noeval(AuthorizeCommandContext ctxt) throws IOException {

	Response response = null;
	mname = (MboxName)ctxt.mstate;

        String greetingType = (String) ctxt.grammar.get(1);
        String param = "";
        // With fewer than three tokens, param stays empty and the whole greeting is reset below.
        if ( ctxt.tokens.size()  >= 3 ) {
            param  = (String) ctxt.grammar.get(2);
        } 

	    int retVal = 0;
        int greetingTypeNum = 0;

        greetingTypeNum = GreetingsHelper.getGreetingType(greetingType);

        if ( param == null || param.equals("") ) {
            // do default and disable
            try {
                // Each later step runs only if the previous helper call returned nonzero, so the
                // first 0 stops the chain and is reported as failure.
                retVal = GreetingsHelper.deleteGreeting(mname.name,greetingTypeNum);
                if ( retVal != 0 ) {
                    retVal = GreetingsHelper.updateRecordingType(mname.name,greetingTypeNum,1);
                }
                if ( retVal != 0 ) {
                    retVal = GreetingsHelper.updateEnabledTillTime(mname.name,greetingTypeNum,-1);
                }
            } catch ( Exception e ) {
                response = new Response(3,
				    e.getMessage());
            }
        } else {
            if ( param.equals("recording-type") ) {
                // do default
                try {
                    retVal = GreetingsHelper.updateRecordingType(mname.name,greetingTypeNum,1);
                } catch ( Exception e ) {
                    response = new Response(3,
					    e.getMessage());
                }
            } else if ( param.equals("enable") ) {
                // do disable 
                try {
                    retVal = GreetingsHelper.updateEnabledTillTime(mname.name,greetingTypeNum,-1);
                } catch ( Exception e ) {
                    response = new Response(3,
					    e.getMessage());
                }
            }
        }

        // As in eval, a caught exception's response takes precedence over the retVal check.
        if ( response == null ) {
            if ( retVal == 0 ) {
                response = new Response(3,"Failure in default/disable of greeting");
            } else {
                response = new Response(1);
            }
        }

	return response;
    }
 
 
    public String sortkey(){
        return "mbox_greet";
    }
}
