/*
 * Collects the page name that each registered observer contributes to the mailbox add table, in
 * registration order, and skips observers that return null. Each observer must be a
 * MailboxOperationsObserver, or the cast fails.
 */
package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.GUIObservable;
import com.cisco.aesop.gui.subsystem.SessionProperties;

import java.util.ArrayList;

public class MailboxOperationsObservable extends GUIObservable 
{
  public ArrayList getMailboxAddTableContentPages(SessionProperties sp)
  {
    ArrayList pages = new ArrayList();
    for (int i=0; i < observers.size(); i++)
    {
      String currPage = ((MailboxOperationsObserver)observers.get(i)).getMailboxAddTableContentPages(sp);
      if (null != currPage)
        pages.add(currPage);
    }
    return pages;
  }
}
