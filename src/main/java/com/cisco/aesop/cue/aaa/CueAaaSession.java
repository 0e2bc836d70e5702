package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.aaa.acct.request.FndnAcctException;
import com.cisco.aesop.aaa.acct.request.FndnAcctRequest;
import com.cisco.aesop.aaa.jaas2pam.FndnLoginContext;
import com.cisco.aesop.cue.aaa.intf.AccountLockedException;
import com.cisco.aesop.cue.aaa.intf.AuthorizationException;
import com.cisco.aesop.cue.aaa.intf.CueAVPair;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.cue.aaa.intf.CueCredentialIntf;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.cue.aaa.intf.PasswordBlankException;
import com.cisco.aesop.cue.aaa.intf.PasswordExpiredException;
import com.cisco.aesop.cue.aaa.management.SessionResourceIntf;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.usermanagement.util.AesopAttributeQuery;
import com.cisco.aesop.usermanagement.util.QueryManager;
import com.cisco.aesop.usermanagement2.factory.FndnOperationFactory;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.operation.InvalidOperationIDException;
import com.cisco.aesop.usermanagement2.operation.OperationList;
import com.cisco.aesop.usermanagement2.operation.OperationManager;
import com.cisco.aesop.usermanagement2.operation.UnknownOperationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * CueAaaSession is the concrete class that implements CueAaaIntf and provides
 * AAA services based on Java Authentication and Authorization Service (JAAS).
 * 
 * @see CueAaaIntf
 */

public class CueAaaSession implements CueAaaIntf, CallbackHandler,
    SessionResourceIntf {

  public static final String SYSTEM_POLICY = "system";
  public static final String LOCAL_PIN_POLICY = "local-pin";
  public static final String PINLESS_POLICY = "local-pinless";
  public static final String LOCAL_PASSWD_POLICY = "local-password";

  private static final String JAAS2PAM_REMOTE_PASSWD_POLICY = "fndn_default"; 
  private static final String JAAS2PAM_LOCAL_PIN_POLICY = "pin_local_policy";
  private static final String JAAS2PAM_LOCAL_PASSWORD_POLICY = "passwd_local_policy";

  private String policy = null;
  private LocalUser localUser = null;
  private String uid = null;
  private String sessionid = null;
  private FndnLoginContext loginContext = null;
  private boolean contextSupplied = false;
  private boolean loginComplete = false;

  private List authenticationAuditData;
  private List authorizationAuditData;

  private OperationManager opManager;

  private CueExtensionCredential extensionCredential = null;
  private CuePinCredential pinCredential = null;
  private CuePasswdCredential passwordCredential = null;
  private CueUseridCredential useridCredential = null;
  private CueCallingNumCredential callingNumCredential = null;
  private String loginMessage = null;
  private boolean isSuperuser = false;
  private boolean hasLocalAccount = false;
  private boolean hasRemoteAccount = false;
  private String userInterface = null;

  public CueAaaSession(String userInterface) {
    policy = SYSTEM_POLICY;
    authenticationAuditData = new ArrayList();
    authorizationAuditData = new ArrayList();
    opManager = FndnOperationFactory.getInstance().getOperationManager();
    loginContext = null;

    // An empty string is stored as null, so no user-interface attribute is written for it.
    if (userInterface != null && userInterface.length() != 0) {
      this.userInterface = userInterface;
    }
  }

  public CueAaaSession(String policy, Object loginContext, String userInterface)
    throws Exception{

    // loginContext is assigned after delegation, because the chained constructors reset it to
    // null.
    this(policy, userInterface);

    if (loginContext instanceof FndnLoginContext) {
      this.loginContext = (FndnLoginContext)loginContext;
      contextSupplied = true;
    } else {
      throw new Exception("Invalid login context for CueAaaSession " +
                          "constructor");
    }
  }


  /**
   * This is the constructor for CueAaaSession. It can be specified if login
   * is based on system policy or local PIN policy.
   *
   * @param policy either SYSTEM_POLICY or LOCAL_PIN_POLICY
   * @param userInterface used to describe what user interface was used for
   *                      the connection (WSCLI, CLI, GUI, GDM, IMAP).
   *                      If null or length 0, then this will not be put
   *                      into the audit records
   */
  public CueAaaSession(String policy, String userInterface) {
    // The chained constructor sets SYSTEM_POLICY first, and it is overwritten here.
    this(userInterface);
    this.policy = policy;
  }


  /**
   * The addAuthenticationAuditData method can be used to specify additional
   * attribute value pairs that are to be put into the authentication audit
   * records generated internally by method calls in CueAaaSession.
   * 
   * @param attribute integer associated with acct AV pair
   * @param value string that is the value associated with the given attribute
   */
  public void addAuthenticationAuditData(int attribute, String value) {
    authenticationAuditData.add(new CueAVPair(attribute, value));
  }


  /**
   * The clearAuthenticationAuditData method will remove any attribute value
   * pairs stored for use as the authentication audit data for the session
   */
  public void clearAuthenticationAuditData() {
    authenticationAuditData.clear();
  }


  /**
   * The addAuthorizationAuditData method can be used to specify additional
   * attribute value pairs that are to be put into the authorization audit
   * records generated internally by method calls in CueAaaSession.
   * 
   * @param attribute integer associated with acct AV pair
   * @param value string that is the value associated with the given attribute
   */
  public void addAuthorizationAuditData(int attribute, String value) {
    authorizationAuditData.add(new CueAVPair(attribute, value));
  }


  /**
   * The clearAuthorizationAuditData method will remove any attribute value
   * pairs stored for use as the authorization audit data for the session
   */
  public void clearAuthorizationAuditData() {
    authorizationAuditData.clear();
  }


  /**
   * The login method should be called after a CueCredential object has
   * been specified for the login session. That is, either a CuePasswdCredential
   * or a CuePinCredential should be specified via a call to the setCredential
   * method. Once the user has been authenticated, it will then be possible to
   * authorize resources.
   * 
   * @exception PasswordBlankException a fatal error requires that the password
   *                                   be changed. The user must specify a new
   *                                   password by calling setCredential() and
   *                                   then call the login() method again.
   *                                   The login will not be complete until the
   *                                   user is able to successfully complete
   *                                   a login. However, the user will be able
   *                                   to do other things with the password
   *                                   so that a login can be attempted again
   *
   * @exception PasswordExpiredException a non-fatal error indicating that
   *                                     the password has expired and needs
   *                                     to be changed. It is acceptable for
   *                                     the user to call setCredential
   *                                     followed by login again to set the
   *                                     password. Or, the user can choose to
   *                                     wait until another login. Failing to
   *                                     change the password may cause problems
   *                                     for later authorization attempts. If
   *                                     the change password does need to be
   *                                     done, then it is possible to do so by
   *                                     using the setCredential method and
   *                                     then calling login again.
   *
   * @exception AccountLockedException login request failed because too many
   *                                   authentication failures have occurred.
   *                                   There is nothing that can be done until
   *                                   the number of authentication failures
   *                                   is cleared (either automatically or
   *                                   by a user with the correct privileges
   *
   * @exception LoginException unable to login due to an invalid user id
   *                           or password
   * 
   * @see LocalUser
   */
  private void login(boolean doAudit) 
    throws PasswordBlankException, PasswordExpiredException,
           AccountLockedException, LoginException {
    // "UNKNOWN" is the user id written into failure audits when no credential identifies the user.
    String userId = "UNKNOWN";

    // A non-null localUser after a completed login marks a login that has not been undone. Only a
    // successful logout() clears it, so a second login is rejected until then.
    if (localUser != null && loginComplete) {
      if (extensionCredential != null)
        userId = extensionCredential.getValue();
      if (useridCredential != null)
        userId = useridCredential.getValue();
      LoginException e = new LoginException("User " + userId + " already " +
                                            "logged in as "+ localUser.getId());
      error("Consecutive login without intervening logout.", e);
      throw e;
    }
    // PIN and pinless logins identify the user by extension. The credential's own user is tried
    // first, then a lookup by primary extension. The userid credential is replaced with the
    // resolved id so that handle() can answer the NameCallback.
    if (policy.equals(LOCAL_PIN_POLICY) || (policy.equals(PINLESS_POLICY))) {
      if (extensionCredential == null) {
        if (doAudit) {
          authenticationAudit(false, userId);
        }
        error("No extension supplied for login", null);
        throw new LoginException("Missing extension credential"); 
      }
      localUser = extensionCredential.getAssociatedLocalUser();
      if (localUser == null) {
        localUser = getUserByPhoneNo(extensionCredential.getValue());
      }
      if (localUser == null) {
        if (doAudit) {
          authenticationAudit(false, userId);
        }
        throw new LoginException("Invalid user extension");
      }
      userId = localUser.getId();
      useridCredential = new CueUseridCredential(userId);
    } else {
      // Userid-based logins continue even when no local user is found. Later steps check localUser
      // for null.
      if (useridCredential == null) {
        if (doAudit) {
          authenticationAudit(false, userId);
        }
        error("No userid supplied for login", null);
        throw new LoginException("Invalid user id");
      }
      userId = useridCredential.getValue();
      localUser = useridCredential.getAssociatedLocalUser();
      if (localUser == null) {
        localUser = (LocalUser)UserHelper.getLocalUser(userId);
      }
    }

    // A context passed to the constructor means authentication was done elsewhere.
    // loginContext.login() is then skipped, but privileges and the success audit are still
    // produced from that context.
    boolean isSystemLogin = contextSupplied && loginContext != null;

    try {
      // Policy mapping: SYSTEM_POLICY uses the remote password stack and LOCAL_PASSWD_POLICY the
      // local password stack. Every other value, including LOCAL_PIN_POLICY, PINLESS_POLICY and
      // any unrecognised string, falls through to the local PIN stack.
      if (!isSystemLogin) {
        if (policy.equals(SYSTEM_POLICY)) {
          loginContext = new FndnLoginContext(JAAS2PAM_REMOTE_PASSWD_POLICY,
                                              this);
        } else if (policy.equals(LOCAL_PASSWD_POLICY)) {
          loginContext = new FndnLoginContext(JAAS2PAM_LOCAL_PASSWORD_POLICY,
                                              this);
        } else {
          loginContext = new FndnLoginContext(JAAS2PAM_LOCAL_PIN_POLICY,
                                              this);
        }
      }
    } catch (Exception ex) {
      error("Unable to create Foundation login context", ex);
      if (doAudit) {
        authenticationAudit(false, userId);
      }
      throw new LoginException("System login error");
    }

    // Passwordless mode is set on every PINLESS_POLICY login, including when the context was
    // supplied to the constructor.
    if (policy.equals(PINLESS_POLICY)) {
      loginContext.setPasswordLessAuth("local");
    }

    try {
      if (!isSystemLogin) {
        // This is reset so that loginMessage holds only the text callbacks of this attempt.
        loginMessage = null;
        loginContext.login();
      }
    } catch (com.cisco.aesop.aaa.jaas2pam.PasswordExpiredException ex) {
      if (localUser != null) {
        localUser.setAuthenticated();
      }
      calculatePrivileges();
      if (doAudit) {
        authenticationAudit(true, userId);
      }
      throw new PasswordExpiredException(ex);
    } catch (com.cisco.aesop.aaa.jaas2pam.PasswordBlankException ex) {
      if (localUser != null) {
        localUser.setAuthenticated();
      }
      calculatePrivileges();
      if (doAudit) {
        authenticationAudit(true, userId);
      }
      throw new PasswordBlankException(ex);
    } catch (com.cisco.aesop.aaa.jaas2pam.AccountLockedException ex) {
      if (doAudit) {
        authenticationAudit(false, userId);
      }
      throw new AccountLockedException(ex);
    } catch (javax.security.auth.login.LoginException ex) {
      if (doAudit) {
        authenticationAudit(false, userId);
      }
      throw new LoginException(ex);
    } finally {
      uid = userId;
      sessionid = loginContext.getSessionID();
    }
    // The success record is written before the user is marked authenticated and privileges are
    // computed.
    if (doAudit) {
      authenticationAudit(true, userId);
    }
    if (localUser != null) {
      localUser.setAuthenticated();
    }
    calculatePrivileges();
    loginComplete = true;
  }

  public void authenticate() 
    throws PasswordBlankException, PasswordExpiredException,
           AccountLockedException, LoginException {
    login(false);
  }

  public void login() 
    throws PasswordBlankException, PasswordExpiredException,
           AccountLockedException, LoginException {
    login(true);
  }


  /**
   * The logout method should be called when a user no longer needs to be
   * logged into the system. This method performs no accounting.
   */
  public void logout() {
    // State is cleared only when the context logout succeeds. On failure the session stays logged
    // in. No accounting record is written here.
    if (loginContext != null) {
      try {
        loginContext.logout();
        loginContext = null;
        localUser = null;
        isSuperuser = false;
        loginComplete = false;
      } catch (javax.security.auth.login.LoginException ex) {
        error("Unable to logout cleanly", ex);
      }
    }
  }


  /**
   * The logout method should be called when a user no longer needs to be
   * logged into the system
   */
  public void logout(int logoutCondition) {
    // Record layout: the authentication audit data, then disconnect cause 49; audit() adds 301 if
    // a user interface is set. The record is sent before logout(), while the context still exists.
    if (loginContext != null) {
      CueAVPair[] attrValuePairs;
      int i = 0;
      attrValuePairs = new CueAVPair[authenticationAuditData.size()+1];

      for (i=0; i<authenticationAuditData.size(); i++) {
        attrValuePairs[i] = (CueAVPair)(authenticationAuditData.get(i));
      }
      // 49: disconnect cause
      attrValuePairs[i] = new CueAVPair(ATTR_TERMINATE_CAUSE, logoutCondition);
      // 2: logout record
      audit(LOGOUT_AUDIT_RECORD, attrValuePairs);
      logout();
    }
  }


  /**
   * Success gives record type 1 and failure type 3. Attribute 301 is always appended, and the null
   * case is dropped when the record is sent.
   */
  private void authenticationAudit(boolean success, String userId) {
    CueAVPair[] attrValuePairs = 
                     new CueAVPair[authenticationAuditData.size()+1];
    for (int i=0; i<authenticationAuditData.size(); i++) {
      attrValuePairs[i] = (CueAVPair)(authenticationAuditData.get(i));
    }
    attrValuePairs[authenticationAuditData.size()] = 
        new CueAVPair(ATTR_USER_INTERFACE, userInterface);
    if (success) {
      audit(LOGIN_AUDIT_RECORD, attrValuePairs);
    } else {
      audit(LOGIN_FAIL_AUDIT_RECORD, attrValuePairs);
    }
  }


  public String getSessionId() {
    if (loginContext == null) {
      return null;
    }

    return loginContext.getSessionID();
  }

  public String getLoginMessage() {
    return loginMessage;
  }

  public void authorize(String resourceId)
    throws AuthorizationException {

    if (loginContext == null) {
      error("Athorize attempt before authentication", null);
      throw new AuthorizationException("Not authenticated");
    }

    try {
      // Authorization level 1 checks a resource; authorizePrivilege uses 2.
      loginContext.authorize(resourceId, 1);
    } catch (com.cisco.aesop.aaa.jaas2pam.AuthorizationException ex) {
      throw new AuthorizationException(ex);
    }
  }


  public void authorizePrivilege(String privilegeId)
    throws AuthorizationException {

    if (loginContext != null) {
      try {
        loginContext.authorize(privilegeId , 2);
      } catch (com.cisco.aesop.aaa.jaas2pam.AuthorizationException ex) {
        throw new AuthorizationException(ex);
      }
    } else {
      error("Athorize attempt before authentication", null);
      throw new AuthorizationException("Not authenticated");
    } 
  }


  /**
   * This never throws. It returns false both when there is no login context and when access is
   * denied.
   */
  public boolean isAuthorized(String resourceId) {
    if (loginContext == null) {
      error("Athorize attempt before authentication", null);
      return false;
    }

    try {
      loginContext.authorize(resourceId, 1); 
    } catch (com.cisco.aesop.aaa.jaas2pam.AuthorizationException ex) {
      return false;
    }
    return true;
  }

  /**
   * Unknown or invalid operation ids are logged and left out. Authorization still runs on the
   * remaining operations, even if none remain.
   */
  public void authorize(List operationList, int authzType)
    throws AuthorizationException {

    if (loginContext == null) {
      throw new AuthorizationException("Not authenticated");
    }

    OperationList list = new OperationList();
    Iterator i = operationList.iterator();
    while (i.hasNext()) {
      String operationId = (String)(i.next());
      try {
        list.add(opManager.lookupOperation(operationId));
      } catch (UnknownOperationException ex) {
        error("Authorize request for unknown operation " + operationId, ex);
      } catch (InvalidOperationIDException ex) {
        error("Authorize request for invalid operation " + operationId, ex);
      }
    }
    try {
      loginContext.authorize(list, authzType);
    } catch (com.cisco.aesop.aaa.jaas2pam.AuthorizationException ex) {
      throw new AuthorizationException(ex);
    }
  }


  public void authorize(String resourceId, String session,
                        int authorizationProgress)
    throws AuthorizationException {

    // Both outcomes are audited, and the original exception is rethrown after the failure record
    // is written.
    try {
      authorize(resourceId);
    } catch (AuthorizationException ex) {
      authorizeAudit("authorization-failure", session, null,
                     authorizationProgress);
      throw ex;
    }

    authorizeAudit("success", session, null,
                   authorizationProgress);
  }


  public void authorize(List operationList, int authzType, String session,
                        int authorizationProgress)
    throws AuthorizationException {

    try {
      authorize(operationList, authzType);
    } catch (AuthorizationException ex) {
      authorizeAudit("authorization-failure", session, null,
                     authorizationProgress);
      throw ex;
    }

    authorizeAudit("success", session, null,
                   authorizationProgress);
  }


  public void authorizeAudit(String reason, String session, String command, 
                             int authorizationProgress) {
    // The array holds exactly 302, 303, 304 (only when command is non-null) and then the extra
    // authorization pairs in that order. For example, two extra pairs with a command give 5
    // entries.
    int numAVPairs = authorizationAuditData.size() + 2;
    if (command != null) {
      numAVPairs++;
    }
    CueAVPair[] attrValuePairs = new CueAVPair[numAVPairs];
    int i=0;
    // 302: access line id, 303: authorization result, 304: command
    if (userInterface != null)
      attrValuePairs[i++] =
         new CueAVPair(ATTR_COMMAND, userInterface+ ": " + session);
    else
      attrValuePairs[i++] = 
          new CueAVPair(ATTR_COMMAND, session);
    attrValuePairs[i++] = new CueAVPair(ATTR_COMMAND_RESULT, reason);
    if (command != null) {
      attrValuePairs[i++] = 
         new CueAVPair(ATTR_COMMAND_RESPONSE, command);
    }
    Iterator iter = authorizationAuditData.iterator();
    while (iter.hasNext()) {
      CueAVPair pair = (CueAVPair)(iter.next());
      attrValuePairs[i++] = pair;
    }
    // Progress 2 maps to record 7 (config command), 1 to 8 (exec command), and 12 to 12. Any other
    // value writes no record.
    if (authorizationProgress == COMMAND_TYPE_CONFIG) {
      audit(CONFIG_AUDIT_RECORD, attrValuePairs);
    } else if(authorizationProgress == COMMAND_TYPE_EXEC) {
      audit(EXEC_AUDIT_RECORD, attrValuePairs);
    } else if(authorizationProgress == IMAP_CMD_AUDIT_RECORD) { 
      audit(IMAP_CMD_AUDIT_RECORD, attrValuePairs);
    } else {
        error("Internal error. Unknown authorization acct command type "
                + authorizationProgress, null);
    } 
  }


  /**
   * The audit operation can be used to generated an accounting record
   * associated with an authenticated session
   */
  public void audit(int recordType, CueAVPair[] attrValuePairs) {

    FndnAcctRequest req;

    // Logout (2) and record type 11 may be written after the login context is gone. Every other
    // type needs a live context and is dropped with only an error message.
    if (loginContext == null && 
        recordType != LOGOUT_AUDIT_RECORD &&
        recordType != IMAP_LOGOUT_AUDIT_RECORD) {
      error("Audit request without valid login context...aborting audit",
             null);
      return;
    }

    if (recordType == LOGIN_AUDIT_RECORD) {
      try {
        req = loginContext.createAcctLogin(true);
      } catch (FndnAcctException ex) {
        error("Unable to create accounting authentication record", ex);
        return;
      }
    } else if (recordType == LOGIN_FAIL_AUDIT_RECORD) {
      try {
        req = loginContext.createAcctLogin(false);
      } catch (FndnAcctException ex) {
        error("Unable to create accounting authentication record", ex);
        return;
      }
    } else if (recordType == LOGOUT_AUDIT_RECORD) {
      try {
        int reason = -1;
        // The disconnect cause (attribute 49) is taken out of the list because it becomes the
        // logout reason, not a plain attribute. For example, [a, 49=4, b] becomes reason 4 with
        // pairs [a, b], and then 301 is appended. If no 49 pair is present, the reason defaults to
        // 1.
        for (int i=0; i<attrValuePairs.length; i++) {
          // pull the disconnect cause out of the attribute list
          if (attrValuePairs[i].attribute == ATTR_TERMINATE_CAUSE) {
            reason = ((Integer)(attrValuePairs[i].value)).intValue();
            CueAVPair[] tmp = attrValuePairs;
            attrValuePairs = new CueAVPair[attrValuePairs.length-1];
            for (int j=0, k=0; j<tmp.length; j++){
              if (j!=i) {
                attrValuePairs[k++] = tmp[j];
              }
            }
          }
        }
        if (reason == -1) {
           reason = USER_REQUEST_CAUSE;
        }
        attrValuePairs = addUserInterfaceAttr(attrValuePairs);
        // After logout() the context is null, so the logout record is rebuilt from the saved uid
        // and sessionid instead.
        if (loginContext == null)
          req = postLogoutAuditRecord(recordType);
        else
          req = loginContext.createAcctLogout(reason);
      } catch (FndnAcctException ex) {
        error("Unable to create logout accounting record", ex);
        return;
      }
    } else if (recordType == UID_LOGIN_AUDIT_RECORD ||
               recordType == UID_LOGIN_FAIL_AUDIT_RECORD ||
               recordType == UID_LOGOUT_AUDIT_RECORD) {
      try {
        String tmpUid = null;
        int i=0;
        boolean uidFound = false;
        // Only the first attribute-1 pair is removed and used as the record's user id. If there is
        // none, the user id of the last login is used.
        for (i=0; i<attrValuePairs.length && !uidFound; i++) {
          // pull the first uid attribute out of the attribute list
          if (attrValuePairs[i].attribute == ATTR_USER_NAME) {
            tmpUid = (String)(attrValuePairs[i].value);
            CueAVPair[] tmp = attrValuePairs;
            attrValuePairs = new CueAVPair[attrValuePairs.length-1];
            for (int j=0, k=0; j<tmp.length; j++){
              if (j!=i) {
                attrValuePairs[k++] = tmp[j];
              }
            }
            uidFound = true;
          }
        }
        if (tmpUid == null) {
          tmpUid = uid;
        }
        attrValuePairs = addUserInterfaceAttr(attrValuePairs);
        req = uidAuditRecord(recordType, tmpUid);
      } catch (FndnAcctException ex) {
        error("Unable to create gdm accounting record", ex);
        return;
      }
    } else if (recordType == CONFIG_AUDIT_RECORD) {
      try {
        req = loginContext.createAcctConfigCommand();
      } catch (FndnAcctException ex) {
        error("Unable to create config command accounting record",
                ex);
        return;
      }
    } else if (recordType == EXEC_AUDIT_RECORD) {
      try {
        req = loginContext.createAcctExecCommand();
      } catch (FndnAcctException ex) {
        error("Unable to create exec command accounting record", ex);
        return;
      }
    } else if (recordType == IMAP_LOGIN_AUDIT_RECORD ||
               recordType == IMAP_LOGIN_FAIL_AUDIT_RECORD || 
               recordType == IMAP_LOGOUT_AUDIT_RECORD ||
               recordType == IMAP_CMD_AUDIT_RECORD) {
      try {
        req = imapAuditRecord(recordType);
      } catch (FndnAcctException ex) {
        error("Unable to create imap accounting record", ex);
        return;
      }
      // Record 12 comes from authorizeAudit, which already folds the user interface into attribute
      // 302, so 301 is not appended for it.
      if (recordType == IMAP_LOGIN_AUDIT_RECORD ||
          recordType == IMAP_LOGIN_FAIL_AUDIT_RECORD ||
          recordType == IMAP_LOGOUT_AUDIT_RECORD) {
        attrValuePairs = addUserInterfaceAttr(attrValuePairs);
      }
    } else {
      error("Internal error. Unsupported accounting record type "
		+ recordType, null);
      return;
    }
  
    // Pairs with a null value are skipped, which is how a null userInterface drops out of the 301
    // pair. Values that are neither String nor Integer are also skipped without a message. A
    // failure on one attribute is logged and the rest are still added.
    for (int i=0; i<attrValuePairs.length; i++) {
      CueAVPair pair = attrValuePairs[i];
      try {
        if(pair.value != null) {
         if (pair.value instanceof String)
            req.addAttribute(pair.attribute, (String)(pair.value));
         else if (pair.value instanceof Integer)
            req.addAttribute(pair.attribute, 
                             ((Integer)(pair.value)).intValue());
         }
      } catch (FndnAcctException ex) {
        String strValue;
        if (pair.value instanceof String)
          strValue = (String)(pair.value);
        else if (pair.value instanceof Integer)
          strValue = ((Integer)(pair.value)).toString();
        else
          strValue = pair.value.toString();

        error("Problem setting Attr=" + pair.attribute + " to value=" +
                strValue, ex);
      }
    }

    // Send failures are only logged. audit() never propagates an accounting error to the caller.
    try {
      req.send();
    } catch (FndnAcctException ex) {
      error("Unable to send accounting record", ex);
    }
  }

  /**
   * This needs uid and sessionid saved by an earlier login() call, and only record type 2 is
   * accepted.
   */
  private FndnAcctRequest postLogoutAuditRecord(int recordType)
      throws FndnAcctException{
    FndnAcctRequest req = null;
    if (uid == null || sessionid == null) {
      throw new FndnAcctException("Logout audit without valid login");
    } else {
      if (recordType == LOGOUT_AUDIT_RECORD) {
        req = new FndnAcctRequest(uid, sessionid, "logout", 2);
      } else {
          throw new FndnAcctException("Invalid post logout audit type "
                  + recordType);
      }
    }
    return req;
  }

  /**
   * Record 4 is a login, 6 a failed login and 5 a logout, all for the given user id under the
   * current session id.
   */
  private FndnAcctRequest uidAuditRecord(int recordType, String userId)
      throws FndnAcctException{
    FndnAcctRequest req = null;
    if (userId == null || sessionid == null) {
      throw new FndnAcctException("Audit without valid login");
    } else {
      if (recordType == UID_LOGIN_AUDIT_RECORD) {
        req = new FndnAcctRequest(userId, sessionid, "login", 1);
      } else if (recordType == UID_LOGIN_FAIL_AUDIT_RECORD) {
        req = new FndnAcctRequest(userId, sessionid, "login-fail", 1);
      } else if (recordType == UID_LOGOUT_AUDIT_RECORD) {
        req = new FndnAcctRequest(userId, sessionid, "logout", 2);
      } else {
        throw new FndnAcctException("Invalid uid accounting type " +
                                    recordType);
      }
    }
    return req;
  }


  /**
   * Only sessionid is required; uid may be null. Record 9 maps to 1, records 10 and 11 both map to
   * 2, and 12 maps to 3.
   */
  private FndnAcctRequest imapAuditRecord(int recordType)
      throws FndnAcctException{
    FndnAcctRequest req = null;
    if (sessionid == null) {
      throw new FndnAcctException("Audit without valid login");
    } else {
      if (recordType == IMAP_LOGIN_AUDIT_RECORD) {
        req = new FndnAcctRequest(uid, sessionid, "imap", 1);
      } else if (recordType == IMAP_LOGIN_FAIL_AUDIT_RECORD) {
        req = new FndnAcctRequest(uid, sessionid, "imap", 2);
      } else if (recordType == IMAP_LOGOUT_AUDIT_RECORD) {
        req = new FndnAcctRequest(uid, sessionid, "imap", 2);
      } else if (recordType == IMAP_CMD_AUDIT_RECORD) {
        req = new FndnAcctRequest(uid, sessionid, "imap", 3);
      } else {
        throw new FndnAcctException("Invalid imap accounting type " +
                                    recordType);
      }
    }
    return req;

  }
  /**
   * The setCredential function is used to specify the info (userid and passwd
   * or pin and extension) needed for authentication.
   *
   * @param credential is a reference to the credential to be specified
   */
  public void setCredential(CueCredentialIntf credential) {

    // Types are matched exactly. An unrecognised type is ignored, and a later credential of the
    // same type replaces the earlier one. credential must be non-null.
    if (credential.getType().equals("userid")) 
      useridCredential = (CueUseridCredential)credential;
    if (credential.getType().equals("extension")) 
      extensionCredential = (CueExtensionCredential)credential;
    if (credential.getType().equals("password")) 
      passwordCredential = (CuePasswdCredential)credential;
    if (credential.getType().equals("pin"))
      pinCredential = (CuePinCredential)credential;
    if (credential.getType().equals("calling-number"))
      callingNumCredential = (CueCallingNumCredential)credential;
  }

  public LocalUser getLocalUser() throws LoginException {
    if (localUser == null) {
      error("Request for an authenticated user before login", null);
      throw new LoginException("No authenticated user!");
    }
    return localUser; 
  }

  private LocalUser getUserByPhoneNo(String phoneNo) {
    LocalUser user = null;
    try {
      AesopEntity user1 = null;
      AesopAttributeQuery query = new AesopAttributeQuery("TelephoneNumbers",
                                                      "primaryExtension",
                                                      attrType.STR, phoneNo, AesopConstants.EXACT_MATCH);
      String[] userList = QueryManager.getMatchingUsers(query);
      // A matching user wins. Otherwise the first entity in the first matching group's collection
      // is used. Any lookup or cast failure is logged and yields null.
      if (userList.length > 0) {
        user1 = UserHelper.getLocalUser(userList[0]);
      } else {
        String[] groupList = QueryManager.getMatchingGroups(query);
        if (groupList.length > 0) {
          ArrayList groupObjList = AesopCollectionHelper.getCollectionById(groupList[0],
                                            AesopConstants.GROUP,
                                            null, null, AesopConstants.EXACT_MATCH);
          if(groupObjList != null && groupObjList.size() > 0) {
            user1 = (AesopEntity)groupObjList.get(0);
          }
        }
      }
      if (user1 == null) {
        return null;
      }
      user = (LocalUser)user1;
    } catch (Exception ex) {
      error("Unexpected error looking up LocalUser", ex);
    }

    return user;
  }


  public void handle(Callback[] callbacks)
    throws UnsupportedCallbackException {

    // Text messages are concatenated with no separator. A missing userid answers "" and a missing
    // secret answers an empty password. Any other callback type aborts the JAAS exchange.
    for (int i=0; i<callbacks.length; i++) {
      if (callbacks[i] instanceof TextOutputCallback) {
        TextOutputCallback textCallback = (TextOutputCallback)callbacks[i];
        if (loginMessage == null)
          loginMessage = textCallback.getMessage();
        else
          loginMessage = loginMessage.concat(textCallback.getMessage());
      } else if (callbacks[i] instanceof NameCallback) {
         String userId = "";
         if (useridCredential == null) {
             error("No userid for login context callback", null);
         } else {
             userId = useridCredential.getValue();
         }
         ((NameCallback)callbacks[i]).setName(userId);
      } else if (callbacks[i] instanceof PasswordCallback) {
          char[] secret = null;
          CueCredential credential = null;
          // PIN and pinless policies answer the password prompt with the PIN; every other policy
          // uses the password.
          if (policy.equals(LOCAL_PIN_POLICY) ||
            policy.equals(PINLESS_POLICY)) {
            credential = pinCredential;
          } else {
            credential = passwordCredential;
          }
          if (credential == null) {
              error("No secret for login context callback", null);
              secret = "".toCharArray();
          } else {
            secret = credential.getValue().toCharArray();
          }

          ((PasswordCallback)callbacks[i]).setPassword(secret);
       } else {
           throw new UnsupportedCallbackException(callbacks[i], "Unsupported Callback");
       }
    }
  }

  private void error(String msg, Exception ex) {
    System.err.println("ERROR[CueAaaSession]: " + msg);
    if (ex != null) {
      ex.printStackTrace();
    }
  }

  /**
   * Cleanup reason 2 maps to disconnect cause 4, reason 3 to 6, and anything else to 1. Nothing is
   * done if there is no login.
   */
  public void cleanup(int reason) {
    if (loginContext != null) {
      int logoutCause = USER_REQUEST_CAUSE; // default
      if (reason == TIMEOUT_REASON) {
        logoutCause = IDLE_TIMEOUT_CAUSE;
      } else if (reason == ADMIN_REASON) {
        logoutCause = ADMIN_RESET_CAUSE;
      }
      logout(logoutCause);
    }
  }


  public boolean isSuperuser() {
    return isSuperuser;
  }

  public boolean hasLocalAccount() {
    return hasLocalAccount;
  }

  public boolean hasRemoteAccount() {
    return hasRemoteAccount;
  }

  public boolean canSaveCLIConfiguration() {

    // Evaluation stops at the first granted resource. Before login, each check logs an error and
    // returns false.
    return isAuthorized("call.control") ||
           isAuthorized("database.enterprise") ||
           isAuthorized("database.pharmacy") ||
           isAuthorized("network.location") ||
           isAuthorized("report.historical.manage") ||
           isAuthorized("restriction.tables") ||
           isAuthorized("services.configuration") ||
           isAuthorized("site.configuration") ||
           isAuthorized("system.application") ||
           isAuthorized("system.calendar") ||
           isAuthorized("system.debug") ||
           isAuthorized("system.numbers") ||
           isAuthorized("user.configuration") ||
           isAuthorized("user.mailbox") ||
           isAuthorized("user.notification") ||
           isAuthorized("user.remote") ||
           isAuthorized("voicemail.configuration") ||
           isAuthorized("voicemail.lists.public") ||
           isAuthorized("voicemail.mwi");
  }

  private void calculatePrivileges() {
    if (loginContext == null) {
      return;
    }

    isSuperuser = loginContext.isSuperuser();

    // In this method the flags are only set to true. A RADIUS user also counts as local when the
    // user manager knows the id, and a failed lookup means no local account.
    if (loginContext.getAuthenticationSource().equals("LOCAL")) {
      hasLocalAccount = true;
    } else if (loginContext.getAuthenticationSource().equals("RADIUS")) {
      hasRemoteAccount = true;
      if (localUser != null) {
        try {
          FndnUserFactory.getInstance().getUserManager().lookupUser(localUser.getId());
          hasLocalAccount = true;
        } catch (Exception ex) {
          // no local account for this remote user
        }
      }
    }
  }

  /**
   * The same array is returned unchanged when no user interface is set. Otherwise a copy with 301
   * appended is returned.
   */
  private CueAVPair[] addUserInterfaceAttr(CueAVPair[]attrValuePairs){
    CueAVPair[] tmpattrValuePairs = attrValuePairs;
    if(userInterface!= null){
        tmpattrValuePairs = 
          new CueAVPair[attrValuePairs.length+1];
        for(int j=0; j<attrValuePairs.length;j++){
            tmpattrValuePairs[j] = attrValuePairs[j];
        }
        tmpattrValuePairs[attrValuePairs.length] = 
              new CueAVPair(ATTR_USER_INTERFACE, userInterface);
    }
    return tmpattrValuePairs;
  }

  /**
   * This is returned as Object so callers can pass it back to the three-argument constructor.
   */
  public Object getFndnLoginContext(){
      return loginContext;
  }
}
