/*
 * Registers this library with the database client once, at class load, and hands that handle to
 * every caller of getDBHandle.
 */
package com.cisco.aesop.configapi;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.dbclient.Database;

   /**
     * Handles communication with Database
     **/
public class DbRegister {
    private static DBHandle dbh = null;
    private static Database db = null;

   static {
      try {
        // If register throws, dbh stays null and getDBHandle returns null; the object fetched here
        // is freed right away.
        dbh = Database.register(new DBSetup("configLib", 25));
        db = Database.getObject(dbh);
      } catch (DBException e) {
         System.err.println("DbRegister: database registration failed");
         e.printStackTrace();
         if( db != null )
            db.rollback();
      } finally {
         if( db != null )
            Database.freeObject( db );
      }
   }

   public static DBHandle getDBHandle() {
      return dbh;
   }
}
