package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.BadSyntaxException;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.SmtpServer;
import com.cisco.aesop.util.Encode;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Config command that stores the SMTP server address, port and authentication through SmtpServer
 * and rebuilds the matching command line in nvgen. eval reads the fields that getTokens fills from
 * the command words.
 */
public class conf_smtp_server implements ConfigCommand {

   private String address = null;
   private String port = null;

   private String auth = null;
   private String user = null;
   private String pwd = null;
   private String cred = null;
      
  /**
   * If the superclass will not clone, a nop command is returned, so callers always get an object
   * back.
   */
  public Object clone () 
  {
    Object obj;
    try 
    { 
        obj = super.clone(); 
    }
    catch (CloneNotSupportedException e) 
    { 
        obj = new nop();
    }
    return obj;
  }

   /**
    * Return the smtp server command line for the current configuration.
    */
   public Response nvgen(ModeState modeState, Gram gram, List list) 
   {
   
      if (list.size() <= 7)
      {
         return new Response(1);
      }
      HashMap attrmap = null;
      StringBuffer cmdBuffer = null;
      String sAttr = null;
      
      try
      {
        attrmap = SmtpServer.getAttributes();
      
        sAttr = (String) attrmap.get("address");  
        // A missing or empty address means no server is configured, so no command line is
        // produced.
        if (sAttr == null || sAttr.equals(""))
           return new Response(1);
         
        cmdBuffer = new StringBuffer();
        cmdBuffer.append("smtp server address " + sAttr);
      
        sAttr = (String) attrmap.get("port");
        if (sAttr != null && sAttr.length() != 0)
          cmdBuffer.append(" port " + sAttr);
        
      
        // authRequired must be in the map as a Boolean. A missing entry throws on unboxing and is
        // reported by the catch below.
        if (!((Boolean) attrmap.get("authRequired")).booleanValue())
           cmdBuffer.append(" authentication none");
        else
        {
           String uid = (String) attrmap.get("userid");
           String passwd = (String) attrmap.get("password");
           // The user id and password are packed into one token. The generated line then uses the
           // "credentials" form, which eval decodes with new Encode(cred).
           String enc = (new Encode(uid, passwd)).Encrypt();
         
           cmdBuffer.append(" authentication credentials " + enc);    
        } 
      } 
      catch (Exception e)
      {
         // Any failure while reading attributes, including a missing or wrongly typed entry, gives
         // Response(3) with the exception message.
         return new Response(3, e.getMessage());
      }
      sAttr = cmdBuffer.toString();    

      return new Response(modeState, sAttr, 7, sortkey());
   }


   /**
    * Execute a no smtp server command.
    * @param modeState The current Massager {@link ModeState}.
    * @param gram This command's grammar object.
    * @param label The first word in the command line.
    * @param list The remaining top-level words in the command line.
    * @param listList The unprocessed command line as a <CODE>List</CODE>
    *        of <CODE>Lists</CODE> containing String objects.
    * @param ttyDriver If interactive, the ttyDrive of the session.
    *                  If not interactive, null.
    * @returns {@link Response} containing the results and status of
    *         the operation.
    * @throws IOException At the discretion of the implementor.
    */
   public Response noeval(ModeState modeState, Gram gram, String label,
      List list, List listList, TtyDriver ttyDriver) throws IOException {
      
      try
      {
        // An empty address is what nvgen and show_smtp_server treat as not configured.
        SmtpServer.setAddress(""); // reset
      } 
      catch (ConfigManagerException e)
      {
          return new Response(3, e.getMessage());
      }          
      
      return new Response(1);
   }



   /**
    * Execute a smtp server command
    * @param modeState The current Massager {@link ModeState}.
    * @param gram This command's grammar object.
    * @param list The remaining top-level words in the command line.
    * @param listList The unprocessed command line as a <CODE>List</CODE>
    *        of <CODE>Lists</CODE> containing String objects.
    * @param ttyDriver If interactive, the ttyDrive of the session.
    *                  If not interactive, null.
    * @returns {@link Response} containing the results and status of
    *         the operation.
    * @throws IOException At the discretion of the implementor.
    */

  public Response eval(ModeState modeState, Gram gram, List list, List listList, TtyDriver ttyDriver) throws IOException
  {
    HashMap attrMap = new HashMap();
    getTokens(list);


      try
      {
        
        // The host name is checked through DNSHelper before anything is stored. On failure the
        // command returns and the configuration is unchanged.
        DNSHelper.DnsEnabled(address);
        
      } catch (DNSNotEnabledException e)
      {
         return new Response(3, e.getMessage());

      } catch (MalformedHostNameException e)
      {
         return new Response(3, e.getMessage());

      } 

      attrMap.put("address", address);
      // An empty port is stored as it is. Any other value must be an integer from 1 to 65535:
      // "587" passes, while "0" and "70000" are rejected.
      if (port != null && port.length() != 0)
      {
        try
        {
           int p = Integer.parseInt(port);
           if (p < 1 || p > 65535)
             return new Response(3, "Port number must be between 1 and 65535");
        }
        catch (NumberFormatException e)
        {
             return new Response(3, e.getMessage());
        }
      }
      attrMap.put("port", port);


      if (user != null)
      {
         attrMap.put("authRequired", new Boolean(true));
         attrMap.put("userid", user);
         attrMap.put("password", pwd); 
      } 
      else if (cred != null)
      {
         try
         {
            Encode enc = new Encode(cred);
            String uid = enc.getUid();
            String pass = enc.getPassword();
            attrMap.put("authRequired", new Boolean(true));
            attrMap.put("userid", uid);
            attrMap.put("password", pass);
         } 
         catch (NumberFormatException nfe)
         {
            // A NumberFormatException while decoding the token is reported as an invalid encoded
            // string.
            return new Response(3, "Invalid encoded string");
         }   
      }
      else if (auth.startsWith("n"))
      {
         attrMap.put("authRequired", new Boolean(false));
         attrMap.put("userid", "");
         attrMap.put("password", "");     
      }   
      
      try {
         SmtpServer.setAttributes(attrMap);
      }
      catch (ConfigManagerException e1)
      {
         return new Response(3, e1.getMessage());
      } catch (BadSyntaxException e) {
             return new Response(3, e.getMessage());
      }

      return new Response(1);

   }
  
   /**
    * Word positions: 3 is the address. If word 4 starts with "p", word 5 is the port and every
    * later position shifts by two. For "address h port 25 authentication none", the auth keyword
    * is word 7. Only the first letter of a keyword is tested.
    */
   private void getTokens(List list)
   {
      // a "port <n>" pair shifts the authentication tokens by two
      int offset = 0;
      address = (String) list.get(3);
      if (((String) list.get(4)).startsWith("p"))
      {
          offset = 2;
          port = (String) list.get(5);
      } else {
         port = "";
      }
      auth = (String) list.get(5 + offset);
      auth = auth.toLowerCase();
      if (auth.startsWith("c"))
      {
        // The credentials token is the word right after the auth keyword.
        cred = (String) list.get(6 + offset);
      }  
      else if (auth.startsWith("u"))
      {
        user = (String) list.get(6 + offset);
        // The user name is one word after the auth keyword and the password is three words after
        // it.
        pwd = (String) list.get(8 + offset);
      }
   }

   /**
    * Return the sort key root for this command.
    */
   public String sortkey() {
      return "b.configapi." + "1";
   }
}
