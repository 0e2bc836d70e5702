package com.cisco.aesop.smtp;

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
 * Serves the fax session info in chunks. Each commit of doCmd "sendNextSessionInfo" writes the
 * next chunk into binaryValue, and an "EOF" error with code 100 marks the end.
 */
public class SysdbSessionNode implements sysdbProvider
{
    private sysdbProducer prod = null;

    private boolean handleRequests = false;

    private byte[] binary; /* serialized sysdb object to be sent out */

    private int binaryPos = 0; /* sysdb object position */

    private static final int MAX_OBJECT_SIZE = 1024; /* Max object chunk size in bytes. */

    private String sessionDir = null;

    /* Create a sysdb session node */
    protected SysdbSessionNode(String sessionDir) throws SmtpException
    {
        try {
            this.sessionDir = sessionDir;
            prod = new sysdbProducer(sessionDir);
            String node = Utils.readFile("com/cisco/aesop/smtp/SessionNode.xml");
            prod.node_attach(node);
            prod.node_handle("Request", this, "SMTP");
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SmtpException("Error creating sysdb smtp session node", e);
        }
    }

    public void startup(sysdbProducer n)
     {
         handleRequests = true;
     }

    public attrValue get(sysdbProducer n, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException
    {
        return null;
    }

    public boolean check(sysdbProducer n, sysdbAttr attr, attrValue val)
        throws xactSysdbException, nativeSysdbException
    {
        return true;
    }

    public void commit(sysdbProducer n, sysdbAttr attr, attrValue val) throws
        xactSysdbException, nativeSysdbException
    {
        // The command value is matched ignoring case, but the attribute name must match exactly.
        if (attr.name().equals("doCmd") && val.str().equalsIgnoreCase("sendNextSessionInfo"))
            sendBinary();
    }

    /**
     * Called when the session is released: it detaches the node, removes the directory, then
     * releases the producer.
     */
    public void delete()
        throws nativeSysdbException
    {
        prod.node_detach();
        prod.rmdir();
        prod.relse();
    }

    /*
     * Send the binary object using sysdb transaction. The binary is
     * serialized only when the first chunk is sent out.
     * @throws xactSysdbException if the EOF is reached
     * @return true if the operation is successful. otherwise false.
     */
    private boolean sendBinary() throws xactSysdbException
    {
        int chunkLength = 0;
        // The object is serialized once per node, so every chunk comes from the same snapshot.
        if (binary == null) {
            try {
                // A failure here is ignored and leaves binary null, so the first request already
                // reports EOF.
                binary = serialize(SmtpReceiverThread.getFaxSessionInfo());
            }catch(Exception e) {}
        }
        // binary and binaryPos are never reset, so once EOF is reached every later request also
        // throws EOF.
        if (binary == null || binaryPos >= binary.length) {
            // throw EOF exception if the end of the object is reached.
            throw new xactSysdbException("EOF", 100);
        }
        else {
            boolean r = true;
            chunkLength = binary.length - binaryPos;
            // For example, 600 bytes go out in one set. 2500 bytes go out as 1024, 1024 and 452,
            // and the fourth request gets EOF.
            if (binaryPos == 0 && chunkLength <= MAX_OBJECT_SIZE) {
                // Use the entire object if it's small enough. 
                r = setBinaryValue(binary);
            }
            else {
                // Break the object into chunks
                if (chunkLength > MAX_OBJECT_SIZE)
                    chunkLength = MAX_OBJECT_SIZE;

                byte [] chunk = new byte[chunkLength];
                System.arraycopy(binary, binaryPos, chunk, 0, chunkLength);
                r = setBinaryValue(chunk);
            }
            // The position advances only when setBinaryValue succeeds, so a failed chunk is
            // sent again on the next request.
            if (r)
                binaryPos = binaryPos + chunkLength;
            return r;
        }
    }

    /*
     * Set the value of the binaryValue attribute in sysdb.
     * @return false if there is a sysdb exception; otherwise, true.
     */
    private boolean setBinaryValue(byte[] chunk)
    {
        sysdbDir     root = null;
        sysdbAttr myAttr = null;
        try {
            // A fresh directory handle is opened for each chunk and released in finally whatever
            // the outcome.
            root = new sysdbDir(sessionDir);
            myAttr = new sysdbAttr(root, "SessionNode", "binaryValue");
            myAttr.set(new attrValue(chunk));
        }
        catch (sysdbException e)
        {
            e.printStackTrace();
            return false;
        }
        finally {
            try { if (root != null) root.relse(); } catch (Exception e) {}
            try { if (myAttr != null) myAttr.relse(); } catch (Exception e) {}

        }
        return true;
    }

    /* Return the serialized bytes of the specified object. */
    protected static byte[] serialize(Object object) throws Exception
    {
        byte [] props = null;
        // This is the initial buffer capacity only; the stream grows past it as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(MAX_OBJECT_SIZE);
        ObjectOutputStream oout = new ObjectOutputStream(out);
        try {
            // A writeObject failure is printed and passed on to the caller.
            oout.writeObject(object);
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        oout.flush();
        oout.close();
        out.close();
        oout = null;
        props = out.toByteArray();
        out = null;
        return props;
    }
}
/**
 * A sysdb session node for the smtp sysnode.
 * Sends the serialized fax session info in chunks.
 *
 * @see SmtpService
 */ // vi: set ts=4 sw=4 :
