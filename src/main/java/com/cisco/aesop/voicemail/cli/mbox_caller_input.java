/*
 * Sets or clears the callflow action a mailbox applies to caller key presses. eval and noeval both
 * read the mailbox from the mode state and a comma-separated key list from token 2, and check that
 * list with a regular expression. They then expand single keys and digit ranges key by key into a
 * CallerCallflowMailbox and write it once at the end. eval maps the action word to a byte code and
 * passes extra data only for the transfer action, while noeval stores -1 with no data.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowException;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowMailbox;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class mbox_caller_input implements AuthorizeConfigCommand  {
	
	/**
	 * getCallflowAction matches this field ignoring case, so it decides which action word maps to
	 * code 4 and therefore which one reads its data from token 4.
	 */
	protected String transferto="transfer-to";
	public Object clone()
    {
        Object obj = null;

        try
        {
            obj = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            obj = new nop();
        }

        return (obj);
    }
	
	public Response eval(AuthorizeCommandContext context)
        throws IOException
    {
        MboxName mname = (MboxName)context.mstate;
		String mailbox = mname.getname();
		List token_list=context.tokens;

		String caller_input = (String) token_list.get(2);
		if(!validateCallerInput(caller_input)){
            return new Response(3,caller_input+" is not a valid CALLER_INPUT string.");
        }

        // The action word comes from grammar element 3, not from the tokens. Only for the code-4
        // action does token 4 supply data; otherwise the data stays null.
        String action = (String)context.grammar.get(3);
		
		String action_data = null;
		if(getCallflowAction(action) == 4){
        	action_data = (String) token_list.get(4);
        }
		
		Response r;
		try {
			r = updateCallerCallflow(mailbox, caller_input, action, action_data);
		} catch (CallerCallflowException e) {
			r = new Response(3,e.getMessage());
		}
		return r;
    }
	
	public Response noeval(AuthorizeCommandContext context) throws IOException {
		MboxName mname = (MboxName)context.mstate;
		String mailbox = mname.getname();
		List tokens=context.tokens;

		String caller_input = (String) tokens.get(2);
		if(!validateCallerInput(caller_input)){
            return new Response(3,caller_input+" is not a valid CALLER_INPUT string.");
        }

		Response r;
		try {
			r = removeCallerCallflow(mailbox, caller_input);
		}catch (CallerCallflowException e) {
			r = new Response(3,e.getMessage());
		}

		return r;
	}

	/**
	 * Returns Response.OK without producing any configuration line for this command.
	 */
	public Response nvgen(ModeState gstate,Gram grammar, List redirs) {
        return Response.OK;
    }

	/**
	 * The pattern must match the whole string, e.g. "1,3-5,#" passes while "12" or "1,,2" fail. It
	 * does not check that a range ascends, so "5-2" passes here and is rejected later by
	 * isValidRange.
	 */
	private boolean validateCallerInput(String caller_input){
		//Test the caller_input string against the following criteria:
        //  1.  The string should consist of comma separated doglegs.
        //  2.  Following characters are allowed in a Dogleg: [0-9],*,#,- (Only hyphen for the range)

        return Pattern.matches("^(\\*|#|[0-9]|[0-9]\\-[0-9])(,(\\*|#|[0-9]|[0-9]\\-[0-9]))*",caller_input);
	}
		
	
    /**
     * Each part is a single key or a digit range expanded inclusively, e.g. "1-3,#" sets keys 1,
     * 2, 3 and #. The first bad part returns an error before writeObject is reached.
     */
    protected Response updateCallerCallflow(String mailbox, String caller_input, String action, String action_data) throws CallerCallflowException
    {
    	CallerCallflowMailbox cmb                   = new CallerCallflowMailbox(mailbox);
    	Response          response                  = Response.OK;
        byte              callflow_action           = -1;
        StringTokenizer   caller_input_tokenizer    = new StringTokenizer(caller_input,",");

        while(caller_input_tokenizer.hasMoreTokens()){
            callflow_action         = getCallflowAction(action);
            String callerKeyString  = caller_input_tokenizer.nextToken();
            if(callerKeyString.length() == 1){
                char callerKey = callerKeyString.charAt(0);
                if(isValidKey(callerKey)){
                    cmb.setCallflowAction(callerKey,callflow_action,action_data);
                }else{
                    return new Response(3,callerKey+" is not a valid key. Valid values are 0-9, # and *");
                }
            }else{
                if(isValidRange(callerKeyString)){
                    char range_start    = callerKeyString.charAt(0);
                    char range_stop     = callerKeyString.charAt(2);
                    // Both ends have been checked as digits, so the loop covers start to stop
                    // inclusive, e.g. '3' to '5' sets three keys.
                    for(char callerKey=range_start; callerKey<=range_stop; callerKey++){
                        cmb.setCallflowAction(callerKey,callflow_action,action_data);
                    }

                }else{
                    return new Response(3,callerKeyString+" is not a valid range");
                }
            }
        }

        cmb.writeObject();
        return response;
    }


	/**
	 * Mirrors updateCallerCallflow and rejects the same parts, but stores action -1 with null data
	 * for every listed key before writing once.
	 */
	protected Response removeCallerCallflow(String mailbox, String caller_input)throws CallerCallflowException {
		CallerCallflowMailbox cmb                   = new CallerCallflowMailbox(mailbox);
	    Response          response                  = Response.OK;
	    StringTokenizer   caller_input_tokenizer    = new StringTokenizer(caller_input,",");

	    while(caller_input_tokenizer.hasMoreTokens()){
	            String callerKeyString  = caller_input_tokenizer.nextToken();
	            if(callerKeyString.length() == 1){
	                char callerKey = callerKeyString.charAt(0);
	                if(isValidKey(callerKey)){
	                    cmb.setCallflowAction(callerKey,(byte) -1,null);
	                }else{
	                    return new Response(3,callerKey+" is not a valid key. Valid values are 0-9, # and *");
	                }
	            }else{
	                if(isValidRange(callerKeyString)){
	                    char range_start    = callerKeyString.charAt(0);
	                    char range_stop     = callerKeyString.charAt(2);
	                    for(char callerKey=range_start; callerKey<=range_stop; callerKey++){
	                        cmb.setCallflowAction(callerKey,(byte) -1,null);
	                    }

	                }else{
	                    return new Response(3,callerKeyString+" is not a valid range");
	                }
	            }
	    }

	    cmb.writeObject();
	    return response;
	}
	    
	   private boolean isValidKey(char key){
	        if((key >= '0'&& key <='9') || key == '#' || key == '*'){
	            return true;
	        }
	        return false;
	    }

	   /**
	    * Accepts exactly digit, hyphen, digit with the start not above the stop, e.g. "2-7" but
	    * not "7-2" or "2-". The comparison uses char codes, which order the digits 0 to 9.
	    */
	   private boolean isValidRange(String range_str){
	        if(range_str.length() == 3 && range_str.indexOf('-') == 1 && isValidDigit(range_str.charAt(0)) && isValidDigit(range_str.charAt(2)) && range_str.charAt(0) <= range_str.charAt(2) ){
	            return true;
	        }
	        return false;
	    }

	   private boolean isValidDigit(char digit){
	            if(digit >= '0' && digit <= '9'){
	                return true;
	            }

	        return false;
	    }

	   /**
	    * Maps the action word, ignoring case, to its stored byte: ignore 1, skip-greeting 2,
	    * repeat-greeting 3, the transferto word 4, transfer-operator 5, say-goodbye 6,
	    * subscriber-signin 7, anything else -1.
	    */
	   private byte getCallflowAction(String action){
	        if(action.equalsIgnoreCase("ignore")){
	            return 1;
	   }else if(action.equalsIgnoreCase("repeat-greeting")){
	            return 3;
	  }else if(action.equalsIgnoreCase("say-goodbye")){
	            return 6;
	  }else if(action.equalsIgnoreCase("skip-greeting")){
	            return 2;
	  }else if(action.equalsIgnoreCase("repeat-greeting")){
	            return 3;
	  }else if(action.equalsIgnoreCase("subscriber-signin")){
	            return 7;
	
	 }else if(action.equalsIgnoreCase(transferto)){
	            return 4;
	  }else if(action.equalsIgnoreCase("transfer-operator")){
	            return 5;
	        }
	        return -1;
	    }
	
	
}
