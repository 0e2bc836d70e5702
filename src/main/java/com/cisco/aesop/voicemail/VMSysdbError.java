package com.cisco.aesop.voicemail;

/**
 * Error codes and their message texts for the voicemail sysdb nodes. Each code is passed to
 * xactSysdbException together with Text[code].
 */
public class
    VMSysdbError {

    //
    // Class error numbers for VMSysdb operations
    //
    public static final int INVALID_DN                  = 1;    // Invalid user id specified
    public static final int INVALID_MBX_USER            = 2;    // User is not an existing mailbox user
    /**
     * Used when a value is outside the range a node's check accepts, such as a negative mailbox
     * size.
     */
    public static final int ATTRIBUTE_VALUE             = 3;    // Invalid value for attribute set
    public static final int DIFFERENT_VALUE             = 4;    // Trying to set an attribute already set to a different value
    public static final int INVALID_ATTRIBUTE           = 5;    // Not a valid attribute for the vm system object
    public static final int MBX_CREATE_ERROR            = 6;    // Mailbox creation error
    public static final int MBX_DELETE_ERROR            = 7;    // Mailbox delete error
    public static final int MBX_RETRIEVE_ERROR          = 8;    // Mailbox retrieval error
    /**
     * Mailbox creation reports a VMException raised during check under this code.
     */
    public static final int DB_ERROR                    = 9;    // Database error
    /**
     * The broadcast, fax NDR and MWI nodes report any failure during commit under this code, with
     * the underlying message appended.
     */
    public static final int ATTRIBUTE_SET_ERROR         = 10;   // Error setting attribute
    public static final int OUT_OF_SEQUENCE             = 11;   // Operation attempted out of sequence
    /**
     * Raised by mailbox creation when another owner DN is already being processed.
     */
    public static final int NODE_IN_USE                 = 12;   // Node in use by another process
    public static final int INVALID_NODE_ID             = 13;   // Node id doesn't exist
    public static final int SYSTEM_CREATE_ERROR         = 14;   // Error creating system object
    public static final int NO_MAILBOX_SPACE            = 15;   // Not enough mailbox space for this operation
    public static final int INVALID_MESSAGE_SPACE       = 16;   // Invalid mailbox space value specified
    public static final int INVALID_PROMPT_LANGUAGE     = 17;   // Invalid prompt directory value
    public static final int NO_USER_ADD                 = 18;   // Trying to add user to personal mailbox
    public static final int NO_MAILBOX                  = 19;   // No mailbox associated with input value
    public static final int NO_MAILBOX_UNLOCKED         = 20;   // Mailbox is not locked by application
    public static final int MAX_MESSAGE_SPACE           = 21;   // Message space cannot be greater than licensed value
    public static final int DEF_MBX_TOO_BIG             = 22;   // Default mailbox size cannot be greater than system message space
    public static final int DEF_MBX_TOO_SMALL           = 23;   // Default mailbox size cannot be less than default message size
    public static final int DEF_MSG_TOO_BIG             = 24;   // Default message size cannot be greater than default mailbox size
    public static final int RECORDING_LENGTH            = 25;   // Message/Recording size must be in range 10 - 3600 (seconds)
    public static final int MSG_TOO_BIG                 = 26;   // Message size cannot be greater than mailbox size
    public static final int MBX_LT_MSGSIZE              = 27;   // Mailbox size cannot be less than maximum message size
    public static final int MBX_LT_DEF_MSGSIZE          = 28;   // Mailbox size cannot be less than default message size
    public static final int USER_LOGGED_IN              = 29;   // Mailbox user is logged in
    /**
     * SECONDS and MINUTES select unit suffixes rather than errors; their texts begin with a space
     * so they can follow a number.
     */
    public static final int SECONDS                     = 30;   // Message seconds
    public static final int MINUTES                     = 31;   // Message minutes
    public static final int PHONE_TOO_LONG              = 32;   // Phone number too long
    public static final int INVALID_PHONENO             = 33;   // Invalid phone number
    public static final int NOT_BROADCAST_MESSAGE       = 34;   // Not a broadcast message
    public static final int BROADCAST_MESSAGE_ACTIVE    = 35;   // Can't change start time Broadcast message is active
    public static final int INVALID_TIME                = 36;   // Invalid Time
    public static final int INVALID_DATE                = 37;   // Invalid Date
    public static final int TIME_TOO_EARLY              = 38;   // Broadcast Start time must be equal or greater to current time
    public static final int UNABLE_TO_SEND_MESSAGE      = 39;   // Unable to send Message
    public static final int NOT_FUTURE_MESSAGE          = 40;   // Not a future message
    public static final int NO_USER                     = 41;   // No user associated with input value
    public static final int INVALID_MSG_INFO            = 42;   // Invalid message info
    /**
     * The highest code is 43, so Text must hold 44 entries.
     */
    public static final int INVALID_GDM_ATTRIBUTE       = 43;   // Invalid General Delivery Mailbox attribute


    /**
     * Messages indexed by the error codes above, so entry N must stay at position N; entry 0 is
     * empty because codes start at 1. A new code needs its text added at the matching index. Texts
     * ending in ": " expect a detail appended by the caller, as INVALID_ATTRIBUTE is followed by
     * the attribute name.
     */
    public static final String  Text[] = {
        "",
        "Invalid User id name: ",
        "User is not an existing mailbox user: ",
        "Invalid value",
        "Value different from existing value",
        "Invalid attribute for node: ",
        "Mailbox create error: ",
        "Mailbox delete error: ",
        "Error retrieving mailbox info: ",
        "Database error: ",
        "Error setting attribute: ",
        "Operation out of sequence",
        "Node in use by another process",
        "VM System node id does not exist",
        "VM System Node create error: ",
        "Not enough Mailbox space left in system",
        "Message space cannot be less than total mailbox allocated space: ",
        "No prompts installed for this language",
        "Cannot add users to Personal mailbox",
        "No mailbox associated with input value",
        "No mailbox unlocked",
        "Message space cannot be greater than licensed value: ",
        "Default mailbox size cannot be greater than system message space",
        "Default mailbox size cannot be less than default message size",
        "Default message size cannot be greater than default mailbox size",
        "Message/Recording size must be in the range 10-3600",
        "Message size cannot be greater than mailbox size",
        "Mailbox size cannot be less than max message size",
        "Mailbox size cannot be less than default message size",
        "User logged in to mailbox",
        " seconds",
        " minutes",
        "Phone number can not be longer than 15 digits",
        "Not a valid E164 phone number",
        "Not a Broadcast Message ",
        "Cannot change start time Broadcast Message is active",
        "Invalid time value: ",
        "Invalid date value: ",
        "Time is before current time: ",
        "Unable to deliver message: ",
        "Invalid Future Message ",
        "No user associated with input value",
        "Invalid message info, need sender and recipient mailbox ids and message OID",
        "Not a valid attribute for General Delivery Mailbox"
                                        };
} // public class VMSysdbError
