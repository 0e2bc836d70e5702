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
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.List;

//-----------------------------------------------------------------

//! command to allow leaving multiple messages in different mailboxes
public class conf_send_mult_msgs_diff_mbx implements ConfigCommand {
/**
 * On/off command for the leaveMultMsgsDiffMbx default. eval stores 1, noeval stores 0.
 */
public conf_send_mult_msgs_diff_mbx()
{
}

/**
 * If Object.clone refuses, a nop command is returned in place of a copy.
 */
public Object clone()
{
    try {
        return super.clone();
    }
    catch (CloneNotSupportedException e) {
        return new nop();
    }
}

public String sortkey()
{
    //  probably should use something more meaningful here.
    return "voicemail conf_send_mult_msgs_diff_mbx";        
}

// generate configuration
//! produces configuration for the "multiple messages, different mailboxes" command
/*!
 *   Catches sysdbExceptions and converts them to FATAL ERROR
 *   responses
 */
public Response nvgen(ModeState stateI, Gram gramI, List argsI)
{
    int            valdiffmailbox;
    SysdbAccess    voice;
    Response    ret;
    StringBuffer buf= null;;

    ret   = null;
    
    try {
        //  Access the appropriate parts of the configuration tree
        voice = new SysdbAccess("/sw/apps/Voicemail");
        try {
        
        // If the value is nonzero then we return configuration,
        // otherwise show nothing

        valdiffmailbox = voice.get("defaults","leaveMultMsgsDiffMbx",attrType.INT32).int32();

        // Only exactly 0 hides the line, so any nonzero value counts as enabled.
        if ((valdiffmailbox == 0)) {
        	ret = new Response(1);
        }
        else {
        	buf = new StringBuffer();
            // Arguments are echoed with a space after each. For example, [a, b] gives "a b ".
            for (int x = 0 ; x < argsI.size(); x++) {
                buf.append((String)argsI.get(x)+" ");
            }
            ret = new Response(stateI,buf.toString(),7,this.sortkey());
        }
        } finally {
            voice.relse();
        }
    }
    catch (xactSysdbException e) {
        ret = new Response(3,"errcode "+e.errcode()+" "+e.getMessage());
    }
    
    catch (sysdbException e) {
        ret = new Response(3,e.toString());
    }    
    
    return ret;
}

// Execute the command
/*!
 *  Catches sysdbExceptions and converts them to FATAL ERROR responses
 */
public Response eval(ModeState stateI, Gram gramI, List argsI, List optsI, TtyDriver ttydrvI) throws java.io.IOException
{
    SysdbAccess         voice;
    Response            ret;

    ret    = null;
    
    try {
        voice = new SysdbAccess("/sw/apps/Voicemail");
        try {
        // Stores 1. nvgen shows any nonzero value the same way.
        voice.set("defaults","leaveMultMsgsDiffMbx",new attrValue(1));
        } finally {
            voice.relse();
        }
        ret = new Response(1);
    }
    catch (sysdbException e) {
        // Only the message is reported here, without the errcode that nvgen adds.
        ret = new Response(3,e.getMessage());
    }

    return ret;
}

// Execute the negation of the command
/*!
 *  Catches sysdbExceptions and converts them to FATAL ERROR responses
 */
public Response noeval(ModeState stateI, Gram gramI, String textI, List argsI, List optsI, TtyDriver ttydrvI) throws java.io.IOException {
    SysdbAccess         voice;
    Response            ret;
    
    ret    = null;
    
    try {
        voice = new SysdbAccess("/sw/apps/Voicemail");
        try {
        // Storing 0 makes nvgen emit nothing for this setting.
        voice.set("defaults","leaveMultMsgsDiffMbx",new attrValue(0));
        } finally {
            voice.relse();
        }
        ret = new Response(1);
    }
    catch (sysdbException e) {
        ret = new Response(3,e.getMessage());
    }

    return ret;
}
}
// eof
