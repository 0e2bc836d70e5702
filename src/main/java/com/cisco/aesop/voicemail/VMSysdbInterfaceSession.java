/*
 * Serves one voicemail client session as a sysdb provider. The constructor creates a node named
 * after the session id and registers this object as its "DoQuery" handler, so each value written
 * to the node's cmd attribute reaches commit, which dispatches on the command name. Command
 * arguments are read from Params/value1..valueN, and short results are written back to
 * Result/value1..value5. Larger results are serialized and streamed 1024 bytes at a time through
 * Binary/binaryValue. Across commands the session keeps cached messages, recipient lists and open
 * database connections in one map, so a client must create or load a message before editing,
 * recording, playing or sending it, and must issue "release" to free whatever is still held.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.UserImpl;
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
import java.sql.ResultSet;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.TreeMap;

public class VMSysdbInterfaceSession implements sysdbProvider
{
	/**
	 * Initial capacity of the serialization buffer only; the stream grows past it, so it limits
	 * nothing.
	 */
	private static final int MAX_OBJECT_SIZE = 1000;
    /**
     * Producer that owns this session's sysdb node; it is created once in the constructor.
     */
    private sysdbProducer prod = null;
    /**
     * Set to true by startup and false until the producer calls it.
     */
    private boolean handleRequests = false;
    // The sysdb node path for this session.
    String sessionId = null;
    // Buf which holds the byte[] to be written to sysdb
    byte[] binary = null;
    // The next bit of 'binary' to be written.
    int binaryPos = 0;

    /**
     * Per-session state shared by all commands and keyed three ways: a message id string maps to
     * its Message, msgId + "_recips" maps to a LinkedList of recipient strings, and an Integer
     * large-object OID maps to the VMDatabase holding that object open. Entries persist between
     * commands until a command removes them or "release" clears the map.
     */
    private HashMap variables = new HashMap();
	/**
	 * Static UTC calendar shared by every session, so the formatter below renders times in UTC
	 * whatever the JVM's default zone is.
	 */
	private static Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by all sessions, which is
	 * why each use of it below is wrapped in synchronized (sdf).
	 */
	private static SimpleDateFormat sdf =
		new SimpleDateFormat("dd-MMM-yy HH:mm:ss z");
	static {
		// Binds the shared formatter to the UTC calendar once, when the class loads.
		sdf.setCalendar(cal);
	}

	/**
	 * Constructor
	 * Creates a sysdb node for this session under the Voicemail interfaces
	 * node, named by the SMID.
	 *
	 * @throws VMException  if there's an error creating the node.
	 */
    protected VMSysdbInterfaceSession(String smid) throws VMException
    {
        System.out.println("Creating sysdb node for session id: " + smid);
        // The node path is one child per session under the interfaces directory, so the smid alone
        // decides which node this session owns.
        sessionId = "/sw/apps/Voicemail/interfaces/" + smid;
        try {
            prod = new sysdbProducer(sessionId);
            // The node definition is read from the XML resource and attached before any handler is
            // registered.
            prod.node_attach(getXML("com/cisco/aesop/voicemail/InterfaceSession.xml"));
            // Registers this object as the provider for the node's "DoQuery" handler, so the
            // sysdbProvider callbacks below are invoked for it; the third argument is a
            // per-session tag built from the smid.
            prod.node_handle("DoQuery", this, "VmInt" + smid);
        }
        catch (Exception e) {
            // Any failure, whether unreadable XML or a sysdb error, is wrapped, so callers see
            // only VMException and no session object is produced.
            throw new VMException("Error creating sysdb mailbox node", e);
        }
    }

    /**
     * Get the contents of file 'path' as a string to use as xml for this
     * sysdb session node.
     * @param path relative path to the xml file.
     * @return contents of the file.
     * @throws IOException if there is an error reading the file.
     */
    private static String getXML(String path) throws IOException
    {
        // Delegates to Utils.readFile; an IOException there propagates to the constructor, which
        // wraps it.
        return Utils.readFile(path);
    }



    /**
     * Tells whether this sysdb session is ready to act on commands or not
     * (Inherited from sysdbProvider)
     * @param producer
     */
    public void startup(sysdbProducer producer)
    {
        // This is the only effect of startup; the producer argument is ignored.
        handleRequests = true;
    }

    /**
     * Get the current sysdb value for the command string (Inherited from
     * sysdbProvider)
     * @param producer
     * @param attr
     * @param value
     * @throws xactSysdbException
     * @throws nativeSysdbException
     * @return the attrValue
     */
    public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue value)
        throws xactSysdbException, nativeSysdbException
    {
        String name = attr.name();
        // Only the cmd attribute can be read, and reading it always yields an empty string, so a
        // command written earlier is never echoed back. The name is compared case-insensitively
        // but, unlike check, it is not trimmed.
        if (name.equalsIgnoreCase("cmd")) {
            return new attrValue("");
        }
        // Any other attribute name is rejected with error index 5; the message is that entry's
        // text followed by the name.
        throw new xactSysdbException(VMSysdbError.Text[5] + name, 5);
    }

    /**
     * Check a command against its value. Only the "cmd" attribute is
     * accepted. (Inherited from sysdbProvider)
     * @param producer
     * @param attr
     * @param value
     * @throws xactSysdbException
     * @throws nativeSysdbException
     * @return boolean
     */
    public boolean check(sysdbProducer producer, sysdbAttr attr,
        attrValue value) throws xactSysdbException, nativeSysdbException
    {
        // Delegates to the private overload using the name alone; the value is not inspected.
        return check(attr.name(), value);
    }

    /**
     * Accept only the "cmd" attribute.
     */
    private boolean check(String name, attrValue value)
        throws xactSysdbException, nativeSysdbException
    {
        // The name is trimmed and compared case-insensitively, so " CMD " passes. The value is
        // never validated here, so an unknown command is rejected only later, by commit.
        if (!name.trim().equalsIgnoreCase("cmd")) {
            throw new xactSysdbException(VMSysdbError.Text[5] + name, 5);
        }
        return true;
    }

    /**
     * This is where the real work gets done.  Given a command and a value
     * do something with it.
     * @param producer
     * @param attr
     * @param value
     * @throws xactSysdbException
     * @throws nativeSysdbException
     */
    public void commit(sysdbProducer producer, sysdbAttr attr,
        attrValue value) throws xactSysdbException, nativeSysdbException
    {
        // The attribute name is used only for tracing; the command itself comes from the written
        // value.
        String name = attr.name();
        String cmd = value.str();
        Object o = null;


        // Tracing is guarded so that the log string is built only when the commit trace level is
        // enabled.
        if (atraceLog.if_trace(VMSysdbAgent.tRef,VMSysdbAgent.T_COMMIT))
        {
            atraceLog.log_str(VMSysdbAgent.tRef, sessionId  + ": " + name,
                VMSysdbAgent.M_COMMIT);
        }
        // release frees every connection the session still holds, empties the map and then hands
        // the session id to VMSysdbInterface.release. After it, any command on an old message id
        // fails with error 3.
        if (cmd.equalsIgnoreCase("release")) {
            // Release held resources
            // Close any open large objects
            Collection vars = variables.values();
            if (vars != null) {
                Iterator varsIt = vars.iterator();
                // Keys are collected here and removed after the loop, because removing entries
                // from the HashMap while iterating its values view would throw
                // ConcurrentModificationException.
                LinkedList toRemove = new LinkedList();
                while (varsIt.hasNext()) {
                    o = varsIt.next();
                    if ((o instanceof Message)) {
                        // For each cached message, the connection (if any) is found under its OID
                        // as an Integer key. The large object is closed before the connection goes
                        // back to the pool.
                        int oid = ((Message)o).getMessageOID();
                        VMDatabase db = (VMDatabase)variables.get(new Integer(oid));
                        if (db != null) {
                            db.closeLargeObject();
                            // Release db connection
                            VMDatabase.freeObject(db);
                            toRemove.add(new Integer(oid));
                        }
                    }
                }
                while (toRemove.size() > 0) {
                    variables.remove(toRemove.removeFirst());
                }
                // This second pass reaches connections whose message is no longer in the map, for
                // example after removeMessage, which the first pass cannot find through a
                // message's OID.
                vars = variables.values();
                if (vars != null) {
                    Iterator freeIt = vars.iterator();
                    while (freeIt.hasNext()) {
                        o = freeIt.next();
                        // These connections are freed but not removed one by one; the clear below
                        // drops their entries.
                        if (o instanceof VMDatabase) {
                            VMDatabase db = (VMDatabase)o;
                            db.closeLargeObject();
                            VMDatabase.freeObject(db);
                        }
                    }
                }
            }
            // Clear the HashMap variables
            variables.clear();
            // The map is already empty when the session id is handed on, so nothing left in it
            // refers to a freed connection.
            VMSysdbInterface.release(sessionId);
            Debug.log(this, 3, sessionId + ": Freed session "
                + sessionId);
        }

        else if (cmd.equalsIgnoreCase("createMessage")) {
            // Refused outright while voicemail is disabled, before any argument is read.
            if (MailboxManager.isVMDisabled()) {
                throw new xactSysdbException("VM System disabled", 99);
            }

            // Params: value1 is the id (empty means generate one), value2 the sender, value3 the
            // time in epoch milliseconds, value4 a large-object OID (0 means none) and value5 the
            // length.
            String[] values = getValues(5);
            // Get data required by constructor
            String msgId = values[0];
            // Create an id if not passed
            if (msgId.length() == 0) {
                msgId = Message.getUniqueId();
            }
            Debug.log(this, 3, sessionId
                + ": messageId: " + msgId);
            // Make sure this is a unique id
            if (((Message)variables.get(msgId)) != null) {
                // An id already cached in this session is rejected with error 3; ids that exist
                // only in the database are not checked here.
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }

            // Get the Sender, MessageTime and MessageOID from arguments
            String sender = values[1];
            // These parses are not caught, so a non-numeric time, OID or length throws
            // NumberFormatException out of commit and nothing is stored.
            long longTime = Long.parseLong(values[2]);
            int messageOid = Integer.parseInt(values[3]);
            int length = Integer.parseInt(values[4]);

            Message msg = null;
            // If an oid is passed, create the database entry
            if (messageOid != 0) {
                VMDatabase db = null;
                try {
                    db = VMDatabase.getObject();
                    // Looks up a message with this id in the database on the pooled connection.
                    msg = Message.getMessage(db, db.getStatement(), msgId);
                    // If the message exists and its use count can be incremented, the existing row
                    // is reused and the passed large object is deleted; a failed delete is
                    // ignored.
                    if ((msg != null) && (msg.incUseCount(db))) {
                        // Just delete the large object
                        try {
                            db.deleteLargeObject(messageOid);
                        }
                        catch (VMException e) {
                        }
                    }
                    else {
                        // Create the new message
                        msg = new Message(msgId, messageOid,
                            sender, 1, length);
                        msg.setMessageTime(new Date(longTime));
                        // The new message's length is compared with the system free space before
                        // anything is inserted. If it does not fit, the large object is deleted
                        // and the VMException is turned into error 99 by the catch below.
                        if (msg.getLength() >
                            Mailbox.getSystemFreeSpaceSecs())
                        {
                            // Delete the large object
                            db.deleteLargeObject(messageOid);
                            throw new VMException("VM System full");
                        }
                        String messageTime;
                        // The time is rendered in UTC by the shared formatter while holding its
                        // lock.
                        synchronized (sdf) { messageTime = sdf.format(new Date(longTime)); }
                        // The row id is "OID_" followed by the OID number, so OID 4711 gives
                        // 'OID_4711'. Apart from the OID, the length, the time in milliseconds,
                        // its formatted form and the current time, every value is a literal.
                        db.execute("insert into vm_message values('OID_" +
                            messageOid + "'," +
                            1 + "," +
                            1 + "," +
                            "'" + "Unknown" + "'," +
                            "false" + "," +
                            "false" + "," +
                            0 + "," +
                            length + "," +
                            longTime + "," +
                            "null" + "," +
                            messageOid + "," +
                            "'" + messageTime + "'," +
                            0 + "," +
                            System.currentTimeMillis() + "," +
                            "0" + "," +
                            "0" + "," +
                            "false" + "," +
                            0 +
                            ");");
                        // Commits only after the insert has succeeded; any exception before this
                        // point is rolled back by the catch.
                        db.commit();
                    }

                }
                catch(Exception e) {
                    // Any failure, including the full-system VMException, is rolled back and
                    // surfaces as error 99 carrying the original message.
                    e.printStackTrace();
                    if (db != null) {
                        db.rollback();
                    }
                    throw new xactSysdbException(e.getMessage(), 99);
                }
                finally {
                    if (db != null) {
                        // The connection is always returned to the pool here, so createMessage
                        // never leaves a connection in the map.
                        VMDatabase.freeObject(db);
                    }
                }
            }
            // If no oid passed, just create an empty message
            else {
                // With a zero OID the message exists only in memory and no database work is done;
                // openAudioWrite accepts exactly such a message.
                msg = new Message(msgId);
                msg.setSender(sender);
                msg.setMessageTime(new Date(longTime));
            }
            // Put it in the HashMap
            if (msg != null) {
                // Cached under the final id, so a generated id also works in later commands.
                variables.put(msgId, msg);
            }
            // Send back the messageId
            // It may have been made up, not passed!!
            setValues(msgId);
        }

        else if (cmd.equalsIgnoreCase("insertDB")) {
            // Get the messageId passed
            String[] values = getValues(1);
            String msgId = values[0];
            Debug.log(this, 3, sessionId + ": messageId: " + msgId);
            // The message must already be cached. It is written with Message.insert on a fresh
            // pooled connection and committed as one transaction.
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // Call Message.insert(...)
            VMDatabase db = null;
            try {
                db = VMDatabase.getObject();
                msg.insert(db);
                db.commit();
            }
            catch(VMException e) {
                if (db != null) {
                    db.rollback();
                }
                // Only VMException is caught: it is rolled back and becomes error 99, and the
                // finally block returns the connection either way.
                throw new xactSysdbException(e.getMessage(), 99);
            }
            finally {
                if (db != null) {
                    VMDatabase.freeObject(db);
                }
            }
        }

        else if (cmd.equalsIgnoreCase("removeMessage")) {
            // Get the messageId passed
            String[] values = getValues(1);
            String msgId = values[0];
            // Remove it from the hash map
            // Don't worry if it isn't there
            variables.remove(msgId);
        }

        else if (cmd.equalsIgnoreCase("getMessageInfo")) {
            // Get the messageId passed
            String[] values = getValues(1);
            String msgId = values[0];
            Debug.log(this, 3, sessionId + ": messageId: " + msgId);
            // Falls back to the database when the message is not cached, and caches what it finds,
            // so getMessageInfo1 and later edits can use it.
            Message curMsg = (Message)variables.get(msgId);
            if (curMsg == null) {
                // Message not in memory
                // Get info from database
                curMsg = Message.getMessage(msgId);
                if (curMsg == null) {
                    throw new xactSysdbException(VMSysdbError.Text[3]
                        + " messageId: " + msgId, 3);
                }
                // Add to messages if necessary
                variables.put(msgId, curMsg);
            }
            // Retrieve just the info necessary
            AesopEntity entity = curMsg.getSenderAddress().getEntity();
            String senderE164 = "";
            if (entity != null) {
                if (entity instanceof UserImpl) {
                    senderE164 = ((UserImpl)entity).getPrimaryE164Number();
                }
            }
            // Returns five values as strings: type, sender, time in milliseconds, OID and the
            // sender's E.164 number.
            setValues(Integer.toString(curMsg.getType()),
                curMsg.getSender(), Long.toString(curMsg.getLongTime()),
                Integer.toString(curMsg.getMessageOID()), senderE164);
        }

        // Second phase of getMessageInfo
        // Can't exceed the 5 return values limit
        else if (cmd.equalsIgnoreCase("getMessageInfo1")) {
            // Get the messageId passed
            String[] values = getValues(1);
            String msgId = values[0];
            // Unlike getMessageInfo, this does not consult the database, so it must follow
            // getMessageInfo, or another command that caches the message, for the same id.
            Message curMsg = (Message)variables.get(msgId);
            if (curMsg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // Retrieve just the data necessary
            setValues((curMsg.isUrgent() ? "true" : "false"),
                (curMsg.isPrivate() ? "true" : "false"),
                (curMsg.getAttachment() == null ? "" :
                    curMsg.getAttachment().getMsgId()),
                Long.toString(curMsg.getEndTime()),
                Long.toString(curMsg.getStartTime()));
        }

        else if (cmd.equalsIgnoreCase("setMsgId")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            // Set this to something else
            String newId = values[1];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // The Message is renamed and re-keyed under the new id; its recipient list stays under
            // the old "_recips" key.
            msg.setMsgId(newId);
            variables.put(newId, msg);
            variables.remove(msgId);
        }

        else if (cmd.equalsIgnoreCase("setMsgType")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            // Set this to something else
            int type = 1;
            try {
                // A non-numeric type falls back to 1. The lookup comes after parsing, so an
                // unknown id still fails with error 3.
                type = Integer.parseInt(values[1]);
            }
            catch(NumberFormatException e) {
                // use default
            }
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            msg.setType(type);
        }

        else if (cmd.equalsIgnoreCase("setSender")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            // Set this to something else
            String sender = values[1];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // Only the cached message changes; neither this command nor the other set commands
            // write anything to the database.
            msg.setSender(sender);
        }

        else if (cmd.equalsIgnoreCase("setMsgTime")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            // Set this to something else
            long longTime = System.currentTimeMillis();
            try {
                // An empty or unparsable value2 leaves the time at now.
                longTime = Long.parseLong(values[1]);
            }
            catch(NumberFormatException e) {
                // use default
            }
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            msg.setMessageTime(new Date(longTime));
        }

        else if (cmd.equalsIgnoreCase("setMsgUrgent")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            // Set this to something else
            boolean urgent = (values[1].equalsIgnoreCase("true"));
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            msg.setUrgent(urgent);
        }

        else if (cmd.equalsIgnoreCase("setCallingNumber")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            // Set this to something else
            String callingNumber = values[1];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // Stored exactly as given; its format is not checked.
            msg.setCallerPhoneNumber(callingNumber);
        }

        else if (cmd.equalsIgnoreCase("setCallerName")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            // Set this to something else
            String callerName = values[1];
            Debug.log(this, 3, sessionId + ": " + "messageId="+msgId+", callerName="+callerName);
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // Like the other setters, this needs the message to be cached already, or it fails
            // with error 3.
            msg.setCallerName(callerName);
        }

        else if (cmd.equalsIgnoreCase("setMsgSensitive")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            // Set this to something else
            boolean sensitive = (values[1].equalsIgnoreCase("true"));
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // The sensitive flag is stored as the message's private flag, the same flag that
            // getMessageInfo1 reports second.
            msg.setPrivate(sensitive);
        }

        else if (cmd.equalsIgnoreCase("setMsgStartTime")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // Here the id is checked before the time is parsed; an unparsable time becomes now.
            long longTime = System.currentTimeMillis();
            try {
                longTime = Long.parseLong(values[1]);
            }
            catch(NumberFormatException e) {
                // use default
            }
            msg.setStartTime(longTime);
        }

        else if (cmd.equalsIgnoreCase("setMsgEndTime")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // An unparsable or empty end time becomes Long.MAX_VALUE, so the message has no end.
            long longTime = Long.MAX_VALUE;
            try {
                longTime = Long.parseLong(values[1]);
            }
            catch(NumberFormatException e) {
                // use default
            }
            msg.setEndTime(longTime);
        }
        
        else if (cmd.equalsIgnoreCase("setNdrReason")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            // ndrReason defaults to 0 when value2 is not an integer.
            int ndrReason = 0;
            try {
                ndrReason = Integer.parseInt(values[1]);
            }
            catch(NumberFormatException e) {
                // use default
            }
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            msg.setNdrReason(ndrReason);
        }

        else if (cmd.equalsIgnoreCase("openAudioRead")) {
            // Get the messageId passed
            String[] values = getValues(1);
            String msgId = values[0];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }

            // Stays 0 until the OID is read, so the catch removes a map entry only when one could
            // have been added.
            int messageOid = 0;
            VMDatabase db = null;
            try {
                messageOid = msg.getMessageOID();
                Debug.log(this, 3, sessionId + ": Message OID: " + messageOid);
                // Check whether we have a db already for this Message
                db = (VMDatabase)variables.get(new Integer(messageOid));
                if (db == null) {
                    // Get a db for this Message
                    db = VMDatabase.getObject();
                    variables.put(new Integer(messageOid), db);
                }
                // The large object stays open on this connection for later readAudio and
                // rewindAudio calls, until closeAudio or release frees it.
                db.openLargeObject(messageOid);
                // All's well
            }
            catch(VMException e) {
                // Keep the Message itself; it may be needed in other calls
                if (messageOid != 0) {
                    // On failure the OID mapping and its connection are dropped, but the Message
                    // entry is kept.
                    variables.remove(new Integer(messageOid));
                }
                if (db != null) {
                    VMDatabase.freeObject(db);
                    String dummy = null;
                }
                throw new xactSysdbException(e.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("openAudioWrite")) {
            // Get the messageId passed
            String[] values = getValues(1);
            String msgId = values[0];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // Only a message with no audio yet (OID 0, as created by createMessage without an OID)
            // can be recorded into; any other OID is rejected with error 3.
            int messageOid = msg.getMessageOID();
            if (messageOid != 0) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageOid: " + messageOid, 3);
            }
            VMDatabase db = null;
            try {
                db = VMDatabase.getObject();
                // Create the large object object
                messageOid = db.createLargeObject();
                String messageTime;
                // The message time is formatted in UTC while holding the shared formatter's lock.
                synchronized (sdf) { messageTime = sdf.format(msg.getMsgTime()); }
                // Inserts row "OID_<oid>" with the size column at 0; closeAudio fills in the real
                // size and length when it is given a nonzero size.
                db.execute("insert into vm_message values('OID_" +
                    messageOid + "'," +
                    1 + "," +
                    1 + "," +
                    "'" + "Unknown" + "'," +
                    "false" + "," +
                    "false" + "," +
                    0 + "," +
                    0 + "," +
                    msg.getLongTime() + "," +
                    "null" + "," +
                    messageOid + "," +
                    "'" + messageTime + "'," +
                    System.currentTimeMillis() +
                    ");");
                Debug.log(this, 3, sessionId + ": Created message OID: " + messageOid);
                // The message now carries the new OID, and the connection is stored under that OID
                // so that writeAudio, rewindAudio and closeAudio can find it.
                msg.setMessageOID(messageOid);
                // Put the db Object into the variables HashMap with key = messageOid
                variables.put(new Integer(messageOid), db);
            }
            catch(VMException e) {
                // Cleanup closes the large object, rolls back and frees the connection. If
                // createLargeObject itself failed, messageOid is still 0 and the removal targets
                // key 0.
                e.printStackTrace();
                if (db != null) {
                    Debug.log(this, 3, sessionId + ": openAudioWrite: freeing db connection!!!");
                    db.closeLargeObject();
                    db.rollback();
                    // Release db connection
                    VMDatabase.freeObject(db);
                    variables.remove(new Integer(messageOid));
                    Object dummy = null;
                }
                throw new xactSysdbException(e.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("writeAudio")) {
            // Get the messageId passed
            String[] values = getValues(1);
            String msgId = values[0];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }

            int messageOid = 0;
            VMDatabase db = null;
            try {
                messageOid = msg.getMessageOID();
                Debug.log(this, 3, sessionId + ": Message OID: " + messageOid);
                // Requires an earlier open: an OID of 0, or no stored connection, throws before
                // anything is read from sysdb.
                if (messageOid == 0) {
                    throw new xactSysdbException(VMSysdbError.Text[3]
                        + " messageOid: " + messageOid, 3);
                }
                // Check whether we have a db already for this Message
                db = (VMDatabase)variables.get(new Integer(messageOid));
                if (db == null) {
                    throw new xactSysdbException("No database session for oid: " +
                        messageOid);
                }
                // The bytes to append are taken from the node's Binary/binaryValue attribute;
                // getBinaryValue yields null when that value is empty or cannot be read.
                byte buf[] = getBinaryValue();
                db.writeLargeObject(buf);
            }
            catch(VMException e) {
                // A write failure ends the recording: the large object is closed, the transaction
                // rolled back, the connection freed and its map entry removed.
                e.printStackTrace();
                if (db != null) {
                    Debug.log(this, 3, sessionId + ": writeAudio: freeing db connection!!!");
                    db.closeLargeObject();
                    db.rollback();
                    // Release db connection
                    VMDatabase.freeObject(db);
                    variables.remove(new Integer(messageOid));
                   Object dummy = null;
                }
                throw new xactSysdbException(e.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("rewindAudio")) {
            // Get the messageId passed
            String[] values = getValues(1);
            String msgId = values[0];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }

            int messageOid = 0;
            VMDatabase db = null;
            try {
                messageOid = msg.getMessageOID();
                // Check whether we have a db already for this Message
                db = (VMDatabase)variables.get(new Integer(messageOid));
                if (db == null) {
                    throw new xactSysdbException(VMSysdbError.Text[3]
                        + "oid: " + messageOid, 3);
                }
                // Moves the open large object back to offset 0, so the next readAudio starts from
                // the beginning. It needs a connection from an earlier open.
                db.positionLargeObject(0);
            }
            catch(VMException e) {
                e.printStackTrace();
                if (db != null) {
                    Debug.log(this, 3, sessionId + ": rewindAudio: freeing db connection!!!");
                    db.closeLargeObject();
                    db.rollback();
                    // Release db connection
                    VMDatabase.freeObject(db);
                    variables.remove(new Integer(messageOid));
                   Object dummy = null;
                }
                throw new xactSysdbException(e.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("readAudio")) {
            // Get the messageId passed
            String[] values = getValues(2);
            String msgId = values[0];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                Debug.log(this, 3, sessionId + ": No message found for messageId: " +
                    msgId);
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }

            byte[] buf = null;
            int messageOid = 0;
            VMDatabase db = null;
            try {
                // Get the size of the interval
                int size = Integer.parseInt(values[1]);
                messageOid = msg.getMessageOID();
                Debug.log(this, 3, sessionId + ": Message OID: " + messageOid);
                // Check whether we have a db already for this Message
                db = (VMDatabase)variables.get(new Integer(messageOid));
                if (db == null) {
                    Debug.log(this, 3, sessionId + ": No database found for oid: " + messageOid);
                    throw new xactSysdbException(VMSysdbError.Text[3]
                        + " messageId: " + msgId, 3);
                }
                buf = new byte[size];
                // Each call continues from where the previous read stopped on the open large
                // object.
                int read = db.readLargeObject(buf);
                Debug.log(this, 3, sessionId + ": readAudio read: " + read);
                // Short reads are trimmed so the client sees exactly the bytes read: asking for
                // 1024 and getting 300 sends a 300-byte value. Unlike the write path, failures
                // here keep the connection open.
                if (read < size) {
                    byte buf1[] = new byte[read];
                    for (int i = 0; i < read; i++) {
                        buf1[i] = buf[i];
                    }
                    setBinaryValue(buf1);
                }
                else {
                    setBinaryValue(buf);
                }
            }
            catch(VMException e) {
                e.printStackTrace();
                throw new xactSysdbException(e.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("closeAudio")) {
            try {
                // Get the messageId passed
                String[] values = getValues(2);
                String msgId = values[0];
                // Get the size of the Message just created - could be 0
                int size = 0;
                try {
                    // value2 is the recorded size in bytes; a missing or non-numeric value means
                    // 0, which skips the database update.
                    size = Integer.parseInt(values[1]);
                }
                catch(NumberFormatException e) {
                    // Will use default of 0
                }
                Debug.log(this, 3, sessionId + ": message id: " + msgId + ", size: " + size);
                int messageOid = 0;

                Message msg = (Message)variables.get(msgId);
                if (msg == null) {
                    throw new xactSysdbException(VMSysdbError.Text[3]
                        + " messageId: " + msgId, 3);
                }

                messageOid = msg.getMessageOID();
                Debug.log(this, 3, sessionId + ": Message OID: " + messageOid);
                VMDatabase db = (VMDatabase)variables.get(new Integer(messageOid));
                // If no connection is stored for this OID, nothing was opened for this message and
                // the command does nothing further.
                if (db != null) {
                    // Just close the large object
                    db.closeLargeObject();
                    // Update the size and length of this message, using
                    // the codec rate of 8000/second
                    if (size != 0) {
                        try {
                            // Length is size / 8000 * 1000, rounded: 12000 bytes gives 1500, and
                            // 4001 gives round(500.125) = 500.
                            int length = Math.round((float)size /
                                (float)8000 * (float)1000);

                            // Updates the row named "OID_" plus the OID, which openAudioWrite or
                            // createMessage inserted.
                            db.execute("update vm_message set messagesize=" + size +
                                ",messagelength=" + length +
                                " where messageid='OID_" + messageOid + "';");
                            db.commit();
                        }
                        catch (VMException vme) {
                            // On update failure the connection is rolled back, freed and unmapped
                            // before the exception is rethrown, so the normal free below is not
                            // reached.
                            db.rollback();
                            VMDatabase.freeObject(db);
                            variables.remove(new Integer(messageOid));
                            throw vme;
                        }
                    }
                    // Release db connection
                    Debug.log(this, 3, sessionId + ": closeAudio: freeing db connection!!!");
                    // Either way the connection is freed and its map entry dropped, so any further
                    // read or write needs a new open.
                    VMDatabase.freeObject(db);
                    variables.remove(new Integer(messageOid));
                   Object dummy = null;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
                // An xactSysdbException raised above passes through unchanged; anything else
                // becomes error 99.
                if (e instanceof xactSysdbException) {
                    throw (xactSysdbException)e;
                }
                throw new xactSysdbException(e.getMessage(), 99);
            }
        }

        // Recipients are passed to a separate linked list in variables
        // using the master Message id, <msgId> + "_recips" as key
        else if (cmd.equalsIgnoreCase("addRecipients")) {
            // Get the messageId and recipients
            String[] values = getValues(5);
            String msgId = values[0];
            // Try to retrieve recipientlist from "variables"
            LinkedList recips = (LinkedList)variables.get(msgId + "_recips");
            if (recips == null) {
                // If it isn't there, create it
                recips = new LinkedList();
                variables.put(msgId + "_recips", recips);
            }
            // Add the recipients to the list
            for (int i = 1;i < 5; i++) {
                // Empty or null slots are skipped, so "a", "", "b", "" adds two recipients.
                // Duplicates are kept.
                if ((values[i] == null) || (values[i].length() == 0)) {
                    continue;
                }
                Debug.log(this, 3, sessionId + ": Adding recipient: " + values[i]);
                recips.add(values[i]);
            }
        }

        else if (cmd.equalsIgnoreCase("addAttachment")) {
            // Get the messageId
            String[] values = getValues(2);
            String msgId = values[0];
            // Get the current message
            Message curMessage = (Message)variables.get(msgId);
            if (curMessage == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }

            String attachId = values[1];
            Debug.log(this, 3, sessionId + ": attachId: " + attachId);
            // Both the message and the attachment must already be cached in this session.
            Message attachment = (Message)variables.get(attachId);
            if (attachment == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + "attachId: " + attachId, 3);
            }
            curMessage.addAttachment(attachment);
            // The free-space check uses the combined length after addAttachment has run.
            if (curMessage.getLength() >
                Mailbox.getSystemFreeSpaceSecs())
            {
                throw new xactSysdbException("VM System full", 99);
            }
        }

        else if (cmd.equalsIgnoreCase("messageSend")) {
            // Get the messageId, sender and cascadeTarget
            String[] values = getValues(5);
            // Arg1
            String msgId = values[0];
            Message msg = (Message)variables.get(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }

            // Arg2
            String sender = values[1];

            // Arg3
            String cascadeTarget = values[2];

            // Arg4
            boolean cascadeMsg = values[3].equalsIgnoreCase("true");

            // Arg5
            boolean ndr = values[4].equalsIgnoreCase("true");

            // Recipients collected by addRecipients
            LinkedList recips = (LinkedList)variables.get(msgId + "_recips");

            try {
                // The message is handed to MessageDeliveryThread.addJob; a VMException there
                // surfaces with error index 39 and the underlying message appended.
                MessageDeliveryThread.addJob(msg, recips, sender, cascadeTarget, cascadeMsg);
            }
            catch(VMException e) {
                throw new xactSysdbException(VMSysdbError.Text[39] +
                    e.getMessage(), 39);
            }
        }

        else if (cmd.equalsIgnoreCase("messageDelete")) {
            // Get the messageId passed
            String[] values = getValues(1);
            String msgId = values[0];

            VMDatabase db = null;
            try {
                db = VMDatabase.getObject();
                // Deletes by id in the database within one transaction. The session map is left as
                // it is, so a cached copy under the same id remains.
                Message.delete(db, msgId);
                db.commit();
            }
            catch(VMException ex) {
                if (db != null) {
                    db.rollback();
                }
                throw new xactSysdbException(ex.getMessage(), 99);
            }
            finally {
                if (db != null) {
                    VMDatabase.freeObject(db);
                }
            }
        }

        else if (cmd.equalsIgnoreCase("getBroadcastInfo")) {
            LinkedList infoList = new LinkedList();
            VMDatabase db = null;
            try {
            db = VMDatabase.getObject();
            // Selects every non-private message of type 50; a null ResultSet yields an empty list.
            ResultSet rset = db.query( "select * from vm_message where " +
                "messagetype=" + 50 +
                " and private='false';" );

                while ( (rset != null) && (rset.next()) ) {
                    VMBroadcastInfo vbi = new VMBroadcastInfo();
                    // (MessageId),(Sender's Address),(Size),(Start Time),(End time)
                    vbi.setMessageId( rset.getString("messageid") );
                    vbi.setSender( rset.getString("sender") );
                    vbi.setLength( rset.getInt("messagelength") );
                    vbi.setStartTime( rset.getLong("starttime") );
                    vbi.setEndTime( rset.getLong("endtime") );
                    infoList.add(vbi);
                }
            }
            catch(Exception exc) {
                // Any query or read error becomes error 99; the finally block frees the
                // connection.
                throw new xactSysdbException(exc.getMessage(), 99);
            }
            finally {
                if ( db != null ) {
                    VMDatabase.freeObject(db);
                }
            }

            try {
                // The whole list is serialized and its first chunk is sent at once; the client
                // fetches the rest with getNextBinaryChunk.
                binary = serialize(infoList);
                binaryPos = 0;
                sendBinary();
            }
            catch(Exception exc) {
                throw new xactSysdbException(exc.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("setBroadcastMessageTime")) {
            // Values: <messageid>, <column>, <time>
            // where column = starttime or endtime...
            String[] values = getValues(3);

            // Get messageId
            String msgId = values[0];
            Debug.log(this, 3, sessionId + ": messageId: " + msgId);
            // The message is read from the database, not from the session map.
            Message msg = Message.getMessage(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            // Only messages of type 50 can be changed; any other type fails with error index 34.
            if (msg.getType() != 50) {
                throw new xactSysdbException(VMSysdbError.Text[34]
                    + " messageId: " + msgId, 34);
            }
            // getColumn
            String column = values[1];
            Debug.log(this, 3, sessionId + ": setBroadcastMessageTime: " + column + ", " +
                msg.getStartTime() + ", " + System.currentTimeMillis());
            // A start time that already lies before now cannot be changed (error 35). This check
            // and the empty-value default below compare "starttime" case-sensitively, while the
            // column check further down ignores case.
            if ( column.equals("starttime") && (msg.getStartTime() < System.currentTimeMillis()) ) {
                throw new xactSysdbException( VMSysdbError.Text[35], 35 );
            }
            String newTime = values[2];
            Date date = null;
            long longTime = 0;
            if (newTime.length()>0) { // End Time may be empty (meaning MAX)
                // Parse in the local timezone
                String dateStr = null;
                try {
                    // A string shorter than five characters cannot hold HH:mm and fails with error
                    // 36.
                    dateStr = newTime.substring(0,5);
                }
                catch(IndexOutOfBoundsException e) {
                    throw new xactSysdbException( VMSysdbError.Text[36] + newTime, 36 );
                }
                // This local cal shadows the static UTC calendar, so parsing uses the JVM's
                // default time zone, unlike the UTC formatting in createMessage.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat dateSDF = new SimpleDateFormat();
                dateSDF.setTimeZone( cal.getTimeZone() );
                // Non-lenient parsing rejects out-of-range fields such as 25:00 or 12:61 instead
                // of rolling them over.
                dateSDF.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                dateSDF.applyPattern("HH:mm");
                // The first pass checks only the time of day, so a bad time is reported as error
                // 36 showing just those five characters.
                date = dateSDF.parse(dateStr, pos);
                int parsePos = pos.getErrorIndex();
                if ( (parsePos != -1) || (null == date) ) {
                    Debug.log(this, 3, sessionId + ": setBroadcastMessageTime: errIndex: " + parsePos);
                    throw new xactSysdbException( VMSysdbError.Text[36] + newTime.substring(0,5), 36 );
                }

                dateSDF.applyPattern("HH:mm yyyy-MM-dd");
                pos.setIndex(0);
                // The second pass parses the whole string; a failure reports error 37 with the
                // text from index 6 onward, the date part.
                date = dateSDF.parse(newTime, pos);
                parsePos = pos.getErrorIndex();
                if ( (parsePos != -1) || (null == date) ) {
                    Debug.log(this, 3, sessionId + ": setBroadcastMessageTime: errIndex: " + parsePos);
                    throw new xactSysdbException( VMSysdbError.Text[37] + newTime.substring(Math.min(6, newTime.length())), 37 );
                }

                longTime = date.getTime();
                // Allow up to two minutes in the past
                if (longTime < (System.currentTimeMillis() - (120 * 1000))) {
                    throw new xactSysdbException( VMSysdbError.Text[38] + newTime, 38 );
                }
            }
            else if ( column.equals("starttime") ) {
                // An empty value means "start now" for the starttime column and "no end"
                // (Long.MAX_VALUE) for any other column.
                longTime = System.currentTimeMillis();
            }
            else {
                longTime = Long.MAX_VALUE;
            }

            String columnName = null;
            // The column is validated only here, after the time has been parsed, so a bad column
            // paired with a bad time reports the time error first. Only the fixed names starttime
            // and endtime ever reach the SQL.
            if (column.equalsIgnoreCase("starttime")) {
                columnName = "starttime";
            }
            else if (column.equalsIgnoreCase("endtime")) {
                columnName = "endtime";
            }
            else {
                throw new xactSysdbException("Invalid column: " + column, 100);
            }

            VMDatabase db = null;
            try {
                db = VMDatabase.getObject();
                db.execute( "update vm_message set " + columnName + "=" + longTime +
                " where messageid='" + quoteLiteral(msgId) + "';" );
                db.commit();
            }
            catch(VMException e) {
                if (db != null) {
                    db.rollback();
                }
                // Database failures report error index 9 with the database message appended.
                throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
            }
            finally {
                 if (db != null) {
                     VMDatabase.freeObject(db);
                 }
            }
            // The monitor is fetched and MessageMonitorThread is woken only after the update has
            // committed and the connection is back in the pool.
            MailboxManager.getMessageMonitor();
            MessageMonitorThread.wakeup();
        }

        else if (cmd.equalsIgnoreCase("deleteBroadcastMessage")) {
            // Value: <messageid> (broadcast)
            String[] values = getValues(1);

            // Get messageId
            String msgId = values[0];
            Debug.log(this, 3, sessionId + ": messageId: " + msgId);
            // Same database lookup and type-50 check as setBroadcastMessageTime.
            Message msg = Message.getMessage(msgId);
            if (msg == null) {
                throw new xactSysdbException(VMSysdbError.Text[3]
                    + " messageId: " + msgId, 3);
            }
            if (msg.getType() != 50) {
                throw new xactSysdbException(VMSysdbError.Text[34]
                    + " messageId: " + msgId, 34);
            }
            VMDatabase db = null;
            try {
                db = VMDatabase.getObject();
                // Set the end time to now.
                db.execute( "update vm_message set endtime=" + System.currentTimeMillis() +
                    " where messageid='" + quoteLiteral(msgId) + "';" );
                db.commit();
            }
            catch(VMException e) {
                if (db != null) {
                    db.rollback();
                }
                throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
            }
            finally {
                 if (db != null) {
                     VMDatabase.freeObject(db);
                 }
            }
            MailboxManager.getMessageMonitor();
            MessageMonitorThread.wakeup();
        }

        else if (cmd.equalsIgnoreCase("deleteAllBroadcastMessages")) {
            // End all public broadcasts that haven't ended yet by setting
            // their end time to now.
            VMDatabase db = null;
            try {
                db = VMDatabase.getObject();
                long now = System.currentTimeMillis();
                // Only public type-50 rows whose end time is still in the future change; rows that
                // have already ended keep their end time. now is read once, so the SET and the
                // WHERE use the same instant.
                int noOfAffectedRows =
                    db.execute("UPDATE vm_message SET " +
                        "EndTime=" + now +
                        " WHERE MessageType=" + 50 +
                        " AND EndTime > " + now + " AND private=false" +
                        ";");
                db.commit();
                // The number of affected rows is returned in value1, e.g. "0" when no such
                // broadcast was running.
                setValues(Integer.toString(noOfAffectedRows));
            }
            catch(VMException e) {
                if (db != null) {
                    db.rollback();
                }
                throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
            }
            finally {
                if (db != null) {
                    VMDatabase.freeObject(db);
                }
            }
            MailboxManager.getMessageMonitor();
            MessageMonitorThread.wakeup();
        }

        else if (cmd.equalsIgnoreCase("getNextBinaryChunk")) {
            // Continues the stream started by the last serializing command; once the last chunk
            // has been sent, the next call throws "EOF" with code 100.
            sendBinary();
        }

        else if (cmd.equalsIgnoreCase("getSystemFreeSpaceSecs")) {
            // The free space is returned as a decimal string in value1.
            setValues( Integer.toString(Mailbox.getSystemFreeSpaceSecs()) );
        }

        else if (cmd.equalsIgnoreCase("deleteLargeObject")) {
            // Get the message's OID
            String[] values = getValues(1);
            try {
                // value1 is the OID; a non-integer fails with error 99 before any connection is
                // taken.
                int oid = Integer.parseInt(values[0]);
                String dummy = null;
                // Delete large object
                VMDatabase db = null;
                try {
                    db = VMDatabase.getObject();
                    db.deleteLargeObject(oid);
                }
                catch(VMException e) {
                    throw new xactSysdbException(e.getMessage(), 99);
                }
                finally {
                    if (db != null) {
                        VMDatabase.freeObject(db);
                    }
                }
            }
            catch (NumberFormatException e) {
                throw new xactSysdbException(e.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("getOwnerMbxs")) {
            // Get the end user's DN
            String[] values = getValues(1);
            String userDn = values[0];
            VMUser user = null;
            String dummy = null;
            try {
                // A lookup failure becomes error index 1 with the DN appended. A DN with no user
                // is not an error: it sends a serialized null.
                user = VMUser.getUserByDN(userDn);
            }
            catch (Exception e) {
                throw new xactSysdbException(VMSysdbError.Text[1] + userDn, 1);
            }
            String[] mbxs = null;
            if (user != null) {
                mbxs = user.getOwnerMailboxIds();
            }
            try {
                binary = serialize(mbxs);
                binaryPos = 0;
                sendBinary();
            }
            catch(Exception exc) {
                throw new xactSysdbException(exc.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("getUserMbxs")) {
            // Get the end user's DN
            String[] values = getValues(1);
            String userDn = values[0];
            VMUser user = null;
            String dummy = null;
            try {
                user = VMUser.getUserByDN(userDn);
            }
            catch (Exception e) {
                throw new xactSysdbException(VMSysdbError.Text[1] + userDn, 1);
            }
            String[] mbxs = null;
            if (user != null) {
                // Same flow as getOwnerMbxs, but the list comes from getUserMailboxIds.
                mbxs = user.getUserMailboxIds();
            }
            try {
                binary = serialize(mbxs);
                binaryPos = 0;
                sendBinary();
            }
            catch(Exception exc) {
                throw new xactSysdbException(exc.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("getUserDns")) {
            // Get the mailbox id
            String[] values = getValues(1);
            String mbxId = values[0];
            String[] userDns = null;
            Mailbox mbx = null;
            String dummy = null;
            try {
                mbx = Mailbox.getMailbox(mbxId);
            }
            catch (VMException e) {
                // Mailbox lookup errors use code 8 and errors listing the users use index 9; an
                // unknown mailbox sends a serialized null.
                throw new xactSysdbException(e.getMessage(), 8);
            }

            if (mbx != null) {
                try {
                    userDns = mbx.getMailboxUsers();
                }
                catch (Exception e) {
                    throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
                }
            }
            try {
                binary = serialize(userDns);
                binaryPos = 0;
                sendBinary();
            }
            catch(Exception exc) {
                throw new xactSysdbException(exc.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("getFutureMessagesJob")) {
            TreeMap job = null;
            try {
                // The job map is serialized whole and streamed like the other binary results.
                job = VMFutureMessageDeliveryThread.getFutureMessagesJob();
                Debug.log(this, 3, sessionId + ": Future Message queue: returned size " + job.size());
            }
            catch (Exception e) {
                throw new xactSysdbException(e.getMessage(), 99);
                }
            try {
                binary = serialize(job);
                binaryPos = 0;
                sendBinary();
            }
            catch (Exception exc) {
                exc.printStackTrace();
                throw new xactSysdbException(exc.getMessage(), 99);
            }
        }

            else if (cmd.equalsIgnoreCase("deleteFutureMessage")) {
               //Delete a Future Message
            // Get the msgId passed
            String[] values = getValues(1);
            String msgId = values[0];
            Debug.log(this, 3, sessionId + ": messageId: " +
                msgId);
            try {
                // Only ids that Message.isFutureMessage accepts are deleted; any other id gets
                // error index 40, which the catch rethrows unchanged, while other exceptions
                // become 99.
                if (Message.isFutureMessage(msgId)) {
                    VMFutureMessageDeliveryThread.deleteFutureMessage(msgId);
                }
                else {
                    throw new xactSysdbException(" MessageId: " + msgId + "  " +
                        VMSysdbError.Text[40], 40);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                if (ex instanceof xactSysdbException) {
                    throw (xactSysdbException)ex;
                }
                throw new xactSysdbException(ex.getMessage(), 99);
            }
        }

        else if (cmd.equalsIgnoreCase("getMailboxInfo")) {
            // Retrieve info about the personal mailbox of a user
            String[] values = getValues(1);
            String userSpec = values[0];
            // Use only the part before any @
            int atPos = userSpec.indexOf("@");
            String userPhoneNumber = null;
            if (atPos != -1) {
                // Strip off @host.domain part
                userPhoneNumber = userSpec.substring(0, atPos);
            }
            else {
                userPhoneNumber = userSpec;
            }
            Debug.log(this, 3, sessionId + ": userPhoneNumber: " +
                userPhoneNumber);
            VMUser user = null;
            Mailbox mbx = null;
            try {
                // The number may match a phone, E.164 or fax number. An unknown user gives error
                // index 41, and a user without a personal mailbox gives error index 19.
                user = VMUser.getUserByPhoneNoOrE164OrFaxNo(userPhoneNumber);
                if (user == null) {
                    throw new xactSysdbException(VMSysdbError.Text[41]
                        + " userPhoneNumber:" + userPhoneNumber, 41);
                }
                mbx = user.getPersonalMailbox();
                if (mbx == null) {
                    throw new xactSysdbException(VMSysdbError.Text[19]
                        + " userPhoneNumber:" + userPhoneNumber, 19);
                }

            }
            catch(VMException e) {
                throw new xactSysdbException(e.getMessage(), 99);
            }
            // Three values: enabled, fax enabled and free space.
            setValues( Boolean.toString(mbx.isEnabled()),
                Boolean.toString(mbx.isFaxEnabled()),
                Integer.toString(mbx.getFreeSpace()) );
        }
        else if (cmd.equalsIgnoreCase("getCascadeRules")) {
            String[] values = getValues(1);
            String ownerId = values[0];  //owner-id
            // The rule table is returned as a serialized binary stream, not in the Result values.
            getCascadeRules(ownerId);
        }
        else if (cmd.equalsIgnoreCase("setCascadeRule")) {
            String[] values = getValues(3);
            String ownerId = values[0];  //owner-id
            String targetId = values[1]; //target-id
            String targetCascadeTime = values[2]; //cascadetime
            // The cascade time must be an integer; the helper decides whether to add a rule or
            // edit an existing one.
            setCascadeRule(ownerId, targetId, targetCascadeTime);
        }
        else if (cmd.equalsIgnoreCase("editTargetIdForRule")) {
            String[] values = getValues(3);
            String ownerId = values[0];  //owner-id
            String oldTargetId = values[1]; //target-id
            String newTargetId = values[2]; //new target-id
            // Changes the target of an existing rule found by its old target id.
            editTargetIdForRule(ownerId, oldTargetId, newTargetId);
        }
        else if (cmd.equalsIgnoreCase("removeCascadeRule")) {
            String[] values = getValues(2);
            String ownerId = values[0];
            String targetId = values[1];
            removeCascadeRule(ownerId, targetId);
        }
        else if (cmd.equalsIgnoreCase("removeAllCascadeRules")) {
            String[] values = getValues(1);
            String ownerId = values[0];
            removeAllCascadeRules(ownerId);
        }
        else if (cmd.equalsIgnoreCase("getVMStatus")) {
            setValues( Boolean.toString(MailboxManager.isVMDisabled()) );
            return;
        }
        else {
            // An unknown command name fails with code 100, the same code sendBinary uses for EOF.
            throw new xactSysdbException("Invalid command", 100);
        }
    }

    /**
     * Escape a value for use inside a single-quoted SQL string literal.
     */
    private static String quoteLiteral(String s)
    {
        // The extra 8 characters of capacity are only an estimate; the buffer grows if more quotes
        // need doubling.
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each single quote and backslash is doubled, so a'b becomes a''b and a\b becomes
            // a\\b; every other character is copied unchanged.
            if (c == '\'' || c == '\\') {
                sb.append(c);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Set result values in sysdb attributes.
     */
    private boolean setValues(String arg1)
    {
        // The overloads pad the missing arguments with null; the five-argument form writes values
        // up to the first null.
        return setValues(arg1, null, null, null, null);
    }

    private boolean setValues(String arg1, String arg2)
    {
        return setValues(arg1, arg2, null, null, null);
    }

    private boolean setValues(String arg1, String arg2, String arg3)
    {
        return setValues(arg1, arg2, arg3, null, null);
    }

    private boolean setValues(String arg1, String arg2, String arg3,
        String arg4)
    {
        return setValues(arg1, arg2, arg3, arg4, null);
    }

    private boolean setValues(String arg1, String arg2, String arg3,
        String arg4, String arg5)
    {
        sysdbDir sysdb = null;
        sysdbAttr attr = null;
        try {
            // Create new attribute as type STR
            sysdb = new sysdbDir(sessionId);

            // Values are written in order and writing stops at the first null argument; later
            // Result attributes keep whatever an earlier command left in them.
            if (arg1 != null) {
                attr = new sysdbAttr(sysdb, "Result", "value1");
                attr.set(new attrValue(arg1));

                if (arg2 != null) {
                    // Each attribute handle is released before the next one is created, leaving
                    // only the last for the finally block.
                    attr.relse();
                    attr = null;
                    attr = new sysdbAttr(sysdb, "Result", "value2");
                    attr.set(new attrValue(arg2));

                    if (arg3 != null) {
                        attr.relse();
                        attr = null;
                        attr = new sysdbAttr(sysdb, "Result", "value3");
                        attr.set(new attrValue(arg3));

                        if (arg4 != null) {
                            attr.relse();
                            attr = null;
                            attr = new sysdbAttr(sysdb, "Result", "value4");
                            attr.set(new attrValue(arg4));

                            if (arg5 != null) {
                                attr.relse();
                                attr = null;
                                attr = new sysdbAttr(sysdb, "Result", "value5");
                                attr.set(new attrValue(arg5));
                            }
                        }
                    }
                }
            }
        }
        catch (sysdbException e) {
            e.printStackTrace();
            // A sysdb failure is printed and reported as false; every call in commit ignores the
            // returned value.
            return false;
        }
        finally {
            try {
                if (sysdb != null) sysdb.relse();
            } catch (Exception e) {}
            try {
                if (attr != null) attr.relse();
            } catch (Exception e) {}
        }
        return true;
    }

    /**
     * Get the values of argList attributes as Strings
     */
    private String[] getValues(int argLength)
    {
        // Reads Params/value1 to valueN as strings, N being argLength, so getValues(3) fills
        // indices 0..2 from value1..value3.
        String[] values = new String[argLength];

        sysdbDir sysdb = null;
        sysdbAttr attr = null;
        try {
            Debug.log(this, 3, sessionId + ": sessionId: " + sessionId);
            sysdb = new sysdbDir(sessionId);
            for (int i = 0; i < argLength; i++) {
                attr = new sysdbAttr(sysdb, "Params", "value" + (i+1));
                values[i] = attr.get(attrType.STR).str();
                attr.relse();
                attr = null;
            }
        }
        catch (sysdbException e) {
            e.printStackTrace();
            // Any sysdb failure returns null instead of a partly filled array.
            return null;
        } finally {
            try {
                if (sysdb != null) sysdb.relse();
            } catch (Exception e) {}
            try {
                if (attr != null) attr.relse();
            } catch (Exception e) {}
        }

        return values;
    }

    /**
     * Set a binary value in a sysdb attribute.
     * @param buf the binary value as a byte[]
     * @throws xactSysdbException when the value cannot be set
     */
    private void setBinaryValue(byte[] buf) throws xactSysdbException
    {
        sysdbDir sysdb = null;
        sysdbAttr attr = null;
        try {
            // Create new attribute as type BIN
            sysdb = new sysdbDir(sessionId);
            attr = new sysdbAttr(sysdb, "Binary", "binaryValue");
            // Each call overwrites the single Binary/binaryValue attribute, so only the most
            // recent chunk is ever visible.
            attr.set(new attrValue(buf));
        }
        catch (sysdbException e) {
            e.printStackTrace();
            // Unlike setValues, a failure here aborts the command with error 99.
            throw new xactSysdbException("Unable to write binary chunk", 99);
        }
        finally {
            try {
                if (sysdb != null) sysdb.relse();
            } catch (Exception e) {}
            try {
                if (attr != null) attr.relse();
            } catch (Exception e) {}
        }
    }

    /**
     * Gets the binary value from sysdb as a byte[].
     * @return the binary value as a byte[].
     */
    private byte[] getBinaryValue()
    {
        byte[] buf = null;
        sysdbDir sysdb = null;
        sysdbAttr attr = null;
        try {
            sysdb = new sysdbDir(sessionId);
            attr = new sysdbAttr(sysdb, "Binary", "binaryValue");
            attrValue attrVal = attr.get(attrType.BIN);
            int size = attrVal.bin_sz();
            Debug.log(this, 3, sessionId + ": binary size: " + size);
            // A zero-size value yields null rather than an empty array, and a read error also
            // yields null.
            if (size != 0) {
                buf = new byte[size];
                attrVal.bin(buf);
            }
        }
        catch (sysdbException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                if (sysdb != null) sysdb.relse();
            } catch (Exception e) {}
            try {
                if (attr != null) attr.relse();
            } catch (Exception e) {}
        }
        return buf;
    }

    /**
     * Set a request in sysdb
     */
    private boolean doRequest(String arg1)
    {
        sysdbDir sysdb = null;
        sysdbAttr attr = null;
        try {
            // Create new attribute
            sysdb = new sysdbDir(sessionId);
            // Writes the given command string into this session's Request/cmd attribute.
            attr = new sysdbAttr(sysdb, "Request", "cmd");
            attr.set(new attrValue(arg1));
        }
        catch (sysdbException e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (sysdb != null) sysdb.relse();
            } catch (Exception e) {}
            try {
                if (attr != null) attr.relse();
            } catch (Exception e) {}
        }
        return true;
    }

    /**
     * Get an object from sysdb
     */
    protected Object getBinaryObject()
    throws Exception
    {
        // Loop getting all bytearrays
        ByteArrayOutputStream baos =
            new ByteArrayOutputStream();
        // Reads chunks until one is shorter than 1024 bytes or absent, requesting another after
        // each full chunk, so 2500 bytes arrive as 1024, 1024 and 452. A payload of exactly 1024
        // bytes therefore triggers one extra request.
        while(true) {
            byte[] data = getBinaryValue();
            if (data != null) {
                baos.write(data);
            }
            // A full 1024-byte chunk means more may follow
            if ((data == null) || (data.length < 1024)) {
                baos.close();
                break;
            }
            else {
                if (!doRequest("sendNextBinaryChunk")) {
                    break;
                }
            }
        }
        // The concatenated bytes must form one serialized Java object.
        return deserialize(baos.toByteArray());
    }

    /**
     * Write a binary value to sysdb, one chunk at a time, the chunk size being
     * 1024 bytes.
     */
    private void sendBinary()
    throws xactSysdbException
    {
        Debug.log(this, 3, sessionId + ": binaryPos: " + binaryPos +
            ", binary.length: " + binary.length);
        // binaryPos at or past the end means everything has been sent, so the next request gets
        // EOF.
        if (binaryPos >= binary.length) {
            throw new xactSysdbException("EOF", 100);
        }

        int size = binary.length - binaryPos;
        // A payload of at most 1024 bytes is sent as the original array, without copying.
        if ( (binaryPos == 0) && (size <= 1024) ) {
            // Send the entire byte array
            setBinaryValue(binary);
        }
        else {
            // Send only 1024 bytes (from binaryPos)
            if (size > 1024) {
                // Larger payloads go out in slices: 2500 bytes are sent as 1024 (pos 1024), 1024
                // (pos 2048) and 452 (pos 2500), then EOF.
                size = 1024;
            }
            byte[] buf = new byte[size];
            System.arraycopy(binary, binaryPos, buf, 0, size);
            setBinaryValue(buf);
        }
        // Bump up the current position
        binaryPos += size;
    }

    /**
     * Deserialize the passed bytearray into an object
     */
    private static Object deserialize(byte[] buf)
    throws Exception
    {
        // Standard Java deserialization of the buffer; only the first object in it is read.
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf));
        Object obj = null;
        obj = ois.readObject();
        ois.close();
        ois = null;
        return obj;
    }

    /**
     * Serialize the passed object into a bytearray
     */
    private static byte[] serialize(Object obj)
    throws Exception
    {
        // Initial buffer size
        int buff = MAX_OBJECT_SIZE;
        ByteArrayOutputStream baos =
            new ByteArrayOutputStream(buff);
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // Flush and close come before toByteArray so that bytes buffered in the object stream are
        // included.
        oos.writeObject(obj);
        oos.flush();
        oos.close();
        baos.close();
        oos = null;
        // Keeping baos is ok since buff is just an estimate and not a constraint
        int actualSize = baos.size();
        byte[] data = baos.toByteArray();
        baos = null;
        return(data);
    }

    private void setCascadeRule(String ownerId, String targetId, String cascadeTime)
    throws xactSysdbException
    {
        try {
            SubscriberCascadeConfig cr = Mailbox.getMailboxByOwnerId(ownerId).getSubscriberCascadeConfig();
            // An existing rule to this target only has its time changed; otherwise a new rule is
            // added. A non-integer time ends up in the catch.
            if (cr.isCascadingToTarget(targetId))
                cr.editCascadeTime(targetId, (Integer.parseInt(cascadeTime)));
            else
                cr.addCascadeRule(targetId, Integer.parseInt(cascadeTime));
            return;
        }
        catch (Exception ex) {
            // A unique-constraint violation from the database is reported as a clash with another
            // target at the same cascade time; any other failure keeps its own message.
            if (ex.getMessage().indexOf("duplicate key value violates unique constraint") >= 0)
                throw new xactSysdbException("Already cascading to another target after " + cascadeTime + " minutes");
            else
                throw new xactSysdbException(ex.getMessage());
        }
    }

    private void editTargetIdForRule(String ownerId, String oldTargetId, String newTargetId)
    throws xactSysdbException
    {
        try {
            SubscriberCascadeConfig cr = Mailbox.getMailboxByOwnerId(ownerId).getSubscriberCascadeConfig();
            // Rules are matched by the old target. If none matches, the error names the owner and
            // the target and is rewrapped by the catch.
            if (cr.isCascadingToTarget(oldTargetId))
                cr.editTargetId(oldTargetId, newTargetId);
            else
                throw new xactSysdbException(ownerId + " not cascading to " + oldTargetId);
            return;
        }
        catch (Exception ex) {
            throw new xactSysdbException(ex.getMessage());
        }
    }

    private void removeCascadeRule(String ownerId, String targetId)
    throws xactSysdbException
    {
        try {
            Mailbox mbx = Mailbox.getMailboxByOwnerId(ownerId);
            SubscriberCascadeConfig cr = mbx.getSubscriberCascadeConfig();
            // Every exception, from the mailbox lookup or the removal, is rewrapped with its
            // message.
            cr.removeCascadeRule(targetId);
            return;
        }
        catch (Exception ex) {
            throw new xactSysdbException(ex.getMessage());
        }
    }

    private void removeAllCascadeRules(String ownerId)
    throws xactSysdbException
    {
        try {
            Mailbox mbx = Mailbox.getMailboxByOwnerId(ownerId);
            SubscriberCascadeConfig cr = mbx.getSubscriberCascadeConfig();
            // Removes every rule of the owner's mailbox in one call.
            cr.removeAllCascadeRules();
            return;
        }
        catch (Exception ex) {
            throw new xactSysdbException(ex.getMessage());
        }
    }

    private void getCascadeRules(String ownerId)
    throws xactSysdbException
    {
        String[][] values = null;
        try {
            Mailbox mbx = Mailbox.getMailboxByOwnerId(ownerId);
            SubscriberCascadeConfig cr = mbx.getSubscriberCascadeConfig();
            // Without a cascade config a null array is sent
            if (cr != null) {
                // Builds rows of [target id, cascade time], so a rule with time 5 gives {targetId,
                // "5"}. The array is sized by getNumberOfCascadeRules but filled from
                // getCascadeRules, so the two counts must agree.
                values = new String[cr.getNumberOfCascadeRules()][2];
                ArrayList list = cr.getCascadeRules();
                for (int i = 0 ; i < list.size(); i++) {
                    CascadeRule rule = (CascadeRule)list.get(i);
                    values[i][0] = rule.getTargetId();
                    values[i][1] = String.valueOf(rule.getCascadeTime());
                }
            }
            // Without a cascade config the null array is still serialized and sent.
            binary = serialize(values);
            binaryPos = 0;
            sendBinary();
        }
        catch (Exception ex) {
            throw new xactSysdbException(ex.getMessage());
        }
    }
}
