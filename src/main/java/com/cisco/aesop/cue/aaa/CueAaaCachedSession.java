/*
 * Keeps a session whose permissions are fixed at construction: authorize and isAuthorized only
 * check the requested operation names against the set cached from the constructor array, and never
 * consult a user store. setCredential picks the local user, by user id or by primary extension,
 * and works out the superuser flag. The authorize overloads that take a command and an accounting
 * type emit an accounting record for both success and failure. They go through authorizeAudit,
 * which builds attribute pairs, and audit, which sends them. Audit data added with
 * addAuthorizationAuditData is attached to every later record until it is cleared. Login,
 * authentication and privilege checks always fail.
 */
package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.aaa.acct.request.FndnAcctException;
import com.cisco.aesop.aaa.acct.request.FndnAcctRequest;
import com.cisco.aesop.cue.aaa.intf.AuthorizationException;
import com.cisco.aesop.cue.aaa.intf.CueAVPair;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.cue.aaa.intf.CueCredentialIntf;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.usermanagement.util.AesopAttributeQuery;
import com.cisco.aesop.usermanagement.util.QueryManager;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.users.InvalidUsernameException;
import com.cisco.aesop.usermanagement2.users.UnknownUserException;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.usermanagement2.users.store.UserStoreException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CueAaaCachedSession implements CueAaaIntf {

    /**
     * Operation names allowed for this session; duplicates in the constructor array collapse into
     * one entry.
     */
    private HashSet operationCache;
    private LocalUser localUser;
    private String sessionId;
    /**
     * Extra attribute pairs appended after the command pairs in every authorization audit record.
     */
    List authorizationData;
    private boolean isSuperuser = false;
    private boolean hasLocalAccount = false;
    private boolean hasRemoteAccount = false;

    /**
     * Prefix for audited command text: "" when no interface is given, otherwise the name followed
     * by ": ".
     */
    private String userInterface = null;

    public CueAaaCachedSession (String[] operations, String sessionId, String userInterface)
    {
        // The array must be non-null; its length only sizes the set.
        operationCache = new HashSet (operations.length);
        for (int i=0; i<operations.length; i++)
            operationCache.add (operations [i]);

        this.authorizationData = new ArrayList();
        this.sessionId = sessionId;

        if (userInterface == null) {
            this.userInterface = "";
        } else {
            this.userInterface = userInterface + ": ";
        }

        return;
    }

    public void addAuthenticationAuditData(int attr, String val) {
        // Not supported in this class
    }

    public void clearAuthenticationAuditData() {
        // Not supported in this class
    }

    public void addAuthorizationAuditData(int attr, String val) {
        CueAVPair  avp = new CueAVPair(attr, val);
        this.authorizationData.add(avp);
    }

    public void clearAuthorizationAuditData () {
        this.authorizationData.clear();
    }

    /**
     * The original AuthorizationException is rethrown after the failure record is sent, so callers
     * still see the denial.
     */
    public void authorize (String op, String cmd, int acct)
        throws AuthorizationException
    {
        try {
            authorize(op);
        } catch (AuthorizationException e) {
            authorizeAudit("authorization-failure", cmd, null, acct);
            throw e;
        }

        authorizeAudit("success", cmd, null, acct);
        return;
    }

    public void authorizePrivilege (String privilege)
        throws AuthorizationException
    {
        // Privileges are never granted by a cached session
        throw new AuthorizationException ("Authorization Failed");
    }

    public void authorize (List ops, int mode, String cmd, int acct)
        throws AuthorizationException
    {
        try {
            authorize(ops, mode);
        } catch (AuthorizationException e) {
            authorizeAudit("authorization-failure", cmd, null, acct);
            throw e;
        }

        authorizeAudit("success", cmd, null, acct);
        return;
    }

    public void authorize (String op)
        throws AuthorizationException
    {
        // Exact string match only; there is no wildcard or hierarchy.
        if (operationCache.contains (op))
            return;

        throw new AuthorizationException ("Authorization Failed");
    }

    public boolean isAuthorized(String op) {
        if (operationCache.contains (op))
            return true;

        return false;
    }

    // mode 1: any operation suffices, mode 2: all operations are required
    public void authorize (List ops, int mode)
        throws AuthorizationException
    {
        Iterator i = ops.iterator();

        while (i.hasNext()) {
            try {
                authorize((String)i.next());
                if (mode == OPERATION_OR)
                    return; // Done if one passes
            } catch (AuthorizationException e) {
                if (mode == OPERATION_AND)
                    throw e;    // Have to have them all
            }
        }

        if (mode == OPERATION_OR)
            throw new AuthorizationException("Authorization Failed");

        return;
    }

    public String getLoginMessage() {
        return null;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void login() throws LoginException {
        throw new LoginException("Login not supported!");
    }

    public void authenticate() throws LoginException {
        throw new LoginException("Login not supported!");
    }

    /**
     * Only the user and the superuser flag are cleared; the operation cache and session id stay,
     * so authorize still succeeds but audit stops recording because it needs a user.
     */
    public void logout (int logoutType) {
        this.localUser = null;
        this.isSuperuser = false;
        // Doesn't audit
    }

    public void logout () {
        this.localUser = null;
        this.isSuperuser = false;
        // Doesn't audit
    }

    public LocalUser getLocalUser() throws LoginException {
        return this.localUser;
    }

    public Object getFndnLoginContext() {
        return null;
    }

    /**
     * Types other than "userid" and "extension" leave the session unchanged. A failed lookup
     * leaves the user null and the superuser flag false.
     */
    public void setCredential (CueCredentialIntf credential) {
        if (credential.getType().equals("userid")) {
            this.localUser = (LocalUser) UserHelper.getLocalUser(credential.getValue());
            if (this.localUser == null)
                error("No local user found:" + credential.getValue(), null);
            this.isSuperuser = hasSuperuserPrivilege();
            // Doesn't audit
        }
        if (credential.getType().equals("extension")) {
            // Unlike the userid branch, a missing user is not logged here; getUserByPhoneNo logs
            // only on exceptions.
            this.localUser = getUserByPhoneNo(credential.getValue());
            this.isSuperuser = hasSuperuserPrivilege();
        }
    }

    public void authorizeAudit (String result, String cmd, String msg, int acctType) {
        int count, a;
        CueAVPair[] avps;

        // The array is sized exactly: two fixed pairs, one more if msg is given, plus the stored
        // audit data. For example, no msg and three stored pairs gives 5.
        count = 2;
        if (msg != null)
            count++;
        count += authorizationData.size();

        avps = new CueAVPair[count];
        a = 0;

        avps[a] = new CueAVPair(ATTR_COMMAND, userInterface + cmd);
        a++;
        avps[a] = new CueAVPair(ATTR_COMMAND_RESULT, result);
        a++;
        if (msg != null) {
            avps[a] = new CueAVPair(ATTR_COMMAND_RESPONSE, msg);
            a++;
        }
        for (Iterator i=this.authorizationData.iterator(); i.hasNext(); ) {
            avps[a] = (CueAVPair) i.next();
            a++;
        }

        // acct command type 2 maps to record type 7, type 1 to record type 8
        if (acctType == COMMAND_TYPE_CONFIG)
            audit(CONFIG_AUDIT_RECORD, avps);
        else if (acctType == COMMAND_TYPE_EXEC)
            audit(EXEC_AUDIT_RECORD, avps);
        else if (acctType == IMAP_CMD_AUDIT_RECORD)
            audit(IMAP_CMD_AUDIT_RECORD, avps);
        else
            error("Internal error. Unknown authorization acct command type " + acctType, null);
    }

    /**
     * Nothing is sent when no local user is set, since the record is keyed by the user id.
     */
    public void audit (int acctType, CueAVPair[] avps) {
        if (this.localUser == null)
            return;

        String command;

        if (acctType == CONFIG_AUDIT_RECORD) {
            command = "config-commands";
        } else if (acctType == EXEC_AUDIT_RECORD)
            command = "exec-commands";
        else if (acctType == IMAP_CMD_AUDIT_RECORD)
            command = "imap";
        else {
            error("Internal error. Unsupported accounting record type " + acctType, null);
            return;
        }

        FndnAcctRequest fndnAcctRequest = null;
        try {
            fndnAcctRequest = new FndnAcctRequest (localUser.getId(), sessionId, command, 3);
        } catch (FndnAcctException e) {
            error("Unable to create accounting record", e);
            return;
        }

        // A failed attribute is logged and the loop continues, so the record is still sent with
        // the remaining attributes. Values that are neither String nor Integer are left out
        // without a log.
        for (int a=0; a<avps.length; a++) {
            CueAVPair p = avps[a];
            try {
                if (p.value instanceof String)
                    fndnAcctRequest.addAttribute (p.attribute, (String)p.value);
                else if (p.value instanceof Integer)
                    fndnAcctRequest.addAttribute (p.attribute, ((Integer)p.value).intValue());
            } catch (FndnAcctException e) {
                String val;
                if (p.value instanceof String)
                    val = (String)p.value;
                else if (p.value instanceof Integer)
                    val = ((Integer)p.value).toString();
                else
                    val = p.value.toString();

                error("Problem setting Attr=" + p.attribute + " to value=" + val, e);
            }
        }
        try {
            fndnAcctRequest.send();
        } catch (FndnAcctException e) {
            error("Unable to send authorization accounting record", e);
        }
    }


    private LocalUser getUserByPhoneNo (String extension) {
        try {
            LocalUser localUser = null;
            AesopEntity entity = null;

            String[] ids = null;

            // Looks up the exact primary extension among users first. If no user matches, the same
            // query is run against groups, and the first match in either case is used.
            AesopAttributeQuery query = new AesopAttributeQuery("TelephoneNumbers", "primaryExtension", attrType.STR, extension, AesopConstants.EXACT_MATCH);
            ids = QueryManager.getMatchingUsers (query);

            // If no user found, check group extension tag
            if (ids.length > 0) {
                entity = UserHelper.getLocalUser(ids[0]);
            } else {
                ids = QueryManager.getMatchingGroups(query);

                if (ids.length > 0) {
                    ArrayList a = AesopCollectionHelper.getCollectionById(ids[0], AesopConstants.GROUP, null, null, AesopConstants.EXACT_MATCH);
                    if (a != null && a.size() > 0)
                        entity = (AesopEntity)a.get(0);
                }
            }

            if (entity == null)
                return null;

            // Every exception on this path, including this cast, is caught below and turns into a
            // logged null result.
            localUser = (LocalUser)entity;
            return localUser;

        } catch (Exception e) {
            error("Unexpected error looking up LocalUser", e);
            return null;
        }

    }

    /**
     * Writes to standard error and prints the stack trace when a cause is given.
     */
    private void error (String msg, Exception e) {
        System.err.println("ERROR[CueAaaCachedSession]: " + msg);
        if (e != null)
            e.printStackTrace();
    }

    public boolean isSuperuser () {
        return this.isSuperuser;
    }

    public boolean hasLocalAccount () {
        return this.hasLocalAccount;
    }

    public boolean hasRemoteAccount () {
        return this.hasRemoteAccount;
    }

    public boolean canSaveCLIConfiguration () {
        return false;
    }

    /**
     * Any lookup failure is logged and counts as not superuser.
     */
    private boolean hasSuperuserPrivilege() {
        if (this.localUser == null) {
            return false;
        }
        UserManager userMgr = FndnUserFactory.getInstance().getUserManager();
        User user = null;
        try {
            user = userMgr.lookupUser(this.localUser.getId());
        } catch (InvalidUsernameException e) {
            error("Unexpected invalid user name",e);
            return false;
        } catch (UnknownUserException e) {
            e.printStackTrace();
            error("Unexpected unknown user",e);
            return false;
        } catch (UserStoreException e) {
            e.printStackTrace();
            error("Unexpected invalid user store",e);
            return false;
        }
        if (user.getUserGroupMembership().getPrivileges().containsSuperuser()) {
            return true;
        }
        return false;
    }
}
