package com.cisco.aesop.gui.utilities;

import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;

import java.sql.ResultSet;

/**************************************************************************
aesop - GUI DB Access
**************************************************************************

Purpose
  Maintain the database used by the GUI to store certain pieces of data
  related to the configuration and management of the CUE GUI. 
  This file exposes methods to get and set the values of the database. 

Interface
  getParameter(String param): returns the String parameter "param". 
  setParameter(String param, String value): Set the value of "param" to the
    value of "value". 
*/

public class GUIDBAccess {

    /**
     * Returns "" when no row matches or any error occurs, and null when the stored value is SQL
     * NULL.
     */
    public static String getParameter(String param) {

        DBHandle dbh = DBRegister.getDBHandle(); 
        Database db = null; 
        ResultSet rs = null; 
        // A null param is concatenated as the text null.
        String query = "SELECT value FROM gui_parameters WHERE parameter = '" + quote(param) + "';"; 
        String value = ""; 

        try {
            db = Database.getObject(dbh); 

            rs = db.query(query); 

            if (rs.first()) {
                value = rs.getString("value"); 
            }

        } catch (Exception e) {
            // errors leave the value as found so far
        } finally {
            if (db != null)
                Database.freeObject(db); 
        }
        
        return value; 

    }

    /**
     * Updates first and inserts only when no row was updated; on any error nothing is committed
     * and the failure is silent.
     */
    public static void setParameter(String param, String value) {

        DBHandle dbh = DBRegister.getDBHandle(); 
        Database db = null; 
        String query = "UPDATE gui_parameters SET value = '" + 
                                          quote(value) + 
                                          "' WHERE parameter = '" + 
                                          quote(param) + 
                                          "';"; 

        try {
            db = Database.getObject(dbh); 
        
            // See if this parameter does not exist yet
            if (db.execute(query) == 0) {
                // Create the row
                db.execute("INSERT INTO gui_parameters VALUES ('" + 
                           quote(param) + 
                           "','" + 
                           quote(value) + 
                           "');"); 
            }
            
            // One commit covers either the update or the insert.
            db.commit(); 

        } catch (Exception e) {
            // errors are ignored
        } finally {
            if (db != null)
                Database.freeObject(db); 
        }
    }

    // Doubles single quotes so the text stays inside the SQL string literal
    private static String quote(String text) {
        // For example, it's becomes it''s.
        return text == null ? null : text.replace("'", "''");
    }
}
