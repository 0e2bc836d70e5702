package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

//
// Description:   This class implements the sysdb interface node of the
//                smtp service.  Session objects are registered under
//                "/sw/apps/networking/smtp/interfaces/"
//
//                A get on the parent node will return a session id which
//                identifies a SysdbInterfaceSession.
//

public class SysdbInterface implements sysdbProvider
{
  private sysdbProducer prod = null;
  private boolean handleRequests = false;
  /**
   * Ids of released sessions waiting for reuse. The list is static and shared by every instance,
   * and synchronized so that release and get from different threads do not interleave inside the
   * list.
   */
  private static List freeSessions = Collections.synchronizedList(new LinkedList());
  private static int sessionCount = 0;
  /**
   * Maps each session path to its SysdbInterfaceSession object. Released sessions keep their entry
   * and are reused under the same path.
   */
  private Hashtable prods = new Hashtable();

  protected SysdbInterface() throws SmtpException
  {
    try
    {
      prod = new sysdbProducer("/sw/apps/networking/smtp");

      String parentConfig = Utils.readFile("com/cisco/aesop/smtp/Interface.xml");

      prod.node_attach(parentConfig);
      prod.node_handle("interface", this);
    } catch (Exception e) {
      e.printStackTrace();
      throw new SmtpException("Error creating smtp sysdb interface node",e);
    }
  }

  public void startup(sysdbProducer p)
  {
    handleRequests = true;
  }

  /**
   * Hands out a session path. A released one is reused first, and otherwise a new session is
   * created with the next index from sessionCount. If creation fails, the index is given back and
   * the empty string is returned.
   */
  public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue data)
    throws nativeSysdbException
  {
    if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_GET))
    {
      atraceLog.log_str(SmtpTrace.tRef, attr.name(), SmtpTrace.M_GET);
    }

    String sessionId = "";

    try
    {
      // remove(0) on an empty list throws IndexOutOfBoundsException, which is what leads to the
      // creation path below.
      sessionId = (String)freeSessions.remove(0); // each session is
                                               // identified by an obj
                                               // under "interfaces",
                                               // e.g. /sw/apps/networking/smtp/interfaces/xxx
    } catch (IndexOutOfBoundsException e) {
      // free list is empty - create a new session
      String sessionIndex = new Integer(sessionCount++).toString();

      try
      {
        SysdbInterfaceSession session = new SysdbInterfaceSession(sessionIndex);

        sessionId = "/sw/apps/networking/smtp/interfaces/" + sessionIndex;

	prods.put(sessionId, session); // map session to an actual
				       // session obj
      } catch (SmtpException ex) {
        sessionCount--; // give the unused index back
      }
    }

    Debug.log(this,3,"get: Returned session id "+sessionId);

    return new attrValue(sessionId);
  }

  public boolean check(sysdbProducer p, sysdbAttr attr, attrValue data)
    throws xactSysdbException, nativeSysdbException
  {
    // This node always answers false to check.
    return false;
  }

  public synchronized void  commit(sysdbProducer p, sysdbAttr attr, attrValue data)
                throws xactSysdbException, nativeSysdbException
  {
  }

  /**
   * The id must be one handed out by get. Adding the same id twice would let get hand it to two
   * clients.
   */
  public static void release(String sessionId)
  {
    freeSessions.add(sessionId); // place this session id on free list for re-use
  }
}
