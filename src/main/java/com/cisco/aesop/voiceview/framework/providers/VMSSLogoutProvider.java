/*
 * Exposes a single writable id attribute on the mailboxLogout node under the Voicemail directory
 * so other components can request a logout through sysdb. The constructor attaches the declaration
 * and registers this object as handler; each commit to id is traced and its string is passed to
 * SessionProperties.doLogoutCleanup. Reads return null, check accepts every value, and shutdown
 * detaches the node.
 */
package com.cisco.aesop.voiceview.framework.providers;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.framework.SessionProperties;

public class VMSSLogoutProvider implements sysdbProvider
{
   private static final String DIRECTORY = "/sw/apps/Voicemail";
   private static final String NODE = "mailboxLogout";
   
   /**
    * The only attribute on the node; committing a string to it triggers the logout.
    */
   private static final String ID = "id";
   
   private sysdbProducer m_Producer;
   
   /**
    * Attaches the one-attribute declaration before claiming the node; sysdb setup errors become
    * VVException.
    */
   public VMSSLogoutProvider() throws VVException
   {
      try
      {
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Bringing up the vmsslogout provider");
         m_Producer = new sysdbProducer(DIRECTORY);
         m_Producer.node_attach(getXML());
         m_Producer.node_handle(NODE, this, "vmsslogo");
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Bringing up the vmsslogout provider Successful");
      }
      catch (nativeSysdbException e)
      {
         throw new VVException("Error creating vmsslogout node " + e.getMessage());
      }
   }
   
   public void startup(sysdbProducer attacher)
   {
   }

   /**
    * Reads always get null, since id is acted on only when committed.
    */
   public attrValue get(sysdbProducer attacher, sysdbAttr handle, attrValue attrValue) throws xactSysdbException, nativeSysdbException
   {    
      return null;
   }

   public boolean check(sysdbProducer attacher, sysdbAttr handle, attrValue attrValue) throws xactSysdbException, nativeSysdbException
   {    
      return true;
   }

   public void commit(sysdbProducer attacher, sysdbAttr handle, attrValue attrValue) throws xactSysdbException, nativeSysdbException
   {    
      String attrName = handle.name();
      
      // Compared case-insensitively; commits to any other name are ignored.
      if (attrName.equalsIgnoreCase(ID))
      {
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "VM SS sent message to logout : "+ attrValue.str());         
         // The committed string reaches the logout routine unchecked, since check accepts every
         // value.
         SessionProperties.doLogoutCleanup(attrValue.str(), false);
      }
   }

   /**
    * Detach errors are traced and swallowed, so this method does not throw.
    */
   public void shutdown()
   {
      try
      {
         m_Producer.node_detach();
      }
      catch (nativeSysdbException e)
      {
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Got exception while shutting down: " + e.getMessage());
      }
   }
   
   private String getXML()
   {
      String xml = "";
      xml += "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n";
      xml += "<attrList>\n";
      
      // ID 
      xml += "\t<attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"33\">\n";
      xml += "\t\t<node>" + NODE + "</node>\n";
      xml += "\t\t<attr>" + ID + "</attr>\n";
      xml += "\t\t<desc>Terminated a session</desc>\n";
      xml += "\t\t<value></value>\n";
      xml += "\t</attrDecl>\n";
      
      xml += "</attrList>\n";
      return xml;
   }
}
