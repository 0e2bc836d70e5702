package com.cisco.aesop.voicemail;

/**
 * Base scheduling data for one pending notification to one device. After construction only
 * retryCount changes, through incRetryCount().
 */
public abstract class NotificationJob
{
    // owner_id is the id of the owner of this device. The
    // primary use of this is to obtain the owner_name
    // using the owner_id:
    protected String  owner_id = null;

    // contact is the name or short number by which this
    // person is known. We include this in pushing a
    // notification to a phone so that such phone can display
    // the contact's name or short number of the entity on
    // whose behalf the message had arrived.
    protected String  contact = null;

    // extra_text is specified when a notification is
    // scheduled, and if this text is non-null, we include
    // it in addition to the message-has-arrived
    // notification:
    protected String  extra_text = null;

    // Time when this notification should be sent out:
    protected long nextSendTime = 0;

    // type of device to send notification to:
    protected int device_type = 0;

    // identifier for the device to send notification to:
    protected int device_id = 0;

    // number of times we have tried to send a notification
    // to this device:
    protected int retryCount = 0;

    // Targetted Message Ids
    protected String  targetId = null;

    /**
     * @param owner_id person to which this device belongs
     * @param contact  call-back name or short number
     * @param extra_text additional info to include in the pushed notification
     * @param nextSendTime time when this notification should be sent.
     * @param device_type type of device to send notification to
     * @param device_id   identifier for the device to send notification to
     * @param retryCount  number of times we have deferred sending this
     * @param targetId    Targetted Message Id(s)
     */
    protected NotificationJob(String owner_id, String contact,
        String extra_text, long nextSendTime, int device_type, int device_id,
        int retryCount, String targetId)
    {
        // Values are stored as given with no checks; null strings are kept as null.
        this.owner_id = owner_id;
        this.contact = contact;
        this.extra_text = extra_text;
        this.nextSendTime = nextSendTime;
        this.device_type = device_type;
        this.device_id = device_id;
        this.retryCount = retryCount;
        this.targetId = targetId;
    }

    public String getOwnerId()
    {
        return owner_id;
    }

    public String getContact()
    {
        return contact;
    }

    public String getExtraText()
    {
        return extra_text;
    }

    public long getNextSendTime()
    {
        return nextSendTime;
    }

    public int getDeviceType()
    {
        return device_type;
    }

    public int getDeviceId()
    {
        return device_id;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    /**
     * No upper bound is enforced here; callers decide when to stop retrying.
     */
    public void incRetryCount()
    {
        retryCount++;
    }

    public String getTargetId()
    {
        return targetId;
    }

}
