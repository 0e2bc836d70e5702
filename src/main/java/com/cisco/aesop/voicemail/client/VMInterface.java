package com.cisco.aesop.voicemail.client;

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
import java.util.Date;
import java.util.Properties;

/**
 * The <code>VMInterface</code> Class provides an interface to the Voicemail
 * subsystem. The Voicemail Subsystem is stateful, and allows binary objects
 * to be exchanged between client and server. This is a sysdb based
 * implementation.<p>
 * 
 * To use VMInterface, an application should call the static method
 * <code>VMInterface.init()</code> first. After init(), an instance of VMInterface
 * can be obtained using the constructor <code>new VMInterface()</code>. The
 * application must keep the VMInterface as a persistent object. VMInterface
 * contains a sessionId which is used to refer to a session that is active
 * for the length of time that the VMInterface object exists. Any objects that require
 * datagbase access must be created with the instance of VMInterface. If a Message object
 * is needed to access the DB, then the Message class must be used to create a new object
 * i.e. <code>Message msg = vm.newMessage(...)</code> where <code>vm</code> is the instance
 * of VMInterface.<p>
 * 
 * When the VMInterface object is no longer required, release() must be called to free
 * all allocated resources.
 */

public class VMInterface implements sysdbProvider {
  private final static int MAX_OBJECT_SIZE = 1024;

  private String sessionId = null;

  private sysdbProducer prod = null;
  private String[] values = null;
  private static Object lock = new Object();

  private byte[] binary = null;
  private int binaryPos = 0;
  private boolean binaryReadError = false;

  private static boolean firstTime = true;
  protected static boolean releaseBuild = false;

    // Tracing stuff
  protected static int T_VMCL = atraceLog.id("vmcl");
  private static int T_INTF = atraceLog.id("intf");

  private static int tRef = atraceLog.sysdb_lkup(T_VMCL, T_INTF);
  private static int T_RQST = 1;
  private static int T_COMMIT = 2;

  private static int M_CMD = 1;
  private static int M_RSP = 2;
  private static int M_EXCPT = 3;


  public static synchronized void init() {
    if (!firstTime) {
      return;
    }

    Properties props = new Properties();
    try {
      InputStream in = Class.forName("com.cisco.aesop.voicemail.client.VMInterface").getResourceAsStream("voicemailclient.properties");
      try {
        props.load(in);
      }
      finally {
        if (in != null) in.close();
      }
    }
    catch (Exception e) {
      Debug.reportErr("vmintf", "init", 2, "Voicemail Client Properties read exception: " + e);
    }
    String type = props.getProperty("build_type", "unknown");
    Debug.log("com.cisco.aesop.voicemail.client.VMInterface", 3, "build_type: " + type);
    if (type.equalsIgnoreCase("release")) {
      releaseBuild = true;
    }
    firstTime = false;

  }


  public VMInterface() throws Exception {
    getSession();
    if (sessionId == null) {
      throw new Exception("Unable to connect to VM Subsystem");
    }
  }


  private void getSession() {
    // Get the session identifier
    sysdbDir dir = null;
    sysdbAttr attr = null;
    if (atraceLog.if_trace(tRef, T_RQST)) {
      atraceLog.log_str(tRef, "getSessionId", M_CMD);
    }
    synchronized (lock) {
      try {
        dir = new sysdbDir("/sw/apps/Voicemail");
        attr = new sysdbAttr(dir,  "interface", "getSessionId");
        attrValue value = new attrValue();
        attr.getcopy(attrType.STR, value);
        sessionId = value.str();
        if (atraceLog.if_trace(tRef, T_RQST)) {
          atraceLog.log_str(tRef, sessionId, M_RSP);
        }
        Debug.log(this, 3, "Got session id: " + sessionId);
      }
      catch (sysdbException e) {
        e.printStackTrace();
      }
      finally {
        try {
          if (dir != null) dir.relse();
        }
        catch (sysdbException e1) {
        }
        try {
          if (attr != null) attr.relse();
        }
        catch (sysdbException e1) {
        }
      }
    }
  }


  protected String getSessionId() {
    return sessionId;
  }


  public Message getMessage(String identifier) throws Exception {
    return Message.getMessage(this, identifier);
  }


  /**
   * Create a new outgoing message with the given type. 
   * @param type - Message type:<ul>
   * <li>Broadcast
   * <li>Email
   * <li>Fax
   * <li>PreLoadedFax
   * <li>SMS
   * <li>Transcoding
   * <li>Voicemail
   * </ul>
   * @param duration - Max duration for the message before timeout.
   */
  public Message newMessage(String type, Date duration) throws Exception {
    return newMessage("", type, duration, 0, 0);
  }


  /**
   * Create a new outgoing message with the given type. 
   * @param type - Message type:<ul>
   * <li>Broadcast
   * <li>Email
   * <li>Fax
   * <li>PreLoadedFax
   * <li>SMS
   * <li>Transcoding
   * <li>Voicemail
   * </ul>
   * @param duration - Max duration for the message before timeout.
   * @param offset - Millisec offset into the future when the Message will be visible
   * @param validationTime - Millisec allowable diff between time of validation and current time
   */
  public Message newMessage(String type, Date duration, int offset, int validationTime) throws Exception {
    return newMessage("", type, duration, offset, validationTime);
  }


  /**
   * Create a new outgoing message with the given type. 
   * @param mailbox - Mailbox for message
   * @param type - Message type:<ul>
   * <li>Broadcast
   * <li>Email
   * <li>Fax
   * <li>PreLoadedFax
   * <li>SMS
   * <li>Transcoding
   * <li>Voicemail
   * </ul>
   * @param duration - Max duration for the message before timeout.
   */
  public Message newMessage(String mailbox, String type, Date duration) throws Exception {
    return newMessage(mailbox, type, duration, 0, 0);
  }


  /**
   * Create a new outgoing message with the given type. 
   * @param mailbox - Mailbox for message
   * @param type - Message type:<ul>
   * <li>Broadcast
   * <li>Email
   * <li>Fax
   * <li>PreLoadedFax
   * <li>SMS
   * <li>Transcoding
   * <li>Voicemail
   * </ul>
   * @param duration - Max duration for the message before timeout.
   * @param offset - Millisec offset into the future when the Message will be visible
   */
  public Message newMessage(String mailbox, String type, Date duration, int offset, int validationTime) throws Exception {
    return new Message(this, mailbox, type, duration, offset, validationTime);
  }


  public void deleteLargeObject(int msgType) {
    try {
      doCommand("deleteLargeObject", Integer.toString(msgType));
    }
    catch (Exception e) {
    }
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command) throws Exception {
    return doCommand(command, null, null, null, null, null, 0);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param nvals - number of values to retrieve
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, int nvals) throws Exception {
    return doCommand(command, null, null, null, null, null, nvals);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1) throws Exception {
    return doCommand(command, val1, null, null, null, null, 0);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @param nvals - number of values to retrieve
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1, int nvals) throws Exception {
    return doCommand(command, val1, null, null, null, null, nvals);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @param val2 - value to pass to the server as parameter 2
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1, String val2) throws Exception {
    return doCommand(command, val1, val2, null, null, null, 0);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @param val2 - value to pass to the server as parameter 2
   * @param nvals - number of values to retrieve
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1, String val2, int nvals) throws Exception {
    return doCommand(command, val1, val2, null, null, null, nvals);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @param val2 - value to pass to the server as parameter 2
   * @param val3 - value to pass to the server as parameter 3
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1, String val2, String val3) throws Exception {
    return doCommand(command, val1, val2, val3, null, null, 0);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @param val2 - value to pass to the server as parameter 2
   * @param val3 - value to pass to the server as parameter 3
   * @param nvals - number of values to retrieve
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1, String val2, String val3, int nvals) throws Exception {
    return doCommand(command, val1, val2, val3, null, null, nvals);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @param val2 - value to pass to the server as parameter 2
   * @param val3 - value to pass to the server as parameter 3
   * @param val4 - value to pass to the server as parameter 4
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1, String val2, String val3, String val4) throws Exception {
    return doCommand(command, val1, val2, val3, val4, null, 0);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @param val2 - value to pass to the server as parameter 2
   * @param val3 - value to pass to the server as parameter 3
   * @param val4 - value to pass to the server as parameter 4
   * @param nvals - number of values to retrieve
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1, String val2, String val3, String val4, int nvals) throws Exception {
    return doCommand(command, val1, val2, val3, val4, null, nvals);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @param val2 - value to pass to the server as parameter 2
   * @param val3 - value to pass to the server as parameter 3
   * @param val4 - value to pass to the server as parameter 4
   * @param val5 - value to pass to the server as parameter 5
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1, String val2, String val3, String val4, String val5) throws Exception {
    return doCommand(command, val1, val2, val3, val4, val5, 0);
  }


  /**
   * Executes a command on the server.
   * @param command - command to execute
   * @param val1 - value to pass to the server as parameter 1
   * @param val2 - value to pass to the server as parameter 2
   * @param val3 - value to pass to the server as parameter 3
   * @param val4 - value to pass to the server as parameter 4
   * @param val5 - value to pass to the server as parameter 5
   * @param nvals - number of values to retrieve
   * @return true if the command executed suucessfully, false otherwise
   */
  protected boolean doCommand(String command, String val1, String val2, String val3, String val4, String val5, int nvals) throws Exception {
    if (sessionId == null) {
      Debug.log(this, 3, "No session assigned");
      throw new Exception("No session assigned");
    }

    if (atraceLog.if_trace(tRef, T_RQST)) {
      atraceLog.log_str(tRef, sessionId + ": " + command + "," + (val1) + ", " + (val2) + ", " + (val3) + ", " + (val4) + ", " + (val5), M_CMD);
    }
    Debug.log(this, 3, sessionId + ": " + command);

    sysdbDir dir = null;
    sysdbAttr attr = null;
    try {
      // Store the parameters
      dir = new sysdbDir(sessionId);
      if (val1 != null) {
        attr = new sysdbAttr(dir,  "Params", "value1");
        attr.set(new attrValue(val1));
        if (val2 != null) {
          attr.relse();
          attr = null;
          attr = new sysdbAttr(dir,  "Params", "value2");
          attr.set(new attrValue(val2));
          if (val3 != null) {
            attr.relse();
            attr = null;
            attr = new sysdbAttr(dir,  "Params", "value3");
            attr.set(new attrValue(val3));
            if (val4 != null) {
              attr.relse();
              attr = null;
              attr = new sysdbAttr(dir,  "Params", "value4");
              attr.set(new attrValue(val4));
              if (val5 != null) {
                attr.relse();
                attr = null;
                attr = new sysdbAttr(dir,  "Params", "value5");
                attr.set(new attrValue(val5));
              }
            }
          }
        }
      }

      if (attr != null) {
        attr.relse();
      }
      attr = null;
      attr = new sysdbAttr(dir,  "DoQuery", "cmd");
      attr.set(new attrValue(command));
    }
    catch (Exception e) {
      if (atraceLog.if_trace(tRef, T_RQST)) {
        atraceLog.log_str(tRef, e.getMessage(), M_EXCPT);
      }
      Debug.log(this, 3, sessionId + ": Got exception: " + e.getMessage());
      e.printStackTrace();
      throw e;
    }
    finally {
      try {
        if (dir != null) dir.relse();
      }
      catch (Exception e3) {
      }
      try {
        if (attr != null) attr.relse();
      }
      catch (Exception e3) {
      }
    }

    // Get the result
    if (nvals != 0) {
      values = getValues(nvals);
      if (values == null) {
        throw new Exception("Unable to read command results");
      }
    }

    return true;
  }


  protected boolean doBinary(String command, Object obj) throws Exception {
    if (prod == null) {
      prod = new sysdbProducer(sessionId);
      prod.node_attach(getXML("com/cisco/aesop/voicemail/client/InterfaceSession.xml"));
      prod.node_handle("Request", this, "VmClnt" + sessionId);
    }
    binaryPos = 0;
    try {
      binary = serialize(obj);
      sendBinary();
    }
    catch (Exception e) {
      return false;
    }
    return doCommand(command);
  }


  private String[] getValues(int n) {
    String[] result = new String[n];
    sysdbDir dir = null;
    sysdbAttr attr = null;
    try {
      String str = sessionId + ": ";
      dir = new sysdbDir(sessionId);
      for (int i = 0; i < n; i++) {
        attr = new sysdbAttr(dir,  "Result", "value" + (i + 1));
        result[i] = attr.get(attrType.STR).str();
        attr.relse();
        attr = null;
        str += (i > 0 ? ", " : "") + result[i];
      }
      if (atraceLog.if_trace(tRef, T_RQST)) {
        atraceLog.log_str(tRef, str, M_RSP);
      }
    }
    catch (sysdbException e) {
      if (atraceLog.if_trace(tRef, T_RQST)) {
        atraceLog.log_str(tRef, e.getMessage(), M_EXCPT);
      }
      e.printStackTrace();
      return null;
    }
    finally {
      try {
        if (dir != null) dir.relse();
      }
      catch (Exception e3) {
      }
      try {
        if (attr != null) attr.relse();
      }
      catch (Exception e3) {
      }
    }
    return result;
  }


  protected int getIntValue(int n) throws Exception {
    return Integer.parseInt(values[n]);
  }


  protected long getLongValue(int n) throws Exception {
    return Long.parseLong(values[n]);
  }


  protected String getStrValue(int n) {
    return values[n];
  }


  protected boolean getBoolValue(int n) {
    return ((values[n] != null) && (values[n].equalsIgnoreCase("true")));
  }


  protected void setBinaryValue(byte[] value) throws xactSysdbException {
    if (atraceLog.if_trace(tRef, T_RQST)) {
      atraceLog.log_str(tRef, sessionId + ": setBinaryValue", M_CMD);
    }

    sysdbDir dir = null;
    sysdbAttr attr = null;
    try {
      dir = new sysdbDir(sessionId);
      attr = new sysdbAttr(dir,  "Binary", "binaryValue");
      attr.set(new attrValue(value));
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new xactSysdbException("Unable to write binary chunk");
    }
    finally {
      try {
        if (dir != null) dir.relse();
      }
      catch (Exception e3) {
      }
      try {
        if (attr != null) attr.relse();
      }
      catch (Exception e3) {
      }
    }
  }


  private void sendBinary() throws xactSysdbException {
    Debug.log(this, 3, sessionId + ": binaryPos: " + binaryPos + ", binary.length: " + binary.length);
    if (binaryPos >= binary.length) {
      throw new xactSysdbException("EOF", 0x64);
    }
        // Limit packet size to MAX_OBJECT_SIZE bytes
    int max = binary.length - binaryPos;
    if ((binaryPos == 0) && (max <= MAX_OBJECT_SIZE)) {
      setBinaryValue(binary);
    }
    else {
      if (max > MAX_OBJECT_SIZE) {
        max = MAX_OBJECT_SIZE;
      }
      byte[] value = new byte[max];

      System.arraycopy(binary, binaryPos, value, 0, value.length);
      setBinaryValue(value);
    }
    binaryPos += max;
  }


  protected byte[] getBinaryValue() {
    if (atraceLog.if_trace(tRef, T_RQST)) {
      atraceLog.log_str(tRef, sessionId + ": getBinaryValue", M_RSP);
    }

    sysdbDir dir = null;
    sysdbAttr attr = null;
    byte[] result = null;
    binaryReadError = false;
    try {
      dir = new sysdbDir(sessionId);
      attr = new sysdbAttr(dir,  "Binary", "binaryValue");
      attrValue value = attr.get(attrType.BIN);
      int sz = value.bin_sz();
      if (sz != 0) {
        result = new byte[sz];
        value.bin(result);
      }
    }
    catch (sysdbException e) {
      e.printStackTrace();
      binaryReadError = true;
      return null;
    }
    finally {
      try {
        if (dir != null) dir.relse();
      }
      catch (Exception e3) {
      }
      try {
        if (attr != null) attr.relse();
      }
      catch (Exception e3) {
      }
    }
    return result;
  }


  protected Object getBinaryObject() throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    while (true) {
      try {
        byte[] value = getBinaryValue();
        if (value == null && binaryReadError) {
          throw new Exception("Unable to read binary chunk");
        }
        if (value != null) {
          baos.write(value);
        }
        if ((value != null) && (value.length >= MAX_OBJECT_SIZE)) {
          if (!doCommand("getNextBinaryChunk")) {
            break;
          }
        }
        else {
          baos.close();
          break;
        }
      }
      catch (sysdbException e) {
        String msg = e.getMessage();
        if ((msg != null) && (msg.indexOf("EOF") != -1)) {
          break;
        }
        throw e;
      }
    }
    return deserialize(baos.toByteArray());
  }


  protected static Object deserialize(byte[] bytes) throws Exception {
    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
    Object obj = ois.readObject();
    ois.close();
    ois = null;
    bytes = null;
    return obj;
  }


  protected static byte[] serialize(Object obj) throws Exception {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(MAX_OBJECT_SIZE);
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject(obj);
    oos.flush();
    oos.close();
    baos.close();
    oos = null;
    long len = baos.size();
    byte[] v = baos.toByteArray();
    baos = null;
    return v;
  }


  /**
   * Releases resources associated with the interface. The interface object
   * is no longer valid once release() has been called.
   */
  public void release() {
    if (prod != null) {
      try {
        prod.node_detach();
      }
      catch (Exception e) {
      }
      finally {
        try {
          prod.relse();
        }
        catch (Exception e1) {
        }
      }
      prod = null;
    }

    try {
      doCommand("release");
    }
    catch (Exception e) {
    }
    sessionId = null;
  }


  private static String getXML(String name) throws IOException {
    return Utils.readFile(name);
  }


      // sysdbProvider methods
  public void startup(sysdbProducer producer) {
  }


  public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue max) throws xactSysdbException, nativeSysdbException {
    return null;
  }


  public boolean check(sysdbProducer producer, sysdbAttr attr, attrValue new_value) throws xactSysdbException, nativeSysdbException {
    return check(attr.name(), new_value);
  }


  private boolean check(String name, attrValue new_value) throws xactSysdbException, nativeSysdbException {
    return true;
  }


  public void commit(sysdbProducer producer, sysdbAttr attr, attrValue new_value) throws xactSysdbException, nativeSysdbException {
    String var = attr.name();
    String cmd = new_value.str();
    String msg = null;
    Debug.log(this, 3, sessionId + ": Got command: " + cmd);
    if (atraceLog.if_trace(tRef, T_COMMIT)) {
      atraceLog.log_str(tRef, sessionId + ": " + var + "," + cmd, M_CMD);
    }
    if (cmd.equalsIgnoreCase("sendNextBinaryChunk")) {
      sendBinary();
    }
  }
}
