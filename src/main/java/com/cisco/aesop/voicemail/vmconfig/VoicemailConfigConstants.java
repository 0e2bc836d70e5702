package com.cisco.aesop.voicemail.vmconfig;

/**
 * Fields of an interface are implicitly public static final, so every constant here is shared by
 * all implementers. The string keys must not change while stored values use them.
 */
public interface VoicemailConfigConstants
{
    /*
     *  Voicemail configuration keys and default values.
     */
    
    String VM_DEVICE = "device";
    
    String VM_DEVICE_PREFERENCE = "devicePreference";

    String VM_DEVICE_ENABLED = "deviceEnabled";
    
    String VM_DEVICE_ATTACH_VM = "deviceAttachVM";
    
    /**
     * Preferences are stored as these single letters. DEFAULT_PREFERENCE below is "U", urgent
     * only.
     */
    String PREFERENCE_URGENT = "U";

    String PREFERENCE_ALL = "A";
      
    /**
     * Message Notification enabled
     */
     String MSG_NOTIF_ENABLED = "msgNotifEnabled";
    
     /**
     * Message Notification preference
     */
     String MSG_NOTIF_PREFERENCE = "msgNotifPreference";
    
     /**
     * Message Notification attach VMail
     */
     String MSG_NOTIF_ATTACH_VMAIL = "msgNotifAttachVmail";
    
     /**
     * Message Notification connect timeout
     */
     String MSG_NOTIF_CONNECT_TIMEOUT = "msgNotifConnectTimeout";

    /**
     * Name of the property that holds the text placed before a
     * message notification.
     */
     String MSG_NOTIF_PRE_NOTIF_TEXT = "msgNotifPreText";

    /**
     * Name of the property that holds the text placed after a
     * message notification.
     */
    String MSG_NOTIF_POST_NOTIF_TEXT = "msgNotifPostText";

    /**
     * Mailbox login is allowed during a Message Notification
     */
    String MSG_NOTIF_ALLOW_LOGIN = "msgNotifAllowLogin";

     /**
     * Live Record Notification enabled
     */
     String LIVE_RECORD_NOTIF_ENABLED = "liveRecordNotifEnabled";

     /**
     * Default preference urgent only
     */
     String DEFAULT_PREFERENCE = PREFERENCE_URGENT;
    
     /**
     * Default No attach VM
     */
     boolean DEFAULT_ATTACH_VM = false;
    
     /**
     * Default message notification no mailbox login
     */
     boolean DEFAULT_ALLOW_LOGIN = false;
    
     /**
     * Default Message Notification is disabled
     */
     boolean DEFAULT_ENABLED = false;
    
     /**
     * Default connect timeout
     */
     int DEFAULT_CONNECT_TIMEOUT = 48;

     /**
     * Minimum connect timeout
     */
     int MIN_CONNECT_TIMEOUT = 12;
     
     /**
     * Maximum connect timeout
     */
     int MAX_CONNECT_TIMEOUT = 96;

     /**
      * Queue identifiers must stay distinct; their values are 1, 2 and 3.
      */
     int PHONE_QUEUE = 1;
     
     int EMAIL_QUEUE = 2;

     int CASCADE_QUEUE = 3;
}
