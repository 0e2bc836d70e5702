package com.cisco.aesop.voicemail;

/**
 * Voicemail constants.
 */
public interface VMConstants
{
    /** Message job type constants */
    public static final int NON_SUBSCRIBER_MSG = 1;
    public static final int REGULAR_MSG_NOTIFICATION = 2;
    public static final int CASCADED_MSG_NOTIFICATION = 3;

    /** The valid message expiry days */
    public static final int MIN_MSG_EXPIRY_TIME = 1;
    /**
     * Message expiry is measured in days, from MIN_MSG_EXPIRY_TIME up to one year.
     */
    public static final int MAX_MSG_EXPIRY_TIME = 365;

    /** default mailbox size for announcement **/
    public static final int DEFAULT_ANNOUNCEMENT_MAILBOXSIZE = 300;
}
