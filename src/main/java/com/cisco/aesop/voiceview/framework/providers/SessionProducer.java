/*
 * A sysdb producer that also carries its session's mailbox id, so the shared SessionProvider can
 * tell which session a read concerns.
 */
package com.cisco.aesop.voiceview.framework.providers;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;

public class SessionProducer extends sysdbProducer
{
   private String mailboxId;
   
   public SessionProducer(String path, String mailboxId) throws nativeSysdbException
   {
      super(path);
      this.mailboxId = mailboxId;
   }
   
   public String getMailboxId()
   {
      return mailboxId;
   }
}
