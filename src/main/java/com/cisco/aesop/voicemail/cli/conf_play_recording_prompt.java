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

//! command to set playing of a message prior to recording
public class conf_play_recording_prompt implements ConfigCommand {
/**
 * On/off command for the playCallerRecordingPrompt default. Here the enabled state writes no
 * configuration and the disabled state is written as its "no" form.
 */
public conf_play_recording_prompt()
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
    return "voicemail conf_play_recording_prompt";
}

// generate configuration
//! produces configuration for the "recording prompt" commands
/*!
 *   Catches sysdbExceptions and converts them to FATAL ERROR
 *   responses
 */
public Response nvgen(ModeState stateI, Gram gramI, List argsI)
{
    String        nvgenOutput;
    int            val, valDefault;
    SysdbAccess    voice;
    Response    ret;

    ret   = null;
    nvgenOutput = null;
    
    try {
        //  Access the appropriate parts of the configuration tree
        voice = new SysdbAccess("/sw/apps/Voicemail");
        try {
        
        val = voice.get("defaults","playCallerRecordingPrompt",attrType.INT32).int32();
        valDefault = voice.def("defaults","playCallerRecordingPrompt", attrType.INT32).int32();
        
        // Nothing to write out while the prompt is enabled.
        if (val == 1) {
            ret = new Response(1);
        }
        else {
            // Any value other than exactly 1, including 0, emits the negated form. For example,
            // args [a, b] give "no a b ".
            StringBuffer buf = new StringBuffer();
            
            buf.append("no ");
            for (int x = 0 ; x < argsI.size(); x++) {
                buf.append((String)argsI.get(x)+" ");
            }
            
            nvgenOutput = buf.toString();
            ret = new Response(stateI,nvgenOutput,7,this.sortkey());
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
        // Stores 1, the value for which nvgen writes nothing.
        voice.set("defaults","playCallerRecordingPrompt",new attrValue(1));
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
    int                 val;
    
    ret    = null;
    
    try {
        // Only a "no" prefix, in any case, stores 0. Any other negation text stores 1, the enabled
        // state.
        if (textI.equalsIgnoreCase("no")) {
            val = 0;
        }
        else {
            val = 1;
        }
        voice = new SysdbAccess("/sw/apps/Voicemail");
        try {
        
        voice.set("defaults","playCallerRecordingPrompt",new attrValue(val));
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
