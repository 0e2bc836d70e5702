/*
 * Starts the configuration service and gives static helpers for the system_config,
 * fax_print_numbers and fax_inbound_gateways tables. The constructor waits for APP_SERV_DONE and
 * migrates SMTP settings left over from a restore. It then starts the SMTP and fax sysdb
 * providers, announces APP_ONLINE and never returns. Each helper follows the same pattern: it
 * takes the shared handle from DbRegister, borrows a Database object, runs its statements, commits
 * and frees the object in a finally block. Any failure is rethrown as a ConfigManagerException
 * with code INTERNAL_ERROR, and debug tracing is gated on the T_DBG bit of traceHandle.
 */
package com.cisco.aesop.configapi;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;
import com.cisco.aesop.startup.StartupSync;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;

public class ConfigAPI {

  
  /**
   * Trace ids are resolved by name through atraceLog; T_CFGAPI and T_DB together select
   * traceHandle below.
   */
  public static final int T_CFGAPI = atraceLog.id("capi");
   public static final int T_SMTP  = atraceLog.id("smtp");
   public static final int T_RTBL  = atraceLog.id("rtbl");
   public static final int T_DB    = atraceLog.id("database");
   /**
    * Level bit tested by every if_trace call here, so each debug string is built only when this
    * bit is enabled for traceHandle.
    */
   protected static int T_DBG = 0x01;


  /**
   * Used only by the constructor, first to wait for servicestart and then to announce that this
   * component is online.
   */
  private StartupSync    startup  = new StartupSync("configapi");
  private static ErrReport err     = new ErrReport("configapi");
  /**
   * Looked up once, when the class loads, and shared by every static helper's trace output.
   */
  private static int traceHandle = atraceLog.sysdb_lkup(T_CFGAPI,T_DB);

    /**
     * Every message goes to the shared reporter with the same fixed category pair; only the text
     * and severity vary.
     */
    private static void logMsg(String s, ESev sev) {
	err.reportErr("miscellaneous",
		      "debug",
		      sev,
		      s);
	
    }

    /**
     * Escapes single quotes so a value can be embedded in an SQL string literal.
     */
    private static String sqlQuote(String value) {
        // Doubling a quote keeps it inside the literal, e.g. O'Brien becomes O''Brien. A null
        // stays null, and concatenation then writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }


  /**
   * This is the configapi Main class.  It will :
   * <ul>
   * <li> Wait for startup of other infrastructure components (servicestart, database)
   * <li> Launch SMTP and Fax sysdbNode providers
   * <li> Drop into a continuous sleep.
   * </ul>
   */
  public ConfigAPI() {
    logMsg("ConfigAPI::Execution started", ESev.INFO);
    
    //Wait for servicestart and database to arrive online
    try {
      // An interrupt here is only logged, so startup goes on to launch the providers without the
      // wait having completed.
      startup.waitfor(StartupSync.APP_SERV_DONE);
    } catch (InterruptedException e) {
      logMsg("ConfigAPI::Wait for serv done interrupted: "+e, ESev.ERROR);
    }

    //Launch Smtp and Fax sysdb providers
    logMsg("ConfigAPI::Launching sysdb providers", ESev.INFO);
    // The migration runs before the providers are built; if one constructor throws, the ones after
    // it are skipped, but the service still goes online.
    try {
      moveSmtpConfig();
      new SmtpSysdbNode();
      new FaxSysdbNode();  
    } catch (Exception e) {
      logMsg("ConfigAPI::Launching sysdb providers failed: "+e, ESev.ERROR);
    }
    
    
    logMsg("ConfigAPI::Startup arrived online", ESev.INFO);
    // Announced whether or not the providers started.
    startup.arrived(StartupSync.APP_ONLINE);
        
    // Keeps the constructor from ever returning; an interrupt just starts another sleep.
    for(;;) {
      try {
	Thread.sleep(1000000000);
      } catch (InterruptedException e) {
	continue;
      }
    }
  }


    /** 
     * Method to store a Database/System Attribute and its Value
     */
    public static void setDBParameter(String attribute,String value) throws ConfigManagerException {
        
        int error = 0;
        
	if (atraceLog.if_trace(traceHandle,T_DBG))
	    atraceLog.log_str(traceHandle,getString()+": setDBAttribute(): Attribute: " +
			      attribute + ",Value: " + value,0);            
	// Upsert keyed on parameter. For example, setting smtpport_1 to 25 first runs the update, and
	// if that touches no row, inserts ('smtpport_1','25'). Both statements share one commit.
	String query = "update system_config set value='" + sqlQuote(value) + "' where parameter='" + sqlQuote(attribute) + "';";
        
        DBHandle dbLoginHandle = DbRegister.getDBHandle();
            
        Database db = null;
        try {
            db = Database.getObject(dbLoginHandle);
            // The return value is read as the count of updated rows; zero means the parameter has
            // no row yet.
            error = db.execute(query);
            if (error == 0) {
                query = "insert into system_config values('" + sqlQuote(attribute) + "','" + sqlQuote(value) + "');";
                db.execute(query);
            }
	    // Logs whichever statement ran last: the insert if it ran, otherwise the update.
	    if (atraceLog.if_trace(traceHandle,T_DBG))
		atraceLog.log_str(traceHandle,getString()+": setDBAttribute(): query: " +
				  query,0);            
            db.commit();
        } catch (DBException e) {
	    if (atraceLog.if_trace(traceHandle,T_DBG))
		atraceLog.log_str(traceHandle,getString()+": setDBAttribute(): Exception: "+e,0);            
            // db is still null if getObject itself threw, so there is nothing to roll back.
            if( db != null )
                db.rollback();
            // Only the message of the database error is carried into the new exception.
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR,e.getMessage());
        } finally {
            // Runs on success and failure alike, so the borrowed object is always handed back.
            if( db != null )
                Database.freeObject( db );
        }
        
    }
    
    /**
     * Method to get the Value of a Database/System Attribute
     */
    public static String getDBParameter(String parameter) throws ConfigManagerException {
        
        // The result stays null when the query yields no result set or no matching row; if several
        // rows match, the first is returned.
        String ret = null;
        DBHandle dbLoginHandle = DbRegister.getDBHandle();
        Database db = null;
        
        try {
            db = Database.getObject(dbLoginHandle);
            String query = "SELECT value FROM system_config where parameter='"+sqlQuote(parameter)+"';";
	    if (atraceLog.if_trace(traceHandle,T_DBG))
		atraceLog.log_str(traceHandle,getString()+": getAttributes(): query: " +
				  query,0);            
            ResultSet rs = db.query(query);
            if (rs != null && rs.first()) {
                ret = rs.getString("value");
            }
        } catch (Exception e) {
	    if (atraceLog.if_trace(traceHandle,T_DBG))
		atraceLog.log_str(traceHandle,getString()+": getAttributes(): Exception: "+e,0);
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR,e.getMessage());
        } finally {
            if (db != null) {
                Database.freeObject(db);
            }
        }
        return ret;
    }
    
    
    static void setFaxPrintNumber(String siteName, String a_printNumber) throws ConfigManagerException {
        // An empty number means remove the site's entry. A null number throws NullPointerException
        // here, before any database work.
        if (a_printNumber.length() == 0){
            deleteFaxPrintNumber(siteName);
            return;
        }   
        DBHandle dbLoginHandle = DbRegister.getDBHandle();
        Database db = null;
        int numItems = 0;
        // Same update-then-insert pattern as setDBParameter, keyed on siteName.
        String query = "update fax_print_numbers set printNumber = '" + sqlQuote(a_printNumber) + "' where siteName = '" + sqlQuote(siteName) + "';";
        
        try {
            db = Database.getObject(dbLoginHandle);
            numItems = db.execute(query);
            if (numItems == 0) {
                query = "insert into fax_print_numbers values ('" + sqlQuote(siteName) + "','" + sqlQuote(a_printNumber) + "');";
                db.execute(query);
            }
            db.commit();
        } catch (Exception e) {
	    if (atraceLog.if_trace(traceHandle,T_DBG)){
		atraceLog.log_str(traceHandle,getString()+": setFaxPrintNumber(): Exception: "+e,0);
            }
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR,e.getMessage());
        } finally {
            if( db != null )
                Database.freeObject( db );
        }
        
    }

    /**
     * Builds one FaxPrintNumber per row, in the order the query returns them; an empty table gives
     * an empty list.
     */
    static ArrayList getFaxPrintNumbers() throws ConfigManagerException {
        DBHandle dbLoginHandle = DbRegister.getDBHandle();
            
        Database db = null;
        String query = "select * from fax_print_numbers;";
        ArrayList ret = new ArrayList();
        try {
            db = Database.getObject(dbLoginHandle);
            ResultSet rs = db.query(query);
            while (rs.next()) {
                ret.add(new FaxPrintNumber(rs.getString("siteName"), rs.getString("printNumber")));
            }

        } catch (Exception e) {
	    if (atraceLog.if_trace(traceHandle,T_DBG))
		atraceLog.log_str(traceHandle,getString()+": getFaxPrintNumbers(): Exception: "+e,0);            
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR,e.getMessage());
        } finally {
            if( db != null )
                Database.freeObject( db );
        }
        return ret;

    }

    /**
     * Deleting a site that has no row is not an error; the affected-row count is ignored.
     */
    static void deleteFaxPrintNumber(String a_siteName) throws ConfigManagerException{
        DBHandle dbLoginHandle = DbRegister.getDBHandle();
        Database db = null;
        String query = "delete from fax_print_numbers where siteName = '" + sqlQuote(a_siteName) + "';";
        ArrayList ret = new ArrayList();
        try {
            db = Database.getObject(dbLoginHandle);
            int result = db.execute(query);
            db.commit();

        } catch (Exception e) {
	    if (atraceLog.if_trace(traceHandle,T_DBG)){
		atraceLog.log_str(traceHandle,getString()+": deleteFaxPrintNumber(): Exception: "+e,0);
            }
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR,e.getMessage());
        } finally {
            if( db != null )
                Database.freeObject( db );
        }

    }

    /**
     * Returns the hostname column of every row as a String, or an empty list when the table is
     * empty.
     */
    static ArrayList getFaxInboundGateways() throws ConfigManagerException {
        DBHandle dbLoginHandle = DbRegister.getDBHandle();
            
        Database db = null;
        String query = "select * from fax_inbound_gateways;";
        ArrayList ret = new ArrayList();
        try {
            db = Database.getObject(dbLoginHandle);
            ResultSet rs = db.query(query);
            while (rs.next()) {
                 ret.add(rs.getString("hostname"));
            }

        } catch (Exception e) {
	    if (atraceLog.if_trace(traceHandle,T_DBG)){
		atraceLog.log_str(traceHandle,getString()+": getFaxInboundGateways(): Exception: "+e,0);            
            }
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR,e.getMessage());
        } finally {
            if( db != null )
                Database.freeObject( db );
        }
        return ret;
    }

    /**
     * Issues a single insert with no existence check first.
     */
    static void addFaxInboundGateway(String a_hostname) throws ConfigManagerException {
        DBHandle dbLoginHandle = DbRegister.getDBHandle();
        Database db = null;
        String query = "insert into fax_inbound_gateways values ('" + sqlQuote(a_hostname) + "');";
        
        try {
            db = Database.getObject(dbLoginHandle);
            int numItems = db.execute(query);
            db.commit();
        } catch (Exception e) {
	    if (atraceLog.if_trace(traceHandle,T_DBG))
		atraceLog.log_str(traceHandle,getString()+": addFaxInboundGateway(): Exception: "+e,0);            
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR,e.getMessage());
        } finally {
            if( db != null )
                Database.freeObject( db );
        }
    }
    
    /**
     * A hostname with no matching row deletes nothing and raises no error.
     */
    static void deleteFaxInboundGateway(String a_hostname) throws ConfigManagerException{
        DBHandle dbLoginHandle = DbRegister.getDBHandle();
        Database db = null;
        String query = "delete from fax_inbound_gateways where hostname = '" + sqlQuote(a_hostname) + "';";
        ArrayList ret = new ArrayList();
        
        try {
            db = Database.getObject(dbLoginHandle);
            int result = db.execute(query);
            db.commit();

        } catch (Exception e) {
	    if (atraceLog.if_trace(traceHandle,T_DBG)){
		atraceLog.log_str(traceHandle,getString()+": deleteFaxInboundGateway(): Exception: "+e,0);            
            }
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR,e.getMessage());
        } finally {
            if( db != null )
                Database.freeObject( db );
        }
    }

    

    /**
     * After a restore, moves the SMTP settings from the sysparam table
     * into system_config and drops the old sysparam columns.
     */
    private void moveSmtpConfig() throws ConfigManagerException {
        DBHandle dbLoginHandle = DbRegister.getDBHandle();
        
        Database db = null;
        try {

            boolean fileExists = false;
            // Migration runs only when this marker file exists; otherwise it returns before any
            // database object is borrowed.
            File temp = new File("/.restore_done");
            if (temp != null) {
                fileExists = temp.exists();
            }
            if (!fileExists) {
                return;
            }
	    
            db = Database.getObject(dbLoginHandle);

            // Reads element 1 of each array column from the first sysparam row; the values are
            // stored under keys ending in _1.
            String query = "select smtpserver[1], smtpport[1], smtpauthreqd[1], smtpcredentials[1] from sysparam;";
	    
	    if (atraceLog.if_trace(traceHandle,T_DBG))
		atraceLog.log_str(traceHandle,getString()+": getAttributes(): query: " +
				  query,0);            
            ResultSet rs = db.query(query);
            
            if (rs != null && rs.first()) {
                String smtpserver = rs.getString("smtpserver");
                String smtpport  = rs.getString("smtpport");
                boolean smtpauth = rs.getBoolean("smtpauthreqd");
                String credentials = rs.getString("smtpcredentials");
                String query1 = null;
                // Null or empty server, port and credentials are skipped rather than stored as
                // blank rows.
                if(smtpserver != null && smtpserver.length() != 0){
                    query1 = "insert into system_config values('smtpserver_1','" + sqlQuote(smtpserver) + "');" ;
                    db.execute(query1);
                }
                if(smtpport != null && smtpport.length() != 0){
                    query1 = "insert into system_config values('smtpport_1','" + sqlQuote(smtpport) + "');";
                    db.execute(query1);
                }
                if(credentials != null && credentials.length() != 0){
                    query1 = "insert into system_config values('smtpcredentials_1','" + sqlQuote(credentials) + "');";
                    db.execute(query1);
                }
                // Always written: getBoolean yields false for an SQL NULL, so a missing flag is
                // stored as false.
                query1 = "insert into system_config values('smtpauthreqd_1','" + (smtpauth?"true":"false") + "');";
                db.execute(query1);
                // The old columns are dropped once their values are copied. If the marker is still
                // present at a later start, the select fails on the missing columns and ends up in
                // the catch below.
                query1 = "ALTER TABLE sysparam DROP COLUMN smtpServer;";
                db.execute(query1);
                query1 = "ALTER TABLE sysparam DROP COLUMN smtpPort;";
                db.execute(query1);
                query1 = "ALTER TABLE sysparam DROP COLUMN smtpauthreqd;";
                db.execute(query1);
                query1 = "ALTER TABLE sysparam DROP COLUMN smtpcredentials;";
                db.execute(query1);
                // One commit at the end, so the copied rows and dropped columns become visible
                // together.
                db.commit();
            }
        } catch (Exception e) {
	    if (atraceLog.if_trace(traceHandle,T_DBG))
		atraceLog.log_str(traceHandle,getString()+": moveSmtpConfig(): Exception: "+e,0);            
	    // Logged at INFO and swallowed, so a failed migration never stops the constructor from
	    // launching the providers.
	    logMsg("ConfigAPI::Exception in moving SMTP config: "+e, ESev.INFO);
        } finally {
            if (db != null) {
                Database.freeObject(db);
            }
        }
    }




  /**
   * Prefix for every trace line this class writes.
   */
  private static String getString(){
    return("ConfigAPI");
  }


}
