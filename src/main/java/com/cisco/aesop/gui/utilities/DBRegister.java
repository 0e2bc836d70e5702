package com.cisco.aesop.gui.utilities;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.AesopSiteHelper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**************************************************************************
aesop - DB Setup
**************************************************************************

Purpose
  Initialize the database with the datastore used by the GUIDBAccess class.

Interface
  getDBHandle(): 
    - returns the handle registered for the GUI parameters. Used by GUIDBAccess. 
*/

class DBRegister {

    static {
        // Runs once when the class loads, so registration and migration happen before any handle
        // is handed out.
        initialize();
    }

    // store a DBHandle so each client does not need to continuously ask for one
    private static DBHandle dbh;

    private static void initialize() {

        try {
            // On failure dbh stays null, the stack trace is printed and migration still runs.
            dbh = Database.register("gui_parameters", 1);
        } catch (DBException dbe) {
            dbe.printStackTrace();
        }

        // Must be run before any clients ask for dbh
        migrate_3_1(); 
    }

    /*
     * The parameters stored in the gui_config table in 3.1 are transferred 
     * to the gui_parameters table.  Upgrading is achieved by transferring 
     * the data into gui_parameters and the site attributes, then dropping 
     * the old gui_config table. 
     */
    private static void migrate_3_1() {
        DBHandle hdl = getDBHandle();
        Database db = null;
        ResultSet rs = null;
        ArrayList param = new ArrayList(); 
        ArrayList value = new ArrayList(); 
        String host = ""; 
        String user = ""; 
        String pass = ""; 
        AesopSite s = null; 

        try {
            db = Database.getObject(hdl);

            // If gui_config table is not there, don't upgrade
            if (!db.query("SELECT tablename FROM pg_tables " + 
                          "WHERE tablename='gui_config';").first()) {
                return; 
            } else {
                // Column 1 is read as the parameter name and column 2 as its value.
                rs = db.query("SELECT * FROM gui_config;"); 
            }

            // Store old parameters into arrays and store into local variables
            while (rs.next()) {
                param.add(rs.getString(1)); 
                value.add(rs.getString(2)); 
            }

            for (int i = 0; i < param.size(); i++) {
                String thisParam = (String)param.get(i); 

                if (thisParam.equals("cahostname")) {
                    host = (String)value.get(i); 
                } else if (thisParam.equals("causername")) {
                    user = (String)value.get(i); 
                } else if (thisParam.equals("capassword")) {
                    pass = (String)value.get(i); 
                }

                // causername and capassword go both to gui_parameters and to the site attributes.
                if (!thisParam.equals("cahostname")) // cahostname only goes to the site attributes
                    db.execute("INSERT INTO gui_parameters VALUES ('" + 
                               ((String)param.get(i)).replaceAll("'", "''") + "','" + 
                               String.valueOf(value.get(i)).replaceAll("'", "''") + "');"); 
            }

            // Committing before the site update keeps the copied rows even if the site update
            // fails; that failure is caught locally, so the old table is still dropped.
            db.commit(); 

            // Store old parameters into site information 
            try {
                s = AesopSiteHelper.getSite("local"); 

                HashMap settings = new HashMap(); 

                // Empty values are left out of the map instead of being written as empty
                // attributes.
                if (host.length() > 0) // Don't populate empty fields
                    settings.put("hostname", host); 

                if (user.length() > 0) 
                    settings.put("webUsername", user); 
            
                if (pass.length() > 0) 
                    settings.put("webPassword", pass); 

                s.setAttributes(settings); 
            } catch (Exception e) {
                // Site lookup or update failed
                e.printStackTrace(); 
            }


            // Drop old table
            db.execute("DROP TABLE gui_config;"); 

            db.commit(); 

        } catch (Exception e) {
            e.printStackTrace(); 
        } finally {
            // The database object is freed on every path, including the early return.
            if (db != null)
                Database.freeObject(db); 
        }


    }

    /**
     * Returns null if registration failed.
     */
    public static DBHandle getDBHandle() {
        return dbh; 
    }
}
