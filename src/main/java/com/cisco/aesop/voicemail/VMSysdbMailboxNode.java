/*
 * Publishes each voicemail mailbox as a sysdb node and answers sysdb get, check (validate) and
 * commit requests for that node's attributes by reading or writing the matching Mailbox. The
 * constructor reads every mailbox id whose orphanedtime is 0 and passes each to createNode.
 * createNode attaches a VMSysdbProducer under /sw/apps/Voicemail/mailboxes from the
 * MailboxNode.xml template, registers the single shared instance as handler, stores the producer
 * in VMSysdbAgent.mailboxNodes and creates subscriber nodes. The constructor must run before
 * createNode, because createNode passes the static vmn to node_handle. Requests find their mailbox
 * through the node id held by the producer.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * This class handles all the protocol requests for sysdb data structure
 */

public class VMSysdbMailboxNode implements sysdbProvider
{
  /**
   * Holds the producer made by the latest createNode call; each call overwrites it, so
   * VMSysdbAgent.mailboxNodes is where the producer of every mailbox is kept.
   */
  private static VMSysdbProducer prod = null;
  /**
   * Set to true by startup once sysdb enables this provider.
   */
  private boolean                handleRequests = false;
  /**
   * Caches the node template text; an empty string means it has not been read yet, so getXML loads
   * it on first use.
   */
  private static String          XML = "";
  private static String          digits = "0123456789";
  /**
   * The one provider instance that createNode registers as handler for every mailbox node; it is
   * set by the constructor.
   */
  private static VMSysdbMailboxNode vmn = null;

  
  /**
   * Builds the sysdb tree for all existing mailboxes at startup; any failure in the query or in
   * createNode is rethrown as a VMException with the message "Error loading sysdb".
   */
  protected VMSysdbMailboxNode() throws VMException
  {
    // Must be set before the loop, since each createNode call below hands vmn to node_handle.
    vmn = this;
    VMDatabase db = VMDatabase.getObject();

    try
    {
      // Mailboxes with a nonzero orphanedtime get no node here.
      ResultSet res = db.query("select mailboxid from vm_mailbox where orphanedtime=0;");

      // A null result set is treated as an empty one, so no nodes are created.
      while (res != null && res.next())
      {
        String id = res.getString("mailboxid");
        if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
        {
          // The rows are dumped only when result tracing is on.
          db.dumpResults(res);
        }
        createNode(id);
      }
    }
    catch (Exception e)
    {
      throw new VMException("Error loading sysdb", e);
    }
    finally
    {
      // Releases the database object on both the success and failure paths.
      VMDatabase.freeObject(db);
    }
  }


  /**
   * Reads the template only while the cache is empty and returns the cached text after that; if
   * the file is read as an empty string, the next call reads it again.
   */
  protected static String getXML() throws IOException
  {
    synchronized (XML)
    {
      if (XML.length() == 0)
      {
        XML = Utils.readFile("com/cisco/aesop/voicemail/MailboxNode.xml");
      }

      return XML;
    }
  }


  /**
   * Doubles single quotes so the value can be embedded in an SQL string literal.
   */
  private static String sqlQuote(String value)
  {
    // For example, O'Brien becomes O''Brien; a null value is returned as null.
    return value == null ? null : value.replace("'", "''");
  }


  /**
   * Registers an 'MailboxNode' node with sysdb.
   * Insures that the Mailbox has an entry under msg notifications maintained by the
   * voicemail subagent
   */
  protected static void createNode(String mailboxId)
                  throws VMException
  {
    // Logs the request even when the node already exists.
    Debug.log("com.cisco.aesop.voicemail.VMSysdbMailboxNode", 3,
              "Creating node for mailbox: " + mailboxId);

    // A mailbox that already has a producer is left as it is, so calling this twice for the same
    // id creates only one node.
    if (VMSysdbAgent.mailboxNodes.get(mailboxId) != null)
    {
      return;
    }

    // Stays null if getObject throws, which is why the finally block checks it before freeing.
    VMDatabase db = null;

    try
    {
      db = VMDatabase.getObject();
      try
      {
        // Looks up the owning user. If no owner row is found, the node is still created.
        ResultSet rs = db.query("select userdn from vm_mbxusers where mailboxid='" + 
                                sqlQuote(mailboxId) + "' and owner=true;");
        if (rs != null && rs.next())
        {
          String owner = rs.getString("userdn");
          if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
          {
            db.dumpResults(rs);
          }

          // do not create a node for mailboxes whose owner is marked deleted_
          if (owner.indexOf("deleted_") != -1)
          {
            // Returns before any producer is made; the finally block still frees the database
            // object.
            return;
          }
        }
      }
      catch (Exception e)
      {
        // This wrapped exception is caught by the outer catch and wrapped again, so callers
        // receive "Error creating sysdb mailbox node" with this one as its cause.
        throw new VMException("Error accessing user info", e);
      }
      
      // Each mailbox gets its own producer, named by its id under the mailboxes path.
      prod = new VMSysdbProducer("/sw/apps/Voicemail/mailboxes", mailboxId);

      HashMap bindings = new HashMap();
      // Replaces the ?NODE? placeholder in the template with the mailbox id, so the node is named
      // after the mailbox.
      bindings.put("?NODE?", mailboxId);

      // The node is attached before the handler is registered, and the producer is recorded only
      // after both calls succeed, so a failure here leaves no map entry.
      prod.node_attach(getXML(), bindings);
      prod.node_handle(mailboxId, vmn);

      VMSysdbAgent.mailboxNodes.put(mailboxId, prod);

      // register the subscribers as well
      try
      {
        // Reads every user of the mailbox, including the owner, to create their
        // message-notification nodes.
        ResultSet res = db.query("select * from vm_mbxusers where mailboxid='" + sqlQuote(mailboxId) + "';");
        while (res != null && res.next())
        {
          String userDN = res.getString("userdn");
          boolean enabled = res.getBoolean("msgnotif_enabled");
          String profile_name = res.getString("msgnotif_profile");

          if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
          {
            db.dumpResults(res);
          }
          
          // Users whose DN contains deleted_ get no subscriber node.
          if (userDN.indexOf("deleted_") == -1)
          {
            // The notification flag and profile come from this row.
            VMSysdbMailboxSubs.createNode(userDN, enabled, profile_name);
          }
        }
      }
      catch (Exception e)
      {
        throw new VMException("Error accessing user info", e);
      }
    }
    catch (Exception e)
    {
      // Prints the stack trace before rethrowing, so the error is logged even if the caller
      // discards it.
      e.printStackTrace();
      throw new VMException("Error creating sysdb mailbox node", e);
    }
    finally
    {
      if (db != null)
      {
        VMDatabase.freeObject(db);
      }
    }
  }


  /**
   * Enables request handling for this provider.
   * @param p
   *        The sysdbProducer object responsible for keeping track of a
   *        sysdbProvider and the corresponding sysdbNode.
   */
  public void startup(sysdbProducer p)
  {
    // The producer argument is not used.
    handleRequests = true;
  }


  /**
   * Handle SYSDB_MSG_GET messages.  Called when a program needs to get an
   * attribute from sysdb.  It returns a value only if it differs from the
   * one provided as an argument.
   * @param p
   *        The sysdbProducer object responsible for keeping track of a sysdbProvider
   *        and the corresponding sysdbNode.
   *
   * @param a
   *        A sysdbAttr object that represents an attribute defined in the
   *        XML configuration file to get the value for.
   *
   * @param v
   *        An attrValue object to get the value into.
   *
   * @exception xactSysdbException
   *            Exception used for all xactional errors.  At the very
   *            least should be thrown by default, and others can
   *            thrown as well when there is a reason.
   *
   * @exception nativeSysdbException
   *            Exception for native errors.
   */
  public attrValue get(sysdbProducer p, sysdbAttr a, attrValue v)
                    throws xactSysdbException, nativeSysdbException
  {
    Mailbox mailbox = null;
    try
    {
      // The producer must be a VMSysdbProducer; its node id is the mailbox id bound when the node
      // was created.
      String MailboxId = ((VMSysdbProducer)p).getNodeId();

      if ( atraceLog.if_trace( VMSysdbAgent.tRef, VMSysdbAgent.T_GET ))
      {
        atraceLog.log_str( VMSysdbAgent.tRef,
                           "MailboxNode: " + MailboxId + "," + a.name(),
                           VMSysdbAgent.M_GET );
      }

      Debug.log(this, 3, "Get attribute: " + a.name() + " Mailbox: " +  MailboxId);

      MessageCounts mesCount = null;

      try
      {
        mailbox = Mailbox.getMailbox(MailboxId);
      }
      catch (VMException e)
      {
        // The outer catches at the end of this method pass this code-8 exception on, so a
        // mailbox that cannot be loaded makes get throw rather than return null.
        throw new xactSysdbException(e.getMessage(), 8);
      }

      // The counts are read once per request, including for attributes that do not use them.
      mesCount = mailbox.getMessageCounts();      
      
      String attrName = a.name();
      // Each branch compares the live value with the caller's value v and returns null when they
      // match, so only changed values are sent back. Attribute names are matched without regard to
      // case.
      if (attrName.equalsIgnoreCase("mailboxType"))
      {
        if (mailbox.getType() == v.int32())
        {
          return null;
        }
        else
        {
          return new attrValue(mailbox.getType());
        }
      }
      else if (attrName.equalsIgnoreCase("mailboxDesc"))
      {
        String desc = mailbox.getDescription();
        // Descriptions are compared without regard to case, so "Sales" against "sales" returns
        // null.
        if (desc.equalsIgnoreCase(v.str()))
        {
          return null;
        }
        else
        {
          return new attrValue(desc);
        }
      }
      else if (attrName.equalsIgnoreCase("mailboxFlag"))
      {
        if (mailbox.getMailboxFlag() == v.int32())
        {
          return null;
        }
        else
        {
          return new attrValue(mailbox.getMailboxFlag());
        }
      }
      else if (attrName.equalsIgnoreCase("mailboxSize"))
      {
        if (mailbox.getMailboxSize() == v.int32())
        {
          return null;
        }
        else
        {
          return new attrValue(mailbox.getMailboxSize());
        }
      }
      else if (attrName.equalsIgnoreCase("messageSize"))
      {
        if (mailbox.getMaxMessageSize() == v.int32())
        {
          return null;
        }
        else
        {
          return new attrValue(mailbox.getMaxMessageSize());
        }
      }
      else if (attrName.equalsIgnoreCase("playTutorial"))
      {
        boolean tutorial = mailbox.playTutorial();
        // Booleans are exchanged as 0 or 1. If the tutorial is on and v holds 2, the check fails
        // and 1 is returned.
        int i = v.int32();
        if ((tutorial && i == 1) || 
            (!tutorial && i == 0))
        {
          return null;
        }
        else
        {
          return new attrValue(tutorial ? 1 : 0);
        }
      }
      else if (attrName.equalsIgnoreCase("totalTime"))
      {
        try 
        { 
          int totaltime = mailbox.getTotalMessageTime();
          if (totaltime == v.int32())
          {
            return null;
          }
          else
          {
            return new attrValue(totaltime);
          }
        }
        catch(Exception e) 
        { 
           // A failure reading the total time becomes error code 9, with the exception message
           // added to the code's text.
           throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
        }
      }
      else if (attrName.equalsIgnoreCase("numMsgs"))
      {
        try
        {
          // Each message-count branch below follows this pattern: the count comes from the counts
          // read above, and any failure becomes error code 9.
          int number = mesCount.getTotal();
          if (number == v.int32())
          {
            return null;
          }
          else
          {
            return new attrValue(number);
          }    
        }
        catch(Exception e) 
        { 
           throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
        }

      }
      else if (attrName.equalsIgnoreCase("numNewMsgs"))
      {
        try 
        { 
          int number = mesCount.getNew();
          if (number == v.int32())
          {
            return null;
          }
          else
          {
            return new attrValue(number);
          }    
        }
        catch(Exception e) 
        { 
           throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
        }
      }
      else if (attrName.equalsIgnoreCase("numNewUrgMsgs"))
      {
        try 
        { 
          int number = mesCount.getNewUrgent();
          if (number == v.int32())
          {
            return null;
          }
          else
          {
            return new attrValue(number);
          }    
        }
        catch(Exception e) 
        { 
           throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
        }
      }
      else if (attrName.equalsIgnoreCase("numSavedMsgs"))
      {
        try
        { 
          int number = mesCount.getSaved();
          if (number == v.int32())
          {
            return null;
          }
          else
          {
            return new attrValue(number);
          }    
        }
        catch(Exception e) 
        { 
           throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
        }
      }
      else if (attrName.equalsIgnoreCase("numDeletedMsgs"))
      {
        try 
        { 
          int number = mesCount.getDeleted();
          if (number == v.int32())
          {
            return null;
          }
          else
          {
            return new attrValue(number);
          }    
        }
        catch(Exception e) 
        { 
           throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
        }
      }
      else if (attrName.equalsIgnoreCase("numBroadcastMsgs"))
      {
        try 
        { 
          int number = mesCount.getBroadcast();
          if (number == v.int32())
          {
            return null;
          }
          else
          {
            return new attrValue(number);
          }    
        }
        catch(Exception e) 
        { 
           throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
        }
      }
      else if (attrName.equalsIgnoreCase("numFaxMsgs"))
      {
        try 
        { 
          int number = mesCount.getFax();
          if (number == v.int32())
          {
            return null;
          }
          else
          {
            return new attrValue(number);
          }    
        }
        catch(Exception e) 
        { 
           throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
        }
      }
      else if (attrName.equalsIgnoreCase("expiryTime"))
      {
        // Returns a new value only when the stored expiry differs from the caller's value.
        int exp = mailbox.getExpiryTime();
        if (exp == v.int32())
        {
          return null;
        }
        else
        {
          return new attrValue(mailbox.getExpiryTime());
        }
      }
      else if (attrName.equalsIgnoreCase("ownerDn"))
      {
        // The owner DN is compared without regard to case, in the same way as the description.
        if (mailbox.getMailboxOwner().equalsIgnoreCase(v.str()))
        {
          return null;
        }
        else
        {
          return new attrValue(mailbox.getMailboxOwner());
        }
      }
      else if (attrName.equalsIgnoreCase("enabled"))
      {
        boolean enabled = mailbox.isEnabled();
        int isEnabled = v.int32();
        if ((enabled && isEnabled == 1) || 
            (!enabled && isEnabled == 0))
        {
          return null;
        }
        else
        {
          return new attrValue(enabled ? 1 : 0);
        }
      }
      else if (attrName.equalsIgnoreCase("busy"))
      {
        // Busy state is looked up by mailbox id through a static call rather than on the loaded
        // mailbox.
        boolean busy = Mailbox.isBusy(MailboxId);
        int isBusy = v.int32();
        if ((busy && isBusy == 1) || 
            (!busy  && isBusy == 0))
        {
          return null;
        }
        else
        {
          return new attrValue(busy ? 1 : 0);
        }
      }
      else if (attrName.equalsIgnoreCase("lastAccessed"))
      {
        // This attribute is compared as a 64-bit value, unlike the 32-bit ones above.
        if (mailbox.getLastAccessedTime() == v.int64())
        {
          return null;
        }
        else
        {
          return new attrValue(mailbox.getLastAccessedTime());
        }
      }
      else if (attrName.equalsIgnoreCase("lastAccessedTime"))
      {
        // The text form of the last-access time is compared with case taken into account.
        if (mailbox.getLastAccessedTimeString().equals(v.str()))
        {
          return null;
        }
        else
        {
          return new attrValue(mailbox.getLastAccessedTimeString());
        }
      }
      else if (attrName.equalsIgnoreCase("messageWaiting"))
      {
        // The boolean is turned into 0 or 1 before comparing, so a v of 1 matches a waiting
        // message.
        int isWaiting = mailbox.getMessageWaiting() ? 1 : 0;
        if (isWaiting == v.int32())
        {
          return null;
        }
        else
        {
          return new attrValue(isWaiting);
        }
      }
      else if (attrName.equalsIgnoreCase("futureMsgs"))
      {
        // The future count is read outside a try block, so a failure here reaches the generic
        // catch below and does not become code 9.
        int numFuture = mesCount.getFuture();
        if (numFuture == v.int32())
        {
          return null;
        }
        else
        {
          return new attrValue(numFuture);
        }
      }
      else if (attrName.equalsIgnoreCase("faxEnabled"))
      {
        // Compared as 0 or 1, in the same way as enabled and playTutorial.
        boolean faxEnabled = mailbox.isFaxEnabled();
        int isEnabled = v.int32();

        if ((faxEnabled && isEnabled == 1) || 
            (!faxEnabled && isEnabled == 0))
        {
          return null;
        }
        else
        {
          return new attrValue(faxEnabled ? 1 : 0);
        }
      }
      else if (attrName.equalsIgnoreCase("pinlessLogin"))
      {
        // The login state is returned as an integer and compared directly with the caller's value.
        int loginState = mailbox.getPinlessLoginState();

        if (loginState == v.int32())
        {
          return null;
        }
        else
        {
          return new attrValue(loginState);
        }
      }
      else if (attrName.equalsIgnoreCase("refreshCallerInput"))
      {
        // This attribute only takes effect on commit, so a get never reports a value.
        return null;
      }
      else
      {
        // Unknown attribute names become error code 5, with the name added to the text.
        throw new xactSysdbException(VMSysdbError.Text[5] +
                                     attrName, 5);
      }
    }
    catch ( xactSysdbException e )
    {
      // Sysdb errors are printed and passed on unchanged.
      e.printStackTrace();
      throw e;
    }
    catch ( java.lang.Exception e )
    {
      // Any other exception is only printed, and the method then falls through and returns null,
      // the same result as an unchanged value.
      e.printStackTrace();
    }
    return null;
  }


  /**
   * Handle SYSDB_MSG_SET messages.  Called when a program tries to set an
   * attribute to sysdb.  It also checks if the value of the attribute being
   * set is valid.
   *
   * @param p
   *        The sysdbProducer object responsible for keeping track of a
   *        sysdbProvider and the corresponding sysdbNode.
   *
   * @param a
   *        A sysdbAttr object that represents an attribute defined in the
   *        XML configuration file to set the value for.
   *
   * @param v
   *        An attrValue object to set the value from.
   *
   * @exception xactSysdbException
   *            Exception that should be thrown whenever something is
   *            wrong with the operation.  If these aren't thrown, the
   *            SET will fail with a less informative response.
   *
   * @exception nativeSysdbException
   *            Exception that can be thrown whenever there's a problem in
   *            the native code.  If these aren't thrown, the SET will
   *            fail with a less informative response.
   */
  public boolean check(sysdbProducer p, sysdbAttr a, attrValue v)
                    throws xactSysdbException, nativeSysdbException
  {
    String attrName = a.name();
    // The mailbox id comes from the producer, as in get.
    String MailboxId = ((VMSysdbProducer)p).getNodeId();
    if ( atraceLog.if_trace( VMSysdbAgent.tRef, VMSysdbAgent.T_SET ))
    {
      atraceLog.log_str( VMSysdbAgent.tRef,
                               "MailboxNode: " + MailboxId + "," + a.name(),
                               VMSysdbAgent.M_SET );
    }

    Mailbox mailbox = null;
    try
    {
      // A mailbox that cannot be loaded is reported as error code 8 before any attribute is
      // examined.
      mailbox = Mailbox.getMailbox(MailboxId);
    }
    catch (VMException e)
    {
      throw new xactSysdbException(e.getMessage(), 8);
    }
   
    try
    {  
      if (attrName.equalsIgnoreCase("mailboxDesc"))
      {
        // nothing to be validated here as of now
        return true;
      }
      else if (attrName.equalsIgnoreCase("mailboxSize"))
      {
        // The new size must be greater than 1; otherwise error code 3 is raised.
        if (v.int32() > 1)
        {
          // Unless the mailbox is announcement-only, the size must be at least the maximum message
          // size. For example, with a maximum of 60, a size of 50 gives code 27.
          if (v.int32() >= mailbox.getMaxMessageSize() || 
              mailbox.isAnnouncementOnly())
          {
            // Only the growth is checked for space. For example, going from 100 to 120 asks
            // isMailboxSpace for 20, and a shrink passes a negative difference.
            int diff = v.int32() - mailbox.getMailboxSize();
            if (Mailbox.isMailboxSpace(diff))
            {
              return true;
            }
            else
            {
              throw new xactSysdbException(VMSysdbError.Text[15],
                                           15);
            }
          }
          else
          {
            throw new xactSysdbException(VMSysdbError.Text[27],
                                         27);
          }
        }
        else
        {
          throw new xactSysdbException(VMSysdbError.Text[3],
                                       3);
        }
      }
      else if (attrName.equalsIgnoreCase("messageSize"))
      {
        // Unless the mailbox is announcement-only, the value must be between 10 and 3600 inclusive
        // and must not exceed the mailbox size. For example, a size of 300 with a value of 600
        // gives code 26.
        if (!(v.int32() >= 10 && v.int32() <= 3600) && !mailbox.isAnnouncementOnly())
        {
          throw new xactSysdbException(VMSysdbError.Text[25], 
                                       25);
        }
        else if (v.int32() > mailbox.getMailboxSize() && !mailbox.isAnnouncementOnly())
        {
          throw new xactSysdbException(VMSysdbError.Text[26],
                                       26);
        }
        else
        {
          return true;
        }
      }
      else if (attrName.equalsIgnoreCase("playTutorial"))
      {
        if (v.int32() < 0 || v.int32() > 1)
        {
          throw new xactSysdbException(VMSysdbError.Text[3],
                                       3);
        }
        else
        {
          return true;
        }
      }
      else if (attrName.equalsIgnoreCase("totalTime"))
      {
        // The limit is the mailbox size times 1000. For example, a size of 300 allows a total time
        // of up to 300000.
        if (v.int32() > (mailbox.getMailboxSize() * 1000))
        {
          throw new xactSysdbException(VMSysdbError.Text[15],
                                       15);
        }
        else
        {
          return true;
        }
      }
      else if (attrName.equalsIgnoreCase("expiryTime"))
      {
        // Expiry must be between 1 and 365 inclusive, unless the mailbox is announcement-only,
        // which accepts any value.
        if (!(v.int32() >= 1 && v.int32() <= 365) && !mailbox.isAnnouncementOnly())
        {
          throw new xactSysdbException(VMSysdbError.Text[3],
                                       3);
        }
        else
        {
          return true;
        }
      }
      else if (attrName.equalsIgnoreCase("addUser") ||
               attrName.equalsIgnoreCase("deleteUser"))
      {
        // Mailboxes of type 0 cannot have users added or removed.
        if (mailbox.getType() == 0)
        {
          throw new xactSysdbException(VMSysdbError.Text[18],
                                       18);
        }

        LdapAgent laa = MailboxManager.getLdapAgent();
        String userDn = v.str();
        // The DN is trimmed and normalized before the LDAP lookup. Commit normalizes it but does
        // not trim it.
        userDn = userDn.trim();
        userDn = LdapAgent.normalizeDN(userDn);

        // A DN that the LDAP agent does not accept is rejected with code 1, and the DN is added to
        // the text.
        if (!laa.isValidUserDN(userDn))
        {
          throw new xactSysdbException(VMSysdbError.Text[1]+userDn, 1);
        }
        else
        {
          return true;
        }
      }
      else if (attrName.equalsIgnoreCase("enabled"))
      {
        // Only 0 and 1 are accepted.
        if (v.int32() < 0 || v.int32() > 1)
        {
          throw new xactSysdbException(VMSysdbError.Text[3],
                                       3);
        }
        else
        {
          return true;
        }
      }
      else if (attrName.equalsIgnoreCase("minDigitsLength"))
      {
        // accepted without validation
        return true;
      } 
      else if (attrName.equalsIgnoreCase("faxEnabled"))
      {
        // Only 0 and 1 are accepted, as for enabled.
        if (v.int32() < 0 || v.int32() > 1)
        {
          throw new xactSysdbException(VMSysdbError.Text[3],
                                       3);
        }
        else
        {
          return true;
        }
      }
      else if (attrName.equalsIgnoreCase("pinlessLogin"))
      {
        // Type 1 mailboxes cannot set pinless login. For other types the state must be 0, 1 or 2.
        if (mailbox.getType() == 1)
        {
          throw new xactSysdbException(VMSysdbError.Text[43],
                                       43);
        }
        else if (v.int32() < 0 || v.int32() > 2)
        {
          throw new xactSysdbException(VMSysdbError.Text[3],
                                       3);
        }
        else
        {
          return true;
        }
      }
      else if (attrName.equalsIgnoreCase("refreshCallerInput"))
      {
        // Any value is accepted, because the commit step decides what to do with it.
        return true;
      }
      else
      {
        // The same unknown-attribute error as in get.
        throw new xactSysdbException(VMSysdbError.Text[5] +
                                     attrName, 5);
      }   
    }
    catch (xactSysdbException e)
    {
      // Validation errors are rethrown unchanged so their codes are kept.
      throw e;
    }
    catch (java.lang.Exception e)
    {
      // Any other failure, such as an LDAP or mailbox error, becomes code 10 with its message
      // added.
      throw new xactSysdbException(VMSysdbError.Text[10]+e.getMessage(), 
                                   10);
    }
  }


  /**
   * Handle SYSDB_MSG_COMMIT messages.  Called when a program commits to
   * sysdb.  It sets the value of the attribute.
   *
   * @param p
   *        The sysdbProducer object responsible for keeping track of a
   *        sysdbProvider and the corresponding sysdbNode.
   *
   * @param a
   *        A sysdbAttr object that represents an attribute defined in the
   *        XML configuration file for the attribute's value to update and
   *        commit.
   *
   * @param v
   *        An attrValue object containing the value to set the attribute
   *        to.
   *
   * @exception xactSysdbException
   *            Exception used for xactional errors.  These *must* be
   *            thrown whenever there is a problem with the commit
   *            operation or else it will fail silently.
   *
   * @exception nativeSysdbException
   *            Exception used for native errors.
   */
  public void commit(sysdbProducer p, sysdbAttr a, attrValue v)
                  throws xactSysdbException, nativeSysdbException
  {
    String MailboxId = ((VMSysdbProducer)p).getNodeId();
    if ( atraceLog.if_trace( VMSysdbAgent.tRef, VMSysdbAgent.T_COMMIT ))
    {
      atraceLog.log_str( VMSysdbAgent.tRef,
                               "MailboxNode: " + MailboxId + "," + a.name(),
                               VMSysdbAgent.M_COMMIT );
    }

    String attrName = a.name();
    Mailbox mailbox = null;
    try
    {
      // Loads the mailbox fresh for this commit; a failure becomes code 8, the same as in check.
      mailbox = Mailbox.getMailbox(MailboxId);
    }
    catch (VMException e)
    {
      throw new xactSysdbException(e.getMessage(), 8);
    }

    try
    {
      if (attrName.equalsIgnoreCase("mailboxDesc"))
      {
        mailbox.setDescription(v.str());
      }
      else if (attrName.equalsIgnoreCase("mailboxSize"))
      {
        // When the new size is below the maximum message size, the maximum is lowered to match.
        // For example, a size of 50 with a maximum of 60 sets the maximum to 50.
        mailbox.setMailboxSize(v.int32());
        if (v.int32() < mailbox.getMaxMessageSize())
        {
          mailbox.setMaxMessageSize(v.int32());
        }
      }
      else if (attrName.equalsIgnoreCase("messageSize"))
      {
        mailbox.setMaxMessageSize(v.int32());
      }
      else if (attrName.equalsIgnoreCase("playTutorial"))
      {
        // Any nonzero value turns the tutorial on.
        mailbox.setTutorial(v.int32() == 0 ? false : true);
      }
      else if (attrName.equalsIgnoreCase("totalTime"))
      {
        // The value is passed to updateMsgTime and not to a setter.
        mailbox.updateMsgTime(v.int32()); 
      }
      else if (attrName.equalsIgnoreCase("expiryTime"))
      {
        mailbox.setExpiryTime(v.int32());
      }
      else if (attrName.equalsIgnoreCase("addUser"))
      {
        String userDn = v.str();
        userDn = LdapAgent.normalizeDN(userDn);
        mailbox.addUser(userDn);
        // A newly added user gets a subscriber node with notifications off and the profile
        // vm-notif-profile.
        VMSysdbMailboxSubs.createNode(userDn, false, "vm-notif-profile");
      }
      else if (attrName.equalsIgnoreCase("deleteUser"))
      {
        String userDn = v.str();
        userDn = LdapAgent.normalizeDN(userDn);
        mailbox.deleteUser(userDn);
        // Removes the user's subscriber node after the mailbox change, keeping the two in step.
        VMSysdbMailboxSubs.deleteNode(userDn);
        Debug.log(this, 3, "Back from deleteNode");
      }
      else if (attrName.equalsIgnoreCase("enabled"))
      {
        // Any nonzero value enables the mailbox.
        mailbox.setEnableMessages((v.int32() == 0) ? false : true);
      }
      else if (attrName.equalsIgnoreCase("faxEnabled"))
      {
        // Any nonzero value enables fax.
        mailbox.enableFax(v.int32() == 0 ? false : true);
      }
      else if (attrName.equalsIgnoreCase("pinlessLogin"))
      {
        // The state is stored as given; check limits it to 0, 1 or 2.
        mailbox.setPinlessLoginState(v.int32());
      }
      else if (attrName.equalsIgnoreCase("refreshCallerInput"))
      {
        // Only a value of 1 starts a refresh; other values are accepted and do nothing.
        if (v.int32() == 1)
        {
          Debug.log("com.cisco.aesop.voicemail.VMSysdbMailboxNode", 3, "Refreshing Caller Input information for mailbox:" + MailboxId);
          mailbox.refreshCallerCallflow();
        }
      }
      else
      {
        // Unlike check, this error text does not include the attribute name.
        throw new xactSysdbException(VMSysdbError.Text[5], 5);
      }
    }
    catch (VMException e)
    {
      // Mailbox errors and all other failures are both reported as code 10 with the exception
      // message.
      throw new xactSysdbException(e.getMessage(), 10);
    }
    catch (Exception e)
    {
      throw new xactSysdbException(e.getMessage(), 10);
    }
  } // end of commit

}
