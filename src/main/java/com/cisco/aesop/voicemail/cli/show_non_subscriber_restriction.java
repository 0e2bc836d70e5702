/*
 * Prints the restriction table configured for non-subscribers. VMNonSubscriber supplies the table
 * name, and RestrictionTable renders that table as text for the terminal.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.voicemail.vmconfig.VMNonSubscriber;
import com.cisco.aesop.voicemail.vmconfig.VMNonSubscriberException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_non_subscriber_restriction implements Command {

	public show_non_subscriber_restriction(){
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return new nop();
    }
  }

  public Response eval(ModeState state, Gram gram, List tokens, List options, TtyDriver tty)
      throws IOException {
	  Response response;
	  PrintWriter pw = null;
	  pw = new PrintWriter(tty.getOutput());

	  try {

		  // A failure looking up the name or rendering the table is caught below and returned as
		  // code 3 with the exception message; nothing is printed in that case.
		  String restableName = VMNonSubscriber.getRestrictionTableName();

		  pw.println(RestrictionTable.printRestrictionTable(restableName));

	      // Code 1 is returned only after the table text has been printed.
	      response = new Response(1);
	  } catch (VMNonSubscriberException e) {
	      response = new Response(3, e.getMessage());
	  } catch (ConfigManagerException e) {
	      response = new Response(3, e.getMessage());
	  }

	  return response;

  }

  public String sortkey() {
    return "show voicemail non-subscriber restriction-table";
  }
}
