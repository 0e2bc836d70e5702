package com.cisco.aesop.sitemanager;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

/**
 * Static state set once when the class loads, so the database is registered and MAX_SITES is fixed
 * before any caller gets the handle.
 */
class DBRegister {   
    
    private static DBHandle dbh;

    static {
        //-- Static initialization routine to initialize local database variables.
        initialize();
    }

    /** 
     * Method to register the sitemanager database and read the site limit.  
     */
    private static void initialize() {
        
        //-- Register the sitemanager database.
        DBSetup setup = new DBSetup("sitemanager", 1);

        try {
            // If registration throws, only the stack trace is printed and dbh stays null, so
            // getDBHandle then returns null.
            dbh = Database.register(setup);
        } catch ( DBException e ) {
            e.printStackTrace();
        }

        //-- Determine the max site limit from the platformCapabilities file.
        try {
            sysdbAccess access = new sysdbAccess("/sw/apps/platformCapabilities");
            try {
            // Replaces the default of 1 from SiteConstants; if the read fails the earlier value is
            // kept.
            SiteConstants.MAX_SITES =  access.get("sitemanager", "max_sites", attrType.INT32).int32();
            } finally {
                access.relse();
            }
        } catch (sysdbException e) {
            e.printStackTrace();
        }

       //-- determine if the platform is a CCM by looking at the
       //-- /sw/limits file -- if so, the MAX_SITES value is
       //-- overridden to be 1
       try {
           sysdbAccess access = new sysdbAccess("/sw/limits");
           try {
           String applicationMode = access.get("global", "applicationMode", attrType.STR).str();
           // Runs after the capabilities read so that CCM mode wins over max_sites. Comparing from
           // the literal keeps a null mode from throwing.
           if ("CCM".equals(applicationMode))
           {
               SiteConstants.MAX_SITES = 1;
           }
           } finally {
               access.relse();
           }
       } catch (sysdbException e) {
           e.printStackTrace();
       }
    }
    
    /**
     * Returns the dbie DBHandle with the SiteManager table
     * @return The dbie DBHandle.
     */
    public static DBHandle getDBHandle() {
        return dbh;
    }
}
