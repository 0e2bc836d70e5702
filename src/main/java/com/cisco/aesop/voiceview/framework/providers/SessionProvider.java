/*
 * Publishes one sysdb node per session under the sessions directory, named by the session's
 * username and holding mac, owner and rtp attributes. One provider serves every such node:
 * createNode returns a SessionProducer carrying the mailbox id, and get uses that id to ask
 * SessionProperties whether RTP is active. check accepts every write, while commit and startup do
 * nothing. The caller keeps each returned producer and passes it to shutdown to detach the node.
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

public class SessionProvider implements sysdbProvider
{
   private static final String DIRECTORY = "/sw/apps/vui/sessions";
   private static final String MACADDRESS = "mac";
   private static final String OWNER = "owner";
   private static final String RTP = "rtp";
   
   /**
    * Creates, attaches and claims one session's node and returns its producer. The caller must
    * keep the producer for shutdown, since the provider holds no reference to it; sysdb errors
    * become VVException.
    */
   public SessionProducer createNode(SessionProperties props, String mac, String owner) throws VVException
   {
      try
      {
         Trace.log_str (Trace.ENT_SESSION, 1, 0, "Session Info provider attaching...");
         // Storing the mailbox id in the producer lets get map a read back to its session.
         SessionProducer producer = new SessionProducer(DIRECTORY, props.getMailboxID());
         producer.node_attach(getXML(props.getUsername(), mac, owner));
         producer.node_handle(props.getUsername(), this);
         Trace.log_str (Trace.ENT_SESSION, 1, 0, "Session Info provider attached");
         return producer;
      }
      catch (nativeSysdbException e)
      {
         throw new VVException("Error creating session info node " + e.getMessage());
      }
   }
   
   /**
    * A null producer is ignored, and detach errors are traced rather than thrown.
    */
   public void shutdown(SessionProducer producer)
   {
      try
      {
         if (producer != null)
         {
            producer.node_detach();
         }
      }
      catch (nativeSysdbException e)
      {
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Got exception while shutting down: " + e.getMessage());
      }
   }
   
   private String getXML(String extension, String mac, String owner)
   {
      StringBuffer xml = new StringBuffer(450);
      // Username and owner are escaped because they are placed as element text.
      extension = escapeXml(extension);
      owner = escapeXml(owner);
      xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
      xml.append("<attrList>");

      xml.append(" <attrDecl purpose=\"DATA\" type=\"STR\" maxsize=\"16\">");
      xml.append("  <node>" + extension + "</node>");
      xml.append("  <attr>" + MACADDRESS + "</attr>");
      xml.append("  <desc>The phone MAC address</desc>");
      xml.append("  <value>" + mac + "</value>");
      xml.append(" </attrDecl>");
      
      xml.append(" <attrDecl purpose=\"DATA\" type=\"STR\" maxsize=\"32\">");
      xml.append("  <node>" + extension + "</node>");
      xml.append("  <attr>" + OWNER + "</attr>");
      xml.append("  <desc>The mailbox owner</desc>");
      xml.append("  <value>" + owner + "</value>");
      xml.append(" </attrDecl>");
      
      xml.append(" <attrDecl purpose=\"DATA\" type=\"INT32\">");
      xml.append("  <node>" + extension + "</node>");
      xml.append("  <attr>" + RTP + "</attr>");
      xml.append("  <desc>RTP on/off</desc>");
      // rtp is declared with 0, and get supplies the live value.
      xml.append("  <value>0</value>");
      xml.append(" </attrDecl>");

      xml.append("</attrList>");
      return xml.toString();
   }
   
   private static String escapeXml(String text)
   {
      if (text == null)
      {
         return null;
      }
      // & is replaced first so the & in entities added by the later replacements is not escaped
      // again; for example, a<b&c becomes a&lt;b&amp;c.
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }
   
   @Override
   public boolean check(sysdbProducer attacher, sysdbAttr handle, attrValue attrValue) throws nativeSysdbException, xactSysdbException
   {
      return true;
   }

   @Override
   public void commit(sysdbProducer attacher, sysdbAttr handle, attrValue attrValue) throws nativeSysdbException, xactSysdbException
   {
      // We don't do this
   }

   @Override
   public attrValue get(sysdbProducer attacher, sysdbAttr handle, attrValue attrValue) throws nativeSysdbException, xactSysdbException
   {
      String name = handle.name();
      
      // The cast holds only for producers made by createNode; any other producer type would throw
      // ClassCastException.
      SessionProducer producer = (SessionProducer) attacher;
      attrValue retVal = null;
      
      // Matched case-sensitively; mac and owner are not served here, and get returns null for
      // them.
      if (name.equals(RTP))
      {
         retVal = new attrValue(SessionProperties.getRTPActive(producer.getMailboxId()));
      }
      
      return retVal;
   }

   @Override
   public void startup(sysdbProducer attacher) throws nativeSysdbException, xactSysdbException
   {
      // We don't do this
   }
}
