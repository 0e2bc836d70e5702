/*
 * Checked exception that ends a request with an error. It carries a numeric error code and
 * optional extra text, which RestExceptionMapperProvider copies into an ErrorResponse. The mapper
 * also uses the code to pick the HTTP status: codes below 1000 count as client problems and codes
 * from 1000 up as internal failures. Where a new constant's value falls therefore decides the
 * status the client sees.
 */
package com.cisco.aesop.rest.resource;

public class RestException extends Exception {

    /**
     * Error codes sent with the exception. 999 : Resource not found, 998 :
     * Resource already exists, 997 : Data not acceptable, 945 : Missing
     * required information.
     */
    
    // resource related 
    public static final int resoruce_not_found = 999;
    /**
     * This code and every code below it up to user_group_not_found is under 1000. The mapper
     * answers all of them with 406 Not Acceptable, except 999, which gives 404.
     */
    public static final int resource_already_exists = 998;
    
    public static final int data_not_acceptable = 997;
    
    public static final int modify_primary_key_error = 996;
    public static final int missing_primary_key_error = 995;
    public static final int missing_required_info = 945;
    public static final int validation_failed = 996;
    public static final int resource_uri_too_long = 995;
    public static final int resource_uri_invalid = 994;
    
    public static final int operation_not_allowed = 993;

    // user related
    public static final int user_user_limit_exceeded = 950;
    public static final int user_duplicate_user = 949;
    public static final int user_user_not_found = 948;

    // user group
    public static final int user_group_limit_exceeded = 900;
    public static final int user_duplicate_group = 899;
    public static final int user_group_not_found = 898;

    /**
     * Codes from here on are 1000 or more and map to 500. They come in blocks per area, such as
     * 1070–1073 for user storage and 1250–1251 for NTP.
     */
    public static final int unknown_internal_error = 1000;
    public static final int validation_internal_error = 1001;
    public static final int validation_file_not_found = 1002;
    public static final int validation_file_read_error = 1003;
    public static final int validation_file_process_error = 1004;
    public static final int validation_file_form_not_found = 1005;
    public static final int user_attribute_save_error = 1050;
    public static final int user_attribute_read_error = 1051;
    public static final int user_string_too_long = 1052;
    public static final int user_lang_not_installed = 1053;
    
    public static final int user_user_store_error = 1070;
    public static final int user_read_user_error = 1071;
    public static final int user_update_user_error = 1072;
    public static final int user_delete_user_error = 1073;
    
    public static final int user_group_store_error = 1100;
    public static final int user_read_group_error = 1101;
    public static final int user_update_group_error = 1102;
    public static final int user_delete_group_error = 1103;
    public static final int user_static_group_error = 1104;
    public static final int user_delete_member_error = 1105;
    public static final int user_circular_reference = 1106;
    public static final int user_grp_mbrshp_lmt_excd = 1107;
    public static final int user_grp_ownrshp_lmt_excd = 1108;
    
    public static final int lang_read_error = 1130;
    public static final int lang_prompt_read_error = 1131;
    public static final int lang_prompt_upload_error = 1132;
    public static final int lang_prompt_size_too_big = 1133;
    public static final int lang_prompt_download_error = 1134;
    public static final int lang_prompt_update_error = 1135;
    public static final int lang_prompt_delete_error = 1136;
    
    public static final int script_read_error = 1140;
    public static final int script_download_error = 1141;
    public static final int script_size_too_big = 1142;
    public static final int script_upload_error = 1143;
    public static final int script_delete_error = 1144;    
    
    public static final int restriction_read_error = 1150;
    public static final int restriction_create_error = 1151;
    public static final int restriction_update_error = 1152;
    public static final int restriction_delete_error = 1153;
    
    public static final int bschedule_create_error = 1170;
    public static final int bschedule_read_error = 1171;
    public static final int bschedule_update_error = 1172;
    public static final int bschedule_delete_error = 1173;
    
    public static final int privilge_create_error = 1190;
    public static final int privilge_read_error = 1191;
    public static final int privilge_update_error = 1192;
    public static final int privilge_delete_error = 1193;
    public static final int operation_read_error = 1194;
    
    public static final int cli_execute_error = 1230;
    
    public static final int ntp_read_error = 1250;
    public static final int ntp_update_error = 1251;
    
    public static final int dns_read_error = 1260;
    public static final int dns_update_error = 1261;
    
    public static final int sysinfo_read_error = 1270;
    
    public static final int pw_policy_read_error = 1280;
    public static final int pin_policy_read_error = 1281;
    public static final int pw_policy_update_error = 1282;
    public static final int pin_policy_update_error = 1283;

    public static final int license_info_read_error = 1290;
    
    /**
     * Defaults to 1000, so an exception built without a code reaches the client as a 500 internal
     * error.
     */
    private int errorCode = RestException.unknown_internal_error;
    private String additionalInfo = null;

    public RestException(String msg) {
        super(msg);
    }

    /**
     * The message becomes the cause's toString(), or null for a null cause. The mapper sends that
     * text as the error message.
     */
    public RestException(Throwable cause) {
        super(cause);
    }

    /**
     * Takes an explicit message, but the code still stays 1000.
     */
    public RestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Use this form for client errors, since the code sets the HTTP status: missing_required_info
     * (945) gives 406.
     */
    public RestException(int newErrorCode, String msg) {
        super(msg);
        this.errorCode = newErrorCode;
    }

    /**
     * add_info passes unchanged into the ErrorResponse. parseURIString uses it to name the URI and
     * template that failed to match.
     */
    public RestException(int newErrorCode, String msg, String add_info) {
        super(msg);
        this.errorCode = newErrorCode;
        this.additionalInfo = add_info;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param errorCode
     *            the errorCode to set
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Null unless set through the three-argument constructor or the setter. The mapper copies it
     * as is.
     */
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
    

}
