/*
 * Prints the fax settings to the session terminal as aligned label and value lines: the outbound
 * gateway address, each inbound gateway, then the fax printing numbers. eval reads every value
 * from FaxGateway and writes through the out field, which it assigns first; the format helpers
 * depend on that. A ConfigManagerException from any lookup gives a status-3 response carrying its
 * message, otherwise status 1.
 */
package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.FaxGateway;
import com.cisco.aesop.configapi.FaxPrintNumber;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class show_fax_configuration implements Command {

  /**
   * Assigned at the start of each eval call, so format must not be called before eval has set it.
   */
  PrintWriter out;

  public Object clone() {
    Object obj;
    try {
      obj = super.clone();
    } catch (CloneNotSupportedException e) {
      obj = new nop();
    }
    return obj;
  }

  /**
   * Example: label "Port" becomes "Port:" plus 35 spaces, putting the value at column 40. An empty
   * label gets no colon, so continuation rows line up under the value above; a label of 40 or more
   * characters gets no padding.
   */
  private void format(String label, String arg) {
    // label and colon are padded to a fixed column before the value
    StringBuffer buf = new StringBuffer();
    final int total = 40;
    buf.append(label);
    if (label.length() != 0) {
      buf.append(':');
    }
    while (buf.length() < total) {
      buf.append(" ");
    }
    buf.append(arg);
    out.println(buf);
  }

  private void format(String label, int arg) {
    format(label, String.valueOf(arg));
  }

  public Response eval(
      ModeState modeState,
      Gram gram,
      List list,
      List listList,
      TtyDriver ttyDriver)
      throws IOException {

    Response result = null;
    out = new PrintWriter(ttyDriver.getOutput());

    try {
      ArrayList inbounds = FaxGateway.getInboundFaxGateways();
      String outbound = FaxGateway.getOutboundFaxGatewayAddress();

      StringBuffer buf = new StringBuffer();

      format("Outbound Fax Gateway", outbound);

      if (inbounds.size() == 0) {
        format("Inbound Fax Gateway(s)", "");

      } else {
        // Only the first inbound gateway carries the label; later ones pass an empty label so
        // their addresses stack in the same column.
        for (int i = 0; i < inbounds.size(); i++) {
          format(i == 0 ? "Inbound Fax Gateway(s)" : "",  (String) inbounds.get(i));
        }
      }
      if (inbounds.size()>1) {
         out.println("");
      }

         // Thirty-one spaces: the header "SITE" plus pad.substring(4) places NUMBER at column 31,
         // matching the site rows below.
         String pad = "                               ";
         ArrayList numbers = FaxGateway.getFaxPrintNumbers();
         int len = numbers.size();

         if (len == 0) {
            format("Fax Printing Number", "");
         }  
         else {
            // a single "local" entry is shown on one line
            FaxPrintNumber fpn = (FaxPrintNumber) numbers.get(0);
      
            if (len == 1 && fpn.getSiteName().equals("local")) {
               format("Fax Printing Number", fpn.getNumber());
            } else {
               out.println("Fax Printing Number(s):");
               out.println("SITE" + pad.substring(4) + "NUMBER");
               for (int i = 0; i < len; i++) {
                   fpn = (FaxPrintNumber) numbers.get(i);
                   out.print(fpn.getSiteName());
                   // Math.min keeps the substring index in range; a site name of 31 or more
                   // characters gets no padding and runs straight into its number.
                   out.print(pad.substring(Math.min(fpn.getSiteName().length(), pad.length())));
                   out.println(fpn.getNumber());
               }
            }
         }
      result = new Response(1);
    } catch (ConfigManagerException e) {
      result = new Response(3, e.getMessage());
    }
    return result;
  }

  /**
   * Return the sort key root for this command.
   */
  public String sortkey() {
    return "show fax configuration";
  }
}
