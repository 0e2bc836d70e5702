package com.cisco.aesop.sitemanager;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  This class represents manager aspect of Aesop's
 *  config of sites.  Use this ONLY when you want
 *  to do certain operations on a site OTHER THAN related to
 *  attributes of a site.
 */
public class AesopSiteHelper
{
    // Bad db statement/op, mostly runtime exceptions
    public static final int DATABASE_ERROR = 1;

    // Exception code when any of the fields
    // exceeds DB's limit
    public static final int MAX_LENGTH_EXCEEDED = 10;

    // Exception when site limit is exceeded
    public static final int SITE_LIMIT_EXCEEDED = 20;
    
    // Exception when no such site
    public static final int SITE_NOT_FOUND = 21;
    
    // Exception when site already exists
    public static final int SITE_ALREADY_EXISTS = 22;
    
    // Exception when deletion of system site
    public static final int SYSTEM_SITE_DELETE_ERROR = 23;

    /**
     * Use this ONLY if you want to create a new site.
     *
     * @param name The name of the new site.  All fields but name
     * are left at their defaults.
     *
     * @return  The Site object created
     *@throws com.cisco.aesop.sitemanager.SiteException when site limit is reached, site exists or DB Exception
     *@throws com.cisco.aesop.sitemanager.BadSyntaxException if name is bad
     */
    public static AesopSite create(String name) throws SiteException, BadSyntaxException
    {
        // An empty map inserts a row with only the name; the other columns are not set by this
        // call.
        return create(name, new HashMap());
    }

    /**
     * Use this ONLY if you want to create a new site.
     * Accepted keys in the map are:
     *
     * <ul>
     *  <li>description,	String
     *  <li>hostname,	String
     *  <li>webUsername,    String
     *  <li>webPassword,	String
     *  <li>xmlUsername,	String
     *  <li>xmlPassword,    String
     *  <li>paUsername,     String
     *  <li>paPassword,     String
     * </ul>
     *
     * @param name The name of the new site.
     * @param attr Map of attributes to be configured at creation time
     *
     * @return The Site object created
     *@throws com.cisco.aesop.sitemanager.SiteException when site exists, maximum configurable sites
     is reached or DB exception
     *@throws com.cisco.aesop.sitemanager.BadSyntaxException when either site attribute exceeds limits
     */
    public static AesopSite create(String name, HashMap attr) throws SiteException, BadSyntaxException
    {
        Trace.log("Site create(" + name + ")");

        AesopSite obj = null;

        // The count is read before the name is lower-cased and checked, so a database failure is
        // reported even for a bad name.
        int siteCount = AesopDBAccess.getSiteCount();

        // Site names are kept in lower case
        name = name.toLowerCase();

        // check for string length syntax
        checkStringSyntax("name", name);

        // Creation is allowed only while fewer than MAX_SITES rows exist. With exactly MAX_SITES
        // rows, SITE_LIMIT_EXCEEDED is thrown and nothing is inserted.
        if(siteCount < SiteConstants.MAX_SITES) {
            obj = AesopDBAccess.create(name, attr);
        } else {
            Trace.log("Max number of sites (=" + SiteConstants.MAX_SITES + ") already configured");
            throw new SiteException(SITE_LIMIT_EXCEEDED,
                "Max number of sites (=" + SiteConstants.MAX_SITES + ") already configured");
        }
        // The add notification is sent only after the row is created. If sending fails, it is
        // logged and the site stays.
        try {
            sysdbAccess db = new sysdbAccess("/sw/apps/sitemanager");
            try {
                db.set("notification", "add", new attrValue(name));
            } finally {
                db.relse();
            }
        } catch(sysdbException e) {
            Trace.log("sysdbException: " + e.getMessage());
        }
        Trace.log("Exiting create(" + name + ")");
        return obj;
    }

    /**
     * Helper to delete a site. Do NOT use this to remove
     * an attribute; use AesopSite class instead.	
     *
     *  You can NOT remove the default site "local" !
     *
     * @param name The site to remove
     *@throws com.cisco.aesop.sitemanager.SiteException when local is supposed to be deleted or DB exception
     */
    public static void delete(String name) throws SiteException 
    {
        // Lower-casing first means "LOCAL" also hits the guard and matches the stored name.
        name = name.toLowerCase();

        if("local".equals(name)) {
            throw new SiteException(SYSTEM_SITE_DELETE_ERROR,
                "System site local can not be deleted.");
        }
        // If the database delete throws, no delete notification is sent.
        AesopDBAccess.delete(name);
        try {
            sysdbAccess db = new sysdbAccess("/sw/apps/sitemanager");
            try {
                db.set("notification", "delete", new attrValue(name));
            } finally {
                db.relse();
            }
        } catch(sysdbException e) {
            Trace.log("sysdbException: " + e.getMessage());
        }
    }
    
    /**
     * Deletes all sites except for "local"
     *@throws SiteException if the site names can not be read;
     failures deleting a single site are logged
     */
    public static void deleteAllSites() throws SiteException 
    {
        // Names are read once into an array before deleting. The refusal for "local" is skipped
        // quietly; other failures are logged and the loop continues.
        Object [] sites = getAllSiteNames().toArray();
        for (int i = 0 ; i < sites.length; i++) {
            try {
                delete((String)sites[i]);
            } catch(SiteException e) {
                if (e.getErrorCode() != SYSTEM_SITE_DELETE_ERROR)
                    Trace.log("SiteException: " + e.getMessage());
            }
        }
    }

    /**
     * Helper to get all site names on this system.
     *
     * @return ArrayList of site names sorted by name
     *@throws SiteException on DB error
     */
    public static ArrayList getAllSiteNames() throws SiteException 
    {
        return AesopDBAccess.getAllSiteNames();
    }


    /**
     * Helper to get all sites and their info on this system
     *
     * @return ArrayList of AesopSite objects sorted by name
     *@throws SiteException on DB error
     */
    public static ArrayList getAllSites()  throws SiteException 
    {
        return AesopDBAccess.getAllSites();
    }



    /**
     * Use this to search for one target site, specified
     * by its name.
     *
     * @param name  Name of site to find
     * @return AesopSite object
     *@throws SiteException if not found or on DB error
     */
    public static AesopSite getSite(String name) throws SiteException 
    {
        // The name is lower-cased to match how create stored it.
        return AesopDBAccess.getSite(name.toLowerCase());
    }

    /**
     * Use this to get number of sites in DB.  
     *
     * @return (int)  Number of sites
     *@throws SiteException on DB error
     */
    public static int getSiteCount() throws SiteException 
    {
        return AesopDBAccess.getSiteCount();
    }

    /**
     * Method used to check string's length for DB.
     *
     * @return (void) just throws bad syntax exception.
     *@throws BadSyntaxException if the value is too long or a required value is empty
     */
    protected static void checkStringSyntax(String field, String value) throws BadSyntaxException
    {
        // Only the trimmed copy is checked, so leading and trailing spaces never count toward a
        // limit. A null value throws NullPointerException. A field name not listed below passes
        // without a check.
        value = value.trim();
        if( field.equals( "name" )) 
        { 
            // check length.
            if( value.length() > 32 || value.length() == 0) {
                Trace.log("checkStringSyntax(): Exception: Site name should not exceed " +
                            32 + " characters");
                throw new BadSyntaxException( MAX_LENGTH_EXCEEDED,
                        "Site name should not exceed " + 32 + " characters");
            }
        }
        else if( field.equals( "description" )) 
        {
             // check length.
            if( value.length() > 64 ) {
                Trace.log("checkStringSyntax(): Exception: Site description should not exceed " +
                        64 + " characters");
                throw new BadSyntaxException( MAX_LENGTH_EXCEEDED, 
                    "Site description should not exceed " + 64 + " characters");
            }
        }
        else if( field.equals( "hostname" )) 
        {
            // check length.
            if( value.length() > 64 || value.length() == 0 ) {
                Trace.log("checkStringSyntax(): Exception: Site hostname should not exceed " +
                        64 + " characters");
                throw new BadSyntaxException( MAX_LENGTH_EXCEEDED, 
                         "Site hostname should not exceed " + 64 + " characters");
            }
        }
        /* Attributes */
        else if( field.equals( "webUsername" )) 
        {
             // check length.
            if( value.length() > 64 ) {
                Trace.log("checkStringSyntax(): Exception: Site Web username should not exceed " +
                        64 + " characters");
                throw new BadSyntaxException( MAX_LENGTH_EXCEEDED,
                        "Site Web username should not exceed " + 64 + " characters");
            }
        }
        else if( field.equals( "webPassword" )) 
        {
             // check length.
            if( value.length() > 64 ) {
                Trace.log("checkStringSyntax(): Exception: Site Web password" +
                        " should not exceed " + 64 + " characters");
                throw new BadSyntaxException( MAX_LENGTH_EXCEEDED,
                        "Site Web password" +
                        " should not exceed " + 64 + " characters");
            }
        }
        else if( field.equals( "xmlUsername" )) 
        {
             // check length.
            if( value.length() > 64 ) {
                Trace.log("checkStringSyntax(): Exception: Site XML username" +
                        " should not exceed " + 64 + " characters");
                throw new BadSyntaxException( MAX_LENGTH_EXCEEDED, 
                        "Site XML username should not exceed " + 64 + " characters");
            }
        }
        else if( field.equals( "xmlPassword" )) 
        {
             // check length.
            if( value.length() > 64 ) {
                Trace.log("checkStringSyntax(): Exception: Site XML password" +
                        " should not exceed " + 64 + " characters");
                throw new BadSyntaxException( MAX_LENGTH_EXCEEDED,
                        "Site XML password should not exceed " + 64 + " characters");
            }
        }
        else if( field.equals( "paUsername" )) 
        {
             // check length.
            if( value.length() > 64 ) {
                Trace.log("checkStringSyntax(): Exception: Site phone authentication username" +
                        " should not exceed " + 64 + " characters");
                throw new BadSyntaxException( MAX_LENGTH_EXCEEDED,
                        "Site phone authentication username should not exceed " + 64 + " characters");
            }
        }
        else if( field.equals( "paPassword" )) 
        {
             // check length.
            if( value.length() > 64 ) {
                Trace.log("checkStringSyntax(): Exception: Site phone authentication password" +
                        " should not exceed " + 64 + " characters");
                throw new BadSyntaxException( MAX_LENGTH_EXCEEDED,
                        "Site phone authentication password should not exceed " + 64 + " characters");
            }
        }
    }
}
