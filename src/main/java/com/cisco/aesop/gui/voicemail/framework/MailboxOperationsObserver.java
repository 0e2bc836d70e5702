/*
 * Base hooks for extending mailbox creation, which subclasses override as needed; by default
 * nothing happens on add and no add-table page is contributed.
 */
package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;

import javax.servlet.http.HttpServletRequest;

public abstract class MailboxOperationsObserver 
{
  public  void  notifyMailboxAdd(SessionProperties sp, HttpServletRequest request, MailboxProfileForm mailboxForm) 
  throws AVMException
  {
    
  }
  
  public  String  getMailboxAddTableContentPages(SessionProperties sp)
  {
            return null;
  }
}
