/*
 * Connects voicemail code to two directory stores: a sysdb namespace under /sw/local that holds
 * users, groups, phone numbers and flags, and an LDAP server reached through JNDI that holds
 * spoken-name recordings. The constructor must run first. It loads connection settings from
 * properties and sysdb, opens the shared static context that the LDAP readers lock on, and fills
 * the LDAP base DNs. Phone-number lookups go through QueryManager and turn the first matching
 * user, or else the first matching group, into a VMUser. Spoken names are read by walking profile
 * links in LDAP and written by updateSpokenName on a separate bound context, and publishSpokenName
 * records their existence as the sysdb spokenName flag that hasSpokenNameByName reads.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement.util.AesopAttributeQuery;
import com.cisco.aesop.usermanagement.util.AesopComplexQuery;
import com.cisco.aesop.usermanagement.util.AesopOperator;
import com.cisco.aesop.usermanagement.util.AesopSysdbQuery;
import com.cisco.aesop.usermanagement.util.QueryManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LdapAgent is a class that provides an interface to the LDAP
 * database and sysdb of a Cisco directory server.
 *
 * @see VMException
 */

public class LdapAgent
{                                                                            
    /**
     * Selectors for isValidUserDN that decide whether a normalized path must lie under the user
     * base, the group base, or either one.
     */
    protected static final int USER_DN = 0;
    protected static final int GROUP_DN = 1;
    protected static final int USER_AND_GROUP_DN = 2;

    /**
     * Match modes for doSysdbSearch, applied to each stored value token against each search token.
     */
    private static final int SEARCH_EQUALS = 0;
    private static final int SEARCH_STARTS_WITH = 1;
    private static final int SEARCH_CONTAINS = 2;
    private static final int SEARCH_ENDS_WITH = 3;

    /**
     * Shared by every instance and every static helper. Each constructor call replaces it, and the
     * static doSearch and getSpokenName lock on it, so it must be non-null before they run.
     */
    private static DirContext ctx = null;
    /**
     * These defaults are overridden first by MailboxManager properties and then by the sysdb
     * SystemProfile values read in the constructor.
     */
    private static String context = "ou=branch123,o=cisco.com";
    private static String ldapProvider = "ldap://localhost:389/";
    private static String contextFactory = "com.netscape.jndi.ldap.LdapContextFactory";
    /**
     * Passed as the JNDI binary-attribute list so that the named attribute comes back as byte[],
     * which the wave-file casts below rely on.
     */
    private static String binaryAttrs = "ciscoCCNatWaveFile";
    /**
     * LDAP base DNs. They are filled from the sysdb SystemProfile, or from the LDAP system profile
     * entry when sysdb supplies no user base.
     */
    private static String ldapUserBase = null;
    private static String ldapGroupBase = null;
    private static String ldapProfileBase = null;
    /**
     * Sysdb path prefixes. normalizeDN, isValidUserDN and getGroupDNs build and test paths by
     * plain string prefix, so the trailing slash matters.
     */
    private static String userBase = "/sw/local/users/";
    private static String groupBase = "/sw/local/groups/";
    private static String profileBase = "/sw/local/profiles/";

    /**
     * getUserByRVA and isGlobalDirectory depend on globalUserBase being non-null; the constructor
     * resets the user and profile globals to null.
     */
    private static String globalUserBase = null;
    private static String globalGroupBase = null;
    private static String globalProfileBase = null;
    
    /**
     * Passed unchanged as the first AesopQuery argument in getUserByDN.
     */
    private static int searchEntities = 9;

    /**
     * Trace handle obtained once at class load and passed to every atraceLog call in this class.
     */
    private static int tRef = atraceLog.sysdb_lkup (
                                Debug.T_VMSS, Debug.T_LDAP);

    /**
     * Bit values 1, 2, 4 and 8, handed to if_trace to pick a trace category at each call site.
     */
    private static int T_QUERY = 1;
    private static int T_SEARCH = 2;
    private static int T_SPKNNAME = 4;
    private static int T_INIT = 8;

    /**
     * Message codes passed as the last argument of the atraceLog logging calls to tag each trace
     * record.
     */
    private static int M_NORMALIZE = 1;
    private static int M_USERBYDN = 2;
    private static int M_USERBYPHONE = 3;
    private static int M_NOUSERFOUND = 4;
    private static int M_NOENTRYFOUND = 5;
    private static int M_USERDN = 6;
    private static int M_USERBYRVA = 7;
    private static int M_NAMEBYDN = 8;
    private static int M_NAMEBYNAME = 9;
    private static int M_GETSPKNNAME = 10;
    private static int M_NOPROFILE = 11;
    private static int M_NOAPPPROFILE = 12;
    private static int M_SUBDIR = 13;
    private static int M_ATTRVAL = 14;
    private static int M_MATCH = 15;
    private static int M_LDAPFILTER = 16;
    private static int M_NORESULTS = 17;
    private static int M_LDAPDN = 18;
    private static int M_LDAPATTR = 19;
    private static int M_CREATING = 20;
    private static int M_MODIFYING = 21;
    private static int M_UPPROFILE = 22;
    private static int M_VALIDUSER = 23;
    	
    /**
     * Opens an initial connection to the local LDAP server.
     */
    protected LdapAgent () throws VMException {

    /*
     * Apply configured overrides to the LDAP defaults
     */
    context = MailboxManager.VMProperties.getProperty("LDAP_CONTEXT",
            context);
    // Each property read uses the current value as its default, so an absent property leaves the
    // compiled-in setting in place.
    ldapProvider =
        MailboxManager.VMProperties.getProperty("LDAP_PROVIDER",
            ldapProvider);
    contextFactory =
        MailboxManager.VMProperties.getProperty("LDAP_CONTEXT_FACTORY",
            contextFactory);
    binaryAttrs =
        MailboxManager.VMProperties.getProperty("LDAP_BINARY_ATTRS",
            binaryAttrs);


        /*
         * Read the LDAP settings from the sysdb system profile
         */
        sysdbDir sys = null;
        // Declared outside the try so that the finally block can release whichever handle a
        // failure left open.
        sysdbAttr sa = null;
        try {
            sys = new sysdbDir ("/sw/local");
            sa = new sysdbAttr (sys, "SystemProfile", "URL");
            // Values are read in a fixed order, and an exception at any step skips the rest. For
            // example, if reading usersBase fails, ldapUserBase stays null and the LDAP fallback
            // search below fills it.
            ldapProvider = sa.get (attrType.STR).str ();
            sa.relse ();
            sa = null;

            sa = new sysdbAttr (sys, "SystemProfile", "usersBase");
            ldapUserBase = sa.get (attrType.STR).str ();
            sa.relse ();
            sa = null;

            sa = new sysdbAttr (sys, "SystemProfile", "groupsBase");
            ldapGroupBase = sa.get (attrType.STR).str ();
            sa.relse ();
            sa = null;

            sa = new sysdbAttr (sys, "SystemProfile", "profilesBase");
            ldapProfileBase = sa.get (attrType.STR).str ();
            sa.relse ();
            sa = null;

            // The sysdb Base value replaces the LDAP search context that the fallback search below
            // uses.
            sa = new sysdbAttr (sys, "SystemProfile", "Base");
            context = sa.get (attrType.STR).str ();
            sa.relse ();
            sa = null;

            // Releasing and nulling each handle on success keeps the finally block from releasing
            // it a second time.
            sys.relse ();
            sys = null;

        }
        catch (Exception e) { 
            /*
             * Ignore failures due to missing information
             */
	    Debug.reportErr ("ldap", "init", 2, 
			"Got Exception: " + e.getMessage());
	}
        finally {
            try {
                if (sa != null) sa.relse();
            }
            catch (sysdbException e) {}
            try {
                if (sys != null) sys.relse();
            }
            catch (sysdbException e) {}
        }

        Debug.reportErr ("ldap", "init", 4, 
			"ldapProvider=" + ldapProvider);

        try {
            // The environment is built from the possibly overridden settings. A failure here or in
            // the fallback search surfaces as VMException, so construction fails instead of
            // leaving an unusable context.
            Hashtable env = new Hashtable(5, 0.75f);
            env.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
            env.put(Context.PROVIDER_URL, ldapProvider);
            env.put("java.naming.ldap.attributes.binary", binaryAttrs);

            // Assigning the static context also changes it for every existing instance, because
            // all instances share it.
            ctx = new InitialDirContext (env);

            // Fallback for when sysdb supplied no user base: a subtree search of context for the
            // system profile object, keeping the first value of each base attribute it returns.
            if (ldapUserBase == null)  {
                /*
                 * Need to retrieve local values from LDAP
                 */
                Hashtable ht = doSearch ("(objectclass=ciscoCCNocSystemProfile)",
                        null, context);

                Vector v;
                // processResults keys values by attribute id, so a missing key leaves the matching
                // base unchanged.
                v = (Vector)ht.get ("ciscoCCNatUserBase");
                if (v != null) 
                    ldapUserBase = (String)v.elementAt(0);

                v = (Vector)ht.get ("ciscoCCNatGroupBase");
                if (v != null) 
                    ldapGroupBase = (String)v.elementAt(0);

                v = (Vector)ht.get ("ciscoCCNatProfileBase");
                if (v != null) 
                    ldapProfileBase = (String)v.elementAt(0);
            }
            
            // Only the user and profile globals are cleared. With globalUserBase null,
            // getUserByRVA returns null without searching.
            globalUserBase = null;
            globalProfileBase = null;

            
        }
        catch (Exception e) {
            // Connection and fallback-search errors are wrapped with their cause, while sysdb read
            // errors above were only logged.
            throw new VMException ("LDAP setup error", e);
        }

        Debug.reportErr ("ldap", "init", 4, 
			"ldapUserBase: " + ldapUserBase);

        Debug.reportErr ("ldap", "init", 4, 
			"ldapGroupBase: " + ldapGroupBase);

        Debug.reportErr ("ldap", "init", 4, 
			"ldapProfileBase: " + ldapProfileBase);
    }

    protected boolean isGlobalDirectory()
    {
        // True only once globalUserBase holds a non-null value.
        return (globalUserBase != null);
    }


    public String getUserNamespace ()
    {
	// Returns the sysdb user path prefix, ending in a slash, that normalizeDN prepends to bare
	// names.
	return (userBase);
    }

    public String getGroupNamespace ()
    {
	return (groupBase);
    }


    /*
     * Converts a name into a full sysdb namespace path where possible
     */
    protected static String normalizeDN (String name)
    {
        // Resolution order: a path that already starts with a base is returned trimmed; a users/
        // or groups/ path gets /sw/local/ prepended if that directory opens; a bare name tries the
        // user base, then the group base. If no probe opens, the trimmed input comes back
        // unchanged, so 'nobody' stays 'nobody'.
        if (atraceLog.if_trace (tRef, T_QUERY))
            atraceLog.log_str (tRef, name, M_NORMALIZE);

        Debug.log ("com.cisco.aesop.voicemail.LdapAgent", 3, "normalizeDN: " + name);

	sysdbDir dir = null;
        // Trimming happens before every check, so ' alice ' and 'alice' resolve alike; a null name
        // throws here.
        String dn = name.trim ();
        String path;

         /*
	  * Check if the dn represents a well-formed path 
	  */
	 if (dn.startsWith(userBase) ||
	     dn.startsWith(groupBase))
	      return (dn);

         try
         {
	 // Opening a sysdbDir serves as the existence test, and dn is updated only when the
	 // constructor returns without throwing.
	 if (dn.startsWith("users/") || dn.startsWith("groups/")) {
              try {
                /*
                 *  Check if the path under /sw/local is well formed
                 */
	        path = "/sw/local/" + dn;
	        dir = new sysdbDir (path);
		dn = path;
	      }
              catch (Exception ex) {}
	 }
	 else {
              try {
		/* 
                 *   Try assuming it's a user 
                 */
		 path = userBase + dn;
	         // Example: 'alice' first tries /sw/local/users/alice, and if that opens, the group
	         // base is never tried.
	         dir = new sysdbDir (path);
		 dn = path;
	      }
              catch (Exception e) {
                // Reached only when the user path failed to open, so a group with the same bare
                // name as a user is never chosen here.
                try {
		/*
                * Try assuming it's a group
                */
		 path = groupBase + dn;
	          dir = new sysdbDir (path);
		 dn = path;
	        }
                catch (Exception e2) {}
              }
	 }
        }
        finally
        {
        // Releases the one directory handle that a successful probe opened; dir stays null when
        // every probe failed.
        try { 
            if (dir != null) dir.relse();
        }
        catch (sysdbException e3) {}
        }
	 return (dn);
    }


    /**
     * Gets a VMUser object from the local sysdb
     * given a name space path
     * @return VMUser object or null
     */
    protected VMUser getUserByDN (String dn) 
	    throws VMException 
    {
        // The id searched for is the last path segment: /sw/local/users/alice gives alice, so the
        // base part of the path does not affect the lookup.
        if (atraceLog.if_trace (tRef, T_QUERY))
            atraceLog.log_str (tRef, dn, M_USERBYDN);

	/*
	 * Get a VOSS user object given the name string
	 * which was passed in
	 */

        Debug.log (this, 3, "getUserByDN: " + dn);
        String uid = dn.substring (dn.lastIndexOf("/") + 1);
        try { 
            // Only the first entity returned is used. AesopEntityException yields null just like a
            // miss, while unchecked exceptions propagate.
            ArrayList entities = GlobalSearch.getMatchingEntities
                (new AesopQuery (searchEntities, "id", uid, 
                    4), null);

            if ((entities == null) || (entities.size () == 0))
            {
                if (atraceLog.if_trace (tRef, T_QUERY))
                    atraceLog.log (tRef, M_NOENTRYFOUND);

                Debug.log (this, 3, "getUserByDN: No entry found for uid: " + uid);
                return (null);
            }

            return (new VMUser ((AesopEntity)entities.get(0)));
           
        }
        catch (AesopEntityException e) {
                Debug.log (this, 3, "getUserByDN: got exception: " + e.getMessage());
    	    return (null);
        }    
    }

    /**
     * Gets a VMUser object from the local sysdb
     * given a phone number
     * @return VMUser object or null
     */
    protected VMUser getUserByPhoneNo (String phoneNumber)  {

	/*
	 * Get a VOSS user object given a phone number
	 */
        try {
            // Exact match on the primary extension. User matches take priority over groups, and
            // only the first id of either list is used.
            Debug.log (this, 3, "getUserByPhoneNo: " + phoneNumber);
            AesopEntity entity = null;
            AesopSysdbQuery query = null;
	    
            query = new AesopAttributeQuery("TelephoneNumbers", "primaryExtension",
                   attrType.STR, phoneNumber, AesopConstants.EXACT_MATCH);
	    
            String[] userIds = QueryManager.getMatchingUsers(query);
            if (userIds.length > 0)
               entity = UserHelper.getLocalUser(userIds[0]);
            else {
               // Groups are queried only when no user matched, and the same query is reused.
               String[] groupIds = QueryManager.getMatchingGroups(query);
               if (groupIds.length > 0) {
                  // The group is fetched by id as a collection and its first entity is taken; a
                  // null or empty result leaves entity null.
                  ArrayList entities = AesopCollectionHelper.getCollectionById(
                               groupIds[0], AesopConstants.GROUP,
                               null, null, AesopConstants.EXACT_MATCH);
                if ((entities != null) && (entities.size () >0 ))
                   entity = (AesopEntity)entities.get(0);
             }
           }	    
           if(entity == null)
             return (null);


            Debug.log (this, 3, "getUserByPhoneNo: id  " + entity.getId());
            return (new VMUser (entity));            
        }
        catch (Exception e) {
            // Any exception is logged and turned into null, so callers cannot tell a lookup
            // failure from a miss.
            Debug.log (this, 3, "getUserByPhoneNo: got exception: " + e.getMessage());
            return (null);
        }

    }



    /**
     * Gets a VMUser object from the local sysdb
     * given a phone number or ree164 number
     * @return VMUser object or null
     */
    protected VMUser getUserByPhoneNoORe164 (String phoneNumber) 
	    throws VMException 
    {

	/*
	 * Get a VOSS user object given a phone number
	 */
        try {
            Debug.log (this, 3, "getUserByPhoneNoORe164: " + phoneNumber);
    	    AesopEntity entity = null;

            // Same user-then-group order as getUserByPhoneNo, but the two exact-match queries are
            // ORed, so a number equal to either the primary extension or the primary E.164 number
            // selects the entry.
            AesopSysdbQuery[] listOfQueries = new AesopSysdbQuery[2];
            AesopComplexQuery complexQuery  = null;
            listOfQueries[0] = new AesopAttributeQuery("TelephoneNumbers",
                    "primaryExtension", 
                    attrType.STR, phoneNumber, 
                    AesopConstants.EXACT_MATCH);
            listOfQueries[1] = new AesopAttributeQuery("TelephoneNumbers",
                    "primaryE164Number", 
                    attrType.STR, phoneNumber, 
                    AesopConstants.EXACT_MATCH);
            complexQuery = new AesopComplexQuery(listOfQueries,
                    AesopOperator.OR);
            

            // No checked exception escapes despite the throws clause, because the catch below
            // returns null.
            String[] userIds = QueryManager.getMatchingUsers(complexQuery);
                      
            if (userIds.length > 0)
               entity = UserHelper.getLocalUser(userIds[0]);
	    else
            {
               String[] groupIds = QueryManager.getMatchingGroups(complexQuery);
               if (groupIds.length > 0)
               {
                  ArrayList entities = AesopCollectionHelper.getCollectionById(
                          groupIds[0], AesopConstants.GROUP,
                          null, null, AesopConstants.EXACT_MATCH);
                  if ((entities != null) && (entities.size () >0 ))
                     entity = (AesopEntity)entities.get(0);
               }
            }


            if(entity == null)
               return (null);


            Debug.log(this, 3, "getUserByPhoneNoORe164: Id  " + entity.getId());
            return (new VMUser (entity));            
        }
        catch (Exception e) {
            Debug.log (this, 3, "getUserByPhoneNo: got exception: " + e.getMessage());
            return (null);
        }

    }

    /**
     * Gets a VMUser object from the local sysdb
     * given a phone number, ree164 number, or fax number
     * @return VMUser object or null
     */
    protected VMUser getUserByPhoneNoOrE164OrFaxNo (String phoneNumber) 
	    throws VMException 
    {

	/*
	 * Get a VOSS user object given a phone number
	 */
        try {
            Debug.log (this, 3, "getUserByPhoneNoOrE164OrFax: " + phoneNumber);
    	    AesopEntity entity = null;

            // Extends the OR to three exact matches by adding the fax number; a caller id equal to
            // a user's fax number resolves to that user.
            AesopSysdbQuery[] listOfQueries = new AesopSysdbQuery[3];
            AesopComplexQuery complexQuery  = null;
            listOfQueries[0] = new AesopAttributeQuery("TelephoneNumbers",
                    "primaryExtension", 
                    attrType.STR, phoneNumber, 
                    AesopConstants.EXACT_MATCH);
            listOfQueries[1] = new AesopAttributeQuery("TelephoneNumbers",
                    "primaryE164Number", 
                    attrType.STR, phoneNumber, 
                    AesopConstants.EXACT_MATCH);
            listOfQueries[2] = new AesopAttributeQuery("TelephoneNumbers",
                    "faxNumber", 
                    attrType.STR, phoneNumber, 
                    AesopConstants.EXACT_MATCH);
            complexQuery = new AesopComplexQuery(listOfQueries,
                    AesopOperator.OR);
            

            
            // Users still win over groups; when several entries match, the first id QueryManager
            // returns decides.
            String[] userIds = QueryManager.getMatchingUsers(complexQuery);
                      
            if (userIds.length > 0)
               entity = UserHelper.getLocalUser(userIds[0]);
	    else
            {
               String[] groupIds = QueryManager.getMatchingGroups(complexQuery);
               if (groupIds.length > 0)
               {
                  ArrayList entities = AesopCollectionHelper.getCollectionById(
                          groupIds[0], AesopConstants.GROUP,
                          null, null, AesopConstants.EXACT_MATCH);
                  if ((entities != null) && (entities.size () >0 ))
                     entity = (AesopEntity)entities.get(0);
               }
            }

            if(entity == null)
 
               return (null);


            Debug.log(this, 3, "getUserByPhoneNoOrE164OrFax: Id  " + entity.getId());
            return (new VMUser (entity));            
        }
        catch (Exception e) {
            Debug.log (this, 3, "getUserByPhoneNo: got exception: " + e.getMessage());
            return (null);
        }

    }

    /**
     * Gets a String DN for a VMUser
     * given a VoiceMail Relative Address
     * @return DN for the user
     */
    protected String getUserByRVA (String rva) 
        throws VMException
    {

        String userDn = null;
	Hashtable ht;

        // Without a global user base, no search is attempted and null is returned.
        if (globalUserBase == null)
            return (userDn);


        // Scans the global user base for a child whose Mail/voicemailAddress equals rva, or one of
        // its '|' alternatives, and asks for the matched path under the dn key.
        ht = doSysdbSearch ("Mail", new String[] { "voicemailAddress" },
                SEARCH_EQUALS, rva, new String[] { "dn" }, globalUserBase);

        // All matches land in the vector, but only the first path is returned.
        Vector v = (Vector)ht.get ("dn");
        if (v != null)
            userDn = (String)v.elementAt (0);

        if (atraceLog.if_trace (tRef, T_QUERY))
            atraceLog.log_str (tRef, 
                    ((userDn != null) ? userDn : ""), 
                M_USERBYRVA);

        Debug.log (this, 3, "getUserByRVA: userDn: " + userDn);

    	return (userDn);
    }

    /**
     * Retrieves the group paths the input DN is a member of
     * @return list of group path values
     */
    protected String[] getGroupDNs (String dn)  throws VMException {

	/*
	 * Get the local group membership for the given user or group
	 */
        Debug.log (this, 3, "getGroupDNs: " + dn);
        // The last path segment names the user or group whose local memberships are looked up.
        String uid = dn.substring(dn.lastIndexOf('/') + 1);

        try {
            String[] groupNames = null;

            // The user lookup is chosen whenever 'users' occurs anywhere in dn; otherwise the id
            // is treated as a group.
            if(dn.indexOf("users") != -1)
                groupNames = QueryManager.getLocalGroupMembershipForUser(uid);
            else
                groupNames = QueryManager.getLocalGroupMembershipForGroup(uid);

            if(groupNames != null)
            {
                // Group names are turned into full sysdb paths in place, so sales becomes
                // /sw/local/groups/sales; a null result is returned as null.
                for(int i=0; i<groupNames.length; i++)
                    groupNames[i] = groupBase + groupNames[i];
            }
             
	    
    	    return (groupNames);
        }
        catch (Exception e) {
            // QueryManager failures are wrapped and thrown, unlike the user lookups above, which
            // return null.
            throw new VMException (e);
        }
    }

    /**
     * Gets the primary extension of a user or group
     * given a name space path
     * @return phone number or null
     */
    public String getPhoneNumber (String dn) {

        // dn must already be a sysdb path. A missing attribute or any read error gives null
        // through getAttributeValue.
        return ((String)getAttributeValue (dn, "TelephoneNumbers",
                        "primaryExtension"));
                     
    }
    
    /**
     * Gets the spoken name wave data from LDAP
     * for a given spoken name entry
     * @return spoken name object or null
     */
    public byte[] getSpokenNameByDN (String dn) throws VMException {

        // Builds an LDAP DN from the last slash-separated segment. /sw/local/users/bob gives
        // cn=bob plus the profile base, while cn=x,ou=y already starts with cn= and contains a
        // comma, so it is used as is.
        String uid = dn.substring(dn.lastIndexOf("/")+1);
        String name;
        if (uid.startsWith("cn="))
            name = uid;
        else
            name = "cn=" + uid;
        
        if (uid.indexOf(",") == -1)
            name += "," + ldapProfileBase;

        if (atraceLog.if_trace (tRef, T_SPKNNAME))
            atraceLog.log_str (tRef, name, M_NAMEBYDN);

        Debug.log (this, 3, "getSpokenNameByDN: " + name);

	// Reads the wave-file attribute directly from that entry; it arrives as byte[] because the
	// environment lists it as binary.
	return ((byte[])getLdapAttributeValue (name, "ciscoCCNatWaveFile"));
    }
    
    /**
     * Gets the spoken name wave data from LDAP
     * for a given name space path
     * @return spoken name object or null
     */
    public byte[] getSpokenNameByName (String name) throws VMException {

        if (atraceLog.if_trace (tRef, T_SPKNNAME))
            atraceLog.log_str (tRef, name, M_NAMEBYNAME);

        Debug.log (this, 3, "getSpokenNameByName: " + name);
        // Normalizing first decides the base. A path under the user base maps to uid=<id> plus the
        // LDAP user base; anything else maps to the group base, including names normalizeDN could
        // not resolve.
        name = normalizeDN (name);

	String uid = "uid=" + name.substring(name.lastIndexOf("/") + 1) + ",";
	if (name.startsWith (userBase))
		uid += ldapUserBase;
	else 
		uid += ldapGroupBase;

	// The uid entry is then followed through its profile links by getSpokenName.
	return (getSpokenName (uid));
    }

    /**
     * Returns whether a spoken name exists for the given ldap dn
     * @return TRUE or FALSE
     */
    public boolean hasSpokenNameByName (String userDn) throws VMException 
    {
	/*
	 * Check the User object for a spoken name and returns true or false
	 */
        Debug.log (this, 3, "hasSpokenNameByName: " + userDn);
        // Reads the sysdb flag that publishSpokenName sets instead of querying LDAP.
        userDn = normalizeDN (userDn);

        String userId = userDn.substring (userDn.lastIndexOf("/") + 1);
        Debug.log (this, 3, "hasSpokenNameByName: userId" + userId);

        Integer retval = (Integer)getAttributeValue (userDn, "Name", 
                "spokenName");        

        Debug.log (this, 3, "hasSpokenNameByName: userId" + userId + 
                " retval= " + retval);
        
        // Only the integer 1 counts as present; a missing attribute or any other value gives
        // false.
        if ((retval != null) && (retval.intValue() == 1))
            return (true);
        else
            return (false);
    }

    /**
     * Gets the spoken name wave data for the user or group
     * with the given phone number
     * @return spoken name object or null
     */
    protected byte[] getSpokenNameByPhoneNo (String phoneNumber) throws VMException {

        Hashtable ht;

        // The leading '*' makes this a suffix match on telephoneNumber, so 1001 also matches a
        // stored +14085551001. Escaping keeps any wildcard or parenthesis in the input literal.
        ht = doSearch ("(&(objectclass=ciscoocUser)(telephoneNumber=*" + escapeFilterValue (phoneNumber) + "))",
                new String[] { "telephoneNumber" }, ldapUserBase);

        Vector v = (Vector)ht.get ("dn");
        // Groups are searched only when no user entry matched; an empty result has no dn key.
        if (v == null) {
            ht = doSearch ("(&(objectclass=ciscoocGroup)(telephoneNumber=*" + escapeFilterValue (phoneNumber) + "))",
                    new String[] { "telephoneNumber" }, ldapGroupBase);
            v = (Vector)ht.get ("dn");
        }

        if (v == null)
            return (null);

		// When several entries match, the first dn returned by the server is used.
		return (getSpokenName ((String)v.elementAt(0)));
    }

    /**
     * Follows the profile and application profiles of the given LDAP
     * entry to find a G711 spoken name
     * @return spoken name wave data or null
     */
    private byte[] getSpokenName (String u) throws VMException
    {

        // Walks from the entry to its first profile value, then to every app profile, then to each
        // linked spoken-name entry. It returns the first wave file whose encoding is G711,
        // compared case-insensitively, and null otherwise.
        byte[] waveFile = null;
        String dn = u;

        if (atraceLog.if_trace (tRef, T_SPKNNAME))
            atraceLog.log_str (tRef, dn, M_GETSPKNNAME);

        Debug.log (this, 3, "getSpokenName: " + dn);

        // Every read goes through the shared context, so the whole walk holds its lock and
        // concurrent callers wait for each other.
        synchronized (ctx) {
        try {
            // A missing entry throws and is caught below; a missing profile attribute returns null
            // straight away.
            Attribute a = ctx.getAttributes(dn).get("ciscoatProfile");
            if (a == null) {
                    if (atraceLog.if_trace (tRef, T_SPKNNAME))
                        atraceLog.log_str (tRef, dn, M_NOPROFILE);

                    Debug.log (this, 3, "getSpokenName: No ciscoatProfile attribute value");
                    return (null);
            }

            // Only the first profile value is followed.
            dn = (String)a.get();
    
            a = ctx.getAttributes(dn).get("ciscoatAppProfile");
            if (a == null) {
                    if (atraceLog.if_trace (tRef, T_SPKNNAME))
                        atraceLog.log_str (tRef, dn, M_NOAPPPROFILE);

                    Debug.log (this, 3, "getSpokenName: No ciscoatAppProfile attribute value");
                return(null);
            }
    
            // App profiles are tried in order. Entries without a spoken-name link, with another
            // encoding, or without a wave file are skipped.
            for (int i = 0; i < a.size(); i++) {
                dn = (String)a.get(i);
                Attribute a2 = ctx.getAttributes(dn).get("ciscoCCNatSpokenName");
    
                if (a2 == null)
                    continue;
    
                dn = (String)a2.get();
    
                Attributes cAttrs = ctx.getAttributes(dn);
    
                /*
                 * Check the encoding type
                 */
                a2 = cAttrs.get("ciscoCCNatEncodingType");
                if (a2 != null) { 
                    String encoding = (String)a2.get();
                    if (encoding.equalsIgnoreCase("G711")) {
                        /*
                         * Get the G711 wave file
                         */
                        a2 = cAttrs.get("ciscoCCNatWaveFile");
                        if (a2 == null)
                            continue;
    
                        // The first G711 wave file found ends the search.
                        waveFile = (byte[])a2.get();
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            // Every error is logged rather than thrown, so the caller sees null or a wave file
            // found before the failure; NullPointerException is reported at a lower level than
            // other exceptions.
            if (e instanceof NullPointerException)
                Debug.reportErr ("ldap", "spokenname", 4, "No spoken name for " + dn);
            else
		Debug.reportErr ("ldap", "spokenname", 2, "Got exception: " + e);
    	}
        }

        return (waveFile);

    }

    /**
     *  Searches the sysdb entries below dnBase for match(es) to the search value
     */
    private Hashtable doSysdbSearch (String objectName, String[] attribute, int searchType,
        String searchValue, String[] returnValue, String dnBase)
    {
        // Only attribute[0] is traced, although every name in attribute is checked.
        if (atraceLog.if_trace (tRef, T_SEARCH))
            atraceLog.log_str (tRef, 
                    "doSysdbSearch: type: " + searchType + " : " + dnBase + "*/" + objectName + "/" + 
                    attribute[0] + ": " + searchValue, 0);
        Debug.log (this, 3, "doSysdbSearch: type: " + searchType + " : " + dnBase + "*/" + objectName + "/" + 
                    attribute[0] + ": " + searchValue);
        String dn = null;
        // Result map: each requested key maps to a Vector that gains one element per matching
        // child. An empty map means no match, or a failure to open dnBase.
        Hashtable ht = new Hashtable();
        sysdbDir dir = null, subDir = null, qDir = null;
        sysdbAttr fieldAttr = null;
        
        try {
            dir = new sysdbDir(dnBase);
            // Every direct child of dnBase is a candidate, and its path is dnBase plus its name,
            // so dnBase must end in '/'.
            Iterator it = dir.child_iterator();
            while (it.hasNext()) {
                subDir = (sysdbDir)it.next();
                dn = dnBase + subDir.name();

                if (atraceLog.if_trace (tRef, T_SEARCH))
                    atraceLog.log_str (tRef, dn, M_SUBDIR);

                qDir = new sysdbDir(dn);

                // Attributes are tried in order. The first one that matches records the child and
                // leaves this loop through the break below, so each child is reported once.
                for (int i=0; i<attribute.length; i++) {
                    try {
                        fieldAttr = new sysdbAttr (qDir, objectName, attribute[i]);

                        String s = "";
                        // INT32 values are compared as their decimal text, so numeric fields can
                        // be matched with string tokens.
                        if (fieldAttr.typeof() == attrType.INT32)
                        {
                            int value = fieldAttr.get(attrType.INT32).int32();
                            s = new Integer (value).toString();
                        }
                        else
                            s = fieldAttr.get(attrType.STR).str();

                        fieldAttr.relse();
                        fieldAttr = null;

                        if (atraceLog.if_trace (tRef, T_SEARCH))
                            atraceLog.log_str (tRef, s, M_ATTRVAL);

                        // The attribute value may be multi-valued
                        // Each value is separated by a ';'

                        boolean found = false;
                        // Both sides are multi-valued: stored values split on ';', search values
                        // split on '|', and both are trimmed. Any pair that satisfies searchType
                        // counts, so stored '1001; 2002' with search '3003|2002' matches under
                        // SEARCH_EQUALS.
                        StringTokenizer st2, st = new StringTokenizer (s, ";");
                        while (st.hasMoreTokens() && !found) {
                            s = (st.nextToken()).trim();

                            // The search value may also be multi-valued
                            // Each value is separated by a '|'

                            st2 = new StringTokenizer (searchValue, "|");
                            while (st2.hasMoreTokens() && !found) {
                                String sv = (st2.nextToken()).trim();

                                // An unknown searchType matches nothing.
                                switch (searchType)
                                {
                                    case SEARCH_EQUALS:
                                        if (sv.equals(s))
                                            found = true;
                                        break;

                                    case SEARCH_STARTS_WITH:
                                        if (s.startsWith(sv))
                                            found = true;
                                        break;

                                    case SEARCH_CONTAINS:
                                        if (s.indexOf(sv) != -1)
                                            found = true;
                                        break;

                                    case SEARCH_ENDS_WITH:
                                        if (s.endsWith(sv))
                                            found = true;
                                        break;
                                }
                            }
                        }

                        // A non-matching attribute moves on to the next attribute name for the
                        // same child.
                        if (!found)
                            continue;

                        if (atraceLog.if_trace (tRef, T_SEARCH))
                            atraceLog.log_str (tRef, dn, M_MATCH);

                        Debug.log (this, 3, "doSysdbSearch: got match: " + dn);

                        /*
                        * Found a match
                        */
                        for (int x=0; x<returnValue.length; x++) {
                            Vector v = (Vector)ht.get (returnValue[x]);

                            if (v == null)
                                v = new Vector();

                            // The key 'dn' returns the child path; a key of the form class/attr
                            // reads that attribute from the matched child.
                            if (returnValue[x].equals ("dn"))
                                v.add (dn);
                            else
                            {
                                int index = returnValue[x].indexOf ("/");
                                if (index == -1)
                                {
                                    v.add (getAttributeValue (dnBase, subDir.name(),
                                        returnValue[x]));
                                }
                                else
                                {
                                    v.add (getAttributeValue (dn,
                                        returnValue[x].substring (0, index),
                                        returnValue[x].substring (index + 1)));
                                }
                            }

                            ht.put (returnValue[x], v);
                        }
                        // Stops checking further attributes once this child has been recorded.
                        break;
                    } catch (Exception e) {
		        // A failure reading one attribute is logged and the next attribute is tried, so
		        // children that lack an attribute do not end the scan.
		        Debug.reportErr ("ldap", "search", 2, 
					"doSysdbSearch(1): Got exception: " + e.getMessage());
		    }
                }
                // Child handles are released on each iteration; the finally block only sees
                // handles that an exception left open.
                qDir.relse();
                qDir = null;
                subDir.relse();
                subDir = null;
            }

        } catch (Exception e) {
		Debug.reportErr ("ldap", "search", 2, 
			"doSysdbSearch(2): Got Exception: " + e.getMessage());
        } finally {
            try {
                if (dir != null) dir.relse();
            }
            catch (sysdbException e) {}

            try {
                if (qDir != null) qDir.relse();
            }
            catch (sysdbException e) {}

            try {
                if (subDir != null) subDir.relse();
            }
            catch (sysdbException e) {}

            try {
                if (fieldAttr != null) fieldAttr.relse();
            }
            catch (sysdbException e) {}
        }
    	return (ht);
    }

    /*
     * Escapes the special characters of an LDAP search filter value
     */
    private static String escapeFilterValue (String value)
    {
        // Escapes the characters that carry meaning in an LDAP filter as a backslash and two hex
        // digits, so '10*(x)' becomes '10\2a\28x\29'; null stays null.
        if (value == null)
            return (null);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*':  sb.append("\\2a"); break;
                case '(':  sb.append("\\28"); break;
                case ')':  sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default:   sb.append(c);
            }
        }
        return (sb.toString());
    }
        
    /**
     * Searchs the LDAP database
     * given a ctx, search filter and namespace path
     * @return results keyed by "dn" and attribute id
     */
    private Hashtable doSearch (DirContext ldapCtx,
            String searchFilter, String[] searchAttributes, String dnBase) 
            throws VMException {

	// Subtree scope searches dnBase and everything under it; a null attribute list asks for all
	// attributes.
	SearchControls cons = new SearchControls();
    	cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
	cons.setReturningAttributes(searchAttributes);

        try {
            if (atraceLog.if_trace (tRef, T_SEARCH))
                atraceLog.log_str (tRef, searchFilter, M_LDAPFILTER);

            Debug.log (this, 3, "doSearch: " + searchFilter);

            // Uses the caller's context without taking the shared lock, which lets
            // updateSpokenName search on its own bound connection.
            NamingEnumeration results = ldapCtx.search(dnBase, searchFilter, cons);
            return (processResults (results, dnBase));
        } catch (Exception e) {
	    Debug.reportErr ("ldap", "search", 2, 
			"doSearch: Got exception: " + e.getMessage());
	    e.printStackTrace();
            // Any failure, including one from processResults, is rethrown as VMException.
            throw new VMException ("Error accessing LDAP info: ", e);
        }
    }


    /**
     * Searchs the LDAP database
     * given a search filter and namespace path
     * @return results keyed by "dn" and attribute id
     */
    private static Hashtable doSearch (
            String searchFilter, String[] searchAttributes, String dnBase) 
            throws VMException {

	SearchControls cons = new SearchControls();
    	cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
	cons.setReturningAttributes(searchAttributes);

        // Locks the shared context so that concurrent callers do not search on it at the same
        // time. A null context before construction throws here, outside the try.
        synchronized (ctx) {
            try {
                if (atraceLog.if_trace (tRef, T_SEARCH))
                    atraceLog.log_str (tRef, searchFilter, M_LDAPFILTER);

                Debug.log ("com.cisco.aesop.voicemail.LdapAgent", 3, "doSearch(S): " + searchFilter);

                NamingEnumeration results = ctx.search(dnBase, searchFilter, cons);
                return (processResults (results, dnBase));
            } catch (Exception e) {
	        Debug.reportErr ("ldap", "search", 2, 
			    "doSearch(S): Got exception: " + e.getMessage());
	        e.printStackTrace();
                    throw new VMException ("Error accessing LDAP info: ", e);
            }
        }
    }

    /**
     * Flattens search results into one map. The key 'dn' lists every result's full DN in order,
     * and each attribute id lists that attribute's values from all results together, so positions
     * in different vectors line up only when every result carries the attribute.
     */
    private static Hashtable processResults (NamingEnumeration results,
            String dnBase) 
            throws VMException {

        Hashtable ht = new Hashtable();
        String dn = null;

        try {
            // No results gives an empty map with no 'dn' key, which callers test as not found.
            if ((results == null) || ((results != null) && (!results.hasMore())))
            {
                if (atraceLog.if_trace (tRef, T_SEARCH))
                    atraceLog.log (tRef, M_NORESULTS);
                
                Debug.log ("com.cisco.aesop.voicemail.LdapAgent", 3, "processResults: No results from search");
                return (ht);
            }

            while ((results != null) && (results.hasMore())) {
                SearchResult sr = (SearchResult)results.next();

                dn = sr.getName();
                // Relative names are completed with the base, so cn=bob under ou=profiles becomes
                // cn=bob,ou=profiles.
                if (sr.isRelative())
                    dn += "," + dnBase;
        
                if (atraceLog.if_trace (tRef, T_SEARCH))
                    atraceLog.log_str (tRef, dn, M_LDAPDN);

                Debug.log ("com.cisco.aesop.voicemail.LdapAgent", 3, "processResults: dn: " + dn);

                Vector v = (Vector)ht.get ("dn");
                if (v == null)
                    v = new Vector();
                v.add (dn);
                ht.put ("dn", v);

                Attributes attrs = sr.getAttributes();

                // Entries with no attributes still contribute their dn.
                if (attrs == null)
                    continue;

                NamingEnumeration attrEnum = attrs.getAll ();
                    
                while (attrEnum.hasMoreElements()) {
                    Attribute a = (Attribute)attrEnum.next ();
                    String attrId = a.getID();

                    if (atraceLog.if_trace (tRef, T_SEARCH))
                        atraceLog.log_str (tRef, attrId, M_LDAPATTR);

                    Debug.log ("com.cisco.aesop.voicemail.LdapAgent", 3, "processResults: attr: " + attrId);

                    v = (Vector)ht.get (attrId);
                    if (v == null)
                        v = new Vector();

                    // Every value of a multi-valued attribute is added, after any values from
                    // earlier results.
                    Enumeration valueEnum = a.getAll();
                    while (valueEnum.hasMoreElements())
                        v.add (valueEnum.nextElement());

                    ht.put (attrId, v);
                }
            }
        }
        catch (Exception e) {
	    // Enumeration errors are wrapped, and entries already collected are discarded.
	    throw new VMException ("Error accessing LDAP user and group info: ", e);
	}

        return (ht);
    }


    /**
     * Creates or replaces the LDAP spoken name entry of a user and
     * links it from the user's CCN profile
     */
    protected void updateSpokenName (String dn, byte []waveFile, String encodingType)
            throws VMException
    {
        // Works on the normalized sysdb path; its last segment becomes the LDAP id used in the
        // <id>-spokenName and <id>-CCNProfile entry names.
        dn = normalizeDN (dn);
        Debug.log (this, 3, "updateSpokenName: " + dn);

        DirContext ldapCtx = null;
        try {
            // Opens a separate context bound as the manager entry under the LDAP user base,
            // because the writes go through it; the finally block closes it, and the shared
            // context is never used here.
            Hashtable env = new Hashtable(5, 0.75f);
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.netscape.jndi.ldap.LdapContextFactory");
            env.put(Context.PROVIDER_URL, ldapProvider);
            env.put("java.naming.ldap.attributes.binary", binaryAttrs);
            env.put ("java.naming.security.principal", "cn=Manager," + ldapUserBase);
            env.put ("java.naming.security.credentials", "LDAP_MANAGER_PASSWORD");

            ldapCtx = new InitialDirContext (env);
        }
        catch (Exception e) {
            throw new VMException ("Unable to connect to LDAP", e);
        }

        String userId = dn.substring(dn.lastIndexOf("/") + 1);
        // Example: id alice searches for cn=alice-spokenName with the spoken-name object class
        // under the profile base.
        String searchFilter = "(&(cn=" + escapeFilterValue (userId) + "-spokenName)(objectclass=ciscoCCNocSpokenName))";

	/*
	 * Update the spoken name attribute of the user
	 */
        try {
            Hashtable ht = doSearch (ldapCtx, searchFilter,
                new String[] { "ciscoCCNatWaveFile", "ciscoCCNatEncodingType" },
                ldapProfileBase);

            // No wave-file values means the entry does not exist yet, so it is created; otherwise
            // both of its attributes are replaced.
            Vector v = (Vector)ht.get ("ciscoCCNatWaveFile");
            if ((v == null) || (v.size() == 0)) {
                /*
                 * The spoken name doesn't exist so
                 * make sure the profile does
                 */
                ht = doSearch (ldapCtx, 
                    "(cn=" + escapeFilterValue (userId) + "-CCNProfile)", null, ldapProfileBase);

                // A spoken name is created only for a user who already has a profile entry;
                // without one, the update fails before anything is written.
                if (ht.size() <= 0)
                {
	            Debug.reportErr ("ldap", "spokenname", 2, 
				"updateSpokenName: User Profile does not exist");
                    throw new VMException ("User Profile does not exist");
                }

                /*
                 * Create a new spoken name object
                 */
                if (atraceLog.if_trace (tRef, T_SPKNNAME))
                    atraceLog.log_str (tRef, userId, M_CREATING);
                
                Debug.log (this, 3, "updateSpokenName: Creating Spoken Name entry");
                // Case-insensitive attribute set carrying the object classes, encoding, wave data
                // and cn that the new entry needs.
                Attributes attrs = new BasicAttributes(true);
                Attribute oc = new BasicAttribute ("objectclass");
                oc.add ("top");
                oc.add ("ciscoCCNocSpokenName");
                attrs.put (oc);

                attrs.put ("ciscoCCNatEncodingType", encodingType);
                attrs.put ("ciscoCCNatWaveFile", waveFile);
                attrs.put ("cn", userId + "-spokenName");
                ldapCtx.createSubcontext ("cn=" + userId + "-spokenName, " + ldapProfileBase,
                        attrs);
            } else {
                /*
                 * Replace the spoken name attributes
                 */
                if (atraceLog.if_trace (tRef, T_SPKNNAME))
                    atraceLog.log_str (tRef, userId, M_MODIFYING);

                Debug.log (this, 3, "updateSpokenName: Modifying Spoken Name entry");
                ModificationItem[] mods = new ModificationItem [2];
                mods[0] = new ModificationItem (DirContext.REPLACE_ATTRIBUTE, 
                    new BasicAttribute ("ciscoCCNatWaveFile", waveFile));
                mods[1] = new ModificationItem (DirContext.REPLACE_ATTRIBUTE, 
                    new BasicAttribute ("ciscoCCNatEncodingType", encodingType));
                
                ldapCtx.modifyAttributes ("cn=" + userId + "-spokenName, " + ldapProfileBase, mods);
            }

            /*
             * Update the profile
             */
            if (atraceLog.if_trace (tRef, T_SPKNNAME))
                atraceLog.log_str (tRef, userId, M_UPPROFILE);

            Debug.log (this, 3, "updateSpokenName: Updating CCNProfile");
            String ps = "cn=" + userId + "-CCNProfile," + ldapProfileBase;
            Attributes attrs = ldapCtx.getAttributes (ps);
            // The profile link is added when the profile has none and replaced otherwise, so after
            // success it points at this user's spoken-name entry.
            int profMode = DirContext.REPLACE_ATTRIBUTE;

            Attribute a = attrs.get ("ciscoCCNatSpokenName");
            if (a == null)
                profMode = DirContext.ADD_ATTRIBUTE;
            ModificationItem[] mods = new ModificationItem [1];
            mods[0] = new ModificationItem (profMode, 
                new BasicAttribute ("ciscoCCNatSpokenName", "cn=" + userId + "-spokenName,"
                    + ldapProfileBase));
            ldapCtx.modifyAttributes (ps, mods);
        }
        catch (Exception e) {
	    Debug.reportErr ("ldap", "spokenname", 2, 
			    "updateSpokenName: Error updating Spoken name " + e);
            throw new VMException ("Error updating Spoken Name", e);
        }
        finally {
            // ldapCtx is non-null here, because a failed connect throws before this try is
            // entered.
            try {
                ldapCtx.close();
            }
            catch (Exception e) {}
        }
	// Runs only after the LDAP writes succeed: the sysdb flag is set to 1, then the notification
	// is sent with the user id.
	publishSpokenName(dn, true);
        VMGatewayNotification.sendUserSNUpdateNotification (userId);
    }

    /**
     * Accepts a path under either base.
     */
    protected boolean isValidUserDN (String name) {
        return (isValidUserDN (name, USER_AND_GROUP_DN));
    }

    /**
     * Valid means the normalized path opens in sysdb, a Name/commonName attribute handle can be
     * created on it, and it lies under the base chosen by userOrGroup. 'alice' resolving to
     * /sw/local/users/alice passes USER_DN and fails GROUP_DN.
     */
    protected boolean isValidUserDN (String name, int userOrGroup) {
        if (atraceLog.if_trace (tRef, T_QUERY))
            atraceLog.log_str (tRef, name, M_VALIDUSER);

        Debug.log (this, 3, "isValidUserDN: dn=" + name);
        sysdbAttr attr = null;
        sysdbDir dir = null;

        name = normalizeDN (name);
        
        try {
            dir = new sysdbDir (name);
            attr = new sysdbAttr (dir, "Name", "commonName");
        }
        catch(Exception e) {
            // Any sysdb failure counts as invalid rather than as an error.
            return (false);
        }
        finally {
            try {
                if (attr != null) attr.relse();
            }
            catch (sysdbException e) {}
            try {
                if (dir != null) dir.relse();
            }
            catch (sysdbException e) {}
        }

        switch (userOrGroup) {
            case USER_DN:
                if (name.startsWith(userBase))
                    return (true);
                break;

            case GROUP_DN:
                if (name.startsWith(groupBase))
                    return (true);
                break;

            case  USER_AND_GROUP_DN:
                if (name.startsWith(userBase) || (name.startsWith(groupBase)))
                    return (true);
                break;
        }

        // An unknown userOrGroup value gives false.
        return (false);
    }


    /*
     * Publish spoken name existence information in SysDB
     */
    protected void publishSpokenName(String dn, boolean status)
            throws VMException
    {
	sysdbAttr attr = null;
        sysdbDir dir = null;

        int value;

        // Stored as the int 1 or 0, which hasSpokenNameByName compares against 1.
        if (status)
            value = 1;
        else
            value = 0;

        try {
            // dn must be a full sysdb path; updateSpokenName passes its normalized path.
            dir = new sysdbDir (dn);

            attr = new sysdbAttr (dir, "Name", "spokenName");
            attrValue av = new attrValue (value);
            attr.set (av);
	} 
	catch (nativeSysdbException e) {
                // Native sysdb failures are only logged, so the caller continues as if the flag
                // had been written; other exceptions are wrapped and rethrown.
                Debug.reportErr ("ldap", "publishSpokenName", 2, 
			"Got exception: " + e.getMessage());
        }
	catch (Exception e) {
                Debug.reportErr ("ldap", "publishSpokenName", 2, 
			"Got exception: " + e.getMessage());
		throw new VMException (e);
	}
        finally {
            try {
                if (attr != null) attr.relse();
            }
            catch (sysdbException e) {}
            try {
                if (dir != null) dir.relse();
            }
            catch (sysdbException e) {}
        }
    }

    /**
     * Writes languageId to Language/preferredLanguage of the normalized path. It returns true on
     * success and wraps any failure in VMException, so false is never returned.
     */
    protected boolean setLanguageId (String id, String url, String languageId)
	            throws VMException
    {
        sysdbAttr attr = null;
        sysdbDir dir = null;

        try {
            id = normalizeDN (id);
            dir = new sysdbDir(id);
            attr = new sysdbAttr (dir, "Language", "preferredLanguage");
            attrValue av = new attrValue (languageId);
            attr.set (av);
        }
        catch (Exception e) {
            throw new VMException (e);
        }
        finally {
            try {
                if (attr != null) attr.relse();
            }
            catch (sysdbException e) {}
            try {
                if (dir != null) dir.relse();
            }
            catch (sysdbException e) {}
        }
        return (true);
    }


    /**
     * Gets a sysdb attribute value given a name space path,
     * a class name, and an attribute name
     * @return attribute value or null
     */
    protected Object getAttributeValue (String dn, 
            String className, String attributeName) {

        // Returns a String, Integer, Long or byte[] according to the attribute's sysdb type. Any
        // other type, a missing path or attribute, or any error yields null after logging.
        if (atraceLog.if_trace (tRef, T_QUERY))
            atraceLog.log_str (tRef, "getAttributeValue: " + dn + "/" + className +
                    "/" + attributeName, 
                0);

        Debug.log (this, 3, "getAttributeValue: " + dn + "/" + className +
                    "/" + attributeName);

        sysdbDir dir = null;
        sysdbAttr attr = null;
        attrType aType;
    
        /*
         * get a sysdb attribute value given a name space path,
         * class name, and attribute name
         */
        try {
            dir = new sysdbDir(dn);
            attr = new sysdbAttr (dir, className, attributeName);
    
            aType = attr.typeof();
            if (aType == attrType.STR) {
                String s = attr.get(attrType.STR).str();
                return(s);
            }
            else if (aType == attrType.INT32) {
                int i = attr.get(attrType.INT32).int32();
                Integer in = new Integer(i);
                return(in);
            }
            else if (aType == attrType.INT64) {
                long l = attr.get(attrType.INT64).int64();
                Long ln = new Long(l);
                return(ln);
            }
            else if (aType == attrType.BIN) {
                // Binary values are read into a new array of bin_sz bytes.
                attrValue bv = attr.get(attrType.BIN);
                byte[] b = new byte[bv.bin_sz()];
                bv.bin(b);
                return(b);
            }
        }
        catch(Exception e) {
            Debug.reportErr ("ldap", "query", 2, 
			    "getAttributeValue: " + dn + "/" + className + 
			    "/" + attributeName + ": Got exception: " + e.getMessage());
        }
        finally {
            // Handles are released on every path, including the early returns above.
            try {
                if (dir != null) dir.relse();
            }
            catch (sysdbException e) {}
    
            try {
                if (attr != null) attr.relse();
            }
            catch (sysdbException e) {}
        }
    
        return(null);
    }

    /**
     * Gets a LDAP attribute value given a dn and an attribute name
     * @return attribute value or null
     */
    protected Object getLdapAttributeValue (String dn, String attributeName) 
	    throws VMException {

	/*
	 * Get a LDAP attribute value given a dn and an attribute name
	 */
        try {
            // Only the getAttributes call holds the shared lock; the returned attributes are read
            // after it is released.
            Attributes a = null;
            Attribute attr = null;
            synchronized (ctx) {
                a = ctx.getAttributes(dn);
            }
    
            if (a == null)
                return(null);
    
            attr = a.get(attributeName);
            if (attr == null)
                return(null);
    
            // A multi-valued attribute gives only its first value.
            return(attr.get());
        }
        catch (Exception e) {
            // A missing entry or any lookup error becomes VMException, unlike a missing attribute,
            // which returns null.
            throw new VMException ("Error getting attribute: " + attributeName +
			" for dn: " + dn, e);
        }
    }

    /**
	 * Gets an array of priv strings from the local sysdb
	 * given a user ID.
	 * @return array of priv strings
	 */
	protected String[] getPrivilegesForUser (String id)
			throws VMException
	{
		try {
			// Any exception from QueryManager becomes VMException with its cause kept.
			return (QueryManager.getPrivilegesForUser (id));
		}
		catch (Exception e) {
			throw new VMException ("getPrivileagesForUser error", e);
    	}
	}

	protected String[] getPrivilegesForGroup (String id)
    		throws VMException
	{
		try {
			// Group counterpart of getPrivilegesForUser, with the same wrapping.
			return (QueryManager.getPrivilegesForGroup (id));
		}
		catch (Exception e) {
			throw new VMException ("getPrivileagesForGroup error", e);
    	}
	}
}
