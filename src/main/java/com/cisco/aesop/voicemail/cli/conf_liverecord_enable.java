/*
 * Switches live-record notification through MsgNotificationConfig: eval enables it, noeval
 * disables it, and nvgen writes 'voicemail notification liverecord enable' only while it is
 * enabled. Every method catches Exception, so any failure, runtime ones included, comes back as a
 * Response with the exception's message and is not thrown.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;

import java.io.IOException;
import java.util.List;

/**
 * Configure "voicemail notification liverecord"
 * If user has enabled, this flag will show up.
 */
public class conf_liverecord_enable implements ConfigCommand  {

    public conf_liverecord_enable() { }

    public Object clone() {
        // When cloning is refused, a nop command is returned and the exception does not propagate.
        try {
            return super.clone();
        } 
        catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

    /**
     * Return the configuration command if the feature is enabled.
     */
    public Response nvgen(ModeState m, Gram g, List p) {

        String s;
        StringBuffer buf = new StringBuffer();

        try {
            if (MsgNotificationConfig.getLiveRecordNotifEnabled()) {
                buf.append("voicemail notification liverecord enable\n");
            }
            s = buf.toString();
            // A disabled feature leaves the buffer empty, and the method returns Response(1)
            // instead of a configuration line.
            if (s.length()>0) return new Response(m, s, 7, sortkey());
                else return new Response(1);
        }
        catch (Exception e) {
            return new Response(3, e.getMessage());
        }
    } 

    /**
     * Disable the Live Record Notification feature
     */
    public Response noeval(ModeState m, Gram g, String s, List tx, List r, TtyDriver tty)
    throws IOException {
        try {
            // noeval and eval write the same flag, false and true, which nvgen reads back through
            // getLiveRecordNotifEnabled.
            MsgNotificationConfig.setLiveRecordNotifEnabled(false);
            return  new Response(1);
        } catch(Exception e) {
            return  new Response(3, e.getMessage());
        }   
    }

    /**
     * Enable the Live Record Notification feature
     */
    public Response eval(ModeState m, Gram g, List tx, List r, TtyDriver tty)
    throws IOException {
        try {
            // enable will set the value to be true
            MsgNotificationConfig.setLiveRecordNotifEnabled(true);
            return  new Response(1);
        } catch(Exception e) {
            return  new Response(3, e.getMessage());
        }   
    }

    public String sortkey() { 
        return "voicemail notification liverecord"; 
    }
}
