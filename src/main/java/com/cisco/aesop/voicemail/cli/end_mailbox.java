/*
 * Ends mailbox configuration by popping the MboxName mode state, both when the command runs and
 * when configuration is generated. stateI must be an MboxName, since any other ModeState makes the
 * casts throw ClassCastException. nvgen writes the end line only for a two-word command that
 * starts with end, and gives it a sort key built from the mailbox's own key.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.GramMode;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;

import java.util.List;

//! clean up after the 'mailbox' command
public class end_mailbox implements ConfigCommand {
        
public end_mailbox()
{
}

/**
 * If cloning fails, this same instance is returned instead of a new object.
 */
public Object clone()
{
    try {
        return super.clone();
    }
    catch (CloneNotSupportedException e) {
        return this;
    }
}

public String sortkey()
{
    // nvgen appends this key to the mailbox's sort key to form the key for the end line.
    return "zzzzzz";
}

/**
 * This Response is built with code 1, and its mode(parent) returns null.
 */
public class ModeResponse extends Response {
    /**
     * Constructor method
     */
    public ModeResponse() {
        super(1);
    }

    public GramMode mode(GramMode parent) {
        return null;
    }
}

// Execute the command
public Response eval(ModeState stateI, Gram gramI, List argsI, List optsI, TtyDriver ttydrvI) 
    throws java.io.IOException
{
    // The Response is built from the state that popping MboxName returns.
    return new Response(((MboxName)stateI).pop());
}

// generate configuration
public Response nvgen(ModeState stateI, Gram gramI, List argsI)
{
    Response    ret  = null;
    String  cmd;
    String  sort;
    
    // we only generate something for the "end mailbox".
    if ( ((String)argsI.get(0)).equals("end") ) {
        // Any other argument count gets a plain Response(1) with no text, the same as a first word
        // other than end.
        if ( argsI.size()==2 ) {
            cmd = (String)argsI.get(0) +" "+ ((String)argsI.get(1));
            // the sort key is taken before the mode is popped
            sort = ((MboxName)stateI).getsort()+"."+this.sortkey();
            ret = new Response(((MboxName)stateI).pop(),
                               cmd,
                               7,
                               sort);
        }
        else {
            ret = new Response(1);
        }
            
    }
    else {
        ret = new Response(1);
    }
    
    return ret; 
}

// Execute the negation of the command
public Response noeval(ModeState stateI, Gram gramI, String textI, List argsI, List optsI, TtyDriver ttydrvI) throws java.io.IOException {
    // The cast is the only effect, and the negation changes nothing.
    MboxName name = (MboxName)stateI;

    return new Response(1);
}

}
//######################################################################
