package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.SmtpServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the SMTP settings that conf_smtp_server stores through SmtpServer.
 */
public class show_smtp_server implements Command {
  
  public Object clone () {
    Object obj;
    try { obj = super.clone(); }
    catch (CloneNotSupportedException e) { obj = new nop(); }
    return obj;
  }

  /**
   * Evaluate command method
   *
   * @param modeState a ModeState value
   * @param gram a Gram value
   * @param list a List value
   * @param listList a List value
   * @param ttyDriver a TtyDriver value
   * @return a Response value
   * @exception IOException if an error occurs
   */
  public Response eval ( ModeState modeState, Gram gram, List list, 
    List listList, TtyDriver ttyDriver ) throws IOException {
    Response result = null;
    PrintWriter out = new PrintWriter(ttyDriver.getOutput()); 
    
    try {

      // Get the SMTP server attributes
      HashMap attrMap = ( SmtpServer.getAttributes() );

      String sAttr = (String) attrMap.get("address");
      // conf_smtp_server's noeval clears the server by setting an empty address, so that case is
      // reported as not configured.
      if (sAttr == null || sAttr.equals(""))
      {
        return (new Response(1, "SMTP Server not configured."));
      }
      StringBuffer cmdBuffer = new StringBuffer();
      cmdBuffer.append("SMTP Server:      " + sAttr + "\n");  
      sAttr = (String) attrMap.get("port");
      // An empty port means none was configured. The display shows 25, the standard SMTP port.
      if (sAttr == null || sAttr.length() == 0) 
      {
        cmdBuffer.append("SMTP Port:        Default (25)\n" );
         
      } else
      {
        cmdBuffer.append("SMTP Port:        " + sAttr + "\n");
      }

      boolean used = ((Boolean) attrMap.get("authRequired")).booleanValue();
      sAttr = (used) ? "Required" : "Not Required";      
      cmdBuffer.append("Authentication:   " + sAttr + "\n" );
      // Only the user id is shown. The stored password is never printed.
      if (used)
      {
        sAttr = (String) attrMap.get("userid");
        cmdBuffer.append("Username:         " + sAttr + "\n");
      }
      String str = cmdBuffer.toString();
      out.write(str);
      result = new Response(1);
    }catch (ConfigManagerException psme) { 
      String errorMsg = psme.getMessage();      
      result = new Response ( 3, errorMsg);
    }	
    return result;
  }


   /**
    * Return the sort key root for this command.
    */
   public String sortkey() {
      return "show smtp server";
   }
}
