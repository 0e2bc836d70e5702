/*
 * Represents one stored voice, fax or receipt message: a vm_message row plus a database large
 * object that holds the media, linked through the attachment field to further segments. The
 * constructors and insert create rows, and incUseCount, delete and checkSetUseCount keep a use
 * count so that a row and its large object are removed only when the count runs out. The static
 * lookups (getMessage, getMessagesByState, getMessagesByUIDs, search, move) serve IMAP and rebuild
 * linked Message chains from rows. Before any header builder runs, setRecipient,
 * populateReceiverDetails and populateSenderDetails must fill the address fields. writeMimeMessage
 * then emits a length-prefixed MIME literal with base64 audio and fax parts; other helpers render
 * fax pages, pick live-reply numbers and build MWI envelopes.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.AesopGDM;
import com.cisco.aesop.CollectionManager.AesopGroup;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.graphics.tiff2png.Tiff2PngConverter;
import com.cisco.aesop.smtp.client.SmtpClient;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReply;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReplyException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;

import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;
import javax.mail.search.ComparisonTerm;

/**
 * The db field is transient, and play and the write methods reassign it from VMDatabase.getObject
 * before each use, so a deserialized copy does not depend on a connection it no longer has.
 */
public class Message implements Serializable {

    /**
     * Line ending for every MIME header and body line, and for the {n} length literals written
     * ahead of IMAP data.
     */
    private static final String CRLF = "\r\n";
    private static final String UNKNOWN_SENDER = "Unknown Sender";
    /**
     * getCallerNameSqlValue cuts callerName to this many characters before storing it; a
     * 60-character name keeps its first 50.
     */
    private static final int MAX_CALLER_NAME = 50; // chars

    // Some special IMAP flags
    public static final int MSG_UNKNOWN = 0;
    public static final int MSG_NEW = 1; // Recently arrived
    public static final int MSG_SAVED = 2; // Previously read
    public static final int MSG_DELETED = 3; // Deleted
    /**
     * search drops messages in the EXPIRED, FUTURE, EXTERNAL and UNKNOWN states from every result,
     * and isFutureMessage looks for rows in the FUTURE state.
     */
    public static final int MSG_EXPIRED = 4;
    public static final int MSG_RECENT = 5;
    public static final int MSG_FUTURE = 6;

    public static final int MSG_EXTERNAL = 7;

    /**
     * Passed as the state to getMessagesByState, MSG_ALL selects messagetype<100, which admits
     * every type defined below, from 1 up to 52.
     */
    public static final int MSG_ALL = 100;
    public static final int MSG_GONE = 200;

    public static final int MESSAGES = 100;

    /**
     * Message types are stored in vm_message.messagetype and tested throughout; getTypeAsString
     * names each one and mwiTypeRank ranks them for the MWI envelope.
     */
    public static final int MSG_NORMAL = 1;
    /**
     * A NULL message is an envelope with no audio: getMessageOID reports -1 for it, and every
     * reader also sets its OID field to -1.
     */
    public static final int MSG_NULL = 2;
    public static final int MSG_NDR = 3;
    public static final int MSG_DDR = 4;
    public static final int MSG_SPOKEN_NAME = 5;
    public static final int MSG_DDR_BCST = 6;
    /**
     * Fax segments are left out of the audio OIDs and size totals and are written as separate
     * image/tiff MIME parts.
     */
    public static final int MSG_FAX = 7;
    public static final int MSG_NDR_FAX = 8;
    public static final int MSG_LIVE_RECORD = 9;
    public static final int MSG_NDR_EXTERNAL = 10;
    /**
     * getMessagesByState with MSG_NEW as the state selects messagetype<=50, so this type is
     * included but network broadcast (51) and external (52) are not.
     */
    public static final int MSG_BROADCAST = 50;
    public static final int MSG_NETWORK_BROADCAST = 51;
    public static final int MSG_TYPE_EXTERNAL = 52;
    public static final int MSG_ANY = 100;

    public static final int MINIMUM_MESSAGE_LENGTH = 1000;
    /**
     * A byte count is divided by this rate as if each byte were one sample: 16000 bytes give
     * Math.round(16000/8000f*1000) = 2000 ms.
     */
    public static final int G711_SAMPLES = 8000; // samples per sec

    /**
     * Built by getUniqueId as msgPrefix plus a counter, or taken from a database row; every SQL
     * statement here uses it as the messageid key.
     */
    private String msgId; // Unique Aesop Identifier
    /**
     * -1 means the UID is not known yet; getMsgUID then loads it from vm_message.uid.
     */
    private int msgUID = -1; // IMAP UID
    private String sender = null;
    private String callerPhoneNumber = "";
    private String callerName = null;
    private int type = MSG_NORMAL; // Message type: BCST, MSG, NDR, etc.
    /**
     * Held only in memory. The mailbox readers fill it from vm_usermsg.state, the single-message
     * lookups set MSG_NEW, and insert never writes it.
     */
    private int status = MSG_NEW; // What "backing" state (e.g. New, Deleted)
    /**
     * Length of this segment alone; totalMsgLength adds the lengths of the attached chain.
     */
    private int length = 0; // ( time in ms )
    private int size = 0; // File size in bytes.
    private boolean urgentMsg = false;
    private boolean privateMsg = false;
    private Date msgTime = null;
    private Message attachment = null; // associated attachment
    /**
     * Large object that holds this segment's media. 0 means none and -1 marks a NULL message in
     * memory; insert stores negative values as 0 when it inserts a new row.
     */
    private int messageOID = 0; // OID in db for reading msg ...
    /**
     * msgTime rendered by formatUTC; setMessageTime keeps it in step, and it is stored in the
     * utctime column.
     */
    private String UTCTime = null;
    /**
     * Validity window written by insert. checkSetUseCount counts a broadcast row as a reference
     * only while its endtime is not earlier than the current time.
     */
    private long startTime = 0L; // beginning of valid time window
    private long endTime = Long.MAX_VALUE; // end of valid time window
    /**
     * The readers fall back to messagetime when the stored receivetime is 0; isTimeDiff and the
     * DDR Date header use this value.
     */
    private Date receiveTime = null;    // time message arrived on this server
    private int ndrReason = 0; // ndr reason
    /**
     * This segment's length plus the total of the attached chain. addAttachment, setSegmentLength
     * and setSize maintain it, and getLengthMillisec returns it.
     */
    private int totalMsgLength = 0; // Total length of composed message (ms)
    /**
     * Connection field reused by play and the write methods; each takes a connection from the pool
     * and frees it in finally.
     */
    private transient VMDatabase db = null;
    private boolean recent = false;

    // Task ID for cleanup purposes, (if == 0 then no registration)
    private long taskId = 0;

    // shared calendar instance to format msgTime as UTC time.
    private static Calendar cal = Calendar.getInstance(
        TimeZone.getTimeZone("UTC"));
    /**
     * SimpleDateFormat keeps internal state, so formatUTC locks on this shared instance. The
     * static block binds it to the UTC calendar.
     */
    private static SimpleDateFormat sdf =
            new SimpleDateFormat("dd-MMM-yy HH:mm:ss z");

    /**
     * Counter behind getUniqueId. It starts at the current time in milliseconds, and the static
     * block raises it to the stored UniqueMsgId when that value is larger.
     */
    private static long uniqueMsgId = System.currentTimeMillis();
    /**
     * Set once in the static block from hardware serial numbers; if a read fails, it keeps
     * whatever parts were appended before the failure.
     */
    private static String msgPrefix = "";

    // Characters accepted as-is in a serial number used for the id prefix
    private static final String validChars =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Digit table that valid_serial uses to write each character as two hex digits.
     */
    private final static char[] hex = {'0', '1', '2', '3',
                                       '4', '5', '6', '7',
                                       '8', '9', 'A', 'B',
                                       'C', 'D', 'E', 'F'};

    static {
        // to ensure we generate unique msg id's after reboot this must
        // always return an increasing value!
        VMDatabase db = null;
        // last stays 0 if the pool, the parameter or the parse fails, which keeps the time-based
        // starting value.
        long last = 0;
        try {
            db = VMDatabase.getObject();
            last = Long.parseLong(db.getParameter("UniqueMsgId"));
        } catch (Exception e) {
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        if (uniqueMsgId < last) {
            // database has a larger value than currently.
            uniqueMsgId = last;
        }

        // Prefix message ids with the serial numbers of this server
        sysdbDir dir = null;
        sysdbAttr attr = null;
        try {
            // Each sysdbAttr is released before the next one is opened; if a read throws, the
            // finally releases whichever attribute and directory remain.
            dir = new sysdbDir("/hw/platform");
            attr = new sysdbAttr(dir,
                    "chassis", "serial");
            // The finished prefix has the form chassisSerial-dsptype-moduleSerial-, and each
            // serial goes through valid_serial.
            msgPrefix += valid_serial(
                    attr.get(attrType.STR).str().trim())
                    + "-";
            attr.relse();
            attr = null;
            attr = new sysdbAttr(dir,
                    "module", "dsptype");
            // dsptype is appended as read, without passing through valid_serial.
            msgPrefix += attr.get(
                    attrType.STR).str().trim() + "-";
            attr.relse();
            attr = null;
            attr = new sysdbAttr(dir,
                    "module", "serial");
            msgPrefix += valid_serial(attr.get(
                    attrType.STR).str().trim()) + "-";
        } catch (Exception ignore) {
        } finally {
            try {
                if (dir != null) {
                    dir.relse();
                }
            } catch (Exception ignore) {
            }
            try {
                if (attr != null) {
                    attr.relse();
                }
            } catch (Exception ignore) {
            }
        }

        Debug.log("com.cisco.aesop.voicemail.Message", 3,
                "msgPrefix: '" + msgPrefix + "'");

        // set up the timezone
        sdf.setCalendar(cal);
    }

    /** Formats a time with the shared UTC formatter. */
    private static String formatUTC(Date time) {
        // Without this lock, constructors running at the same time could corrupt each other's
        // formatted times.
        synchronized (sdf) {
            return sdf.format(time);
        }
    }

    /**
     * Returns serial unchanged when every character is an ASCII letter or digit; otherwise it
     * returns the whole serial as hex, two digits per character. For example, "AB-1" contains '-',
     * so it becomes "41422D31".
     */
    static String valid_serial(String serial) {
        // Capacity is twice the length because each character becomes two hex digits.
        StringBuffer buf = new StringBuffer(serial.length() * 2);
        boolean valid = true;
        for (int i = 0; i < serial.length(); i++) {
            char c = serial.charAt(i);
            if (validChars.indexOf(c) == -1) {
                valid = false;
            }
            // build the hex form in case any character is invalid
            buf.append(hex[c / 16]);
            buf.append(hex[c % 16]);
        }

        Debug.log("com.cisco.aesop.voicemail.Message", 3,
                "valid_serial: " + serial + " : " + buf.toString());

        return valid ? serial : buf.toString();
    }

    /**
     * getSubject caches its first result here; populateSenderDetails may also set it for remote
     * users that have no extension.
     */
    private String subject = null;
    /**
     * getSubject appends the sender string (for receipts) or subjectLine (for messages) to these
     * prefixes.
     */
    private static final String subjectBaseForMsg = "Voice message from ";
    private static final String subjectBaseForFaxMsg = "Fax message from ";
    private static final String subjectBaseForNDR = "Non Delivery Receipt: "
            + "Voice message to " ;
    private static final String subjectBaseForFaxNDR =
            "Non Delivery Receipt: Fax message to " ;
    private static final String subjectBaseForDDR = "Delayed Delivery Receipt: "
            + "Voice message to ";
    private static final String voicemailSystem = "Voicemail System";
    /**
     * Multipart boundary declared in getMsgHeader and repeated by every part header and by
     * getMIMETail.
     */
    private static final String BOUNDRY_BODY_HEADER = "=CUE-MESSAGE-BODY=";

    /**
     * Line width that getBase64EncodedSize uses to count the CRLFs in base64 output.
     */
    public final static int NUMBER_OF_CHARS_PER_LINE_MIME = 76;

    /*=================================================
     * Static and Instance Params related to Mime Creation
     *=================================================
     */
    private String recipientList = new String("");
    private boolean isFutureMsg = false;
    private boolean isExternalMsg = false;
    /**
     * Set by setRecipient; populateReceiverDetails throws while it is still null.
     */
    private VMUser recipientId = null;
    /**
     * imapReceiver, imapSender and subjectLine are filled by the populate methods. A non-null
     * imapReceiver or senderVMAddress makes later calls return early, so these fields are computed
     * once per object.
     */
    String imapReceiver = null;
    String imapSender = null;
    String subjectLine = null;
    VMAddress senderVMAddress = null;
    /**
     * SIP-style From value built by populateSenderDetails and copied into the MWI envelope when it
     * is set.
     */
    private String mwiFrom;

    /*=================================================
     * Static and Instance Params related to Total Message
     * Attachements + Msg = this is used for getting
     * total size.
     *=================================================
     */
    private int totalMessageSize = 0;
    private short totalNumberOfAttachements = 0;

    /*=================================================
     * Static Params related to trace - trace reference
     * and levels for different types of traces
     *=================================================
     */

    static private int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MSG);
    /**
     * The T_ masks are tested with atraceLog.if_trace to turn trace categories on or off, and the
     * matching M_ values are passed to log_str.
     */
    static private int T_CREATE = 0x00000001;
    static private int T_DELETE = 0x00000002;
    static private int T_INC = 0x00000004;
    static private int T_DEC = 0x00000008;
    static private int T_MTIME = 0x00000010;
    static private int T_GET = 0x00000020;
    static private int T_PARAM = 0x00000040;
    static private int T_IMAP = 0x00000080;

    /**
     * Message codes passed to atraceLog.log_str next to the T_ mask of the same name.
     */
    static private int M_CREATE = 0x00000001;
    static private int M_DELETE = 0x00000002;
    static private int M_INC = 0x00000003;
    static private int M_DEC = 0x00000004;
    static private int M_MTIME = 0x00000005;
    static private int M_GET = 0x00000006;
    static private int M_PARAM = 0x00000007;
    static private int M_IMAP = 0x00000008;


    /**
     * Each call takes a fresh id from getUniqueId, which also writes the counter to the database;
     * msgTime, UTCTime and receiveTime all get the same instant.
     */
    public Message() {
        msgId = getUniqueId();
        msgTime = new Date(System.currentTimeMillis());
        UTCTime = formatUTC(msgTime);
        receiveTime = msgTime;
        
        if (atraceLog.if_trace(tRef, T_CREATE)) {
            String tmp = msgId;
            atraceLog.log_str(tRef, tmp, M_CREATE);
        }
    }

    /** This constructor makes a copy of a message under a new id,
     *  including a copy of its large object.
     * @param newMsg
     */
    protected Message(Message newMsg) throws VMException {

        // create a new unique id
        msgId = getUniqueId();

        // msgTime is copied from the source, receiveTime is reset to it, and UTCTime is recomputed
        // rather than copied.
        msgTime = newMsg.getMsgTime();
        UTCTime = formatUTC(msgTime);
        receiveTime = msgTime;

        sender = newMsg.getSender();
        type = newMsg.getType();
        status = newMsg.getStatus();
        // The source's getLengthMillisec is its total length, so this copy's segment length and
        // total length both start at the length of the whole source chain.
        length = newMsg.getLengthMillisec();
        size = newMsg.getSize();
        urgentMsg = newMsg.isUrgent();
        privateMsg = newMsg.isPrivate();
        // The attachment reference is shared with the source, and only this segment's large object
        // is duplicated below.
        attachment = newMsg.getAttachment();
        startTime = newMsg.getStartTime();
        endTime = newMsg.getEndTime();
        ndrReason = newMsg.getNdrReason();
        totalMsgLength = length;

        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            // The copy gets the OID returned by copyLargeObject for the source's large object; no
            // vm_message row is written here.
            messageOID = db.copyLargeObject(newMsg.getMessageOID());
        } catch (VMException e) {
            throw e;
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        if (atraceLog.if_trace(tRef, T_CREATE)) {
            String tmp = msgId;
            atraceLog.log_str(tRef, tmp, M_CREATE);
        }
    }

    /**
     * Wraps an existing id without touching the database; other fields keep their defaults until
     * they are set.
     */
    public Message(String msgId) {
        if (atraceLog.if_trace(tRef, T_CREATE)) {
            String tmp = msgId;
            atraceLog.log_str(tRef, tmp, M_CREATE);
        }
        this.msgId = msgId;
        msgTime = new Date(System.currentTimeMillis());
        receiveTime = msgTime;

        // A formatting failure is only reported and leaves UTCTime null.
        try {
            // set the UTCTime in an auxilliary field.
            UTCTime = formatUTC(msgTime);
        } catch (Exception e) {
            Debug.reportErr("Message", "Message", 2,
                    "Got exception: " + e);
        }
    }

    /**
     * Row-mapping constructor used by the readers. totalMsgLength starts at length and grows as
     * addAttachment links the attached chain.
     */
    public Message(String msgId, String sender, int type, int status, 
            boolean urgent, int length, int size, Date msgTime, 
            int messageOID, String UTCTime, Date receiveTime) {

        if (atraceLog.if_trace(tRef, T_CREATE)) {
            String tmp = msgId;
            atraceLog.log_str(tRef, tmp, M_CREATE);
        }
        this.msgId = msgId;
        this.sender = sender;
        this.type = type;
        this.status = status;
        this.urgentMsg = urgent;
        this.length = length;
        this.size = size;
        this.msgTime = msgTime;
        this.messageOID = messageOID;
        this.UTCTime = UTCTime;
        this.receiveTime = receiveTime;
        this.totalMsgLength = length;
    }


    /** If msgId is null, the message keeps its generated id and the
     *  database row is keyed as "OID_" followed by the large object id.
     */
    public Message(String msgId, byte[] wavData, String sender, Date msgTime,
            int type)
            throws VMException {
        // this() first assigns a generated id and the current times; the lines below override
        // them.
        this();
        
        if (msgTime != null) {
            this.msgTime = msgTime;
            UTCTime = formatUTC(this.msgTime);
        }
        this.sender = sender;
        this.type = type;

        // size is the raw byte count; 12000 bytes give Math.round(1.5f*1000) = 1500 ms.
        size = wavData.length;
        length = Math.round(size / (float) G711_SAMPLES * 1000);

        Debug.log(this, 3, "Message Size: " + size +
                ", length: " + length);

        totalMsgLength = length;

        // Uses the db field, which the finally returns to the pool whether the large object and
        // row are created or not.
        db = VMDatabase.getObject();
        try {
            messageOID = db.createLargeObject(wavData);
            // The row written below is positional, so it depends on the column order of
            // vm_message. It starts the use count at 1 and has no urgent, private or attachment
            // values.
            if (msgId != null) {
                this.msgId = msgId;
            } else {
                msgId = "OID_" + messageOID;
            }

            // insert record into the database
            db.execute("insert into vm_message values('" + msgId + "'," +
                    type + "," +
                    1 /*ref count initialised to 1*/ + "," +
                    "'" + sqlText(this.sender) + "'," +
                    "false," + /* not urgent*/
                    "false," + /* not private */
                    length + "," +
                    size + "," +
                    this.msgTime.getTime() + "," +
                    "null," + // no attachment
                    messageOID + "," +
                    "'" + UTCTime + "'," +
                    "0," +
                    receiveTime.getTime() + ",0,0,false," +
                    totalMsgLength + // totalMessageLength
                    ");"
                    );
            db.commit();
        } catch (VMException e) {
            throw e;
        } finally {
            VMDatabase.freeObject(db);
        }

        if (atraceLog.if_trace(tRef, T_MTIME)) {
            String tmp = length + ", Message Size: " + size;
            atraceLog.log_str(tRef, tmp, M_MTIME);
        }
    }

    /**
     * Passes a null id, so the row is keyed OID_<oid> while the object keeps its generated msgId.
     */
    public Message(byte[] wavData, String sender, Date msgTime, int type)
            throws VMException {
        this(null /* msg Id */,
                wavData,
                sender,
                msgTime,
                type);
    }

    // specifying a null msgTime will result in server's current
    // internal time to be used as the message time.

    public Message(byte[] wavData, String sender, int type)
            throws VMException {
        this(wavData,
                sender,
                null /* msgTime */,
                type);
    }

    /**
     * Describes an existing large object without writing a row. Length is derived from size as in
     * setSize, so 8000 bytes give 1000 ms.
     */
    public Message(String msgId, int messageOID, String sender, int type,
            int size) {

        this(msgId);
        
        this.sender = sender;
        this.type = type;
        this.messageOID = messageOID;

        this.size = size;
        this.length = Math.round(size / (float) G711_SAMPLES * 1000);

        Debug.log(this, 3, "Message Size: " + size +
                ", length: " + length);

        totalMsgLength = length;

        if (atraceLog.if_trace(tRef, T_MTIME)) {
            String tmp = length + ", Message Size: " + size;
            atraceLog.log_str(tRef, tmp, M_MTIME);
        }
    }

    /**
     * Same as the constructor above, but the id is generated instead of passed in.
     */
    public Message(int messageOID, String sender, int type, int size) {
        this();
        
        this.sender = sender;
        this.type = type;
        this.messageOID = messageOID;

        this.size = size;
        this.length = Math.round(size / (float) G711_SAMPLES * 1000);

        Debug.log(this, 3, "Message Size: " + size +
                ", length: " + length);

        totalMsgLength = length;

        if (atraceLog.if_trace(tRef, T_MTIME)) {
            String tmp = length + ", Message Size: " + size;
            atraceLog.log_str(tRef, tmp, M_MTIME);
        }
    }


    /**
     * Generate a unique aesop identifier for the message.
     *
     * @return Unique identifier
     */
    protected synchronized static String getUniqueId() {

        // The method is synchronized on the class, so callers take ids one at a time. The
        // post-increment returns the current counter and advances it, and that value is stored as
        // UniqueMsgId before the prefixed id is returned.
        String msgId = new Long(uniqueMsgId++).toString();

        // ensure that our last used id is flushed to the database
        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            // A failed write is ignored, and the id is still returned.
            db.putParameter("UniqueMsgId", msgId);
        } catch (VMException e) {
            // ignore
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        return msgPrefix + msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Loads the IMAP UID lazily. If the row is missing or the query fails, msgUID stays -1 and the
     * lookup runs again on the next call.
     */
    public int getMsgUID() {
        
        if ( msgUID < 0 )
            populateUID();
        
        return msgUID;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgUID(int msgUID) {
        this.msgUID = msgUID;
    }

    public String getSender() {
        return (sender);
    }

    /** Get's the message sender address.
     * 
     * @return VMAddress sender's address.
     */
    public VMAddress getSenderAddress() {
        // Receipt types (NDR, DDR, DDR broadcast) pass resolve=false to VMAddress; every other
        // type asks it to resolve the sender.
        boolean resolve = true;
        switch (type) {
            case MSG_NDR:
            case MSG_DDR:
            case MSG_DDR_BCST:
                resolve = false;
                break;
        }
        return (new VMAddress(sender, resolve, true));
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Replace sender address, regardless of type of message it is.
     *
     * @param sender New address of sender.
     */
    public void forceSender(String sender) {

        this.sender = sender;

        VMDatabase db = null;
        try {
            // getObject returns a new db or one from the
            // existing pool.
            db = VMDatabase.getObject();
            // Updates the row keyed by msgId directly. On failure it rolls back silently, which
            // leaves the in-memory sender changed but the row unchanged.
            db.execute("update vm_message set sender='" + sqlText(sender) +
                    "' where messageid='" + msgId + "';");
            db.commit();
        } catch (VMException e) {
            if (db != null) {
                db.rollback();
            }
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
    }

    public int getType() {
        return (type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return (status);
    }

    /**
     * Changes only memory; the trace prints the old and new state names.
     */
    public void setStatus(int status) {

        if (atraceLog.if_trace(tRef, T_GET)) {
            String tmp = " setStatus: " + getStateAsString(this.status) +
                    " -> " + getStateAsString(status) +", msgId=" + msgId;
            atraceLog.log_str(tRef, tmp, M_GET);
        }

        this.status = status;
    }

    /**
     * Seconds rounded up from the total length: 1500 ms gives ceil(1.5) = 2, and 0 gives 0.
     */
    public int getLength() {
        return ((int) Math.ceil(getLengthMillisec() / 1000.0f));
    }

    public int getLengthMillisec() {
        Debug.log(this, 3, "getLengthMillisec(): "
                + "msgid: " + msgId + " totalMsgLength: " + totalMsgLength);
        return totalMsgLength;
    }

    /**
     * Length of this segment alone, not counting attachments.
     */
    public int getSegmentLength() {
        return (length);
    }

    /** Sets the length of the current segment of the message (i.e. this one
     * not its attachment)
     *
     * @param len length in milleseconds
     */
    public void setSegmentLength(int len) {

        // Subtracts the old segment length from the total, clamping at 0, then adds the new one.
        // With total 5000, segment 2000 and len 3000, the total goes to 3000 and then to 6000.
        if (totalMsgLength >= length) {
            totalMsgLength -= length;
        } else {
            totalMsgLength = 0;
        }

        length = len;
        totalMsgLength += length;
    }

    public int getSize() {
        return (size);
    }

    // Also keeps the segment and total lengths in sync with the size.
    public void setSize(int size) {

        this.size = size;

        // Same total adjustment as setSegmentLength, but the new length is derived from size;
        // 24000 bytes give 3000 ms.
        if (totalMsgLength >= length) {
            totalMsgLength -= length;
        } else {
            totalMsgLength = 0;
        }

        length = Math.round(size / (float) G711_SAMPLES * 1000);
        totalMsgLength += length;
    }

    public boolean isPrivate() {
        return privateMsg;
    }

    public void setPrivate(boolean privateMsg) {
        this.privateMsg = privateMsg;
    }

    public boolean isUrgent() {
        return urgentMsg;
    }

    public void setUrgent(boolean urgentMsg) {
        this.urgentMsg = urgentMsg;
    }

    public boolean isBroadcastMsg() {
        return (type == Message.MSG_BROADCAST);
    }

    public boolean isNetworkBctMsg() {
        return (type == Message.MSG_NETWORK_BROADCAST);
    }

    /**
     * Checks this segment and then each attachment in turn, so a fax anywhere in the chain counts.
     */
    public boolean hasFaxAttachment() {
        Message msg = this;
        do {
            if (msg.getType() == MSG_FAX) {
                return true;
            }
            msg = msg.getAttachment();

        } while (msg != null);

        return false;
    }

    /**
     * True when any segment in the chain is neither NULL nor fax and has a non-zero OID; NULL
     * types are excluded by type before their -1 OID is tested.
     */
    public boolean hasAudioAttachment() {
        Message msg = this;
        do {
            if (msg.getType() != MSG_NULL
                    && msg.getType() != MSG_FAX
                    && msg.getMessageOID() != 0) {
                return true;
            }
            msg = msg.getAttachment();

        } while (msg != null);

        return false;
    }

    /**
     * Keeps UTCTime in step with the new time; receiveTime is left unchanged.
     */
    public void setMessageTime(Date msgTime) {
        this.msgTime = msgTime;
        UTCTime = formatUTC(this.msgTime);
    }

    public Date getMsgTime() {
        return (msgTime);
    }

    public MessageTime getMessageTime() {
        return new MessageTime(msgTime);
    }

    public long getLongTime() {
        return (msgTime.getTime());
    }

    protected long getStartTime() {
        return startTime;
    }

    protected void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    protected long getEndTime() {
        return endTime;
    }

    protected void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getNdrReason() {
        return ndrReason;
    }

    protected void setNdrReason(int ndrReason) {
        this.ndrReason = ndrReason;
    }

    public MessageTime getReceiveTime() {
        return new MessageTime(receiveTime);
    }

    public long getReceiveLongTime() {
        return (receiveTime.getTime());
    }

    public void setReceiveTime(Date recTime) {
        this.receiveTime = recTime;
    }

    // Returns true if receiveTime is at least timeDiff minutes after msgTime
    public boolean isTimeDiff(int timeDiff) {

        // Minutes are converted to milliseconds with int arithmetic. With timeDiff 5 the limit is
        // 300000, so a gap of 299999 ms returns false and 300000 returns true.
        if ((receiveTime.getTime() - msgTime.getTime())
                < (timeDiff * 60 * 1000)) {
            return (false);
        } else {
            return (true);
        }
    }

    public Message getAttachment() {
        return (attachment);
    }

    /**
     * Counts only attachments, not this segment, and skips NULL types: a chain of normal, then
     * NULL, then fax gives 1.
     */
    public int getAttachmentCount() {

        int count = 0;

        // count is for non-data attachements
        Message msg = this;
        while ((msg = msg.getAttachment()) != null) {
            if (msg.getType() != MSG_NULL) {
                count++;
            }
        }

        return count;
    }

    /**
     * Appends the message at the end of the chain by recursion, and rejects it at any level where
     * its id matches that segment's id. After a successful append, each level sets its total to
     * its own segment length plus the next level's total, so every total in the chain stays
     * consistent. A null message returns false.
     */
    public boolean addAttachment(Message message) {

        boolean ok = true;

        if (message != null) {  // sanity check

            if (message.getMsgId().equals(msgId)) {
                // Same ids -- not a good idea
                return false;
            }

            // Look for final attachment and add new one there
            if (attachment != null) {
                // The recursive call compares against the attachment's id, so a duplicate of any
                // segment further down the chain is also rejected.
                ok = attachment.addAttachment(message);
            } else {
                attachment = message;
            }

            // update the total media length.
            if (ok == true) {
                // A 2000 ms segment with an attached chain totalling 3000 ms gives 5000.
                totalMsgLength = length + attachment.getLengthMillisec();
            }

            Debug.log(this, 3, "addAttachment(): "
                    + "msgid: " + msgId + " totalMsgLength: " + totalMsgLength);

            return ok;
        }

        return false;
    }


    /** Returns the stored audio of this message.
     *
     * @return byte array suitable for writing as WAV file.
     */
    public byte[] getAudio() {

        // get back the wav file to be packaged up for the client.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(size);

        // Reads only this segment's large object into a buffer sized to size; a database error
        // returns null instead of throwing.
        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            db.getLargeObject(messageOID, buf);
        } catch (VMException e) {
            return null;
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        return buf.toByteArray();
    }

    /** Retrieves the oid of the current object.
     * If the value replied is "-1", this is a NULL_MSG (i.e. message
     * envelope without an audio attachment.
     *
     * @return large object ID or -1 if NULL_MSG
     */
    public String getAudioOid() {
        // retOid starts at "0", so a failure to get a connection still returns "0".
        VMDatabase db = null;
        String retOid = "0";
        try {
            db = VMDatabase.getObject();
            retOid = getAudioOid(db);
        } catch (VMException e) {
            if (db != null) {
                db.rollback();
            }
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        return retOid;
    }

    /**
     * Checks the stored OID against size. If the OID is invalid, it clears messageoid in every
     * vm_message row that uses it, or deletes the vm_greeting row with that OID when no message
     * row does, and then sets messageOID to 0. A NULL message then reports -1 whatever happened
     * before.
     */
    private String getAudioOid(VMDatabase db) {
        if (atraceLog.if_trace(tRef, T_GET)) {
            String tmp = "get";
            atraceLog.log_str(tRef, tmp, messageOID);
        }

        if (messageOID > 0) {
            // check if the OID is still valid
            if (!db.isValidOid(messageOID, size)) {
                Debug.reportErr("message", "get", 2,
                        "getAudioOid: Large Object: "
                        + messageOID + " is invalid");
                // remove any references to this OID
                try {
                    int count = db.execute("update vm_message set "
                            + "messageoid=0 where messageoid=" + messageOID
                            + ";");
                    // An update count of zero means no message row used this OID, so the greeting
                    // that holds it is removed instead.
                    if (count == 0) {
                        db.execute("delete from vm_greeting "
                                + "where greetingoid=" + messageOID + ";");
                    }
                    db.commit();
                } catch (VMException e) {
                    db.rollback();
                }
                messageOID = 0;
            }
        }

        if (type == MSG_NULL) {
            // Return alternate OID to indicate NULL message
            messageOID = -1;
        }

        return Integer.toString(messageOID);
    }

    /**
     * Returns one entry per segment, in chain order, using the connection tied to taskId. If no
     * connection can be obtained, the result is just ["0"].
     */
    public String[] getAudioOids() {
        Vector v = new Vector();
        VMDatabase db = null;
        try {
            db = VMDatabase.getObject(taskId);
            v.add(getAudioOid(db));
            // See if need to retrieve any attachment
            Message attach = attachment;
            while (attach != null) {
                v.add(attach.getAudioOid(db));
                attach = attach.getAttachment();
            }
        } catch (VMException e) {
            if (db != null) {
                db.rollback();
            }
            v.add("0");
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        String[] oids =  new String[v.size()];
        v.copyInto(oids);
        return oids;
    }

    /** Retrieves ID from database.
     *
     * @return large object ID
     */
    public int getMessageOID() {

        // If NULL message return an invalid oid to be detected.
        if (type == MSG_NULL) {
            return -1;  // returns the "null message OID"
        } else {
            return messageOID;
        }
    }

    /** Sets the ID in the object.
     *
     * @param messageOID large object ID of message payload.
     */
    public void setMessageOID(int messageOID) {
        this.messageOID = messageOID;
    }

    /** Increments the use count for the associated database record.
     *
     * @return true if successful
     */
    protected boolean incUseCount(VMDatabase db) throws VMException {
        // Runs the recursive increment under one commit, so the counts for the whole chain are
        // raised together or rolled back together; errors return false instead of throwing.
        boolean x = false;
        try {
            incUseCount(db, false);
            db.commit();
            x = true;
        } catch (VMException e) {
            // insert of msg failed
            db.rollback();
        }
        return x;
    }

    /**
     * The attachment is incremented before this row, so the deepest segment is updated first. Each
     * row is locked with select ... for update and incremented by one. If the row is missing,
     * getInt fails on the empty result, and the catch rethrows that as a VMException.
     */
    private void incUseCount(VMDatabase db, boolean attachment) throws VMException {

        /* try and increment count in table */
        ResultSet rs = null;
        int count = 0;
        
        Debug.log(this, 3, "message id: " + msgId);
        
        try {
            if (this.attachment != null) {
                this.attachment.incUseCount(db, true);
            }
        
            rs = db.query(
                    "select usecount from vm_message where messageid='"
                    + msgId
                    + "' for update;");
        
            rs.next();
            count = rs.getInt("usecount");
             // increment count....
            count++;

            // An update count of zero also means the row disappeared between the select and the
            // update.
            int x = db.execute("update vm_message set usecount=" + count
                    + " where messageid='" + msgId + "';");
            if (x == 0) {
                // unable to update row so an error
                throw new VMException("Message no longer exists");
            }
        } catch (Exception e) {
            throw new VMException("Error updating usecount", e);
        }
    
        return;
    }

    /** This does an insert or update in the database, according to whether the header record exists or not. If the row does not exist, it inserts it with use count of 1. Otherwise it updates the use count.
     */
    public void insert(VMDatabase db) throws VMException {

        // Does not commit: the caller owns the transaction, and on failure insert rolls back
        // before it throws.
        insert(db, false);
    }

    /**
     * Inserts attachments first, deepest first, so the attachedmsgid written here points to a row
     * that already exists. For a new id it first tries to rename an OID_<oid> placeholder row for
     * the listed types and otherwise inserts a fresh row. For an existing id it raises usecount
     * and deletes the placeholder.
     */
    private void insert(VMDatabase db, boolean attachment) throws VMException {

        
        Debug.log(this, 3, "message id: " + msgId);
        
        int rowCount = 0, count = 0;

        try {

            if (this.attachment != null) {
                this.attachment.insert(db, true);
            }
            
            String attached = null;
            // The attachment id is quoted, or the bare SQL null is used when there is no
            // attachment.
            attached = (this.attachment == null) ? "null" : "'"
                    + this.attachment.getMsgId() + "'";


            ResultSet rs = db.query(
                    "select count(messageid) from vm_message where messageid='"
                    + msgId + "';");
            rs.next();
            // The value of count(messageid) is read under its default column name, count.
            rowCount = rs.getInt("count");


            if (rowCount == 0) {

                if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS)) {
                    db.dumpResults(rs);
                }
                int rc = 0;

                // For these types, an OID_<messageOID> placeholder row, like the one written by
                // the byte-array constructor without an id, is rewritten in place under msgId. If
                // exactly one row changed, the switch ends; otherwise control falls through to
                // default and a new row is inserted.
                switch (type) {
                    case Message.MSG_NORMAL:
                    case Message.MSG_SPOKEN_NAME:
                    case Message.MSG_LIVE_RECORD:
                    case Message.MSG_BROADCAST:
                    case Message.MSG_NETWORK_BROADCAST:
                    case Message.MSG_TYPE_EXTERNAL:

                        rc = db.execute("update vm_message set messageid='"
                                + msgId + "',"
                                + "messagetype=" + type + ","
                                + "sender='" + sqlText(sender) + "',"
                                + "urgent=" + urgentMsg + ","
                                + "private=" + privateMsg + ","
                                + "messagesize=" + size + ","
                                + "messagelength=" + length + ","
                                + "messagetime=" + getLongTime() + ","
                                + "attachedmsgid=" + attached + ","
                                + "utctime='" + UTCTime + "'" + ","
                                + "starttime=" + startTime + ","
                                + "endtime=" + endTime + ","
                                + "receivetime=" + getReceiveLongTime() + ","
                                + "totalmessagelength=" + totalMsgLength + ","
                                + "CallerPhoneNumber='" + sqlText(callerPhoneNumber) + "',"
                                + "CallerName=" + getCallerNameSqlValue()
                                + " where messageId='OID_" + messageOID + "';");
                        if (rc == 1) {
                            break;
                        }

                    default:
                        // Clamp negative (null message) OIDs to 0
                        messageOID = messageOID > 0 ? messageOID : 0;
                        // Insert rather than update
                        rc = db.execute("INSERT INTO vm_message "
                                +  "(MessageId,MessageType,UseCount,Sender,Urgent,"
                                +  "Private,MessageLength,MessageSize,MessageTime,"
                                +  "AttachedMsgId,MessageOid,UTCTime,EndTime,"
                                +  "ReceiveTime,NdrReason,StartTime,MWIOn,"
                                +  "TotalMessageLength,CallerPhoneNumber,CallerName)"
                                +  " VALUES("
                                + "'" + msgId + "',"
                                + type + ","
                                + 1 + "," // use count of a newly created message
                                + "'" + sqlText(sender) + "',"
                                + urgentMsg + ","
                                + privateMsg + ","
                                + length + ","
                                + size + ","
                                + getLongTime() + ","
                                + attached + ","
                                + messageOID + ","
                                + "'" + UTCTime + "',"
                                + endTime + ","
                                + getReceiveLongTime() + ","
                                + ndrReason + ","
                                + startTime + ","
                                + "false,"
                                + totalMsgLength + ","
                                + "'" + sqlText(callerPhoneNumber) + "'" + ","
                                + getCallerNameSqlValue()
                                + ")");
                        break;
                }

                // rc is the row count of whichever statement ran last, so zero means neither the
                // rename nor the insert took effect.
                if (rc == 0) {
                    throw new VMException(
                            "Unable to insert message into DB, id: " + msgId);
                }

                // update total message time used up by the whole system.
                Mailbox.updateSystemMessageTime(length, true);
            } else {
                // update count

                if (atraceLog.if_trace(tRef, T_INC)) {
                    String tmp = msgId;
                    atraceLog.log_str(tRef, tmp, M_INC);
                }

                // The id already has a row, so its use count is raised under a row lock instead of
                // inserting a row.
                rs = db.query(
                        "select usecount from vm_message where messageid='"
                        + msgId
                        + "' for update;");

                try {
                    if (rs.next()) {
                        count = rs.getInt("useCount");

                        if (atraceLog.if_trace(VMDatabase.tRef,
                                VMDatabase.T_RESULTS)) {
                            db.dumpResults(rs);
                        }

                         // increment count....
                        count++;

                        db.execute("update vm_message set usecount=" + count
                                + " where messageid='" + msgId + "';");
                    }

                    // Delete the null message header for this attachment
                    db.execute("delete from vm_message "
                            + "where messageid='OID_" + messageOID + "';");
                } catch (Exception e) {
                    throw new VMException("Error updating message usecount", e);
                }
            }
        } catch (Exception e) {
            // some generic error occurred
            db.rollback();
            // Any failure, including one from an attachment's insert, rolls back the caller's
            // whole transaction before the exception is rethrown.
            throw new VMException("Error inserting message", e);
        }
    
        // If doing GC, collect this extra info
        if (VMDatabase.doingGC()) {
            // Records id, OID, size and attachment id for the garbage-collection pass; attachments
            // are recorded as well, because each level calls insert.
            String att = null;
            if (this.attachment != null) {
                att = this.attachment.getMsgId();
            }
            db.gcMsg(msgId, messageOID, size, att);
        }
    }

  /**
   * Returns an unquoted SQL NULL when there is no name; otherwise the name, cut to MAX_CALLER_NAME
   * characters, escaped and quoted.
   */
  private final String getCallerNameSqlValue()
  {
    if (callerName == null)
    {
      return "NULL";
    }

    String val = callerName;
    if (val.length() > MAX_CALLER_NAME)
    {
      val = val.substring(0, MAX_CALLER_NAME);
    };

    return "'" + VMDatabase.sqlEscape(val) + "'";
  }

    /** Escapes a value for use inside a quoted SQL string literal;
     *  a null value is stored as the text "null".
     */
    private static String sqlText(String value) {
        return VMDatabase.sqlEscape(value == null ? "null" : value);
    }

    /** Caller should also delete overall greeting
     * @param msgId id of message to delete
     */
    public static void delete(String msgId) throws VMException {
        // The static form takes a pooled connection of its own; delete(db, msgId) commits its own
        // work.
        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            delete(db, msgId);
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
    }

    /** Caller should also delete overall greeting
     * @param db database to use
     */
    public void delete(VMDatabase db) throws VMException {
        delete(db, msgId);
    }

    /** Decrements the use count of a message and its attachments,
     *  deleting them when no longer used.
     * @return remaining use count of the message
     */
    public static int delete(VMDatabase db, String msgId) throws VMException {
        // Locks the row and then either deletes it, together with its large object and GC record,
        // when usecount is 1 or less, or decrements the count. In both cases it then recurses into
        // the attached id, so each attachment loses one reference per parent deletion. A missing
        // row returns 0 and changes nothing.
        ResultSet rs = null;
        String attMsg = null;
        int numMbxs = 0;
        int oid = -1;

        try {
            rs = db.query(
                    "select usecount,messagelength,attachedmsgid, messageoid "
                    + "from vm_message where messageId='"
                    + msgId
                    + "' for update;");

            if (rs.next()) {
                numMbxs = rs.getInt("usecount");
                int msgLen = rs.getInt("messagelength");

                String sql = "delete from vm_message where messageid='"
                        + msgId + "';";

                attMsg = rs.getString("attachedmsgid");
                oid = rs.getInt("messageoid");

                if (atraceLog.if_trace(VMDatabase.tRef,
                        VMDatabase.T_RESULTS)) {
                    db.dumpResults(rs);
                }

                // With usecount 1 the row is deleted and 0 is returned; with usecount 3 the row
                // stays with 2, and 2 is returned.
                if (numMbxs <= 1) {

                    if (atraceLog.if_trace(tRef, T_DELETE)) {
                        String tmp = msgId;
                        atraceLog.log_str(tRef, tmp, M_DELETE);
                    }

                    // just delete since only one use
                    db.execute(sql);

                    // The row deletion is committed before the large object is removed, and errors
                    // from removing the large object are ignored, so the deleted row is kept
                    // deleted either way.
                    db.commit();

                    try {
                        db.deleteLargeObject(oid);
                    } catch (Exception e) {
                    }

                    // and delete from GC table
                    db.deleteGCMsg(msgId);

                    // must also update total message time used up by the whole
                    // system.
                    Mailbox.updateSystemMessageTime(msgLen, false);

                    numMbxs -= 1;

                } else {
                    // decrement the ref count

                    if (atraceLog.if_trace(tRef, T_DEC)) {
                        String tmp = msgId;
                        atraceLog.log_str(tRef, tmp, M_DEC);
                    }

                    // The pre-decrement both stores and returns the reduced count.
                    db.execute("update vm_message set usecount=" + --numMbxs
                            +  " where messageid='" + msgId + "';");

                    db.commit();
                }
            }

            // see if we have an attachment to delete
            if (attMsg != null) {
                // The attachment is deleted on the same connection after this row's commit; its
                // result does not change the value returned here.
                delete(db, attMsg);
            }
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.voicemail.Message.java",
                    3, "Error deleting Message: " + e.getMessage());
            throw new VMException(
                    "Error deleting MessageId: " + msgId,
                    e);
        }

        return (numMbxs);
    }

    /** Recounts the references to a message and stores the count
     *  if it is positive.
     *
     * @param db
     * @param messageId
     * @return number of references found
     */
    public static int checkSetUseCount(VMDatabase db, String messageId)
            throws VMException {

        // Adds up references from mailbox entries, messages that attach this id, an unexpired
        // broadcast row with this id, greetings, jobs and the SMTP hold queue. It then stores that
        // total as usecount when it is positive; a total of zero leaves the stored count as it
        // was.
        int count = 0;

        try {
            // check the count of these 4 tables:
            long curtime = System.currentTimeMillis();
            // The sum is read under its default column name, sum. The broadcast term counts only
            // while endtime >= now, so an endtime one millisecond in the past contributes 0.
            ResultSet rs = db.query(
                    new String("select sum(rows) from ( "
                    + " select count(1) as rows from vm_usermsg where"
                    + " messageid='" + messageId + "' "
                    + " union all "
                    + " select count(1) as rows from vm_message where"
                    + " attachedmsgid='" + messageId + "' "
                    + " union all "
                    + " select count(1) as rows from vm_message where"
                    + " messagetype=" + Message.MSG_BROADCAST
                    + " and messageid='" + messageId + "' and"
                    + " endtime>=" + curtime
                    + " union all "
                    + " select count(1) as rows from vm_greeting where"
                    + " greetingid='" + messageId + "' "
                    + " union all "
                    + " select count(1) as rows from vm_job where"
                    + " messageid='" + messageId + "' "
                    + " ) as msg_usage_count ; "));
            if ((rs != null) && rs.next()) {
                count += rs.getInt("sum");
            }

            // Check whether hold queue references this message
            count += SmtpClient.getMsgUseCount(messageId);

            if (count > 0) {
                // Update count to make sure its accurate
                db.execute("update vm_message set usecount="
                           + count + " where messageid='" + messageId + "';");
                db.commit();
            }
        } catch (SQLException se) {
            // Only SQLException is caught here; a VMException from execute or commit propagates
            // unchanged.
            VMDatabase.checkForBadResponse(se);
            throw new VMException("Error getting use count: " + se);
        }

        return count;
    }

    /** Writes the recording and its attachments to the passed stream.
     *
     * OUTPUT STREAM MUST BE CLOSED BY CALLER!!
     *
     * @param out output stream for audio
     * @throws VMException on error
     */
    public void play(OutputStream out) throws VMException {
        // Streams this segment's large object, frees the connection, then recurses so that
        // attachments follow in chain order on the same stream; each level takes its own
        // connection.
        db = VMDatabase.getObject();
        try {
            db.getLargeObject(messageOID, out);
            db.commit();
        } finally {
            VMDatabase.freeObject(db);
        }

        if (attachment != null) {
            attachment.play(out);
        }
    }

    /** Used for temporary messages, where the task id must be recorded
     *  so that the temporary messages can be released by the GC task later.
     * @param id task id to use.
     */
    public void setTaskId(long id) {
        taskId = id;
    }

    /**
     * Retrieve a single mailbox message - IMAP version
     * @param msgId Aesop Unique Id
     * @return MailboxMessage
     */
    public static Message getMessage(String msgId) {

        // A null or empty id returns null. Failures are printed and also return null, so a missing
        // row and an error look the same to the caller.
        if (msgId == null || msgId.length() == 0) {
            return null;
        }

        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            return getMessage(db, db.getStatement(), msgId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
        return null;
    }

    /**
     * Retrieve a single mailbox message - IMAP version
     * @param msgUID
     * @return MailboxMessage
     */
    public static Message getMessage(int msgUID) {

        // Any exception, including a VMException from the UID lookup, is printed and turned into
        // null.
        if (atraceLog.if_trace(tRef, T_GET)) {
            atraceLog.log_str(tRef,
                    " getMessage " + new Integer(msgUID).toString(), M_GET);
        }

        VMDatabase db = null;
        try {
            db = VMDatabase.getObject();
            return getMessage(db, db.getStatement(), msgUID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
        return null;
    }


    /**
     * Reads vm_message.uid for msgId; a missing row or a failure leaves msgUID unchanged.
     */
    private void populateUID() {
        
        VMDatabase db = null;
        try {
            // getObject returns a new db or one from the
            // existing pool.
            db = VMDatabase.getObject();

            ResultSet rs = db.query(db.getStatement(),
                    "select uid from "
                    + "vm_message "
                    + "  where vm_message.messageid='" +
                    msgId + "' ;");

            //Only uid value required
            if (rs.next()) {
                this.setMsgUID( rs.getInt("uid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
    }
    /**
     * Retrieve a single mailbox message - IMAP version
     * @param db
     * @param msgId Aesop Unique Id
     * @return MailboxMessage
     */
    public static Message getMessage(VMDatabase db,
            Statement stmt, String msgId) {

        // Builds the message from its row and loads attachedmsgid recursively through the same
        // statement, so the whole chain comes back linked. Errors are reported, not thrown: the
        // result is null, or a partly built message if the error came after construction.
        if (atraceLog.if_trace(tRef, T_GET)) {
            String tmp = msgId;
            atraceLog.log_str(tRef, tmp, 0);
        }

        Debug.log("com.cisco.aesop.voicemail.Message", 
                3, "getMessage: " + msgId);
        
        Message message = null;
        try {

            ResultSet rs = db.query(stmt,
                    "select * from "
                    + "vm_message "
                    + "  where vm_message.messageid='" +
                    msgId + "' ;");

            if (rs.next()) {

                // A receivetime of 0 falls back to messagetime; receivetime 0 with messagetime
                // 5000 gives a receiveTime of 5000.
                long timeVal = rs.getLong("receiveTime");
                long orig = rs.getLong("messagetime");
                //may not be set for first time migration
                if (timeVal == 0) {
                    timeVal = orig;
                }

                // State is not stored in vm_message, so single-message lookups mark the message
                // MSG_NEW.
                message = new Message(rs.getString("messageid"),
                rs.getString("sender"),
                rs.getInt("messagetype"),
                Message.MSG_NEW,
                rs.getBoolean("urgent"),
                rs.getInt("messagelength"),
                rs.getInt("messagesize"),
                new Date(orig),
                rs.getInt("messageoid"),
                rs.getString("utctime"),
                new Date(timeVal)  // latest
                );

                message.setCallerPhoneNumber(rs.getString("CallerPhoneNumber"));
                message.setCallerName(rs.getString("CallerName"));
                message.setPrivate(rs.getBoolean("private"));
                message.setStartTime(rs.getLong("starttime"));
                message.setEndTime(rs.getLong("endtime"));
                message.setNdrReason(rs.getInt("ndrreason"));
                message.setMsgUID(rs.getInt("uid"));
               
                // Keeps the field equal to what getMessageOID reports for NULL messages, even when
                // the row stores 0.
                if (message.getType() == Message.MSG_NULL) {
                    // Message has no associated audio payload
                    message.setMessageOID(-1);
                }

                // See if need to retrieve any attachment                                
                String m = rs.getString("attachedmsgid");
                if (m != null) {
                    Message attachment = getMessage(db, stmt, m);
                    // If the attachment row is missing, the lookup returns null, and addAttachment
                    // ignores it by returning false.
                    message.addAttachment(attachment);

                    Debug.log("com.cisco.aesop.voicemail.Message", 
                            3, "getMessage:(adding attachement) " + m);
                }

                if (atraceLog.if_trace(VMDatabase.tRef,
                        VMDatabase.T_RESULTS)) {
                    db.dumpResults(rs);
                }

                if (atraceLog.if_trace(tRef, T_GET)) {
                    atraceLog.log_str(tRef, "Message Properties msgId "
                            + message.msgId
                            + " msgUID " + message.msgUID, 0);

                    if (message.attachment != null) {
                        atraceLog.log_str(tRef, "Attachement Id "
                            + message.attachment.msgId, 0);
                    }
                    
                }


            }
        } catch (Exception e) {
            Debug.reportErr("message", "get", 2,
                    "getMessage: Got Exception: " + e);
        }
        
        return (message);
    }

    /** For IMAP. Returns new, saved and deleted messages of a mailbox. */
    protected static Message[] getMessagesByState(String rid,
            int state, String op) throws VMException {

        // op is appended as raw SQL after the type condition. Results are capped at 150 rows, and
        // the method returns null when nothing matches.
        if (atraceLog.if_trace(tRef, T_GET)) {
            String tmp = rid;
            atraceLog.log_str(tRef, tmp, 0);
        }

        Debug.log("com.cisco.aesop.voicemail.Message", 
                3, "getMessageByState : " + rid);

        // db1 holds the open result set while db2 runs the attachment lookups, so the two kinds of
        // query use separate connections.
        VMDatabase db1 = VMDatabase.getObject();
        VMDatabase db2 = VMDatabase.getObject();


        String sCondtion = "";

        // MSG_ALL gives messagetype<100, MSG_NEW gives messagetype<=50, and any other value must
        // equal the type exactly (7 gives messagetype=7). The state column is filtered separately,
        // to new, saved or deleted.
        if (state == Message.MSG_ALL) {
            sCondtion = "<" + Message.MSG_ALL;
        } else if (state == Message.MSG_NEW) {
            sCondtion = "<=" + Message.MSG_BROADCAST;
        } else {
            sCondtion = "=" + state;
        }

        ArrayList al = null; // NULL is OK
        try {
            ResultSet rs = db1.query("select vm_message.*, "
                    + "vm_usermsg.mailboxid, "
                    + "vm_usermsg.storetime, "
                    + "vm_usermsg.state "
                    + "from vm_usermsg, vm_message where "
                    + "vm_usermsg.messageid=vm_message.messageid and "
                    + "( state=" + Message.MSG_NEW + " or state="
                    + Message.MSG_SAVED + " or state=" + Message.MSG_DELETED
                    + ") and mailboxid='"
                    + rid + "' and messagetype"
                    + sCondtion
                    + op
                    + " limit 150;");

            al = new ArrayList();

            while (rs.next()) {

                Message message = null;

                long timeVal = rs.getLong("receiveTime");
                long orig = rs.getLong("messagetime");
                //may not be set for first time migration
                if (timeVal == 0) {
                    timeVal = orig;
                }

                // Here the state comes from this mailbox's vm_usermsg row, unlike in the
                // single-message lookups.
                message = new Message(rs.getString("messageid"),
                rs.getString("sender"),
                rs.getInt("messagetype"),
                rs.getInt("state"),
                rs.getBoolean("urgent"),
                rs.getInt("messagelength"),
                rs.getInt("messagesize"),
                new Date(orig),
                rs.getInt("messageoid"),
                rs.getString("utctime"),
                new Date(timeVal)  // latest
                );

                message.setCallerPhoneNumber(rs.getString("CallerPhoneNumber"));
                message.setCallerName(rs.getString("CallerName"));
                message.setPrivate(rs.getBoolean("private"));
                message.setStartTime(rs.getLong("starttime"));
                message.setEndTime(rs.getLong("endtime"));
                message.setNdrReason(rs.getInt("ndrreason"));
                message.setMsgUID(rs.getInt("uid"));
               
                if (message.getType() == Message.MSG_NULL) {
                    // Message has no associated audio payload
                    message.setMessageOID(-1);
                }

                // See if need to retrieve any attachment                                
                String m = rs.getString("attachedmsgid");
                if (m != null) {
                    Message attachment = getMessage(db2, db2.getStatement(), m);
                    message.addAttachment(attachment);

                    Debug.log("com.cisco.aesop.voicemail.Message", 
                            3, "getMessage:(adding attachement) " + m);
                }

                if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS)) {
                    db1.dumpResults(rs);
                }

                if (atraceLog.if_trace(tRef, T_GET)) {
                    atraceLog.log_str(tRef, "Message Properties msgId "
                            + message.msgId
                            + " msgUID " + message.msgUID, 0);

                    if (message.attachment != null) {
                        atraceLog.log_str(tRef, "Attachement Id "
                            + message.attachment.msgId, 0);
                    }
                    
                }
                al.add(message);
            }
        } catch (SQLException se) {
            VMDatabase.checkForBadResponse(se);
            throw new VMException("Message read error", se);
        } catch (Exception e) {
            throw new VMException(e);
        } finally {
            VMDatabase.freeObject(db2);
            VMDatabase.freeObject(db1);
        }

        // An empty result returns null, not an empty array.
        if ((al != null) && (al.size() > 0)) {
            Debug.log("com.cisco.aesop.voicemail.Message", 
                    3, "Total Number of Messages " + al.size());                 
            return ((Message[]) al.toArray(new Message[al.size()]));
        }

        return (null);
    }

    /** String to specify a range of UIDs for searching and fetching.
     *
     * @param ranges
     * @return SQL condition matching the ranges
     * @throws com.cisco.aesop.voicemail.VMException
     */
    public static String getRangeString(int[][] ranges) throws VMException {
        // Builds an OR of uid ranges inside one pair of parentheses. Only ranges after the first
        // are checked: they need low <= high, 0:0 is skipped, and equal bounds become an equality.
        // For example, {{1,5},{7,7},{0,0}} gives " ((vm_message.uid >= 1 and vm_message.uid <= 5)
        // or  (vm_message.uid=7) )".
        StringBuffer result = new StringBuffer();
        if (ranges == null) {
            throw new VMException("Range cannot be null ");
        } else {
            int len = ranges.length;
            if (len < 1) {
                throw new VMException("Range elements cannot be zero ");
            }
            String rangeTerm = " ((vm_message.uid >= " + ranges[0][0]
                    + " and vm_message.uid <= " + ranges[0][1] + ") ";
            result.append(rangeTerm);

            for (int i = 1; i < len; i++) {
                if (ranges[i][0] > ranges[i][1]) {
                    throw new VMException("Invalid Range  ");
                }
                // 0:0 stands for "*" and is covered by the other ranges
                if (ranges[i][0] == 0 && ranges[i][1] == 0) {
                    continue;
                }
                result.append(" or ");
                if (ranges[i][0] == ranges[i][1]) {
                    rangeTerm = " (vm_message.uid=" + ranges[i][0] + ") ";
                } else {
                    rangeTerm = " (vm_message.uid >= " + ranges[i][0]
                        + " and vm_message.uid <= "
                        + ranges[i][1] + ") ";
                }
                result.append(rangeTerm);
            }
        }

        result.append(")");
        return result.toString();
    }

    /**
     * Folder 0 means no folder filter.
     */
    protected static Message[] getMessagesByUIDs(String rid, int[][] ranges)
            throws VMException {
        return getMessagesByUIDs(rid, 0, ranges);
    }

    protected static Message[] getMessagesByUIDs(String rid, int folder,
            int[][] ranges)
            throws VMException {

        // Returns the mailbox's messages whose uid falls in the ranges, in ascending uid order,
        // optionally limited to one folder; rows are mapped to messages as in getMessagesByState.
        if (atraceLog.if_trace(tRef, T_GET)) {
            String tmp = rid;
            atraceLog.log_str(tRef, tmp, 0);
        }

        Debug.log("com.cisco.aesop.voicemail.Message", 
                3, "getMessageByUIDs : " + rid);

        String rangeString = getRangeString(ranges);
        VMDatabase db1 = VMDatabase.getObject();
        VMDatabase db2 = VMDatabase.getObject();

        String folderTerm = "";

        if (folder != 0) {
            // Folder 0 adds no folder condition, so messages in every folder match.
            folderTerm = " and folder=" + folder;
        }

        ArrayList al = null; // NULL is OK
        
        try {
            ResultSet rs = db1.query("select vm_message.*, "
                    + "vm_usermsg.mailboxid, "
                    + "vm_usermsg.storetime, "
                    + "vm_usermsg.state "
                    + "from vm_usermsg, vm_message "
                    + "where vm_usermsg.messageid=vm_message.messageid"
                    + folderTerm
                    + " and mailboxid='"
                    + rid + "' and "
                    + rangeString
                    + " order by uid asc ;");

            al = new ArrayList();

            while (rs.next()) {

                Message message = null;

                long timeVal = rs.getLong("receiveTime");
                long orig = rs.getLong("messagetime");
                
                //may not be set for first time migration
                if (timeVal == 0) {
                    timeVal = orig;
                }

                message = new Message(rs.getString("messageid"),
                rs.getString("sender"),
                rs.getInt("messagetype"),
                rs.getInt("state"),
                rs.getBoolean("urgent"),
                rs.getInt("messagelength"),
                rs.getInt("messagesize"),
                new Date(orig),
                rs.getInt("messageoid"),
                rs.getString("utctime"),
                new Date(timeVal)  // latest
                );

                message.setCallerPhoneNumber(rs.getString("CallerPhoneNumber"));
                message.setCallerName(rs.getString("CallerName"));
                message.setPrivate(rs.getBoolean("private"));
                message.setStartTime(rs.getLong("starttime"));
                message.setEndTime(rs.getLong("endtime"));
                message.setNdrReason(rs.getInt("ndrreason"));
                message.setMsgUID(rs.getInt("uid"));
               
                if (message.getType() == Message.MSG_NULL) {
                    // Message has no associated audio payload
                    message.setMessageOID(-1);
                }

                // See if need to retrieve any attachment                                
                String m = rs.getString("attachedmsgid");
                if (m != null) {
                    Message attachment = getMessage(db2, db2.getStatement(), m);
                    message.addAttachment(attachment);

                    Debug.log("com.cisco.aesop.voicemail.Message", 
                            3, "getMessage:(adding attachement) " + m);
                }

                if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS)) {
                    db1.dumpResults(rs);
                }

                if (atraceLog.if_trace(tRef, T_GET)) {
                    atraceLog.log_str(tRef, "Message Properties msgId "
                            + message.msgId
                            + " msgUID " + message.msgUID, 0);

                    if (message.attachment != null) {
                        atraceLog.log_str(tRef, "Attachement Id "
                            + message.attachment.msgId, 0);
                    }
                }
                al.add(message);
            }
        } catch (SQLException se) {
            VMDatabase.checkForBadResponse(se);
            throw new VMException("Message read error", se);
        } catch (Exception e) {
            throw new VMException(e);
        } finally {
            VMDatabase.freeObject(db2);
            VMDatabase.freeObject(db1);
        }

        if ((al != null) && (al.size() > 0)) {
            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "Total Number of Messages " + al.size());
            return ((Message[]) al.toArray(new Message[al.size()]));
        }

        return (null);
    }

    /** Returns imapUIDs matching requested search parameters.
     * UIDs are returned as strings.
     * @param rid recipient id
     * @param folder folder to search
     * @param ranges list of ranges
     * @param setFlags list of flags that must be set
     * @param clearFlags list of flags that must not be set
     * @param headers list of message ids that must all match
     * @param date compare all messages by date
     * @param comparison comparison to apply to the date
     * @return UIDs matching the request, as strings
     * @throws com.cisco.aesop.voicemail.VMException
     */
    protected static String[] search(String rid, int folder, int[][] ranges,
            Flags setFlags, Flags clearFlags, LinkedList headers, Date date, 
            int comparison)
            throws VMException {

        // Returns the matching uids as strings in ascending order, or null when none match. All
        // criteria are ANDed: SEEN maps to state saved, DELETED to state deleted, and FLAGGED,
        // ANSWERED and RECENT to their columns; the clear set negates each test.
        Debug.log("com.cisco.aesop.voicemail.Message", 
                3, "search: " + rid);

        String rangeString = getRangeString(ranges);
        VMDatabase db = VMDatabase.getObject();

        String folderTerm = "";

        if (folder != 0) {
            // The trailing "and" lets this term sit directly before rangeString in the query,
            // while every part of whereTerm starts with its own "and".
            folderTerm = " folder=" + folder + " and ";
        }

        // Build up the where object from any flag search criteria.
        StringBuffer whereTerm = new StringBuffer();
        Flags.Flag flags[] = null;

        if (setFlags != null) {
            flags = setFlags.getSystemFlags();

            for (int i=0; i < flags.length; i++) {
                if (flags[i] == Flags.Flag.SEEN) {
                    whereTerm.append(" and state=" + MSG_SAVED);
                } else if (flags[i] == Flags.Flag.DELETED) {
                    whereTerm.append(" and state=" + MSG_DELETED);
                } else if (flags[i] == Flags.Flag.FLAGGED) {
                    whereTerm.append(" and flagged=true");
                } else if (flags[i] == Flags.Flag.ANSWERED) {
                    whereTerm.append(" and answered=true");
                } else if (flags[i] == Flags.Flag.RECENT) {
                    whereTerm.append(" and recent=true");
                }
                // NOTE: DRAFT flags not constained.
            }
        }

        if (clearFlags != null) {
            flags = clearFlags.getSystemFlags();

            for (int i=0; i < flags.length; i++) {
                if (flags[i] == Flags.Flag.SEEN) {
                    whereTerm.append(" and state!=" + MSG_SAVED);
                } else if (flags[i] == Flags.Flag.DELETED) {
                    whereTerm.append(" and state!=" + MSG_DELETED);
                } else if (flags[i] == Flags.Flag.FLAGGED) {
                    whereTerm.append(" and flagged=false");
                } else if (flags[i] == Flags.Flag.ANSWERED) {
                    whereTerm.append(" and answered=false");
                } else if (flags[i] == Flags.Flag.RECENT) {
                    whereTerm.append(" and recent=false");
                }
                // NOTE: DRAFT flags not constained.
            }
        }

        // Messages in the expired, future, external or unknown states never match, whatever flags
        // were requested.
        whereTerm.append(" and state <>" + MSG_EXPIRED
                + " and state <>" + MSG_FUTURE
                + " and state <>" + MSG_EXTERNAL
                + " and state <> " + MSG_UNKNOWN);
      
        if ( headers != null && headers.size() > 0) {

            String uids[] = (String[]) headers.toArray(
                        new String[headers.size()]);

            for ( int i=0; i < uids.length;i++ ) {
                // Each entry adds its own equality test on vm_message.messageid, escaped through
                // sqlText.
                whereTerm.append(" and vm_message.messageid='"+sqlText(uids[i])+"'");
            }
        }

        if (date != null) {
            whereTerm.append(" and receivetime");
            // receivetime is compared with the date in epoch milliseconds; an unrecognised
            // comparison code falls back to equality.
            if (comparison == ComparisonTerm.EQ) {
                whereTerm.append("=");
            } else if (comparison == ComparisonTerm.GE) {
                whereTerm.append(">=");
            } else if (comparison == ComparisonTerm.GT) {
                whereTerm.append(">");
            } else if (comparison == ComparisonTerm.LE) {
                whereTerm.append("<=");
            } else if (comparison == ComparisonTerm.LT) {
                whereTerm.append("<");
            } else if (comparison == ComparisonTerm.NE) {
                whereTerm.append("!=");
            } else {
                whereTerm.append("=");
            }
            whereTerm.append(date.getTime());
        }

        ArrayList al = null; // NULL is OK
        String[] ret = null;
        
        try {
            ResultSet rs = db.query("select vm_message.uid "
                    + "from vm_usermsg, vm_message "
                    + "where vm_usermsg.messageid=vm_message.messageid"
                    + " and mailboxid='" + rid + "' and "
                    + folderTerm + rangeString + whereTerm + " order by uid asc ;");

            // The list is created only on the first row, so no match leaves ret null.
            while ((rs != null) && rs.next()) {

                if (al == null) {
                    al = new ArrayList();
                }

                al.add(Integer.toString(rs.getInt("uid")));
            }

            if ((al != null) && (al.size() > 0)) {
                ret =  ((String[]) al.toArray(new String[al.size()]));
            }

        } catch (SQLException se) {
            VMDatabase.checkForBadResponse(se);
            throw new VMException("Message read error", se);
        } catch (Exception e) {
            throw new VMException(e);
        } finally {
            VMDatabase.freeObject(db);
        }

        return (ret);
    }
    

    /** This allows messages to be moved into a special folder.
     *
     * @param rid
     * @param ranges
     * @param folder
     * @throws com.cisco.aesop.voicemail.VMException
     */
    protected static void move(String rid, int[][] ranges, int folder)
            throws VMException {

        // In one committed update, sets the folder and the recent flag on the mailbox's vm_usermsg
        // rows whose joined message uid falls in the ranges; the updated row count is not checked.
        Debug.log("com.cisco.aesop.voicemail.Message", 
                3, "move: " + rid);

        VMDatabase db = null;
        String rangeString = getRangeString(ranges);

        try {

            db = VMDatabase.getObject();

            StringBuffer sb = new StringBuffer();
            sb.append("update vm_usermsg ");
            sb.append("set folder=" + folder);
            // set recent flag because this is a new folder.
            sb.append(", recent=true");
            sb.append(" from vm_message where mailboxid='" + rid + "' and "); 
            sb.append(rangeString);
            sb.append(" and vm_message.messageid=vm_usermsg.messageid");
            sb.append(";");

            int x = db.execute(sb.toString());

            db.commit();
        } catch (VMException e) {
            if (db != null) {
                db.rollback();
            }
            throw e;
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
    }

    /** Deletes a large object and its null message header.
     */
    public static void deleteMsgOid(int oid) {
        // Removes the large object and its OID_<oid> placeholder row in one commit; failures are
        // rolled back and are not reported to the caller.
        VMDatabase db = null;

        try {
            db = VMDatabase.getObject();
            db.deleteLargeObject(oid);
            db.execute("delete from vm_message where messageid='OID_"
                    + oid + "';");
            db.commit();

        } catch (VMException e) {
            if (db != null) {
                db.rollback();
            }
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
    }

    /**
     * Retrieve a single mailbox message - IMAP version
     * @param db
     * @param msgUID UID of message to retrieve
     * @return MailboxMessage
     */
    protected static Message getMessage(VMDatabase db, Statement stmt,
            int msgUID)
            throws VMException {

        // Maps the row as the id lookup does but is keyed on uid. Unlike that lookup, any failure
        // is rethrown as a VMException; no matching row returns null.
        if (atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " getMessage UID "
                    + new Integer(msgUID).toString(), M_IMAP);
        }
        
        Message message = null;
        try {
            ResultSet rs = db.query(stmt,
                    "select * from "
                    + "vm_message where  uid='"
                    + msgUID + "' ;");

            if (rs.next()) {

                long timeVal = rs.getLong("receiveTime");
                long orig = rs.getLong("messagetime");
                //may not be set for first time migration
                if (timeVal == 0) {
                    timeVal = orig;
                }

                message = new Message(rs.getString("messageid"),
                rs.getString("sender"),
                rs.getInt("messagetype"),
                Message.MSG_NEW,
                rs.getBoolean("urgent"),
                rs.getInt("messagelength"),
                rs.getInt("messagesize"),
                new Date(orig),
                rs.getInt("messageoid"),
                rs.getString("utctime"),
                new Date(timeVal)  // latest
                );

                message.setCallerPhoneNumber(rs.getString("CallerPhoneNumber"));
                message.setCallerName(rs.getString("CallerName"));
                message.setPrivate(rs.getBoolean("private"));
                message.setStartTime(rs.getLong("starttime"));
                message.setEndTime(rs.getLong("endtime"));
                message.setNdrReason(rs.getInt("ndrreason"));
                message.setMsgUID(rs.getInt("uid"));
               
                if (message.getType() == Message.MSG_NULL) {
                    // Message has no associated audio payload
                    message.setMessageOID(-1);
                }
                                
                String m = rs.getString("attachedmsgid");
                if (m != null) {
                    Message attachment = getMessage(db, stmt, m);
                    message.addAttachment(attachment);
                }

                if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS)) {
                    db.dumpResults(rs);
                }
            }
        } catch (Exception e) {
            Debug.reportErr("message", "get", 2,
                    "getMessage: Got Exception: ");
            e.printStackTrace();
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, " getMessage UID "
                        + new Integer(msgUID).toString()
                        + " Exception occurred " + e.toString(), M_IMAP);
            }
            throw new VMException("getMessage error");
        }
        
        return (message);
    }

    /**
     * Retrieve the total size of the non-fax message parts
     * 
     * @return size at index 0, number of parts with a size at index 1
     */
    private int[] getTotalMessageSize() {
        // Adds up size over non-fax segments that have a positive size, and counts those segments.
        // A continue in a do-while goes to the loop condition, so fax segments still move on to
        // their attachment. For example, audio 8000, then fax 5000, then audio 4000 gives {12000,
        // 2}.
        Message msg = this;
        int thisSize = 0;
        int count = 0;
       
        int[] finalSize = new int[2];
        int[] returnSize = null;
        
        do {
        
            if (msg.getType() == MSG_FAX) {
                continue;
            } else {    
                if (msg.size > 0) {
                    thisSize = thisSize + msg.size;
        
                    count = count + 1;
                }
        
                if (msg.attachment != null) {
                    if (atraceLog.if_trace(tRef, T_IMAP)) {
                        atraceLog.log_str(tRef, " getTotalMessageSize "
                                + " Size=" + msg.size
                                + "  Message OID="+msg.msgId
                                + " Attachement OID="+msg.attachment.msgId,
                        M_IMAP);
                    }
                } else {
                    if (atraceLog.if_trace(tRef, T_IMAP)) {
                        atraceLog.log_str(tRef, " getTotalMessageSize "
                                + " Size=" + msg.size
                                + "  Message OID="+msg.msgId
                                + " Attachement OID=null",
                        M_IMAP);
                    }
                }
            }
        } while ((msg = msg.attachment) != null);
        
        if (atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, "Total Attachements "
                    + " Size=" + new Integer(thisSize).toString()
                    + "    # Of Attachements "
                    + new Integer(count).toString(),
            M_IMAP);
        }
        
        // Index 0 is always size
        // 1 is always number of attachements
        finalSize[0] = thisSize;
        finalSize[1] = count;
        
        returnSize = finalSize;
        
        return returnSize;
    }

    /** Generates name of the media file to be returned over the
     *  wire to client, for sending a MIME structured email envelope.
     *
     * @return file base name for saving 
     */
    public String getFileName(Date date) {
        
        // The pattern is applied in the default time zone, not UTC, giving names of the form
        // VM_<yyyy.MM.dd_HH.mm.ss>.wav.
        String formatStr = "yyyy.MM.dd_HH.mm.ss";
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        String dateStr = format.format(date);
        
        return "VM_" + dateStr + ".wav";
    }

    public String getFileName() {
        return getFileName(getMsgTime());
    }

    /** Generates name of the media file to be returned over the
     *  wire to client, for sending a MIME structured email envelope.
     *
     * @return file base name for saving
     */
    public String getPngFileName(int part, int page) {
        
        return getFaxFileName("png", part, page);
    }
    
    /** Generates name of the media file to be returned over the
     *  wire to client, for sending a MIME structured email envelope.
     *
     * @return file base name for saving
     */
    public String getTifFileName() {
        return getTifFileName(0);
    }


    /** Generates name of the media file to be returned over the
     *  wire to client, for sending a MIME structured email envelope.
     *
     * @return file base name for saving
     */
    public String getTifFileName(int part) {
        
        return getFaxFileName("tif", part, 0);
    }


    /**
     * Part and page are appended only when they are non-zero, and the extension only when it is
     * non-empty. Part 2, page 3 and png give FM_<time>_2_3.png, while part 0, page 3 gives
     * FM_<time>_3.png.
     */
    private String getFaxFileName(String ext, int part, int page) {

        Date date = getMsgTime();
        
        String formatStr = "yyyy.MM.dd_HH.mm.ss";
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        String dateStr = format.format(date);

        StringBuffer buf = new StringBuffer("FM_" + dateStr);

        if (part != 0) {
            buf.append("_" + part);
        }

        if (page != 0) {
            buf.append("_" + page);
        }

        if ( !ext.equals("") ) {
            buf.append("." + ext);
        }

        return buf.toString();
    }
    
    /*=================================================
     *Routines for getting headers of the message
     *=================================================
     */
    /**
     * Setting receiver details for one message and for attachements
     * 
     * @param user 
     */
    public void setRecipient( VMUser user ) {
        // Must be called before any header or MIME writer, because populateReceiverDetails throws
        // without a recipient.
        recipientId = user; 
    }
 
    
    /**
     * This method goes through and retrieves all the valid Oids 
     * of the Audio data (e.g., .wav, .mpa) for both the message and its
     * attachments       
     * 
     * @return Returns all of the Valid Oids 
     */
    public String[] getValidAudioOids() {
        // Collects audio segment OIDs in chain order, skipping NULL and fax types and OID 0; the
        // audio writers stream exactly these.
        Vector v = new Vector();
        Message msg = this;
        
        do {
            if (msg.getType() != MSG_NULL && msg.getType() != MSG_FAX && 
                    msg.getMessageOID()!=0 ) {
                v.add(Integer.toString(msg.getMessageOID()));    
            }
        } while ((msg = msg.getAttachment()) != null);
        
        String[] oids =  new String[v.size()];
        v.copyInto(oids);
        return oids;
    }



    /**
     * This method goes through and retrieves all the valid Oids 
     * of the Fax Attachements    
     * 
     * @return Returns all of the Valid Oids 
     */
    public String[] getValidFaxOids() {
        // Collects fax segment OIDs in chain order; writeMimeMessage matches them by index with
        // the fax part headers it builds.
        Vector<String> v = new Vector<String>();
        Message msg = this;
        
        do {
            if (msg.getType() == MSG_FAX && msg.getMessageOID()!=0 ) {
                v.add(Integer.toString(msg.getMessageOID()));    
            }
        } while ((msg = msg.getAttachment()) != null);
        
        String[] oids =  new String[v.size()];
        v.copyInto(oids);
        return oids;
    }    




    
    /*=================================================
     *Routines for getting sender sepecific information
     * if the aesop entity is valid
     *=================================================
     */

       
    private void populateSenderDetails() throws VMException {

        // Fills senderVMAddress, imapSender, subjectLine and mwiFrom. Without an entity, unknown
        // callers get a placeholder or their number, and other senders use their phone number.
        // With an entity, its type decides the name, local id and extension. Receipt types then
        // use a fixed system sender, and a missing imapSender is built from name, id and email
        // domain. getContents also sets senderVMAddress, so calling it first makes this method
        // return early.
        int entityType = 0;        
        String displayName = null;      
        String cid = null;        
        String ext = null; 
        AesopEntity entity = null; 
        
        // Try to get user name
        displayName = callerName;        
        
        if (atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " populateSenderDetails ", M_IMAP);
        }
    
        // A set senderVMAddress means the details were already filled in, so the method returns
        // early.
        if (senderVMAddress != null) {
            return;
        }
        
        String domain = Utils.getEmailDomain();
        senderVMAddress = getSenderAddress();
        
        entity = senderVMAddress.getEntity();
        if (atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, "populateSenderDetails: sender entity: " + entity, M_IMAP);
        }
        if (entity == null) {
                // No entity: the sender address is a phone number or
                // an unknown caller
                if(senderVMAddress.isUnknownCaller()) {

                    ext =  senderVMAddress.getPhoneno();
                    
                    // When caller ID playback is on, a known callerName is kept. With no name and
                    // number 4001, the subject is "Unknown Sender at 4001" and the local id is
                    // 4001.
                    if(MailboxManager.playCallerId()) {
                        if (displayName == null)
                            displayName = UNKNOWN_SENDER;
                        
                        // Use the caller's phone number when available
                        if(ext != null && ext.trim().length()>0) {
                            cid = ext;
                            subjectLine= displayName + " at " + ext;
                        }else {
                            cid = "unknown";
                            subjectLine= UNKNOWN_SENDER;
                        }
                    }else {
                        displayName = UNKNOWN_SENDER;
                        cid = "unknown";
                        subjectLine= UNKNOWN_SENDER;
                   
                    }

                    if(atraceLog.if_trace(tRef, T_IMAP)) {
                        atraceLog.log_str(tRef, " populateSenderDetails "
                                + "(Unknown Sender) ", M_IMAP);
                    }
                    
            } else {
                // A sender with no entity that is not an unknown caller uses its phone number both
                // as the subject text and as the raw From value.
                subjectLine = imapSender= senderVMAddress.getPhoneno();               
                if(atraceLog.if_trace(tRef, T_IMAP)) {
                    atraceLog.log_str(tRef, " populateSenderDetails"
                            + " poulating with phone number ", M_IMAP);
                }                    
            }           
        } else {
            entityType = entity.getType();
            switch (entityType) {
                // Type 1 is read as a local user: its display name (unless callerName is set), its
                // id as the local part, and its primary extension as the subject, falling back to
                // imapSender.
                case 1: // local user
                    if (displayName == null ) {
                        displayName = ((LocalUser) entity).getDisplayName();
                    }
                    cid = entity.getId();
                    ext =  ((LocalUser) entity).getPrimaryExtension(); 
                    if (ext != null && !ext.equals("")) {
                        subjectLine = ext;
                    }
                    else {
                        subjectLine = imapSender;                      
                    }
                    break;

                // Types 2 and 4 are read as remote users; a blank display name makes the VPIM
                // address the From value. The subject is the location id followed by the primary
                // extension.
                case 2: // remote users
                case 4:
                    if (displayName == null) {
                        displayName= ((RemoteUser)entity).getDisplayName();
                    }
                    cid = entity.getId();

                    if( displayName == null ||
                            displayName.trim().equals("")) {
                        imapSender = senderVMAddress.getVPIMAddress();   
                    }
                    ext = ((RemoteUser) entity).getLocationId() +
                            ((RemoteUser) entity).getPrimaryExtension();
                    if (ext != null && !ext.equals("")) {
                        subjectLine = ext;                        
                    }
                    else {
                        subject = "Unknown ..";                      
                    }
                    break;

                // Types 8 and 64 prefer the extension for the subject and then the common name;
                // with neither, subjectLine stays unset.
                case 8: // group
                    if (displayName == null) {
                        displayName= ((AesopGroup)entity).getCommonName();
                    }
                    ext = ((AesopGroup) entity).getPrimaryExtension();
                    cid = ((AesopGroup) entity).getId();
                    if (ext != null && !ext.trim().equals("")) {
                        subjectLine = ext;                       
                    }else if ( displayName != null &&
                            !displayName.trim().equals("")) {
                        subjectLine = displayName;                        
                    } 
                    break;

                case 64: // GDM
                    if (displayName == null) {
                       displayName = ((AesopGDM) entity).getCommonName();
                    }
                    ext = ((AesopGDM) entity).getPrimaryExtension();
                    cid = ((AesopGDM) entity).getId();
                    if (ext != null && !ext.trim().equals("")) {
                        subjectLine = ext;                       
                    } else if ( displayName != null &&
                            !displayName.trim().equals("")) {
                        subjectLine = displayName;                        
                    }
                    break;

                // Type 128 uses the VPIM address as both From and subject and leaves cid unset.
                case 128: // SMTP contact
                    imapSender = senderVMAddress.getVPIMAddress();
                    subjectLine = imapSender;                    
                    break;
            }
        }
        
        // Receipt types get a fixed display name and the do-not-reply local part, and imapSender
        // is cleared so it is rebuilt below; an NDR's mwiFrom becomes "<name>
        // <sip:do-not-reply@invalid>".
        if ( getType() == MSG_NDR 
                || getType() == MSG_DDR
                || getType() == MSG_DDR_BCST  
                || getType() == MSG_NDR_EXTERNAL
                || getType() == MSG_NDR_FAX  ) {
            imapSender = null;
            displayName = "Cisco Unity Express";
            cid = "do-not-reply";
            mwiFrom = displayName + " <sip:" + cid + "@invalid>";
        } else if (ext != null && ext.length() > 0) {
            if (displayName != null && displayName != UNKNOWN_SENDER) {
                mwiFrom = "\"" + displayName + "\" <sip:" + ext + "@sip.invalid>";
            } else {
                mwiFrom = "<sip:" + ext + "@sip.invalid>";
            }
        } else if (entity != null && !entity.getId().startsWith("/")) {
            mwiFrom = "<sip:" + entity.getId() + "@sip.invalid>";
        }

        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, "populateSenderDetails: "
                    +"localPart=" +cid,M_IMAP);
        }
        
        // The built From has the form "name \(cid\)" <cid@domain>, with backslash-escaped
        // parentheses around the id, or just cid@domain when there is no display name.
        if (imapSender == null) {
            // With no id at all, the local part falls back to do-not-reply and the subject to the
            // unknown-sender text.
            if (cid == null || cid.length() == 0) {
              if (displayName == null)
                displayName = UNKNOWN_SENDER;
              cid = "do-not-reply";
              subjectLine = UNKNOWN_SENDER;
            }

            if (displayName != null && displayName.length() > 0) {
                imapSender = "\"" + displayName
                + " \\(" + cid + "\\)\" <" + cid + "@" + domain + ">";
            } else {
                imapSender = cid + "@" + domain;
            }
        }

        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, "populateSenderDetails: "
                    + "imapSender=" + imapSender
                    + ", mwiFrom=" + mwiFrom
                    + ", subjectLine="+subjectLine,M_IMAP);
        }
        
        return;
    }
    
    /**
     * Requires setRecipient first and handles only type 1 entities, which are read as local users;
     * any other type throws. Builds "Name <id@domain>", or the bare address when there is no
     * display name, and skips the work on later calls.
     */
    private void populateReceiverDetails() throws VMException {
        LocalUser luser = null;
        
        if(atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " populateReceiverDetails ", M_IMAP);
        }
        
        if ( recipientId == null ) {
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, "populateReceiverDetails"
                    +" null recipientId ", M_IMAP);
            }
            throw new VMException("populateReceiverDetails"
                        +" null recipientId");
        }
        
        if ( imapReceiver != null ) {
            return;
        }
        
        switch (recipientId.getEntity().getType()) {

            case 1: // local user
                luser = (LocalUser) recipientId.getEntity();

                String displayName = luser.getDisplayName();
                String domain = Utils.getEmailDomain();
                String ext = luser.getPrimaryExtension();

                if( ext == null ) {
                    ext = luser.getPrimaryE164Number();
                }
                
                if( displayName != null ) {
                    imapReceiver = displayName + " <"
                    + luser.getId() + "@" + domain +">";
                    
                } else {
                    
                    imapReceiver = "" + luser.getId() + "@" + domain ;
                }
                
                if(atraceLog.if_trace(tRef, T_IMAP)) {
                    atraceLog.log_str(tRef, " populateReceiverDetails"
                            +" imapReceiver="+imapReceiver, M_IMAP);
                }
                
                break;
                
            default:
                if(atraceLog.if_trace(tRef, T_IMAP)) {
                    atraceLog.log_str(tRef, "Entity Type Unknown for the Receiver ", M_IMAP);
                }
                
                throw new VMException("(populateReceiverDetails) "
                        + "Invalid AesopEntity for Receiver");
        }

    }
    
    /**
     * Caches its first result in subject. Receipts put the stored sender string after the prefix,
     * and fax NDRs and NDRs with a fax in the chain use the fax wording. Other messages use
     * subjectLine, which populateSenderDetails must already have set: subjectLine 201 gives "Voice
     * message from 201".
     */
    private String getSubject() {
        
        if ( subject != null) {
            return subject;
        } else {
            String Sender = null;

            if (sender != null) {
                Sender = sender;
            }
            
            if ( getType() == MSG_NDR
                    || getType() == MSG_NDR_EXTERNAL ) {
                
                if ( hasFaxAttachment() ) {                    
                    subject = subjectBaseForFaxNDR + Sender ;
                }else {                    
                    subject = subjectBaseForNDR + Sender ;
                }
                
            } else if ( getType() == MSG_NDR_FAX ) {
                subject = subjectBaseForFaxNDR + Sender ;
                
            } else if ( getType() == MSG_DDR 
                    ||  getType() == MSG_DDR_BCST) {
                subject = subjectBaseForDDR + Sender  ;
                
            } else {
                
                if( hasFaxAttachment() ) {
                    subject = subjectBaseForFaxMsg + subjectLine ;
                }else {
                    subject = subjectBaseForMsg + subjectLine ;
                }
            }
        }
        
        return subject;
    }
    
    /**
     * Formats in the default zone and replaces the ##### placeholder with a ±hhmm offset built
     * from the calendar's zone and DST offsets. An offset of -5.5 h gives hrs -5 and mins 30, so
     * "-0530"; +1 h gives "+0100".
     */
    private String rfc822DateFormat(long time){
        final String baseDateFormat = "EEE, dd MMM yyyy HH:mm:ss ##### (zzz)";
        SimpleDateFormat sdf = new SimpleDateFormat(baseDateFormat);
        Calendar cal = Calendar.getInstance();
        sdf.setCalendar(cal);
        String baseStamp = sdf.format(new Date(time));
        // The offset is read after format, because format sets the calendar to the given time, so
        // the DST offset applies to that instant.
        int offset = cal.get(Calendar.ZONE_OFFSET) +
                cal.get(Calendar.DST_OFFSET);
        int hrs = (offset)/(60*60*1000);
        int mins = Math.abs((offset % (60*60*1000))/(60*1000));
        StringBuffer sb = new StringBuffer();
        if (hrs < 0 ) {
            sb.append("-");
        }else {
            sb.append("+");
        }
        
        if ( Math.abs(hrs) < 10) {
            sb.append("0");
        }
        sb.append(Integer.toString(Math.abs(hrs)));
        
        if ( mins < 10) {
            sb.append("0");
        }
        sb.append(Integer.toString(mins));

        baseStamp = Utils.stringReplace( baseStamp, "#####",sb.toString());

        return baseStamp;
    }
    
    
/////////////////////// IMAP PROTOCOL FORMATTING ///////////////////////
    
    public String getMsgHeader() {
        
        // The populate methods must run first, or To and From print null. DDR types are dated by
        // receiveTime and all others by msgTime. The header ends with a blank line and declares
        // the boundary that every part header reuses.
        StringBuffer msgHeader = new StringBuffer();
        
        msgHeader.append("To: "+imapReceiver+CRLF);
        
        msgHeader.append("From: "+imapSender+CRLF);
        if( getType() ==  Message.MSG_DDR ||
                getType() ==   Message.MSG_DDR_BCST) {
            msgHeader.append("Date: "+ rfc822DateFormat(
                    receiveTime.getTime())+CRLF);
        }else {
            msgHeader.append("Date: " + rfc822DateFormat(
                    getMsgTime().getTime()) + CRLF);
        }
        
        msgHeader.append("Subject: "+getSubject()+CRLF);
        msgHeader.append("MIME-Version: 1.0"+CRLF);
        msgHeader.append("Message-ID: "+getMsgId()+CRLF);
 
        if( isUrgent() ) {
            msgHeader.append("Importance: high"+CRLF);
            msgHeader.append("X-Priority: 1"+CRLF);
        }
        
        if ( isPrivate() ) {
            msgHeader.append("Sensitivity: private"+CRLF);
        }

        msgHeader.append("Content-Type: Multipart/mixed;"+CRLF);
        msgHeader.append("\tboundary=\""+BOUNDRY_BODY_HEADER+"\""+CRLF);
        msgHeader.append(CRLF);
    
        
        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " Message Header ::\n " + msgHeader, M_IMAP);
        }
        
        return msgHeader.toString();
    }

   
    
    /**
     * Builds the text part: a private-message notice, then for NDR types the recipient, the time
     * sent (from the attachment) and a reason chosen by ndrReason, with unlisted codes getting the
     * general text. DDR types get the recipient and the time sent; other types get only the
     * leading CRLF and any notice.
     */
    private String getContents() {
        StringBuffer mimeBody = new StringBuffer();

        mimeBody.append(CRLF);

        if ( isPrivate() ) {
            mimeBody.append("You have received a private message, which"
                    +" cannot be retrieved through email. You may listen to it"
                    +" using your phone. Deleting this email message will"
                    +" delete the private message from your mailbox."+CRLF);
        }

        senderVMAddress = (senderVMAddress != null) ? senderVMAddress : getSenderAddress();
        String phoneNumber = senderVMAddress.getAddress();
        // A missing number, or one that contains @, is replaced by location plus extension,
        // leaving out whichever of them is null.
        if (phoneNumber == null || phoneNumber.indexOf("@") != -1) {
            String prefix = senderVMAddress.getLocation();
            String acc = senderVMAddress.getExtn();
            phoneNumber = (prefix != null ? prefix : "")
                + (acc != null ? acc : "");
        }
        
        String signature = senderVMAddress.getLocationAbbreviation();

        if (getType() == MSG_NDR || getType() == MSG_NDR_FAX
                || getType() == MSG_NDR_EXTERNAL) {

            // NDR bodies require an attachment: the first one is tested for network broadcast and
            // supplies the time sent.
            Message msg = this.getAttachment();
            if ( getAttachment().isNetworkBctMsg()) {            
                mimeBody.append("Broadcast message\n");
                                
                // Broadcast receipts prefer the location abbreviation to the number.
                if (signature != null && !signature.equals("")) {
                    mimeBody.append("Sent to: " + signature +".\n");
                } else {
                    mimeBody.append("Sent to: " + phoneNumber +".\n");
                }
                
            } else {
                mimeBody.append("Sent to: "+phoneNumber+". \n");
            }

            long l = msg.getMsgTime().getTime();
            mimeBody.append("Sent at: " + this.rfc822DateFormat(l)+". \n");
            mimeBody.append("Failure Reason: ");
            
            switch( ndrReason ) {
                
                case 100:
                    mimeBody.append("Mailbox Full");
                    break;
                case 101:
                    mimeBody.append("Mailbox Disabled");
                    break;
                case 102:
                    mimeBody.append("Mailbox does not exist");
                    break;
                case 103:
                    mimeBody.append("Delivery Error");
                    break;
                case 104:
                    mimeBody.append("No Answer from Host");
                    break;
                case 105:
                    mimeBody.append("Invalid Broadcast Header");
                    break;
                case 106:
                    mimeBody.append("No List Members");
                    break;
                case 107:
                    mimeBody.append("Networking Disbled ");
                    break;
                case 112:
                    mimeBody.append("The number is restricted");
                    break;
                case 113:
                    mimeBody.append("Extended Absence Enabled");
                    break;
                default:
                    mimeBody.append("General error sending the message ");
                    break;                            
            }
            mimeBody.append(CRLF);
            mimeBody.append(CRLF);
            
        } else if ( getType() == MSG_DDR ) {
            
            mimeBody.append("Sent to: " + phoneNumber + ". \n");
            mimeBody.append("Sent at: "+this.rfc822DateFormat(
                    getMsgTime().getTime())+"."+CRLF+CRLF);
        } else if (getType() == MSG_DDR_BCST) {
            mimeBody.append("Broadcast message\n");
            if (signature != null && !signature.equals("")) {
                mimeBody.append("Sent to: " + signature + ".\n");
            } else {
                mimeBody.append("Sent to: " + phoneNumber + ".\n");
            }
            mimeBody.append("Sent at: "+this.rfc822DateFormat(
                    getMsgTime().getTime())+"."+CRLF+CRLF);
        }

        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " Message Contents ::\n " + mimeBody, M_IMAP);
        }

        return mimeBody.toString();
    }


    
    /**
     * Opens the text/plain part; the space after the blank line becomes the first character of the
     * body.
     */
    private String getPlainTextMimeHeader() {
        StringBuffer mimeBody = new StringBuffer();
     
        mimeBody.append("--"+BOUNDRY_BODY_HEADER+CRLF);
        mimeBody.append("Content-Type: text/plain; charset=\"us-ascii\"" +CRLF);
        mimeBody.append(CRLF + " ");
        
        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " Message MIME Header for Text::\n "
                    + mimeBody, M_IMAP);
        }
        
        return mimeBody.toString();
    }
    
    
    /**
     * Returns an empty string for private messages, which have no audio part; the file name comes
     * from msgTime through getFileName.
     */
    private String getWavMimeHeader() {
        StringBuffer mimeBody = new StringBuffer();
        
        if ( !privateMsg ) {
            mimeBody.append(CRLF+"--"+BOUNDRY_BODY_HEADER+CRLF);
            
            mimeBody.append("Content-Type: Audio/x-wav; name=\""
                    + getFileName(getMsgTime()) +"\""+ CRLF);
            
            mimeBody.append("Content-Transfer-Encoding: Base64"+CRLF);
            mimeBody.append("Content-Disposition: attachment;"
                    + " voice="+"Voice-Message"+";"
                    + " filename=\"" + getFileName(getMsgTime()) +"\""+ CRLF);
            
            mimeBody.append(CRLF);
        }
        
        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " Message MIME Header for Audio::\n "
                    + mimeBody, M_IMAP);
        }
        
        return mimeBody.toString();
    }

    
    /**
     * Same layout for a fax part, named from this segment's time with no part number;
     * writeMimeMessage calls it on each fax segment.
     */
    private String getTiffMimeHeader() {
        StringBuffer mimeBody = new StringBuffer();
        
        if ( !privateMsg ) {
            mimeBody.append(CRLF+"--"+BOUNDRY_BODY_HEADER+CRLF);
            
            mimeBody.append("Content-Type: image/tiff; name=\""
                    + getTifFileName() +"\""+ CRLF);
            
            mimeBody.append("Content-Transfer-Encoding: Base64" + CRLF);
            mimeBody.append("Content-Disposition: attachment;"
                    + " filename=\"" + getTifFileName() +"\""+ CRLF);
            
            mimeBody.append(CRLF);
        }

        if ( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " Message MIME Header for tiff::\n "
                    + mimeBody, M_IMAP);
        }
        
        return mimeBody.toString();
    }
    
    /**
     * The closing boundary ends in --, which closes the multipart.
     */
    private String getMIMETail() {
        StringBuffer mimeBody = new StringBuffer();
        mimeBody.append(CRLF+"--"+BOUNDRY_BODY_HEADER+"--");
        mimeBody.append(CRLF);
        
        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " Message MIME Tail ::\n " + mimeBody, M_IMAP);
        }
        
        return mimeBody.toString();
    }
    
 
    /**
     * Base64 length rounded up to whole 4-character groups, plus 2 bytes of CRLF for every started
     * 76-character line. For 100 bytes, 100%3 = 1 gives (100+3-1)/3*4 = 136; that is one full line
     * plus a partial one, so 136 + 2*2 = 140. Size 0 gives 0.
     */
    private static int getBase64EncodedSize(int size) {
        
        int ret = 0;
        int mimeSize = 0;

        /* compute sz possible from original size */
        if ( size % 3 == 0) {
            mimeSize = size*4/3;
        } else {
            mimeSize = (size+3 -(size%3))/3*4;
        }

        /* number of lines of 76 chars */
        int numberOfLines = mimeSize/NUMBER_OF_CHARS_PER_LINE_MIME;
        
        /*
         * + 2 takes care of CRLF for each of those lines
         * the following line has to have an CRLF only if there is trailing spaces.
         */
            
        if ( mimeSize % NUMBER_OF_CHARS_PER_LINE_MIME == 0) {
            ret = mimeSize + numberOfLines * 2;
        } else {
            ret = mimeSize + (numberOfLines + 1) * 2;
        }
        
        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " Base64EncodedSize"
                    + " original sz passed " + size
                    + " Mime Size "+ ret, M_IMAP);
        }
        
        return ret;
    }
    
    /**
     * When more than one part has a size, the total adds one beep per join and subtracts 58 bytes
     * per join: sizes 8000 and 4000 give 12000 + beep length - 58. With one part or none, it
     * returns the plain sum and count.
     */
    public int[] getCombinedMessageSize() {
        int[] size =null;
        int totalSize =0;
        int numberOfAttachements = 0;
        int[] messageSize = getTotalMessageSize();
           
    
        if (messageSize[1] > 1) {
            // a beep is inserted between parts, and each joined part
            // is 58 bytes shorter
            totalSize = messageSize[0]
                    + (messageSize[1] - 1) * MailboxManager.BEEP.length
                    - (messageSize[1] - 1) * 58;
            
            numberOfAttachements = messageSize[1];
            
            size = new int[2];
            size[0] = totalSize;
            size[1] = numberOfAttachements;
            
            if( atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef,
                        " getCombinedMessageSize Size=" + size[0]
                        + " Number of Attachements= "+size[1], M_IMAP);
            }
            return size;    
        } else {
            size = new int[2];
            size[0] = messageSize[0];
            size[1] = messageSize[1];
            
            if(atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef,
                        " getCombinedMessageSize Size=" + size[0]
                        + " Number of Attachements= "+size[1], M_IMAP);
            }
            return size;    
        }
    }
    
    
    /**
     * This method will return both the original and the base64
     * encoded size of the audio  message(s) and the attachement(s).
     *
     * This is useful for writing out the 'totalLength' field of the 
     * message as well as adding possible line spaces for the Base64
     * content-transfer-encoding.
     *
     *@return array of length 2 , 0 - original, 1 - with base64 encoding
     *
     */
    private int[] geSizeForAttachements() {
        int[] rsize = null;
        int[] msize = null;

        msize = getCombinedMessageSize();

        rsize = new int[2];
        rsize[0] = msize[0]; // combined original size.
        // Index 1 includes the CRLFs counted by getBase64EncodedSize; the callers subtract 2 from
        // it when they write literal lengths.
        rsize[1] = getBase64EncodedSize(msize[0]); // base64 encoded size

        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef,
                    " geSizeForAttachements Size=" + rsize[0]
                    + " base64 encoded= " +rsize[1], M_IMAP);
        }
        
        return rsize;
    }
    
    
    /**
    * This method will return the base64
    * encoded size of the audio  message(s) and the attachement(s).
    *
    * @return base64 encoded size, 0 for private messages
    *
    */
    
    public int getBase64EncodedSizeForAttachements() {
        int[] msize = null;
        int size = 0;
        
        if ( privateMsg ) {
            return 0;
        }

        msize = getCombinedMessageSize();
        size = getBase64EncodedSize(msize[0]);
        
        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef,
                    "Actual Size"+new Integer(msize[0]).toString(), M_IMAP);
        }
        Debug.log("com.cisco.aesop.voicemail.Message", 
                3, "getBase64EncodedSizeForAttachements: Size(" 
                + msize[0]
                + ")" + " Size-Mime(" + msize[1] + ")");

        if( atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef, " getBase64EncodedSizeForAttachements"
                    + " base64encoded size for messgae=" + size, M_IMAP);
        }

        return size;
    }
    
   /**
    * this method returns the sizes for fax attachments
    */
    public int[] getFaxAttachmentSize() {

        // Sizes of fax segments with a non-zero OID, in chain order, matching the order of
        // getValidFaxOids.
        Vector v = new Vector();

        Message msg = this;        
        do {
            if (msg.getType() == MSG_FAX && msg.getMessageOID()!=0 ) {
                v.add(new Integer(msg.getSize()));
            }

        } while ((msg = msg.getAttachment()) != null);
        
        int[] retVal = new int[v.size()];
        for ( int i = 0;i< v.size(); i++) {      
            retVal[i] = ((Integer) v.get(i)).intValue();
        }

        return retVal;
    }

    

    /**
     * Writes an IMAP literal length {n} followed by the base64 audio; a private message writes
     * nothing, not even the length.
     */
    public void writeAudioAttachmentsAsBase64(OutputStream out)
            throws VMException {

        if ( privateMsg ) {
            return;
        }
        
        try {
            int[] lSize = geSizeForAttachements(); // also returns base64 sz
            
            // The encoding already increases length by 2. need to remove.
            String totMsgLength  = new String("{" + (lSize[1] - 2) + "}"+CRLF);

            Debug.log("com.cisco.aesop.voicemail.Message", 
                    3, "writeAudioAttachmentsAsBase64: " 
                    +"total length " + totMsgLength);

            // 100 audio bytes give 140 from getBase64EncodedSize, so {138} is written before the
            // data.
            out.write(totMsgLength.getBytes());
            // The combined original size is passed on, so a stream made from several objects knows
            // its joined length.
            this.writeAudioAttachmentsAsBase64(out, lSize[0]);
        } catch (Exception e) {
            
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef,
                        " writeAudioAttachmentsAsBase64 " + e.toString(),
                        M_IMAP);
            }
            throw new VMException("writeAudioAttachmentsAsBase64");
        }
    }


    /** Write the message as base64, used by the above routine which precedes it
     * with the total length header.
     *
     * @param out stream to write result to
     * @throws VMException on error
     */
    private void writeAudioAttachmentsAsBase64(OutputStream out, int originalSz)
            throws VMException {
   
        // System.setProperty changes the setting for the whole JVM, so it also applies to every
        // later MimeUtility use in the process.
        System.setProperty("mailmime.encodeeol.strict",
                "true"); // force 'CRLF' samples
        // In writeMimeMessage this is reached only when lSize[0] > 0; with an empty list,
        // audioOid[0] throws and is reported as a VMException.
        String[] audioOid = getValidAudioOids();
        db = VMDatabase.getObject();

        
        try {
            OutputStream eos = MimeUtility.encode(out, "base64");

            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "writeAudioAttachmentsAsBase64: Size(" + originalSz + ")");
            
            if (atraceLog.if_trace(tRef, T_IMAP)) {
               atraceLog.log_str(tRef, " writeAudioAttachmentsAsBase64"
                        +" Number of Attachements "
                        + audioOid.length
                        + " total sz passed "+originalSz, M_IMAP);
               
            }
            
            /*
             * Used getMultipleLargeObjects if audioOid.lenght > 1
             *  That is when there are attached messages
             */
            if (audioOid.length > 1) {
                // Several OIDs are streamed as one joined stream whose expected length is the
                // combined size; a single OID is streamed on its own.
                db.getMultipleLargeObjects(audioOid, eos,
                        6,
                        originalSz);
            } else {
                db.getLargeObject(new Integer(audioOid[0]).intValue(),
                        eos,
                        6
                        );
            }
            // flush pushes out buffered encoder output; the encoder is not closed, so the outer
            // stream stays open for the parts that follow.
            eos.flush();
        } catch (MessagingException mbe) {
            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "MessagingException " + mbe.toString());

            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, " writeAudioAttachmentsAsBase64 "
                        + mbe.toString(), M_IMAP);
            }
            throw new VMException("writeAudioAttachmentsAsBase64 ");
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "Exception " + e.toString());
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, " writeAudioAttachmentsAsBase64 "
                        + e.toString(), M_IMAP);
            }
            throw new VMException("writeAudioAttachmentsAsBase64 ");
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
    }
    
 /** Write audio  messages and attachements without base64.
     *
     * @param out stream to write result to
     * @throws VMException on error
     */
    
    public void writeAudioAttachments(OutputStream out) throws VMException {
        // Streams the chain's raw audio with no literal prefix, splitting single and multiple
        // objects like the base64 writer and passing the combined size as the expected length.
        String[] audioOid = getValidAudioOids();
        db = VMDatabase.getObject();

        try {
            
            if (audioOid.length > 1) {
                int[] lSize = getCombinedMessageSize();
                db.getMultipleLargeObjects(audioOid,out,
                        6,
                        lSize[0]);
            }
            else {
                //use getLargeObject if single audio message
                db.getLargeObject(new Integer(audioOid[0]).intValue(),out,
                        6
                        );
            }
        out.flush();
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.voicemail.Message",
                    3, "Exception " + e.toString());
            throw new VMException("writeAudioAttachments");
        } finally {
            if ( db != null ) {
                VMDatabase.freeObject(db);
            }
        }
    }
    
    
    /** Write fax  messages and attachements depending on the Nth attachment
     *
     */
    
    public void writeFaxAttachmentsAsBase64(OutputStream out, int n)
            throws VMException {
        
        if ( privateMsg ) {
            return; //private messages shouldn't have fax at all
        }

        try {

            String faxOid = null;
            int size = 0;
            // n counts fax segments with a non-zero OID, starting at 1: for audio, then fax A,
            // then fax B, n=2 picks B. No match, or a match with size 0, writes nothing.
            int k = 1;
            int oid = 0;
            Message msg = this;
            do {

                oid = msg.getMessageOID();
                if (msg.getType() == Message.MSG_FAX && oid !=0 ) {
                    if ( n == k ) {
                        faxOid =  Integer.toString(oid) ;
                        size = msg.size;
                        break;
                    } else {
                        k++;
                    }
                }
            } while ((msg = msg.getAttachment()) != null);
            
            if ( size > 0) {
                // The literal length is the segment's stored size.
                String totMsgLength = new String("{" + size + "}"+CRLF);
                Debug.log(this, 3, "writeFaxAttachmentsAsBase64: "
                        +"total length " + totMsgLength);
                out.write(totMsgLength.getBytes());
                this.writeFaxAttachmentsAsBase64(out, faxOid);
            }
        } catch (Exception e) {
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef,
                        " writeFaxAttachmentsAsBase64 " + e.toString(), M_IMAP);
            }
            throw new VMException("writeFaxAttachmentsAsBase64");
        }
    }
    
    /** Write the fax messages as base64, used by the above routine, as fax
     * attachments are written one at a time only.
     *
     * @param out stream to write result to
     * @throws VMException on error
     */

    private void writeFaxAttachmentsAsBase64(OutputStream out, String faxOid)
            throws VMException {
    
        // Streams one fax large object straight to out on a pooled connection; OID 0 writes
        // nothing.
        db = VMDatabase.getObject();
        
        try {
            int oidVal = Integer.parseInt(faxOid);
            Debug.log(this, 3, "writeFaxAttachementsAsBase64: "
                    + "Oid(" + oidVal + ")");

            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, " writeFaxAttachmentsAsBase64"
                        +" faxOid:"+oidVal, M_IMAP);
            }

            if (oidVal != 0) {
                db.getLargeObject(oidVal, out,
                        6);
            }
        } catch (Exception e) {
            Debug.log(this, 3, "Exception " + e.toString());
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, " writeFaxAttachementsAsBase64 "
                        + e.toString(), M_IMAP);
            }
            throw new VMException("writeFaxAttachmentsAsBase64 ");
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }
    }
   

    /** Writes the given fax part to a tiff file, unless it already exists.
     *
     * @param partNum the Nth fax part of the message
     * @return absolute path of the tiff file
     * @throws VMException something bad happens
     */
    private String getTiffFile(int partNum) throws VMException {
        // Caches the fax part as a file under /tmp/tiffs named by getTifFileName, writes it only
        // when it is missing, and returns its path. The finally closes both streams and prunes old
        // files in that directory through Utils.deleteOldFiles.
        FileOutputStream fs = null;
        InputStream in = null;
        byte[] buffer = new byte[1024];
        File tempFile = null; 
        String tiffDir = "/tmp/tiffs/";


        try {
            File tempDir = new File(tiffDir);

            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }

            String fileName = getTifFileName(partNum);
            if (atraceLog.if_trace(tRef, T_GET)) {
                atraceLog.log_str(tRef,
                        "getTiffFile: Creating tiff file " + fileName, 0);
            }

            tempFile = new File(tiffDir, fileName);

            if (!tempFile.exists()) {
                fs = new FileOutputStream(tempFile);
                in = new FaxDataSource(partNum).getInputStream();
                int i;
                while ((i = in.read(buffer)) != -1) {
                 fs.write(buffer, 0, i);
                }
                if (atraceLog.if_trace(tRef, T_GET)) {
                    atraceLog.log_str(tRef,
                        "getTiffFile: Finished writing to tiff file "
                        + fileName, 0);
                }
            }
        } catch (Exception e) {
            if (atraceLog.if_trace(tRef, T_GET)) {
                atraceLog.log_str(tRef,
                    "getTiffFile: Exception:" + e.getMessage(), 0);
            }
            throw new VMException("Error in getting the Tiff file");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
            }
            // Clean up old tiff files
            Utils.deleteOldFiles(tiffDir, 60, 10000000);
        }

        return tempFile.getAbsolutePath();
    }

    /** Returns the number of pages of a fax part, so that the pages can
     * be fetched individually.
     *
     * @param partNum - the Nth part of the current fax attachment
     * @return the number of the pages of a Fax Message
     * @throws VMException
     */
    public int getNumOfFaxPages(int partNum) throws VMException {

        // Returns 0 when this message is not a fax or partNum is 0; otherwise it counts the pages
        // of the cached tiff file.
        int faxPages = 0;

        if (getType() != Message.MSG_FAX || partNum == 0) {
            return faxPages;
        }

        try {
            String tiffFileName = getTiffFile(partNum);
            faxPages = Tiff2PngConverter.sync_getFaxPages(tiffFileName);

        } catch (Exception e) {
            if (atraceLog.if_trace(tRef, T_GET)) {
                atraceLog.log_str(tRef,
                    "getTiffFile: Exception:" + e.getMessage(), 0);
            }
            throw new VMException("Error in getting number of fax pages");
        }
        return faxPages;
    }

    /**
     * Returns null for a non-fax message or part 0. Otherwise it converts the requested page to a
     * cached png under /tmp/png only if that png does not exist yet, then opens it; the caller
     * must close the stream. Old pngs are pruned in the finally.
     */
    public InputStream getFaxMessageAsPng(int partNum, int pageNo) throws VMException {

        File pngFile = null;
        String pngDir = "/tmp/png/";
        String tiffFileName = null;

        if (getType() != Message.MSG_FAX || partNum == 0) {
            return null;
        }

        try {                
            File tempDir = new File(pngDir);

            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }

            pngFile = new File(pngDir, getPngFileName(partNum, pageNo));

            // convert to png only if the file previously has not been created
            if (!pngFile.exists()) {
                tiffFileName = getTiffFile(partNum);
                Tiff2PngConverter.sync_convertFax(tiffFileName, pngFile.getAbsolutePath(), pageNo);
            }
            
            return new FileInputStream(pngFile);

        } catch (Exception e) {
            if (atraceLog.if_trace(tRef, T_GET)) {
                atraceLog.log_str(tRef,
                    "getTiffFile: Exception: " + e.getMessage(), 0);
            }
            throw new VMException("Error in getting Fax as .png");
        } finally {
            // Clean up old png files
            Utils.deleteOldFiles(pngDir, 60, 1048576 * 10);
        }
    }

    /**
     * Streams the fax part directly from FaxDataSource, without the file cache.
     */
    public InputStream getFaxMessageAsTiff(int partNum)
            throws VMException {

        if (getType() != Message.MSG_FAX || partNum == 0) {
            return null;
        }

        try {
            return new FaxDataSource(partNum).getInputStream();
        } catch (Exception e) {
            if (atraceLog.if_trace(tRef, T_GET)) {
                atraceLog.log_str(tRef,
                    "getTiffFile: Exception: " + e.getMessage(), 0);
            }
            throw new VMException("Error in getting the fax");
        }
    }

    public void writeMessageBody(OutputStream out) throws VMException {
        this.writeMessageBody(out, false);
    }

    /**
     * With size true, a {n} literal length with no CRLF comes before the body; n is the byte
     * length of the contents in the platform default charset.
     */
    private void writeMessageBody(OutputStream out, boolean size)
            throws VMException {
        try {
            byte[] contents = this.getContents().getBytes();

            if ( size ) {
                out.write(new String("{"+contents.length+"}").getBytes());
            }
            
            out.write(this.getContents().getBytes());
        
        } catch (Exception e ) {
            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "writeMessageBody "+e.toString());

            if( atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str( tRef, " writeAudioAttachmentsAsBase64 "
                        + e.toString() , M_IMAP);
            }

            throw new VMException("writeMessageBody ");
        }
        
        
    }

    /**
     * Includes the top-level header.
     */
    public void writeMimeMessage(OutputStream out) throws VMException {
        this.writeMimeMessage(out, true);
    }

    /**
     * Fills the recipient and sender details, then writes the header as a literal: {n}CRLF
     * followed by exactly n bytes.
     */
    public void writeMimeHeader(OutputStream out) throws VMException {
        try {
            this.populateReceiverDetails();
            this.populateSenderDetails();
            byte[] h = this.getMsgHeader().getBytes();
            out.write(new String("{"+h.length+"}"+CRLF).getBytes());
            out.write(h);
        } catch (Exception e) {
            Debug.log("com.cisco.aesop.voicemail.Message", 3, "writeMessageHeader " + e.toString());
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, " writeMessageHeader:" +e.toString(), M_IMAP);
            }
            throw new VMException("writeMessageBody ");
        }
    }

    /** Generates the literal* encoded message that can be
     *  used by the IMAP proxy to send to the client.
     *
     * @param out stream to write the message to
     * @param header whether to write the message header
     * @throws VMException something bad happens
     */
    public void writeMimeMessage(OutputStream out, boolean header)
            throws VMException {
        // Builds every piece first so the literal length is known before anything is written. It
        // then writes {total}CRLF, the header if requested, the text part, base64 audio, each fax
        // part and the closing boundary. The total must equal the bytes written, so any change to
        // a writer has to be matched here.
        try {
            int totMsgSize = 0;

            Debug.log("com.cisco.aesop.voicemail.Message", 3, "writeMimeMessage: " + msgId + " Message(UID): " + msgUID);
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, " writeMimeMessage " + msgId + " Message(UID): " + msgUID, M_IMAP);
            }
            this.populateReceiverDetails();
            this.populateSenderDetails();
        
            byte[] msgHeaderB = new byte[0];
            
            if (header) {
                msgHeaderB = this.getMsgHeader().getBytes();
            }
            byte[] plainHeader = this.getPlainTextMimeHeader().getBytes();
            byte[] contentsB = this.getContents().getBytes();
            byte[] wavHeader = this.getWavMimeHeader().getBytes();
            byte[] tailer = this.getMIMETail().getBytes();
            int[] lSize = new int[2];
            byte[][] faxHeaders = (byte[][]) null;
            String[] faxOid = null;
            Message msg;

        
            // The fixed text parts always count: a 400-byte header, 60-byte text header, 2 bytes
            // of contents and 24-byte tail give 486 before attachments.
            totMsgSize = totMsgSize + msgHeaderB.length + plainHeader.length + contentsB.length + tailer.length;
            
            if (!privateMsg) {
                lSize = this.geSizeForAttachements();
                Debug.log("com.cisco.aesop.voicemail.Message", 3, "writeMessage: " +
                        "base64 encoded " + lSize[1]);
                totMsgSize += lSize[1]; // base64 sz returned 
                // Audio adds its base64 size minus 2, plus its part header, and only when there is
                // audio.
                if (lSize[1] > 0) {
                    totMsgSize = totMsgSize + wavHeader.length;
                    // The encoding already increases length by 2. 
                    // need to remove.
                    totMsgSize = totMsgSize - 2;
                }
            
                msg = this;
                faxOid = getValidFaxOids();
                faxHeaders = new byte[faxOid.length][];
                int k = 0;
                // Each fax segment adds its raw size and its own part header; the headers are
                // stored by fax index for the write loop below.
                do {
         
                    if (msg.getType() == Message.MSG_FAX
                        && msg.getMessageOID() != 0) {
                        totMsgSize += msg.size;
        
                        faxHeaders[k] = msg.getTiffMimeHeader().getBytes();
                        totMsgSize += faxHeaders[k].length;
                        k++;
                    }
            
                } while ((msg = msg.getAttachment()) != null);
                
            } else {
                // Private messages carry only text. faxOid stays null here, and the && in the fax
                // check below stops before faxOid.length is read.
                lSize[1] = 0; // nothing
                lSize[0] = 0;
            }
            
            String totMsgLength = new String("{" + totMsgSize + "}"+CRLF);
            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "writeMimeMessage: total length " + totMsgSize);
            out.write(totMsgLength.getBytes());
            out.write(msgHeaderB);
            out.write(plainHeader);
            out.write(contentsB);
            // Audio is written only when the combined original size is positive, which agrees with
            // the base64 size test above.
            if (!privateMsg && lSize[0] > 0) {
                out.write(wavHeader);
                // write attachemens in base64 format
                this.writeAudioAttachmentsAsBase64(out, lSize[0]);
            }
            if (!privateMsg && faxOid.length > 0) {
                for (int i = 0; i < faxOid.length; i++) {
                    out.write(faxHeaders[i]);
                    this.writeFaxAttachmentsAsBase64(out, faxOid[i]);
                }
            }
        
            out.write(tailer);
            out.flush();

        } catch ( Exception e ) {

            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "writeMimeMessage "+e.getStackTrace());
            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "writeMimeMessage "+e.toString());

            if ( atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str( tRef, " writeMimeMessage " +
                        e.toString() , M_IMAP);
            }
            throw new VMException(" writeMimeMessage");
        }
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public boolean getRecent() {
        return this.recent;
    }

    /** Generates only the header parts for an IMAP MIME message
     *  for the purpose of the ENVELOPE & BODYSTRUCTURE
     *  response.
     *
     * @throws VMException
     */
    public String getMessageStructure()
            throws VMException {


        // Produces the same header and part headers as writeMimeMessage, without any media, for
        // IMAP ENVELOPE and BODYSTRUCTURE replies.
        try {
            this.populateReceiverDetails();
            this.populateSenderDetails();

            int[] lSize = new int[2];

            int[] msize = this.geSizeForAttachements();

            StringBuffer result = new StringBuffer();

            result.append(this.getMsgHeader());
            result.append(this.getPlainTextMimeHeader());
            result.append(this.getContents());
            if (msize[0] > 0) {
                result.append(this.getWavMimeHeader());
            }
                Message msg = this;

                do {
                    if (msg.getType() == Message.MSG_FAX
                            && msg.getMessageOID() != 0) {
                        result.append(msg.getTiffMimeHeader());

                    }
                } while ((msg = msg.getAttachment()) != null);

                result.append(this.getMIMETail());

                return result.toString();

        } catch (Exception e) {
            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "writeMessageBody "+e.toString());

            if( atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str( tRef, " writeMimeMessage " +
                        e.toString() , M_IMAP);
            }

           throw new VMException(" getMessageStructure ");
        }
    }

    /**
     * Estimates the next uid as the sequence's last_value plus 1 without drawing from the
     * sequence; last_value 41 gives 42.
     */
    public static synchronized int getNextUID() throws VMException {

        int nextUID = 0, currentUID = 0;
        VMDatabase db = VMDatabase.getObject();
        ResultSet rs = null;
        try {
            rs = db.query(
                    "select last_value from vm_message_uid_seq ;");
            if (rs != null && rs.next()) {
                currentUID = rs.getInt(1);
            }
        } catch (Exception e) {
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, " getNextUID "
                        + e.toString(), M_IMAP);
            }
            throw new VMException("Error getting nextUID", e);
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        if (atraceLog.if_trace(tRef, T_IMAP)) {
            atraceLog.log_str(tRef,
                    " getNextUID returning " + currentUID + 1, M_IMAP);
        }

        nextUID = currentUID + 1;
        return nextUID;
    }

    protected String getRecipientList() {
        return (recipientList);
    }

    protected void setRecipientList(String recipientList) {
        this.recipientList = recipientList;
    }

    protected void setFutureMsg(boolean futureMsg) {
        this.isFutureMsg = futureMsg;
    }

    protected boolean getFutureMsg() {
        return (isFutureMsg);
    }

    /** Returns TRUE if the passed message is stored in the future state
        in some mailbox */
    public static boolean isFutureMessage(String msgId)
            throws VMException {

        // True when any vm_usermsg row for this id is in the future state; query errors are
        // rethrown.
        ResultSet rs = null;
        VMDatabase db = null;
        boolean futureMsg = false;
        try {
            db = VMDatabase.getObject();
            rs = db.query("select messageId from vm_usermsg where messageId='"
                    + msgId + "' and state=" + MSG_FUTURE + " ;");
            
            if (rs != null && rs.next()) {
                futureMsg = true;
            }
        } catch (Exception e) {
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, " getNextUID "
                        + e.toString(), M_IMAP);
            }
            throw new VMException("Error getting nextUID", e);
        } finally {
            if (db != null) {
                VMDatabase.freeObject(db);
            }
        }

        return futureMsg;
    }

    /*
    ** Sets call back number. Can be null if no call back number.
    */
    public void setCallerPhoneNumber(String phoneNumber) {
      callerPhoneNumber = phoneNumber;
    }

    /*
     * Sets the caller's name. The text "null" is treated as no name.
     */
    public void setCallerName(String name) {
      if (name != null && name.equals("null")) {
        // some junk has a 'null' string placed in it.
        name = null;
      }

      callerName = name;
    }

    /**
    *  This can be used by any user.
    *
    *  @return caller name, can be null
    */
    public String getCallerName() {
        return (callerName);
    }
  
    /*
     * Gets call back number for live reply. Checks the number against
     * the restriction table as well.
     */
    public String getCallingNumber() throws VMOutcallException {
        // Picks a callback number for live reply or throws VMOutcallException. Receipts,
        // broadcasts and messages from a group are refused. With precedence 2 or 3, a stored
        // caller phone number wins. Remote senders build a number from their location when
        // precedence is 1 or 3, and senders without a location use their validated phone number.
        // Every accepted number goes through authorizeNumber.
        if(!MailboxManager.liveReplyEnabled()) {
            throw new VMOutcallException(
                    3,
                    "Feature=Live-Reply");
        }

        // Check message type - we don't support these yet
        int msgType = getType();
        VMUser user = getSenderAddress().getUser();
        boolean isGroup = (user != null) ? user.isGroup() : false;
        if (msgType == Message.MSG_BROADCAST
                || msgType == Message.MSG_NDR
                || msgType == Message.MSG_NDR_FAX
                || msgType == Message.MSG_NDR_EXTERNAL
                || msgType == Message.MSG_DDR
                || msgType == Message.MSG_DDR_BCST
                || msgType == Message.MSG_NETWORK_BROADCAST
                || isGroup) {
            String err = "Unsupported Live-reply message type " + msgType;
            throw new VMOutcallException(2,
                                         err);
        }

        // A null sender skips every source and ends in the final no-number exception.
        if (sender != null) {
            Debug.log("com.cisco.aesop.voicemail.Message", 3,
                    "RAW Sender number is " + sender);
            int precedence = MailboxManager.getLiveReplyNetworkPrecedence();
            if ((precedence == 2
                    || precedence == 3)
                && callerPhoneNumber != null && callerPhoneNumber.length() > 0) {
                Debug.log("com.cisco.aesop.voicemail.Message", 3,
                          "E.164 Caller phone number is " + callerPhoneNumber);
                return authorizeNumber(callerPhoneNumber);
            }

            VMAddress address = getSenderAddress();
            String location = address.getLocation();
            // Once a location is known, the method does not fall back to the sender's plain phone
            // number: it returns a built number or throws.
            if (location != null) {
                // Received from a remote user: build the number from
                // the location data according to the calling number rule
                if (precedence == 1
                    || precedence == 3) {
                    int rule = MailboxManager.getLiveReplyCallingNumberRule();
                    try {
                        AesopRemoteLocation loc =
                                AesopLocationHelper.getLocationById(location);

                        if (loc != null) {
                            String result = null;
                            // With location 8, prefix 555 and extension 1234, rule 1 gives
                            // 5551234, rule 2 gives 81234 and rule 4 gives 55581234.
                            switch (rule) {
                                case 0: // extension
                                    result = address.getExtn();
                                    break;
                                case 1: // prefix + extension
                                    result = loc.getPhonePrefix()
                                            + address.getExtn();
                                    break;
                                case 2: // location + extension
                                    result = location + address.getExtn();
                                    break;
                                case 3: // location + prefix + extension
                                    result = location + loc.getPhonePrefix()
                                            + address.getExtn();
                                    break;
                                case 4: // prefix + location + extension
                                    result = loc.getPhonePrefix()
                                            + location + address.getExtn();
                                    break;
                                default:
                                    Debug.log("com.cisco.aesop.voicemail."
                                            + "Message", 1,
                                            "Invalid Calling Number Rule = "
                                            + rule);
                            }

                            // Prepend digits, when present, go in front of the number built by the
                            // rule.
                            String prepend = loc.getPrependDigits();
                            if (result != null && prepend != null) {
                                result = prepend + result;
                            }

                            try {
                                VMLiveReply.validateDialString(result);
                                Debug.log("com.cisco.aesop.voicemail.Message",
                                          3,
                                          "Remote caller phone number is "
                                          + result);
                                return authorizeNumber(result);
                            } catch (VMLiveReplyException e) {
                                Debug.log("com.cisco.aesop.voicemail.Message",
                                          1,
                                          e.toString() + "\nDETAILS: "
                                          + e.getDetails());
                            }
                        }
                    } catch (AesopEntityException e) {
                        Debug.log("com.cisco.aesop.voicemail.Message",
                                  1,
                                  "Unable to get remote location information. "
                                  + "Exception: " + e.toString());
                    }
                }

                // If we got here, we don't have a valid number for
                // this remote user
                throw new VMOutcallException(1,
                                             "No valid number for remote user");
            }

            String number = address.getPhoneno();
            if (number != null) {
                try {
                    VMLiveReply.validateDialString(number);
                    Debug.log("com.cisco.aesop.voicemail.Message",
                              3, "Caller phone number is " + number);
                    return authorizeNumber(number);
                } catch (VMLiveReplyException e) {
                    Debug.log("com.cisco.aesop.voicemail.Message",
                              1,
                              e.toString() + "\nDETAILS: " + e.getDetails());
                }
            }
        }

        Debug.log("com.cisco.aesop.voicemail.Message", 1,
                  "No valid phone number for sender");
        throw new VMOutcallException(1,
                                     "No valid number for subscriber");
    }

    /**
     * An empty table name skips the check; a number found in the restriction table throws
     * VMOutcallException.
     */
    private String authorizeNumber(String num) throws VMOutcallException {
        try {
            String table = MailboxManager.getLiveReplyRestrictionTableName();
            if (table.length() > 0) {
                if (RestrictionTable.isRestricted(table, num)) {
                    Debug.log("com.cisco.aesop.voicemail.Message",
                              3,
                              "Caller phone number " + num + " RESTRICTED");
                    String err = "number " + num + " restricted";
                    throw new VMOutcallException(4, err);
                }
            }
        } catch (ConfigManagerException e) {
            Debug.log("com.cisco.aesop.voicemail.Message", 1,
                "Restriction table check error: " + e.getMessage());
            // Fail open if the restriction table can't be read
        }

        return num;
    }

    /** Retrieves the UseCount for the specified message,
     *
     * @param msgId id of message to examine
     * @return count for message
     * @throws com.cisco.aesop.voicemail.VMException
     */
    public static int getUseCountForMessage(VMDatabase db, String msgId)
            throws VMException {
        // A plain read with no row lock; a missing row returns 0.
        ResultSet rs = null;
        int count = 0;

        try {
            rs = db.query(
                    "select usecount from vm_message where messageid='"
                    + msgId + "';");

            if (rs.next()) {
                count = rs.getInt("usecount");
            }
        } catch (Exception e) {
            throw new VMException("Error reading usecount", e);
        }

        return count;
    }

    /**
     * Builds the envelope from the highest-ranked type in the chain, plus status, time, id and
     * flags. To uses the local user's display name when there is one, with the given did. An IMAP
     * URL is added when a UID and a user id are both known. From is filled if possible, and
     * duration is in whole seconds: 2500 ms gives 2.
     */
    public MWIEnvelope getMWIEnvelope(VMUser user, String did) {
        MWIEnvelope envelope = new MWIEnvelope(getMwiType(),
                                               status, msgTime,
                                               msgId, privateMsg, urgentMsg);

        String uid = null;
        String displayName = null;
        if (user != null) {
            uid = user.getUserId();
            // Only type 1 entities are cast to LocalUser to read the display name.
            if (user.getEntity().getType() == 1) {
                displayName = ((LocalUser)user.getEntity()).getDisplayName();
            }
        }

        if (displayName != null && displayName.length() > 0) {
            envelope.setTo("\"" + displayName + "\" <sip:" + did + "@sip.invalid>");
        } else {
            envelope.setTo("<sip:" + did + "@sip.invalid>");
        }

        // getMsgUID may query the database when the UID is still -1.
        if (getMsgUID() >= 0 && uid != null && uid.length() > 0) {
            envelope.setImapURL("imap://" + Utils.getLocalIP()
                    + "/~" + uid + "/INBOX/;UID=" + getMsgUID());
        }

        try {
            populateSenderDetails();
        } catch (Exception e) {
            if (atraceLog.if_trace(tRef, T_IMAP)) {
                atraceLog.log_str(tRef, "writeEnvelopeInfo: failed to set mwiFrom: "
                        + e, M_IMAP);
            }
        }
        if (mwiFrom != null) {
            envelope.setFrom(mwiFrom);
        }
        if (getLengthMillisec() > 0) {
            envelope.setDuration(getLengthMillisec() / 1000);
        }

        return envelope;
    }

    // Get MWI type that reports this message and attachments:
    // the type with the highest rank wins.
    private int getMwiType() {
        // A later attachment replaces the type only when its rank is strictly higher, so ties keep
        // the earlier type; normal (4) with a fax attachment (10) reports fax.
        int type = this.type;
        int nRank = mwiTypeRank(type);

        Message a = getAttachment();
        while (a != null) {
            int aType = a.getType();
            int aRank = mwiTypeRank(aType);
            if (aRank > nRank) {
                nRank = aRank;
                type = aType;
            }
            a = a.getAttachment();
        }

        return type;
    }

    /**
     * Ranks run from NDR (13) down through NDR external, NDR fax, fax, live record, DDR, DDR
     * broadcast, broadcast, network broadcast, normal, external and spoken name to NULL (1); any
     * other value ranks 0.
     */
    private static int mwiTypeRank(int type) {
        int rank;

        switch (type) {
            case MSG_NDR: // NDR text
                rank = 13;
                break;
            case MSG_NDR_FAX: // NDR fax
                rank = 11;
                break;
            case MSG_NDR_EXTERNAL: // NDR external
                rank = 12;
                break;
            case MSG_DDR: // DDR text
                rank = 8;
                break;
            case MSG_LIVE_RECORD: // STM
                rank = 9;
                break;
            case MSG_SPOKEN_NAME: // SEM
                rank = 2;
                break;
            case MSG_FAX: // fax
                rank = 10;
                break;
            case MSG_BROADCAST: // broadcast
                rank = 6;
                break;
            case MSG_NETWORK_BROADCAST: // network broadcast
                rank = 5;
                break;
            case MSG_NORMAL: // normal
                rank = 4;
                break;
            case MSG_TYPE_EXTERNAL: // external
                rank = 3;
                break;
            case MSG_DDR_BCST: // DDR broadcast
                rank = 7;
                break;
            case MSG_NULL: // Greeting update
                rank = 1;
                break;
            default: // MSG_UNKNOWN
                rank = 0;
                break;
         }

        return rank;
    }

    /**
     * Values without a name print as their number, so 42 gives "42".
     */
    public static String getStateAsString(int state) {
        String res;
        switch (state) {
            case MSG_UNKNOWN:
                res = "unknown";
                break;
            case MSG_NEW:
                res = "new";
                break;
            case MSG_SAVED:
                res = "saved";
                break;
            case MSG_DELETED:
                res = "deleted";
                break;
            case MSG_EXPIRED:
                res = "expired";
                break;
            case MSG_RECENT:
                res = "recent";
                break;
            case MSG_FUTURE:
                res = "future";
                break;
            case MSG_EXTERNAL:
                res = "external";
                break;
            default:
                res = Integer.toString(state);
        }

        return res;
    }

    /**
     * Types without a name, such as MSG_ANY, print as their number.
     */
    public static String getTypeAsString(int type) {
        String res;
        switch (type) {
            case MSG_NORMAL:
                res = "normal";
                break;
            case MSG_DDR:
                res = "DDR";
                break;
            case MSG_NDR:
                res = "NDR";
                break;
            case MSG_SPOKEN_NAME:
                res = "spoken-name";
                break;
            case MSG_DDR_BCST:
                res = "DDR-broadcast";
                break;
            case MSG_FAX:
                res = "fax";
                break;
            case MSG_NDR_FAX:
                res = "NDR-fax";
                break;
            case MSG_LIVE_RECORD:
                res = "live-record";
                break;
            case MSG_NDR_EXTERNAL:
                res = "NDR-external";
                break;
            case MSG_BROADCAST:
                res = "broadcast";
                break;
            case MSG_NETWORK_BROADCAST:
                res = "network-broadcast";
                break;
            case MSG_TYPE_EXTERNAL:
                res = "external";
                break;
            default:
                res = Integer.toString(type);
        }

        return res;
    }
}
