/*
 * Holds one user's REST login session: it feeds its own user id and password to a FndnLoginContext
 * through the JAAS callback interface, then answers authorization checks against that context and
 * writes accounting records through it. setUserId and setPassword must be called before login,
 * because handle reads those fields when the context asks for credentials. Extra authentication
 * and authorization attribute pairs build up in two lists, which are copied into every login,
 * logout or command record. audit turns a record type plus pairs into one FndnAcctRequest and
 * sends it. logout(int), cleanup(int) and cleanup() all lead to the same audited logout, which is
 * how a session resource tracker ends the session.
 */
package com.cisco.aesop.rest.aaa.impl;

import com.cisco.aesop.aaa.acct.request.FndnAcctException;
import com.cisco.aesop.aaa.acct.request.FndnAcctRequest;
import com.cisco.aesop.aaa.jaas2pam.FndnLoginContext;
import com.cisco.aesop.rest.aaa.intf.AVPair;
import com.cisco.aesop.rest.aaa.intf.AccountLockedException;
import com.cisco.aesop.rest.aaa.intf.AuthorizationException;
import com.cisco.aesop.rest.aaa.intf.LoginException;
import com.cisco.aesop.rest.aaa.intf.PasswordBlankException;
import com.cisco.aesop.rest.aaa.intf.PasswordExpiredException;
import com.cisco.aesop.rest.aaa.intf.RestAaaIntf;
import com.cisco.aesop.rest.aaa.intf.SessionResourceIntf;
import com.cisco.aesop.rest.cache.CacheCleanupIntf;
import com.cisco.aesop.usermanagement2.factory.FndnOperationFactory;
import com.cisco.aesop.usermanagement2.operation.InvalidOperationIDException;
import com.cisco.aesop.usermanagement2.operation.OperationList;
import com.cisco.aesop.usermanagement2.operation.OperationManager;
import com.cisco.aesop.usermanagement2.operation.UnknownOperationException;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Handles authentication, authorization, and auditing
 */
public class RestAaaSession implements RestAaaIntf, CallbackHandler, SessionResourceIntf, CacheCleanupIntf 
{
	
	/**
	 * Null until login creates it, and null again after a successful logout; most methods read
	 * null here as not authenticated.
	 */
	private FndnLoginContext loginContext = null;
        /**
         * Credentials the JAAS callback hands to the login context; they must be set before login
         * or handle substitutes empty values.
         */
        private String uid = null;
	private String password = null;
	/**
	 * Gates only the authentication records written by login; authorization and logout records are
	 * written whatever this holds.
	 */
	private boolean audit = true;
        /**
         * Built up from every TextOutputCallback the login modules send, returned unchanged by
         * getLoginMessage.
         */
        private String loginMessage = null;
        /**
         * Copied from the login context by calculatePrivileges and cleared only by a successful
         * logout.
         */
        private boolean isSuperuser = false;
	/**
	 * Raw lists of AVPair; their contents are copied into every record of the matching kind until
	 * the caller clears them.
	 */
	private List authenticationAuditData;
	private List authorizationAuditData;
	private OperationManager opManager;
        /**
         * Set by calculatePrivileges from the authentication source and never reset, so a later
         * logout leaves them as they were.
         */
        private boolean hasLocalAccount = false;
        private boolean hasRemoteAccount = false;
	/**
	 * Stays null when the constructor gets null or an empty string; a null here means no user
	 * interface pair is sent.
	 */
	private String userInterface = null;
	/**
	 * Captured when login runs, so it survives logout and postLogoutAuditRecord can still name the
	 * session.
	 */
	private String sessionid = null;
	
	/**
	 * Policy name passed to every FndnLoginContext this session creates.
	 */
	private static final String JAAS2PAM_REMOTE_PASSWD_POLICY = "fndn_default";

	public RestAaaSession(String user_interface, boolean audit)
	{
            super();
	    authenticationAuditData = new ArrayList();
	    authorizationAuditData = new ArrayList();
	    // Used only by authorize(List, int) to turn operation id strings into operation objects.
	    opManager = FndnOperationFactory.getInstance().getOperationManager();
            loginContext = null;
            this.audit = audit;
	    if (user_interface != null && user_interface.length() != 0) 
            {
	    	userInterface = user_interface;
	    }
	}

        /**
         * Creates a fresh login context on each call, with this object as the callback handler,
         * and maps the jaas2pam failures onto this package's exceptions, writing a login or
         * login-failure audit on every path when auditing is on.
         */
        public void login() throws PasswordBlankException, PasswordExpiredException, AccountLockedException, LoginException
        {
		
            try 
            {
                loginContext = new FndnLoginContext(JAAS2PAM_REMOTE_PASSWD_POLICY, this);
            }
            catch(Exception ex)
            {
                error("Unable to create Foundation login context", ex);
                if (audit == true)
                {
                    // Records the failed attempt before the context exists, so the record carries
                    // only the uid known at this point.
                    authenticationAudit(false, uid);
                }
		throw new LoginException("System login error");
            }
            
	     try
             {
                 loginContext.login();
             }
             catch(com.cisco.aesop.aaa.jaas2pam.PasswordExpiredException ex)
             {
                 // An expired or blank password still counts as authenticated: privileges are
                 // computed and a success record is written before rethrowing, so the caller keeps
                 // a usable session to force a password change.
                 calculatePrivileges();
                 if (audit == true)
                 {
                     authenticationAudit(true, uid);
                 }
                 throw new PasswordExpiredException(ex);
             }
             catch(com.cisco.aesop.aaa.jaas2pam.PasswordBlankException ex)
             {
                 calculatePrivileges();
                 if (audit == true)
                 {
                     authenticationAudit(true, uid);
                 }
                 throw new PasswordBlankException(ex);
             }
             catch(com.cisco.aesop.aaa.jaas2pam.AccountLockedException ex)
             {
                 // A locked account and any other login failure are audited as failures, and
                 // privileges are not computed.
                 if (audit == true)
                 {
                     authenticationAudit(false, uid);
                 }
                 throw new AccountLockedException(ex);
             }
             catch(javax.security.auth.login.LoginException ex)
             {
                 if (audit == true)
                 {
                     authenticationAudit(false, uid);
                 }
                 throw new LoginException(ex);
             }
	     finally 
             {
	     	// Runs on every outcome of loginContext.login, including the rethrowing paths, so the
	     	// session id is kept even when login fails.
	     	sessionid = loginContext.getSessionID();
		
	     }
             // Reached only after a clean login; the success record goes out before privileges are
             // read.
             if (audit == true)
             {
                 authenticationAudit(true, uid);
             }
             calculatePrivileges();
     }
     
     /**
      * Debug helper that writes each principal name of the subject to standard output.
      */
     public void printPrincipals(Subject subject)
     {
         Iterator iter = subject.getPrincipals().iterator();
         Principal p = null;
         while(iter.hasNext() == true)
         {
             p = (Principal)iter.next();
             System.out.println("Principal name is " + p.getName());
         }
     }
     
     public void printContext(FndnLoginContext lcontext)
     {
         System.out.println("Username provided is " + lcontext.getUsername());
         System.out.println("SessionID is " + lcontext.getSessionID());
         System.out.println("Authentication source is " + lcontext.getAuthenticationSource());
         printPrincipals(lcontext.getSubject());
     }
     
     
     /**
      * Answers the login context's callbacks in array order: text output goes into loginMessage,
      * names get uid and passwords get the stored password. Any other callback type stops the loop
      * with an exception, after the earlier entries were already filled.
      */
     public void handle(Callback[] pCallbacks) throws UnsupportedCallbackException
     {
         char[] pwArray = null;
         for (int i = 0; i<pCallbacks.length; i++)
         {
             // Handle the text output callback
             if (pCallbacks[i] instanceof TextOutputCallback) 
             {
                 TextOutputCallback textOutput = (TextOutputCallback)pCallbacks[i];
                 if (loginMessage == null)
                 {
                     loginMessage = textOutput.getMessage();
                 }
                 else
                 {
                     // Messages are joined with no separator, so "Welcome" then "Expires soon"
                     // gives "WelcomeExpires soon".
                     loginMessage = loginMessage.concat(textOutput.getMessage());
                 }
             }
             else if (pCallbacks[i] instanceof NameCallback)
             {
                 if (uid == null)
                 {
                     error("No UserID for login context callback", null);
                     // The empty uid is stored back in the field, so later callbacks and audit
                     // records see "" rather than null.
                     uid = "";
                 }
                 NameCallback nameCb = (NameCallback)pCallbacks[i];
                 nameCb.setName(uid);
             }
             else if (pCallbacks[i] instanceof PasswordCallback)
             {
                 if (password == null)
                 {
                     error("No Password for login context callback", null);
                     pwArray = "".toCharArray();
                 }
                 else
                 {
                    pwArray = password.toCharArray();
                 }
                 
                 PasswordCallback pwCb = (PasswordCallback)pCallbacks[i];
                 pwCb.setPassword(pwArray);
             }
             
             else {
                 throw new UnsupportedCallbackException(pCallbacks[i],"Unsupported Callback");
             }
         }
     }
     
     /**
      * Add data to the authentication record
	  * @param attribute RADIUS attribute
      * @param value RADIUS attribute value
      */
    public void addAuthenticationAuditData(int attribute, String value)
    {
	authenticationAuditData.add(new AVPair(attribute, value));
    }
      /**
       * Clear the authentication audit data in preparation for another audit
       */
    public void clearAuthenticationAuditData()
    {
	authenticationAuditData.clear();
    }
    /**
     * Add data to the authorization record
     * @param attribute RADIUS attribute
     * @param value RADIUS attribute value
     */
    public void addAuthorizationAuditData(int attribute, String value)
    {
	authorizationAuditData.add(new AVPair(attribute, value));
    }
    /**
     * Clear the authorization audit data in preparation for another audit
     */
    public void clearAuthorizationAuditData()
    {
	authorizationAuditData.clear();
    }

    /**
     * Logout
     */
    public void logout()
    {
        // Does nothing when not logged in. If the context logout fails, loginContext stays set and
        // isSuperuser is kept, so a later call tries again.
        if (loginContext != null)
        {
            try 
            {
                loginContext.logout();
                loginContext = null;
                isSuperuser = false;
            }
            catch(javax.security.auth.login.LoginException ex)
            {
                error("Unable to logout cleanly", ex);
            }
            
        }
    }
    /**
     * Audits the logout before logging out, because audit needs a live login context. The record
     * holds the authentication pairs plus the termination cause, which audit later pulls back out.
     */
    public void logout(int disconnectCause)
     {
 	 // If not yet logged out, audit the logout and log out
 	 if (loginContext != null)
 	 {
 	    int index = 0;
 	    int i;
 	    AVPair[] avpairs;
 	    // Create the array of authentication data
 	    if (userInterface != null)
 		    {
 	    	// One slot more than the stored pairs, for the termination cause; with two stored
 	    	// pairs the array has three slots and the cause lands at index 2.
 	    	avpairs = new AVPair[authenticationAuditData.size () + 1];
 		    }
 	    else
 		    {
 	    	avpairs = new AVPair[authenticationAuditData.size () + 1];
 		    }
 	    for(i = 0; i < authenticationAuditData.size (); ++i)
 	    {
 		avpairs[i] = (AVPair)authenticationAuditData.get(i);
 	    }
 	    
 	    /* Add the termination cause */
 	    avpairs[i] = new AVPair(ATTR_TERMINATE_CAUSE, disconnectCause);
 	    
 	    /* The user interface context info is added by audit() if it is available */
 	    
 	    audit(LOGOUT_AUDIT_RECORD, avpairs);
 	    logout();
 	 }
     }

    /**
     * Submit an authentication audit record
     * 
     * @param success Success or Failure
     */
    private void authenticationAudit(boolean success, String userid)
    {
    	// Copies the authentication pairs and puts the user interface pair last. When
    	// userInterface is null that pair has a null value, and audit skips null-valued pairs, so
    	// nothing extra is sent.
    	AVPair[] authoutDatapair;
	authoutDatapair = new AVPair[authenticationAuditData.size()+1];
	for(int i = 0; i < authenticationAuditData.size(); ++i)
	{
	    authoutDatapair[i] = (AVPair)authenticationAuditData.get(i);
	}
	authoutDatapair[authoutDatapair.length-1] = new AVPair(ATTR_USER_INTERFACE, userInterface);

	if (success) 
	{
	    audit(LOGIN_AUDIT_RECORD, authoutDatapair);
	}
	else
	{
	    audit(LOGIN_FAIL_AUDIT_RECORD, authoutDatapair);
	}
    }
    /**
     * Asks the live context, so it returns null after logout even though the sessionid field still
     * holds the value captured at login.
     */
    public String getSessionId()
    {
        /* If have a valid login context, return the session ID */
        String retval = null;
        if (loginContext == null)
        {
            retval = null;
        }
        else
        {
            retval = loginContext.getSessionID();
        }
        return (retval);
    }
    /**
     * Return the message provided by the authentication end point (if any)
     * @return Message provided by end point
     */
    public String getLoginMessage()
    {
        return(loginMessage);
    }
    /**
     * Authorize to a particular operation
     *
     */
    public void authorize(String opid) throws AuthorizationException
    {
        // Throws rather than logging in when there is no context, so an unauthenticated caller
        // always gets AuthorizationException.
        if (loginContext == null)
        {
            error("Athorize attempt before authentication", null);
            throw new AuthorizationException("Not authenticated");
        }
        try 
        {
            // Single-operation checks always pass 1 as the second argument.
            loginContext.authorize(opid, 1);
        }
        catch(com.cisco.aesop.aaa.jaas2pam.AuthorizationException ex)
        {
            throw new AuthorizationException(ex);
        }
    }
    /**
     * Get authorization to an operation
     * 
     * @param operation A string operation id
     * @return true is authorized for the operation, false - not authorized
     */
    public boolean isAuthorized(String operation)
    {
        // Same check as authorize(String) but reports the result as a boolean; when not logged in
        // it logs an error on every call and returns false.
        if (loginContext == null)
        {
            error("Athorize attempt before authentication", null);
            return(false);
        }
        try 
        {
            loginContext.authorize(operation, 1);
        }
        catch(com.cisco.aesop.aaa.jaas2pam.AuthorizationException ex)
        {
            return(false);
        }
        
        return(true);
    }
    /**
     * Authorize to a set of operations
     *
     */
    public void authorize(List operations, int mode) throws AuthorizationException
    {
	// Each id is resolved through the operation manager. Unknown or invalid ids are logged and
	// left out, and the remaining list, possibly empty, is still sent to the login context with
	// the caller's mode.
	Iterator itr = null;
    	OperationList list = null;
        if (loginContext == null)
        {
            throw  new AuthorizationException("Not authenticated");
        }
	/* Convert the list into an operation list */
        list = new OperationList();
	itr = operations.iterator();

        /* Lookup using the operation manager */
        while(itr.hasNext() == true)
        {
            String op = (String)itr.next();
            try
            {
                list.add(opManager.lookupOperation(op));
            }
            catch(UnknownOperationException ex)
            {
                error("Authorize request for unknown operation " + op, ex);
            }
            catch(InvalidOperationIDException ex)
            {
                error("Authorize request for invalid operation " + op, ex);
            }
        }
        try
        {
            loginContext.authorize(list, mode);
        }
        catch(com.cisco.aesop.aaa.jaas2pam.AuthorizationException ex)
        {
            throw new AuthorizationException(ex);
        }
    }
    /**
     * Authorize to an operations.  Auditing is done to either the 
     * command or the exec parts.
     * 
     * @param op Operation
     * @param command command or user_command
     * @param acct_type accounting type (2 config command, 1 exec)
     * @throws AuthorizationException for no authorization
     */
    public void authorize(String op, String command, int acct_type) throws AuthorizationException
    {
        // Writes an authorization record for both outcomes: on failure the record is written and
        // the original exception rethrown, otherwise a success record follows. The record carries
        // the command text, not the operation id.
        try 
        {
            authorize(op);
        }
        catch(AuthorizationException ex)
        {
            // Arguments are passed as null, so these records never carry a command response pair.
            authorizeAudit("authorization-failure", command, null, acct_type);
            throw ex;
        }
        authorizeAudit("success", command, null, acct_type);
    }
    /**
     * Authorize to a set of operations.  Auditing is done to either the 
     * command or the exec parts.
     * 
     * @param operations List of operation ids
     * @param mode authorization mode
     * @param command command or user_command
     * @param acct_type accounting type (2 config command, 1 exec)
     * @throws AuthorizationException for no authorization
     */
    public void authorize(List operations, int mode, String command, int acct_type) throws AuthorizationException
    {
        // List form of the audited authorize; unknown ids dropped by authorize(List, int) do not
        // show up in the record.
        try 
        {
            authorize(operations, mode);
        }
        catch(AuthorizationException ex)
        {
            authorizeAudit("authorization-failure", command, null, acct_type);
            throw ex;
        }
        authorizeAudit("success", command, null, acct_type);
    }

    /**
     * Submit an authorization audit record
     * 
     * @param result authorization result
     * @param command command that was authorized
     * @param arguments optional command arguments
     * @param acct_type accounting type (2 config command, 1 exec)
     */
    public void authorizeAudit(String result, String command, String arguments, int acct_type)
    {
	// Sizes the array as the stored pairs plus command and result, plus one for arguments. With
	// one stored pair and arguments "x" there are four slots: command, result, response, then the
	// stored pair.
	AVPair[] datapair;
	int pairCount = authorizationAuditData.size() + 2;
        if (arguments != null)
        {
            pairCount++;
        }
	datapair = new AVPair[pairCount];
	
        int currElement = 0;
	if (userInterface != null)
	{
            // The interface name is prefixed to the command, so interface "CLI" and command "show"
            // give "CLI: show".
            datapair[currElement++] = new AVPair(ATTR_COMMAND, userInterface + ": " + command);
	}
	else
	{
            datapair[currElement++] = new AVPair(ATTR_COMMAND, command);
	}

        datapair[currElement++] = new AVPair(ATTR_COMMAND_RESULT,  result);
        if (arguments != null)
        {
            datapair[currElement++] = new AVPair(ATTR_COMMAND_RESPONSE, arguments);
        }

        AVPair currPair = null;
	for(Iterator itr = authorizationAuditData.iterator(); itr.hasNext();)
	{
            currPair = (AVPair)itr.next();
            datapair[currElement++] = currPair; 
	}

        // Any acct_type other than the config or exec constants logs an error and sends no record.
        if (acct_type == COMMAND_TYPE_CONFIG)
        {
            audit(CONFIG_AUDIT_RECORD, datapair);
        }
        else if (acct_type == COMMAND_TYPE_EXEC)
        {
            audit(EXEC_AUDIT_RECORD, datapair);
        }
        else
        {
            error("Internal error. Unknown authorization acct command type " + acct_type, null);
        }
    }


    /**
     * Submit an audit record
     * @param rec_type accounting record type - start, stop, command, exec
     * @param datapair Array of AVPAIR for the record
     */
    public void audit(int rec_type, AVPair[] datapair)
    {
        // Every record type needs a live login context to create its request, so without one
        // nothing is sent.
        if (loginContext == null)
        {
            error("Audit request without valid login context...aborting audit", null);
            return;
        }
        FndnAcctRequest logrequest = null;
	// Picks the request factory by record type; any failure to create a request logs an error and
	// drops the whole record.
	if (rec_type == LOGIN_AUDIT_RECORD)
        {
            try 
            {
                logrequest = loginContext.createAcctLogin(true);
            }
            catch(FndnAcctException ex)
            {
                error("Unable to create accounting authentication record", ex);
                return;
            }
        }
	else if (rec_type == LOGIN_FAIL_AUDIT_RECORD)
	{
            try
            {
                logrequest = loginContext.createAcctLogin(false);
            }
            catch(FndnAcctException ex)
            {
                error("Unable to create accounting authentication record", ex);
                return;
            }
	}
        else if (rec_type == LOGOUT_AUDIT_RECORD)
        {
	    int termcause = -1; 
	     // For logout records the termination cause travels as an Integer-valued pair. It is read
	     // here and the array is rebuilt without it, so [A, cause, B] becomes [A, B] and the cause
	     // goes to createAcctLogout instead of being sent as an attribute.
	     for (int i = 0; i < datapair.length; ++i)
	     {
		 // Extract the termination cause and remove from array
		 if ((datapair[i].attribute == ATTR_TERMINATE_CAUSE))
		 {
		     termcause = ((Integer)datapair[i].value).intValue();
		     AVPair oldDataPair[] = datapair;
		     int newIndex = 0;
		     datapair = new AVPair[datapair.length - 1];
		     // Copy everything except the extracted pair
		     for(int j = 0; j < oldDataPair.length; ++j)
		     {
			 if (j != i)
			     {
			     datapair[newIndex++] = oldDataPair[j];
			     }
		     }
		 }
	     }
	     // Default to cause 1 when none was given
	     if (termcause == -1)
	     {
		 termcause = USER_REQUEST_CAUSE;
	     }
	     // Logout records get the user interface pair here; login records already got it in
	     // authenticationAudit.
	     datapair = addUserInterfaceAttr(datapair);
	     try
	     {
                 if (loginContext == null)
                 {
                    logrequest = postLogoutAuditRecord(rec_type);
                 }
                 else
                 {
                    logrequest = loginContext.createAcctLogout(termcause);
                 }
             }
             catch(FndnAcctException ex)
             {
                 error("Unable to create logout accounting record", ex);
                 return;
             }
	  }
	  else if (rec_type == CONFIG_AUDIT_RECORD)
	  {
                try 
                {
                    logrequest = loginContext.createAcctConfigCommand();
                }
                catch(FndnAcctException ex)
                {
                    error("Unable to create config command accounting record", ex);
                    return;
                }
	  }
	  else if (rec_type == EXEC_AUDIT_RECORD)
	  {
              try
              {
                logrequest = loginContext.createAcctExecCommand();
              }
              catch(FndnAcctException ex)
              {
                  error("Unable to create exec command accounting record", ex);
                  return;
              }
	  }
	  else
	  {
	      error("Internal error. Unsupported accounting record type " + rec_type, null);
	      return;
	  }
	
	AVPair currentPair;
	// Adds each pair by the type of its value. Null values and values that are neither String nor
	// Integer are skipped. A failure on one attribute is logged and the loop goes on, so the
	// record is still sent without that attribute.
	for(int i = 0; i < datapair.length; ++i)
	{
            currentPair = datapair[i];
            try 
            {
                if (currentPair.value != null)
                {
                    if (currentPair.value instanceof String)
                    {
                        logrequest.addAttribute(currentPair.attribute, (String)currentPair.value);
                    }
                    else if (currentPair.value instanceof Integer)
                    {
                        logrequest.addAttribute(currentPair.attribute, ((Integer)currentPair.value).intValue());
                    }
                }
            }
            catch(FndnAcctException ex)
            {
                String value = null;
                if (currentPair.value instanceof String)
                {
                    value = (String)currentPair.value;
                }
                else if (currentPair.value instanceof Integer)
                {
                    value = ((Integer)currentPair.value).toString();
                }
                else
                {
                    value = currentPair.value.toString();
                }
                error("Problem setting Attr=" + currentPair.attribute + " to value=" + value, ex);
            }
	}
        try 
        {
            // Sent once after all attributes are added; a send failure is only logged, so callers
            // never learn that the audit was lost.
            logrequest.send();
        }
        catch(FndnAcctException ex)
        {
            error("Unable to send accounting record", ex);
        }
    }

    /**
    * Sets the user id for the authenticated user.
    *
    * @param userid User ID for the user
    */
    public void setUserId(String userid)
    {
    	this.uid = userid;
    }

    /**
    * Sets the password for the authenticated user.
    *
    * @param password Password for the user
    */
    public void setPassword(String password)
    {
    	this.password = password;
    }

    /**
     * Returns the users FndnLoginContext.
     *
     * @return FndnLoginContext
     */
    public Object getFndnLoginContext()
    {
	// Returned as Object, so callers must cast to FndnLoginContext; null when not logged in.
	return loginContext;
    }

    /** Set audit flag
     * @param audit Audit connection flag (true for audit)
     */
    public void setAudit(boolean audit)
    {
	    this.audit = audit;
    }

    public boolean getAudit()
    {
	    return(audit);
    }

    /**
     * Every failure in this class ends here; errors go to standard error with a fixed prefix, and
     * the stack trace is printed only when an exception is given.
     */
    private void error(String message, Exception ex)
    {
        System.err.println("ERROR[CueAaaSession]: " + message);
        if (ex != null)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a tracker reason into an accounting termination cause: TIMEOUT_REASON gives
     * IDLE_TIMEOUT_CAUSE, ADMIN_REASON gives ADMIN_RESET_CAUSE, and anything else gives
     * USER_REQUEST_CAUSE.
     */
    public void cleanup(int reason)
    {
	// After a successful logout the context is null, so calling cleanup again sends no second
	// logout record.
	if (loginContext == null)
	{
	    return;
	}
		
	int cause = USER_REQUEST_CAUSE;
	if (reason == TIMEOUT_REASON)
	{
	    cause = IDLE_TIMEOUT_CAUSE;
	}
	else if (reason == ADMIN_REASON)
	{
	    cause = ADMIN_RESET_CAUSE;
	}
	logout(cause);
    }
    /**
     * False until login computes privileges, and reset by a successful logout.
     */
    public boolean isSuperuser()
    {
        return(isSuperuser);
    }
    
    /**
     * True as soon as one of the nineteen listed operations is authorized; the || chain stops at
     * the first hit. Each check is a separate context call, and when not logged in all nineteen
     * run and each logs an error.
     */
    public boolean canSaveCLIConfiguration()
    {
        if (this.isAuthorized("call.control") == true  ||
            this.isAuthorized("database.enterprise") == true  ||
            this.isAuthorized("database.pharmacy") == true ||
            this.isAuthorized("network.location") == true ||
            this.isAuthorized("report.historical.manage") == true ||
            this.isAuthorized("restriction.tables") == true ||
            this.isAuthorized("services.configuration") == true ||
            this.isAuthorized("site.configuration") == true ||
            this.isAuthorized("system.application") == true ||
            this.isAuthorized("system.calendar") == true ||
            this.isAuthorized("system.debug") == true ||
            this.isAuthorized("system.numbers") == true ||
            this.isAuthorized("user.configuration") == true ||
            this.isAuthorized("user.mailbox") == true ||
            this.isAuthorized("user.notification") == true ||
            this.isAuthorized("user.remote") == true ||
            this.isAuthorized("voicemail.configuration") == true ||
            this.isAuthorized("voicemail.lists.public") == true ||
            this.isAuthorized("voicemail.mwi") == true)
        {
            return(true);
        }
        return(false);
    }
    
    /**
     * Reads superuser status and the authentication source from the context. Only the exact
     * strings "LOCAL" and "RADIUS" set a flag; any other source sets neither.
     */
    private void calculatePrivileges()
    {
        if (loginContext == null)
        {
            return;
        }
        isSuperuser = loginContext.isSuperuser();
        if (loginContext.getAuthenticationSource().equals("LOCAL") == true)
        {
            hasLocalAccount = true;
        }
        else if (loginContext.getAuthenticationSource().equals("RADIUS") == true)
        {
            hasRemoteAccount = true;
        }
    }
    /**
     * Returns the same array when there is no user interface. Otherwise it returns a copy one
     * longer with the interface pair at the end, so three pairs become four.
     */
    private AVPair[] addUserInterfaceAttr(AVPair[] datapair)
    {
	AVPair[] result = datapair;
    if (userInterface != null)
	{
		result = new AVPair[datapair.length + 1];
		for(int i = 0; i < datapair.length; ++i)
		{
			result[i] = datapair[i];
		}
		result[datapair.length] = new AVPair(ATTR_USER_INTERFACE, userInterface);
	}
		return(result);
	}
	
	public boolean hasLocalAccount()
    {
        return(hasLocalAccount);
    }
    public boolean hasRemoteAccount()
    {
        return(hasRemoteAccount);
    }
    /** 
     * This should only be called when the login context has been logged out
     * and we still wish to post audit records.
     * 
     */
    private FndnAcctRequest postLogoutAuditRecord(int rec_type) throws FndnAcctException
    {
        // Builds a logout request straight from the uid and session id saved at login, so it needs
        // both and fails for any record type other than logout.
        if (uid == null ||
            sessionid == null)
        {
            throw new FndnAcctException("Logout audit without valid login");
        }
        if (rec_type == LOGOUT_AUDIT_RECORD)
        {
            return(new FndnAcctRequest(uid, sessionid, "logout", 2));
	}
        throw new FndnAcctException("Invalid post logout audit type " + rec_type);
    }

    /**
     * Tracker cleanup with no reason is treated as a user request.
     */
    public void cleanup() 
    {
         if (loginContext != null)
    	 {
     	    logout(USER_REQUEST_CAUSE);
    	 }
    }
    
} /* END CLASS DEFINITION RestAaaSession */
