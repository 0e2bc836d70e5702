/*
 * Maps user and group attributes onto sysdb nodes and keeps binary attributes in files. where
 * picks the sysdb node and attribute for a name, and dir picks the users or groups tree from the
 * name's prefix. get, set and keys read and write through UmStoreSysdb. setBinary writes a file
 * under the data folder; for users it also raises the sysdb spokenName flag and, when a directory
 * URL is configured, copies the bytes into an LDAP entry. isLanguageInstalled reads the installed
 * list from /sw/limits.
 */
package com.cisco.aesop.umstore.attributes.store.sysdb;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeName;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Attributes kept in the sysdb nodes of the user or group ("user.x" under /sw/local/users/<id>,
 * "group.x" under /sw/local/groups/<id>); spoken names in files under the data folder.
 */
public class AttributeStoreSysdb implements AttributeStore {
    /** attribute, node, sysdb attribute; any other attribute goes to node Attributes */
    private static final String[][] MAP = {
        { "user.firstName", "Name", "givenName" },
        { "user.lastName", "Name", "surname" },
        { "user.nickName", "Name", "commonName" },
        { "user.displayName", "Name", "displayName" },
        { "group.displayName", "Name", "commonName" },
        { "group.description", "Name", "description" },
        { ".email", "Email", "primaryAddress" },
        { ".epage", "Email", "epageAddress" },
        { ".language", "Language", "preferredLanguage" },
        { ".phoneNumber", "TelephoneNumbers", "primaryExtension" },
        { ".phoneNumberE164", "TelephoneNumbers", "primaryE164Number" },
        { ".faxNumber", "TelephoneNumbers", "faxNumber" },
        { "group.customizable", "Info", "customizable" },
    };

    private static String[] where(AttributeName n) {
        for (int i = 0; i < MAP.length; i++) {
            // The first matching row wins. Rows starting with "." apply to both prefixes; e.g.
            // "user.email" with prefix "user" matches ".email" as "user" + ".email", giving node
            // Email, attribute primaryAddress.
            if (n.name().equals(MAP[i][0]) || n.name().equals(n.prefix() + MAP[i][0])) {
                return new String[] { MAP[i][1], MAP[i][2] };
            }
        }
        // Names with no row land in node Attributes under their own attribute part; e.g.
        // "group.firstName" does not match the "user.firstName" row, so it goes here.
        return new String[] { "Attributes", n.attribute() };
    }

    private static String dir(AttributeName n) {
        // Only the prefix "group" selects the groups tree; any other prefix is treated as a user.
        return n.prefix().equals("group") ? UmStoreSysdb.GROUPS : UmStoreSysdb.USERS;
    }

    /** null when unset or empty */
    public String get(AttributeName n, String key) {
        String[] w = where(n);
        String v = UmStoreSysdb.get(dir(n) + "/" + key, w[0], w[1]);
        // An empty stored value reads as null, so a value set to "" also drops its key from
        // keys().
        return v.length() == 0 ? null : v;
    }

    public void set(AttributeName n, String key, String value) throws AttributeStoreException {
        String[] w = where(n);
        // The key's directory must already exist; set never creates a user or group.
        if (!UmStoreSysdb.isDir(dir(n) + "/" + key)) {
            throw new AttributeStoreException("No " + n.prefix() + " " + key);
        }
        try {
            UmStoreSysdb.set(dir(n) + "/" + key, w[0], w[1], value);
        } catch (sysdbException e) {
            throw new AttributeStoreException("Cannot store " + n + " of " + key + ": " + e.getMessage());
        }
        // changed is called only after the write has succeeded.
        UmStoreSysdb.changed();
    }

    public String[] keys(AttributeName n) {
        ArrayList l = new ArrayList();
        // Every id under the tree is read once through get, so the cost grows with the number of
        // users or groups.
        String[] ids = UmStoreSysdb.dirs(dir(n));
        for (int i = 0; i < ids.length; i++) {
            if (get(n, ids[i]) != null) {
                l.add(ids[i]);
            }
        }
        return (String[])l.toArray(new String[l.size()]);
    }

    public static File file(AttributeName n, String key) {
        // For example, attribute user.spokenName of jdoe is stored at
        // data/um2/user.spokenName/jdoe.wav when aesop.data is unset.
        return new File(System.getProperty("aesop.data", "data"), "um2/" + n.name() + "/" + key + ".wav");
    }

    public byte[] getBinary(AttributeName n, String key) throws AttributeStoreException {
        File f = file(n, key);
        if (!f.exists()) {
            // A missing file means the value is unset and gives null, not an exception.
            return null;
        }
        try {
            try (FileInputStream in = new FileInputStream(f)) {
                return in.readAllBytes();
            }
        } catch (java.io.IOException e) {
            throw new AttributeStoreException("Cannot read " + f + ": " + e.getMessage());
        }
    }

    /**
     * Keeps the bytes in a file, and marks the user's Name spokenName as present.
     */
    public void setBinary(AttributeName n, String key, byte[] value) throws AttributeStoreException {
        File f = file(n, key);
        try {
            // Creates data/um2/<name> on first use, so the FileOutputStream below can open the
            // file.
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(value);
            }
            if (n.prefix().equals("user")) {
                // The file is written before this point, so a failure here or in the LDAP steps
                // leaves the new file in place while the method still throws.
                new sysdbAccess(dir(n) + "/" + key).set("Name", "spokenName", new attrValue(1));
                // the voice mail engine and the entity library read the name from the directory profile
                String url = UmStoreSysdb.get("/sw/local", "SystemProfile", "URL");
                // With no directory URL configured, the method stops after the file and the sysdb
                // flag have been written.
                if (url.length() == 0) return;
                java.util.Hashtable env = new java.util.Hashtable();
                env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
                env.put(javax.naming.Context.PROVIDER_URL, url);
                javax.naming.directory.DirContext ctx = new javax.naming.directory.InitialDirContext(env);
                try {
                    javax.naming.directory.BasicAttributes a = new javax.naming.directory.BasicAttributes("ciscoCCNatWaveFile", value);
                    String dn = "cn=" + key + "-spokenName," + UmStoreSysdb.get("/sw/local", "SystemProfile", "profilesBase");
                    try {
                        // Replacing the attribute on an entry that is already there; if the entry
                        // does not exist, it is created below with objectClass top and cn
                        // <key>-spokenName.
                        ctx.modifyAttributes(dn, javax.naming.directory.DirContext.REPLACE_ATTRIBUTE, a);
                    } catch (javax.naming.NameNotFoundException e) {
                        a.put("objectClass", "top");
                        a.put("cn", key + "-spokenName");
                        ctx.createSubcontext(dn, a);
                    }
                } finally {
                    ctx.close();
                }
            }
        } catch (Exception e) {
            // I/O, sysdb and naming failures all come out as one AttributeStoreException naming
            // the attribute and the key.
            throw new AttributeStoreException("Cannot store " + n + " of " + key + ": " + e.getMessage());
        }
    }

    /** installed when listed in sysdb /sw/limits global installed_languages */
    public boolean isLanguageInstalled(String language) {
        // The list is split on runs of spaces, commas or semicolons, e.g. "en_US, es_ES" gives
        // en_US and es_ES; matching is exact and case-sensitive.
        return Arrays.asList(UmStoreSysdb.get("/sw/limits", "global", "installed_languages")
            .split("[ ,;]+")).contains(language);
    }
}
