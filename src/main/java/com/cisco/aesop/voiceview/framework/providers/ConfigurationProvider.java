/*
 * Publishes the voice UI configuration as a sysdb node and keeps its values in the vui_config
 * table, where the Parameter column holds the key and the Value column holds the setting. The
 * constructor declares the node's attributes, registers this object as their handler, opens the
 * database handle and sets SessionProperties.TIMEOUT from the stored idle timeout. After that,
 * sysdb drives the calls: get reads values from the table, check vets a write before commit stores
 * it, and commit also applies side effects such as session logouts and timeout changes.
 * Per-attribute dirty flags are set on commit and cleared on read, and they decide whether get
 * consults the table.
 */
package com.cisco.aesop.voiceview.framework.providers;

import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.voiceview.core.SoundManager;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.framework.SessionProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConfigurationProvider implements sysdbProvider
{
   /**
    * Sysdb directory the producer is created under; the node named by NODE is declared beneath it.
    */
   private static final String DIRECTORY = "/sw/apps/vui";
   private static final String NODE = "vvconfig";
   
   /**
    * Attribute names; they must match the names declared in getXML and are compared
    * case-insensitively in get and commit.
    */
   private static final String CONFIGURED = "configured";
   private static final String FALLBACKURL = "fallbackURL";
   private static final String AUTHALL = "authenticateAll";
   private static final String ENABLED = "enabled";
   private static final String IDLETIMEOUT = "idleTimeout";
   
   /**
    * sessionTerminate is handled only in commit and activeRTPSessions only in get.
    */
   private static final String SESSIONKILL = "sessionTerminate";
   private static final String ACTIVERTP = "activeRTPSessions";
   
   
   private sysdbProducer m_Producer;
   /**
    * Handle from Database.register; it stays null if registration fails in the constructor, and
    * every table access goes through it.
    */
   private DBHandle m_dbHandle;

   /**
    * Start true so the first get of each attribute reads the table; commit sets a flag again after
    * writing its row.
    */
   private boolean m_bFallbackURLDirty = true;
   private boolean m_bAuthenticateAllDirty = true;
   private boolean m_bConfiguredDirty = true;
   private boolean m_bEnabledDirty = true;
   private boolean m_bIdleTimeoutDirty = true;
   
   
   /**
    * Attaches and claims the node before opening the database, so a sysdb setup error becomes a
    * VVException while a database registration error is only traced and construction still
    * completes.
    */
   public ConfigurationProvider() throws VVException
   {
      try
      {
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Bringing up the configuration provider");
         m_Producer = new sysdbProducer(DIRECTORY);
         // The attribute declarations are attached before node_handle names this object as the
         // node's handler.
         m_Producer.node_attach(getXML());
         m_Producer.node_handle(NODE, this);
         
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Starting up DB Connections");
         try
         {
            m_dbHandle = Database.register("vvconfig", 1);
         }
         catch (DBException e)
         {
            Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Error starting up DB Connections. " + e.getMessage());
         }
         // The stored idle timeout is in minutes and TIMEOUT gets minutes times 60; with no row or
         // a non-numeric value, the default 5 gives 300.
         SessionProperties.TIMEOUT = 60 * getIntParameter("vui_config", "Value", "Parameter", "idleTimeout", 5);
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Bringing up the configuration provider Successful");
      }
      catch (nativeSysdbException e)
      {
         throw new VVException("Error creating sysdb vvconfig node " + e.getMessage());
      }
   }
   
   public void startup(sysdbProducer attacher)
   {
   }

   /**
    * Returns the named attribute's value, or null when the name is unknown or its dirty flag is
    * already clear. A cached attribute is read from the table only while its flag is set, and the
    * flag is cleared after the read; for example, after a commit of idleTimeout 10, the next get
    * returns 10 and a second get returns null until another commit.
    */
   public attrValue get(sysdbProducer attacher, sysdbAttr handle, attrValue attrValue) throws xactSysdbException, nativeSysdbException
   {    
      String attrName = handle.name();
      
      int value = 0;
      attrValue returning = null;
      
      if (attrName.equalsIgnoreCase(FALLBACKURL))
      {
         if (m_bFallbackURLDirty)
         {
            returning = new attrValue(getParameter("vui_config", "Value", "Parameter", "fallbackURL"));
            m_bFallbackURLDirty = false;
         }
      }
      else if (attrName.equalsIgnoreCase(CONFIGURED))
      {
         if (m_bConfiguredDirty)
         {
            value = getIntParameter("vui_config", "Value", "Parameter", "configured", 1);
            returning = new attrValue(value);
            m_bConfiguredDirty = false;
         }
      }
      else if (attrName.equalsIgnoreCase(AUTHALL))
      {
         if (m_bAuthenticateAllDirty)
         {
            value = getIntParameter("vui_config", "Value", "Parameter", "authenticateAll", 0);
            returning = new attrValue(value);
            m_bAuthenticateAllDirty = false;
         }
      }
      else if (attrName.equalsIgnoreCase(ENABLED))
      {
         if (m_bEnabledDirty)
         {
            value = getIntParameter("vui_config", "Value", "Parameter", "enabled", 1);
            returning = new attrValue(value);
            m_bEnabledDirty = false;
         }
      }
      else if (attrName.equalsIgnoreCase(IDLETIMEOUT))
      {
         if (m_bIdleTimeoutDirty)
         {
            value = getIntParameter("vui_config", "Value", "Parameter", "idleTimeout", 5);
            returning = new attrValue(value);
            m_bIdleTimeoutDirty = false;
         }
      }
      else if (attrName.equalsIgnoreCase(ACTIVERTP))
      {
         // The RTP count is read live and has no dirty flag; any failure is printed and reported
         // as 0.
         try
         {
            value = SoundManager.getSubsystemVVEInstance().getSessionsCount();
         }
         catch (Exception e)
         {
            e.printStackTrace();
            value = 0;
         }
         returning = new attrValue(value);
      }
      return returning;
   }

   /**
    * Vets a proposed write before commit. Only idleTimeout is range-checked, inclusive 5 to 30, so
    * 30 passes while 4 or 31 throws; every other attribute is accepted.
    */
   public boolean check(sysdbProducer attacher, sysdbAttr handle, attrValue attrValue) throws xactSysdbException, nativeSysdbException
   {    
      String attrName = handle.name();
      if (attrName.equalsIgnoreCase(IDLETIMEOUT))
      {
         int value = attrValue.int32();
         if ((value < 5) || (value > 30))
            throw new xactSysdbException("Session idle timeout should be between 5 and 30 minutes");
      }
      return true;
   }

   /**
    * Stores the committed value in vui_config and applies its side effects; a database failure is
    * traced and rethrown as xactSysdbException so sysdb sees the write fail.
    */
   public void commit(sysdbProducer attacher, sysdbAttr handle, attrValue attrValue) throws xactSysdbException, nativeSysdbException
   {    
      String attrName = handle.name();
      
      try
      {
         if (attrName.equalsIgnoreCase(FALLBACKURL))
         {
            putParameter("vui_config", "Value", attrValue.str(), "Parameter", "fallbackURL");
            m_bFallbackURLDirty = true;
         }
         else if (attrName.equalsIgnoreCase(ENABLED))
         {
            putParameter("vui_config", "Value", ""+attrValue.int32(), "Parameter", "enabled");
            // Setting enabled to 0 logs out every session after the value is stored; any other
            // value is only stored.
            if (attrValue.int32() == 0)
               SessionProperties.doLogoutCleanupAllSessions();
            
            m_bEnabledDirty = true;
         }
         else if (attrName.equalsIgnoreCase(CONFIGURED))
         {
            putParameter("vui_config", "Value", ""+attrValue.int32(), "Parameter", "configured");
            
            // Clearing configured also forces enabled to 0 and idleTimeout to 5 and logs everyone
            // out, so both dirty flags are set for the next get to re-read them.
            if (attrValue.int32() == 0)
            {
               putParameter("vui_config", "Value", "0", "Parameter", "enabled"); // Disable the system, it needs to be enabled again
               putParameter("vui_config", "Value", "5", "Parameter", "idleTimeout"); // Restore default timeout
               SessionProperties.doLogoutCleanupAllSessions();
               
               m_bEnabledDirty = true;
               m_bIdleTimeoutDirty = true;
            }
            else
            {
               putParameter("vui_config", "Value", "1", "Parameter", "enabled"); // Enable it
               m_bEnabledDirty = true;
               // Recomputed from the table rather than from the committed value, because the
               // committed value here is the configured flag.
               SessionProperties.TIMEOUT = 60 * getIntParameter("vui_config", "Value", "Parameter", "idleTimeout", 5);
            }
            
            m_bConfiguredDirty = true;
         }
         else if (attrName.equalsIgnoreCase(IDLETIMEOUT))
         {
            putParameter("vui_config", "Value", ""+attrValue.int32(), "Parameter", "idleTimeout");
            // Applied at once as minutes times 60, for example 12 gives 720, without waiting for a
            // table read.
            SessionProperties.TIMEOUT = 60 * attrValue.int32();
            m_bIdleTimeoutDirty = true;
         }
         else if (attrName.equalsIgnoreCase(AUTHALL))
         {
            putParameter("vui_config", "Value", ""+attrValue.int32(), "Parameter", "authenticateAll");
            m_bAuthenticateAllDirty = true;
         }
         else if (attrName.equalsIgnoreCase(SESSIONKILL))
         {
            // sessionTerminate is not stored; its string goes straight to the logout routine for
            // that extension.
            SessionProperties.doLogoutCleanupByExtension(attrValue.str());
         }
      }
      catch (DBException e)
      {
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, e.getMessage());
         throw new xactSysdbException(e.getMessage());
      }
   }

   /**
    * Detaches the node; a detach error is only traced, so this method does not throw.
    */
   public void shutdown()
   {
      try
      {
         m_Producer.node_detach();
      }
      catch (nativeSysdbException e)
      {
         Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Got exception while shutting down: " + e.getMessage());
      }
   }
   
   /**
    * Builds the declarations for the vvconfig node: six CONFIG attributes and one DATA attribute,
    * the RTP count. Every declaration leaves its value empty, and get supplies the values.
    */
   private String getXML()
   {
      String xml = "";
      xml += "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n";
      xml += "<attrList>\n";
      
      // Fallback URL 
      xml += "\t<attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"1024\">\n";
      xml += "\t\t<node>" + NODE + "</node>\n";
      xml += "\t\t<attr>" + FALLBACKURL + "</attr>\n";
      xml += "\t\t<desc>The fallback URL to resort to for authenticating the request</desc>\n";
      xml += "\t\t<value></value>\n";
      xml += "\t</attrDecl>\n";
      
      // Configured flag
      xml += "\t<attrDecl purpose=\"CONFIG\" type=\"INT32\">\n";
      xml += "\t\t<node>" + NODE + "</node>\n";
      xml += "\t\t<attr>" + CONFIGURED + "</attr>\n";
      xml += "\t\t<desc>The Configured flag for this subsystem</desc>\n";
      xml += "\t\t<value></value>\n";
      xml += "\t</attrDecl>\n";
      
      // Enabled/disabled system
      xml += "\t<attrDecl purpose=\"CONFIG\" type=\"INT32\">\n";
      xml += "\t\t<node>" + NODE + "</node>\n";
      xml += "\t\t<attr>" + ENABLED + "</attr>\n";
      xml += "\t\t<desc>The Enabled flag for this subsystem</desc>\n";
      xml += "\t\t<value></value>\n";
      xml += "\t</attrDecl>\n";
      
      //Session idle timeout
      xml += "\t<attrDecl purpose=\"CONFIG\" type=\"INT32\">\n";
      xml += "\t\t<node>" + NODE + "</node>\n";
      xml += "\t\t<attr>" + IDLETIMEOUT + "</attr>\n";
      xml += "\t\t<desc>The idle timeout for each session</desc>\n";
      xml += "\t\t<value></value>\n";
      xml += "\t</attrDecl>\n";
      
      // Session kill
      xml += "\t<attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"32\">\n";
      xml += "\t\t<node>" + NODE + "</node>\n";
      xml += "\t\t<attr>" + SESSIONKILL + "</attr>\n";
      xml += "\t\t<desc>Terminate a session</desc>\n";
      xml += "\t\t<value></value>\n";
      xml += "\t</attrDecl>\n";
      
      // Authenticate all or ordinary authentication
      xml += "\t<attrDecl purpose=\"CONFIG\" type=\"INT32\">\n";
      xml += "\t\t<node>" + NODE + "</node>\n";
      xml += "\t\t<attr>" + AUTHALL + "</attr>\n";
      xml += "\t\t<desc>0: Normal authentication, 1: Authenticate everybody</desc>\n";
      xml += "\t\t<value></value>\n";
      xml += "\t</attrDecl>\n";
      
      // Active RTP sessions
      xml += "\t<attrDecl purpose=\"DATA\" type=\"INT32\">\n";
      xml += "\t\t<node>" + NODE + "</node>\n";
      xml += "\t\t<attr>" + ACTIVERTP + "</attr>\n";
      xml += "\t\t<desc>The number of active RTP sessions</desc>\n";
      xml += "\t\t<value></value>\n";
      xml += "\t</attrDecl>\n";
      
      xml += "</attrList>\n";
      return xml;
   }
   
   /**
    * Reads the parameter as text and parses it. The empty string returned for a missing row or a
    * read error fails to parse and yields defaultValue; for example, a missing enabled row gives
    * 1.
    */
   private int getIntParameter(String table, String valueColumn, String constraintColumn, String constraintValue, int defaultValue)
   {
      int returnValue = defaultValue;
      String value = getParameter(table, valueColumn, constraintColumn, constraintValue);
      try
      {
         returnValue = Integer.valueOf(value);
      }
      catch (NumberFormatException e)
      {
      }
      
      return returnValue;
   }
   
   // Escapes a value for use inside a single-quoted SQL literal
   private static String escapeSql(String value)
   {
      // Doubling each quote keeps the value inside the literal, so it's becomes it''s; null is
      // returned as null.
      return value == null ? null : value.replace("'", "''");
   }
   
   /**
    * Returns the value column, as text, of the row whose constraint column equals constraintValue.
    * With several matches the last row read wins, with none the result is the empty string, and
    * any exception is printed and also gives the empty string.
    */
   private String getParameter(String table, String valueColumn, String constraintColumn, String constraintValue)
   {
      Statement stmt = null;
      ResultSet rs = null;
      Database db = null;
      String value = "";
      
      try
      {
         db = Database.getObject(m_dbHandle);
         db.setAutoCommit(true);

         stmt = db.createStatement();
         
         /* Retrieve the value */
         rs = stmt.executeQuery("select " + valueColumn + " from " + table 
               + " where " + constraintColumn + "='" + escapeSql(constraintValue)
               + "';");
         while (rs != null && rs.next())
         {
            value = rs.getString(valueColumn);
         }
         stmt.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return ("");
      }
      finally
      {
         if (stmt != null)
         {
            try
            {
               stmt.close();
            }
            catch (SQLException ex)
            {
            }
         }
         if (db != null)
         {
            // The Database object is handed back on every path, including the early return in the
            // catch block, because finally always runs.
            Database.freeObject (db);
         }
      }
      
      return value;
   }
   
   /**
    * Upserts one value: it runs an update first and, if no row matched, inserts a row holding only
    * the key and repeats the same update. SQL errors are rethrown as DBException for commit to
    * report.
    */
   private void putParameter(String table, String valueColumn, String value, String constraintColumn, String constraintValue) throws DBException
   {
      Statement stmt = null;
      Database db = null;

      try
      {
         db = Database.getObject(m_dbHandle);
         db.setAutoCommit(true);

         stmt = db.createStatement();
         
         /* Update the value, inserting the row first if it does not exist */
         int ret = stmt.executeUpdate("update " + table + " set " + valueColumn + "='" + escapeSql(value) + "' where " + constraintColumn + "='" + escapeSql(constraintValue) + "';");
         // executeUpdate returns the affected row count, so 0 means the key row does not exist
         // yet.
         if (ret == 0)
         {
            stmt.executeUpdate("insert into " + table + " (" + constraintColumn + ") values ('" + escapeSql(constraintValue) + "');");
            stmt.executeUpdate("update " + table + " set " + valueColumn + "='" + escapeSql(value) + "' where " + constraintColumn + "='" + escapeSql(constraintValue) + "';");
         }
         stmt.close();
      }
      catch (SQLException e)
      {
         throw new DBException(e.getMessage());
      }
      finally
      {
         if (stmt != null)
         {
            try
            {
               stmt.close();
            }
            catch (SQLException ex)
            {
            }
         }
         if (db != null)
         {
            Database.freeObject (db);
         }
      }
   }
}
