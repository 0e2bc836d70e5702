/*
 * Holds one email notification job. Its delivery fields come from NotificationJob and are handed
 * to that class's constructor, while the message details (voicemail attachment, urgent and private
 * flags, NDR reason, uid, message type, preference, sender and caller name) are kept here. Every
 * value is set in the constructor and then only read, through the getters and toString, since this
 * class has no setters.
 */
package com.cisco.aesop.voicemail;

public class EmailNotificationJob extends NotificationJob
{
    // Notification specific fields
    private boolean attach_vm = false;
    private boolean isUrgent = false;
    private boolean isPrivate = false;
    private int ndrreason = 0;
    private int uid = 0;
    private int messagetype = 0;
    private String preference = "U";
    private String sender = null;
    private String callerName = null;

    /**
     * Protected, so jobs are built from this package or from subclasses. The first eight arguments
     * go to NotificationJob and the other nine are stored as given. This is the only constructor,
     * so it always overwrites the field defaults above, and preference is "U" only when a caller
     * passes "U".
     */
    protected EmailNotificationJob(
            String owner_id,
            String contact,
            String extra_text,
            long nextSendTime,
            int device_type,
            int device_id,
            int retryCount,
            boolean vmatt,
            boolean vmurgent,
            boolean vmprivate,
            int ndrreason,
            int uid,
            int messagetype,
            String preference,
            String sender,
            String callerName,
            String targetId)
    {
        // The super call must come first. Although targetId is the last parameter, it is passed
        // eighth, after retryCount.
        super(owner_id,
                contact,
                extra_text,
                nextSendTime,
                device_type,
                device_id,
                retryCount,
                targetId);
        // The vm-prefixed parameters fill attach_vm, isUrgent and isPrivate, in that order.
        this.attach_vm = vmatt;
        this.isUrgent = vmurgent;
        this.isPrivate = vmprivate;
        this.ndrreason = ndrreason;
        this.uid = uid;
        this.messagetype = messagetype;
        this.preference = preference;
        this.sender = sender;
        this.callerName = callerName;
    }

    /**
     * attach_vm property
     * @return boolean
     */
    public boolean getAttachVM()
    {
        // Returns the value that was passed to the constructor as vmatt.
        return this.attach_vm;
    }

    /**
     * isUrgent property
     * @return boolean
     */
    public boolean getUrgent()
    {
        return this.isUrgent;
    }

    /**
     * isPrivate property
     * @return boolean
     */
    public boolean getPrivate()
    {
        return this.isPrivate;
    }

    /**
     * NDRReason property
     * @return int
     */
    public int getNDRReason()
    {
        return this.ndrreason;
    }

    /**
     * UID property
     * @return int
     */
    public int getUID()
    {
        return this.uid;
    }

    /**
     * MessageType property
     * @return int
     */
    public int getMessageType()
    {
        return this.messagetype;
    }

    /**
     * Preference property
     * @return String
     */
    public String getPreference()
    {
        return preference;
    }

    /**
     * Sender property
     * @return String
     */
    public String getSender()
    {
        return sender;
    }

    /**
     * callerName property
     * @return String
     */
    public String getCallerName()
    {
        return this.callerName;
    }


    /**
     * Used to print this object.
     */
    @Override
    public String toString() {
        // Lists the inherited fields in the same order as the super call, then this class's own
        // fields in declaration order. Any null string prints as "null".
        return "[owner_id=" + owner_id +
                ", contact=" + contact +
                ", extra_text=" + extra_text +
                ", nextSendTime=" + nextSendTime +
                ", device_type=" + device_type +
                ", device_id=" + device_id +
                ", retryCount=" + retryCount +
                ", targetId=" + targetId +
                ", attach_vm=" + attach_vm +
                ", isUrgent=" + isUrgent +
                ", isPrivate=" + isPrivate +
                ", ndrreason=" + ndrreason +
                ", uid=" + uid +
                ", messagetype=" + messagetype +
                ", preference=" + preference +
                ", sender=" + sender +
                ", callerName=" + callerName + "]";
    }

}
