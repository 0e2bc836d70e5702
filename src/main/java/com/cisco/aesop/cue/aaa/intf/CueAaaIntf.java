/*
 * Declares the contract for authenticating, authorizing and auditing a session, with integer codes
 * for terminate causes, command types, attribute identifiers, audit record types and how privilege
 * lists combine. Credentials go in through setCredential, and audit attributes go in through the
 * add and clear methods. The authenticate and login methods report refusal through the
 * LoginException family. The authorize methods throw AuthorizationException, while isAuthorized
 * answers with a boolean. Audit data travels as CueAVPair arrays keyed by the ATTR_ codes.
 */
package com.cisco.aesop.cue.aaa.intf;

import com.cisco.aesop.entity.user.LocalUser;

import java.util.List;

public interface CueAaaIntf {

    /**
     * Terminate cause codes, suited to logout(int); 5 is not among them.
     */
    public static final int USER_REQUEST_CAUSE =  1;
    public static final int LOST_CARRIER_CAUSE  = 2;
    public static final int LOST_SERVICE_CAUSE  = 3;
    public static final int IDLE_TIMEOUT_CAUSE  = 4;
    public static final int ADMIN_RESET_CAUSE = 6;
    public static final int ADMIN_REBOOT_CAUSE = 7;
    
    /**
     * Command type codes for the commandType argument of authorize and authorizeAudit.
     */
    public static final int COMMAND_TYPE_EXEC = 1;
    public static final int COMMAND_TYPE_CONFIG = 2;
    
    /**
     * Attribute codes used as the CueAVPair attribute and the attr argument of the add audit data
     * methods.
     */
    public static final int ATTR_USER_CLIENT_IP = 308;
    public static final int ATTR_CALLED_STATION_ID = 30;
    public static final int ATTR_CALLING_STATION_ID = 31;
	public static final int ATTR_USER_INTERFACE = 301;
	public static final int ATTR_COMMAND = 302;
	public static final int ATTR_COMMAND_RESULT = 303;
	public static final int ATTR_COMMAND_RESPONSE = 304;
    public static final int ATTR_CLIENT_IP = 308;
    public static final int ATTR_CLIENT_MAC = 309;
	public static final int ATTR_CALL_GUID = 307;
	/**
	 * A string label, unlike the integer codes around it.
	 */
	public static final String ACCT_IMAP_EVENT = "imap";
	
    public static final int              ATTR_TERMINATE_CAUSE = 49;

    public static final int              ATTR_USER_NAME    = 1;
    
    /**
     * Result strings suited to the result argument of authorizeAudit.
     */
    public static final String           SUCCESS_RESULT    = "success";
    public static final String           ERROR_RESULT      = "error";
    public static final String           ABORT_RESULT      = "abort";
    public static final String           AUTHORIZE_FAIL_RESULT = "authorization-failure";
    
	/**
	 * Audit record type codes for audit: login, logout and login-fail records in plain, UID and
	 * IMAP forms, then config, exec and IMAP command records.
	 */
	public static final int LOGIN_AUDIT_RECORD = 1;
    public static final int LOGOUT_AUDIT_RECORD = 2;
    public static final int LOGIN_FAIL_AUDIT_RECORD = 3;
    public static final int UID_LOGIN_AUDIT_RECORD = 4;
    public static final int UID_LOGOUT_AUDIT_RECORD = 5;
    public static final int UID_LOGIN_FAIL_AUDIT_RECORD = 6;
    public static final int CONFIG_AUDIT_RECORD = 7;
    public static final int EXEC_AUDIT_RECORD = 8;
    public static final int IMAP_LOGIN_AUDIT_RECORD = 9;
    public static final int IMAP_LOGIN_FAIL_AUDIT_RECORD = 10;
    public static final int IMAP_LOGOUT_AUDIT_RECORD = 11;
    public static final int IMAP_CMD_AUDIT_RECORD = 12;
    
    /**
     * Values for the operation argument of the list-based authorize methods: OR is 1 and AND is 2.
     */
    public static final int OPERATION_AND = 2;
    public static final int OPERATION_OR = 1;
    
    public void setCredential(CueCredentialIntf c);
    public void addAuthenticationAuditData(int attr, String value);
    public void clearAuthenticationAuditData();
    public void addAuthorizationAuditData(int attr, String value);
    public void clearAuthorizationAuditData();
    /**
     * PasswordBlankException is a PasswordExpiredException, so its catch must come before the
     * catch of the latter.
     */
    public void authenticate() throws PasswordBlankException, PasswordExpiredException, 
	AccountLockedException, LoginException;
	public void login() throws PasswordBlankException, PasswordExpiredException, 
	AccountLockedException, LoginException;
	public String getLoginMessage();
    public void logout();
	public void logout(int logoutCause);
	/**
	 * The overloads differ by argument list: a user, a privilege list joined by an OPERATION_
	 * code, or an authorization type string.
	 */
	public void authorize(String user, String sessionID, int commandType) throws AuthorizationException;
	
	public void authorize(List privileges, int operation, String sessionID, int commandType) throws AuthorizationException;
	public void authorize(String authorizationType) throws AuthorizationException; 
	public void authorizePrivilege(String authorizationType) throws AuthorizationException; 
	public void authorize(List privileges, int operation) throws AuthorizationException;
	
	/**
	 * Answers with a boolean where the authorize methods throw AuthorizationException.
	 */
	public boolean isAuthorized(String authorizationType);
    /* Records an audit entry for a command together with its result and response. */
	public void authorizeAudit(String result, String cmd, String response, int commandType); 
											 
    /**
     * Takes an auditType from the _AUDIT_RECORD codes, with its CueAVPair data.
     */
    public void audit(int auditType, CueAVPair[] data);
	public String getSessionId();
    /**
     * Unlike the other accessors, it may throw LoginException.
     */
    public LocalUser getLocalUser() throws LoginException;
    
	public boolean isSuperuser(); 
	public boolean hasLocalAccount();
	public boolean hasRemoteAccount();
	
	public boolean canSaveCLIConfiguration();
	/**
	 * Returns a plain Object, which callers must cast.
	 */
	public Object getFndnLoginContext();
}
