/*
 * Static helpers turn site operations into SQL statements on the site table. Each one borrows a
 * Database object from the handle that DBRegister supplies, runs its statement, and hands the
 * object back with Database.freeObject in a finally block. Writes commit on success and roll back
 * on DBException. Every failure reaches the caller as a SiteException carrying a code from
 * AesopSiteHelper. The create method calls AesopSite.setAttributes, which calls back into
 * setAttributes here, so the row is inserted and committed before any attribute columns are
 * updated.
 */
package com.cisco.aesop.sitemanager;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.dbclient.Utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  Only AesopSite class should
 *  use this.  Handles DB access for sites
 */
class AesopDBAccess 
{
    /*
     * Use this to create a site.
     */
    protected static final AesopSite create(String name, HashMap attr) throws SiteException, BadSyntaxException
    {
        Trace.log("AesopDBAccess create(" + name + ")");

        ResultSet rs = null;

        // Get database handle
        DBHandle dbh = DBRegister.getDBHandle();

        Database db = null;

        // With a single value, the database fills only the first column of site and gives the
        // other columns their defaults; description, hostname and credentials are written later by
        // an UPDATE.
        String insertsql = "INSERT INTO site VALUES ('" + Utils.parseAndEscape( name ) + "');";
 
        try {
            db = Database.getObject(dbh);
            db.execute(insertsql);
            db.commit(); 
            // The object is freed and set to null before setAttributes runs. The finally block
            // then does not free it a second time, and the later UPDATE borrows its own Database
            // object.
            Database.freeObject(db);
            db = null;
            // If setAttributes throws BadSyntaxException or SiteException, the insert is already
            // committed, so the row stays and the exception reaches the caller.
            AesopSite obj = new AesopSite(name);
            obj.setAttributes(attr);
            return obj;
        } catch (DBException e) {
            if ( db != null ) 
                db.rollback();
            Trace.log( "DBException: " + e.getMessage() );
            // A duplicate is detected by matching the database's unique-constraint error text.
            // Inserting an existing name therefore gives SITE_ALREADY_EXISTS, and any other
            // message gives DATABASE_ERROR.
            if( e.getMessage().indexOf( "duplicate key value violates unique constraint") == -1 )
                throw new SiteException(AesopSiteHelper.DATABASE_ERROR, e.getMessage());
            else
                throw new SiteException(AesopSiteHelper.SITE_ALREADY_EXISTS, "Site " + name + " already exists");
        } finally {
            if (db != null) Database.freeObject(db);
        }
    }

    /*
     * use this to delete an entire site.
     */
    protected static void delete(String name) throws SiteException
    {
        // Get database handle
        DBHandle dbh = DBRegister.getDBHandle();

        Database db = null;
        // A name that matches no row deletes nothing and raises no error.
        String deletesql = "DELETE FROM site WHERE " + " name = '" + Utils.parseAndEscape( name ) + "';";
 
        try {
            db = Database.getObject(dbh);
            db.execute(deletesql);
            db.commit(); 
        } catch (DBException e) {
            if ( db != null )
                db.rollback();
            Trace.log( "DBException: " + e.getMessage() );
            throw new SiteException(AesopSiteHelper.DATABASE_ERROR, e.getMessage());
        } finally {
            if (db != null) Database.freeObject(db);
        }
    }

    /*
     * Use this to get a list of all site names on this system.
     */
    protected static ArrayList getAllSiteNames() throws SiteException
    {
        // Get database handle
        DBHandle dbh = DBRegister.getDBHandle();

        Database db = null;
        ResultSet rs = null;
        String getAllSitesSql = "SELECT name FROM site order by name asc;";
        String siteName;
        ArrayList<String> sites = new ArrayList<String>();
 
        Trace.log( "Entering getAllSiteNames()" );
        try {
            db = Database.getObject(dbh);
            // A new ResultSet is positioned before the first row, so the while loop reads every
            // row and leaves the list empty when the table has none.
            rs = db.query(getAllSitesSql);
                
            // if there's no site,  
            // return the empty list
            while(rs.next()) {
                // Names are added in the ascending order produced by the query's ORDER BY.
                siteName = rs.getString( "name" );

                sites.add( siteName );
            }
            rs.close();
        } catch(Exception e) {
            Trace.log( "getAllSiteNames(): " + e.getClass().getName() + e.getMessage() );
            throw new SiteException (AesopSiteHelper.DATABASE_ERROR,
                    e.getClass().getName() + ": " + e.getMessage());
        } finally {
            if (db != null) Database.freeObject(db);
        }
        return sites;
    }

    /*
     * Use this to get a list of ALL sites and their information
     * configured on this system.
     */
    protected static ArrayList getAllSites() throws SiteException
    {
        // Get database handle
        DBHandle dbh = DBRegister.getDBHandle();

        Database db = null;
        ResultSet rs = null;
        String getAllSitesSql = "SELECT name, description, hostname, webCredentials, xmlCredentials, paCredentials FROM site order by name asc;";
        AesopSite site;
        ArrayList<AesopSite> sites = new ArrayList<AesopSite>();
 
        Trace.log( "Entering getAllSites()" );
        try {
            db = Database.getObject(dbh);
            rs = db.query(getAllSitesSql);
                
            // if there's no site, the empty list is returned
            if(rs.first()) {
                do {
                    // The constructor decodes each credential column into a username and password.
                    // When decoding throws, those fields stay empty strings and no error is
                    // raised.
                    site = new AesopSite(rs.getString( "name" ),
                            rs.getString("description"),
                            rs.getString("hostname"),
                            rs.getString("webCredentials"),
                            rs.getString("xmlCredentials"),
                            rs.getString("paCredentials"));
                    sites.add(site);
                    Trace.log("getAllSites(): Got site: " + site.getName());
                } while(rs.next());
                rs.close();
            } // end if
        } catch(Exception e) {
            Trace.log( "getAllSites(): " + e.getClass().getName() + e.getMessage() );
            throw new SiteException (AesopSiteHelper.DATABASE_ERROR,
                    e.getClass().getName() + ": " + e.getMessage());
        } finally {
            if (db != null) Database.freeObject(db);
        }

        return sites;
    }

    /*
     * Use this to get info for one and only site
     * by name.
     */
    protected static AesopSite getSite(String sitename) throws SiteException
    {
        Trace.log( "Entering getSite(" + sitename + ")" );
        AesopSite site;

        // Get database handle
        DBHandle dbh = DBRegister.getDBHandle();

        Database db = null;
        ResultSet rs = null;
        String getSiteSql = "SELECT description, hostname, webCredentials, xmlCredentials, paCredentials FROM site WHERE " +
                             "name = '" + Utils.parseAndEscape( sitename ) + "';";
 
        try {
            db = Database.getObject(dbh);
            rs = db.query(getSiteSql);
                
            // Only the first matching row is read. The caller's name string is stored as given;
            // AesopSiteHelper.getSite lowercases it before calling.
            if(rs.first()) {
                site = new AesopSite(sitename,
                        rs.getString("description"),
                        rs.getString("hostname"),
                        rs.getString("webCredentials"),
                        rs.getString("xmlCredentials"),
                        rs.getString("paCredentials"));
                Trace.log("getSite(): Got site");
                rs.close();
            } else { // no such site
                Trace.log("getSite(): No result");
                throw new SiteException(AesopSiteHelper.SITE_NOT_FOUND,
                        "No such site on this system: " + sitename);
            } // end if
        } catch(SiteException e) {
            // SiteException is rethrown unchanged so that SITE_NOT_FOUND is not rewrapped as
            // DATABASE_ERROR by the generic catch below.
            throw e;
        } catch(Exception e) {
            Trace.log("getSite(): " + e.getClass().getName() + ": " + e.getMessage());
            throw new SiteException (AesopSiteHelper.DATABASE_ERROR,
                    e.getClass().getName() + ": " + e.getMessage());
        } finally {
            if (db != null) Database.freeObject(db);
        }

        return site;
    }

    /**
     * Builds one UPDATE from whichever of the five column keys are present in attr, and ignores
     * any other keys such as webUsername. The first key found starts the statement and later ones
     * add ", column = 'value'". For example, {hostname: "h1", webCredentials: "abc"} on site "x"
     * gives UPDATE site SET hostname = 'h1', webCredentials = 'abc' WHERE name = 'x';
     */
    protected static void setAttributes(String name, HashMap attr) throws SiteException
    {
        Trace.log("Entering setAttributes()");
        String sql = "";

        // Get database handle
        DBHandle dbh = DBRegister.getDBHandle();

        Database db = null;

        String value = "";
        int counter = 1;
        if(attr.containsKey("description")) {
            // Any value that is not a String makes the cast throw ClassCastException before any
            // database work starts.
            value = (String)attr.get("description");
            value = Utils.parseAndEscape( value );

            if( !sql.equals("")) sql += ", description = '" + value + "'";
            else sql = "UPDATE site SET description = '" + value + "'";
        }

        if(attr.containsKey("hostname")) {
            value = (String)attr.get("hostname");
            value = Utils.parseAndEscape( value );

            if( !sql.equals("")) sql += ", hostname = '" + value + "'";
            else sql = "UPDATE site SET hostname = '" + value + "'";
        }

        if(attr.containsKey("webCredentials")) {
            value = (String)attr.get("webCredentials");

            if( !sql.equals("")) sql += ", webCredentials = '" + value + "'";
            else sql = "UPDATE site SET webCredentials = '" + value + "'";
        }
        
        if(attr.containsKey("xmlCredentials")) {
            value = (String)attr.get("xmlCredentials");

            if( !sql.equals("")) sql += ", xmlCredentials = '" + value + "'";
            else sql = "UPDATE site SET xmlCredentials = '" + value + "'";
        }
        
        if(attr.containsKey("paCredentials")) {
            value = (String)attr.get("paCredentials");

            if( !sql.equals("")) sql += ", paCredentials = '" + value + "'";
            else sql = "UPDATE site SET paCredentials = '" + value + "'";
        }
        // An empty map, or one holding none of the five column keys, returns without opening a
        // database connection.
        if (sql.equals("")) {
            // Nothing to update
            // No need to flag an error here
            Trace.log("Exiting setAttributes()");
            return ;
        }


        // The WHERE clause is added only once at least one assignment exists. If no row has this
        // name, the update changes nothing and raises no error.
        sql += " WHERE name = '" + Utils.parseAndEscape( name ) + "';";

        try {
            db = Database.getObject(dbh);
            db.execute(sql);
            db.commit(); 
        } catch (DBException e) {
            if ( db != null )
                db.rollback();
            Trace.log( "DBException: " + e.getMessage() );
            throw new SiteException(AesopSiteHelper.DATABASE_ERROR, e.getMessage());
        } finally {
            if (db != null) Database.freeObject(db);
        }
        Trace.log("Exiting setAttributes()");
    }

    /*
     * Get number of sites
     */
    protected static int getSiteCount() throws SiteException
    {
        Trace.log("Entering getSiteCount()");
        // Get database handle
        DBHandle dbh = DBRegister.getDBHandle();

        Database db = null;
        ResultSet rs = null;
        // count(*) returns exactly one row, even on an empty table, where the value is 0.
        String sql = "SELECT count(*) FROM site;";
        int siteCount = 0 ;
 
        try {
            db = Database.getObject(dbh);
            rs = db.query(sql);
                
            if(rs.first()) {
                // The value is read by the column label "count", which is the label the database
                // gives to an unaliased count(*). If no row comes back, siteCount keeps its
                // starting value of 0.
                siteCount = rs.getInt("count");
            }
        } catch(Exception e) {
            Trace.log( e.getClass().getName() + e.getMessage() );
            throw new SiteException (AesopSiteHelper.DATABASE_ERROR,
                                   e.getMessage());
        } finally {
            if (db != null) Database.freeObject(db);
        }
        Trace.log("Exiting getSiteCount() " + siteCount);
        return siteCount;
    }
}
