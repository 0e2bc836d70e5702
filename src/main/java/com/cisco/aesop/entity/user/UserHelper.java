/*
 * Finds, creates and deletes users kept in two stores: local users as sysdb directories under
 * /sw/local/users, searched through QueryManager, and remote and cached users as rows of the SQL
 * users table. Most searches take a userType bitmask, where bit 1 selects local users and bits 2
 * and 4 select remote and cached rows, run the sysdb part first and the SQL part second, and sort
 * the combined list only when sortKey is nonzero. preparePerl5 builds sysdb globs and parser
 * builds SQL LIKE strings, and both place wildcards from the same matchType. Loading the class
 * reads the cache flag from sysParam and starts the shared LdapAgent. Lookups report failures only
 * through tracing, while create, delete and checkUser throw AesopEntityException.
 */
package com.cisco.aesop.entity.user;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.dbclient.Debug;
import com.cisco.aesop.dbclient.Utils;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopEntityUtils;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement.util.AesopExpression;
import com.cisco.aesop.usermanagement.util.AesopFilter;
import com.cisco.aesop.usermanagement.util.AesopOperator;
import com.cisco.aesop.usermanagement.util.QueryManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * Every member is static, so callers use the class directly and all threads share the limit, cache
 * and LDAP fields below.
 */
public class UserHelper implements AesopConstants, AesopError
{
    /**
     * Both limits stay 0 until setMaxUserLimit runs during a create, so the getters below return 0
     * before the first create.
     */
    private static int  maxRemoteUsers = 0;
    private static int  maxCachedUsers = 0;
    /**
     * Mirrors sysParam.lruCache in memory. It is set once at class load and then changed only by
     * enableCache and disableCache, while isCacheEnabled always reads the table again.
     */
    private static boolean cacheEnabled;
    /**
     * Created at class load. If that fails it stays null, and getLdapAgent tries again on each
     * call until one succeeds.
     */
    private static LdapAgent ldapAgent = null;
    
    /**
     * Trace flags passed to if_trace together with traceHandle to decide whether a message is
     * logged.
     */
    private static int T_CREATE =1,T_DELETE=2, T_GETUSER=4,T_GETUSERS=8,
	T_BY_NUMBER=16,  T_BY_NAME=18;
    
    /**
     * Message numbers passed as the last argument of log_str and log, so each trace line can be
     * told apart by the kind of operation.
     */
    private static  int M_CREATE=1,M_DELETE=2,M_GETUSER = 3,M_CHECKUSER = 4,M_GETUSERS=5,
	M_BY_NUMBER=6 , M_BY_NAME=7 , M_GET_REMOTE_USERS = 8;
    /**
     * Looked up once at class load with the same two constants that LdapAgent uses for its own
     * trace reference.
     */
    private static int traceHandle =  atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_USER_HELPER);
    
    /**
     * Lazily builds the agent when the static initializer could not. A failure is printed and null
     * is returned, so callers must check the result.
     */
    protected static LdapAgent getLdapAgent() {
        if (ldapAgent == null) 
           try {
	         ldapAgent = new LdapAgent();
           }
           catch (Exception e)  {
               e.printStackTrace();
   	        System.out.println("UserHelper:getLdapAgent: got Exception " + e);
   	  }
	return ldapAgent;
    }

    static {
	// Reads the cache flag from the first sysParam row. On any failure before the assignment
	// cacheEnabled keeps the default false, while a table with no rows gives true because of the
	// starting value of 1.
	Database db = null;
	try {
	    // Starts at 1, so an empty sysParam table counts as cache enabled.
	    int cachedUsersEnabled = 1;
	    db = Database.getObject(DBRegister.getDBHandle());
	    ResultSet rs = db.query("SELECT lruCache from  sysParam ;");
	    if (rs.next()) {		
		cachedUsersEnabled = rs.getInt("lruCache");
	    }
	    // Only the exact value 1 enables the cache. For example, 0 or 2 both disable it.
	    if (cachedUsersEnabled  == 1) 
		cacheEnabled = true;
	    else 
		cacheEnabled = false;
	    
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (db != null) {
		// Releases the connection whether the query worked or not, so a failed read does not hold
		// a pooled object.
		Database.freeObject(db);
	    }
	}

	// Runs after the cache read. An LDAP failure is only printed, so the class still loads and
	// getLdapAgent can retry later.
	try {
	  ldapAgent = new LdapAgent();
        } catch (Exception e) {
            e.printStackTrace();
	    System.out.println("UserHelper:init: LDAP startup got Exception " + e);
	}
    }
    
    /**
     * Deletes either a local or a remote user, whichever getUser finds first. userId must not be
     * null, because trim is called on it.
     */
    public static void delete(String userId)
        throws AesopEntityException {    

        if(atraceLog.if_trace(traceHandle, T_DELETE))
            atraceLog.log_str(traceHandle,"userid: " + userId,M_DELETE);

	// The check trims first, so "   " counts as blank, while the later lookup uses userId
	// untrimmed.
	if (userId.trim().equals("")) {
	    throw new AesopEntityException(USER_UID_BLANK_ERROR,  "User Id cannot be left blank");
	 }

	// getUser swallows its own errors and returns null, so a database failure here is reported as
	// "No such user" rather than as a database error.
	AesopEntity usr = getUser(userId);
	if (usr == null) {
		throw new AesopEntityException(USER_DOES_NOT_EXIST_ERROR,
		    "No such user: " + userId);
	}
	else
	    usr.delete();
    }

    /**
     * The two public create overloads differ only in whether params is passed; both go through
     * createUser.
     */
    public static AesopEntity create(String userId, int userType)
        throws AesopEntityException {

        return(createUser(userId, userType, null));
    }
                            
    public static AesopEntity create(String userId, int userType,
        HashMap params) throws AesopEntityException {

        return(createUser(userId, userType, params));
    }
                            
    /**
     * Chooses the store by userType. 2048 builds a remote user with local attributes and no
     * duplicate check, 2 and 4 add a database user after a count check, 1 adds a sysdb user, and
     * any other value returns null without creating anything.
     */
    private static AesopEntity createUser(String userId, int userType,
        HashMap params) throws AesopEntityException {
        
        RemoteUser rmtUser = null;

        if(atraceLog.if_trace(traceHandle, T_CREATE))
            atraceLog.log_str(traceHandle,"userid: " + userId + " type: " + userType,M_CREATE);

        // A blank id is rejected before the length check. The length check measures the untrimmed
        // string, so 30 letters plus 3 spaces gives 33 and fails.
        if (userId.trim().equals("")) 
	    throw new AesopEntityException(USER_UID_BLANK_ERROR, "User Id cannot be left blank");
        if (userId.length() > 32)
            throw new AesopEntityException(USER_FIELD_LENGTH_EXCEEDS_LIMITS_ERROR, "length of userid string exceeds the maximum size permitted");
        
        try{
           // Fills the two static limits on the first create and skips the fetch once both are
           // nonzero.
           setMaxUserLimit();
	    // This branch runs before checkUser, so an id that already exists as a user or group is
	    // not rejected here. Location id is required in params, and the entity is built before
	    // that check.
	    if(userType == 2048) {
                rmtUser = new RemoteUser(userId, userType, true);
                if (params == null || (!params.containsKey("locationId")))
                    throw new AesopEntityException(USER_LOCATION_ID_NEEDED_FOR_CREATE_ERROR, 
                        "Location Id is required for creating the remote user");
                rmtUser.setLocalAttributes(params);
                return(rmtUser);
            }

			/*
			 * this function will throw the exception if a user or group
			 * with the same userId exists
			*/
		    
            checkUser(userId, 15);
		    // Reaching this line means checkUser(userId, 15) passed. Opts 15 sets bits 1, 2, 4 and
		    // 8, so the id matched no local user, remote or cached row, or group, exactly or by
		    // case.
		    Database db = null;
		    
            // Remote (2) and cached (4) users share the users table and differ only in the type
            // column.
            if(userType == 2 || 
               userType ==  4) {
                try {
	               int cnt = 0;
                   db = Database.getObject(DBRegister.getDBHandle());
                   // Counts the rows of the requested type. For example, type 2 with 100 remote
                   // rows gives cnt 100.
                   ResultSet rs = db.query("SELECT COUNT(*) FROM users WHERE type = " + userType + "; ");    
	               if (rs.next()) {
                       cnt = rs.getInt("count");
                 }
                    if (atraceLog.if_trace(traceHandle, T_CREATE)) {
		             atraceLog.log_str(traceHandle, "count: " + cnt , M_CREATE);
                }                        
                // Only type 2 is compared with a limit here. With maxRemoteUsers 100 and cnt 100
                // the create is refused, and a fetched limit of 0 refuses every remote create,
                // since any count is at least 0.
                if (userType == 2 && cnt >= maxRemoteUsers) 
		          throw new AesopEntityException(USER_MAXLIMIT_REACHED_ERROR, "Reached the max. remote user limit of " + maxRemoteUsers);

               } catch (com.cisco.aesop.dbclient.DBException exc) {
                   if (atraceLog.if_trace(traceHandle, T_CREATE))
                     atraceLog.log_str(traceHandle, "DBException while creating the user: " + exc.getMessage(), M_CREATE);
                   throw new AesopEntityException(DATABASE_ERROR, "Error in DB operation : " + exc);
               } catch (SQLException sqlexc) {
                   if (atraceLog.if_trace(traceHandle, T_CREATE))
                     atraceLog.log_str(traceHandle, "SQL Exception while creating the user: " + sqlexc.getMessage(), M_CREATE);
                   throw new AesopEntityException(DATABASE_ERROR, "Error in DB operation : " + sqlexc);
               } finally {
                   // Runs before the entity is built, so the count connection is always returned
                   // even when the limit exception is thrown.
                   Database.freeObject(db);
               }
               // The entity is built before params is checked, so a missing locationId is reported
               // only after construction. setAttributes then applies every entry of params.
               rmtUser = new RemoteUser(userId, userType, true);
               if (params == null || (!params.containsKey("locationId")))
                    throw new AesopEntityException(USER_LOCATION_ID_NEEDED_FOR_CREATE_ERROR, 
                        "Location Id is required for creating the remote user");
                rmtUser.setAttributes(params);
				return(rmtUser);
            }
            // A local user is added by writing the id to the AddUser uid attribute of the
            // /sw/local/users directory.
            if(userType == 1) {
	          sysdbDir  dir = null;
	          sysdbAttr attr = null;
	          try {
                dir = new  sysdbDir("/sw/local/users");
                attr = new  sysdbAttr(dir,"AddUser","uid");
		          // Any sysdbException from opening or writing is turned into
		          // USER_LOCAL_ADD_USER_ERROR with the sysdb message.
		          attr.set(new  attrValue(userId));
		          attr.relse();
		          // Both handles are nulled right after their release, so the finally block below
		          // does not release them a second time.
		          attr = null;
		          dir.relse();
		          dir = null;
	          }
	          catch(sysdbException e) {
                 if (atraceLog.if_trace(traceHandle, T_CREATE))
		     atraceLog.log_str(traceHandle,"got sysdb exception while creating the local user:  " + e.getMessage(), M_CREATE);
		     throw new AesopEntityException(USER_LOCAL_ADD_USER_ERROR,e.getMessage());
	          }
	          finally {
	              // Release failures in cleanup are ignored, so they never hide the exception that
	              // is already in flight.
	              try {if (attr != null) attr.relse();} catch (sysdbException e) {;}
	              try {if (dir != null) dir.relse();} catch (sysdbException e) {;}
	          }
	          // The LocalUser is built only after the sysdb add succeeds, and gets no attributes
	          // when params is null.
	          LocalUser localUser = new LocalUser(userId, userType);
	          if (params != null) {
	              try {
                     localUser.setAttributes(params);
	              }
		          catch(AesopEntityException e) {
		              // A failed attribute write removes the user that was just added, so a bad
		              // params map leaves no half-made user, and the original error is rethrown.
		              localUser.delete();
		              throw(e);
                 }
               }
		         return localUser;
            }
        } catch(AesopEntityException e) { throw(e); }
        // Reached only for a userType other than 1, 2, 4 and 2048.
        return null;
    }

    /**
     * Throws when userId clashes with an existing name. Bits of opts pick the checks: 8 for
     * groups, 1 for local users, and 2 or 4 for the users table. An exact match gives the "exists"
     * error and any other match gives the "differing only by case" error.
     */
    public static  void checkUser(final String userId, final int opts)
	throws AesopEntityException {

	AesopFilter filter = null;
	String matchedName[] = null;

	if(atraceLog.if_trace(traceHandle, T_CREATE)) 
	    atraceLog.log_str(traceHandle,"userid: " + userId + " type: " + opts,M_CHECKUSER);

	try {
	    
	    // One filter built from userId serves both the group and the local user query.
	    filter = new AesopFilter(userId, true, true);

	    /*
	     * check for the group type
	     */
	    if((opts & 8) > 0) {
		// Groups are checked before users, so an id taken by both a group and a user gets the
		// group error.
		matchedName =  QueryManager.getMatchingGroups(filter);

	       // An exact equal in the results wins over other results, so "jsmith" matching both
	       // "jsmith" and "JSmith" reports USER_GROUP_EXISTS_ERROR.
	       for(int i = 0; matchedName != null && i < matchedName.length;i ++)
		   if(matchedName[i].equals(userId)) {
		       throw new AesopEntityException(USER_GROUP_EXISTS_ERROR,
						      "Group with this id already exists");
		    }
	       // Any result that did not equal userId exactly is treated as a case-only clash. For
	       // example, "JSmith" against an existing "jsmith" lands here.
	       if (matchedName != null && matchedName.length > 0) {
			throw new AesopEntityException(USER_CASE_INSENSITIVE_ID_EXISTS_ERROR,
				 "Group with this id already exists, differing only by case");
		    }
	    }

	    /*
	     * check for the user type
	     */
	    if((opts & 1) > 0) {
		// Same two-step test as for groups, using local user names from sysdb.
		matchedName =  QueryManager.getMatchingUsers(filter);
		for(int i = 0; matchedName != null && i < matchedName.length; i ++)
		    if(matchedName[i].equals(userId)) {
			throw new AesopEntityException(USER_UID_EXISTS_ERROR,
						   "user with this id already exists");
		    }
		if (matchedName != null && matchedName.length > 0)
			throw new AesopEntityException(USER_CASE_INSENSITIVE_ID_EXISTS_ERROR,
				"user with this id already exists, differing only by case");
	    }

	    /*
	     * check for the remote and cached user types
        */
	    if((opts & 6) > 0) {
		      // Opts is passed on so the helper can restrict the table query to type 2 or type 4
		      // rows, or match both when both bits are set.
		      String nm = getMatchingRemoteUserId(userId, opts);
		      if (nm != null) {
		         // The helper compares without case, so an exact equal means the same id and
		         // anything else differs only by case.
		         if (nm.equals(userId)) 
			          throw new AesopEntityException(USER_UID_EXISTS_ERROR,
						   "user with this id already exists");
		          else	
                throw new AesopEntityException(USER_CASE_INSENSITIVE_ID_EXISTS_ERROR,
				"user with this id already exists, differing only by case");
            }
        }
	}
	catch(AesopEntityException e)  { throw(e); }
	catch(Exception e)             
	  { throw new AesopEntityException(UNSPECIFIED_ERROR, e.getMessage()); }
    }

    /**
     * Looks up a single user by id in the sysdb first and then in the users table. It returns null
     * when neither has it or when any error occurs, so callers cannot tell "missing" from
     * "failed".
     */
    public static AesopEntity getUser(String userId) { 

        sysdbAccess access = null;
        String[] uname = null;
        int userType;
        UserImpl ue = null;
        Database db = null;

        if(atraceLog.if_trace(traceHandle, T_GETUSER))
            atraceLog.log_str(traceHandle, "userid " + userId, M_GETUSER);

        try { 
            try{
                // Opening the directory only tests that it exists. uname is set only when that
                // succeeds, so a thrown sysdbException leaves it null and sends the lookup to the
                // database.
                access = new sysdbAccess("/sw/local/users/" + userId);
                uname = new String[1];
                uname[0] = userId;
   	        } catch (sysdbException e) { }
      	    finally { try {if (access != null) access.relse();} catch (sysdbException e) {;} }

            // A sysdb directory always wins, so an id found in both stores is returned as a local
            // user of type 1.
            if(uname != null && uname.length != 0) 
                ue = new LocalUser(uname[0], 1);
	        else {	    
                // Matches rows of any type, and the entity gets the type stored in the row, so a
                // cached row comes back as type 4.
                db = Database.getObject(DBRegister.getDBHandle());
                ResultSet rs = db.query("SELECT type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE uid = '"
					+ parser(0, userId) + "' ;");
                if (rs != null && rs.next()) {
                    userType = rs.getInt("type");
                    RemoteUser ru = new RemoteUser(userId, userType, 0);
                    ru.setProperty("commonName",rs.getString("commonName"));
                    ru.setProperty("givenName",rs.getString("givenName"));
                    ru.setProperty("surName", rs.getString("surName"));
                    ru.setProperty("displayName", rs.getString("displayName"));
                    ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
                    // description is copied from commonName, because no description column is
                    // selected. The same mapping is repeated in every row-to-entity loop below.
                    ru.setProperty("description", rs.getString("commonName"));
                    ru.setProperty("locationId", rs.getString("locationId"));
                    ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                    ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
                    ue = ru;
		        }                                                                                        
            }
	     } 
        catch(Exception e) { 
            // The exception is only traced, and ue keeps whatever value it had, which is null
            // unless a later step failed after assignment.
            if(atraceLog.if_trace(traceHandle, T_GETUSER))
                atraceLog.log_str(traceHandle, 
	                               "Exception occured while retrieving info about User " + e.getMessage(), M_GETUSER); 
	    }
        finally { if (db != null) Database.freeObject(db); }
        return(ue);
    }

    /**
     * Sysdb-only lookup. A missing directory gives null quietly, and a failure building LocalUser
     * gives null with a trace.
     */
    public static AesopEntity getLocalUser(String userId) {

        sysdbAccess access = null;
        LocalUser ue = null;

        if(atraceLog.if_trace(traceHandle, T_GETUSER))
            atraceLog.log_str(traceHandle, "userid " + userId, M_GETUSER);

        try {
           // The access handle is opened only to prove the directory exists. The finally block
           // releases it after the entity is built.
           access = new sysdbAccess("/sw/local/users/" + userId);
           ue = new LocalUser(userId, 1);
        }
        catch(sysdbException e) { }
        catch(AesopEntityException e) {
             if(atraceLog.if_trace(traceHandle, T_GETUSER))
 	         atraceLog.log_str(traceHandle, 
	                               "Exception occured instantiating LocalUser" + e.getMessage(), M_GETUSER); 
        }
        finally { try {if (access != null) access.relse();} catch (sysdbException e) {;} }
        return(ue);
    }

    /**
     * Finds only rows of type 2, so a cached user with the same id returns null.
     */
    public static AesopEntity getRemoteUser(String userId) { 
        
        RemoteUser ru = null;
        Database db = null;

        if(atraceLog.if_trace(traceHandle, T_GETUSER))
            atraceLog.log_str(traceHandle, "userid " + userId, M_GETUSER);

        try { 
            db = Database.getObject(DBRegister.getDBHandle());
            // parser(0, ...) adds no wildcards and only escapes backslashes, quotes and
            // semicolons, so this is an exact uid match.
            ResultSet rs = db.query("SELECT commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE uid = '"
                           + parser(0, userId) + "'  AND type = " + 2 + ";");
            if (rs != null && rs.next()) {
                ru = new RemoteUser(userId, 2, 0);
                ru.setProperty("commonName",rs.getString("commonName"));
                ru.setProperty("givenName",rs.getString("givenName"));
                ru.setProperty("surName", rs.getString("surName"));
                ru.setProperty("displayName", rs.getString("displayName"));
                ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
                ru.setProperty("description", rs.getString("commonName"));
                ru.setProperty("locationId", rs.getString("locationId"));
                ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
            }
	    } 
        catch(Exception e) { 
            if(atraceLog.if_trace(traceHandle, T_GETUSER))
                atraceLog.log_str(traceHandle, 
	                               "Exception occured while retrieving info about User " + e.getMessage(), M_GETUSER); 
	    }
        finally { if (db != null) Database.freeObject(db); }
        return(ru);
    }

     /*
      * this function will return the type stored for the user in the users table, or 0
      */
    public static int getRemoteUserType(String userId) { 
        
        // 0 means not found or a database error, and any row's type, including 4, is returned as
        // stored.
        int userType = 0;
        Database db = null;

        if(atraceLog.if_trace(traceHandle, T_GETUSER))
            atraceLog.log_str(traceHandle, "userid " + userId, M_GETUSER);

        try {
            db = Database.getObject(DBRegister.getDBHandle());
            ResultSet rs = db.query("SELECT type FROM users WHERE uid = '"
                           + parser(0, userId) + "';");
            if (rs != null && rs.next())
                 userType = rs.getInt("type");
	    } 
        catch(Exception e) { 
            if(atraceLog.if_trace(traceHandle, T_GETUSER))
                atraceLog.log_str(traceHandle, 
	                               "Exception occured while retrieving User " + e.getMessage(), M_GETUSER); 
	    }
        finally { if (db != null) Database.freeObject(db); }
        return(userType);
    }

    public static ArrayList getAllLocalUsers() {
	// "(.*)" is passed as a regular expression filter that matches every local user name. Sort key
	// 0 leaves the list in QueryManager order.
	return(getLocalUsers("(.*)", 0));
    }

    public static ArrayList getAllLocalUsers(final int sortKey) {
	return(getLocalUsers("(.*)", sortKey));
    }

    /**
     * Builds a LocalUser for each name QueryManager matches. On an exception the list built so far
     * is returned, unsorted.
     */
    public static ArrayList getLocalUsers(String userExp, int sortKey) {

	final ArrayList userlist = new ArrayList();

	if(atraceLog.if_trace(traceHandle, T_GETUSERS))
	    atraceLog.log_str(traceHandle, "pattern " + 
				   userExp + "sort: " + sortKey, M_GETUSERS);
	try {
	    // Unlike the glob searches below, userExp goes to AesopFilter as given, with no wildcards
	    // added.
	    String[] usernms = QueryManager.getMatchingUsers(new AesopFilter(userExp));

	    for(int i = 0; i < usernms.length; i ++) {
		LocalUser ue = new LocalUser(usernms[i], 1);
		if(ue != null) userlist.add(ue);
	    }

	    // A zero sortKey returns early, and any other value sorts the list in place with
	    // AesopEntityComparator.
	    if(sortKey == 0) return(userlist);
	    Collections.sort(userlist, new  AesopEntityComparator(sortKey));
	}
	catch(Exception e) {
            if(atraceLog.if_trace(traceHandle, T_GETUSERS))
	        atraceLog.log_str(traceHandle,"got Exception in local database search: " + e.getMessage(), M_GETUSERS);
	}
	return(userlist);
    }

    public static ArrayList getAllRemoteUsers() {
	// The overloads differ only in pattern, type and sort key: "%" for all rows, 2 for remote and
	// 4 for cached.
	return(getRemoteUsers("%",2, 0));
    }

    public static ArrayList getAllCachedUsers() {
	return(getRemoteUsers("%",4, 0));
    }

    public static ArrayList getRemoteUsers(String userExp) {
	return(getRemoteUsers(userExp, 2, 0));
    }
    
    public static ArrayList getCachedUsers(String userExp) {
	return(getRemoteUsers(userExp, 4, 0));
    }
    
    public static ArrayList getAllRemoteUsers(int sortKey) {
	return(getRemoteUsers("%",2, sortKey));
    }
    
    public static ArrayList getAllCachedUsers(int sortKey) {
	return(getRemoteUsers("%",4, sortKey));
    }
    
    public static ArrayList getRemoteUsers(String userExp, int sortKey) {
	return(getRemoteUsers(userExp,2, sortKey));
    }
    
    public static ArrayList getCachedUsers(String userExp, int sortKey) {
	return(getRemoteUsers(userExp,4, sortKey));
    }
    
    /**
     * Lists rows of exactly one type whose uid contains userExp. It returns null only when no DB
     * handle is available, and an empty or partial list for query failures.
     */
    public static ArrayList getRemoteUsers(String userExp, int userType, int sortKey) {

	final ArrayList remoteUserlist = new ArrayList();
    DBHandle dbh ;
    Database db = null;
    ResultSet rs = null;

	if(atraceLog.if_trace(traceHandle, T_GETUSERS))
	    atraceLog.log_str(traceHandle, "pattern " + 
				   userExp + "type:" + userType + "sort: " + sortKey, M_GET_REMOTE_USERS);
	try {
        dbh = DBRegister.getDBHandle();
        // The handle is checked here before use. Some later searches call Database.getObject
        // without such a check.
        if (dbh == null) {
            Debug.log(null,1,
                "getRemoteUsers(): DBHandle null from getDBHandle()");
            if(atraceLog.if_trace(traceHandle, T_GETUSERS))
              atraceLog.log_str(traceHandle,
			      "DBHandle null from getDBHandle()" , M_GET_REMOTE_USERS);
            // Returning from inside the try still runs the finally block, which frees db while it
            // is still null.
            return(null);
        } 
	    // Matchtype 3 wraps the text in % on both sides, so "%" becomes "%%%", which still matches
	    // every uid, and "ann" becomes "%ann%".
	    String parsedString = parser(3, userExp);
        db = Database.getObject(dbh);
        // The query filters on one type, so userType 6 here matches no rows, unlike the search
        // methods below that treat 6 as both types.
        rs = db.query("SELECT uid,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE uid LIKE '"
                       + parsedString + "' AND type = " + userType + " ;");
      if (rs != null) {
        while (rs.next()) {
            String name = rs.getString("uid");
            RemoteUser ru = new RemoteUser(name, userType, 0);
            ru.setProperty("commonName",rs.getString("commonName"));
            ru.setProperty("givenName",rs.getString("givenName"));
            ru.setProperty("surName", rs.getString("surName"));
            ru.setProperty("displayName", rs.getString("displayName"));
            ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
            ru.setProperty("description", rs.getString("commonName"));
            ru.setProperty("locationId", rs.getString("locationId"));
            ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
            ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
            if(ru != null) remoteUserlist.add(ru);
        }

        // Sorting happens only when the query returned a result set, and the unsorted list is
        // returned when sortKey is 0.
        if(sortKey == 0) return(remoteUserlist);
        Collections.sort(remoteUserlist, new AesopEntityComparator(sortKey));
      }
	} catch (DBException exc) {
        if(atraceLog.if_trace(traceHandle, T_GETUSERS))
         atraceLog.log_str(traceHandle, "DBException while searching the remote users: " + exc.getMessage(), M_GET_REMOTE_USERS);
	} catch (SQLException sqlexc) {
		if(atraceLog.if_trace(traceHandle, T_GETUSERS))
         atraceLog.log_str(traceHandle, "SQL Exception while searching the remote users: " + sqlexc.getMessage(), M_GET_REMOTE_USERS); 
	} catch (AesopUnsupportedOpException unsupportException) {
		if(atraceLog.if_trace(traceHandle, T_GETUSERS))
         atraceLog.log_str(traceHandle, "Unsupported Operation Exception while searching the remote users: " + unsupportException.getMessage(), M_GET_REMOTE_USERS); 
    } finally {
        Database.freeObject(db);
	}
	return(remoteUserlist);
    }
    
    public static ArrayList getUsersByPhoneNumber(String phoneNumberExp) {
    	return(getUsersByPhoneNumber(7, phoneNumberExp, 0));
    }

    public static ArrayList getUsersByPhoneNumber(int userType, String phoneNumberExp)  {
	    return(getUsersByPhoneNumber( userType, phoneNumberExp, 0));
    }

    /**
     * Finds users whose phone fields contain phoneNumberExp. Local users come first in the list,
     * from primaryExtension or primaryE164Number, then table rows from locationId joined to
     * primaryExtension. The list is sorted only when sortKey is nonzero.
     */
    public static ArrayList getUsersByPhoneNumber(int userType, String phoneNumberExp, int sortKey) {

	    final ArrayList usersByNumberlist = new ArrayList();  
	    final AesopExpression[] exp = new AesopExpression[2];
        Database db = null;
        int matchAll = 0;
        
	    if(atraceLog.if_trace(traceHandle, T_BY_NUMBER))
	        atraceLog.log_str(traceHandle,"number: " + 
                           phoneNumberExp + "sort: " + sortKey, M_BY_NUMBER);
	    try {
	 		
	        // Bit 1 searches sysdb with a glob that is always wrapped as "*exp*", so phone search
	        // is always a contains match whatever the caller wants.
	        if ((userType & 1) > 0) { 
               // Compile flags are passed as 9 in every search of this class, so the local
               // matching rules stay the same across the search methods.
               Perl5Pattern convertedPattern =(Perl5Pattern) (new  GlobCompiler()).compile("*"  + phoneNumberExp + "*", 9);
		       exp[0] = new AesopExpression("TelephoneNumbers", "primaryExtension", attrType.STR,  convertedPattern);
		       exp[1] = new AesopExpression("TelephoneNumbers", "primaryE164Number", attrType.STR,  convertedPattern);
		       String usernms[]  = QueryManager.getMatchingUsers(new AesopExpression(exp, AesopOperator.OR));
		       for(int i = 0; i < usernms.length; i ++) usersByNumberlist.add(new LocalUser(usernms[i],1));
	        }
            
		    // Bits 2 and 4 are kept, so userType 7 gives 6 and selects both row types, while 3
		    // gives 2 and selects only remote rows.
		    if ((userType & 6) > 0) {
               int userTypeToFetch = userType & 6;
               // When both bits are set the query drops its type filter instead of listing two
               // types.
               if (userTypeToFetch == 6)
                    matchAll = 1;
               String parsedString = parser(3, phoneNumberExp);
	           DBHandle dbh = DBRegister.getDBHandle();
	           if (dbh != null) {
		        	   db = Database.getObject(dbh);
	    	       ResultSet rs; 
	               // The SQL || joins locationId and primaryExtension before matching. For
	               // example, locationId "12" and extension "3456" make "123456", which "%2345%"
	               // matches, so a pattern can cross the boundary between the two fields.
	               if (matchAll == 1) /* match both remote and cached users */ 
		         rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE (locationId || primaryExtension) "
				   + " LIKE '" + parsedString + "' ;");
	           else
		         rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE (locationId || primaryExtension) "
		    		+ " LIKE '" + parsedString + "' AND type = " + userTypeToFetch + ";");
	    	       
                   if (rs != null) {	    	    	
                    RemoteUser ru = null;
                    while (rs.next()) {
		              String name = rs.getString("uid");
		              int uType = rs.getInt("type");
		              ru = new  RemoteUser(name, uType, 0);
                      ru.setProperty("commonName",rs.getString("commonName"));
                      ru.setProperty("givenName",rs.getString("givenName"));
                      ru.setProperty("surName", rs.getString("surName"));
                      ru.setProperty("displayName", rs.getString("displayName"));
                      ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
                      ru.setProperty("description", rs.getString("commonName"));
                      ru.setProperty("locationId", rs.getString("locationId"));
                      ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                      ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
                      if(ru != null) usersByNumberlist.add(ru);
                    }
	             }
	           } else {
                 Debug.log(null,1,
                    "getUsersByPhoneNumber(): DBHandle null from getDBHandle()");
                  if(atraceLog.if_trace(traceHandle, T_BY_NUMBER))
                    atraceLog.log_str(traceHandle,
			       "DBHandle null from getDBHandle()" , M_BY_NUMBER);
	           }
	        }
		    // Local and table users are sorted together, so with a nonzero key the local-first
		    // order is lost.
		    if(sortKey != 0) {
		        Collections.sort(usersByNumberlist, new AesopEntityComparator(sortKey));
            }
	      
	    }
	    catch(Exception e) {
		     if(atraceLog.if_trace(traceHandle, T_BY_NAME))
		         atraceLog.log_str(traceHandle,"got Exception in getUsers by phoneNumber search: " + e.getMessage(), M_BY_NAME);
	    }
        finally {
            if (db != null)
              Database.freeObject(db);
        }
	    return(usersByNumberlist);
    }

    public static ArrayList getUsersByDialByName(String key) {
	    return(getUsersByDialByName(7, key, 0, 1, 1));
    }

    public static ArrayList getUsersByDialByName(int userType, String key) {
	    return(getUsersByDialByName(userType, key, 0, 1, 1));
    }
    
    public static ArrayList getUsersByDialByName(int userType, String exp, int mapType) {
	    return(getUsersByDialByName(userType, exp, 0, 1, mapType));
    }

    /**
     * Matches users by the digits of their keypad name. matchType places the wildcards as in
     * preparePerl5 and parser, and mapType chooses which sysdb attribute is searched for local
     * users.
     */
    public static ArrayList getUsersByDialByName(int userType, String dialByNameExp, int sortKey, 
		            int matchType, int mapType) {


	    final ArrayList usersByNamelist = new ArrayList();
        Database db = null;
        int matchAll = 0;

	    if(atraceLog.if_trace(traceHandle, T_BY_NAME))
	        atraceLog.log_str(traceHandle,"digits: " + 
                           dialByNameExp + "sort: " + sortKey, M_BY_NAME);

	    try {
	     
	        if ((userType & 1) > 0) {
               String nm[] = null;  
	           // For example, matchType 1 with "527" gives the glob "527*" and the SQL pattern
	           // "527%", both starts-with matches.
	           Perl5Pattern convertedPattern =(Perl5Pattern) (new  GlobCompiler()).compile(preparePerl5(matchType, dialByNameExp),9);
               // mapType 2 searches keyPadMappingFirstLast, and every other value searches
               // keyPadMapping. The table query below always uses the keyPadMapping column,
               // whatever mapType is.
               if (mapType == 2)	           
		         nm = QueryManager.getMatchingUsers(new AesopExpression("AutoAttendantProfile", "keyPadMappingFirstLast", attrType.STR, convertedPattern));
		       else
	                 nm = QueryManager.getMatchingUsers(new AesopExpression("AutoAttendantProfile", "keyPadMapping", attrType.STR, convertedPattern));
                 for(int i = 0 ; i < nm.length; i ++) usersByNamelist.add(new LocalUser(nm[i],1));
            }
		if ((userType & 6) > 0) {
               int userTypeToFetch = userType & 6;
               if (userTypeToFetch == 6)
                    matchAll = 1;
               // matchType 4 and 0 add no % here, giving an exact LIKE, while preparePerl5 returns
               // the text unchanged for 4 but leaves 0 with no wildcards as well.
               String parsedString = parser(matchType, dialByNameExp);
               DBHandle dbh = DBRegister.getDBHandle();
               if (dbh != null) {
                   db = Database.getObject(dbh);
                   ResultSet rs; 
                   // Both branches match the same column and differ only in the type filter, as in
                   // the phone search.
                   if (matchAll == 1) /* match both remote and cached users */ 
                      rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE keyPadMapping LIKE "
                                  + " '" + parsedString + "' ;");
                      else
		              rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE keyPadMapping LIKE "
		    		                + " '" + parsedString + "' " + " AND type = " + userTypeToFetch + ";");

                    if (rs != null) {	    	    	
                        RemoteUser ru = null;
                        while (rs.next()) {
                             String name = rs.getString("uid");
		                     int uType = rs.getInt("type");
		                     ru = new  RemoteUser(name, uType, 0);
                             ru.setProperty("commonName",rs.getString("commonName"));
                             ru.setProperty("givenName",rs.getString("givenName"));
                             ru.setProperty("surName", rs.getString("surName"));
                             ru.setProperty("displayName", rs.getString("displayName"));
                             ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
                             ru.setProperty("description", rs.getString("commonName"));
                             ru.setProperty("locationId", rs.getString("locationId"));
                             ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                             ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
                             if (ru != null) usersByNamelist.add(ru);
                        }
                    }
                }  else {
                    Debug.log(null,1,
                        "getUsersByDialByName(): DBHandle null from getDBHandle()");
                    if(atraceLog.if_trace(traceHandle, T_BY_NAME))
                        atraceLog.log_str(traceHandle,
				       "DBHandle null from getDBHandle()" , M_BY_NAME);
                }
             }
		     if(sortKey != 0) {
		        Collections.sort(usersByNamelist, new AesopEntityComparator(sortKey));
            }
	     }
	     catch(Exception e) {
             if(atraceLog.if_trace(traceHandle, T_BY_NAME))
		         atraceLog.log_str(traceHandle,"got Exception in get Users by DialByName search: " + e.getMessage(), M_BY_NAME);
	     }
        finally {
            if (db != null)
              Database.freeObject(db);
        }
	     return(usersByNamelist);
    }

    public static ArrayList getUsersById(String userIdExp) {
	    return(getUsersById(7, userIdExp, 0));
    }

    public static ArrayList getUsersById(int userType, String userIdExp) {
	    return(getUsersById(userType, userIdExp, 0));
    }

    /**
     * Finds users whose id contains userIdExp in sysdb and in the users table, always as a
     * contains match. The default type 7 covers local, remote and cached users.
     */
    public static ArrayList getUsersById(int userType, String userIdExp, int sortKey) {

	   final ArrayList usersByIdlist = new ArrayList();
	   Perl5Pattern compiledPattern;
	   String nm[] = null;
       Database db = null;
       int matchAll = 0;

	    try {
	        if ((userType & 1) > 0) {
	           // The glob is built directly, not through preparePerl5, so glob characters in
	           // userIdExp such as '*' and '?' act as wildcards on the local side.
	           compiledPattern =(Perl5Pattern) (new  GlobCompiler()).compile("*"  + userIdExp + "*", 9);
               nm = QueryManager.getMatchingUsers(new AesopFilter(compiledPattern));
               for(int i = 0 ; i < nm.length; i ++) usersByIdlist.add(new LocalUser(nm[i],1));
            }
        
		    if ((userType & 6) > 0) { 
               int userTypeToFetch = userType & 6;
               if (userTypeToFetch == 6)
                   matchAll = 1;
    
	           String parsedString = parser(3, userIdExp);
               // No null check on the handle here, unlike getRemoteUsers. Any failure is traced,
               // and the list built so far is returned.
               db = Database.getObject(DBRegister.getDBHandle());
	           ResultSet rs; 
	           if (matchAll == 1) /* match both remote and cached users */ 
                  rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE uid LIKE '"
				    + parsedString + "' ;");
               else
		         rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE uid LIKE '"
		    	        + parsedString + "' " + "AND type = " + userTypeToFetch + ";");

                if (rs != null) {	    	    	
                    RemoteUser ru = null;
                    while (rs.next()) {
                        String name = rs.getString("uid");
		                int uType = rs.getInt("type");
		                ru = new  RemoteUser(name, uType, 0);
                        ru.setProperty("commonName",rs.getString("commonName"));
                        ru.setProperty("givenName",rs.getString("givenName"));
                        ru.setProperty("surName", rs.getString("surName"));
                        ru.setProperty("displayName", rs.getString("displayName"));
                        ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
                        ru.setProperty("description", rs.getString("commonName"));
                        ru.setProperty("locationId", rs.getString("locationId"));
                        ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                        ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
                        if (ru != null) usersByIdlist.add(ru);
                    }
		        }
                 
		    }
		    if(sortKey != 0) {
		        Collections.sort(usersByIdlist, new AesopEntityComparator(sortKey));
            }
	    }
	   catch(Exception e) {
            if(atraceLog.if_trace(traceHandle, T_BY_NAME)) 
	            atraceLog.log_str(traceHandle,"got Exception in get Users by Id search: " + e.getMessage(), M_BY_NAME);
	   }
        finally {
            if(db != null)
                Database.freeObject(db);
        }
	    return(usersByIdlist);
    }

    public static ArrayList getUsersByName(String userNameExp) {
	    return(getUsersByName(7, userNameExp, 0, 3));
    }

    public static ArrayList getUsersByName(int userType, String userNameExp) {
	    return(getUsersByName(userType, userNameExp, 0, 3));
    }

    /**
     * Searches the four name fields, commonName, givenName, surname and displayName, and accepts a
     * match on any of them. matchType defaults to 3, a contains match, in the short overloads.
     */
    public static ArrayList getUsersByName(int userType, String userNameExp, int sortKey, int matchType) {

 	    final AesopExpression[] exp = new AesopExpression[4];   
	    final ArrayList usersByNamelist = new ArrayList();  
        Database db = null;
        int matchAll = 0;
 	  
	    try {

	        if ((userType & 1) > 0) {
                String nm[] = null;
                // All four sysdb expressions share one compiled glob, joined with OR.
                Perl5Pattern convertedPattern =(Perl5Pattern) (new  GlobCompiler()).compile(preparePerl5(matchType, userNameExp),9);
               exp[0] = new AesopExpression("Name", "commonName", attrType.STR,  convertedPattern);
		       exp[1] = new AesopExpression("Name", "givenName", attrType.STR,  convertedPattern);
               exp[2] = new AesopExpression("Name", "surname", attrType.STR,  convertedPattern);
               exp[3] = new AesopExpression("Name", "displayName", attrType.STR,  convertedPattern);
		       nm = QueryManager.getMatchingUsers(new AesopExpression(exp, AesopOperator.OR));
               for(int i = 0 ; i < nm.length; i ++) usersByNamelist.add(new LocalUser(nm[i],1));
            }
        
		    if ((userType & 6) > 0) {
                int userTypeToFetch = userType & 6;
                if (userTypeToFetch == 6)
                    matchAll = 1;

                String parsedString = parser(matchType, userNameExp);
                db = Database.getObject(DBRegister.getDBHandle());
             ResultSet rs; 
                // The same escaped pattern is repeated for each of the four columns, and the OR
                // group is bracketed so the type filter applies to all four.
                if (matchAll == 1) /* match both remote and cached users */ 
	               rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE (givenName LIKE '"
				       + parsedString + "'  OR surname LIKE '" + parsedString + "' OR commonName LIKE '" + parsedString + "' OR displayName LIKE '" + parsedString + "');");
                 else
                    rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE (givenName LIKE '"
		    	        + parsedString + "'  OR surname LIKE '" + parsedString + "' OR commonName LIKE '" + parsedString + "' OR displayName LIKE '" + parsedString + "') AND type = " + userTypeToFetch + ";");

                if (rs != null) {	    	    	
                    RemoteUser ru = null;
                    while (rs.next()) {
		                String name = rs.getString("uid");
		                int uType = rs.getInt("type");
		                ru = new  RemoteUser(name, uType, 0);
                        ru.setProperty("commonName",rs.getString("commonName"));
                        ru.setProperty("givenName",rs.getString("givenName"));
                        ru.setProperty("surName", rs.getString("surName"));
                        ru.setProperty("displayName", rs.getString("displayName"));
                        ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
                        ru.setProperty("description", rs.getString("commonName"));
                        ru.setProperty("locationId", rs.getString("locationId"));
                        ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                        ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
                        if (ru != null) usersByNamelist.add(ru);
                    }
                }
		     }
		    if(sortKey != 0) {
		        Collections.sort(usersByNamelist, new AesopEntityComparator(sortKey));
            }
	    }
	    catch(Exception e) {
            if(atraceLog.if_trace(traceHandle, T_BY_NAME))
	            atraceLog.log_str(traceHandle,"got Exception in get Users by Id search: " + e.getMessage(), M_BY_NAME);
	    }
        finally {
            if (db != null)
              Database.freeObject(db);
        }
	    return(usersByNamelist);
    }

      /*
       * Check for the user with the same user id in the remote
       * user table. This will return the user id of the user if exists
       */
    private static String getMatchingRemoteUserId(String userId, int type)
	throws AesopEntityException {

    // Returns the uid of the first users-table row that matches userId ignoring case, or null when
    // none matches or no DB handle is available. Database errors are thrown as DATABASE_ERROR.
    Database db = null;
    String nm = null;
    int matchType = 0;
    
	try {
        DBHandle dbh = DBRegister.getDBHandle();
        if (dbh == null) return(nm);
        db = Database.getObject(dbh);

	    // Only bits 2 and 4 count. 6 matches any type, and 2 or 4 restrict the query to that type.
	    matchType = type & 6;
        ResultSet rs;
        // ILIKE compares without case. escapeLike runs after parser, so a '%' or '_' in userId is
        // matched literally; for example, "a_b" matches "a_b" or "A_B" but not "axb".
        if (matchType == 6) {
            /* 
             * remote and cached users are stored in the same table,
             * so match any type
             */
            rs = db.query("SELECT uid FROM users WHERE uid ILIKE '" + escapeLike(parser(0, userId)) + "' ;");
        } else {
            rs = db.query("SELECT uid FROM users WHERE uid ILIKE '" + escapeLike(parser(0, userId)) + "' " + "AND type = " + matchType + ";");
        }
        if (rs != null && rs.next())
             nm = rs.getString("uid");
	}
    catch (com.cisco.aesop.dbclient.DBException exc) {
         throw new AesopEntityException(DATABASE_ERROR, "Error in DB operation : " + exc.getMessage());
    }
    catch (SQLException sqlexc) {
         throw new AesopEntityException(DATABASE_ERROR, "Error in SQL operation : " + sqlexc.getMessage());
    }
    finally {
         Database.freeObject(db);
    }
	return(nm);
    }

    /**
     * Lists every table row whose locationId joined to primaryExtension equals ext exactly. Each
     * entity gets the type stored in its row, and the list is sorted only for a nonzero sortKey.
     */
    public static ArrayList getRemoteUsersByExtension(String ext, int sortKey)
    {
	    final ArrayList usersByNamelist = new ArrayList();
        Database db = null;
	    try
        {
            db = Database.getObject(DBRegister.getDBHandle());	        		 
            // Uses = rather than LIKE, so ext must hold the whole joined value. For example,
            // locationId "12" with extension "3456" needs ext "123456".
            ResultSet rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE locationId || primaryExtension = '"
                        + parser(0, ext) + "' ;");
            if (rs != null) {	    	    	
                String userId = null;          
                RemoteUser ru = null;
                while (rs.next()) {
                    userId = rs.getString("uid");
                    int uType = rs.getInt("type");
                    ru = new RemoteUser(userId, uType, 0);  
                    ru.setProperty("commonName",rs.getString("commonName"));
                    ru.setProperty("givenName",rs.getString("givenName"));
                    ru.setProperty("surName",rs.getString("surName"));
                    ru.setProperty("displayName",rs.getString("displayName"));
                    ru.setProperty("primaryExtension",rs.getString("primaryExtension"));
                    ru.setProperty("description", rs.getString("commonName"));
                    ru.setProperty("locationId", rs.getString("locationId"));
                    ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                    ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
                    if (ru != null) usersByNamelist.add(ru);
                }
            }   
            if(sortKey != 0) {
      	        Collections.sort(usersByNamelist, new AesopEntityComparator(sortKey));
            }
	    }
	    catch(Exception e)  
        {
                 if(atraceLog.if_trace(traceHandle, T_GETUSER))
                 atraceLog.log_str(traceHandle, 
                                   "Exception occured while retrieving info about User " + e.getMessage(), M_GETUSER); 
	    }
        finally {
            if (db != null)
                Database.freeObject(db);
        }
	    return(usersByNamelist);
    }


    /**
     * Fetches the limits only while at least one is still 0, so a source that keeps returning 0
     * for either limit is queried on every create.
     */
    private static void setMaxUserLimit() throws AesopEntityException {

        if (maxRemoteUsers != 0 && maxCachedUsers != 0)
            return;

	maxCachedUsers  = AesopEntityUtils.getMaxCachedUsers();
	maxRemoteUsers  = AesopEntityUtils.getMaxRemoteUsers();
    }

    /**
     * Returns the cached value and never fetches it, so the result is 0 until a create has called
     * setMaxUserLimit.
     */
    public static int getRemoteUserLimits() {
      return(maxRemoteUsers);
    }

    public static int getCachedUserLimits() {
      return(maxCachedUsers);
    }

    /**
     * Returns one user whose extension equals ext. Type 1 searches sysdb, type 2 searches the
     * table, and any other type is traced and gives null.
     */
    public static AesopEntity getUserByExtension(int userType, String ext) {
	    
        Database db = null;
	    AesopExpression exp[] = new AesopExpression[2];   
        String nm[] = null;
	    RemoteUser ru = null;

	    if(atraceLog.if_trace(traceHandle, T_GETUSER))
	 	    atraceLog.log_str(traceHandle, "location + extension " + ext, M_GETUSER); 

	try {
        // The local search compares primaryExtension and primaryE164Number to ext as a plain
        // string, with no wildcards. Only the first matching name is used.
        if (userType == 1) {
	        exp[0] = new AesopExpression("TelephoneNumbers", "primaryExtension", attrType.STR,  ext);
	        exp[1] = new AesopExpression("TelephoneNumbers", "primaryE164Number", attrType.STR,  ext);
	        nm = QueryManager.getMatchingUsers(new AesopExpression(exp, AesopOperator.OR));
            // Returning inside the try still runs the finally block. db is null on this path, so
            // nothing is freed.
            if (nm != null && nm.length != 0) return(new LocalUser(nm[0], 1));
            return(null);
        } else if (userType == 2) {
            // The SQL filters only on the joined location and extension, so the first row of any
            // stored type is returned, built as type 2.
            db = Database.getObject(DBRegister.getDBHandle());
            ResultSet rs = db.query("SELECT uid,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE locationId || primaryExtension = '"
                           + parser(0, ext) + "' ;");
            if (rs != null && rs.next()) {	    	    	
                String userId = rs.getString("uid");
                ru = new RemoteUser(userId, 2, 0);
                ru.setProperty("commonName",rs.getString("commonName"));
                ru.setProperty("givenName",rs.getString("givenName"));
                ru.setProperty("surName", rs.getString("surName"));
                ru.setProperty("displayName", rs.getString("displayName"));
                ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
                ru.setProperty("description", rs.getString("commonName"));
                ru.setProperty("locationId", rs.getString("locationId"));
                ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
            }
	      } else {
              if(atraceLog.if_trace(traceHandle, T_GETUSER))
               atraceLog.log_str(traceHandle, "Invalid Entity Type passed: " + userType, M_GETUSER);
	      }
    	 }
	    catch(Exception e) {
		     if(atraceLog.if_trace(traceHandle, T_GETUSER))
                       atraceLog.log_str(traceHandle, 
		                 "Exception occured while retrieving info about User " + e.getMessage(), M_GETUSER); 
        }
        finally {
            if (db != null)
                Database.freeObject(db);
        }
	    return(ru);
    }

    /**
     * Turns a match type into glob wildcards: 1 appends '*', 2 prepends it, 3 does both, and 4
     * returns exp as given. For example, 2 with "smith" gives "*smith", and 0 gives "smith".
     */
    private static String preparePerl5(int matchType, String exp) {

	// Type 4 skips the buffer entirely, so the caller supplies any wildcards itself.
	if(matchType == 4)
	    return(exp);
		    
        StringBuffer buf =  new StringBuffer();
        // The placement rules match parser, so the sysdb and SQL sides of a search agree: '*' here
        // for '%' there.
        if(matchType == 3 || matchType == 2 )
	    buf.append('*');
		        
        buf.append(exp);
		    
        if(matchType == 3 || matchType == 1 )
	    buf.append('*');

	    return(buf.toString());
      }


      /*
       * Adds SQL wildcards for the match type and escapes backslashes, quotes and semicolons
       */
      private static String parser(int opts, String pattern) {
		 
	// Opts uses the same codes as preparePerl5, with '%' in place of '*'. 0 and 4 add nothing.
	int str_type = opts;
        StringBuffer buf =  new StringBuffer();
        if(str_type == 3 || str_type == 2 )
	    buf.append('%');
		        
        buf.append(pattern);
		    
        if(str_type == 3 || str_type == 1 )
	    buf.append('%');

        // Each backslash, quote or semicolon gets a backslash inserted before it. i steps past the
        // original character and j grows with the buffer, so no character is visited twice. For
        // example, "O'Brien" becomes "O\'Brien".
        for (int i = 0, j = buf.length(); i < j; i++) {
            if (buf.charAt(i) == '\\' || buf.charAt(i) == '\'' || buf.charAt(i) == ';') {
                buf.insert(i, '\\');
                i++;
                j++;
            }
        }
        return buf.toString();
   }

    // escapes the LIKE wildcards of a pattern that parser() has already quoted
    private static String escapeLike(String s) {
        // Adds a backslash before each '%' and '_' so a LIKE or ILIKE pattern treats them
        // literally. Backslashes that parser already added are copied as they are.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' || c == '_')
                buf.append('\\');
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Writes to sysParam only when the in-memory flag says the cache is off. If updateSysParam
     * throws, the flag below is not reached and keeps its old value.
     */
    public static void enableCache() throws AesopEntityException {
        if (cacheEnabled == false) {
            updateSysParam(1);
        }
        // Set even when no write was needed, so the flag ends true whenever this returns normally.
        cacheEnabled = true;
    }

    /**
     * Disabling writes only when the flag is true, and that write also deletes every cached user
     * row.
     */
    public static void disableCache() throws AesopEntityException {
        if (cacheEnabled == true) {
            updateSysParam(0);
        }
        cacheEnabled = false;
    }

    /**
     * Reads sysParam each time instead of using cacheEnabled. A missing row or any error counts as
     * enabled.
     */
    public static boolean isCacheEnabled() {

        // Same default as the static initializer: no row means 1, which is enabled.
        int cachedUsersEnabled = 1;
        boolean enabled = true;
        Database db = null;
	    try {
            db = Database.getObject(DBRegister.getDBHandle());
	        ResultSet rs = db.query("SELECT lruCache from  sysParam ;");
	        if (rs.next()) {		
	            cachedUsersEnabled = rs.getInt("lruCache");
	        }
	        if (cachedUsersEnabled  == 1) 
	            enabled = true;
	        else 
		        enabled = false;
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (db != null) {
		        Database.freeObject(db);
	        }
	    }
        return enabled;
    }

/**
 * Sets the cache flag and clears related rows in one transaction. All statements are committed
 * together, and a DBException rolls them back and is rethrown as DATABASE_ERROR.
 */
private static void updateSysParam(int toEnable) throws AesopEntityException {

    Database db = null;

    if(atraceLog.if_trace(traceHandle, T_DELETE))
       atraceLog.log_str(traceHandle,"Update SysParam: value: " + toEnable,M_DELETE);

    try {
        db = Database.getObject(DBRegister.getDBHandle());
        // The update has no WHERE clause, so it sets lruCache on every sysParam row.
        db.execute("update sysParam SET lruCache = "+toEnable+";");
	    // ONLY limits the delete to the users table itself, leaving tables that inherit from it
	    // untouched. It runs only when disabling, so enabling keeps existing cached rows.
	    if (toEnable == 0)  /* If the cache is to be disabled, remove all the cache users from table also */
            db.execute("delete from only users where type = "+ 4 + ";");
        // This delete runs whether the cache is being enabled or disabled.
        db.execute("delete from remote_location where type = "+ 4096  + ";");
	    // The commit comes after all statements, so a failure in any of them leaves the flag
	    // unchanged after the rollback.
	    db.commit();
    } catch (DBException exc) {
        if (db != null)
            db.rollback();
        if (atraceLog.if_trace(traceHandle, T_DELETE))
          atraceLog.log_str(traceHandle, "DBException while deleting  the user: " + exc.getMessage(), M_DELETE);
        throw new AesopEntityException(DATABASE_ERROR, "Error deleting the userid : ");
    } finally {
        Database.freeObject(db);
    }
  }

  /**
   * Searches by id like getUsersById but honours matchType instead of always doing a contains
   * match. For example, matchType 1 with "ann" gives the glob "ann*" and the SQL pattern "ann%".
   */
  public static ArrayList getUsers(int userType, String exp, int sortKey, int matchType) {

	final ArrayList usersByIdlist = new ArrayList();
	Perl5Pattern compiledPattern;
	String nm[] = null;
    Database db = null;
    int matchAll = 0;

	try {
	    if ((userType & 1) > 0) {
	        compiledPattern =(Perl5Pattern) (new  GlobCompiler()).compile(preparePerl5(matchType, exp), 9);
            nm = QueryManager.getMatchingUsers(new AesopFilter(compiledPattern));
            for(int i = 0 ; i < nm.length; i ++) usersByIdlist.add(new LocalUser(nm[i],1));
        }
        
	    if ((userType & 6) > 0) {
           int userTypeToFetch = userType & 6;
           if (userTypeToFetch == 6)
                matchAll = 1;
    
	       String parsedString = parser(matchType, exp);
           db = Database.getObject(DBRegister.getDBHandle());
	       ResultSet rs; 
	       if (matchAll == 1) /* match both remote and cached users */ 
              rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE uid LIKE '"
				    + parsedString + "' ;");
           else
		      rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE uid LIKE '"
		    	        + parsedString + "' " + "AND type = " + userTypeToFetch + ";");

           if (rs != null) {	    	    	
               RemoteUser ru = null;
               while (rs.next()) {
                    String name = rs.getString("uid");
		            int uType = rs.getInt("type");
		            ru = new  RemoteUser(name, uType, 0);
                    ru.setProperty("commonName",rs.getString("commonName"));
                    ru.setProperty("givenName",rs.getString("givenName"));
                    ru.setProperty("surName", rs.getString("surName"));
                    ru.setProperty("displayName", rs.getString("displayName"));
                    ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
                    ru.setProperty("description", rs.getString("commonName"));
                    ru.setProperty("locationId", rs.getString("locationId"));
                    ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                    ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
                    if (ru != null) usersByIdlist.add(ru);
               }
		   }
        }
		if(sortKey != 0) {
	        Collections.sort(usersByIdlist, new AesopEntityComparator(sortKey));
        }
	}
    catch(Exception e) {
            if(atraceLog.if_trace(traceHandle, T_BY_NAME)) 
	            atraceLog.log_str(traceHandle,"got Exception in get Users by Id search: " + e.getMessage(), M_BY_NAME);
	}
    finally {
        if(db != null)
           Database.freeObject(db);
     }
	    return(usersByIdlist);
    }

    /**
     * Searches extensions with a caller-chosen matchType. Local users are compared on
     * primaryExtension or primaryE164Number, and table rows on locationId joined to
     * primaryExtension.
     */
    public static ArrayList getUsersByExtension(int userType, String extnExp, int sortKey, int matchType) {

	if(atraceLog.if_trace(traceHandle, T_GETUSER))
	  atraceLog.log_str(traceHandle, "location + extension " + extnExp, M_GETUSER); 
        
        Database db = null;
	    final ArrayList usersByNamelist = new ArrayList();  
	    final AesopExpression[] exp = new AesopExpression[2];
	    AesopExpression aesopExp = null;
        int matchAll = 0;
	RemoteUser ru = null;

	try {
        // The local side joins its two expressions with OR, as in getUsersByPhoneNumber, but the
        // glob comes from preparePerl5 and matchType.
        if ((userType & 1) > 0)
        {
            Perl5Pattern compiledPattern;
            String nm[] = null;
	        compiledPattern =(Perl5Pattern) (new  GlobCompiler()).compile(preparePerl5(matchType, extnExp), 9);
			exp[0] = new AesopExpression("TelephoneNumbers", "primaryExtension", attrType.STR,  compiledPattern);
			exp[1] = new AesopExpression("TelephoneNumbers", "primaryE164Number", attrType.STR,  compiledPattern);
			aesopExp = new AesopExpression(exp, AesopOperator.OR);

		    nm = QueryManager.getMatchingUsers(aesopExp);
		    for(int i = 0; i < nm.length; i ++) 
			    usersByNamelist.add(new  LocalUser(nm[i], 1));	
       }
       if ((userType & 6) > 0)
       {
            int userTypeToFetch = userType & 6;
            if (userTypeToFetch == 6)
                  matchAll = 1;
            
	        String parsedString = parser(matchType, extnExp);
	        db = Database.getObject(DBRegister.getDBHandle());
	        ResultSet rs; 
	        // The joined value lets a pattern span both fields. For example, matchType 1 with "12"
	        // matches every row whose locationId starts with "12".
	        if (matchAll == 1) /* match both remote and cached users */
                      rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE locationId || primaryExtension LIKE '"
                           + parsedString + "' ;");
                    else
                      rs = db.query("SELECT uid,type,commonName,givenName,surName,displayName,primaryExtension,locationId,keypadMapping,lastAccessedTime FROM users WHERE locationId || primaryExtension LIKE '"
                           + parsedString + "' " + "AND type = " + userTypeToFetch + ";");

             if (rs != null) {
                    String userId = null; 
                    while (rs.next()) {
                        userId = rs.getString("uid");
                        int uType = rs.getInt("type");
                        ru = new RemoteUser(userId, uType, 0);	
                        ru.setProperty("commonName",rs.getString("commonName"));
                        ru.setProperty("givenName",rs.getString("givenName"));
                        ru.setProperty("surName", rs.getString("surName"));
                        ru.setProperty("displayName", rs.getString("displayName"));
                        ru.setProperty("primaryExtension", rs.getString("primaryExtension"));
                        ru.setProperty("description", rs.getString("commonName"));
                        ru.setProperty("locationId", rs.getString("locationId"));
                        ru.setProperty("keypadMapping", rs.getString("keypadMapping"));
                        ru.setProperty("lastAccessedTime",rs.getLong("lastAccessedTime"));
                        if (ru != null) usersByNamelist.add(ru);
                    }
              }
		  }
		  if(sortKey != 0) 
	          Collections.sort(usersByNamelist, new AesopEntityComparator(sortKey));
    	}
	catch(Exception e) {
		if(atraceLog.if_trace(traceHandle, T_GETUSER))
                atraceLog.log_str(traceHandle, 
		           "Exception occured while retrieving info about User " + e.getMessage(), M_GETUSER); 
	}
    finally {
        if (db != null)
           Database.freeObject(db);
     }
	return(usersByNamelist);
    }


/**
 * Inserts one row whose only value is val, escaped by parser. A database error is rolled back and
 * traced, never thrown.
 */
public static void addExtraUserProperties(String val) {
    if(atraceLog.if_trace(traceHandle, T_GETUSER))
        atraceLog.log_str(traceHandle, "addExtraUserProperties()", M_GETUSER);

	DBHandle dbh = DBRegister.getDBHandle();
    Database db = null;

    try {
         db = Database.getObject(dbh);
	     // No column list is given, so val fills the first column of aesop_local_users in table
	     // order.
	     String query = "INSERT INTO aesop_local_users values ('"+parser(0, val)+"');";
	     db.execute(query);
	     db.commit();
	} catch (DBException dbex) {
		if (db != null)
			db.rollback();
		if(atraceLog.if_trace(traceHandle, T_GETUSER))
            atraceLog.log_str(traceHandle, "DBException: " + dbex.getMessage(), M_GETUSER);
	} finally {
		if (db != null)
			Database.freeObject(db);
	}
	if(atraceLog.if_trace(traceHandle, T_GETUSER))
        atraceLog.log_str(traceHandle, "Exiting addExtraUserProperties()", 0);
}

/**
 * Returns a map holding siteName from the first row for userId. The map is empty when no row
 * exists or when any error occurs, never null.
 */
protected static HashMap getExtraUserProperties(String userId) {
	DBHandle dbh = DBRegister.getDBHandle();
    Database db = null;
    ResultSet rs = null;
	HashMap result = new HashMap();
	String query = "SELECT * FROM aesop_local_users WHERE uid='"+parser(0, userId)+"'";

    try {
	     db = Database.getObject(dbh);
         rs = db.query(query);
	     // Only siteName is copied, even though every column is selected.
	     if (rs.first()) {
			 result.put("siteName", rs.getString("siteName"));
		 }
	} 
    catch(Exception e) {
	    if(atraceLog.if_trace(traceHandle, T_GETUSER))
	        atraceLog.log_str(traceHandle, "Exception occured while retrieving info about User " + e.getMessage(), M_GETUSER);
    } finally {
        if (db != null)
             Database.freeObject(db);
    }

	return result;
}

/**
 * Updates siteName for uid when attrs has that key. Any other keys are ignored, and a map without
 * siteName sends no query at all.
 */
protected static void setExtraUserProperties(String uid, HashMap attrs) {
    if(atraceLog.if_trace(traceHandle, T_GETUSER))
        atraceLog.log_str(traceHandle, "setExtraUserProperties()", M_GETUSER);
	int nAdds=0;
	String query = "";
	DBHandle dbh = DBRegister.getDBHandle();
    Database db = null;
	String attr = "siteName";

	// The value is escaped by Utils.parseAndEscape while the uid uses parser, so the two parts of
	// the statement are quoted by different helpers.
	if (attrs.containsKey(attr)) {
		String val = Utils.parseAndEscape((String)attrs.get(attr));
		if (nAdds>0) {
            query = query + ", " + attr + " = '" + val + "'";
		} else {
			query = "UPDATE aesop_local_users SET " + attr + " = '" + val +
			    "'";
		}
	}
	// An empty query means nothing was set, so no connection is taken.
	if (!query.equals("")) {
		query = query + " WHERE uid = '" + parser(0, uid) + "';";
		try {
	        db = Database.getObject(dbh);
	        int res = db.execute(query);
	        // Zero updated rows means no row exists for uid. This is logged without testing the
	        // trace flag, and the commit still runs.
	        if (res == 0) {
	            atraceLog.log_str(traceHandle,"setExtraUserProperties(): Exception: No records updated.", 0);
	        }
	        db.commit();
	    } catch (DBException dbex) {
		    if (db != null)
				db.rollback();
	    } finally {
		     if (db != null)
			     Database.freeObject(db);
        }
    }
	if(atraceLog.if_trace(traceHandle, T_GETUSER))
        atraceLog.log_str(traceHandle, "Exiting setExtraUserProperties()", 0);
}

/**
 * Removes the extra-properties row for userId. Errors are rolled back and traced, never thrown.
 */
public static void deleteExtraUserProperties(String userId) {
	DBHandle dbh = DBRegister.getDBHandle();
    Database db = null;
    try {
	    db = Database.getObject(dbh);
	    String query = "DELETE FROM aesop_local_users WHERE uid = '"+parser(0, userId)+"';";

	    db.execute(query);
	    db.commit();

	} catch (DBException dbex) {
		if (db != null)
		    db.rollback();
		if(atraceLog.if_trace(traceHandle, T_GETUSER))
            atraceLog.log_str(traceHandle, "DBException: " + dbex.getMessage(), M_DELETE);
	} finally {
		if (db != null)
			Database.freeObject(db);
	}
}

/**
 * Sets siteName to 'local' on every row of aesop_local_users, with no WHERE clause. Failures roll
 * back and are only traced.
 */
public static void setAllUsersToLocalSite() {
    
	if(atraceLog.if_trace(traceHandle, T_GETUSER))
        atraceLog.log_str(traceHandle, "setAllUsersToLocal()", 0);
	DBHandle dbh = DBRegister.getDBHandle();
    Database db = null;
	try {
	     db = Database.getObject(dbh);
	     String query = "UPDATE aesop_local_users SET siteName='local';";
	     db.execute(query);
	     db.commit();
	} catch (DBException dbex) {
		if (db != null)
		    db.rollback();
		if(atraceLog.if_trace(traceHandle, T_GETUSER))
		    atraceLog.log_str(traceHandle, "DBException: " + dbex.getMessage(), 0);
	} finally {
		if (db != null)
			Database.freeObject(db);
	}
	if(atraceLog.if_trace(traceHandle, T_GETUSER))
        atraceLog.log_str(traceHandle, "Exiting setAllUsersToLocal()", 0);
}

/**
 * Reads userTableInitialized from the first sysParam row. No row or any error gives false.
 */
public static boolean getUserTableInitialized(){
	DBHandle dbh = DBRegister.getDBHandle();
    Database db = null;
    ResultSet rs = null;
	String query = "SELECT userTableInitialized FROM sysParam;";
    boolean ret = false;

   try {
	         db = Database.getObject(dbh);
             rs = db.query(query);
       	     if (rs.first()) 
		        ret = rs.getBoolean("userTableInitialized");
	} 
    catch(Exception e) {
	    if(atraceLog.if_trace(traceHandle, T_GETUSER))
            atraceLog.log_str(traceHandle, 
	                   "Exception occured while retrieving info from sysParam " + e.getMessage(), M_GETUSER);
    } finally {
        if (db != null)
		 Database.freeObject(db);
    } 
    return ret;
}

/**
 * Writes val as the quoted text 'true' or 'false' into every sysParam row, with no WHERE clause.
 * Zero updated rows is logged, and a DBException is rolled back and traced, never thrown.
 */
public static void setUserTableInitialized(boolean val) {

	DBHandle dbh = DBRegister.getDBHandle();
	// Java turns the boolean into the text true or false, which the database is left to read as
	// its boolean value.
	String query =  "UPDATE sysParam SET userTableInitialized = '" + val + "'";
    Database db = null;

    try {
		db = Database.getObject(dbh);
		int res = db.execute(query);
 		if (res == 0) {
	         atraceLog.log_str(traceHandle,"setUserTableInitialized(): Exception: No records updated.", 0);
	    }
	    db.commit();
	} 
    catch (DBException dbex) {
		if (db != null)
		   db.rollback();
		if(atraceLog.if_trace(traceHandle, T_GETUSER))
	           atraceLog.log_str(traceHandle, 
	                  "Exception occured while setting info to sysParam " + dbex.getMessage(), M_GETUSER);
	} finally {
		if (db != null)
			Database.freeObject(db);
	}
}


}
