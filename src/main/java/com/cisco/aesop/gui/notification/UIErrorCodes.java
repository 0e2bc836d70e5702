/*
 * Defines the numeric error codes that the notification UI service reports, each as a fixed offset
 * added to a shared base of 1000. Every field is a static int set once, in textual order, when the
 * class is first initialized, so each code is computed from the base value at that moment. Codes
 * are grouped by the setting they concern, and the offsets within a group run consecutively. Every
 * constant here has a distinct value between 1000 and 2499.
 */
package com.cisco.aesop.gui.notification;

/**
 * All members are public and static, so callers read the codes through the class name and never
 * need an instance.
 */
public class UIErrorCodes {
    /**
     * Every other code is this base plus an offset. The fields are not final, so reassigning the
     * base after the class has been initialized leaves the codes already computed unchanged.
     */
    public static int UI_SERVICE_ERROR_CODE_BASE = 1000;

    /**
     * Takes the base value itself, 1000, which keeps it apart from the per-group internal error
     * codes that start at 1001.
     */
    public static int INTERNAL_ERROR_CODE = UI_SERVICE_ERROR_CODE_BASE;

    // System Wide Notification Enable error codes
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_INTERNAL_ERROR =
            UI_SERVICE_ERROR_CODE_BASE + 1;
    /**
     * Each system-wide group takes three consecutive offsets in the same order: internal error,
     * SMTP not configured, then invalid attribute. This first group holds 1001 to 1003.
     */
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_SMTP_NOT_CONFIGURED =
            UI_SERVICE_ERROR_CODE_BASE + 2;
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_INVALID_ATTRIBUTE =
            UI_SERVICE_ERROR_CODE_BASE + 3;

    // System Wide Notification Enable preference error codes
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_PREFERENCE_INTERNAL_ERROR =
            UI_SERVICE_ERROR_CODE_BASE + 4;
    /**
     * This is the second triple in that order, 1004 to 1006.
     */
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_PREFERENCE_SMTP_NOT_CONFIGURED =
            UI_SERVICE_ERROR_CODE_BASE + 5;
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_PREFERENCE_INVALID_ATTRIBUTE =
            UI_SERVICE_ERROR_CODE_BASE + 6;

    // System Wide Notification Enable Retrieve error codes
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_RETRIEVE_INTERNAL_ERROR =
            UI_SERVICE_ERROR_CODE_BASE + 7;
    /**
     * This is the third triple, 1007 to 1009.
     */
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_RETRIEVE_SMTP_NOT_CONFIGURED =
            UI_SERVICE_ERROR_CODE_BASE + 8;
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_RETRIEVE_INVALID_ATTRIBUTE =
            UI_SERVICE_ERROR_CODE_BASE + 9;

    // System Wide Notification Enable Attach VoiceMail error codes
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_ATTACH_VM_INTERNAL_ERROR =
            UI_SERVICE_ERROR_CODE_BASE + 10;
    /**
     * This is the fourth triple, 1010 to 1012.
     */
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_ATTACH_VM_SMTP_NOT_CONFIGURED =
            UI_SERVICE_ERROR_CODE_BASE + 11;
    public static int SYSTEM_WIDE_NOTIFICATION_ENABLE_ATTACH_VM_INVALID_ATTRIBUTE =
            UI_SERVICE_ERROR_CODE_BASE + 12;

    // System Wide Notification Hang Up Device error codes
    public static int SYSTEM_WIDE_NOTIFICATION_HANG_UP_INTERNAL_ERROR =
            UI_SERVICE_ERROR_CODE_BASE + 13;
    /**
     * This is the fifth triple, 1013 to 1015. The live record code that follows takes 1016, and
     * the device codes resume at 1000 + 25 = 1025.
     */
    public static int SYSTEM_WIDE_NOTIFICATION_HANG_UP_SMTP_NOT_CONFIGURED =
            UI_SERVICE_ERROR_CODE_BASE + 14;
    public static int SYSTEM_WIDE_NOTIFICATION_HANG_UP_INVALID_ATTRIBUTE =
            UI_SERVICE_ERROR_CODE_BASE + 15;

    // Live Record Notification Enable error codes
    public static int LIVE_RECORD_NOTIFICATION_ENABLE_SYSTEM_WIDE_NOTIFICATON_NOT_ENABLED =
            UI_SERVICE_ERROR_CODE_BASE + 16;

    // Notification Device Schedule error codes
    public static int NOTIF_DEVICE_SCHEDULE_INTERNAL_ERROR = UI_SERVICE_ERROR_CODE_BASE + 25;
    /**
     * Each device group occupies one contiguous run. The schedule codes span 1025 to 1029 and
     * share the internal, invalid attribute, owner and profile pattern used by the later groups.
     */
    public static int NOTIF_DEVICE_SCHEDULE_INVALID_ATTRIBUTE = UI_SERVICE_ERROR_CODE_BASE + 26;
    public static int NOTIF_DEVICE_SCHEDULE_OWNER_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 27;
    public static int NOTIF_DEVICE_SCHEDULE_PROFILE_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 28;
    public static int NOTIF_DEVICE_SCHEDULE_INVALID_SYNTAX = UI_SERVICE_ERROR_CODE_BASE + 29;

    // Notification Device Destination error codes
    public static int NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR = UI_SERVICE_ERROR_CODE_BASE + 30;
    /**
     * The destination codes span 1030 to 1035 and add a restricted phone number case at 1034
     * before the syntax code.
     */
    public static int NOTIF_DEVICE_DESTINATION_INVALID_ATTRIBUTE = UI_SERVICE_ERROR_CODE_BASE + 31;
    public static int NOTIF_DEVICE_DESTINATION_OWNER_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 32;
    public static int NOTIF_DEVICE_DESTINATION_PROFILE_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 33;
    public static int NOTIF_DEVICE_DESTINATION_PHONE_NUMBER_RESTRICTED = UI_SERVICE_ERROR_CODE_BASE + 34;
    public static int NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX = UI_SERVICE_ERROR_CODE_BASE + 35;

    // Notification Device Enabled error codes
    public static int NOTIF_DEVICE_ENABLED_INTERNAL_ERROR = UI_SERVICE_ERROR_CODE_BASE + 36;
    /**
     * The enabled codes span 1036 to 1041. This is the only device group with an SMTP not
     * configured code, at 1041.
     */
    public static int NOTIF_DEVICE_ENABLED_INVALID_ATTRIBUTE = UI_SERVICE_ERROR_CODE_BASE + 37;
    public static int NOTIF_DEVICE_ENABLED_OWNER_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 38;
    public static int NOTIF_DEVICE_ENABLED_PROFILE_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 39;
    public static int NOTIF_DEVICE_ENABLED_CANNOT_ENABLE_DEVICE = UI_SERVICE_ERROR_CODE_BASE + 40;
    public static int NOTIF_DEVICE_ENABLED_SMTP_NOT_CONFIGURED = UI_SERVICE_ERROR_CODE_BASE + 41;

    // Notification Device Extra Info error codes
    public static int NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR = UI_SERVICE_ERROR_CODE_BASE + 42;
    /**
     * The extra info codes span 1042 to 1046, following the same five-step pattern as the schedule
     * group.
     */
    public static int NOTIF_DEVICE_EXTRA_INFO_INVALID_ATTRIBUTE = UI_SERVICE_ERROR_CODE_BASE + 43;
    public static int NOTIF_DEVICE_EXTRA_INFO_OWNER_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 44;
    public static int NOTIF_DEVICE_EXTRA_INFO_PROFILE_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 45;
    public static int NOTIF_DEVICE_EXTRA_INFO_INVALID_SYNTAX = UI_SERVICE_ERROR_CODE_BASE + 46;

    // Notification Device Preference error codes
    public static int NOTIF_DEVICE_NOTIF_PREF_INTERNAL_ERROR = UI_SERVICE_ERROR_CODE_BASE + 47;
    /**
     * The preference codes span 1047 to 1052 and end with a cannot set preference case.
     */
    public static int NOTIF_DEVICE_NOTIF_PREF_INVALID_ATTRIBUTE = UI_SERVICE_ERROR_CODE_BASE + 48;
    public static int NOTIF_DEVICE_NOTIF_PREF_OWNER_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 49;
    public static int NOTIF_DEVICE_NOTIF_PREF_PROFILE_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 50;
    public static int NOTIF_DEVICE_NOTIF_PREF_INVALID_SYNTAX = UI_SERVICE_ERROR_CODE_BASE + 51;
    public static int NOTIF_DEVICE_NOTIF_PREF_CANNOT_SET_PREFERENCE = UI_SERVICE_ERROR_CODE_BASE + 52;

    // Notification Device Attach VM error codes
    public static int NOTIF_DEVICE_ATTACH_VM_INTERNAL_ERROR = UI_SERVICE_ERROR_CODE_BASE + 53;
    /**
     * The attach voicemail codes span 1053 to 1057, which closes the device block.
     */
    public static int NOTIF_DEVICE_ATTACH_VM_INVALID_ATTRIBUTE = UI_SERVICE_ERROR_CODE_BASE + 54;
    public static int NOTIF_DEVICE_ATTACH_VM_OWNER_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 55;
    public static int NOTIF_DEVICE_ATTACH_VM_PROFILE_NOT_FOUND = UI_SERVICE_ERROR_CODE_BASE + 56;
    public static int NOTIF_DEVICE_ATTACH_VM_CANNOT_ATTACH_VM = UI_SERVICE_ERROR_CODE_BASE + 57;

    // Smtp Validation error codes
    public static int SMTP_INTERNAL_ERROR = UI_SERVICE_ERROR_CODE_BASE + 80;
    /**
     * The SMTP validation codes span 1080 to 1083, starting at 1000 + 80.
     */
    public static int SMTP_INVALID_SYNTAX = UI_SERVICE_ERROR_CODE_BASE + 81;
    public static int SMTP_DNS_NOT_ENABLED = UI_SERVICE_ERROR_CODE_BASE + 82;
    public static int SMTP_MALFORMED_HOSTNAME = UI_SERVICE_ERROR_CODE_BASE + 83;

    // IMAP error codes
    public static int IMAP_NO_DEFAULT_CERTIFICATE = UI_SERVICE_ERROR_CODE_BASE + 90;
    /**
     * The IMAP codes are 1090 and 1091.
     */
    public static int IMAP_INTERNAL_ERROR = UI_SERVICE_ERROR_CODE_BASE + 91;

    /**
     * 1000 + 1499 gives 2499, the highest value in this class.
     */
    public static int UNKNOWN_CODE = UI_SERVICE_ERROR_CODE_BASE + 1499;
}
