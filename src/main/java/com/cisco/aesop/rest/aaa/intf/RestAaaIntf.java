/*
 * Declares the authentication, authorization and audit operations of a REST session, plus the
 * integer and string codes its callers pass in. Credentials and audit attributes go in through
 * void setters and clear methods. login raises a LoginException subtype on failure. The authorize
 * overloads signal denial by throwing AuthorizationException, while isAuthorized answers with a
 * boolean. Audit records are sent as a record type plus an array of AVPair values.
 */
package com.cisco.aesop.rest.aaa.intf;

import java.util.List;

public interface RestAaaIntf
{
    /**
     * Termination cause codes skip the value 5; SessionResourceIntf keeps its own separate reason
     * numbering.
     */
    static final int USER_REQUEST_CAUSE  = 1;
    static final int LOST_CARRIER_CAUSE  = 2;
    static final int LOST_SERVICE_CAUSE  = 3;
    static final int IDLE_TIMEOUT_CAUSE  = 4;
    static final int ADMIN_RESET_CAUSE   = 6;
    static final int ADMIN_REBOOT_CAUSE  = 7;

    static final int COMMAND_TYPE_EXEC   =  1;
    static final int COMMAND_TYPE_CONFIG =  2;

    /**
     * ATTR_USER_CLIENT_IP and ATTR_CLIENT_IP both use 308, so they are interchangeable as AVPair
     * attributes.
     */
    static final int ATTR_USER_CLIENT_IP = 308;
    static final int ATTR_CALLED_STATION_ID = 30;
    static final int ATTR_CALLING_STATION_ID = 31;
    static final int ATTR_USER_INTERFACE = 301;
    static final int ATTR_COMMAND        = 302;
    static final int ATTR_COMMAND_RESULT = 303;
    static final int ATTR_COMMAND_RESPONSE=304;
    static final int ATTR_CLIENT_IP      = 308;
    static final int ATTR_CLIENT_MAC     = 309;
    static final int ATTR_CALL_GUID      = 307;
    static final String ACCT_IMAP_EVENT = "imap";
    static final int ATTR_TERMINATE_CAUSE = 49;

    static final int ATTR_USER_NAME       = 1;

    static final String SUCCESS_RESULT           = "success";
    static final String ERROR_RESULT             = "error";
    static final String ABORT_RESULT             = "abort";
    static final String AUTHORIZE_FAIL_RESULT    = "authorization-failure";

    static final int LOGIN_AUDIT_RECORD      = 1;
    static final int LOGOUT_AUDIT_RECORD     = 2;
    static final int LOGIN_FAIL_AUDIT_RECORD = 3;
    static final int UID_LOGIN_AUDIT_RECORD  = 4;
    static final int UID_LOGOUT_AUDIT_RECORD = 5;
    static final int UID_LOGIN_FAIL_AUDIT_RECORD = 6;
    static final int CONFIG_AUDIT_RECORD     = 7;
    static final int EXEC_AUDIT_RECORD       = 8;
    /**
     * Values for the andOrOpt argument of the four-argument authorize overload.
     */
    static final int OPERATION_AND           = 2;
    static final int OPERATION_OR = 1;

    void setUserId(String localId);

    void setPassword(String localPassword);

    void addAuthenticationAuditData(int attribute, String value);

    void clearAuthenticationAuditData();

    void addAuthorizationAuditData(int attribute, String value);

    void clearAuthorizationAuditData();

    /**
     * PasswordBlankException extends PasswordExpiredException, which extends LoginException, as
     * AccountLockedException also does. Catch blocks must list the blank case before the expired
     * case, and both before LoginException, or the later ones will not compile.
     */
    void login() throws PasswordBlankException, PasswordExpiredException,
            AccountLockedException, LoginException;

    String getLoginMessage();

    void logout();

    void logout(int reason);

    void authorize(String remoteId, String commandString, int type)
            throws AuthorizationException;

    /**
     * Raw List, so the interface does not fix the element type of commands.
     */
    void authorize(List commands, int type, String remoteAccount, int andOrOpt)
            throws AuthorizationException;

    void authorize(String command) throws AuthorizationException;

    void authorize(List commands, int type) throws AuthorizationException;

    boolean isAuthorized(String command);

    void authorizeAudit(String result, String command,
            String arguments, int type);

    void audit(int rec_type, AVPair[] aavpairs);

    String getSessionId();

    boolean isSuperuser();

    boolean hasLocalAccount();

    boolean hasRemoteAccount();

    boolean canSaveCLIConfiguration();

    Object getFndnLoginContext();

}
