package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement.util.AesopExpression;
import com.cisco.aesop.usermanagement.util.AesopFilter;
import com.cisco.aesop.usermanagement.util.AesopOperator;
import com.cisco.aesop.usermanagement.util.QueryManager;

import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * These are static helpers that read groups from sysdb and distribution lists from the database.
 * Each method that opens a database or sysdb handle releases it in a finally block.
 */
public class AesopStorage implements AesopConstants, AesopError {

	private static int T_DBG = 1;
	private static int T_XDBG = 2;
	/**
	 * The trace handle is looked up once, when the class loads. Every trace call tests its level
	 * first, so the message strings are built only when tracing is on.
	 */
	private static int traceHandle = atraceLog.sysdb_lkup(
	        T_ENTITYMANAGER, T_STORAGE);

 /**
  * Check to see if this is a GDM, i.e. whether the group owns a mailbox.
  *
  * @param groupName group name
  * @return true if the passed group name is a GDM
  * @throws AesopCollectionException
  */
 private static boolean isGDM(String groupName)
         throws AesopCollectionException {
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Entering " + getString() + "isGDM()", 0);
     // The group counts as a GDM as soon as one owner row exists for it. How many rows match does
     // not matter.
     boolean isGDM = false;
     DBHandle dbHandle = DBRegister.getDBHandle();
     Database db = null;
     String sql_str = "";
     try {
         db = Database.getObject(dbHandle);
         // single quotes are doubled so the name stays inside the SQL literal
         sql_str = "select mailboxid from vm_mbxusers where owner=true and userdn='/sw/local/groups/"
                 + String.valueOf(groupName).replace("'", "''") + "';";
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "isGDM()" +
                     ":Query:" + sql_str, 0);
         ResultSet rs = db.query(sql_str);
         if (rs.first()) {
             isGDM = true;
         }
         rs.close();
     }
     catch (DBException e) {
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "isGDM()" +
                     ":Exception:Database Error", 0);
         throw new AesopCollectionException(4, "Database Error",
                 e);
     }
     catch (SQLException e) {
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "isGDM()" +
                     ":Exception:SQL Error", 0);
         throw new AesopCollectionException(4,
                 "SQL Error", e);
     }
     finally {
         // db stays null when Database.getObject itself throws, so it is freed only if it was
         // obtained. It is freed whether the query succeeded or failed.
         if (db != null)
             Database.freeObject(db);
     }
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, getString() + "isGDM()? " + isGDM, 0);
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "isGDM()", 0);
     return isGDM;
 }

 /**
  * Checks whether the attribute is one of those supported for
  * AesopList and their subclasses
  *
  * @param type entity type
  * @param attr attribute
  * @return true if the attr is supported
  */
 private static boolean validAttribute(int type, String attr) {
     // Attributes are accepted only for types 16 and 32, so any other type rejects every
     // attribute. attr must not be null.
     boolean valid = false;
     switch (type) {
     case 16:
     case 32:
         if (attr.equals("id") ||
                 attr.equals("description") ||
                 attr.equals("primaryExtension") ||
                 attr.equals("listName") ||
                 attr.equals("keypadMapping")) {
             valid = true;
         }
         break;
     }
     return valid;
 }

 /**
  * Returns all the matching groups
  *
  * @param type entity type
  * @param attr attribute
  * @param patt value or pattern
  * @param searchType type of search (1 starts with, 2 ends with, 3 contains, 4 equals)
  * @return an ArrayList of AesopGroup objects
  * @throws AesopCollectionException
  */
 protected static ArrayList getMatchingGroups(int type, String attr, String patt,
         int searchType) throws AesopCollectionException {
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getMatchingGroups()", 0);
     ArrayList resultList = new ArrayList();
     String values[] = null;
     AesopExpression callingExpression = null;
     AesopFilter callingFilter = null;
     if (atraceLog.if_trace(traceHandle, T_XDBG)) {
         atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" + ":attribute:" + attr, 0);
         atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" + ":value:" + patt, 0);
     }
     Perl5Pattern pattern = null;
     GlobCompiler globCompiler = new GlobCompiler();
     // This turns the search value into a glob. For example, "sales" becomes "sales*" for 1,
     // "*sales" for 2, "*sales*" for 3, and stays "sales" for 4. Characters in patt are not
     // escaped, so a "*" or "?" supplied by the caller still acts as a wildcard.
     switch (searchType) {
     case 1:
         patt = patt + "*";
         break;
     case 2:
         patt = "*" + patt;
         break;
     case 3:
         patt = "*" + patt + "*";
         break;
     case 4:
         break;
     default:
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" +
                     ":Exception:Invalid search type " + searchType, 0);
         throw new AesopCollectionException(155, "Invalid search type " + searchType);
     }

     // An exact id search skips pattern matching entirely. The group counts as found only if its
     // sysdb directory opens, and nothing is read from it. If sysdbAccess throws, values stays
     // null and the caller gets an empty list rather than an error.
     if (searchType == 4 && attr.equals("id")) {
         sysdbAccess db = null;
         try {
             if (atraceLog.if_trace(traceHandle, T_XDBG)) {
                 atraceLog.log_str(traceHandle, getString() +
                         "getMatchingGroups():" + "sysdb dir:/sw/local/groups/" + patt, 0);
             }
             // Opening the directory is the existence test, and patt is used unchanged as the path
             // segment.
             db = new sysdbAccess("/sw/local/groups/" + patt);
             values = new String[1];
             values[0] = patt;
             if (atraceLog.if_trace(traceHandle, T_XDBG)) {
                 atraceLog.log_str(traceHandle, getString() +
                         "getMatchingGroups():" + "added group" + patt, 0);
             }
         }
         catch (sysdbException e) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" +
                         ":Exception:Sysdb Error", 0);
         }
         finally {
             if (db != null)
                 release(db);
         }
     }
     else {
         // A pattern that will not compile is reported as code 152 before any query is made.
         try {
             // 9: case-insensitive, read-only glob pattern
             pattern = (Perl5Pattern) globCompiler.compile(patt, 9);
         }
         catch (MalformedPatternException e) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" +
                         ":Exception:Malformed search expression", 0);
             throw new AesopCollectionException(152,
                     "Malformed search expression");

         }
         try {
             // Each searchable attribute maps to a sysdb section and field. primaryExtension
             // matches if either the extension or the E.164 number fits the pattern. id matches
             // group names through an AesopFilter instead of a field.
             if (attr.equals("commonName")) {
                 callingExpression = new AesopExpression("Name", "commonName",
                         attrType.STR, pattern);
             }
             else if (attr.equals("description")) {
                 callingExpression = new AesopExpression("Name", "description",
                         attrType.STR, pattern);
             }
             else if (attr.equals("primaryExtension")) {
                 AesopExpression localFilterArray[] = new AesopExpression[2];
                 localFilterArray[0] = new AesopExpression("TelephoneNumbers",
                                                        "primaryExtension",
                                                        attrType.STR, pattern);
                 localFilterArray[1] = new AesopExpression("TelephoneNumbers",
                                                        "primaryE164Number",
                                                        attrType.STR, pattern);
                 callingExpression = new AesopExpression(localFilterArray,
                                            AesopOperator.OR);
             }
             else if (attr.equals("id")) {
                 callingFilter = new AesopFilter(pattern);
             }
             else if (attr.equals("keypadMapping")) {
                 callingExpression = new AesopExpression("AutoAttendantProfile", "keyPadMapping",
                         attrType.STR, pattern);
             }
             else {
                 if (atraceLog.if_trace(traceHandle, T_DBG))
                     atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" +
                             ":Exception:No such attribute " + attr, 0);
                 throw new AesopEntityException(5);
             }
             if (callingExpression != null) {
                 values = QueryManager.getMatchingGroups(callingExpression);
             }
             else if (callingFilter != null) {
                 if (atraceLog.if_trace(traceHandle, T_DBG))
                     atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" +
                             ":Searching for groups in sysdb using QueryManager", 0);
                 values = QueryManager.getMatchingGroups(callingFilter);
                 if (atraceLog.if_trace(traceHandle, T_DBG))
                     atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" +
                             ":Returned from QueryManager search", 0);

             }
         }
         catch (Exception e) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" +
                         ":Exception:Thrown in QueryManager code", 0);
             throw new AesopCollectionException(1,
                     "Exception thrown in QueryManager code",
                     e);
         }
     }
     // For type 64, a match is kept only if the group owns a mailbox, which costs one database
     // query per candidate. Other types keep every match. If any candidate cannot be read,
     // getGroupWithAttributes throws and the whole search fails.
     if (values != null && values.length > 0) {
         int length = values.length;
         for (int i = 0; i < length; i++) {
             if (type == 64) {
                 if (isGDM(values[i]))
                     resultList.add(getGroupWithAttributes(values[i], type));
             }
             else
                 resultList.add(getGroupWithAttributes(values[i], type));
         }
     }
     if (atraceLog.if_trace(traceHandle, T_XDBG))
         atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()"
                 + ":Found " + resultList.size() + " groups", 0);
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "getMatchingGroups()", 0);
     return resultList;
 }

 /**
  * Get a collection with a given serial id for the normal users collection,
  * personal lists
  *
  * @param entityType entity type
  * @param serialId the serial id of the collection
  * @return an AesopCollection with the passed serial id
  * @throws AesopCollectionException
  */
 protected static AesopCollection getCollectionBySerialId(
         int entityType, String serialId) throws AesopCollectionException {
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getCollectionBySerialId()", 0);
     AesopList aesopPublicList = null;
     DBHandle dbHandle = DBRegister.getDBHandle();
     Database db = null;
     ResultSet rs = null;
     String table = "public_dist_list";
     String query = "";
     String name = null;
     String primaryExtension = null;
     String description = null;
     String owner = null;
     int id = 0;
     // Only types 16 and 32 are accepted. Type 16 reads public_dist_list, type 32 reads
     // private_dist_list, and any other type is rejected with code 6.
     switch (entityType) {
     case 16:
     case 32:
         try {
             db = Database.getObject(dbHandle);
             // single quotes are doubled so the id stays inside the SQL literal
             String quotedId = String.valueOf(serialId).replace("'", "''");
             if (entityType == 16)
                 query = "SELECT * FROM " + table + " WHERE id = '" + quotedId +
                     "';";
             else
                 query = "SELECT * FROM private_dist_list WHERE id = '" +
                         quotedId + "';";
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "getCollectionBySerialId()" +
                         ":Query:" + query, 0);
             rs = db.query(query);
             // Only the first row is used. When no row matches, the method returns null instead of
             // throwing.
             if (rs.first()) {
                 name = rs.getString("listName");
                 primaryExtension = rs.getString("primaryExtension");
                 description = rs.getString("description");
                 id = rs.getInt("id");
                 if (atraceLog.if_trace(traceHandle, T_XDBG)) {
                     atraceLog.log_str(traceHandle, getString() +
                             "getCollectionBySerialId():Name:" + name, 0);
                     atraceLog.log_str(traceHandle, getString() +
                             "getCollectionBySerialId():number:" +
                             primaryExtension, 0);
                     atraceLog.log_str(traceHandle, getString() +
                             "getCollectionBySerialId():number:" +
                             primaryExtension, 0);
                 }
                 // The owner is read before rs.close(), because column values cannot be fetched
                 // from a closed ResultSet.
                 if (entityType == 32)
                     owner = rs.getString("owner");
                 rs.close();
                 if (entityType == 32) {
                     aesopPublicList = new AesopPrivateList(name, id,
                                                     primaryExtension,
                                                     description, description,
                                                     owner);
                 }
                 else {
                     aesopPublicList = getPublicList(name, id,
                                                     primaryExtension,
                                                     description);
                 }
             }
         }
         catch (DBException e) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "getCollectionBySerialId()" +
                         ":Exception:" + e.getMessage(), 0);
             throw new AesopCollectionException(4,
                     e.getMessage(), e);
         }
         catch (SQLException e) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "getCollectionBySerialId()" +
                         ":Exception:" + e.getMessage(), 0);
             throw new AesopCollectionException(4,
                     e.getMessage(), e);
         }
         finally {
             if (db != null)
                 Database.freeObject(db);
         }
         break;
     default:
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "getCollectionBySerialId()" +
                     ":Exception:Invalid entity", 0);
         throw new AesopCollectionException(6,
                 "Invalid entity");
     }
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "getCollectionBySerialId()", 0);
     return aesopPublicList;
 }

 /**
  * Returns a public list according to the passed attributes
  *
  * @param name name of the list
  * @param id identification of the list
  * @param primaryExtension primary extension of the list
  * @param description description
  * @return AesopPublicList
  */
 private static AesopPublicList getPublicList(String name, int id, String primaryExtension,
                                                 String description) {
     // Only the exact, case-sensitive name "everyone" gets an AesopEveryoneList, built from the
     // extension and id alone. name must not be null.
     if (name.equals("everyone")) {
         return new AesopEveryoneList(primaryExtension, id);
     }
     else {
         return new AesopPublicList(name, id, primaryExtension, description, description);
     }
 }

 /**
  * Checks to see if the list name, primaryExtension and description are supported
  *
  * @param name name of the list
  * @param primaryExtension primary extension
  * @param description description
  * @throws AesopCollectionException
  */
 private static void checkSyntax(String name, String primaryExtension, String description)
     throws AesopCollectionException {
     // A null argument skips its check, while a name that trims to empty is rejected with code 8.
     // Length limits are 64 for the name, 15 for the extension and 64 for the description, counted
     // on the untrimmed value. For example, " x " has length 3.
     if (name != null) {
         if (name.trim().length() == 0) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "checkSyntax()"
                 + ":Exception:Cannot remove name of list", 0);
             throw new AesopCollectionException(8,
                                                "Cannot remove name of list");
         }
         else if (name.length() > 64) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "checkSyntax()"
                 + ":Exception:List name should not be longer than 64 characters", 0);
             throw new AesopCollectionException(153,
                                                "List name should not be longer than 64 characters");
         }
     }
     if (primaryExtension != null && primaryExtension.length() > 15) {
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() +
                     "checkSyntax()" + ":Exception:Extension/number should not be" +
                     " longer than 15 characters", 0);
         throw new AesopCollectionException(153,"Extension/number should not be" +
                                     " longer than 15 characters");
     }
     if (description != null && description.length() > 64) {
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "checkSyntax()"
             + ":Exception:Description should not be longer than 64 characters", 0);
         throw new AesopCollectionException(153,
                                         "Description should not be longer than 64 characters");
     }
 }

 /**
  * Translates a string to the keypad numbers ie., matches a text to
  * the keypad number representation and returns it. Ignores all non-
  * alphabet and non digit characters
  *
  * @param text the text to be translated
  * @return keypad representation of the passed text
  */
 public static String getKeyPad(String text) {
     // Letters are mapped to phone keypad digits, digits are kept, and everything else is dropped.
     // For example, "Sales 1" becomes "725371". text must not be null.
     String keyPad = "";
     String cleanedText = text.toLowerCase();
     char ch;
     for (int i=0;i<cleanedText.length();i++) {
         ch = cleanedText.charAt(i);
         // Character.isDigit also accepts non-ASCII digits, and these are copied unchanged.
         if (Character.isDigit(ch))
             keyPad += ch;
         else {
             if (ch == 'a' || ch == 'b' || ch == 'c')
                 keyPad += '2';
             if (ch == 'd' || ch == 'e' || ch == 'f')
                 keyPad += '3';
             if (ch == 'g' || ch == 'h' || ch == 'i')
                 keyPad += '4';
             if (ch == 'j' || ch == 'k' || ch == 'l')
                 keyPad += '5';
             if (ch == 'm' || ch == 'n' || ch == 'o')
                 keyPad += '6';
             if (ch == 'p' || ch == 'q' || ch == 'r' || ch == 's')
                 keyPad += '7';
             if (ch == 't' || ch == 'u' || ch == 'v')
                 keyPad += '8';
             if (ch == 'w' || ch == 'x' || ch == 'y' || ch == 'z')
                 keyPad += '9';
         }
     }
     return keyPad;
 }

 /**
  * Returns an Aesop group read from sysdb.
  *
  * @param name name of the group
  * @param type AesopEntityType
  * @return AesopGDM if type is 64, otherwise AesopGroup
  * @throws AesopCollectionException if no such group is found
  */
 public static AesopEntity getGroupWithAttributes(String name, int type)
         throws AesopCollectionException {
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getGroupWithAttributes()", 0);
     String commonName;
     String description;
     String primaryE164Number;
     String primaryExtension;
     String preferredLanguage;
     String keyPadMapping;
     sysdbAccess db = null;
     try {
         if (atraceLog.if_trace(traceHandle, T_XDBG))
             atraceLog.log_str(traceHandle, getString() +
                     "getGroupWithAttributes():" + "getting attributes from sysdb", 0);
         // All six attributes are read from one group directory. Any missing group or entry throws
         // sysdbException, which is reported as code 2 "No such group".
         db = new sysdbAccess("/sw/local/groups/" + name);
         commonName = db.get("Name", "commonName", attrType.STR).str();
         description = db.get("Name", "description", attrType.STR).str();
         primaryE164Number = db.get("TelephoneNumbers", "primaryE164Number", attrType.STR).str();
         primaryExtension = db.get("TelephoneNumbers", "primaryExtension", attrType.STR).str();
         preferredLanguage = db.get("Language", "preferredLanguage", attrType.STR).str();
         keyPadMapping = db.get("AutoAttendantProfile", "keyPadMapping", attrType.STR).str();
     }
     catch (sysdbException e) {
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() +
                     "getGroupWithAttributes()" +
                         ":Exception:No such group " + name, 0);
         throw new AesopCollectionException(2,
                                             "No such group", e);
     }
     finally {
         if (db != null)
             release(db);
     }
     // Only type 64 yields an AesopGDM. Every other value, valid or not, yields an AesopGroup.
     if (type == 64)
         return new AesopGDM(name, primaryExtension, commonName, description,
                             preferredLanguage, primaryE164Number, keyPadMapping);
     return new AesopGroup(name, primaryExtension, commonName, description,
                                       preferredLanguage, primaryE164Number, keyPadMapping);
 }

 /**
  * Retrieves an audio stream from the database and then deletes the
  * message row and the large object.
  *
  * @param oid object identification in the DB
  * @return byte array audio stream representation
  */
 protected static byte[] getAudioStream(int oid) {
     // This is a destructive read: after the bytes are copied out, the message row and the large
     // object are removed. All errors are swallowed, and the result is null when the read fails.
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getAudioStream()", 0);
     byte rv[] = null;
     DBHandle dbHandle = DBRegister.getDBHandle();
     Database db = null;
     try {
         db = Database.getObject(dbHandle);
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         db.getLargeObject(oid, bos);
         rv = bos.toByteArray();
     }
     catch (Exception e) {}
     finally {
         try {
             // This runs even when the read failed, so a call always tries to delete the message
             // row and the large object. For oid 42 the row removed is messageid 'OID_42'. The row
             // deletion is committed before deleteLargeObject runs, so if that last step throws,
             // the row is already gone and the object stays.
             db.execute("delete from vm_message where messageid='OID_" + oid + "';");
             db.commit();
             db.deleteLargeObject(oid);
         }
         catch (Exception e) {}
         Database.freeObject(db);
     }
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "getAudioStream()", 0);
     return rv;
 }
}
