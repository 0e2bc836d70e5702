/*
 * Implements a CLI command that deletes one broadcast message through VMClient, taking the message
 * ID from the fourth parameter. Any exception, including a missing parameter, is turned into a
 * Response(3) carrying the exception message.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class broadcast_delete implements Command {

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

  /**
   * Writes "desc:" padded with spaces to 40 characters, then the value, to out; a label of 39 or
   * more characters gets no padding. out must have been set by eval first.
   */
  private void format(String desc, String value) {
    StringBuffer buf = new StringBuffer();
    buf.append(desc);
    buf.append(':');
    while(buf.length() < 40) {
      buf.append(" ");
    }
    buf.append(value);
    out.println(buf);
  }


  public Response eval(ModeState mode, Gram gram, List params, List info, TtyDriver driver) throws IOException {
    // create a writer for the user interface
    out = new PrintWriter(driver.getOutput());
    Response r = null;
    try {
      // get the ID of the message
      String msgid = (String) params.get(3);
    
      VMClient.deleteBroadcastMessage( msgid );
      r = new Response(1);
    } catch(Exception e) {
      r = new Response(3, e.getMessage());
    }
    return r;
  }  

  public String sortkey() {
    return "voicemail broadcast message delete";
  }    
}
