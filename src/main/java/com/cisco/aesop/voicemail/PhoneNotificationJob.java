package com.cisco.aesop.voicemail;

/**
 * Phone-specific notification that adds the login override and a notification type to the base
 * job.
 */
public class PhoneNotificationJob extends NotificationJob
{
    // Whether we should allow the user to log in even if
    // she is already logged in elsewhere.
    private boolean allow_login = false;

    /**
     * Always overwritten by the only constructor, so 2 never survives construction.
     */
    private int notifType = 2;

    /**
     * @param owner_id person to which this device belongs
     * @param contact  call-back name or short number
     * @param extra_text additional info to include in the pushed notification
     * @param nextSendTime time when this notification should be sent.
     * @param device_type type of device to send notification to
     * @param device_id   identifier for the device that should receive the notification.
     * @param retryCount  number of times we have deferred sending this
     * @param allow_login whether we should allow the user to login on this phone, even
     *        though she is already logged in elsewhere.
     * @param targetId     Targetted Message Id(s)
     * @param notifType    notification type
     */
    protected PhoneNotificationJob( String owner_id, String contact,
        String extra_text, long nextSendTime, int device_type, int device_id,
        int retryCount, boolean allow_login, String targetId,
        int notifType)
    {
        super( owner_id, contact, extra_text, nextSendTime, device_type,
            device_id, retryCount, targetId);
        // Stored as passed; no check is made against the owner's current login.
        this.allow_login = allow_login;
        this.notifType = notifType;
    }

    public boolean getAllowLogin()
    {
        return allow_login;
    }

    public int getNotifType()
    {
        return notifType;
    }

}
