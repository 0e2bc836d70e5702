/*
 * Stores and reads remote locations in the remote_location table and the local-location pointer in
 * local_location, turning rows into AesopRemoteLocation or UmgLocation objects and attribute maps
 * into SQL updates. Each method that queries takes its own Database object from the handle
 * DBRegister supplies and frees it in a finally block; writes commit on success and roll back on
 * DBException. String input passes through Utils.parseAndEscape and checkStringSyntax before it is
 * placed in SQL, and database failures come back as AesopEntityException. An expirationTime of 0
 * means no expiry, and most lookups by id, address, abbreviation or domain skip rows whose time
 * has passed.
 */
package com.cisco.aesop.entity.location;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.dbclient.Utils;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopEntityUtils;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.smtp.client.SmtpClient;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Every member is static, so the class is never instantiated for its state. Error codes such as
 * DATABASE_ERROR and ENTITY_NOT_FOUND, and the trace identifiers, are used unqualified because
 * they come in through the two implemented interfaces.
 */
public class AesopDBAccess implements AesopConstants, AesopError
{
  /**
   * Trace levels passed to atraceLog.if_trace: T_DBUG gates entry, query and exception lines, and
   * T_XDBG gates the per-field and per-row detail lines.
   */
  private static int T_DBUG = 1;
  private static int T_XDBG = 2;
  /**
   * The handle is looked up once, when the class loads, and every method shares it. Each log call
   * is guarded by if_trace, so a message string is only built when its level is switched on.
   */
  private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_DB_ACCESS);

 /*************************************************************************************
 *  Method Name: create
 */
  protected static final AesopRemoteLocation create(String id)
    throws AesopEntityException, BadSyntaxException
  {
    // Inserts a row holding only the id and returns a new AesopRemoteLocation for it. Unlike the
    // other two create variants, a duplicate id is reported as LOCATION_ALREADY_EXISTS instead of
    // being ignored.
    AesopRemoteLocation remoteLocationObj = null;
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() + "create():id:"+id, 0);

    // The test runs on the trimmed id, so only inner spaces are rejected here: "12 34" fails with
    // code 151, while " 1234 " passes on to checkStringSyntax. An empty or blank id also passes
    // this test and is then refused by checkStringSyntax.
    if(id.trim().indexOf(" ") != -1) {
      if (atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "add(): Exceptio: " +
            "Remote Location id should be a single word", 0);
      throw new BadSyntaxException(151,
          "Remote Location id should be a single word");
    }
    // Escaping happens before validation, so both checkStringSyntax and the INSERT see the escaped
    // form of the id.
    id = Utils.parseAndEscape(id);
    AesopDBAccess.checkStringSyntax("id", id);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    // The INSERT lists no columns, so the id fills the first column of remote_location and every
    // other column takes its table default.
    String query = "INSERT INTO remote_location VALUES " +
      "('" + id + "');";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "create():Query:"+query, 0);
      db.execute(query);
      db.commit();
    }
    catch (DBException x) {
      // The failed insert is rolled back before its message is inspected, so the Database object
      // is freed without that transaction still open.
      if(db != null)
        db.rollback();
      // A duplicate is recognised only by this exact piece of the database's error text. A message
      // worded any other way is reported as DATABASE_ERROR.
      if(x.getMessage().indexOf("duplicate key value violates unique constraint")
          == -1 ) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "create()"+
                         ":Exception:" + x, 0);

        throw new AesopEntityException(DATABASE_ERROR,
                                          x.getMessage(), x);
      }
      else {
        throw new AesopEntityException(LOCATION_ALREADY_EXISTS,
            "Location ID " + id + " already exists");
      }
    }
    finally {
      if(db != null)
        Database.freeObject(db);
      // The object is built in finally. When the catch block throws, the exception still
      // propagates and this value is never returned, so a caller only receives it after a
      // successful commit.
      remoteLocationObj = new AesopRemoteLocation(id);
    }
    return remoteLocationObj;
  }

 /*************************************************************************************
 *  Method Name: create
 */
  protected static final AesopRemoteLocation create(String id,
    HashMap attrHashMap)
    throws AesopEntityException, BadSyntaxException
  {
    // Performs the same insert as the one-argument create, but a duplicate id is swallowed and the
    // method returns null, because remoteLocationObj is only assigned after the commit. After a
    // successful insert, a non-empty map goes to the new object's setAttributes. That call runs
    // after the row is committed, so if it throws, the bare row stays in the table.
    AesopRemoteLocation remoteLocationObj = null;
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() + "create()", 0);
    if(atraceLog.if_trace(traceHandle,T_XDBG))
      atraceLog.log_str(traceHandle,
              getString() + "create():id:"+id, 0);

    if(id.trim().indexOf(" ") != -1) {
      if (atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "add(): Exception: " +
            "Remote Location id should be a single word", 0);
      throw new BadSyntaxException(151,
          "Remote Location id should be a single word");
    }
    id = Utils.parseAndEscape(id);
    AesopDBAccess.checkStringSyntax("id", id);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    boolean verifyDomainFlag = true;

    String query = "INSERT INTO remote_location VALUES " +
      "('" + id + "');";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "create():Query:"+query, 0);
      db.execute(query);
      db.commit();
      remoteLocationObj = new AesopRemoteLocation(id);
      // A null or empty map skips the attribute step, so every column except id keeps its default.
      if(attrHashMap != null && attrHashMap.size() > 0) {
        remoteLocationObj.setAttributes(attrHashMap);
      }
    }
    catch (DBException x) {
      if(db != null)
        db.rollback();
      // an already existing id is ignored
      if(x.getMessage().indexOf("duplicate key value violates unique constraint")
          == -1 ) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "create()"+
                         ":Exception:" + x, 0);

        throw new AesopEntityException(DATABASE_ERROR,
                                   x.getMessage(), x);
      }
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    if(!verifyDomainFlag)
      throw new AesopEntityException(DNS_LOOKUP_FAILURE, "Entry accepted. " +
         "However, unable to verify domain address." +
         "\r\nPlease check address or ensure DNS server is available");
    return remoteLocationObj;
  }

 /*************************************************************************************
 *  Method Name: create
 */
  protected static final AesopRemoteLocation create(String id, int type,
    HashMap attrHashMap)
    throws AesopEntityException, BadSyntaxException
  {
    // Names the columns so the type is stored together with the id. The int is written as given
    // and the returned object is built with the same type. A duplicate id behaves as in the
    // two-argument create: there is no exception and the result is null.
    AesopRemoteLocation remoteLocationObj = null;
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() + "create()", 0);
    if(atraceLog.if_trace(traceHandle,T_XDBG))
      atraceLog.log_str(traceHandle,
              getString() + "create():id:"+id, 0);

    if(id.trim().indexOf(" ") != -1) {
      if (atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "add(): Exception: " +
            "Remote Location id should be a single word", 0);
      throw new BadSyntaxException(151,
          "Remote Location id should be a single word");
    }
    id = Utils.parseAndEscape(id);
    AesopDBAccess.checkStringSyntax("id", id);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    boolean verifyDomainFlag = true;

    String query = "INSERT INTO remote_location (id, type) VALUES " +
      "('" + id + "', " + type + ");";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "create():Query:"+query, 0);
      db.execute(query);
      db.commit();
      remoteLocationObj = new AesopRemoteLocation(id, type);
      if (attrHashMap != null && attrHashMap.size() > 0) {
        remoteLocationObj.setAttributes(attrHashMap);
      }
    }
    catch (DBException x) {
      if(db != null)
        db.rollback();
      // an already existing id is ignored
      if(x.getMessage().indexOf("duplicate key value violates unique constraint")
          == -1 ) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "create()"+
                         ":Exception:" + x, 0);

        throw new AesopEntityException(DATABASE_ERROR,
                                   x.getMessage(), x);
      }
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    if(!verifyDomainFlag)
      throw new AesopEntityException(DNS_LOOKUP_FAILURE, "Entry accepted. " +
         "However, unable to verify domain address." +
         "\r\nPlease check address or ensure DNS server is available");
    return remoteLocationObj;
  }

  /*************************************************************************************
  *  Method Name: tempToCached
  */
  protected static final void tempToCached(String id, HashMap attrHashMap)
    throws AesopEntityException, BadSyntaxException
  {
    // Records a location learned at run time as a cached row of type 4096, the type
    // getAllCachedLocations lists. An existing cached row only has its attributes refreshed. An
    // existing row of any other type is refused with CONFIG_ENTITY_EXISTS_ERROR, so this path does
    // not overwrite it. A missing row is inserted, after one least-recently-used eviction when the
    // table is at its limit.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() + "tempToCached()", 0);
    if(atraceLog.if_trace(traceHandle,T_XDBG))
      atraceLog.log_str(traceHandle,
              getString() + "tempToCached():id:"+id, 0);

    if(id.trim().indexOf(" ") != -1) {
      if (atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "tempToCached(): Exception: " +
            "Remote Location id should be a single word", 0);
      throw new BadSyntaxException(151,
          "Remote Location id should be a single word");
    }
    id = Utils.parseAndEscape(id);
    AesopDBAccess.checkStringSyntax("id", id);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;
    ResultSet rs = null;

    // Type is read only after rs.first() finds a row, so its initial 0 is never tested.
    int Type = 0;
    String query = null;

    query = "SELECT type FROM remote_location " +
              "WHERE id = '" +id + "';";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "tempToCached():Query:"+query, 0);

      rs = db.query(query);
      // The id is matched exactly, so at most one row is expected; no row means the location is
      // new.
      if (rs.first()) {
        Type = rs.getInt("type");
        // A row stored with type 8192 makes this test true and the method throws; a row stored
        // with 4096 goes to the else branch.
        if(Type != 4096) {
          if (atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() + "tempToCached()" +
                   ":Exception: " +
                   "Can not update configured location with " +
                   " cached location info", 0);
          throw new AesopEntityException(CONFIG_ENTITY_EXISTS_ERROR,
          " Can not update configured location with cached location info");
        }
        else {
          if(attrHashMap != null && attrHashMap.size() > 0) {
            // setAttributes takes its own Database object and commits on its own, so this update
            // is not part of any transaction on db.
            setAttributes(id, attrHashMap);
          }
        }
      }
      else {
        // Check the number of locations
        // against the max num of locations allowed
        if(getLocationCount() >= AesopLocationHelper.getRemoteLocnLimits()) { // delete lru cached location
          // deleteLruCache also uses a separate Database object and commits before the insert
          // below runs. If the insert then fails, the eviction is not undone.
          deleteLruCache();
        }

        // getLocationCount counts rows of every type, configured ones included, but deleteLruCache
        // removes only cached rows. With a limit of 100 and 100 rows present, one eviction is
        // tried. If all 100 rows are configured, nothing is evicted and the insert still runs.
        query = "INSERT INTO remote_location " +
                  "(id, type) VALUES " + "('" + id + "', " +
                  4096 + ");";
        // The row is committed before setAttributes runs, so a later attribute error leaves a
        // cached row with only its id and type set.
        db.execute(query);
        db.commit();
        if(attrHashMap != null && attrHashMap.size() > 0) {
          setAttributes(id, attrHashMap);
        }
      }
    }
    catch (DBException x) {
      if(db != null)
        db.rollback();
      // A duplicate key can arise when the same id is inserted between the SELECT and this INSERT.
      // It is ignored, and this call's attributes are then not applied.
      if(x.getMessage().indexOf("duplicate key value violates unique constraint")
          == -1 ) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "tempToCached()"+
                         ":Exception:" + x, 0);

        throw new AesopEntityException(DATABASE_ERROR,
                                   x.getMessage(), x);
      }
    }
    catch (SQLException s) {
      // SQLException comes from the ResultSet calls. Unlike DBException, it triggers no rollback
      // here.
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "tempToCached()"+
                       ":Exception:SQL exception", 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                   "SQL Exception", s);
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
  }

 /*************************************************************************************
 *  Method Name: delete
 */
  protected static final void delete(String id)
    throws AesopEntityException
  {
    // Deletes the location row and commits before touching any users, so the row stays deleted
    // even when user cleanup fails. The user lookup passes the id with fixed arguments to
    // UserHelper.getUsersByExtension. A failure to delete one user is skipped so the remaining
    // users are still tried. Anything other than DBException thrown by the lookup reaches the
    // caller after the row is already gone.
    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "delete()" + ":Query:" +
                       "DELETE FROM remote_location WHERE  id = '" + id + "';", 0);
      db.execute("DELETE FROM remote_location WHERE  id = '" + id + "';");
      db.commit();

      // Delete the remote users belonging to this location
      ArrayList users = UserHelper.getUsersByExtension(
        4, id, 0, 1);
      if(users != null) {
        for(int i =0; i < users.size(); i++) {
          RemoteUser remoteUserObj = (RemoteUser)users.get(i);
          // This equality test keeps only users whose location id matches this id exactly; other
          // users returned by the lookup are left alone.
          if(remoteUserObj.getLocationId().equals(id)) {
            try {
              remoteUserObj.delete();
            }
            catch (AesopEntityException a) {
              // Do nothing here
            }
          }
        }
      }
    }
    catch (DBException x) {
      if(db != null)
        db.rollback();
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "delete()"+
                              ":Exception:" + x, 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                         x.getMessage(), x);
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
  }

 /*************************************************************************************
 *  Method Name: deleteLruCache
 */
  protected static final void deleteLruCache()
    throws AesopEntityException
  {
    // Deletes the cached rows (type 4096) whose lastAccessedTime equals the smallest such value.
    // Ties remove every tied row: cached rows at times 50, 50 and 90 lose both rows at 50. With no
    // cached rows, the subquery yields NULL, the comparison matches nothing, and nothing is
    // deleted. Both the outer and the inner query filter on type, so configured rows are never
    // removed.
    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    String query = "DELETE FROM " + "remote_location" +
      " WHERE " +
      " type = " + 4096 + " AND lastAccessedTime = " +
      "(SELECT min(lastAccessedTime) FROM remote_location " +
      "WHERE type = " + 4096 + ");";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "delete()" + ":Query:" +
                       query, 0);
      db.execute(query);
      db.commit();

    }
    catch (DBException x) {
      if(db != null)
        db.rollback();
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "delete()"+
                              ":Exception:" + x, 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                         x.getMessage(), x);
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
  }


 /*************************************************************************************
 *  Method Name: getAttributes
 */
  protected static final HashMap getAttributes(String id)
      throws AesopEntityException
  {
    // Returns one map keyed by column name, with every value read through getString, including the
    // numeric and boolean columns. So "type" holds text such as "8192" rather than an Integer,
    // unlike the Integer, Boolean and Long objects that setAttributes casts its values to. An
    // unknown id gives an empty map instead of an exception. A NULL column is stored as a null
    // value under its key.
    HashMap attrHashMap = new HashMap();
    if(atraceLog.if_trace(traceHandle,T_DBUG)) {
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                         "getAttributes()", 0);
      atraceLog.log_str(traceHandle, getString() +
                    "getAttributes():id:"+id, 0);
    }
    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    ResultSet rs = null;

    // The query leaves out spokenName, lastAccessedTime and expirationTime, and it has no expiry
    // filter, so an expired row still returns its attributes.
    String Query = "SELECT type, description, abbreviation, domain, phonePrefix, "
            + "minExtnDigits, maxExtnDigits, outboundEncoding, sendSpokenName, "
            + "sendVCard, isEnabled, vpimBroadcastId, callNumOptDigits "
            + "FROM remote_location WHERE  id"
            + " = '" + id + "';";

    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getAttributes(): Query: " +
                          Query, 0);

      rs = db.query(Query);

      if (rs.first()) {
        String Type = rs.getString("type");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Type:"+Type, 0);
        attrHashMap.put("type", Type);

        String Description = rs.getString("description");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Description:"+ Description, 0);
        attrHashMap.put("description", Description);

        String abbreviation = rs.getString("abbreviation");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Abbreviation:"+ abbreviation, 0);
        attrHashMap.put("abbreviation", abbreviation);

        String domain = rs.getString("domain");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Email Domain:"+ domain, 0);
        attrHashMap.put("domain", domain);

        String phonePrefix = rs.getString("phonePrefix");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Phone Prefix:"+ phonePrefix, 0);
        attrHashMap.put("phonePrefix", phonePrefix);

        String maxNumEnumDigits = rs.getString("maxExtnDigits");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Max extn digits:"+ maxNumEnumDigits, 0);
        attrHashMap.put("maxExtnDigits", maxNumEnumDigits);

        String minNumEnumDigits = rs.getString("minExtnDigits");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Min extn digits:"+ minNumEnumDigits, 0);
        attrHashMap.put("minExtnDigits", minNumEnumDigits);

        String outboundEncoding = rs.getString("outboundEncoding");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Outbound Encoding:"+ outboundEncoding, 0);
        attrHashMap.put("outboundEncoding",outboundEncoding);

        String sendSpokenName = rs.getString("sendSpokenName");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Send spoken name:"+ sendSpokenName, 0);
        attrHashMap.put("sendSpokenName", sendSpokenName);

        String sendVCard = rs.getString("sendVCard");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Send VCard:"+ sendVCard, 0);
        attrHashMap.put("sendVCard", sendVCard);

        String enabled = rs.getString("isEnabled");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Enabled:"+ enabled, 0);
        attrHashMap.put("isEnabled",enabled);

        String vpimBcastId = rs.getString("vpimBroadcastId");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():VPIM Bcast Id:"+ vpimBcastId, 0);
        attrHashMap.put("vpimBroadcastId",vpimBcastId);

        String callNumberDigits = rs.getString("callNumOptDigits");
        if(atraceLog.if_trace(traceHandle,T_XDBG))
          atraceLog.log_str(traceHandle, getString() +
                        "getAttributes():Prepend Digits:"+ callNumberDigits, 0);
        attrHashMap.put("callNumOptDigits",callNumberDigits);
      }
    }
    catch (DBException x) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getAttributes() " +
                       ": Exception:Database Error", 0);
      // Only the exception's message is kept here; the cause is not attached, unlike the create
      // and tempToCached wrappers.
      throw new AesopEntityException(DATABASE_ERROR, x.getMessage());
    }
    catch (SQLException s) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getAttributes() " +
                       ": Exception:Database Error", 0);
      throw new AesopEntityException(DATABASE_ERROR, s.getMessage());
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    return attrHashMap;
  }

 /*************************************************************************************
 *  Method Name: getSpokenName
 */
  protected static final byte [] getSpokenName(String id)
    throws AesopEntityException
  {
    // Reads the spokenName bytes for one id. The result is null both when the id does not exist
    // and when the column is NULL, so the return value alone cannot tell these two cases apart.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() + "getSpokenName()", 0);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;
    byte SpokenName [] = null;

    ResultSet rs = null;
    String query = null;
    query = "SELECT spokenName" +
              " FROM " + "remote_location" +
              " WHERE id = '" +
              id + "';";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getSpokenName()" +
                       ":Query:" + query, 0);
      rs = db.query(query);
      if (rs.first()) {
        SpokenName = rs.getBytes("spokenName");
        if(SpokenName == null) {
          if(atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() +
                "getSpokenName(): SpokenName is null", 0);
        }
        else {
          if(atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() +
                "getSpokenName(): Got the name:" + SpokenName, 0);
        }
      }
    }
    catch (DBException x) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getSpokenName()" +
                              ":Exception:" + x, 0);
      throw new AesopEntityException(DATABASE_ERROR, x.getMessage());
    }
    catch (SQLException s) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getSpokenName()" +
                              ":Exception:" + s, 0);
      throw new AesopEntityException(DATABASE_ERROR, s.getMessage());
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    return SpokenName;
  }

 /*************************************************************************************
 *  Method Name: hasSpokenName
 */
  protected static final boolean hasSpokenName(String id)
    throws AesopEntityException
  {
    // Tests for presence in SQL instead of fetching the bytes. NOTNULL is the PostgreSQL postfix
    // form of IS NOT NULL, so a row comes back, and true is returned, only when the id exists and
    // its spokenName is not NULL.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                     "hasSpokenName()", 0);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;
    boolean hasSpokenName = false;

    ResultSet rs = null;
    String query = null;
    query = "SELECT id FROM remote_location WHERE id = '" + id +
              "' AND spokenName NOTNULL;";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" +
                       ":Query:" + query, 0);
      rs = db.query(query);
      if (rs.first()) {
        hasSpokenName = true;
      }
    }
    catch (DBException x) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" +
                              ":Exception:" + x, 0);
      throw new AesopEntityException(DATABASE_ERROR, x.getMessage());
    }
    catch (SQLException s) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" +
                              ":Exception:" + s, 0);
      throw new AesopEntityException(DATABASE_ERROR, s.getMessage());
    }
    finally {
      if(db != null)
        Database.freeObject(db);

      // The result is logged in finally, so it is traced even when an exception is leaving the
      // method; the logged value is then false.
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "hasSpokenName(): " +
                       hasSpokenName, 0);
    }
    return hasSpokenName;
  }

 /*************************************************************************************
 *  Method Name: getLocalLocationId
 */
  protected static final String getLocalLocationId()
    throws AesopEntityException
  {
    // Returns the id in the first row of local_location. The result is null when the table is
    // empty or that id is NULL. setLocalLocation only inserts into this table when it has no row,
    // so the shown write paths keep it at one row or none.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() + "getLocalLocation()", 0);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    ResultSet rs = null;
    String localLocationId = null;
    String query = null;
    query = "SELECT  id FROM local_location;";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocalLocation(): Query: " +
            query, 0);
      rs = db.query(query);
      if (rs.first()) {
        localLocationId = rs.getString("id");
        if(localLocationId == null) {
          if(atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() +
                "getLocalLocation(): No local " +
                "location configured", 0);
        }
        else {
          if(atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() +
                "getLocalLocation(): Local location id:" + localLocationId, 0);
        }
     }
    }
    catch (DBException x) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocalLocation()" +
                              ":Exception:" + x, 0);
      throw new AesopEntityException(DATABASE_ERROR, x.getMessage());
    }
    catch (SQLException s) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocalLocation()" +
                              ":Exception:" + s, 0);
      throw new AesopEntityException(DATABASE_ERROR, s.getMessage());
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    return localLocationId;
  }

  /**
   * Lists every type-8192 row sorted by id. Expired rows are included, because no expirationTime
   * filter is applied. The column list must name every column that getLocations reads.
   */
  protected static final ArrayList getAllConfigLocations()
    throws AesopEntityException
  {
    if (atraceLog.if_trace(traceHandle, T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
          "getAllConfigLocations()", 0);
    String Query = "SELECT  id, type, description, abbreviation, domain, phonePrefix, "
            + "minExtnDigits, maxExtnDigits, outboundEncoding, sendSpokenName, "
            + "sendVCard, isEnabled, vpimBroadcastId, callNumOptDigits, "
            + "lastAccessedTime, expirationTime "
            + "FROM remote_location WHERE type = "
            + 8192
            + " order by id asc;";
    return getLocations(Query);
  }


  /**
   * Works like getAllConfigLocations, but for the type-4096 rows that tempToCached writes and
   * deleteLruCache evicts.
   */
  protected static final ArrayList getAllCachedLocations()
    throws AesopEntityException
  {
    if (atraceLog.if_trace(traceHandle, T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
          "getAllCachedLocations()", 0);
    String Query = "SELECT  id, type, description, abbreviation, domain, phonePrefix, "
            + "minExtnDigits, maxExtnDigits, outboundEncoding, sendSpokenName, "
            + "sendVCard, isEnabled, vpimBroadcastId, callNumOptDigits, "
            + "lastAccessedTime, expirationTime "
            + "FROM remote_location WHERE type = "
            + 4096
            + " order by id asc;";
    return getLocations(Query);
  }

  /**
   * Lists every row regardless of type or expiry, sorted by id.
   */
  protected static final ArrayList getAllLocations()
    throws AesopEntityException
  {
    if (atraceLog.if_trace(traceHandle, T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
          "getAllLocations()", 0);
    String Query = "SELECT  id, type, description, abbreviation, domain, phonePrefix, "
            + "minExtnDigits, maxExtnDigits, outboundEncoding, sendSpokenName, "
            + "sendVCard, isEnabled, vpimBroadcastId, callNumOptDigits, "
            + "lastAccessedTime, expirationTime "
            + "FROM remote_location"
            + " order by id asc;";
    return getLocations(Query);
  }

 /*************************************************************************************
 *  Method Name: getLocations
 */
  private static final ArrayList getLocations(String Query)
    throws AesopEntityException
  {
    // Shared row mapper for the three list queries. It runs the query, builds one
    // AesopRemoteLocation per row in result order, and returns an empty list when no row comes
    // back. The query must select all sixteen columns read below; otherwise a getter throws
    // SQLException, which is reported as DATABASE_ERROR.
    if (atraceLog.if_trace(traceHandle, T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
          "getLocations()", 0);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;
    ArrayList locnListArray = new ArrayList();

    ResultSet rs = null;
    String query = null;

    query = Query;
    try {
      db = Database.getObject(dbHandle);
      if (atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() +
            "getAllLocations():Query:" + query, 0);
      rs = db.query(query);

      String id = null;
      String description = null;
      String abbreviation = null;
      String domain = null;
      String phonePrefix = null;
      // Callers never see these starting values; every field is overwritten from the current row
      // before each object is built.
      int minExtnDigits = 1;
      int maxExtnDigits = 1;
      int outboundEncoding = 1;
      boolean sendSpokenName = false;
      boolean sendVCard = false;
      boolean isEnabled = false;
      String vpimBroadcastId = null;
      String callNumOptDigits = null;
      long lastAccessedTime = 0;
      long expirationTime = 0;

      int type = 0;

      // The do-while reads the row that first() moved to before it advances with next().
      // rs.close() is only reached when at least one row came back.
      if (rs.first()) {
        do {
          id = rs.getString("id");
          type = rs.getInt("type");

          description = rs.getString("description");
          abbreviation = rs.getString("abbreviation");
          domain = rs.getString("domain");
          phonePrefix = rs.getString("phonePrefix");

          // JDBC's getInt, getLong and getBoolean return 0 or false for SQL NULL, so a NULL digit
          // count, time or flag reaches the object as 0 or false.
          minExtnDigits = rs.getInt("minExtnDigits");
          maxExtnDigits = rs.getInt("maxExtnDigits");
          outboundEncoding = rs.getInt("outboundEncoding");

          sendSpokenName = rs.getBoolean("sendSpokenName");
          sendVCard = rs.getBoolean("sendVCard");
          isEnabled = rs.getBoolean("isEnabled");

          vpimBroadcastId = rs.getString("vpimBroadcastId");
          callNumOptDigits = rs.getString("callNumOptDigits");

          lastAccessedTime = rs.getLong("lastAccessedTime");
          expirationTime = rs.getLong("expirationTime");


          AesopRemoteLocation aesopRemoteLocnObj = new
            AesopRemoteLocation(id, type, description, abbreviation, domain, minExtnDigits,
                                maxExtnDigits, phonePrefix, outboundEncoding,
                                sendSpokenName, sendVCard, vpimBroadcastId,
                                isEnabled, callNumOptDigits,
                                lastAccessedTime, expirationTime);
          locnListArray.add(aesopRemoteLocnObj);
          if (atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, getString() +
                "getAllLocations(): Got location: " +
                id, 0);

        } while (rs.next());
        rs.close();
      }
    }
    catch (DBException x) {
      if (atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocations()" +
                          ":Exception:Database exception", 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                     "Database exception", x);
    }
    catch (SQLException s) {
      if (atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocations()" +
                          ":Exception:SQL exception", 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                     "SQL Exception", s);
    }
    finally {
      if (db != null)
        Database.freeObject(db);
    }
    return locnListArray;
  }

  /*************************************************************************************
   *  Method Name: getLocationIds
   */
   protected static final ArrayList getLocationIds()
     throws AesopEntityException
   {
     // Returns the ids of rows that have not expired. An expirationTime of 0 means never, and any
     // other value must lie after the current time in milliseconds, taken once when the query text
     // is built. With the clock at 2000, rows with 0 or 2500 are listed and a row with 1500 is
     // not. The query has no ORDER BY, so the order is whatever the database returns.
     if (atraceLog.if_trace(traceHandle, T_DBUG))
       atraceLog.log_str(traceHandle, "Entering " + getString() +
           "getLocationIds()", 0);

     String query = "SELECT id" +
             " FROM remote_location" +
             " WHERE  expirationTime = 0 OR " +
             "expirationTime > " +
             System.currentTimeMillis() + ";";

     DBHandle dbHandle = DBRegister.getDBHandle();
     Database db = null;
     ArrayList locnListArray = new ArrayList();

     ResultSet rs = null;

     try {
       db = Database.getObject(dbHandle);
       if (atraceLog.if_trace(traceHandle, T_DBUG))
         atraceLog.log_str(traceHandle, getString() +
             "getLocationIds(): Query: " + query, 0);
       rs = db.query(query);
       String id = null;

       if (rs.first()) {
         do {
           id = rs.getString("id");

           locnListArray.add(id);
           if (atraceLog.if_trace(traceHandle, T_XDBG))
             atraceLog.log_str(traceHandle, getString() +
                 "getLocationIds(): Got location: " +
                 id, 0);
         } while (rs.next());
         rs.close();
       }
     }
     catch (DBException x) {
       if (atraceLog.if_trace(traceHandle, T_DBUG))
         atraceLog.log_str(traceHandle, getString() + "getLocationIds()" +
                           ":Exception:Database exception", 0);
       throw new AesopEntityException(DATABASE_ERROR,
                                      "Database exception", x);
     }
     catch (SQLException s) {
       if (atraceLog.if_trace(traceHandle, T_DBUG))
         atraceLog.log_str(traceHandle, getString() + "getLocationIds()" +
                           ":Exception:SQL exception", 0);
       throw new AesopEntityException(DATABASE_ERROR,
                                      "SQL Exception", s);
     }
     finally {
       if (db != null)
         Database.freeObject(db);
     }
     return locnListArray;
  }

 /*************************************************************************************
 *  Method Name: getLocalLocation
 */
  protected static final AesopRemoteLocation getLocalLocation()
    throws AesopEntityException
  {
    // Joins remote_location with local_location to return the full row that local_location points
    // at. If nothing matches, because local_location is empty or its id has no remote_location
    // row, ENTITY_NOT_FOUND is raised. That is an AesopEntityException, so it passes through the
    // DBException and SQLException handlers unchanged. The join has no expiry filter.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() + "getLocalLocation()", 0);

    // The id column is qualified because both tables have one; the result is still read by its
    // plain label, id.
    String query = "SELECT remote_location.id, type, description, abbreviation, "
            + "domain, phonePrefix, "
            + "minExtnDigits, maxExtnDigits, outboundEncoding, sendSpokenName, "
            + "sendVCard, isEnabled, vpimBroadcastId,  callNumOptDigits, "
            + "lastAccessedTime, expirationTime "
            + "FROM remote_location, local_location"
            + " WHERE remote_location.id = local_location.id;";

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    ResultSet rs = null;
    AesopRemoteLocation aesopRemoteLocnObj = null;

    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocalLocation()"+
                         ":Query:" + query, 0);
      rs = db.query(query);
      String id = null;
      String description = null;
      String abbreviation = null;
      String domain = null;
      String phonePrefix = null;
      int minExtnDigits = 1;
      int maxExtnDigits = 1;
      int outboundEncoding = 1;
      boolean sendSpokenName = false;
      boolean sendVCard = false;
      boolean isEnabled = false;
      String vpimBroadcastId = null;
      String callNumOptDigits = null;
      long lastAccessedTime = 0;
      long expirationTime = 0;

      int type = 0;

      // Only the first joined row is mapped; the inner braces just group the reads.
      if(rs.first()) {
        {
          id = rs.getString("id");

          type = rs.getInt("type");
          description = rs.getString("description");
          abbreviation = rs.getString("abbreviation");
          domain = rs.getString("domain");

          phonePrefix = rs.getString("phonePrefix");
          minExtnDigits = rs.getInt("minExtnDigits");
          maxExtnDigits = rs.getInt("maxExtnDigits");

          outboundEncoding = rs.getInt("outboundEncoding");
          sendSpokenName = rs.getBoolean("sendSpokenName");
          sendVCard = rs.getBoolean("sendVCard");
          isEnabled = rs.getBoolean("isEnabled");

          vpimBroadcastId = rs.getString("vpimBroadcastId");
          callNumOptDigits = rs.getString("callNumOptDigits");

          lastAccessedTime = rs.getLong("lastAccessedTime");
          expirationTime = rs.getLong("expirationTime");

          aesopRemoteLocnObj = new
            AesopRemoteLocation(id, type, description, abbreviation, domain, minExtnDigits,
                                maxExtnDigits, phonePrefix, outboundEncoding,
                                sendSpokenName, sendVCard, vpimBroadcastId,
                                isEnabled, callNumOptDigits,
                                lastAccessedTime, expirationTime );
        }
        rs.close();
        if(atraceLog.if_trace(traceHandle,T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocalLocation(): Got the location", 0);
      }
      else {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocalLocation()"+
                                ":Exception:Database exception", 0);
        throw new AesopEntityException(ENTITY_NOT_FOUND,
                                   "No local location configured on this system");
      }
    }
    catch (DBException x) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocalLocation()"+
                              ":Exception:Database exception", 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                         "Database exception", x);
    }
    catch (SQLException s) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocalLocation()"+
                              ":Exception:SQL exception", 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                         "SQL Exception", s);
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    return aesopRemoteLocnObj;
  }

 /*************************************************************************************
 *  Method Name: getLocationById
 */
  protected static final AesopRemoteLocation getLocationById(String id)
    throws AesopEntityException
  {
    // Resolves UMG addresses first. When AesopUmgSettings recognises id, the row is looked up
    // under the address getUmgVpimAddress returns, and the result is built as a UmgLocation. Only
    // unexpired rows match. The id passed on to getLocation is realId, the value after that
    // mapping.
    if(atraceLog.if_trace(traceHandle, T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                     "getLocationById()", 0);
    String realId = id;
    boolean isUmg = false;
    if (AesopUmgSettings.isAddressForUmg(id)) {
      realId = AesopUmgSettings.getUmgVpimAddress(id);
      isUmg = true;
    }
    // The query does not select id, because getLocation takes the identity from realId. The column
    // name callNumOptDigits is split across two string literals and joins back into one name.
    String query = "SELECT type, description, abbreviation, domain, "
            + "phonePrefix, "
            + "minExtnDigits, maxExtnDigits, outboundEncoding, "
            + "sendSpokenName, "
            + "sendVCard, isEnabled, vpimBroadcastId, call" +
            "NumOptDigits, "
            + "lastAccessedTime, expirationTime "
            + "FROM remote_location WHERE  id = '" + realId + "'"
            + " AND ( expirationTime = 0 OR " +
             "expirationTime > " +
             System.currentTimeMillis() + " );";
    return getLocation(query, realId, isUmg);
  }

 /*************************************************************************************
 *  Method Name: getLocationById
 */
  protected static final AesopRemoteLocation getLocationById(String id, int type)
    throws AesopEntityException
  {
    // Performs the same lookup as getLocationById(id), but with a type filter and no expiry
    // filter. 32768 accepts any type, 8192 or 4096 must equal the stored type, and any other value
    // returns null at once without touching the database. With type 4096 and a row stored as 8192,
    // no row is found, and for a non-UMG id getLocation throws ENTITY_NOT_FOUND.
    AesopRemoteLocation aesopRemoteLocnObj = null;
    if(atraceLog.if_trace(traceHandle, T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                     "getLocationById()", 0);

    String realId = id;
    boolean isUmg = false;
    if (AesopUmgSettings.isAddressForUmg(id)) {
      realId = AesopUmgSettings.getUmgVpimAddress(id);
      isUmg = true;
    }
    String query = "SELECT type, description, abbreviation, domain, "
            + "phonePrefix, "
            + "minExtnDigits, maxExtnDigits, outboundEncoding, "
            + "sendSpokenName, "
            + "sendVCard, isEnabled, vpimBroadcastId, call" +
            "NumOptDigits, "
            + "lastAccessedTime, expirationTime "
            + "FROM remote_location WHERE  id = '" + realId + "'";
    if (type == 32768) {
      query += ";";
    }
    else if (type == 8192 || type == 4096) {
      query += " AND type = " + type + ";";
    }
    else {
      return aesopRemoteLocnObj;
    }
    return getLocation(query, realId, isUmg);
  }

  /*************************************************************************************
   *  Method Name: getLocation
   */
    private static final AesopRemoteLocation getLocation(String query, String id, boolean isUmg)
      throws AesopEntityException
    {
      // Runs a single-row query that does not select id, maps its first row, and uses the id
      // argument as the object's identity. isUmg chooses UmgLocation over AesopRemoteLocation.
      // When no row matches, a UMG lookup returns an empty UmgLocation() instead of failing, while
      // any other lookup throws ENTITY_NOT_FOUND naming the id.
      AesopRemoteLocation aesopRemoteLocnObj = null;
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, "Entering " + getString() +
                     "getLocation()", 0);

      DBHandle dbHandle = DBRegister.getDBHandle();
      Database db = null;

      ResultSet rs = null;

      try {
        db = Database.getObject(dbHandle);
        if(atraceLog.if_trace(traceHandle,T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocationById()"+
                         ":Query:" + query, 0);
        rs = db.query(query);

        String description = null;
        String abbreviation = null;
        String domain = null;
        String phonePrefix = null;
        int minExtnDigits = 1;
        int maxExtnDigits = 1;
        int outboundEncoding = 1;
        boolean sendSpokenName = false;
        boolean sendVCard = false;
        boolean isEnabled = false;
        String vpimBroadcastId = null;
        String callNumOptDigits = null;
        long lastAccessedTime = 0;
        long expirationTime = 0;
        int type = 0;
        if(rs.first()) {
          {
            type = rs.getInt("type");

            description = rs.getString("description");
            abbreviation = rs.getString("abbreviation");
            domain = rs.getString("domain");

            phonePrefix = rs.getString("phonePrefix");
            minExtnDigits = rs.getInt("minExtnDigits");
            maxExtnDigits = rs.getInt("maxExtnDigits");

            outboundEncoding = rs.getInt("outboundEncoding");
            sendSpokenName = rs.getBoolean("sendSpokenName");
            sendVCard = rs.getBoolean("sendVCard");
            isEnabled = rs.getBoolean("isEnabled");

            vpimBroadcastId = rs.getString("vpimBroadcastId");
            callNumOptDigits = rs.getString("callNumOptDigits");

            lastAccessedTime = rs.getLong("lastAccessedTime");
            expirationTime = rs.getLong("expirationTime");

            if (isUmg) {
              aesopRemoteLocnObj = new UmgLocation(id, type, description,
                  abbreviation, domain, minExtnDigits,
                  maxExtnDigits, phonePrefix, outboundEncoding,
                  sendSpokenName, sendVCard, vpimBroadcastId,
                  isEnabled, callNumOptDigits,
                  lastAccessedTime, expirationTime);
            }
            else {
              aesopRemoteLocnObj = new AesopRemoteLocation(id, type,
                  description, abbreviation, domain, minExtnDigits,
                  maxExtnDigits, phonePrefix, outboundEncoding,
                  sendSpokenName, sendVCard, vpimBroadcastId,
                  isEnabled, callNumOptDigits,
                  lastAccessedTime, expirationTime);
            }
          }
          rs.close();
          if (atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() +
                "getLocation(): Got the location", 0);
        }
        else {
          if (isUmg)
            aesopRemoteLocnObj = new UmgLocation();
          else {
            if(atraceLog.if_trace(traceHandle, T_DBUG))
              atraceLog.log_str(traceHandle, getString() + "getLocation()"+
                                    ":Exception:Database exception", 0);
            throw new AesopEntityException(ENTITY_NOT_FOUND,
                                       "No such remote location on this system: " + id);
          }
        }
      }
      catch (DBException x) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocation()"+
                                ":Exception:Database exception", 0);
        throw new AesopEntityException(DATABASE_ERROR,
                                           "Database exception", x);
      }
      catch (SQLException s) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocation()"+
                                ":Exception:SQL exception", 0);
        throw new AesopEntityException(DATABASE_ERROR,
                                           "SQL Exception", s);
      }
      finally {
        if(db != null)
          Database.freeObject(db);
      }
    return aesopRemoteLocnObj;
  }

  /*************************************************************************************
   *  Method Name: getLocationByAbbr
   */
  protected static final AesopRemoteLocation getLocationByAbbr(String abbr)
    throws AesopEntityException
  {
    // Matches abbreviation case-insensitively with ILIKE and keeps only unexpired rows. Only the
    // first returned row is used, because the loop closes the ResultSet and breaks after one pass.
    // With several matches, which row is chosen depends on the database's order. ILIKE also treats
    // % and _ inside abbr as wildcards.
    AesopRemoteLocation aesopRemoteLocnObj = null;
    if(atraceLog.if_trace(traceHandle, T_DBUG)) {
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                     "getLocationByAbbr()", 0);
      atraceLog.log_str(traceHandle, getString() +
                     "getLocationByAbbr():abbr:"+abbr, 0);
    }
    String query = "SELECT id, type, description, abbreviation, "
            + "domain, phonePrefix, "
            + "minExtnDigits, maxExtnDigits, outboundEncoding, "
            + "sendSpokenName, "
            + "sendVCard, isEnabled, vpimBroadcastId, callNumOptDigits, "
            + "lastAccessedTime, expirationTime "
            + "FROM remote_location WHERE abbreviation ILIKE '" + abbr + "'"
            + " AND ( expirationTime = 0 OR " +
             "expirationTime > " +
             System.currentTimeMillis() + " );";

      DBHandle dbHandle = DBRegister.getDBHandle();
      Database db = null;

      ResultSet rs = null;

      try {
        db = Database.getObject(dbHandle);
        if(atraceLog.if_trace(traceHandle,T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocationByAbbr(): Query: " +
                        query, 0);
        rs = db.query(query);

        String id = null;
        String description = null;
        String domain = null;
        String phonePrefix = null;
        int minExtnDigits = 1;
        int maxExtnDigits = 1;
        int outboundEncoding = 1;
        boolean sendSpokenName = false;
        boolean sendVCard = false;
        boolean isEnabled = false;
        String vpimBroadcastId = null;
        String callNumOptDigits = null;
        long lastAccessedTime = 0;
        long expirationTime = 0;

        int type = 0;

        if(rs.first()) {
          do {
            id = rs.getString("id");
            type = rs.getInt("type");

            description = rs.getString("description");
            domain = rs.getString("domain");

            phonePrefix = rs.getString("phonePrefix");
            minExtnDigits = rs.getInt("minExtnDigits");
            maxExtnDigits = rs.getInt("maxExtnDigits");

            outboundEncoding = rs.getInt("outboundEncoding");
            sendSpokenName = rs.getBoolean("sendSpokenName");
            sendVCard = rs.getBoolean("sendVCard");
            isEnabled = rs.getBoolean("isEnabled");

            vpimBroadcastId = rs.getString("vpimBroadcastId");
            callNumOptDigits = rs.getString("callNumOptDigits");

            lastAccessedTime = rs.getLong("lastAccessedTime");
            expirationTime = rs.getLong("expirationTime");

            // The object receives the abbr argument, not the stored abbreviation, so a search for
            // "hq" yields an object whose abbreviation reads "hq" even when the row stores "HQ".
            aesopRemoteLocnObj = new
              AesopRemoteLocation(id, type, description, abbr, domain, minExtnDigits,
                                  maxExtnDigits, phonePrefix, outboundEncoding,
                                  sendSpokenName, sendVCard, vpimBroadcastId,
                                  isEnabled, callNumOptDigits,
                                  lastAccessedTime, expirationTime);
            rs.close();
            if(atraceLog.if_trace(traceHandle,T_DBUG))
              atraceLog.log_str(traceHandle, getString() + "getLocationByAbbr(): Got location: " +
                            id, 0);
            break;
          } while(rs.next());
        }
        else {
          if(atraceLog.if_trace(traceHandle,T_DBUG))
            atraceLog.log_str(traceHandle, getString() + "getLocationByAbbr(): Exception:Database exception", 0);

          throw new AesopEntityException(ENTITY_NOT_FOUND,
                    "No such remote location on this system");
        }
      }
      catch (DBException x) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocationByAbbr()"+
                                ":Exception:Database exception", 0);
        throw new AesopEntityException(DATABASE_ERROR,
                                           "Database exception", x);
      }
      catch (SQLException s) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocationByAbbr()"+
                                ": Exception: SQL exception", 0);
        throw new AesopEntityException(DATABASE_ERROR,
                                           "SQL Exception", s);
      }
      finally {
        if(db != null)
          Database.freeObject(db);
      }
    return aesopRemoteLocnObj;
  }

 /*************************************************************************************
 *  Method Name: getLocationFromAddress
 */
  protected static final ArrayList getLocationFromAddress(String address)
    throws AesopEntityException
  {
    // Finds the one location an address belongs to and returns it in a list of zero or one
    // element. An address without @ is treated as a dial string: a row's id must be a prefix of
    // it, and the rest must fit the row's extension length range. An address with @ is split at
    // the first @: the row's domain must equal the lowercased domain part, and the local part must
    // be a special mailbox name or, counting the phone prefix, fit the length range.
    if(atraceLog.if_trace(traceHandle,T_DBUG)) {
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                     "getLocationFromAddress()", 0);
      atraceLog.log_str(traceHandle, getString() +
                    "getLocationFromAddress():address:"+address, 0);
    }

    String query = null;

    String extension = null;
    String domainName = null;
    String extnClause = "";
    boolean isDirectMail = false;
    boolean isUmg = false;

    // UMG addresses are rewritten before the @ test, so the mapped address decides which branch
    // runs. isUmg later selects UmgLocation and the behaviour when nothing matches.
    if (AesopUmgSettings.isAddressForUmg(address)) {
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, "Address " + address + " is for UMG", 0);
      address = AesopUmgSettings.getUmgVpimAddress(address);
      isUmg = true;
    }
    if(address.indexOf("@") != -1)
      isDirectMail = true;

    if(!isDirectMail) {

      // The whole address is bound to ? LIKE id || '%', so the address must start with the row's
      // id; only enabled rows with a non-empty domain qualify. Address 5551234 matches rows with
      // id 5, 55 or 555, but not 556.
      query = "SELECT type, description, abbreviation, domain, "
              + "phonePrefix, "
              + "minExtnDigits, maxExtnDigits, outboundEncoding, "
              + "sendSpokenName, "
              + "sendVCard, isEnabled, vpimBroadcastId, callNumOptDigits, "
              + "lastAccessedTime, expirationTime, id "
              + "FROM remote_location "
              + "WHERE isEnabled = 't'"
              + " AND domain != '' "
              + "AND ? LIKE id || '%' "
              + "AND ( expirationTime = 0 OR " +
        "expirationTime > " +
        System.currentTimeMillis() + " );";
    }
    else {
      // indexOf finds the first @, so for a@b@c the extension is a and the domain is b@c. Only the
      // domain is lowercased; the extension keeps its case for the exact name comparisons further
      // down.
      int index = address.indexOf("@");
      extension = address.substring(0, index);
      domainName = address.toLowerCase().substring(index + 1);

      // When AesopEntityUtils.isDigits accepts the local part, the row's phonePrefix must also be
      // a prefix of it. A named local part such as postmaster skips this clause and can match on
      // domain alone.
      if(AesopEntityUtils.isDigits(extension))
        extnClause = " AND ? LIKE phonePrefix" +
          " || '%'" ;

      query = "SELECT type, description, abbreviation, domain, "
      + "phonePrefix, "
      + "minExtnDigits, maxExtnDigits, outboundEncoding, "
      + "sendSpokenName, "
      + "sendVCard, isEnabled, vpimBroadcastId, callNumOptDigits, "
      + "lastAccessedTime, expirationTime, id "
      + "FROM remote_location "
      + "WHERE isEnabled = 't'"
      + " AND domain = ?" + extnClause
      + " AND ( expirationTime = 0 OR " +
      "expirationTime > " +
      System.currentTimeMillis() + " );";
    }

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;
    ArrayList locnArray = new ArrayList();

    ResultSet rs = null;
    PreparedStatement ps = null;

    String id = null;
    String description = null;
    String abbreviation = null;
    String domain = null;
    String phonePrefix = null;
    int minExtnDigits = 0;
    int maxExtnDigits = 0;
    int outboundEncoding = 0;
    boolean sendSpokenName = true;
    boolean sendVCard = true;
    boolean isEnabled = true;
    String vpimBroadcastId = null;
    String callNumOptDigits = "";
    long lastAccessedTime = 0;
    long expirationTime = 0;
    boolean foundLocation = false;
    int type = 0;
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() +
                       "getLocationFromAddress():Query:" + query, 0);
      // The statement is opened scroll-insensitive because rs.first() below needs a scrollable
      // result; a forward-only result set rejects first(). Parameters bind by position, so they
      // must follow the order of the ? marks in the query text.
      ps = db.getDBConnection().prepareStatement(query,
          ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      if(!isDirectMail) {
        ps.setString(1, address);
      }
      else {
        ps.setString(1, domainName);
        // Parameter 2 exists only when extnClause was appended; setting it otherwise would name a
        // parameter index the query does not have.
        if(!extnClause.equals(""))
          ps.setString(2, extension);
      }
      rs = ps.executeQuery();
      if(rs.first()) {
        do {
          id = rs.getString("id");
          type = rs.getInt("type");

          // For a dial string, the extension is whatever follows the row's id. Address 5551234
          // against id 555 leaves 1234, of length 4, which a row with min 3 and max 5 accepts.
          if(!isDirectMail)
            extension = address.substring(id.length());

          int addressLength = extension.length();

          minExtnDigits = rs.getInt("minExtnDigits");
          maxExtnDigits = rs.getInt("maxExtnDigits");

          description = rs.getString("description");
          abbreviation = rs.getString("abbreviation");
          domain = rs.getString("domain");

          phonePrefix = rs.getString("phonePrefix");
          outboundEncoding = rs.getInt("outboundEncoding");

          sendSpokenName = rs.getBoolean("sendSpokenName");
          sendVCard = rs.getBoolean("sendVCard");
          isEnabled = rs.getBoolean("isEnabled");

          vpimBroadcastId = rs.getString("vpimBroadcastId");
          callNumOptDigits = rs.getString("callNumOptDigits");

          lastAccessedTime = rs.getLong("lastAccessedTime");
          expirationTime = rs.getLong("expirationTime");

          // Direct mail accepts postmaster, mailer-daemon, non-mail-user, vmge, the row's
          // vpimBroadcastId, or phonePrefix followed by vpimBroadcastId regardless of length. Any
          // other extension must lie between minExtnDigits and maxExtnDigits, each widened by the
          // prefix length. With prefix 9, min 3 and max 4, lengths 4 to 5 pass, so 91234 is
          // accepted and 912 is not.
          if(isDirectMail) {
            if(extension.equals("postmaster") ||
              extension.equals("mailer-daemon") || extension.equals(vpimBroadcastId) ||
              extension.equals(phonePrefix + vpimBroadcastId) || extension.equals("non-mail-user") ||
              extension.equals("vmge"))
              foundLocation  = true;
            else if(minExtnDigits + phonePrefix.length() <= addressLength  &&
                    addressLength <= maxExtnDigits + phonePrefix.length()   )
              foundLocation = true;
          }
          else if(minExtnDigits <= addressLength &&
                  addressLength <= maxExtnDigits)
            foundLocation =  true;

          // The first row that passes wins and the loop stops. foundLocation is only ever set to
          // true, never reset. With no ORDER BY, which of several qualifying rows comes first is
          // up to the database.
          if(foundLocation)
            break;
        } while(rs.next());
        rs.close();
      }

      // The object is built from the local variables of the last row read, which is the accepting
      // row because the loop breaks on it.
      if(foundLocation ) {
        AesopRemoteLocation aesopRemoteLocnObj = null;
        if (isUmg) {
          aesopRemoteLocnObj = new
            UmgLocation(id, type, description, abbreviation, domain, minExtnDigits,
                        maxExtnDigits, phonePrefix, outboundEncoding, sendSpokenName,
                        sendVCard, vpimBroadcastId, isEnabled, callNumOptDigits, lastAccessedTime,
                        expirationTime);
        }
        else {
          aesopRemoteLocnObj = new
            AesopRemoteLocation(id, type, description, abbreviation, domain, minExtnDigits,
                                maxExtnDigits, phonePrefix, outboundEncoding,
                                sendSpokenName, sendVCard, vpimBroadcastId, isEnabled, callNumOptDigits,
                                lastAccessedTime, expirationTime);
        }
        locnArray.add(aesopRemoteLocnObj);
        if(atraceLog.if_trace(traceHandle,T_DBUG))
          atraceLog.log_str(traceHandle, "Found location:" + id +", Extension: "
            + extension, 0);
      }
      else {
        // A UMG address with no matching row returns the empty list instead of throwing, as
        // getLocation does for UMG ids. The non-UMG message is also printed to standard output,
        // not only to the trace.
        if (!isUmg) {
        System.out.println(getString() + "getLocationFromAddress()" +
          ":Exception:No such remote location on this system");
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocationFromAddress()"+
                          ":Exception:No such remote location on this system", 0);
          throw new AesopEntityException(ENTITY_NOT_FOUND,
                "No such remote location on this system");
        }
      }
    }
    catch (DBException x) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocationFromAddress()"+
                              ":Exception:Database exception", 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                         "Database exception", x);
    }
    catch (SQLException s) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocationFromAddress()"+
                              ":Exception:SQL exception", 0);
        throw new AesopEntityException(DATABASE_ERROR,
                                         "SQL Exception", s);
    }
    finally {
      if(ps != null) {
        try {
          ps.close();
        }
        catch(SQLException e) {
          // a failure to close the statement is ignored
        }
      }
      if(db != null)
        Database.freeObject(db);
    }
    return locnArray;
  }

 /*************************************************************************************
 *  Method Name: getConflictingLocations
 */

  protected static final ArrayList getConflictingLocations(String locationId,
    ArrayList locationIdArrayList)
    throws AesopEntityException
  {
    // Collects ids that overlap locationId as dial prefixes in either direction: ids that start
    // with locationId and ids that are a prefix of it. For 55, rows 551 and 5 conflict and 56 does
    // not. locationId itself is skipped, repeated ids are added only once, and only unexpired rows
    // count. The given list is extended in place. A null list is created on the first returned
    // row, so null comes back when the query returns nothing.
    if(atraceLog.if_trace(traceHandle,T_DBUG)) {
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                     "getLocationFromAddress()", 0);
      atraceLog.log_str(traceHandle, getString() +
                    "getConflictingLocations():location:"+locationId, 0);
    }

    String query = "SELECT  id " +
                     "FROM " + "remote_location" +
                     " WHERE " +
                     " (id LIKE '" + locationId +
                     "%' OR '" +
                     locationId + "' LIKE id||'%')" +
                     " AND (expirationTime = 0 OR " +
                              "expirationTime > " +
                              System.currentTimeMillis() +
                     ");";

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    ResultSet rs = null;

    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() +
                              "getConflictingLocations():Query:" + query, 0);
      rs = db.query(query);
      if((rs != null) && (rs.first())) {
        do {
          if(locationIdArrayList == null)
            locationIdArrayList = new ArrayList();

          String conflictingLocnId = rs.getString("id");
          if(!conflictingLocnId.equals(locationId))
            if(!locationIdArrayList.contains(conflictingLocnId))
              locationIdArrayList.add(conflictingLocnId);
          if(atraceLog.if_trace(traceHandle,T_DBUG))
            atraceLog.log_str(traceHandle, getString() +
                          "getConflictingLocations(): " +
                          "Location " + conflictingLocnId +
                       "conflicting", 0);
        } while(rs.next());
      }
    }
    catch (DBException x) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getConflictingLocations()"+
                              ":Exception:Database exception", 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                         "Database exception", x);
    }
    catch (SQLException s) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getConflictingLocations()"+
                              ":Exception:SQL exception", 0);
        throw new AesopEntityException(DATABASE_ERROR,
                                         "SQL Exception", s);
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    return locationIdArrayList;
  }

 /*************************************************************************************
 *  Method Name: setSpokenName
 */
  protected static final void setSpokenName(String id, byte [] SpokenName)
    throws AesopEntityException
  {
    // Sends the bytes as a PreparedStatement parameter rather than in the SQL text; the id in the
    // WHERE clause is still placed in the text. An OutOfMemoryError while the update runs is
    // caught alongside the SQL errors, rolled back, and reported as DATABASE_ERROR instead of
    // leaving as an Error.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                    "setSpokenName()", 0);
    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    PreparedStatement ps = null;
    String query = "UPDATE remote_location" +
                     " SET spokenName = ?" +
                     " WHERE  id = '" +
                     id + "';";
    try {
      db = Database.getObject(dbHandle);
      ps = db.getDBConnection().prepareStatement(query);
      if (SpokenName != null) {
        if (atraceLog.if_trace(traceHandle, T_DBUG)) {
          atraceLog.log_str(traceHandle, getString() + " calling setBytes, length:" + SpokenName.length, 0);
        }
      }
      // setBytes is called even when SpokenName is null; the trace above reports a length only for
      // a non-null array.
      ps.setBytes(1, SpokenName);
      ps.executeUpdate();
      db.commit();
    }
    catch (DBException x) {
      if(db != null)
        db.rollback();
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "setSpokenName()" +
                              ":Exception:DB Exception", 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                         "DB Exception", x);
    }
    catch (SQLException e) {
      if(db != null)
        db.rollback();
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "setSpokenName()" +
                              ":Exception:SQL Exception", 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                         "SQL Exception", e);
    }
    catch (OutOfMemoryError o) {
      if(db != null)
        db.rollback();
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "setSpokenName()" +
                              ":OutOfMemoryError:" + o, 0);
      throw new AesopEntityException(DATABASE_ERROR,
                                         "OutOfMemoryError", o);
    }
    finally {
      // The Database object is freed before the statement is closed, and both steps run on every
      // path, including the error paths.
      if(db != null)
        Database.freeObject(db);

      if(ps != null) {
        try {
          ps.close();
        }
        catch(SQLException e) {
          // a failure to close the statement is ignored
        }
      }
    }
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Exiting " + getString() +
                    "setSpokenName()", 0);
  }

 /*************************************************************************************
 *  Method Name: setAttributes
 */
  protected static final void setAttributes(String id, HashMap attrHashMap)
    throws AesopEntityException
  {
    // Turns the known keys of attrHashMap into a single UPDATE for the row with this id. Unlisted
    // keys are ignored, and if no known key is present, no query runs and the method returns
    // quietly. All validation runs first, so a bad value throws before the database is touched.
    // The one exception is a domain that fails only the DNS check: it is still written, and
    // DNS_LOOKUP_FAILURE follows the commit. attrHashMap must not be null.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                    "setAttributes()", 0);
    String attrClause = "";
    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    String value = "";

    boolean verifyDomainFlag = true;
    byte [] spokenName = null;

    PreparedStatement ps = null;

    // Each present key appends name = value to attrClause, and the first one also opens the
    // UPDATE. A map with description HQ and isEnabled TRUE yields UPDATE remote_location SET
    // description = 'HQ', isEnabled = 't' followed by the WHERE clause on id. Columns always
    // appear in the order of these blocks, whatever the map's order.
    if(attrHashMap.containsKey("abbreviation")) {
      Object object = attrHashMap.get("abbreviation");
      value = (String)object;
      // A null value for a string key becomes the empty string, so it clears the column instead of
      // writing NULL.
      if(value == null)
        value = "";

      value = Utils.parseAndEscape(value);
      AesopDBAccess.checkStringSyntax("abbreviation", value);
      attrClause = "UPDATE " +
                   "remote_location" + " SET abbreviation" +
                    " = '" + value + "'";
    }
    if(attrHashMap.containsKey("description")) {
      Object object = attrHashMap.get("description");
      value = (String)object;
      if(value == null)
        value = "";

      value = Utils.parseAndEscape(value);
      AesopDBAccess.checkStringSyntax("description", value);

      if(!attrClause.equals(""))
        attrClause += ", description = '"
                     + value + "'";
      else
        attrClause = "UPDATE " +
          "remote_location" + " SET " +
          "description = '" + value + "'";
    }
    if(attrHashMap.containsKey("domain")) {
      Object object = attrHashMap.get("domain");
      value = (String)object;
      if(value == null)
        value = "";

      value = value.trim();
      value = Utils.parseAndEscape(value);
      // Only DNS_LOOKUP_FAILURE is tolerated. An invalid IP address or any other syntax error is
      // rethrown here, before anything is written.
      try {
        AesopDBAccess.checkStringSyntax("domain", value);
      }
      catch (AesopEntityException e) {
        if(e.getErrorCode() == DNS_LOOKUP_FAILURE)
          verifyDomainFlag = false;
        else
          throw e;
      }

      // Domains are stored lowercased, which lets getLocationFromAddress and getLocationIdByDomain
      // compare them with plain equality after lowercasing their own input.
      if(!attrClause.equals(""))
        attrClause += ", domain = '"
                     + value.toLowerCase() + "'";
      else
        attrClause = "UPDATE " +
                   "remote_location" + " SET " +
                   "domain = '" + value.toLowerCase() + "'";
    }
    if(attrHashMap.containsKey("phonePrefix")) {
      Object object = attrHashMap.get("phonePrefix");
      value = (String)object;
      if(value == null)
        value = "";
      // Like domain, and unlike abbreviation and description, this value is trimmed before
      // escaping and validation. The same holds for vpimBroadcastId and callNumOptDigits.
      value = value.trim();
      value = Utils.parseAndEscape(value);
      AesopDBAccess.checkStringSyntax("phonePrefix", value);

      if(!attrClause.equals(""))
        attrClause += ", phonePrefix = '"
                     + value + "'";
      else
        attrClause = "UPDATE " +
                     "remote_location" + " SET " +
                     "phonePrefix = '" + value + "'";
    }
    if(attrHashMap.containsKey("vpimBroadcastId")) {
      Object object = attrHashMap.get("vpimBroadcastId");
      value = (String)object;
      if(value == null)
        value = "";
      value = value.trim();
      value = Utils.parseAndEscape(value);
      AesopDBAccess.checkStringSyntax("vpimBroadcastId", value);

      if(!attrClause.equals(""))
        attrClause += ", vpimBroadcastId = '"
                      + value + "'";
      else
        attrClause = "UPDATE " +
          "remote_location" + " SET " +
          "vpimBroadcastId= '" + value + "'";
    }
    if(attrHashMap.containsKey("minExtnDigits")) {
      Object object = attrHashMap.get("minExtnDigits");
      // Integer keys must hold Integer objects. A String, such as the values getAttributes
      // returns, fails this cast with a ClassCastException that is not wrapped.
      int MinEnumDigits = ((Integer)object).intValue();

      if(!attrClause.equals(""))
        attrClause += ", minExtnDigits" +
                      " = " + MinEnumDigits;
      else
        attrClause = "UPDATE " +
          "remote_location" + " SET " +
          "minExtnDigits = " + MinEnumDigits;
    }
    if(attrHashMap.containsKey("maxExtnDigits")) {
      Object object = attrHashMap.get("maxExtnDigits");
      int MaxEnumDigits = ((Integer)object).intValue();

      if(!attrClause.equals(""))
        attrClause += ", maxExtnDigits" +
                      " = " + MaxEnumDigits;
      else
        attrClause = "UPDATE " +
                   "remote_location" + " SET " +
                   "maxExtnDigits" +
                   " = " + MaxEnumDigits;
    }
    if(attrHashMap.containsKey("outboundEncoding")) {
      Object object = attrHashMap.get("outboundEncoding");
      int outBoundEncoding = ((Integer)object).intValue();

      if(!attrClause.equals(""))
        attrClause += ", outboundEncoding" +
        " = " + outBoundEncoding;
      else
        attrClause = "UPDATE " +
        "remote_location" + " SET " +
        "outboundEncoding = " + outBoundEncoding;
    }
    if(attrHashMap.containsKey("sendSpokenName")) {
      Object object = attrHashMap.get("sendSpokenName");
      String sendSpokenNameValue;

      // Boolean keys must hold Boolean objects, and their values are written as the literals 't'
      // and 'f'.
      if (((Boolean)object).booleanValue())
        sendSpokenNameValue = "t";
      else
        sendSpokenNameValue = "f";

      if(!attrClause.equals(""))
        attrClause += ", sendSpokenName" +
        " = '" + sendSpokenNameValue + "'";
      else
        attrClause = "UPDATE " +
        "remote_location" + " SET " +
        "sendSpokenName = '" + sendSpokenNameValue + "'";
    }
    if(attrHashMap.containsKey("sendVCard")) {
      Object object = attrHashMap.get("sendVCard");
      String sendVCardValue;
      if (((Boolean)object).booleanValue())
        sendVCardValue = "t";
      else
        sendVCardValue = "f";

      if(!attrClause.equals(""))
        attrClause += ", sendVCard" +
        " = '" + sendVCardValue + "'";
      else
        attrClause = "UPDATE " +
        "remote_location" + " SET " +
        "sendVCard = '" + sendVCardValue + "'";
    }
    if(attrHashMap.containsKey("isEnabled")) {
      Object object = attrHashMap.get("isEnabled");
      String enabledValue;

      if (((Boolean)object).booleanValue())
        enabledValue = "t";
      else
        enabledValue = "f";

      if(!attrClause.equals(""))
        attrClause += ", isEnabled = '" + enabledValue + "'";
      else
        attrClause = "UPDATE " +
        "remote_location" + " SET isEnabled = '" + enabledValue + "'";
    }
    if(attrHashMap.containsKey("callNumOptDigits")) {
      Object object = attrHashMap.get("callNumOptDigits");
      value = (String)object;
      if(value == null)
        value = "";
      value = value.trim();
      value = Utils.parseAndEscape(value);
      AesopDBAccess.checkStringSyntax("callNumOptDigits", value);

      if(!attrClause.equals(""))
        attrClause += ", callNumOptDigits = '" + value +"'";
      else
        attrClause = "UPDATE " +
                     "remote_location" + " SET " +
                     "callNumOptDigits = '" + value +"'";
    }
    if(attrHashMap.containsKey("lastAccessedTime")) {
      Object object = attrHashMap.get("lastAccessedTime");
      // The two time keys must hold Long objects. Their values are stored as given and later
      // compared, in the expiry filters, with System.currentTimeMillis().
      long lastAccessedTimeValue = ((Long)object).longValue();

      if(!attrClause.equals(""))
        attrClause += ", lastAccessedTime" +
                      " = " + lastAccessedTimeValue;
      else
        attrClause = "UPDATE " +
                     "remote_location" + " SET " +
                      "lastAccessedTime = " +
                      lastAccessedTimeValue;
    }
    if(attrHashMap.containsKey("expirationTime")) {
      Object object = attrHashMap.get("expirationTime");
      long expirationTimeValue = ((Long)object).longValue();

      if(!attrClause.equals(""))
        attrClause += ", expirationTime = "
                      + expirationTimeValue;
      else
        attrClause = "UPDATE " +
          "remote_location" + " SET " +
          "expirationTime = " + expirationTimeValue;
    }
    // spokenName is the only value sent as a parameter. It is appended last, so its ? is always
    // parameter 1. A null array leaves the column untouched instead of clearing it.
    if(attrHashMap.containsKey("spokenName")) {
      Object object = attrHashMap.get("spokenName");
      spokenName = (byte [])object;
      if(spokenName != null) {
        if(!attrClause.equals(""))
          attrClause += ", spokenName = ?";
        else
          attrClause = "UPDATE " +
            "remote_location" + " SET " +
            "spokenName = ?";
      }
    }

    String query = null;

    if(!attrClause.equals("")) {
      query = attrClause +
              " WHERE  id = " +
              "'"+ id + "';";
      try {
        db = Database.getObject(dbHandle);
        if(atraceLog.if_trace(traceHandle,T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "setAttributes(): Query: " +
                        query, 0);
        // A PreparedStatement is used even when spokenName is absent; the query then has no ?
        // marks and nothing is bound.
        ps = db.getDBConnection().prepareStatement(query);
        if (spokenName != null) {
          if (atraceLog.if_trace(traceHandle, T_DBUG)) {
            atraceLog.log_str(traceHandle, getString() + " calling setBytes, length:" + spokenName.length, 0);
          }
          ps.setBytes(1, spokenName);
        }
        ps.executeUpdate();
        db.commit();
      }
      catch (DBException x) {
        if(db != null)
          db.rollback();
        // A duplicate-key failure is rolled back and swallowed, so the caller gets no exception
        // and none of the new values are stored.
        if(x.getMessage().indexOf("duplicate key value violates unique constraint")
          == -1 ) {
          if(atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() + "setAttributes()"+
                          ":Exception:" + x, 0);
          throw new AesopEntityException(DATABASE_ERROR,
                                             x.getMessage(), x);
        }
      }
      catch (SQLException e) {
        if(db != null)
          db.rollback();
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "setAttributes()" +
                            ":Exception:SQL Exception", 0);
        throw new AesopEntityException(DATABASE_ERROR,
                                           "SQL Exception", e);
      }
      catch (OutOfMemoryError o) {
        if(db != null)
          db.rollback();
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "setSpokenName()" +
                              ":OutOfMemoryError:" + o, 0);
        throw new AesopEntityException(DATABASE_ERROR,
                                           "OutOfMemoryError", o);
      }
      finally {
        if(db != null)
          Database.freeObject(db);

        if(ps != null) {
          try {
            ps.close();
          }
          catch(SQLException e) {
            // a failure to close the statement is ignored
          }
        }
      }
      // This check comes after the commit and the cleanup, so the caller receives
      // DNS_LOOKUP_FAILURE even though the new values, the domain included, are already saved.
      if(!verifyDomainFlag) {
        throw new AesopEntityException(DNS_LOOKUP_FAILURE, "Entry accepted. " +
          "However, unable to verify domain address." +
          "\r\nPlease check address or ensure DNS server is available");
      }
    }
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Exiting " + getString() +
                    "setAttributes()", 0);
  }

 /*************************************************************************************
 *  Method Name: setLocalLocation
 */
  protected static AesopRemoteLocation setLocalLocation(String id) throws AesopEntityException {

    // A non-empty id is first resolved with getLocationById, so a missing or expired non-UMG id
    // fails there with ENTITY_NOT_FOUND. The row must then be type 8192, enabled, and have a
    // non-empty domain. The existing local_location row is updated, or one is inserted when there
    // is none. A null or empty id deletes the pointer and returns null. All checks run before any
    // write.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
                    "setLocalLocation()", 0);
    if(atraceLog.if_trace(traceHandle,T_XDBG))
      atraceLog.log_str(traceHandle, getString() +
                       "setLocalLocation():Remote location id:"+id, 0);

    AesopRemoteLocation aesopRemoteLocnObj = null;
    String query = "SELECT  id FROM local_location;";
    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    try {
      // This Database object is taken before getLocationById runs, and that call takes a second
      // one for its own query, so two are held at once.
      db = Database.getObject(dbHandle);


      if(id != null && id.length() != 0) {
        aesopRemoteLocnObj = AesopDBAccess.getLocationById(id);

        if(aesopRemoteLocnObj.getType() != 8192)
          throw new AesopEntityException(LOCATION_NOT_CONFIGURED,
                                         "Error setting attribute: Location must be of type configured");

        if(!aesopRemoteLocnObj.getEnabled())
          throw new AesopEntityException(LOCATION_NOT_ENABLED,
                                         "Error setting attribute: Location not enabled");

        if(aesopRemoteLocnObj.getDomain().equals(""))
          throw new AesopEntityException(LOCATION_DOM_NOT_CONFIGURED,
                                         "Error setting attribute: Domain name not specified for location id");

        if(atraceLog.if_trace(traceHandle,T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "setLocalLocation():Query:" +
                         query, 0);
        ResultSet rs = db.query(query);

        if(rs != null && rs.first()) {
          // The UPDATE has no WHERE clause, so every row of local_location is pointed at the new
          // id.
          query = "UPDATE local_location SET id = '" + id + "';";
        }
        else {
          if(id != null && id.length() > 0) {
            query = "INSERT INTO local_location VALUES " +
                    "('" + id + "');";
          }
        }
      }
      else {
        query = "DELETE FROM local_location;";
      }

      db.execute(query);
      db.commit();
    }
    catch (DBException x) {
      // Both database and SQL failures are reported as ENTITY_NOT_FOUND with the does-not-exist
      // text, whatever the underlying cause.
      if(db != null)
        db.rollback();
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "setLocalLocation()"+
                         ":Exception:" + x, 0);
      throw new AesopEntityException(ENTITY_NOT_FOUND,
                                         "Error setting attribute: Location id does not exist");
    }
    catch (SQLException s) {
      if(db != null)
        db.rollback();
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "setLocalLocation() Exception:" + s, 0);
      throw new AesopEntityException(ENTITY_NOT_FOUND,
                                         "Error setting attribute: Location id does not exist");
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Exiting " + getString() +
                    "setLocalLocation()", 0);
    return aesopRemoteLocnObj;
  }

 /*************************************************************************************
 *  Method Name: getLocationCount
 */
  protected static int getLocationCount()
    throws AesopEntityException {

    // Counts remote_location rows of every type, expired ones included; tempToCached compares this
    // total with AesopLocationHelper.getRemoteLocnLimits(). The result is 0 when the query returns
    // no row.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() + "getLocationCount()", 0);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;
    int count = 0;

    String query = "SELECT count(*) FROM remote_location;";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocationCount()" +
                       ":query:" + query, 0);

      ResultSet rs = db.query(query);

      if(rs.first()) {
        // The value is read by the label count, the name the database gives an unaliased count(*).
        count = rs.getInt("count");
      }
    }
    catch(DBException x) {
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocationCount()" +
                       ":Exception:Database error", 0);
      throw new AesopEntityException(DATABASE_ERROR, x.getMessage(), x);
    }
    catch(SQLException s) {
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getLocationCount()" +
                       ":Exception:Database error", 0);
      throw new AesopEntityException(DATABASE_ERROR, s.getMessage(), s);
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Exiting " + getString() + "getLocationCount()", 0);

    return count;
  }

 /*************************************************************************************
 *  Method Name: getConfigLocationCount
 */
  protected static int getConfigLocationCount()
    throws AesopEntityException {

    // Works like getLocationCount, but counts only rows of type 8192, again with expired rows
    // included.
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Entering " + getString() +
          "getConfigLocationCount()", 0);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;
    int count = 0;

    String query = "SELECT count(*) FROM remote_location WHERE "
      + "TYPE = " + 8192 + ";";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getConfigLocationCount()" +
                       ":query:" + query, 0);

      ResultSet rs = db.query(query);

      if(rs.first()) {
        count = rs.getInt("count");
      }
    }
    catch(DBException x) {
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getConfigLocationCount()" +
                       ":Exception:Database error", 0);
      throw new AesopEntityException(DATABASE_ERROR, x.getMessage(), x);
    }
    catch(SQLException s) {
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getConfigLocationCount()" +
                       ":Exception:Database error", 0);
      throw new AesopEntityException(DATABASE_ERROR, s.getMessage(), s);
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Exiting " + getString() + "getConfigLocationCount()", 0);

    return count;
  }

 /*************************************************************************************
 *  Method Name: getLocationIdByDomain
 */
  protected static ArrayList getLocationIdByDomain(String domain, String hiddenDomain)
    throws AesopEntityException {

    // Looks up the ids whose domain equals domain or hiddenDomain, each lowercased. A null or
    // empty argument is left out of the condition, and when both are left out, an empty list is
    // returned without a query. Only unexpired rows count. With both given, the condition is WHERE
    // (domain = ? OR domain = ?) AND the expiry test, with domain bound first and hiddenDomain
    // second.
    ArrayList locationList = new ArrayList();
    if(atraceLog.if_trace(traceHandle,T_DBUG))
      atraceLog.log_str(traceHandle, "Exiting " + getString() + "getLocationIdByDomain()", 0);

    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    String query = null;
    ArrayList domainParams = new ArrayList();
    PreparedStatement ps = null;
    if(domain != null &&
       !domain.equals("")) {
      query = "SELECT  id" +
              " FROM remote_location"
              + " WHERE (domain"
              + " = ?";
      domainParams.add(domain.toLowerCase());
    }
    if(hiddenDomain != null &&
       !hiddenDomain.equals("")) {
      if(query != null)
        query += " OR domain = ?" ;
      else
        query = "SELECT  id"
                + " FROM remote_location"
                + " WHERE (domain"
                + " = ?";
      domainParams.add(hiddenDomain.toLowerCase());
    }

    if(query != null) {
        // This closes the parenthesis opened in either branch, so the OR stays grouped before the
        // expiry condition is ANDed on.
        query += ") AND ( "
          + "expirationTime = 0 OR "
          + "expirationTime > "
          + System.currentTimeMillis() + " );";

      try {
        db = Database.getObject(dbHandle);
        if(atraceLog.if_trace(traceHandle,T_DBUG))
          atraceLog.log_str(traceHandle, getString() +
                         "getLocationIdByDomain()" +
                         ":query:" + query, 0);

        // The statement is scroll-insensitive so that rs.first() works, as in
        // getLocationFromAddress.
        ps = db.getDBConnection().prepareStatement(query,
            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // Parameters bind in the order domainParams was filled, which is also the order of the ?
        // marks in the query.
        for(int i = 0; i < domainParams.size(); i++)
          ps.setString(i + 1, (String)domainParams.get(i));
        ResultSet rs = ps.executeQuery();

        if(rs != null && rs.first()) {
          do {
            String locationId = rs.getString("id");
            locationList.add(locationId);
          } while(rs.next());
        }
      }
      catch(DBException x) {
        if(atraceLog.if_trace(traceHandle,T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocationIdByDomain()" +
                         ":Exception:Database error", 0);
        throw new AesopEntityException(DATABASE_ERROR, x.getMessage(), x);
      }
      catch(SQLException s) {
        if(atraceLog.if_trace(traceHandle,T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "getLocationIdByDomain()" +
                         ":Exception:Database error", 0);
        throw new AesopEntityException(DATABASE_ERROR, s.getMessage(), s);
      }
      finally {
        if(ps != null) {
          try {
            ps.close();
          }
          catch(SQLException e) {
            // a failure to close the statement is ignored
          }
        }
        if(db != null)
          Database.freeObject(db);
      }
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, "Exiting " + getString() +
                       "getLocationIdByDomain()", 0);
    }
    return locationList;
  }

  /*************************************************************************************
   *  Method Name: checkStringSyntax
  */
  private static void checkStringSyntax(String keyName, String keyString)
    throws AesopEntityException
  {
    // Validates one attribute value by its key name. It returns normally when the value is
    // acceptable and otherwise throws AesopEntityException, most often MAX_LENGTH_EXCEEDED or
    // INVALID_FORMAT. Every caller shown passes the value returned by Utils.parseAndEscape, so the
    // lengths are measured on that form.
    if(keyName.equals("id")) {
      try {
        if(keyString == null) {
          if(atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                           ":Exception:Remote Location id required for creation", 0);
          throw new AesopEntityException(ID_REQUIRED_FOR_CREATION,
                                  "Remote Location id required for creation");
        }
        // The id checks run in order: null, blank, length, then digits. A blank id is refused with
        // code 8 before the length and digit tests run.
        if(keyString.trim().length() == 0) {
          if(atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                           ":Exception:Remote Location id length should be > 0", 0);
          throw new AesopEntityException(8, "Remote Location id length should be > 0");
        }
        // The length counts the trimmed value, but parseInt below sees the untrimmed one, so an id
        // with a leading or trailing space passes this test and then fails as non-digits. Seven
        // digits top out at 9999999, which always fits in an int, so parseInt fails only on
        // non-digit input.
        if(keyString.trim().length() > 7) {
          if(atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() + "checkStringSyntax(): Exception: " +
                           "Remote Location " +
                           "id should not be longer than 7 digits", 0);
          throw new AesopEntityException(MAX_LENGTH_EXCEEDED,
                 "Remote Location id should not be longer than 7 digits");
        }
        // The parsed number is discarded; the call serves only as a digit test, and its
        // NumberFormatException becomes INVALID_FORMAT below.
        Integer.parseInt(keyString);
      }
      catch (NumberFormatException e) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                             ":Exception:Remote Location id should contain only digits", 0);
        throw new AesopEntityException(INVALID_FORMAT,
                   "Remote Location id should contain only digits");
      }
    }
    else if(keyName.equals("description")) {
      if(keyString.trim().length() > 64) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                         ":Exception:Remote Location Description length should be <= 64", 0);
        throw new AesopEntityException(MAX_LENGTH_EXCEEDED,
                   "Remote Location description length should be <= 64");}
    }
    else if(keyName.equals("abbreviation")) {
      if(keyString.trim().length() > 5) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                         ":Exception:Remote Location Abbreviation length should be <= 5", 0);
        throw new AesopEntityException(MAX_LENGTH_EXCEEDED,
                   "Remote Location Abbreviation length should be <= 5");}
    }
    else if(keyName.equals("domain")) {
      // A four-part dotted value is checked as an IP address; anything else must pass
      // SmtpClient.verifyAddress. The two failures carry different codes, and setAttributes
      // tolerates only DNS_LOOKUP_FAILURE. The domain has no length test.
      if(isIpAddress(keyString)) {
        boolean validIp = DNSHelper.isValidIp(keyString);
        if(!validIp)
          throw new AesopEntityException(INVALID_IP_ADDRESS, "Invalid IP address");
      }
      else if(!SmtpClient.verifyAddress(keyString))
          throw new AesopEntityException(DNS_LOOKUP_FAILURE, "Invalid domain");
    }
    else if(keyName.equals("phonePrefix")) {
      // This length test uses the untrimmed string, unlike the other keys. The empty string is
      // allowed and skips the digit test.
      if(keyString.length() > 15) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                         ":Exception:Remote Location phone prefix " +
                         " should not be longer 15 digits", 0);
        throw new AesopEntityException(MAX_LENGTH_EXCEEDED,
                 "Remote Location phone prefix should not be longer than 15 digits");
      }
      else if(!keyString.equals("")) {
        // Fifteen digits reach at most 999999999999999, far below Long.MAX_VALUE, so parseLong can
        // fail only on non-digit input.
        try {
          // up to 15 digits do not fit into an int
          Long.parseLong(keyString);
        }
        catch (NumberFormatException e) {
          if(atraceLog.if_trace(traceHandle, T_DBUG))
            atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                           ":Exception:Remote Location phone prefix should contain only digits", 0);
          throw new AesopEntityException(INVALID_FORMAT,
                 "Remote Location phone prefix should contain only digits");
        }
      }
    }
    else if(keyName.equals("vpimBroadcastId")) {
      if(keyString.trim().length() > 32) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                         ":Exception:VPIM Broadcast ID length should be <= 32", 0);
        throw new AesopEntityException(MAX_LENGTH_EXCEEDED,
                   "VPIM Broadcast ID length should be <= 32");
      }
    }
    else if(keyName.equals("callNumOptDigits")) {
      if(keyString.trim().length() > 15) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                         ":Exception:Prepend digit length should be <= 15", 0);
        throw new AesopEntityException(MAX_LENGTH_EXCEEDED,
                   "Prepend digit length should be <= 15");
      }
      // All offending characters are gathered for the message instead of stopping at the first
      // one, so 12a-3 reports a-. Character.isDigit also accepts digits from other scripts, not
      // only 0 to 9.
      String invalidDigits = "";
      for(int i = 0; i < keyString.length(); i++) {
        char ch = keyString.charAt(i);
        if(!Character.isDigit(ch))
          invalidDigits += ch;
      }
      if(invalidDigits.length() != 0) {
        if(atraceLog.if_trace(traceHandle, T_DBUG))
          atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                            ":Exception: Prepend digits contains non-digits: " +
                            invalidDigits, 0);
        throw new AesopEntityException(INVALID_FORMAT,
                   "Prepend digits contains non-digits: " + invalidDigits);
      }
    }
    else {
      // Any key not listed above is refused with NO_SUCH_ATTRIBUTE, and the message shows
      // keyString, the value that was passed.
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "checkStringSyntax()"+
                       ":Exception:No such string attribute " + keyString, 0);
      throw new AesopEntityException(NO_SUCH_ATTRIBUTE,
               "No such string attribute " + keyString);
    }
  }

 /*************************************************************************************
 *  Method Name: isValidIntAttribute
 */
  private static boolean isValidIntAttribute(String keyName) {
    // Returns true only for the three keys whose values setAttributes casts to Integer.
    boolean validIntAttribute = false;
    if(keyName.equals("minExtnDigits") ||
       keyName.equals("maxExtnDigits") ||
       keyName.equals("outboundEncoding") )
      validIntAttribute = true;
    return validIntAttribute;
  }

 /*************************************************************************************
 *  Method Name: isValidBooleanAttribute
 */
  private static boolean isValidBooleanAttribute(String keyName) {
    // Returns true only for the three keys whose values setAttributes writes as 't' or 'f'.
    boolean validIntAttribute = false;
    if(keyName.equals("sendSpokenName") ||
       keyName.equals("sendVCard") ||
       keyName.equals("isEnabled"))
      validIntAttribute = true;
    return validIntAttribute;
  }

  /**
   * Returns the prefix that starts every trace line and console message this class writes.
   */
  private static String getString() {
    return "DBAccess::";
  }

 /*************************************************************************************
 *  Method Name: isIpAddress
 */
  private static boolean isIpAddress(String ipDomain) {
    boolean isIp = false;

    StringTokenizer strTokenizer = new StringTokenizer(ipDomain, ".");

    int numTokens = strTokenizer.countTokens();

    if(numTokens == 4) {
      isIp = true;
      String nextToken = null;
      while(strTokenizer.hasMoreTokens()) {
        nextToken = strTokenizer.nextToken();
        try {
          Integer.parseInt(nextToken);
        }
        catch(NumberFormatException n) {
          isIp = false;
          break;
        }
      }
    }
    else
      isIp = false;

    return isIp;
  }

 /*************************************************************************************
 *  Method Name: updateSysdbLocalLocation
 */
  protected static void updateSysdbLocalLocation()
    throws AesopEntityException
  {

    // Passes the local location's id, domain and phonePrefix to
    // AesopLocationHelper.setSysdbLocalLocation. When no local location is set, or its id has no
    // remote_location row, the call is still made, with the defaults: an empty id, localdomain,
    // and an empty prefix. Values read from a row are passed exactly as read, NULL included.
    DBHandle dbHandle = DBRegister.getDBHandle();
    Database db = null;

    ResultSet rs = null;
    String localLocationId = "";
    String localDomain = "localdomain";
    String localPhonePrefix = "";
    String query = "SELECT remote_location.id, domain, phonePrefix FROM remote_location, local_location"
    + " WHERE remote_location.id = local_location.id;";
    try {
      db = Database.getObject(dbHandle);
      if(atraceLog.if_trace(traceHandle,T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "create():Query:"+query, 0);
      rs = db.query(query);

      if(rs.first()) {
        localLocationId = rs.getString("id");
        localDomain = rs.getString("domain");
        localPhonePrefix = rs.getString("phonePrefix");
      }

      AesopLocationHelper.setSysdbLocalLocation(localLocationId, localDomain, localPhonePrefix);
    }
    catch (DBException x) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getAttributes() " +
                       ": Exception:Database Error", 0);
      throw new AesopEntityException(DATABASE_ERROR, x.getMessage());
    }
    catch (SQLException s) {
      if(atraceLog.if_trace(traceHandle, T_DBUG))
        atraceLog.log_str(traceHandle, getString() + "getAttributes() " +
                       ": Exception:Database Error", 0);
      throw new AesopEntityException(DATABASE_ERROR, s.getMessage());
    }
    finally {
      if(db != null)
        Database.freeObject(db);
    }
  }

}
