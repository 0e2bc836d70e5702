package com.cisco.aesop.smtp.client;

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
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

//
//
// SMTP Subsystem interface.
//
public class SmtpInterface implements sysdbProvider
{
  //
  // Maximum size of an object in an attribute.
  //
  private static final int MAX_OBJECT_SIZE = 1024;

  private String   sessionId = null;
  private String[] values    = null;
  private boolean  binaryReadError = false;
  private static   Object lock = new Object();

  //
  // Serialized object being sent, and the
  // position of the next chunk to send.
  //
  private byte[]  binary;
  private int     binaryPos = 0;

  private sysdbProducer prod = null;

  //
  // First time thru.
  //
  private static boolean firstTime = true;
  protected static boolean releaseBuild = false;

  //
  // Trace stuff.
  //
  protected static int T_SMTPC = atraceLog.id("smcl");
  private static  int T_INTF   = atraceLog.id("intf");
  private static  int tRef     = atraceLog.sysdb_lkup(T_SMTPC, T_INTF);
  private static  int T_RQST   = 1;
  private static  int T_COMMIT = 2;
  private static  int M_CMD    = 1;
  private static  int M_RSP    = 2;
  private static  int M_EXCPT  = 3;

  /*------------------------------------------------------------
   * SmtpInterface - allocate a session id.
   *------------------------------------------------------------*/
  public SmtpInterface() throws Exception
  {
    //
    // Read the build type.
    //
    synchronized(lock)
    {
      if(firstTime)
      {
        Properties props = new Properties();
     
        InputStream in = null;
        try
        {
          in = this.getClass().getResourceAsStream("smtpclient.properties");
          props.load(in);
        }
        catch(Exception e)
        {
          Debug.reportErr("smtpintf", "init", 2,
                                                "SMTP Client Properties read exception: "+e);
        }
        finally
        {
          try { if(in != null) in.close(); } catch (Exception ee) {}
        }

        String buildType = props.getProperty("build_type", "unknown");
        Debug.log(this, 3, "build_type: "+buildType);

        if(buildType.equalsIgnoreCase("release"))
          releaseBuild = true;

        firstTime = false;
      }
    }

    //
    // Get the session id.
    //
    getSession();

    if(sessionId == null)
      throw new Exception("Unable to connect to Smtp Subsystem");
  }

  /*------------------------------------------------------------
   * getSession - get a session id from the Smtp sub-system.
   *------------------------------------------------------------*/
  private void getSession()
  {
    if(atraceLog.if_trace(tRef, T_RQST))
      atraceLog.log_str(tRef, "getSessionId", M_CMD);

    sysdbDir  d = null;
    sysdbAttr a = null;

    synchronized(lock)
    {
      try
      {
        //
        // Get the session id.
        //
        d = new sysdbDir("/sw/apps/networking/smtp");
        a = new sysdbAttr(d, "interface", "getSessionId");

        attrValue val = new attrValue();
        a.getcopy(attrType.STR, val);

        sessionId = val.str();

        if(atraceLog.if_trace(tRef, T_RQST))
          atraceLog.log_str(tRef, sessionId, M_RSP);

        Debug.log(this, 3, "Got session id: "+sessionId);
      }
      catch(Exception e)
      {
        if(atraceLog.if_trace(tRef, T_RQST))
          atraceLog.log_str(tRef, e.getMessage(), M_EXCPT);

        e.printStackTrace();
        return;
      }
      finally
      {
        try { if(d != null)  d.relse();  } catch (Exception ee) {}
        try { if(a != null)  a.relse();  } catch (Exception ee) {}
      }
    }
  }

  /*------------------------------------------------------------
   * getSessionId - return the session id.
   *------------------------------------------------------------*/
  protected String getSessionId()
  {
    return(sessionId);
  }

  /*------------------------------------------------------------
   * doCommand - command without values
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd) throws Exception
  {
    return(doCommand(cmd, null, null, null, 0));
  }

  /*------------------------------------------------------------
   * doCommand - command without values; with value count
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd, int valueCnt) throws Exception
  {
    return(doCommand(cmd, null, null, null, null, valueCnt));
  }

  /*------------------------------------------------------------
   * doCommand - command with one value.
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd, String val1) throws Exception
  {
    return(doCommand(cmd, val1, null, null, null, 0));
  }

  /*------------------------------------------------------------
   * doCommand - command with one value, with value count
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd, String val1, int valueCnt)
                                  throws Exception
  {
    return(doCommand(cmd, val1, null, null, null, valueCnt));
  }

  /*------------------------------------------------------------
   * doCommand - command with two values.
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd, String val1, String val2)
                                  throws Exception
  {
    return(doCommand(cmd, val1, val2, null, null, 0));
  }

  /*------------------------------------------------------------
   * doCommand - command with two values, with value count
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd, String val1, String val2, int valueCnt)
                                  throws Exception
  {
    return(doCommand(cmd, val1, val2, null, null, valueCnt));
  }

  /*------------------------------------------------------------
   * doCommand - command with three values.
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd,
                              String  val1,
                              String  val2,
                              String  val3) throws Exception
  {
    return(doCommand(cmd, val1, val2, val3, null, 0));
  }

  /*------------------------------------------------------------
   * doCommand - command with three values, with value count
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd,
                              String  val1,
                              String  val2,
                              String  val3,       int valueCnt) throws Exception
  {
    return(doCommand(cmd, val1, val2, val3, null, valueCnt));
  }

  /*------------------------------------------------------------
   * doCommand - command with four values
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd,
                              String  val1,
                              String  val2,
                              String  val3,
                              String  val4) throws Exception
  {
    return(doCommand(cmd, val1, val2, val3, val4, 0));
  }

  /*------------------------------------------------------------
   * doCommand - command with four values, with value count
   *------------------------------------------------------------*/
  protected boolean doCommand(String cmd,
                              String  val1,
                              String  val2,
                              String  val3,
                              String  val4, int valueCnt) throws Exception
  {
    //
    // Do we have a session id?
    //
    if(sessionId == null)
    {
      Debug.log(this, 3, "No session assigned");
      return(false);
    }

    if(atraceLog.if_trace(tRef, T_RQST))
      atraceLog.log_str(tRef, sessionId+": "+cmd+
                       ","+val1+", "+val2+", "+val3+", "+val4, M_CMD);

    Debug.log(this, 3, sessionId+": command: "+cmd);

    sysdbDir  d = null;
    sysdbAttr a = null;
  
    try
    {
      //
      // Get access to the session directory.
      //
      d = new sysdbDir(sessionId);
  
      //
      // Set the values.
      //
      if(val1 != null)
      {
        a = new sysdbAttr(d, "Params", "value1");
        a.set(new attrValue(val1));

        if(val2 != null)
        {
          a.relse();
          a = null;
          a = new sysdbAttr(d, "Params", "value2");
          a.set(new attrValue(val2));
  
          if(val3 != null)
          {
            a.relse();
            a = null;
            a = new sysdbAttr(d, "Params", "value3");
            a.set(new attrValue(val3));
  
            if(val4 != null)
            {
              a.relse();
              a = null;
              a = new sysdbAttr(d, "Params", "value4");
              a.set(new attrValue(val4));
            }
          }
        }
      }
  
      if(a != null)
        a.relse();
  
      a = null;
      a = new sysdbAttr(d, "DoQuery", "cmd");
      a.set(new attrValue(cmd));
    }
    catch (sysdbException se)
    {
      if(atraceLog.if_trace(tRef, T_RQST))
        atraceLog.log_str(tRef, se.getMessage(), M_EXCPT);

      Debug.log(this, 3, sessionId+": Got exception: "
                                                 + se.getMessage());
      throw se;
    }
    finally
    {
      try { if(d != null) d.relse(); } catch (Exception e) {}
      try { if(a != null) a.relse(); } catch (Exception e) {}
    }

    //
    // If there are results, get them.
    //
    if(valueCnt != 0)
    {
      values = getValues(valueCnt);
      if(values == null)
        throw new Exception("Unable to read command results");
    }

    return(true);
  }

  /*------------------------------------------------------------
   * doBinary - command with a binary object.
   *------------------------------------------------------------*/
  protected boolean doBinary(String cmd, Object binObj) throws Exception
  {
    if(prod == null)
    {
      //
      // Get sysdb producer handle.
      //
      prod = new sysdbProducer(sessionId);
    
      //
      // Register our attributes.
      //
      prod.node_attach(getXML("com/cisco/aesop/smtp/client/InterfaceSession.xml"));
    
      //
      // Bind to our sysdb producer class.
      //
      prod.node_handle("Request", this, "SmtpClt"+sessionId);
    }

    binaryPos = 0;

    //
    // Convert object to byte array.
    //
    try
    {
      binary = serialize(binObj);

      //
      // Send initial chunk.
      //
      sendBinary();
    }
    catch (Exception e)
    {
      return(false);
    }

    //
    // Tell the server.
    //
    return(doCommand(cmd));
  }

  /*------------------------------------------------------------
   * getValues - get values from a DoQuery.
   *------------------------------------------------------------*/
  private String[] getValues(int cnt)
  {
    String[] vals = new String[cnt];

    sysdbDir  d = null;
    sysdbAttr a = null;
   
    try
    {
      String trc = sessionId+": ";

      //
      // Get access to the session directory.
      //
      d = new sysdbDir(sessionId);
  
      //
      // Get the values.
      //
      for(int i=0; i < cnt; i++)
      {
        a = new sysdbAttr(d, "Result", "value"+(i+1));
        vals[i] = (a.get(attrType.STR)).str();
        a.relse();
        a = null;

        trc += (i > 0 ? ", " : "") + vals[i];
      }

      if(atraceLog.if_trace(tRef, T_RQST))
        atraceLog.log_str(tRef, trc, M_RSP);
    }
    catch (sysdbException se)
    {
      if(atraceLog.if_trace(tRef, T_RQST))
        atraceLog.log_str(tRef, se.getMessage(), M_EXCPT);

      se.printStackTrace();
      return(null);
    }
    finally
    {
      try { if(d != null) d.relse(); } catch (Exception e) {}
      try { if(a != null) a.relse(); } catch (Exception e) {}
    }

    return(vals);
  }

  /*------------------------------------------------------------
   * getIntValue - Return an integer value.
   *------------------------------------------------------------*/
  protected int getIntValue(int pos) throws Exception
  {
    return(Integer.parseInt(values[pos]));
  }

  /*------------------------------------------------------------
   * getLongValue - Return a long value.
   *------------------------------------------------------------*/
  protected long getLongValue(int pos) throws Exception
  {
    return(Long.parseLong(values[pos]));
  }

  /*------------------------------------------------------------
   * getStrValue - return a String value.
   *------------------------------------------------------------*/
  protected String getStrValue(int pos)
  {
    return(values[pos]);
  }

  /*------------------------------------------------------------
   * getBoolValue - return a boolean value.
   *------------------------------------------------------------*/
  protected boolean getBoolValue(int pos)
  {
    if(values[pos] != null &&
       values[pos].equalsIgnoreCase("true"))
      return(true);
    else
      return(false);
  }

  /*------------------------------------------------------------
   * sendBinary - send the next binary chunk to the interface session.
   *------------------------------------------------------------*/
  private void sendBinary() throws xactSysdbException
  {
    Debug.log(this, 3, sessionId+": binaryPos: "+binaryPos+
                        ", binary.length: "+binary.length);

    //
    // Make sure there is something to do.
    //
    if(binaryPos >= binary.length)
      throw new xactSysdbException("EOF", 100);

    //
    // If we only need one chunk, set it, and go.
    //
    int bytesLeft = binary.length - binaryPos;

    byte[] bChunk;
    if(binaryPos == 0 && bytesLeft <= MAX_OBJECT_SIZE)
    {
      bChunk = binary;
      setBinaryValue(bChunk);
    }
    else
    {
      int nextChunk = (bytesLeft > MAX_OBJECT_SIZE ?
                               MAX_OBJECT_SIZE : bytesLeft);
  
      bChunk = new byte[nextChunk];
      System.arraycopy(binary, binaryPos, bChunk, 0, nextChunk);
      setBinaryValue(bChunk);
    }

    //
    // Move up our pointer.
    //
    binaryPos += bChunk.length;
  }

  /*------------------------------------------------------------
   * setBinaryValue - set a binary value.
   *------------------------------------------------------------*/
  protected void setBinaryValue(byte[] bObj) throws xactSysdbException
  {
    if(atraceLog.if_trace(tRef, T_RQST))
      atraceLog.log_str(tRef, sessionId+": setBinaryValue", M_CMD);

    sysdbDir  d = null;
    sysdbAttr a = null;
  
    try
    {
      //
      // Get access to the session directory.
      //
      d = new sysdbDir(sessionId);
  
      //
      // Set the values.
      //
      a = new sysdbAttr(d, "Binary", "binaryValue");
      a.set(new attrValue(bObj));
    }
    catch(sysdbException se)
    {
      se.printStackTrace();
      throw new xactSysdbException("Unable to write binary chunk");
    }
    finally
    {
      try { if(d != null) d.relse(); } catch (Exception e) {}
      try { if(a != null) a.relse(); } catch (Exception e) {}
    }
  }

  /*------------------------------------------------------------
   * getBinaryObject - get binary object from interface session.
   *------------------------------------------------------------*/
  protected Object getBinaryObject() throws Exception
  {
    //
    // Loop thru getting chunks until a short chunk ends the data.
    //
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

    try
    {
      //
      // While there are more chunks.
      //
      while(true)
      {
        //
        // Get next chunk.
        //
        byte[] bObj = getBinaryValue();
        if(bObj == null && binaryReadError)
          throw new Exception("Unable to read binary chunk");
  
        //
        // If we got some, append.
        //
        if(bObj != null) byteOut.write(bObj);
  
        //
        // Request next chunk.
        //
        if(bObj == null || bObj.length < MAX_OBJECT_SIZE)
        {
          // It's a smallish chunk, must be the end of data.

          byteOut.close();

          break;
        }

        if(!doCommand("getNextBinaryChunk"))
          break;
      }
    }
    catch (sysdbException se)
    {
      String msg = se.getMessage();

      // An EOF message indicates the normal end of data.

      if(msg != null && msg.indexOf("EOF") != -1)
        ;
      else
        throw se;
    }

    //
    // All done, deserialize and return value.
    //
    return(deserialize(byteOut.toByteArray()));
  }

  /*------------------------------------------------------------
   * getBinaryValue - get a binary value from interface session.
   *------------------------------------------------------------*/
  protected byte[] getBinaryValue()
  {
    if(atraceLog.if_trace(tRef, T_RQST))
      atraceLog.log_str(tRef, sessionId+": getBinaryValue", M_RSP);

    //
    // The session directory and the attribute.
    //
    sysdbDir  d = null;
    sysdbAttr a = null;

    //
    // The returned object.
    //
    byte[] binary = null;
    binaryReadError = false;

    try
    {
      //
      // Get access to the session directory.
      //
      d = new sysdbDir(sessionId);
  
      //
      // Get the binary value attribute.
      //
      a = new sysdbAttr(d, "Binary", "binaryValue");
  
      attrValue val = a.get(attrType.BIN);
      int       len = val.bin_sz();

      if(len != 0)
      {
        binary = new byte[len];
        val.bin(binary);
      }
    }
    catch (sysdbException se)
    {
      se.printStackTrace();
      binaryReadError = true;
      return(null);
    }
    finally
    {
      try { if(d != null) d.relse(); } catch (Exception e) {}
      try { if(a != null) a.relse(); } catch (Exception e) {}
    }

    return(binary);
  }

  /*------------------------------------------------------------
   * deserialize - deserialize a byte array into an object.
   *------------------------------------------------------------*/
  protected static Object deserialize(byte[] input) throws Exception
  {
    ObjectInputStream objIn = new ObjectInputStream(
                                new ByteArrayInputStream(input));

    //
    // Read in the serialized object.
    //
    Object obj = objIn.readObject();
    objIn.close();
    objIn = null;
    input = null;

    return(obj);
  }

  /*------------------------------------------------------------
   * serialize - serialize an object into a byte array.
   *------------------------------------------------------------*/
  protected static byte[] serialize(Object obj) throws Exception
  {
    //
    // Intermediate buffer for serialization.
    //
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream(MAX_OBJECT_SIZE);
    ObjectOutputStream objOut     = new ObjectOutputStream(byteOut);

    //
    // Serialize the object, and convert to a byte array.
    //
    objOut.writeObject(obj);
    objOut.flush();
    objOut.close();
    objOut = null;

    byteOut.close();
    byteOut.size();
    byte[] binary = byteOut.toByteArray();
    byteOut = null;

    return(binary);
  }

  /*------------------------------------------------------------
   * release - release session.
   *------------------------------------------------------------*/
  public void release()
  {
    if(prod != null)
    {
      //
      // Detach attributes.
      //
      try { prod.node_detach(); } catch (Exception e) {}

      //
      // Release producer object.
      //
      try { prod.relse(); } catch (Exception e) {}
      prod = null;
    }

    try { doCommand("release"); } catch (Exception e) {}
    sessionId = null;
  }

  /*------------------------------------------------------------
   * getXML - read the XML registration.
   *------------------------------------------------------------*/
  private static String getXML(String resource) throws IOException
  {
    return(Utils.readFile(resource));
  }

  /*------------------------------------------------------------
   * startup - sysdbProvider startup() call.
   *------------------------------------------------------------*/
  public void startup(sysdbProducer prod)
  {
  }

  /*------------------------------------------------------------
   * get - sysdbProvider get() call.
   *------------------------------------------------------------*/
  public attrValue get(sysdbProducer prod,
                                      sysdbAttr a,
                                      attrValue val) throws
                                            xactSysdbException,
                                            nativeSysdbException
  {
    return(null);
  }

  /*------------------------------------------------------------
   * check - sysdbProvider check() call.
   *------------------------------------------------------------*/
  public boolean check(sysdbProducer prod,
                       sysdbAttr a, attrValue val)
          throws xactSysdbException, nativeSysdbException
  {
    return(check(a.name(), val));
  }

  /*------------------------------------------------------------
   * check - sysdbProvider check() call helper.
   *------------------------------------------------------------*/
  private boolean check(String attrName, attrValue val)
          throws xactSysdbException, nativeSysdbException
  {
    return(true);
  }

  /*------------------------------------------------------------
   * commit - sysdbProvider commit() call.
   *------------------------------------------------------------*/
  public void commit(sysdbProducer prod,
                     sysdbAttr a, attrValue nuval)
          throws xactSysdbException, nativeSysdbException
  {
    //
    // Client action for us?
    //
    String attrName  = a.name();
    String cmd       = nuval.str();

    Object binary = null;

    Debug.log(this, 3, sessionId+": Got command: "+cmd);

    if(cmd.equalsIgnoreCase("sendNextBinaryChunk"))
    {
      if(atraceLog.if_trace(tRef, T_COMMIT))
        atraceLog.log_str(tRef, sessionId+": "+attrName+","+cmd, M_CMD);

      sendBinary();
    }
  }
}
