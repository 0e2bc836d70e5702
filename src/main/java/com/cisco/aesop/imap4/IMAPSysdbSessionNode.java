/*
 * Provides one client's session directory in sysdb and streams a serialized snapshot of IMAP
 * session information through it in chunks. IMAPSysdbRequestNode creates one of these per
 * getSession and calls delete on release. Each committed doCmd of sendNextSessionInfo calls
 * sendBinary, which serializes Imap4ServerConnectionHandlerImpl.getSessionInfo() on first use.
 * Each call then writes the next chunk of at most MAX_OBJECT_SIZE bytes into the SessionNode
 * binaryValue attribute of the same directory. binary and binaryPos carry the stream state between
 * calls, and once every byte is sent the next request fails with an EOF transaction error.
 */
package com.cisco.aesop.imap4;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * IMAPSysdbSessionNode
 * Runtime sysdb IMAP session node
 */
public class IMAPSysdbSessionNode implements sysdbProvider {

  private sysdbProducer prod = null;
  private boolean handleRequests = false;
  /**
   * Serialized snapshot, built on the first successful send and reused for every later chunk of
   * this session.
   */
  private byte[] binary = null;
  /**
   * Offset of the next unsent byte in binary.
   */
  private int binaryPos = 0;
  /**
   * Largest chunk written to binaryValue in one request.
   */
  private final static int MAX_OBJECT_SIZE = 1024;
  private String sessionDir = null;
  
  /**
   * Constructor
   * @exception IMAPException  create session error
   */
  protected IMAPSysdbSessionNode(String dir) throws IMAPException {
    try {
      sessionDir = dir;
      prod = new sysdbProducer(dir);
      String schemaStr = Utils.readFile("com/cisco/aesop/imap4/SessionNode.xml");
      prod.node_attach(schemaStr);
      // Registers this object for the Request node of this session's directory.
      prod.node_handle("Request", this, "IMAP");
    } catch (Exception e) {
      e.printStackTrace();
      throw new IMAPException("Error creating sysdb imap session node", e);
    }
  }

  /**
   * @see com.cisco.aesop.sysdb.sysdbProvider#startup(com.cisco.aesop.sysdb.sysdbProducer)
   */
  public void startup(sysdbProducer prod) {
    handleRequests = true;
  }

  /**
   * @see com.cisco.aesop.sysdb.sysdbProvider#get(com.cisco.aesop.sysdb.sysdbProducer, 
   *                                              com.cisco.aesop.sysdb.sysdbAttr, 
   *                                              com.cisco.aesop.sysdb.attrValue)
   */
  public attrValue get(sysdbProducer prod, sysdbAttr attr, attrValue val)  throws xactSysdbException, nativeSysdbException {
    return  null;
  }

  /**
   * @see com.cisco.aesop.sysdb.sysdbProvider#check(com.cisco.aesop.sysdb.sysdbProducer, 
   *                                                com.cisco.aesop.sysdb.sysdbAttr, 
   *                                                com.cisco.aesop.sysdb.attrValue)
   */
  public boolean check(sysdbProducer prod, sysdbAttr attr, attrValue val)  throws xactSysdbException, nativeSysdbException {
    boolean success = true;
    return(success);
  }

  /**
   * @see com.cisco.aesop.sysdb.sysdbProvider#commit(com.cisco.aesop.sysdb.sysdbProducer, 
   *                                                 com.cisco.aesop.sysdb.sysdbAttr, 
   *                                                 com.cisco.aesop.sysdb.attrValue)
   */
  public void commit(sysdbProducer prod, sysdbAttr attr, attrValue val)  throws xactSysdbException, nativeSysdbException {
    if (attr.name().equals("doCmd")){
      // The command string is matched without regard to case; other commands and attributes are
      // ignored.
      if (val.str().equalsIgnoreCase("sendNextSessionInfo")) {        
        sendBinary();
      }
    }
  }
  
  /**
   * The node is detached before its directory is removed, and the producer is released last.
   */
  public void delete() throws nativeSysdbException {
    prod.node_detach();
    prod.rmdir();
    prod.relse();
  }
  
  private boolean sendBinary() throws xactSysdbException {    
    // If serialization fails, binary stays null, so the next request tries again, and while it
    // keeps failing each request ends in EOF.
    if (binary == null) {
      try {  
        Object sessionInfo = Imap4ServerConnectionHandlerImpl.getSessionInfo();
        binary = serialize(sessionInfo);
      } catch(Exception e) {
        // Ignore an exception and send as if no session exist
      }
    }
    
    // Example with 2500 bytes: the first call sends bytes 0 to 1023, the second 1024 to 2047, the
    // third the last 452, and a fourth throws EOF; an 800-byte result goes out whole in one call.
    if ( (binary != null) && (binaryPos < binary.length) ) {
      int len = binary.length - binaryPos;
      boolean retVal = false;
      
      // A first chunk that already fits is sent as the array itself, without copying.
      if ( (binaryPos == 0) && (len <= MAX_OBJECT_SIZE))
        retVal = setBinaryValue(binary);
      else {
        if (len > MAX_OBJECT_SIZE)
          len = MAX_OBJECT_SIZE;
        
        byte[] segment = new byte[len];
        System.arraycopy(binary, binaryPos, segment, 0, len);
        retVal = setBinaryValue(segment);
      }
      // The offset advances even when setBinaryValue returned false, so a failed chunk is not
      // resent.
      binaryPos += len;      
      return(retVal);
    }
    else {
      // Reaching the end, or having nothing serialized, is reported as an xactSysdbException with
      // message EOF and code 100.
      throw new xactSysdbException("EOF", 100);
    }
  }
  
  private boolean setBinaryValue(byte[] segment) {
	  sysdbDir dir = null;
	  sysdbAttr attr = null;

    try {
      // Fresh handles on this session's directory are opened for each chunk; both are released in
      // finally, each inside its own try so that a failure in one release does not skip the other.
      dir = new com.cisco.aesop.sysdb.sysdbDir(sessionDir);
      attr = new com.cisco.aesop.sysdb.sysdbAttr(dir, "SessionNode", "binaryValue");
      attr.set(new attrValue(segment));
    } catch (sysdbException e) {
      e.printStackTrace();
      // A sysdb failure is printed and turned into false rather than thrown.
      return(false);
    } finally { 
      try { if (dir  != null) dir.relse(); } catch(Exception e) {}
      try { if (attr != null) attr.relse(); } catch(Exception e) {}
    }
    return(true);
  }
  
  /**
   * Serialize an object to a byte array
   * @param obj          object to serialize
   * @return byte array representing object
   * @exception any error
   */
  protected static byte[] serialize(Object obj) throws Exception {
    // 1024 is only the starting capacity; the buffer grows as needed.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    try { 
      oos.writeObject(obj);    
    } catch (Exception ex) {
      // The object graph is not fully serializable; the error is printed
      // and whatever was written so far is returned
      ex.printStackTrace();
    }
    // Flushing and closing push the object stream's buffered bytes into baos, which must happen
    // before toByteArray, or the tail of the data would be missing.
    oos.flush();
    oos.close();   
    baos.close();
    oos = null;
    byte[] serializedObj = baos.toByteArray();
    baos = null;    
    return serializedObj;
  }
  
}
