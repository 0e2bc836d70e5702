/*
 * Connects to an LDAP directory through JNDI and resolves user and group names against a local
 * configuration tree. The constructor reads connection settings from the local SystemProfile and
 * opens one directory context held in a static field shared by all instances. When no user base
 * was read, it looks the bases up in the directory itself. Searches and attribute reads on that
 * shared context run under the class lock, and searches pour every hit into one table of value
 * lists keyed by attribute id. normalizeDN probes the local tree to qualify short names, and
 * getSpokenNameByDN builds a profile entry name and reads one binary attribute from it.
 */
package com.cisco.aesop.entity.user;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * All state is static, so constructing any instance reconfigures the connection and bases that
 * every other instance sees.
 */
public class LdapAgent implements AesopConstants {

    protected static final int USER_DN = 0;

    protected static final int GROUP_DN = 1;

    protected static final int USER_AND_GROUP_DN = 2;

    private static final int SEARCH_EQUALS = 0;

    private static final int SEARCH_STARTS_WITH = 1;

    private static final int SEARCH_CONTAINS = 2;

    private static final int SEARCH_ENDS_WITH = 3;

    /**
     * Set by the constructor. Every use is guarded by the LdapAgent class lock, and it must not
     * be null when a search runs.
     */
    private static DirContext ctx = null;

    /**
     * Default search base; the constructor replaces it with the SystemProfile Base value when that
     * read is reached and succeeds, and the system profile search runs under it.
     */
    private static String context = "ou=branch123,o=corp.example";

    /**
     * Default provider URL, overwritten from the SystemProfile URL setting and passed to JNDI as
     * PROVIDER_URL.
     */
    private static String ldapProvider = "ldap://localhost:389/";

    private static String contextFactory = "com.netscape.jndi.ldap.LdapContextFactory";

    /**
     * Passed as java.naming.ldap.attributes.binary, which asks the provider to return this
     * attribute as byte[] rather than String; the byte[] cast in getSpokenNameByDN relies on it.
     */
    private static String binaryAttrs = "ciscoCCNatWaveFile";

    /**
     * LDAP base entries for users, groups and profiles. They stay null until set from
     * SystemProfile or, when the user base is still null, from the directory's system profile
     * entry.
     */
    private static String ldapUserBase = null;

    private static String ldapGroupBase = null;

    private static String ldapProfileBase = null;

    /**
     * Local tree prefixes that normalizeDN tests and prepends; each ends in a slash so a bare name
     * appends directly.
     */
    private static String userBase = "/sw/local/users/";

    private static String groupBase = "/sw/local/groups/";

    private static String profileBase = "/sw/local/profiles/";

    /**
     * Only globalUserBase is read, by isGlobalDirectory, and the constructor sets it to null.
     */
    private static String globalUserBase = null;

    private static String globalGroupBase = null;

    private static String globalProfileBase = null;

    private static int searchEntities = 9;

    /**
     * Trace handle looked up once at class load; each trace call below passes it with a T_
     * category and an M_ message id.
     */
    private static int tRef = atraceLog.sysdb_lkup(T_ENTITYMANAGER,
            T_USER_HELPER);

    /**
     * Trace category bits (1, 2, 4, 8) tested with if_trace before each log call.
     */
    private static int T_QUERY = 1;

    private static int T_SEARCH = 2;

    private static int T_SPKNNAME = 4;

    private static int T_INIT = 8;

    /**
     * Message ids for the trace log, distinct values from 1 to 23.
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

    protected LdapAgent() throws Exception {
        sysdbDir rootDir = null;
        try {
            rootDir = new sysdbDir("/sw/local");
            // Order matters: the first read that throws skips every later read, so those fields
            // keep their previous or default values.
            ldapProvider = readProfileStr(rootDir, "URL");
            ldapUserBase = readProfileStr(rootDir, "usersBase");
            ldapGroupBase = readProfileStr(rootDir, "groupsBase");
            ldapProfileBase = readProfileStr(rootDir, "profilesBase");
            context = readProfileStr(rootDir, "Base");
        } catch (Exception e) {
            System.out.println("LdapAgent: init: GotException: "
                    + e.getMessage());
        } finally {
            // The release runs in finally so the handle is freed even when a read throws; a
            // failing release is ignored.
            try {
                if (rootDir != null) {
                    rootDir.relse();
                }
            } catch (sysdbException se) {
                // Cant relse
            }
        }

        try {
            // Initialize LDAP Context
            Hashtable ht = new Hashtable(5, (float) 0.75);
            // The factory and URL make up the JNDI environment; three entries stay under the
            // table's threshold of 5 × 0.75 = 3.75, so no rehash happens.
            ht.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
            ht.put(Context.PROVIDER_URL, ldapProvider);
            ht.put("java.naming.ldap.attributes.binary", binaryAttrs);

            // The context is opened outside the lock, so only the swap into the shared field is
            // serialized.
            DirContext newCtx = new InitialDirContext(ht);
            synchronized (LdapAgent.class) {
                DirContext oldCtx = ctx;
                ctx = newCtx;
                // A context left by an earlier instance is closed after the swap; close errors are
                // ignored so the new context stays in place.
                if (oldCtx != null) {
                    try {
                        oldCtx.close();
                    } catch (Exception ce) {
                        // Cant close
                    }
                }
            }

            // usersBase is read before groupsBase and profilesBase, so a null user base here means
            // this call skipped those two reads as well.
            if (ldapUserBase == null) {
                // get info from LDAP about user and group base
                Hashtable results = doSearch("(objectclass=ciscoCCNocSystemProfile)",
                        null, context);

                Vector attrs;

                // Results pool values from every matching entry, so with several system profile
                // entries elementAt(0) is the first value seen across all of them.
                attrs = (Vector) results.get("ciscoCCNatUserBase");
                if (attrs != null) {
                    ldapUserBase = (String) attrs.elementAt(0);
                }
                attrs = (Vector) results.get("ciscoCCNatGroupBase");
                if (attrs != null) {
                    ldapGroupBase = (String) attrs.elementAt(0);
                }
                attrs = (Vector) results.get("ciscoCCNatProfileBase");
                if (attrs != null) {
                    ldapProfileBase = (String) attrs.elementAt(0);
                }
            }

            // LDAP is accessed directly, so this is not a global directory
            globalUserBase = null;
            globalProfileBase = null;
        } catch (Exception e) {
            // Wraps any context, search or cast failure; by this point the shared ctx may already
            // hold the new context.
            throw new Exception("LDAP setup error", e);

        }

        System.out.println("LdapAgent: init: ldapUserBase: " + ldapUserBase);
        System.out.println("LdapAgent: init: ldapGroupBase: " + ldapGroupBase);
        System.out.println("LdapAgent: init: ldapProfileBase: " + ldapProfileBase);
    }

    /**
     * Reads one string value of a SystemProfile attribute under dir. The attribute handle is
     * released in finally, and any failure propagates to the caller.
     */
    private static String readProfileStr(sysdbDir dir, String name) throws Exception {
        sysdbAttr attr = new sysdbAttr(dir, "SystemProfile", name);
        try {
            return attr.get(attrType.STR).str();
        } finally {
            attr.relse();
        }
    }

    /**
     * Returns false whenever the constructor has nulled globalUserBase, since nothing here assigns
     * it a non-null value.
     */
    protected boolean isGlobalDirectory() {
        return (globalUserBase != null);
    }

    public String getUserNamespace() {
        return userBase;
    }

    public String getGroupNamespace() {
        return groupBase;
    }

    /*
     * Will allow fully qualified dns as well as unqualified dns.
     * An unqualified dn is resolved against the local user and group
     * namespaces; if it can not be found, it is returned unchanged.
     */
    protected static String normalizeDN(String dn) {
        if (atraceLog.if_trace(tRef, T_QUERY)) {
            atraceLog.log_str(tRef, dn, M_NORMALIZE);
        }

        // dn must be non-null because trim dereferences it. Names already under the user or group
        // prefix return without a probe.
        String newDN = dn.trim();
        if (newDN.startsWith(userBase) || newDN.startsWith(groupBase)) {
            return newDN;
        }
        
        String localDN = "";

        // First try relative path unqualified
        if (newDN.startsWith("users/") || newDN.startsWith("groups/")) {
            localDN = "/sw/local/" + newDN;
            sysdbDir rootDir = null;
            try {
                // Opening a sysdbDir serves only as an existence probe, and the handle is released
                // straight after.
                rootDir = new sysdbDir(localDN);
                newDN = localDN;
            } catch (Exception e) {
                // Cant find unqualified: let the caller handle the error
            } finally {
                try {
                    if (rootDir != null) {
                        rootDir.relse();
                    }
                } catch (sysdbException se) {
                    // Cant relse
                }
            }
            return newDN;
        }

        // Try it as an unqualified User DN first
        localDN = userBase + newDN;

        sysdbDir rootDir = null;
        try {
            rootDir = new sysdbDir(localDN);
            // The finally block still releases the probe handle before this value reaches the
            // caller.
            return localDN;
        } catch (Exception e) {
            // Continue: try as group
        } finally {
            try {
                if (rootDir != null) {
                    rootDir.relse();
                }
            } catch (sysdbException se) {
                // Cant relse
            }
        }

        // Then as an unqualified Group DN
        rootDir = null;
        localDN = groupBase + newDN;
        try {
            rootDir = new sysdbDir(localDN);
            return localDN;
        } catch (Exception e) {
            // Continue: not found in the local system
        } finally {
            try {
                if (rootDir != null) {
                    rootDir.relse();
                }
            } catch (sysdbException se) {
                // Cant relse
            }
        }

        // A name found nowhere locally, such as an LDAP DN 'cn=x,ou=y', comes back trimmed but
        // otherwise unchanged.
        return newDN;
    }
    
    /*
     * Get the spoken name of a user or group identified by the distinguished name
     */
    public byte[] getSpokenNameByDN(String dn) throws Exception {
        
        // Making the spoken name profile DN
        String pfDN = dn.substring(dn.lastIndexOf("/") + 1);

        // The suffix goes before the first comma so it stays in the first RDN value.
        // '/sw/local/users/agent1' gives 'cn=agent1-spokenName,' plus the profile base, and
        // 'cn=agent1,ou=p' becomes 'cn=agent1-spokenName,ou=p'.
        int comma = pfDN.indexOf(",");
        pfDN = (comma == -1) ? pfDN + "-spokenName"
                : pfDN.substring(0, comma) + "-spokenName" + pfDN.substring(comma);
        String construct = (pfDN.startsWith("cn=")) ? "" : "cn=";
        construct += pfDN;
        // Add the dn if it is not fully qualified
        if (pfDN.indexOf(",") == -1) {
            construct += "," + ldapProfileBase;
        }
        pfDN = construct;
        
        if (atraceLog.if_trace(tRef, T_SPKNNAME)) {
            atraceLog.log_str(tRef, pfDN, M_NAMEBYDN);
        }

        // Yields null when the entry lacks the attribute; a missing entry throws from
        // getLdapAttributeValue.
        return (byte[]) getLdapAttributeValue(pfDN, "ciscoCCNatWaveFile");
    }
    
    /*
     * Get the ldap attribute value
     */
    protected Object getLdapAttributeValue(String dn, String attrName)
            throws Exception {
        try {
            Attributes attrs;
            synchronized (LdapAgent.class) {
                // Only the directory read holds the class lock; the attribute is picked from the
                // returned Attributes afterwards.
                attrs = ctx.getAttributes(dn);
            }
            if (attrs == null)
                return null;

            Attribute attribute = attrs.get(attrName);
            if (attribute == null)
                return null;

            // Attribute.get() gives the first value only, so further values of a multi-valued
            // attribute are dropped.
            return attribute.get();

        } catch (Exception e) {
            // Every failure, including a missing entry or a null shared context, is rethrown with
            // the attribute name and DN in the message.
            throw new Exception("Error getting attribute: " + attrName
                    + " for dn: " + dn, e);
        }
    }

    /*
     * Allows carrying out LDAP searches on any arbitrary baseDN
     */
    private Hashtable doSearch(DirContext ctxLDAP, String ldapFilter,
            String[] returnAttrs, String baseDN) throws Exception {

        SearchControls searchCtls = new SearchControls();
        // Subtree scope covers the base entry and everything below it, and a null returnAttrs
        // requests all attributes.
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchCtls.setReturningAttributes(returnAttrs);

        try {
            if (atraceLog.if_trace(tRef, T_SEARCH)) {
                atraceLog.log_str(tRef, ldapFilter, M_LDAPFILTER);
            }

            // Uses the caller's context without the class lock, so the caller is responsible for
            // any concurrent use of it.
            NamingEnumeration results = ctxLDAP.search(baseDN, ldapFilter,
                    searchCtls);
            return processResults(results, baseDN);
        } catch (Exception e) {
            System.out.println("LdapAgent: doSearch: gotException: "
                    + e.getMessage());
            e.printStackTrace();

            throw new Exception("Error accessing LDAP info: ", e);
        }
    }

    /*
     * Allows carrying out LDAP searches using the shared context
     */
    private static Hashtable doSearch(String ldapFilter, String[] returnAttrs,
            String baseDN) throws Exception {

        SearchControls searchCtls = new SearchControls();
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchCtls.setReturningAttributes(returnAttrs);

        // Searches on the shared context are serialized, and the results are fully read before the
        // lock is released. The search fails if no instance has been constructed.
        synchronized (LdapAgent.class) {
            try {
                if (atraceLog.if_trace(tRef, T_SEARCH)) {
                    atraceLog.log_str(tRef, ldapFilter, M_LDAPFILTER);
                }

                NamingEnumeration results = ctx.search(baseDN, ldapFilter,
                        searchCtls);

                Hashtable searchResults = processResults(results, baseDN);
                return searchResults;
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("Error accessing LDAP info: ", e);
            }
        }
    }

    // Collects the DNs and attribute values of all results, keyed by attribute id
    private static Hashtable processResults(NamingEnumeration results,
            String baseDN) throws Exception {
        // Key 'dn' maps to a Vector of entry names, and each attribute id maps to one Vector
        // pooled across all entries, so per-entry grouping is lost. For example, two hits each
        // with one 'mail' value give 'dn' → [dn1, dn2] and 'mail' → [m1, m2].
        Hashtable hash = new Hashtable();

        try {
            // A null or empty enumeration yields an empty table with no 'dn' key, so callers' get
            // calls return null.
            if (results == null
                    || (results != null && !results.hasMore())) {
                if (atraceLog.if_trace(tRef, T_SEARCH)) {
                    atraceLog.log(tRef, M_NORESULTS);
                }
                return hash;
            }

            while (results != null && results.hasMore()) {
                SearchResult si = (SearchResult) results.next();

                String dn = si.getName();

                // Relative names are made absolute by appending the search base, so 'cn=a' under
                // 'o=x' becomes 'cn=a,o=x'.
                if (si.isRelative()) {
                    dn = dn + "," + baseDN;
                }

                if (atraceLog.if_trace(tRef, T_SEARCH)) {
                    atraceLog.log_str(tRef, dn, M_LDAPDN);
                }

                Vector dns = (Vector) hash.get("dn");
                if (dns == null) {
                    dns = new Vector();
                }

                dns.add(dn);

                hash.put("dn", dns);

                Attributes attrs = si.getAttributes();
                if (attrs != null) {
                    NamingEnumeration ae = attrs.getAll();

                    while (ae.hasMoreElements()) {
                        Attribute attr = (Attribute) ae.next();
                        String id = attr.getID();
                        if (atraceLog.if_trace(tRef, T_SEARCH)) {
                            atraceLog.log_str(tRef, id, M_LDAPATTR);
                        }
                        Vector values = (Vector) hash.get(id);

                        if (values == null) {
                            values = new Vector();
                        }

                        Enumeration attrVals = attr.getAll();

                        // Values are stored as JNDI returns them, String or byte[] for binary
                        // attributes.
                        while (attrVals.hasMoreElements()) {
                            values.add(attrVals.nextElement());
                        }

                        hash.put(id, values);
                    }
                }
            }

            return hash;
        } catch (Exception e) {
            // Any failure while reading the enumeration discards the partial table and is rethrown
            // wrapped.
            throw new Exception("Error accessing LDAP user and group info: ", e);
        }
    }
}
