/*
 * Serves one client session at /sw/apps/networking/smtp/interfaces/<index>. The client writes a
 * command name to cmd, and commit dispatches on that string, reads arguments from
 * Params/value1..valueN and answers through Result/value1..value3. List results are serialized
 * into binary and handed out through Binary/binaryValue in chunks of up to 1024 bytes, with
 * binaryPos as the cursor that getNextBinaryChunk advances. Inbound recipient lists travel the
 * other way through getBinaryObject, which writes sendNextBinaryChunk to Request/cmd between
 * chunks. A create command must set job before addRecipients or sendJob, and release clears job
 * and returns the session id to SysdbInterface's free list for reuse.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.util.LinkedList;

//
// Description:   This class implements a sysdb producer which is identified
//                by a session id.  It accepts commands from a client
//                and returns results through the session's sysdb attributes.
//


public class SysdbInterfaceSession implements sysdbProvider
{
    /**
     * Initial capacity of the serialization buffer. The buffer grows past it, so it does not cap
     * object size.
     */
    private static final int MAX_OBJECT_SIZE = 1000;

    private sysdbProducer prod = null;
    private boolean handleRequests = false;
    String sessionId = null;
    /**
     * Set by the create commands and required to be non-null by addRecipients and sendJob; release
     * sets it back to null.
     */
    SmtpJob job = null;
    /**
     * The serialized result currently being handed out; binaryPos counts the bytes already sent
     * from it.
     */
    byte[] binary;
    int binaryPos = 0;
    /**
     * Set by getBinaryValue so callers can tell a failed read apart from an empty chunk, since
     * both return null.
     */
    boolean binaryReadError = false;
  protected SysdbInterfaceSession(String sessionIndex)
    throws SmtpException
  {
      // This path is the id that is logged and passed to SysdbInterface.release, and it has the
      // same form SysdbInterface.get returns for a new session.
      sessionId = "/sw/apps/networking/smtp/interfaces/" + sessionIndex;
    try
    {
      prod = new sysdbProducer(sessionId);

      String parentConfig = getXML("com/cisco/aesop/smtp/InterfaceSession.xml");

      prod.node_attach(parentConfig);
      prod.node_handle("DoQuery", this,
		       "SmtpInt"+sessionIndex);
    } catch (Exception e) {
      throw new SmtpException("Error creating sysdb mailbox node",e);
    }
  }

  private static String getXML(String path)
    throws IOException
  {
    return Utils.readFile(path);
  }

  public void startup(sysdbProducer p)
  {
    handleRequests = true;
  }

  public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue data)
    throws xactSysdbException, nativeSysdbException
  {
    if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_GET))
    {
      atraceLog.log_str(SmtpTrace.tRef, attr.name(), SmtpTrace.M_GET);
    }

    attrValue rc = null;

    String name = attr.name();

    // Only cmd is readable, and it always reads back as an empty string. Command results are
    // written to the Result and Binary attributes instead.
    if (name.equalsIgnoreCase("cmd"))
    {
      rc = new attrValue("");
    }
    else
        throw new xactSysdbException(SysdbError.Text[SysdbError.INVALID_ATTRIBUTE] + name,
                                     SysdbError.INVALID_ATTRIBUTE);

    return rc;
  }

  public boolean check(sysdbProducer p, sysdbAttr attr, attrValue data)
    throws xactSysdbException, nativeSysdbException
  {
    return check(attr.name(), data);
  }

  private boolean check(String name, attrValue data)
    throws xactSysdbException, nativeSysdbException
  {
    if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_SET))
      {
	atraceLog.log_str(SmtpTrace.tRef, name, SmtpTrace.M_SET);
      }

    // Unlike get and commit, this method trims the name, so " cmd " passes check.
    if (name.trim().equalsIgnoreCase("cmd"))
    {
      // Any string must be legal; the command is handled in commit
    } else
      throw new xactSysdbException(SysdbError.Text[SysdbError.INVALID_ATTRIBUTE] + name,
				   SysdbError.INVALID_ATTRIBUTE);
      return true;
  }

  /**
   * Dispatches on the written value, not on the attribute name. A value that matches no command is
   * ignored, with no error and no result.
   */
  public void  commit(sysdbProducer p, sysdbAttr attr, attrValue data)
  throws xactSysdbException, nativeSysdbException
  {
    String name = attr.name();
    String value = data.str();

    if (atraceLog.if_trace(SmtpTrace.tRef, SmtpTrace.T_COMMIT))
      {
	atraceLog.log_str(SmtpTrace.tRef, sessionId + ": " + name + "," + value, SmtpTrace.M_COMMIT);
      }

    Object result = null;

    Debug.log(this,3,sessionId+": Got command: " +value);

    if (value.equalsIgnoreCase("release"))
    {
      job = null;

      // Handing the id back lets SysdbInterface.get give this same session object to its next
      // caller.
      SysdbInterface.release(sessionId);

      Debug.log(this,3,"Freed session "+sessionId);
    }
    else if (value.equalsIgnoreCase("createVpimMsgJob"))
    {
      // create SMTP job for an VPIM message
      String jobParams[] = getParams(3);
      // getParams(3) reads Params/value1..value3 in order: the local part, the message XML, and a
      // web-url flag that is true only for the text "true" in any letter case.
      String localPart = jobParams[0];
      String msgXML = jobParams[1];
      boolean weburl = jobParams[2].equalsIgnoreCase("true");
      long timestamp = System.currentTimeMillis();
      job = new SmtpJob(0, msgXML, localPart, null, timestamp, weburl);
    } else if (value.equalsIgnoreCase("createBctVpimMsgJob")) {
      String jobParams[] = getParams(3);
      String localPart = jobParams[0];
      String msgXML = jobParams[1];
      boolean weburl = jobParams[2].equalsIgnoreCase("true");
      long timestamp = System.currentTimeMillis();
      // Takes the same parameters as createVpimMsgJob; only the first SmtpJob argument differs (2
      // instead of 0).
      job = new SmtpJob(2, msgXML, localPart, null, timestamp, weburl);
    } else if (value.equalsIgnoreCase("createVpimNdrJob")) {
      String jobParams[] = getParams(3);
      String localPart = jobParams[0];
      String fromRfc822 = jobParams[1];
      String msgXML = jobParams[2];
      long timestamp = System.currentTimeMillis();
      // The sender and the XML travel as one string joined by ":", so F and X become "F:X". The
      // web-url flag is fixed to false.
      job = new SmtpJob(1, fromRfc822 + ":" + msgXML, localPart, null, timestamp, false);
    } else if (value.equalsIgnoreCase("addRecipients")) {
      // Without a prior create command this fails with INVALID_ATTRIBUTE naming the attribute
      // (cmd), not the command.
      if (job == null)
	throw new xactSysdbException(SysdbError.Text[SysdbError.INVALID_ATTRIBUTE] + name,
				     SysdbError.INVALID_ATTRIBUTE);
      else
      {
	try
	{
	  // Pulls the whole list from the client chunk by chunk. A read failure, a disallowed class
	  // and a payload that is not a LinkedList all surface as code 99.
	  LinkedList recips = (LinkedList)getBinaryObject();

	  job.setRecipients(recips);
	}
	catch (Exception e)
	{
	  throw new xactSysdbException(e.getMessage(), 99);
	}
      }
    }
    else if (value.equalsIgnoreCase("sendJob"))
    {
      if (job == null)
	throw new xactSysdbException(SysdbError.Text[SysdbError.INVALID_ATTRIBUTE] + name,
				     SysdbError.INVALID_ATTRIBUTE);
     else
        {
           try
           {
              // The returned error list goes back to the client like any other binary result: the
              // first chunk is sent now and the rest through getNextBinaryChunk.
              LinkedList errorList = SmtpService.sendJob(job);

              binaryPos = 0;
              binary = serialize(errorList);
              sendBinary();
           }
           catch (Exception e)
           {
              throw new xactSysdbException(e.getMessage(), 99);
           }

	}
     }
      else if (value.equalsIgnoreCase("getMessageIds"))
        {
           // This call sits outside the try, so an exception from getMsgIds is not converted to
           // code 99.
           LinkedList returnList = SmtpJobQueue.getMsgIds();
           try
           {
              binaryPos = 0;
              binary = serialize(returnList);
              sendBinary();
           }
           catch (Exception e)
           {
              throw new xactSysdbException(e.getMessage(), 99);
           }
	}
    else if (value.equalsIgnoreCase("getMessageUseCount"))
    {
      String queryParams[] = getParams(1);
      String msgId = queryParams[0];

      Debug.log(this,3,sessionId+": messageId: "+msgId);

      // The count is returned as decimal text in Result/value1.
      String count = Integer.toString(SmtpJobQueue.getMsgUseCount(msgId));

      setValues(count);
    }
    else if (value.equalsIgnoreCase("getJobEntries"))
    {
      String queryParams[] = getParams(1);
      String msgId = queryParams[0];

      LinkedList returnList = SmtpJobQueue.getEntries(msgId);

      try
      {
	binaryPos = 0;
	binary = serialize(returnList);
	sendBinary();
      }
      catch (Exception e)
      {
	throw new xactSysdbException(e.getMessage(), 99);
      }
    }
    else if (value.equalsIgnoreCase("getNextBinaryChunk"))
    {
      // Continues from binaryPos of the last serialized result. Once everything has been sent, or
      // if nothing was ever serialized, it fails with EOF code 100.
      sendBinary();
    }
    else if (value.equalsIgnoreCase("isJobQueueInitialized"))
    {
      String initialized = SmtpJobQueue.isJobQueueInitialized() ?
	                   "true":"false";
      setValues(initialized);
    } else if (value.equalsIgnoreCase("verifyAddress")) {
      String addrParams[] = getParams(1);
      String rfc822Addr = addrParams[0];
      // an address is only rejected when a lookup was possible and failed
      boolean resolved = true;

      // An empty address, or a missing DnsAgent, leaves resolved true. It becomes false only when
      // the route list is null or empty, or when the lookup throws SmtpException.
      if (rfc822Addr.length() > 0) {
	DnsAgent dns = SmtpSender.getDnsAgent();

	try {
	  if (dns != null) {
	    String routes[] = dns.getMailServers(rfc822Addr);

	    if (routes == null || routes.length == 0) {
	      resolved = false;
	    }
	  }
	} catch (SmtpException e) {
	  resolved = false;
	}
      }

      setValues(resolved ? "true":"false");
    } else if (value.equalsIgnoreCase("getSentCount")) {
      String msgParams[] = getParams(1);
      String msgId = msgParams[0];
      int count = 0;

      // An empty id skips the lookup and reports 0.
      if (msgId.length() > 0) {
	count = SmtpService.getSentCount(msgId);
      }

      setValues(Integer.toString(count));
    } else if (value.equalsIgnoreCase("getRecvCount")) {
      String msgParams[] = getParams(1);
      String msgId = msgParams[0];
      int count = 0;

      if (msgId.length() > 0) {
	count = SmtpService.getRecvCount(msgId);
      }

      setValues(Integer.toString(count));
    } else if (value.equalsIgnoreCase("incrRecvCount")) {
      // Writes no result; updating the counter is the only effect.
      SmtpService.incRecvCount(getParams(1)[0]);
    } else if (value.equalsIgnoreCase("incrSentCount")) {
      SmtpService.incrSentCount(getParams(1)[0]);
    }
  }

  /**
   * Worked example for a 2500-byte result: successive calls send 1024 bytes (binaryPos 1024), 1024
   * bytes (2048) and 452 bytes (2500), and a fourth call throws EOF code 100.
   */
  private void sendBinary() throws xactSysdbException
  {
    if (binary == null)
      throw new xactSysdbException("EOF", 100);

    Debug.log(this,3,sessionId+": binaryPos: "+binaryPos+", binary.length: "+
	      binary.length);

    if (binaryPos >= binary.length)
    {
      throw new xactSysdbException("EOF", 100);
    } else {
      // data is sent in chunks of at most 1024 bytes; the rest
      // is retrieved via getNextBinaryChunk
      int amt = binary.length - binaryPos;

      // A result of at most 1024 bytes goes out whole in a single call, without being copied.
      if (binaryPos == 0 && amt <= 1024)
      {
        setBinaryValue(binary);
      } else {
	if (amt > 1024)
          amt = 1024;

        byte bytes[] = new byte[amt];

        System.arraycopy(binary, binaryPos, bytes, 0, amt);

        setBinaryValue(bytes);
      }

      binaryPos += amt;
    }
  }

  private boolean setValues(String value)
  {
    return setValues(value,null, null);
  }

  private boolean setValues(String value, String value2)
  {
    return setValues(value,value2, null);
  }

  /**
   * Writes value1, writes value2 only when value2 is non-null, and writes value3 only when both
   * value2 and value3 are non-null; a null first value writes nothing. Returns false on a sysdb
   * error, leaving any values already written in place.
   */
  private boolean setValues(String value, String value2, String value3)
  {
    sysdbDir d = null;
    sysdbAttr attr = null;

    try
    {
      d = new sysdbDir(sessionId);

      if (value != null)
      {
        attr = new sysdbAttr(d, "Result", "value1");
        attr.set(new attrValue(value));

        if (value2 != null)
	{
	  // Each attribute handle is released before the next one is created, because the finally
	  // block releases only the last handle and the directory.
	  attr.relse();
	  attr = null;

          attr = new sysdbAttr(d, "Result", "value2");
          attr.set(new attrValue(value2));

          if (value3 != null)
            {
	      attr.relse();
	      attr = null;

              attr = new sysdbAttr(d, "Result", "value3");
              attr.set(new attrValue(value3));
            }
        }
      }
    }
    catch (sysdbException e)
    {
      return false;
    }
    finally
        {
          try {if (d != null) d.relse();} catch (Exception e) {}
	  try {if (attr != null) attr.relse();} catch (Exception e) {}
        }

    return true;
  }

  /**
   * Reads Params/value1..value<num> as strings, so the client must fill them before writing cmd.
   * Any sysdb error yields null rather than a partial array.
   */
  private String[] getValues(int num)
  {
    String[] values = new String[num];

    sysdbDir d = null;
    sysdbAttr attr = null;

    try
    {
      d = new sysdbDir(sessionId);

      for (int x=0; x < num; x++)
      {
        attr = new sysdbAttr(d, "Params", "value" + (x+1));
        values[x] = attr.get(attrType.STR).str();
        attr.relse();
	attr = null;
      }
    }
    catch (sysdbException e)
    {
      e.printStackTrace();
      return null;
    }
    finally
        {
          try {if (d != null) d.relse();} catch (Exception e) {}
	  try {if (attr != null) attr.relse();} catch (Exception e) {}
        }

    return values;
  }

  /**
   * Turns the null from getValues into code 99, so the command branches can index the array
   * directly.
   */
  private String[] getParams(int num) throws xactSysdbException
  {
    String[] values = getValues(num);
    if (values == null)
      throw new xactSysdbException("Error reading parameters", 99);
    return values;
  }

  /**
   * Writes one chunk to Binary/binaryValue. A sysdb error fails the request, so the client
   * never reads the last chunk again.
   */
  private void setBinaryValue(byte[] bytes) throws xactSysdbException
  {
    sysdbDir d = null;
    sysdbAttr attr = null;

    try
    {
      d = new sysdbDir(sessionId);
      attr = new sysdbAttr(d, "Binary", "binaryValue");
      attr.set(new attrValue(bytes));
    }
    catch (sysdbException e)
    {
      e.printStackTrace();
      throw new xactSysdbException("Unable to write binary chunk", 99);
    }
    finally
        {
          try {if (d != null) d.relse();} catch (Exception e) {}
	  try {if (attr != null) attr.relse();} catch (Exception e) {}
        }
  }

  /**
   * Writes a command into Request/cmd of this session. Returns false on a sysdb error, and
   * getBinaryObject treats that as the end of the data.
   */
  private boolean doRequest(String value)
  {
    sysdbDir d = null;
    sysdbAttr attr = null;

    try
    {
      d = new sysdbDir(sessionId);
      attr = new sysdbAttr(d, "Request", "cmd");
      attr.set(new attrValue(value));
    }
    catch (sysdbException e)
    {
      e.printStackTrace();
      return false;
    }
    finally
        {
          try {if (d != null) d.relse();} catch (Exception e) {}
	  try {if (attr != null) attr.relse();} catch (Exception e) {}
        }

    return true;
  }

  /**
   * Returns null both for an empty chunk and for a failed read. binaryReadError is reset on every
   * call and tells the two cases apart.
   */
  private byte[] getBinaryValue()
  {
    sysdbDir d= null;
    sysdbAttr attr = null;
    byte[] b = null;
    binaryReadError = false;

    try
    {
      d = new sysdbDir(sessionId);
      attr = new sysdbAttr(d, "Binary", "binaryValue");
      attrValue ab = attr.get(attrType.BIN);
      int size = ab.bin_sz();

      Debug.log(this,3,sessionId+": binary size: "+size);

      if (size != 0)
      {
        b = new byte[size];
	ab.bin(b);
      }
    }
    catch (sysdbException e)
    {
      e.printStackTrace();
      binaryReadError = true;
      return null;
    }
    finally
        {
          try {if (d != null) d.relse();} catch (Exception e) {}
	  try {if (attr != null) attr.relse();} catch (Exception e) {}
        }

    return b;
  }

  /**
   * Collects chunks until one is empty or shorter than 1024 bytes, or until the request for more
   * fails. A chunk of exactly 1024 bytes always triggers another request, so a payload that is an
   * exact multiple of 1024 must be followed by an empty or short chunk.
   */
  protected Object getBinaryObject() throws Exception
  {
     ByteArrayOutputStream bab = new ByteArrayOutputStream();

     while (true)
     {
        byte[] bytes = getBinaryValue();
        // A failed read aborts the transfer, but an empty chunk falls through and ends the loop as
        // the last chunk.
        if (bytes == null && binaryReadError)
           throw new Exception("Unable to read binary chunk");
        if (bytes != null)
           bab.write(bytes);

        // a chunk shorter than 1024 bytes is the last one
        if ((bytes == null) || (bytes.length < 1024))
           break;

        if (!doRequest("sendNextBinaryChunk"))
        {
           break;
        }
     }

     bab.close();
     // Deserializes only after all chunks have been joined, because a serialized object stream
     // cannot be decoded piece by piece.
     return deserialize(bab.toByteArray());
  }

  private static Object deserialize(byte[] b) throws Exception
  {
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b))
    {
      // Runs for each class descriptor in the stream before that class is loaded, so an unlisted
      // class stops reading with InvalidClassException.
      protected Class resolveClass(ObjectStreamClass desc)
        throws IOException, ClassNotFoundException
      {
        if (!isAllowedClass(desc.getName()))
          throw new InvalidClassException(desc.getName(), "class not allowed");
        return super.resolveClass(desc);
      }
    };
    Object newObj = in.readObject();
    in.close();
    in = null;
    b = null;
    return newObj;
  }

  /**
   * Number is listed because serialized Integer, Long, Short and Byte objects carry their Number
   * superclass descriptor. The prefix test admits any class in com.cisco.aesop.smtp or its
   * subpackages. Array classes, whose names start with "[", are not listed and so are rejected.
   */
  private static boolean isAllowedClass(String name)
  {
    return name.equals("java.util.LinkedList")
        || name.equals("java.lang.String")
        || name.equals("java.lang.Number")
        || name.equals("java.lang.Integer")
        || name.equals("java.lang.Long")
        || name.equals("java.lang.Short")
        || name.equals("java.lang.Byte")
        || name.equals("java.lang.Boolean")
        || name.equals("java.lang.Character")
        || name.startsWith("com.cisco.aesop.smtp.");
  }

  /**
   * Returns the complete serialized bytes of obj; sendBinary splits them into chunks afterwards.
   */
  private static byte[] serialize(Object obj) throws Exception
  {
    ByteArrayOutputStream bas = new ByteArrayOutputStream(MAX_OBJECT_SIZE);
    ObjectOutputStream out = new ObjectOutputStream(bas);

    out.writeObject(obj);
    out.flush();
    out.close();
    bas.close();

    int objSize = bas.size();
    byte[] l = bas.toByteArray();
    bas = null;

    return l;
  }
}
