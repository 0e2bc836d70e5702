/*
 * Defines the numeric error codes that voicemail REST resources pass as the first argument of
 * RestException, as CallerCallflowResource does for its read and update failures. Codes are
 * grouped by feature area, mostly in blocks of ten, with read, update, create and delete variants
 * inside each block.
 */
package com.cisco.aesop.voicemail.rest.resource;

/**
 * Voicemail resources error codes
 *
 */
public class VoicemailErrorCodes
{
    /**
     * Mailbox operations use 5000 to 5004; the usage code covers reading a mailbox's usage rather
     * than the mailbox itself.
     */
    public static final int vm_mailbox_create_error = 5000;
    public static final int vm_mailbox_read_error = 5001;
    public static final int vm_mailbox_update_error = 5002;
    public static final int vm_mailbox_delete_error = 5003;
    public static final int vm_mailbox_read_usage_error = 5004;
    /**
     * Notification settings use 5010 to 5012, with separate update and write codes.
     */
    public static final int vm_notify_settings_read_error = 5010;
    public static final int vm_notify_settings_update_error = 5011;
    public static final int vm_notify_settings_write_error = 5012;
    /**
     * Notification profile, cascade and device operations, and enabling notification, use 5020 to
     * 5025.
     */
    public static final int vm_notify_read_profile_error = 5020;
    public static final int vm_notify_read_cascade_error = 5021;
    public static final int vm_notify_update_cascade_error = 5022;
    public static final int vm_notify_read_device_error = 5023;
    public static final int vm_notify_update_device_error = 5024;
    public static final int vm_notify_set_enable_error = 5025;

    /**
     * Greeting operations use 5030 to 5033, with upload separate from update.
     */
    public static final int vm_greeting_read_error = 5030;
    public static final int vm_greeting_update_error = 5031;
    public static final int vm_greeting_upload_error = 5032;
    public static final int vm_greeting_delete_error = 5033;
    /**
     * Public distribution list operations use 5040 to 5050, covering the list itself, its members,
     * its owners and a list element.
     */
    public static final int pub_dlist_create_error = 5040;
    public static final int pub_dlist_read_error = 5041;
    public static final int pub_dlist_update_error = 5042;
    public static final int pub_dlist_delete_error = 5043;
    public static final int pub_dlist_read_memb_error = 5044;
    public static final int pub_dlist_add_memb_error = 5045;
    public static final int pub_dlist_delete_memb_error = 5046;
    public static final int pub_dlist_read_owner_error = 5047;
    public static final int pub_dlist_add_owner_error = 5048;
    public static final int pub_dlist_delete_owner_error = 5049;
    public static final int pub_dlist_list_element_error = 5050;
    /**
     * CallerCallflowResource raises these two codes when reading or writing the caller call flow
     * fails with a CallerCallflowException.
     */
    public static final int vm_caller_callflow_read_error = 5060;
    public static final int vm_caller_callflow_update_error = 5061;
    public static final int schema_resource_load_error = 5071;
    /**
     * Fax settings codes take the values 5060 and 5061.
     */
    public static final int fax_settings_read_error = 5060;
    public static final int fax_settings_update_error = 5061;
    /**
     * Voicemail settings use 5070 and 5071.
     */
    public static final int vmsettings_read_error = 5070;
    public static final int vmsettings_update_error = 5071;
    /**
     * SMTP server settings use 5080 and 5081.
     */
    public static final int smtp_server_read_error = 5080;
    public static final int smtp_server_update_error = 5081;
    /**
     * Holiday operations use 5090 to 5093.
     */
    public static final int holiday_create_error = 5090;
    public static final int holiday_read_error = 5091;
    public static final int holiday_update_error = 5092;
    public static final int holiday_delete_error = 5093;
    /**
     * Trigger codes start a second range at 6000, covering create, list, single read, update and
     * delete.
     */
    public static final int trigger_create_error = 6000;
    public static final int trigger_read_list_error = 6001;
    public static final int trigger_read_error = 6002;
    public static final int trigger_update_error = 6003;
    public static final int trigger_delete_error = 6004;
    /**
     * Application codes run from 6010 to 6018 and include application types, application lists and
     * application parameters.
     */
    public static final int application_create_error = 6010;
    public static final int application_read_error = 6011;
    public static final int application_update_error = 6012;
    public static final int application_delete_error = 6013;
    public static final int application_type_read_error = 6014;
    public static final int application_list_read_error = 6015;
    public static final int application_param_list_read_error = 6016;
    public static final int application_param_read_error = 6017;
    public static final int application_param_update_error = 6018;
    /**
     * SIP and JTAPI subsystem settings each take a read and an update code, at 6020 and 6030.
     */
    public static final int subsystem_sip_read_error = 6020;
    public static final int subsystem_sip_update_error = 6021;
    public static final int subsystem_jtapi_read_error = 6030;
    public static final int subsystem_jtapi_update_error = 6031;
    
    
}
