package com.cisco.aesop.voicemail.client;

import java.util.Date;
import java.util.LinkedList;

/**
 * This interface provides access to the message information.
 */
public class Message
{
    public final static int MSG_NORMAL = 1;
    public final static int MSG_NULL = 2;
    public final static int MSG_NDR = 3;          // NDR type
    public final static int MSG_DDR = 4;          // DDR type
    public final static int MSG_SPOKEN_NAME = 5;
    public final static int MSG_DDR_BCST = 6;
    public final static int MSG_FAX = 7;
    public final static int MSG_BROADCAST = 50;
    public final static int MSG_NETWORK_BROADCAST = 51;

    public final static int MAILBOX_FULL = 100;
    public final static int MAILBOX_DISABLED = 101;
    public final static int MAILBOX_NOTEXIST = 102;
    public final static int DELIVERY_ERROR = 103;
    public final static int NO_HOST_ANSWER = 104;
    public final static int INVALID_BROADCAST_HEADER = 105;
    public final static int NETWORKING_DISABLED = 107;
    public final static int EXTENDED_VACATION = 113;

    private VMInterface intf = null;

    private String messageId = null;
    private String sender = null;
    private LinkedList recipients = null;
    private int type = MSG_NORMAL;
    private long msgTime = System.currentTimeMillis();
    private int oid = 0;
    private int size = 0;
    private long msgStartTime = 0;
    private long msgEndTime = Long.MAX_VALUE;
    private int ndrReason = 0;
    private boolean urgent = false;
    private boolean sensitive = false;
    private LinkedList audio = new LinkedList();
    private Message attachment = null;
    private String attachmentId = null;
    private boolean largeObjectOpen = false;
    private long retrieved = 0;
    private int pos = 0;
    private int len = 0;
    private String callingNumber = "";
    private String callerName = null;

    /**
     * Get a message from the system.
     *
     * @param intf  - Interface object
     * @param id    - Message id to locate
     * @return Message object
     */
    public static Message getMessage(VMInterface intf, String id) throws Exception
    {
        Debug.log("com.cisco.aesop.voicemail.client.Message", 3, intf.getSessionId() + ": getMessage: " + id);
        Message m = new Message(intf, id);
        m.getMessage();
        return m;
    }


    /**
     * Message delete. Message object is not avaialable after its deletion
     * @param String - messageId
     */
    public static void deleteMessage(String messageId)
    {
        VMInterface intf = null;
        try {
            intf = new VMInterface();
            intf.doCommand("messageDelete", messageId);
        }
        catch (Exception ex) {
            Debug.reportErr("com.cisco.aesop.voicemail.client.Message", "deleteMessage", 2, "messageDelete failed: " + messageId + ": " + ex);
        }
        finally {
            if (intf != null) {
                intf.release();
            }
        }
    }

    private Message(VMInterface intf, String id) throws Exception
    {
        this.intf = intf;
        this.messageId = id;
    }

    protected Message(VMInterface intf, String sender, int type) throws Exception
    {
        this(intf, "", sender, null);
        setType(type);
    }

    protected Message(VMInterface intf, String id, String sender, Date d) throws Exception
    {
        this(intf, id, sender, d, 0, 0);
    }

    protected Message(VMInterface intf,
                      String id, String sender,
                      Date d, int oid, int size)
    throws Exception
    {
        this.intf = intf;
        this.messageId = id;
        this.sender = sender;
        if (d != null) {
            this.msgTime = d.getTime();
        }
        this.oid = oid;
        this.size = size;
        final int NUM_RETURN_VALUES = 1;
        intf.doCommand("createMessage", id, sender,
                        Long.toString(msgTime),
                        Integer.toString(oid),
                        Integer.toString(size),
                        NUM_RETURN_VALUES);

        this.messageId = intf.getStrValue(0);
    }

    private void getMessage() throws Exception
    {

        final int NUM_RETURN_VALUES = 5;
        intf.doCommand(
                "getMessageInfo",
                messageId,
                NUM_RETURN_VALUES);

        type = intf.getIntValue(0);
        sender = intf.getStrValue(1);
        msgTime = intf.getLongValue(2);
        oid = intf.getIntValue(3);
        callingNumber = intf.getStrValue(4);

        final int NUM_RETURN_VALUES1 = 5;
        intf.doCommand(
                "getMessageInfo1",
                messageId,
                NUM_RETURN_VALUES1);

        urgent = intf.getBoolValue(0);
        sensitive = intf.getBoolValue(1);
        attachmentId = intf.getStrValue(2);
        msgEndTime = intf.getLongValue(3);
        msgStartTime = intf.getLongValue(4);
    }


    /**
     * Get message Id.
     *
     * @return Message Id
     */
    public String getMsgId() {
        return messageId;
    }

    /**
     * Set message Id.
     * @param Message Id
     */
    public void setMsgId(String id) throws Exception {
        intf.doCommand("setMsgId", messageId, id);
        messageId = id;
    }

    /**
     * Get message sender.
     *
     * @return Sender text value
     */
    public String getSender() { return sender; }

    /**
     * Set message sender.
     *
     * @param sender Sender text value
     */
    public void setSender(String sender) throws Exception {
        this.sender = sender;
        intf.doCommand("setSender", messageId, sender);
    }

    /**
     * Return message type.
     *
     * @return Message type
     */
    public int getType() { return type; }

    /**
     * Set message type
     *
     * @param Message type
     */
    public void setType(int type) throws Exception {
        this.type = type;
        intf.doCommand("setMsgType", messageId, Integer.toString(type));
    }

    /**
     * Set time of message delivery.
     *
     * @param Message time
     */
    public void setMsgTime(Date date) throws Exception {
        setMsgTime(date.getTime());
    }

    /**
     * Set time of message delivery.
     *
     * @param - long message time
     */
    public void setMsgTime(long msgTime) throws Exception {
        this.msgTime = msgTime;
        intf.doCommand("setMsgTime", messageId, Long.toString(this.msgTime));
    }

    /**
     * Get time of message delivery.
     *
     * @return Message long time
     */
    public long getLongTime() { return msgTime; }

    /**
     * Return object id referencing the message.
     *
     * @return Message object id
     */
    public int getMessageOID() { return oid; }

    /**
     * Return start time for DDR message.
     *
     * @return Start time of DDR
     */
    public long getStartTime() { return msgStartTime; }

    /**
     * Set start time for the DDR message.
     *
     * @param - Start time in msec
     */
    public void setStartTime(long msgStartTime) throws Exception {
        this.msgStartTime = msgStartTime;
        intf.doCommand("setMsgStartTime", messageId, Long.toString(msgStartTime));
    }

    /**
     * Return end time for DDR or NDR message.
     *
     * @return End time for DDR or NDR
     */
    public long getEndTime() { return msgEndTime; }

    /**
     * Set end time for the DDR or NDR message.
     *
     * @param - End time in msec
     */
    public void setEndTime(long msgEndTime) throws Exception {
        this.msgEndTime = msgEndTime;
        intf.doCommand("setMsgEndTime", messageId, Long.toString(msgEndTime));
    }

    /**
     * Return NDR reason or zero if it is not set.
     *
     * @return NDR reason
     */
    public int getNdrReason() { return ndrReason; }

    /**
     * Set NDR reason.
     *
     * @param - NDR reason
     */
    public void setNdrReason(int reason) throws Exception {
        ndrReason = reason;
        intf.doCommand("setNdrReason", messageId, Integer.toString(reason));
    }


    /**
     * Set message sensitivity.
     *
     * @param true or false
     */
    public void setSensitive(boolean flag) throws Exception {
        sensitive = flag;
        intf.doCommand("setMsgSensitive", messageId, flag ? "true" : "false");
    }

    /**
     * Return message sensitivity status - true or false.
     *
     * @return Message sensitivity status
     */
    public boolean isSensitive() { return sensitive; }

    /**
     * Set message urgency.
     *
     * @param true or false
     */
    public void setUrgent(boolean flag) throws Exception {
        urgent = flag;
        intf.doCommand("setMsgUrgent", messageId, flag ? "true" : "false");
    }

    /**
     * Return message urgency status - true or false.
     *
     * @return Message urgency status
     */
    public boolean isUrgent() { return urgent; }

    /**
     * Set message's calling number.
     *
     * @param phone number in string
     */
    public void setCallingNumber(String flag) throws Exception {
        callingNumber = flag;
        intf.doCommand("setCallingNumber", messageId, flag);
    }

    /**
     * Return message's calling number.
     *
     * @return message's calling number
     */
    public String getCallingNumber() { return callingNumber; }

    /**
     * Set message's calling name.
     *
     * @param callerName string
     */

    public void setCallerName(String flag) throws Exception {
        callerName = flag;
        intf.doCommand("setCallerName", messageId, flag);
    }

    /**
     * Return message's calling name.
     *
     * @return calling name string
     */
    public String getCallerName() { return callerName; }

    /**
     * Open message's audio for read operation.
     */
    public void audioOpenRead() throws Exception {
        intf.doCommand("openAudioRead", messageId);
        largeObjectOpen = true;
        pos = 0;
        len = 0;
    }

    /**
     * Open message's audio for write operation.
     */
    public void audioOpenWrite() throws Exception {
        intf.doCommand("openAudioWrite", messageId);
        largeObjectOpen = true;
        pos = 0;
        len = 0;
    }

    /**
     * Write bytes into message's audio.
     * @param byte[] - data
     */
    public void audioWrite(byte[] data) throws Exception {
        largeObjectOpen = true;
        pos += data.length;
        if (pos > len) {
            len = pos;
        }
        Debug.log(this, 3, intf.getSessionId() + ": binary size: " + data.length);
        intf.setBinaryValue(data);
        intf.doCommand("writeAudio", messageId);
    }

    /**
     * Move write/read pointer to the beginning of audio.
     */
    public void audioRewind() throws Exception {
        pos = 0;
        intf.doCommand("rewindAudio", messageId);
    }

    /**
     * Close audio.
     */
    public void audioClose() throws Exception {
        Debug.log(this, 3, intf.getSessionId() + ": len: " + len);
        intf.doCommand("closeAudio", messageId, Integer.toString(len));
        largeObjectOpen = false;
    }

    /**
     * Send message.
     * @param LinkedList - recipients
     * @param String - Subject
     * @param String - Precedence
     * @param boolean - deliveryReceipt true or false
     */
    public void send(LinkedList recipsList, String subject, String precedence, boolean deliveryReceipt) throws Exception
    {
        send(recipsList, subject, precedence, deliveryReceipt, false);
    }

    /**
     * Send message immediately.
     * @param LinkedList - recipients
     * @param String - Subject
     * @param String - Precedence
     * @param boolean - deliveryReceipt true or false
     */
    public void sendImmediate(LinkedList recipsList, String subject, String precedence, boolean deliveryReceipt) throws Exception
    {
        send(recipsList, subject, precedence, deliveryReceipt, true);
    }

    private void send(LinkedList recipsList, String subject, String precedence, boolean deliveryReceipt, boolean immediate) throws Exception
    {
        int max = 4;
        int count = 0;
        String[] recipients = new String[max];
        recipients[3] = "";
        recipients[2] = "";
        recipients[1] = "";
        recipients[0] = "";

        for (int i=0; i < recipsList.size(); i++)     // one call passes at most four recipients,
        {                                   // so more recipients take as many calls as needed

           recipients[count] = (String) recipsList.get(i);
           Debug.log(this, 3, intf.getSessionId() + ": adding recipient: " + recipients[count]);
           if (++count == max)
           {
              intf.doCommand("addRecipients", messageId, recipients[0], recipients[1], recipients[2], recipients[3]);
              recipients[3] = "";
              recipients[2] = "";
              recipients[1] = "";
              recipients[0] = "";
              count = 0;
           }
        }

        if (count != 0)
        {
           intf.doCommand("addRecipients", messageId, recipients[0], recipients[1], recipients[2], recipients[3]);
        }

        intf.doCommand("messageSend", messageId, subject, precedence, deliveryReceipt ? "true" : "false", immediate? "true" : "false");
    }

    /**
     * Read bytes from message's audio.
     * @param int - number of bytes to be read
     */
    public byte[] audioRead(int count) throws Exception {
        byte[] data = null;
        intf.doCommand("readAudio", messageId, Integer.toString(count));
        data = intf.getBinaryValue();
        pos += data.length;
        return data;
    }

    /**
     * Add attachment to the message.
     *
     * @param Message - message to attach
     */
    public void addAttachment(Message m) throws Exception {
        if (this.attachment == null) {
            this.attachment = m;
        }
        intf.doCommand("addAttachment", messageId, m.getMsgId());
    }

    /**
     * Return attachment associated with this message.
     *
     * @return Message attachment
     */
    public Message getAttachment() {
        if ((attachmentId != null) && (attachmentId.length() != 0)) {
            try {
                attachment = getMessage(intf, attachmentId);
            }
            catch (Exception ex) {
                Debug.log(this, 3, intf.getSessionId() + ": getAttachment: got exception: " + ex.getMessage());
                return null;
            }
        }
        return attachment;
    }

    /**
     * Insert the message into the DB.
     */
    public void insertDB() throws Exception {
        intf.doCommand("insertDB", messageId);
    }


    @Override
    public void finalize() {
        try {
            if (largeObjectOpen) {
                audioClose();
            }
        }
        catch (Exception ex) {
            ;
        }
    }
}
