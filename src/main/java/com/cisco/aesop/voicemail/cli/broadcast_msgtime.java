/*
 * Implements a CLI prefix command that sets or clears the broadcast time window of a message
 * through VMClient.setBroadcastMessageTime. eval and noeval both take the message ID from
 * parameter 3 and the days word from info entry 4. eval builds the from-value by joining
 * parameters 5 and 6, while noeval passes an empty string. Any exception becomes a Response(3)
 * carrying its message.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.PrefixCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class broadcast_msgtime implements PrefixCommand {

  PrintWriter out = null;

  /**
     Clone ourselves, or fail over to a nop command if we can't.
  */
  public Object clone() {
    try {
      return super.clone();
    } catch(CloneNotSupportedException e) {
      return new nop();
    }
  }

  public Response eval(ModeState mode, Gram gram, List params, List info, TtyDriver driver) throws IOException {
    Response r = null;
    try {
      // get the ID of the message
      String msgid = (String) params.get(3);
    
      // The days value is read from the info list, not the params list, at index 4.
      String days = (String) info.get(4);

      // Joins two parameters with one space, e.g. params 5 "a" and 6 "b" give "a b".
      String from = (String) params.get(5) + " " + (String) params.get(6);
      
      VMClient.setBroadcastMessageTime( msgid, days, from);
      r = new Response(1);
    } catch(Exception e) {
      r = new Response(3, e.getMessage());
    }
    return r;
  }  

  public Response noeval(ModeState mode, Gram gram, String line, List params, List info, TtyDriver driver) throws IOException {
    Response r = null;
    try {
      // get the ID of the message
      String msgid = (String) params.get(3);
    
      String days = (String) info.get(4);

      // An empty from-value is what noeval sends to VMClient in place of the joined time words.
      String from = "";
      
      VMClient.setBroadcastMessageTime( msgid, days, from);
      r = new Response(1);
    } catch(Exception e) {
      r = new Response(3, e.getMessage());
    }
    return r;
  }  

  public String sortkey() {
    return "voicemail broadcast message time";
  }    
}
