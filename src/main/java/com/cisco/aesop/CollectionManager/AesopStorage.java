/*
 * Stores and queries distribution lists and reads groups for the collection layer. Public and
 * private lists live in the SQL tables public_dist_list and private_dist_list, and their members
 * and owners sit in public_relation and private_relation rows keyed by the list's serial id.
 * Groups and GDMs are read from sysdb paths under /sw/local/groups through sysdbAccess and
 * QueryManager. Most database methods take a DBHandle from DBRegister, borrow a Database, run
 * built or prepared SQL, map rows to list, group or user entities and free the Database in
 * finally. Failures surface as AesopCollectionException codes.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.dbclient.Utils;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement.util.AesopExpression;
import com.cisco.aesop.usermanagement.util.AesopFilter;
import com.cisco.aesop.usermanagement.util.AesopOperator;
import com.cisco.aesop.usermanagement.util.QueryManager;
import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * Every member is static and no instance state is kept. The two implemented interfaces supply the
 * names used unqualified throughout: entity type codes such as PUBLIC_LIST, GROUP and LOCAL_USER,
 * the relationship codes REL_OWNER and REL_MEMBER, search types such as STARTS_WITH, and error
 * codes such as DATABASE_ERROR.
 */
public class AesopStorage implements AesopConstants, AesopError {

    /**
     * Trace levels passed to atraceLog.if_trace. T_DBG guards entry, exit, query and error
     * messages, while T_XDBG guards per-row and per-attribute detail, so turning on only the lower
     * level keeps the trace short.
     */
    private static int T_DBG		= 1;
    private static int T_XDBG = 2;
	/**
	 * Resolved once when the class loads. Every trace call in this class passes this handle, so
	 * the one entity-manager storage trace setting controls all of them.
	 */
	private static int traceHandle = atraceLog.sysdb_lkup(
	        T_ENTITYMANAGER, T_STORAGE);

  /**
   * Counts every list of one kind in the whole system by counting the rows of its list table. Only
   * PUBLIC_LIST and PRIVATE_LIST are accepted; any other type throws INVALID_ENTITY_TYPE before a
   * database object is borrowed.
   */
  protected static int getSystemCollectionCount (int collectionType)
	throws AesopCollectionException
  {
	String query = "";
	int count = 0;

	// The if_trace check comes first, so the message string is only built when T_DBG tracing is on
	// for this handle.
	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle, "Entering "+getString()+"getSystemCollectionCount()", 0);
	}

	// Build query based on the collections type (16: public lists, 32: private lists)
	switch (collectionType) {
	case PUBLIC_LIST:
	  query = "SELECT count(*) FROM public_dist_list;";
	  break;

	case PRIVATE_LIST:
	  query = "SELECT count(*) FROM private_dist_list;";
	  break;

	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemCollectionCount()"+":Exception:Invalid collection type",
						  0);
	  }	
	  throw new AesopCollectionException(INVALID_ENTITY_TYPE,
										 "Invalid collection type");
	}

	// The handle is fetched outside the try, but the Database is borrowed inside it, so the
	// finally block frees it only when getObject succeeded and the variable is no longer null.
	DBHandle 	dbHandle 	= DBRegister.getDBHandle();
	Database 	database 	= null;
	ResultSet 	rs 			= null;
	try {
	  database = Database.getObject(dbHandle);

	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemCollectionCount()"+":query:"+query,
						  0);
	  }
	  // The query text is fixed for each accepted type, so no caller input reaches the SQL in this
	  // method.
	  rs = database.query(query);

	  // The count query returns a single row
	  if (rs.first()) {
		// Reads the unaliased count(*) result by the column name the database gives it, count. If
		// first() finds no row, the count stays at its initial 0.
		count = rs.getInt("count");
	  }
	} catch (DBException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemCollectionCount()"+":Exception:Database error",
						  0);
	  }	
	  // The message is left empty; the DBException is kept as the cause so callers can still
	  // inspect what the database reported.
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,		
						  getString()+
						  "getSystemCollectionCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} finally {
	  // Runs on success and also after either catch has rethrown, so the borrowed Database is
	  // released on every path out of the try.
	  if (database != null)
		Database.freeObject(database);
	}

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						getString()+
						"getSystemCollectionCount()"+":count:"+count,
						0);
	}	
	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						"Exiting "+getString()+"getSystemCollectionCount()",
						0);
	}
	return count;		
  }

  /**
   * Counts the lists tied to one owner. For public lists it counts the owner-relationship rows
   * naming the owner in public_relation; for private lists it counts private_dist_list rows whose
   * owner column equals the owner. Groups and GDMs throw UNSUPPORTED_OPERATION and unknown types
   * INVALID_ENTITY_TYPE, both before any database work.
   */
  protected static int getOwnerCollectionCount (int collectionType, String owner)
	throws AesopCollectionException
  {
	String query = "";
	int count = 0;

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						"Entering "+getString()+"getOwnerCollectionCount()",
						0);
	}

	// Build query based on collection type
	switch (collectionType) {
	case PUBLIC_LIST:
	  // The owner is lower-cased and its single quotes doubled before it goes into the literal, so
	  // O'Neil becomes 'o''neil'. A null owner fails here with a NullPointerException rather than
	  // an AesopCollectionException.
	  query = "SELECT count(*) FROM public_relation WHERE entity_id = '"+
		owner.toLowerCase().replace("'", "''")+"' AND relationship = "+REL_OWNER+";";
	  break;

	case PRIVATE_LIST:
	  // Same lower-casing and quote doubling as the public case; the comparison against the owner
	  // column is then an exact string match.
	  query = "SELECT count(*) FROM private_dist_list WHERE owner ='"+
		owner.toLowerCase().replace("'", "''")+"';";
	  break;
	
	case GROUP:
	case GDM:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerCollectionCount()"+
						  ":Exceptiopn:Get owner collection count is not supported for "+
						  "groups and gdms",
						  0);
	  }
	  throw new
		AesopCollectionException(UNSUPPORTED_OPERATION,
								 "Get owner collection count is not supported for groups and gdms");

	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerCollectionCount()"+":Exception:Invalid collection type",
						  0);
	  }
	  throw new
		AesopCollectionException(INVALID_ENTITY_TYPE,
								 "Invalid collection type");
	}

	DBHandle 	dbHandle 	= DBRegister.getDBHandle();
	Database 	database 	= null;
	ResultSet 	rs 		= null;
	// The Database is borrowed only after the type check and query building above, so rejected
	// types never hold a database object.
	try {
	  database = Database.getObject(dbHandle);

	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
			  			  getString()+
						  "getOwnerCollectionCount()"+":query:"+query,
						  0);
	  }	  
	  rs = database.query(query);

	  // The count query returns a single row
	  if (rs.first()) {
		// As in the other count methods, a result with no row leaves count at 0.
		count = rs.getInt("count");
	  }
	} catch (DBException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerCollectionCount()"+":Exception:Database error",
						  0);
	  }	  
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerCollectionCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} finally {
	  if (database != null)
		Database.freeObject(database);
	}

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						getString()+
						"getOwnerCollectionCount()"+":count:"+count,
						0);
	  atraceLog.log_str(traceHandle,
						"Exiting "+getString()+"getOwnerCollectionCount()",
						0);
	  
	}

	return count;		
  }

  /**
   * Counts membership rows across all lists of one kind. Public lists keep owners and members in
   * the same relation table, so only rows with relationship REL_MEMBER count. private_relation has
   * no relationship column (addMembers inserts only list id, entity id and entity type there), so
   * every one of its rows is a membership.
   */
  protected static int getSystemMemberRelationshipCount (int collectionType)
	throws AesopCollectionException
  {
	String query = "";
	int count = 0;

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						"Entering "+getString()+"getSystemMemberRelationshipCount()",
						0);
	}

	// Build query based on the collection type
	switch (collectionType) {
	case PUBLIC_LIST:
	  query = "SELECT count(*) FROM public_relation WHERE relationship = "+
		REL_MEMBER+";";
	  break;

	case PRIVATE_LIST:
	  query = "SELECT count(*) FROM private_relation;";
	  break;

	case GROUP:
	case GDM:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemMemberRelationshipCount()"+
						  ":Exception:Get system member relationship count is not supported for "+
						  "groups and gdms",
						  0);
	  }
	  throw new
		AesopCollectionException(UNSUPPORTED_OPERATION,
								 "Get system member relationship count is not supported for groups and gdms");

	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemMemberRelationshipCount()"+
						  ":Exception:Invalid collection type",
						  0);
	  }
	  throw new
		AesopCollectionException(INVALID_ENTITY_TYPE,
								 "Invalid collection type");
	}

	DBHandle 	dbHandle 	= DBRegister.getDBHandle();
	Database 	database 	= null;
	ResultSet 	rs 		= null;
	try {
	  database = Database.getObject(dbHandle);

	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemMemberRelationshipCount()"+":query:"+query,
						  0);
	  }

	  rs = database.query(query);

	  // The count query returns a single row
	  if (rs.first()) {
		count = rs.getInt("count");
	  }
	} catch (DBException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemMemberRelationshipCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemMemberRelationshipCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} finally {
	  if (database != null)
		Database.freeObject(database);
	}

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						getString()+
						"getSystemMemberRelationshipCount()"+":count:"+count,
						0);
	  atraceLog.log_str(traceHandle,
						"Exiting "+getString()+"getSystemMemberRelationshipCount()",
						0);
	  
	}

	return count;		
  }

  /**
   * Counts memberships summed over all private lists of one owner, by joining each of that owner's
   * private lists with its private_relation rows. Public lists, groups and GDMs are rejected with
   * UNSUPPORTED_OPERATION and unknown types with INVALID_ENTITY_TYPE.
   */
  protected static int getOwnerMemberRelationshipCount (int collectionType, String owner)
	throws AesopCollectionException
  {
	String query = "";
	int count = 0;

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						"Entering "+getString()+"getOwnerMemberRelationshipCount()",
						0);
	}

	// Build query based on the collection type
	switch (collectionType) {
	case PUBLIC_LIST:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerMemberRelationshipCount()"+
						  ":Exception:Get owner member relationship count is not supported "+
						  "for public lists",
						  0);
	  }
	  throw new
		AesopCollectionException(UNSUPPORTED_OPERATION,
								 "Get owner member relationship count is not supported for public lists");

	case PRIVATE_LIST:
	  // Unlike getOwnerCollectionCount, the owner is not lower-cased here; only its quotes are
	  // doubled. Example: an owner with two private lists holding 3 and 4 members gives 3 + 4 = 7,
	  // one joined row per relation row.
	  query = "SELECT count(*) FROM private_dist_list, private_relation "+
		"WHERE owner= '"+(owner == null ? null : owner.replace("'", "''"))+"' "+
		"AND private_relation.id = private_dist_list.id";
	  break;

	case GROUP:
	case GDM:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerMemberRelationshipCount()"+
						  ":Exception:Get owner member relationship count is not supported for "+
						  "groups and gdms",
						  0);
	  }
	  throw new
		AesopCollectionException(UNSUPPORTED_OPERATION,
								 "Get owner member relationship count is not supported for groups and gdms");

	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerMemberRelationshipCount()"+
						  ":Exception:Invalid collection type",
						  0);
	  }
	  throw new
		AesopCollectionException(INVALID_ENTITY_TYPE,
								 "Invalid collection type");
	}

	DBHandle 	dbHandle 	= DBRegister.getDBHandle();
	Database 	database 	= null;
	ResultSet 	rs 		= null;
	try {
	  database = Database.getObject(dbHandle);

	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerMemberRelationshipCount()"+":Query:"+query,
						  0);
	  }

	  rs = database.query(query);

	  // The count query returns a single row
	  if (rs.first()) {
		count = rs.getInt("count");
	  }
	} catch (DBException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerMemberRelationshipCount()"+":Exception:Database Error",
						  0);
	  }
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerMemberRelationshipCount()"+":Exception:Database Error",
						  0);
	  }
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} finally {
	  if (database != null)
		Database.freeObject(database);
	}

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						getString()+
						"getOwnerMemberRelationshipCount()"+":count:"+count,
						0);
	  atraceLog.log_str(traceHandle,
						"Exiting "+getString()+"getOwnerMemberRelationshipCount()",
						0);
	  
	}

	return count;		
  }

  /**
   * Counts owner relationships across all lists of one kind. For public lists that is the
   * REL_OWNER rows of public_relation. For private lists it is the number of lists, because each
   * private_dist_list row carries its single owner in a column, which is also why getOwnerCount
   * reports 1 for a private list.
   */
  protected static int getSystemOwnerRelationshipCount (int collectionType)
	throws AesopCollectionException
  {
	String query = "";
	int count = 0;

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						"Entering "+getString()+"getSystemOwnerRelationshipCount()",
						0);
	}

	// Build query based on the collection type
	switch (collectionType) {
	case PUBLIC_LIST:
	  query = "SELECT count(*) FROM public_relation WHERE relationship = "+
		REL_OWNER+";";
	  break;

	case PRIVATE_LIST:
	  // Counts all private lists
	  query = "SELECT count(*) FROM private_dist_list;";
	  break;

	case GROUP:
	case GDM:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemOwnerRelationshipCount()"+
						  ":Exception:Get system owner relationship count is not supported "+
						  "for groups and gdms",
						  0);
	  }
	  throw new
		AesopCollectionException(UNSUPPORTED_OPERATION,
								 "Get system owner relationship count is not supported for groups and gdms");

	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemOwnerRelationshipCount()"+
						  ":Exception:Invalid collection type",
						  0);
	  }
	  throw new
		AesopCollectionException(INVALID_ENTITY_TYPE,
								 "Invalid collection type");
	}

	DBHandle 	dbHandle 	= DBRegister.getDBHandle();
	Database 	database 	= null;
	ResultSet 	rs 		= null;
	try {
	  database = Database.getObject(dbHandle);

	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemOwnerRelationshipCount()"+":query:"+query,
						  0);
	  }

	  rs = database.query(query);
	  
	  // The count query returns a single row
	  if (rs.first()) {
		count = rs.getInt("count");
	  }
	} catch (DBException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemOwnerRelationshipCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemOwnerRelationshipCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(DATABASE_ERROR, "", e);
	} finally {
	  if (database != null)
		Database.freeObject(database);
	}

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle,
						getString()+
						"getSystemOwnerRelationshipCount()"+":count:"+count,
						0);
	  atraceLog.log_str(traceHandle,
						"Exiting "+getString()+"getSystemOwnerRelationshipCount()",
						0);
	  
	}

	return count;		
  }

  // Only validates the collection type; the count itself is always 0
  protected static int getOwnerRelationshipCount (int collectionType, String owner)
	throws AesopCollectionException
  {
	String ownerName = "";

	// Only the two list types pass; every other type, including groups, throws
	// INVALID_ENTITY_TYPE, and no database access happens on any path.
	switch (collectionType) {
	case PUBLIC_LIST:
	  ownerName = owner.toLowerCase();
	  break;

	case PRIVATE_LIST:
	  ownerName = owner.toLowerCase();
	  break;

	default:
	  throw new
		AesopCollectionException(INVALID_ENTITY_TYPE,
								 "Invalid collection type");
	}
	return 0;
  }

  /**
   * Counts the direct members of one list, identified by its numeric serial id rather than its
   * name. Public lists count only REL_MEMBER rows so owners are left out; private_relation rows
   * are all members. Unlike the other counters, database failures here pass their message on as
   * well as the cause.
   */
  protected static int getMemberCount (int collectionType, int id)
	throws AesopCollectionException
  {
	String query = "";
	int count = 0;

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle, "Entering "+getString()+"getMemberCount()", 0);
	}

	// Build query based on the collection type
	switch (collectionType) {
	case PUBLIC_LIST:
	  // The id is an int, so it is concatenated without quotes; for example id 12 produces WHERE
	  // id = 12 followed by the relationship filter.
	  query = "SELECT count(*) FROM public_relation WHERE id = "+
		id+" AND relationship = "+REL_MEMBER+";";
	  break;

	case PRIVATE_LIST:
	  query = "SELECT count(*) FROM private_relation WHERE id = "+id+";";
	  break;

	case GROUP:
	case GDM:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+"getMemberCount()"+
						  ":Exception:Get member count is not supported for groups and gdms",
						  0);
		
	  }
	  throw new AesopCollectionException(UNSUPPORTED_OPERATION,
										 "Get member count is not supported for groups and gdms");

	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+"getMemberCount()"+":Exception:Invalid collection type",
						  0);
	  }
	  throw new AesopCollectionException(INVALID_ENTITY_TYPE,
										 "Invalid collection type");
	}

	DBHandle 	dbHandle 	= DBRegister.getDBHandle();
	Database 	database 	= null;
	ResultSet 	rs 		= null;
	try {
	  database = Database.getObject(dbHandle);

	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle, getString()+"getMemberCount()"+":query:"+query, 0);
	  }
	  rs = database.query(query);

	  // The count query returns a single row
	  if (rs.first()) {
		count = rs.getInt("count");
	  }
	} catch (DBException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getMemberCount()"+":Exception:Database error",
						  0);
	  }
	  // The DBException message is forwarded together with the cause, so callers see the database
	  // text directly.
	  throw new AesopCollectionException(DATABASE_ERROR, e.getMessage(), e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+"getMemberCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(DATABASE_ERROR, e.getMessage(), e);
	} finally {
	  if (database != null)
		Database.freeObject(database);
	}

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle, getString()+"getMemberCount()"+":count:"+count, 0);
	  atraceLog.log_str(traceHandle, "Exiting "+getString()+"getMemberCount()", 0);
	}
	return count;		
  }

  // query based on collections type of the collections
  protected static ArrayList getCollectionById (String id,
												int collectionType,
												String owner,
												int searchType)
	throws AesopCollectionException
  {
	ArrayList collection = null;
	
	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle, "Entering "+getString()+"getCollectionById()", 0);
	  atraceLog.log_str(traceHandle, getString()+"getCollectionById():id:"+id, 0);
	  atraceLog.log_str(traceHandle, getString()+"getCollectionById():searchType:"+searchType, 0);
	}

	// Groups and GDMs are matched on their sysdb id, which is the group name; lists are matched on
	// the id attribute, which getMatchingLists rewrites to a lower-cased listName match. The owner
	// only narrows private lists and is ignored for groups and public lists. searchType decides
	// whether the id is matched exactly or as a prefix, suffix or substring.
	switch (collectionType) {
	case GROUP:
	case GDM:
	  collection = getMatchingGroups(collectionType, "id", id, searchType);
	  break;
	case PUBLIC_LIST:
	case PRIVATE_LIST:
	  collection = getMatchingLists(collectionType, "id", id, owner, searchType);
	  break;
	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getCollectionById()"+":Exception:Invalid collection type",
						  0);
	  }
	  throw new AesopCollectionException(INVALID_ENTITY_TYPE,
										 "Invalid collection type");
	}

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle, "Exiting "+getString()+"getCollectionById()", 0);
	}	
	return collection;
  }

    /**
     * Returns the Aesop lists and groups whose names match the search key.
     *
     * @param name the name of the entity.
     * @param entityType the collection type: group, gdm,
     *                public list or private list.
     * @param listOwner the owner of private list.
     * @param searchType	the types of lists to return.
     * @return the list of matching entities.
     * @throws AesopCollectionException in case the user has provided invalid
     *             information or a database error occurs.
     */
    protected static ArrayList getCollectionByName(
                                        String name,
                                        int entityType,
                                        String listOwner,
                                        int searchType)
        throws AesopCollectionException {

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering "  + getString() +
                "getCollectionByName()", 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByName():" + "name:" + name, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByName():" + "searchType:" + searchType, 0);
        }

        ArrayList result;
        // For lists the name is passed as the id attribute, which getMatchingLists maps to
        // listName just as it maps commonName, so both spellings search the same column. Groups
        // are searched on the commonName attribute of their sysdb Name section instead.
        switch (entityType) {
            case GROUP:
            case GDM:
                result = getMatchingGroups(entityType, "commonName",
                                         name, searchType);
                break;
            case PUBLIC_LIST:
            case PRIVATE_LIST:
                result = getMatchingLists(entityType, "id", name, listOwner, 
                                        searchType);
                break;
            default: 
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByName()" + ":" +
                    "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                         "Invalid collection type");
        }
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                "getCollectionByName()", 0);

        return result;
    }

    /**
     * Returns the lists or groups whose description matches the search key.
     *
     * @param description the description of the entity.
     * @param entityType the collection type: gdm, group,
     *                private list or public list.
     * @param listOwner the owner of private list.
     * @param searchType the types of lists to return.
     * @return the list of matching entities.
     * @throws AesopCollectionException in case the user has provided invalid
     *             information or a database error occurs.
     */
    protected static ArrayList getCollectionByDescription(
                                        String description, 
                                        int entityType,
                                        String listOwner,
                                        int searchType)
        throws AesopCollectionException {

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                "getCollectionByDescription()", 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByDescription():" + "desc:" + description, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByDescription():" + "searchType:" + searchType,
                                               0);
        }

        ArrayList result;
        // Groups match the description attribute of their sysdb Name section through a glob; lists
        // match the description column with SQL LIKE, so in both cases the wildcards come from
        // searchType.
        switch (entityType) {
            case GROUP:
            case GDM:
                result = getMatchingGroups(entityType, "description", description,
                                         searchType);
                break;
            case PUBLIC_LIST:
            case PRIVATE_LIST:
                result = getMatchingLists(entityType, "description", description, 
                                        listOwner, searchType);
                break;
            default: 
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByDescription()" + ":" +
                    "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                         "Invalid collection type");
        }
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                "getCollectionByDescription()", 0);

        return result;
    }

    /**
     * Returns the lists and groups whose number match the search key.
     *
     * @param number the number of the entity.
     * @param entityType the collection type: gdm, group,
     *                private list or public list.
     * @param listOwner the owner of private list.
     * @param searchType the types of lists to return.
     * @return the list of matching entities.
     * @throws AesopCollectionException in case the user has provided invalid
     *             information or a database error occurs.
     */
    protected static ArrayList getCollectionByNumber(
                                        String number,
                                        int entityType,
                                        String listOwner,
                                        int searchType)
        throws AesopCollectionException {

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
               "getCollectionByNumber()", 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByNumber():" + "number:" + number, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByNumber():" + "searchType:" + searchType, 0);
        }

        ArrayList result;
        // For groups the primaryExtension attribute expands in getMatchingGroups to an OR over
        // primaryExtension and primaryE164Number, so a group matches on either number; lists
        // compare only their primaryExtension column.
        switch (entityType) {
            case GROUP:
            case GDM:
                result = getMatchingGroups(entityType, "primaryExtension", number,
                                         searchType);
                break;
            case PUBLIC_LIST:
            case PRIVATE_LIST:
                result = getMatchingLists(entityType, "primaryExtension", number, 
                                        listOwner, searchType);
                break;
            default: 
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByNumber()" + ":" +
                    "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                         "Invalid collection type");
        }
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                "getCollectionByNumber()", 0);

        return result;
    }

    /**
     * Returns the lists and groups with the specified entityType.
     *
     * @param entityType the collection type: private list, public list,
     *                                   group or gdm.
     * @param lComparator the sort order of the result, or null.
     * @return the list of matching entities.
     * @throws AesopCollectionException in case the user has provided invalid
     *             information or a database error occurs.
     */
    protected static ArrayList getCollectionByType(
                                        int entityType,
                                        AesopEntityComparator lComparator)
        throws AesopCollectionException {

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                "getCollectionByType()", 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByType():" + "type:" + entityType, 0);
        }

        ArrayList lists = new ArrayList();

        // Only list types proceed. The check runs before any SQL is built, so groups and GDMs fail
        // at once with UNSUPPORTED_OPERATION and other codes with INVALID_ENTITY_TYPE.
        switch (entityType) {
            case PUBLIC_LIST:
            case PRIVATE_LIST:
                break;
            case GROUP:
            case GDM:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByType()" + ":" +
                        "Exception:" + "Get collection by type is not " +
			"supported for groups and gdms", 0);
                throw new AesopCollectionException(UNSUPPORTED_OPERATION,
                                    "Get collection by type is not " +
				    "supported for groups and gdms");
            default:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByType()" + ":" +
                        "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                         "Invalid collection type");
        }

        // Selects every row of the chosen list table. For example PUBLIC_LIST with a comparator
        // whose code is NUM_SORT_DESCENDING gives SELECT * FROM public_dist_list ORDER BY
        // primaryExtension desc;
        String sql = "SELECT * FROM ";
        if (entityType == PRIVATE_LIST) {
            sql +=  "private_dist_list";
        } else {
            sql +=  "public_dist_list";
        }

	if (lComparator != null)
	   sql = sql + " " + getSortOrder(lComparator);

        sql += ";";

        // The Database is borrowed only after the SQL is fully built, so the validation failures
        // above never hold a database object.
        DBHandle handle = DBRegister.getDBHandle();
        Database database = null;

        try {
            database = Database.getObject(handle);

            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByType()" + ":" +
                    "Query:" + sql, 0);

            ResultSet rs = database.query(sql);

            // first() positions on row one and the do/while handles that row before calling
            // next(), so an empty table leaves the returned list empty without entering the loop.
            if (rs.first()) {
                do {
                    if (atraceLog.if_trace(traceHandle, T_XDBG)) {
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByType():" + "Got List", 0);
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByType():" + "Type:" + entityType, 0);
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByType():" + "id:" + 
                             rs.getString("listName"), 0);
                    }
                    AesopList list;
                    if (entityType == PUBLIC_LIST) {
                        // getPublicList turns the row named everyone into an AesopEveryoneList;
                        // every other public row becomes an AesopPublicList carrying its
                        // description.
                        list = getPublicList(
                                               rs.getString("listName"),
					       rs.getInt("id"),
                                               rs.getString("primaryExtension"),
                                               rs.getString("description"));
                    } else {
                        // The fourth constructor argument is an empty string here, while
                        // getMatchingLists passes the list name in that position, so lists built
                        // by this method and by getMatchingLists differ in that field.
                        list = new AesopPrivateList(
                                               rs.getString("listName"),
					       rs.getInt("id"),
                                               rs.getString("primaryExtension"),
                                               "",
                                               rs.getString("description"),
                                               rs.getString("owner"));
                    }
                    lists.add(list);
                } while (rs.next());
            }

            // Closed only on the success path; the Database itself is freed in finally either way.
            rs.close();
        } catch (DBException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByType()" + ":" +
                    "Exception:" + "Database Error", 0);
            throw new AesopCollectionException(DATABASE_ERROR,
                                               "Database error", x);
        } catch (SQLException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByType()" + ":" +
                    "Exception:" + "Database Error", 0);
            throw new AesopCollectionException(DATABASE_ERROR,
                                               "SQL error", x);
        } finally {
            if (database != null)
                Database.freeObject(database);
        }

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                "getCollectionByType()", 0);

        return lists;
    }

    /**
     * Returns the lists and groups which have the given owner.
     *
     * @param owner the owner.
     * @param entityType the collection type: gdm, group,
     *                private list or public list.
     * @param lComparator the sort order of the result, or null.
     * @return the list of matching entities.
     * @throws AesopCollectionException in case the user has provided invalid
     *             information or a database error occurs.
     */
    protected static ArrayList getCollectionByOwner(
                                     String owner, int entityType,
                                     AesopEntityComparator lComparator)
        throws AesopCollectionException {

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                "getCollectionByOwner()", 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByOwner():" + "owner:" + owner, 0);
        }

        ArrayList lists = new ArrayList();

        // Only list types proceed; groups and GDMs are rejected before the owner is looked up
        // anywhere.
        switch (entityType) {
            case PUBLIC_LIST:
            case PRIVATE_LIST:
                break;
            case GROUP:
            case GDM:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByOwner()" + ":" +
                        "Exception:" + "Get collection by owner is not supported" +
			" for groups and gdms", 0);
                throw new AesopCollectionException(UNSUPPORTED_OPERATION,
                                            "Get collection by owner is not " +
				                "supported for groups and gdms");
            default:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByOwner()" + ":" +
                        "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                         "Invalid collection type");
        }

        // Single quotes are doubled so the owner stays inside its SQL literal.
        String sqlOwner = owner == null ? null : owner.replace("'", "''");

        String sql = "SELECT * FROM ";
        if (entityType == PRIVATE_LIST) {
            // Private lists are matched on their owner column exactly as stored; the value is not
            // lower-cased.
            sql +=  "private_dist_list where owner = " + "'" + sqlOwner + "'";
        } else {
            // For public lists the owner may be a local user or a group. entity_type starts as
            // LOCAL_USER and switches to GROUP when UserHelper finds no user with that id.
            String entityId = sqlOwner;
            int entityType1 = LOCAL_USER;
            if (UserHelper.getUser(owner) == null) {
                // getGroupWithAttributes throws ENTITY_NOT_FOUND with the message No such group
                // when sysdb has no such group, so an owner that is neither user nor group
                // normally leaves the method through that exception.
                if (getGroupWithAttributes(owner, GROUP) == null) { 
                    if (atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByOwner()" + ":" +
                            "Exception:" + "No such user or group on this system", 0);
                    throw new AesopCollectionException(ENTITY_NOT_FOUND,
				       "No such user or group on this system");
                }
                entityId = sqlOwner;
                entityType1 = GROUP;
            }
            // Joins each public list to its owner rows. For a local user user1 the clause reads
            // public_relation.entity_id = 'user1' AND public_relation.entity_type = LOCAL_USER's
            // code AND public_relation.relationship = REL_OWNER's code AND the two id columns
            // equal.
            sql +=  "public_dist_list, public_relation WHERE " + 
                    "public_relation.entity_id = " + "'" + entityId + "'" +
                    " AND public_relation.entity_type = " + entityType1 + 
                    " AND public_relation.relationship = " + REL_OWNER + 
                    " AND public_dist_list.id = public_relation.id";
        }

	if (lComparator != null)
	   sql = sql + " " + getSortOrder(lComparator);

        sql += ";";

        DBHandle handle = DBRegister.getDBHandle();
        Database database = null;

        try {
            database = Database.getObject(handle);

            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByOwner()" + ":" +
                    "Query:" + sql, 0);

            ResultSet rs = database.query(sql);

            // Rows are turned into list entities the same way as in getCollectionByType, so the
            // everyone list again becomes an AesopEveryoneList.
            if (rs.first()) {
                do {
                    if (atraceLog.if_trace(traceHandle, T_XDBG)) {
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByOwner():" + "Got List", 0);
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByOwner():" + "Type:" + entityType, 0);
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByOwner():" + "id:" + 
                              rs.getString("listName"), 0);
                    }
                    AesopList list;
                    if (entityType == PUBLIC_LIST) {
                        list = getPublicList(
                                               rs.getString("listName"),
					       rs.getInt("id"),
                                               rs.getString("primaryExtension"),
                                               rs.getString("description"));
                    } else {
                        list = new AesopPrivateList(
                                               rs.getString("listName"),
					       rs.getInt("id"),
                                               rs.getString("primaryExtension"),
                                               "",
                                               rs.getString("description"),
                                               rs.getString("owner"));
                    }
                    lists.add(list);
                } while (rs.next());
            }

            rs.close();
        } catch (DBException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByOwner()" + ":" +
                    "Exception:" + "Database Error", 0);
            throw new AesopCollectionException(DATABASE_ERROR,
                                               "Database error", x);
        } catch (SQLException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByOwner()" + ":" +
                    "Exception:" + "Database Error", 0);
            throw new AesopCollectionException(DATABASE_ERROR,
                                               "SQL error", x);
        } finally {
            if (database != null)
                Database.freeObject(database);
        }

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                "getCollectionByOwner()", 0);

        return lists;
    }
 
    /**
     * Returns the lists and groups which have the given member.
     * (i.e. the lists and groups that the entity is a member of)
     *
     * @param member the member.
     * @param memberType the entity type of the member.
     * @param entityType the collection type: gdm, group,
     *                private list or public list.
     * @param lComparator the sort order of the result, or null.
     * @return the list of matching entities.
     * @throws AesopCollectionException in case the user has provided invalid
     *             information or a database error occurs.
     */
    protected static ArrayList getCollectionByMember(
                                    String member, int memberType,
                                    int entityType,
                                    AesopEntityComparator lComparator)
        throws AesopCollectionException {

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                "getCollectionByMember()", 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByMember():" + "member:" + member, 0);
        }

        ArrayList lists = new ArrayList();

        switch (entityType) {
            case PUBLIC_LIST:
            case PRIVATE_LIST:
                break;
            case GROUP:
            case GDM:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByMember()" + ":" +
                        "Exception:" + "Get collection by member is not " +
			"supported for groups and gdms", 0);
                throw new AesopCollectionException(UNSUPPORTED_OPERATION,
                                            "Get collection by member is not " +
				            "supported for groups and gdms");
            default:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByMember()" + ":" +
                        "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                         "Invalid collection type");
        }

        // Single quotes are doubled so the member stays inside its SQL literal.
        String sqlMember = member == null ? null : member.replace("'", "''");

        String sql = "SELECT * FROM ";
        // Finds the lists that contain the given entity directly. memberType must equal the
        // entity_type stored by addMembers, and for a list member the member string must be that
        // list's serial id, since addMembers stores lists by serial id rather than by name.
        if (entityType == PRIVATE_LIST) {
            sql +=  "private_dist_list, private_relation WHERE " +
                    "private_relation.entity_id = " + "'" + sqlMember + "'" +
                    " AND private_relation.entity_type = " + memberType +
		    " AND private_dist_list.id = private_relation.id";
        } else {
            // Public relation rows also hold owners, so relationship = REL_MEMBER keeps ownership
            // out; private_relation rows are all memberships and need no such filter.
            sql +=  "public_dist_list, public_relation WHERE " +
                    "public_relation.entity_id = " + "'" + sqlMember + "'" +
                    " AND public_relation.entity_type = " + memberType +
		    " AND public_relation.relationship = " + REL_MEMBER +
                    " AND public_dist_list.id = public_relation.id";
        }

	if (lComparator != null)
	   sql = sql + " " + getSortOrder(lComparator);

        sql += ";";

        DBHandle handle = DBRegister.getDBHandle();
        Database database = null;

        try {
            database = Database.getObject(handle);

            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByMember()" + ":" +
                    "Query:" + sql, 0);
            ResultSet rs = database.query(sql);

            if (rs.first()) {
                do {
                    if (atraceLog.if_trace(traceHandle, T_XDBG)) {
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByMemer():" + "Got List", 0);
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByMember():" + "Type:" + entityType, 0);
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByMember():" + "id:" + 
                             rs.getString("listName"), 0);
                    }
                    AesopList list;
                    if (entityType == PUBLIC_LIST) {
                        list = getPublicList(
                                               rs.getString("listName"),
                                               rs.getInt("id"),
                                               rs.getString("primaryExtension"),
                                               rs.getString("description"));
                    } else {
                        list = new AesopPrivateList(
                                               rs.getString("listName"),
					       rs.getInt("id"),
                                               rs.getString("primaryExtension"),
                                               "",
                                               rs.getString("description"),
                                               rs.getString("owner"));
                    }
                    lists.add(list);
                } while (rs.next());
            }

            rs.close();
        } catch (DBException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByMember()" + ":" +
                    "Exception:" + "Database Error", 0);
            throw new AesopCollectionException(DATABASE_ERROR,
                                               "Database error", x);
        } catch (SQLException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByMember()" + ":" +
                    "Exception:" + "SQL Error", 0);
            throw new AesopCollectionException(DATABASE_ERROR,
                                               "SQL error", x);
        } finally {
            if (database != null)
                Database.freeObject(database);
        }

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                "getCollectionByMember()", 0);

        return lists;
    }

    /**
     * Returns the lists or groups whose keypadMapping matches the search key.
     *
     * @param keypadMapping the keypad mapping of the entity.
     * @param entityType the collection type: gdm, group,
     *                private list or public list.
     * @param listOwner the owner of private list.
     * @param searchType the types of lists to return.
     * @return the list of matching entities.
     * @throws AesopCollectionException in case the user has provided invalid
     *             information or a database error occurs.
     */
    protected static ArrayList getCollectionByKeypadMapping(
                                        String keypadMapping, 
                                        int entityType,
                                        String listOwner,
                                        int searchType)
        throws AesopCollectionException {

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                "getCollectionByKeypadMapping()", 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByKeypadMapping():" + "keypad:" + keypadMapping,
						   0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByKeypadMapping():" + "searchType:" + searchType,
						   0);
        }

        ArrayList result;
        // Keypad mappings are digit strings. Lists store getKeyPad of their name in the
        // keypadMapping column (written by add, set and setAttributes), and groups are searched on
        // keyPadMapping in their sysdb AutoAttendantProfile. For example prefix 725 with
        // STARTS_WITH matches a list named sales, stored as 72537.
        switch (entityType) {
            case GROUP:
            case GDM:
                if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByKeypadMapping():" +
                        "Searching for matching groups and gdms", 0);
                result = getMatchingGroups(entityType, "keypadMapping",
                                         keypadMapping, searchType);
                break;
            case PUBLIC_LIST:
            case PRIVATE_LIST:
                if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByKeypadMapping():" +
                        "Searching for matching lists", 0);
                result =  getMatchingLists(entityType, "keypadMapping",
                                         keypadMapping, listOwner,
				         searchType);
                break;
            default: 
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByKeypadMapping()" + ":" +
                    "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                         "Invalid collection type");
    
        }
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                "getCollectionByKeypadMapping()", 0);

        return result;
    }


	/**
	 * Returns a map from attribute name to value for one collection. Groups and GDMs give
	 * commonName, description, primaryExtension, primaryE164Number, preferredLanguage and
	 * keypadMapping read from sysdb. Lists give only primaryExtension and description from their
	 * table row, and for them the id must be the list's numeric serial id.
	 */
	protected static HashMap getAttributes(int collectionType,
			String id) throws AesopCollectionException
	{
		HashMap attrMap = null;
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Entering "+getString()+"getAttributes()",0);
            atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":id:"+id,0);
        }		
		switch(collectionType){
			case GROUP:  // group
			case GDM: // GDM
				// A GDM request is first confirmed through isGDM, which looks for a mailbox owned
				// by the group; an ordinary group asked for as a GDM fails with
				// COLLECTION_NOT_FOUND.
				if((collectionType == GDM) &&
						(isGDM(id) == false)){
                        if (atraceLog.if_trace(traceHandle,T_DBG)) {
                            atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Exception:"+"This is not a GDM",0);
                        }	
					throw new AesopCollectionException(COLLECTION_NOT_FOUND, "This is not a GDM");
				}
				// Build the map
				attrMap = new HashMap();
				// getGroupWithAttributes throws ENTITY_NOT_FOUND for an unknown group, so a caller
				// sees that exception for a missing group rather than an empty map.
				AesopEntity group = getGroupWithAttributes(id, collectionType);
				if(null != group)
				{
					attrMap.put("commonName", 
							((AesopGroup)group).getCommonName());
					attrMap.put("description", 
							((AesopGroup)group).getDescription());
					attrMap.put("primaryExtension",
							((AesopGroup)group).getPrimaryExtension());
					attrMap.put("primaryE164Number",
							((AesopGroup)group).getPrimaryE164());
					attrMap.put("preferredLanguage",
							((AesopGroup)group).getPreferredLanguage());
					attrMap.put("keypadMapping",
							((AesopGroup)group).getKeypadMapping());
					if (atraceLog.if_trace(traceHandle,T_XDBG)) 
					{
					  atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":CommonName:"+((AesopGroup)group).getCommonName(),0);
					  atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Description:"+((AesopGroup)group).getDescription(),0);
					  atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Extn:"+((AesopGroup)group).getPrimaryExtension(),0);
					  atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Lang:"+((AesopGroup)group).getPreferredLanguage(),0);
					  atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":keypad:"+((AesopGroup)group).getKeypadMapping(),0);
					}
				}
				break;
			case PUBLIC_LIST: // public distribution list
			case PRIVATE_LIST: // private distribution list
				Database db = null;
				String query = "";
				// serialIdOf parses the string as a number, so a list name given instead of a
				// serial id fails with DATABASE_ERROR before any database work; ' 17 ' becomes 17.
				id = id.toLowerCase();
				String listId = serialIdOf(id);
				if(collectionType == PUBLIC_LIST){
					query = "SELECT primaryExtension, description FROM public_dist_list WHERE id = " + listId + ";";
				}
				else{
					query = "SELECT primaryExtension, description FROM private_dist_list WHERE id = " + listId + ";";
				}
				try{
					DBHandle handle = DBRegister.getDBHandle();
					db = Database.getObject(handle);

					// Build the map
					attrMap = new HashMap();
					if (atraceLog.if_trace(traceHandle,T_DBG)) {
					        atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Query:"+query,0);
                            		}
					// The serial id is concatenated unquoted, which works because serialIdOf
					// returns only digits and an optional minus sign.
					ResultSet result = db.query(query);
					String listNumber = "";
					String description = "";
					if(result.first()){
							listNumber = result.getString("primaryExtension");
							if (atraceLog.if_trace(traceHandle,T_XDBG)) {
					                  atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":ListNumber:"+listNumber,0);
                            				}
							attrMap.put("primaryExtension", listNumber);
							description = result.getString("description");
							if (atraceLog.if_trace(traceHandle,T_XDBG)) {
					                  atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Description:"+description,0);
                            				}
							attrMap.put("description",description);
					}
				}
				catch(DBException exception){
			        if (atraceLog.if_trace(traceHandle,T_DBG)) {
                        atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Exception:"+"Database Error",0);
                    }	
					// Only the message is passed on here; the DBException is not attached as a
					// cause, unlike in the count methods.
					throw new AesopCollectionException(DATABASE_ERROR, exception.getMessage());
				}
				catch(SQLException sqe){
			        if (atraceLog.if_trace(traceHandle,T_DBG)) {
                        atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Exception:"+"Database Error",0);
                    }	
					throw new AesopCollectionException(DATABASE_ERROR, sqe.getMessage());
				}
				finally{
					if(db != null){
						Database.freeObject(db);
					}
				}
				break;
			default:
                if (atraceLog.if_trace(traceHandle,T_DBG)) {
                    atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Exception:"+"Invalid collection type",0);
                }	
                throw new AesopCollectionException(INVALID_ENTITY_TYPE,"Invalid collection type");
		}
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Exiting "+getString()+"getAttributes()",0);
        }	
		return attrMap;
	}
	  
	/**
	 * Checks for a direct relation row linking the member to the list; membership through a nested
	 * list or group is not followed. The list id must be its serial id, and any collection type
	 * other than the two list types throws INVALID_ENTITY_TYPE.
	 */
	protected static boolean isImmediateMember(int collectionType,
			String id, AesopEntity member) throws AesopCollectionException
	{
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Entering "+getString()+"isImmediateMember()",0);
        }
		// The member's type selects both the entity_type filter and how its id is written into the
		// query.
		int memType = member.getType();
		String memberID = "";
		// Distribution lists are stored by their serial id
		if(memType != PUBLIC_LIST &&
			memType != PRIVATE_LIST){
			memberID =	member.getId();
		}
		else{
			memberID =	String.valueOf(((AesopList)member).getSerialId());
		}
		if (atraceLog.if_trace(traceHandle,T_DBG)) 
		  atraceLog.log_str(traceHandle,getString()+"isImmediateMember()"+":entity:"+memberID,0);
		Database db = null;
		boolean flag = false;
		String query = "";
		switch(collectionType){
		case PUBLIC_LIST:
			// The list id and entity type are quoted like strings and compared with their columns,
			// leaving the conversion to the database; the member id goes through escapeSql. Owner
			// rows for the same entity do not count because relationship must be REL_MEMBER.
			query = "SELECT * FROM public_relation" +
			" WHERE id" +
			" = '" + serialIdOf(id) + "'" +
			" AND entity_type" +
			" = '" + memType + "'" +
			" AND entity_id" +
			" = '" + escapeSql(memberID) + "'" +
			" AND relationship" +
			" = " + REL_MEMBER + ";";
			break;
		case PRIVATE_LIST:
			query = "SELECT * FROM private_relation" +
						" WHERE id" +
						" = '" + serialIdOf(id) + "'" +
						" AND entity_type" +
						" = '" + memType + "'" +
						" AND entity_id" +
						" = '" + escapeSql(memberID) + "';";
			break;
	    default:
	        if (atraceLog.if_trace(traceHandle,T_DBG)) {
	            atraceLog.log_str(traceHandle,getString()+"isImmediateMember()"+":Exception:"+"Invalid collection type",0);
	        }
	        throw new AesopCollectionException(INVALID_ENTITY_TYPE, "Invalid collection type");
		}
		try{
			DBHandle handle = DBRegister.getDBHandle();
			db = Database.getObject(handle);
			if (atraceLog.if_trace(traceHandle,T_DBG)) 
			  atraceLog.log_str(traceHandle,getString()+"isImmediateMember()"+":Query:"+query,0);
			ResultSet result = db.query(query);
			// Any matching row is enough; the row contents are never read.
			if(result.first()){
				flag = true;
			}
		}
		catch(DBException exception){
	        if (atraceLog.if_trace(traceHandle,T_DBG)) {
	            atraceLog.log_str(traceHandle,getString()+"isImmediateMember()"+":Exception:"+"Database Error",0);
	        }	
           throw new AesopCollectionException(DATABASE_ERROR, "", exception);
		}
		catch(SQLException sqe){
	        if (atraceLog.if_trace(traceHandle,T_DBG)) {
	            atraceLog.log_str(traceHandle,getString()+"isImmediateMember()"+":Exception:"+"Database Error",0);
	        }	
           throw new AesopCollectionException(DATABASE_ERROR, "", sqe);
		}
		finally{
			if(db != null){
				Database.freeObject(db);
			}
		}
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,getString()+"isImmediateMember()"+"?"+flag,0);
            atraceLog.log_str(traceHandle,"Exiting "+getString()+"isImmediateMember()",0);
        }	
		return flag;
	}
	
	/**
	 * Resolves one collection's direct members to entities. Groups and GDMs ask QueryManager for
	 * the local user names recorded as members and look each one up. Lists build a query for their
	 * relation rows and hand it to the private getMembers(String), which maps every entity type.
	 */
	protected static ArrayList getMembers(int collectionType, String id)
		throws AesopCollectionException
	{
		ArrayList memberList = null;
		String query = "";
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Entering "+getString()+"getMembers() for id:"+id+",type:"+collectionType,0);
        }	
		switch(collectionType){
			case GROUP:
			case GDM:
				try
				{   
					if (atraceLog.if_trace(traceHandle,T_XDBG)) 
					   atraceLog.log_str(traceHandle,getString()+"getMembers()"+":Searching in sysdb "+"for group members. Using QueyManager",0);
					// Names that UserHelper cannot resolve are dropped without error, so the
					// returned list can be shorter than the members array.
					String members[] = QueryManager.getLocalMembersOfGroup(id);
					
					if (atraceLog.if_trace(traceHandle,T_XDBG)) 
					  atraceLog.log_str(traceHandle,getString()+"getMembers()"+":Done with QueryManager search",0);
					memberList = new ArrayList();
					for (int j=0; j < members.length ; j++) {
						AesopEntity user = UserHelper.getUser(members[j]);
						if(user != null) {
						  if (atraceLog.if_trace(traceHandle,T_XDBG)) 
					          atraceLog.log_str(traceHandle,getString()+"getMembers()"+":Adding:"+members[j],0);
							memberList.add(user);
						}
					}
				}
				catch (Exception e) {
					if (atraceLog.if_trace(traceHandle,T_DBG)) {
						atraceLog.log_str(traceHandle,getString()+"getMembers()"+":Exception:"+"QueryManager exception",0);
					}	
					// The broad catch above turns any failure in the sysdb lookup, including
					// runtime exceptions, into DATABASE_ERROR with the original kept as the cause.
					throw new AesopCollectionException(DATABASE_ERROR,"QueryManager exception", e);
				}
			    break;
			case PUBLIC_LIST:
				// Owner rows share this table, so relationship = REL_MEMBER limits the result to
				// members. The serial id goes in unquoted because serialIdOf returns only digits
				// and an optional sign.
				query = "SELECT * from PUBLIC_RELATION" +
					" WHERE id" +
					"=" + serialIdOf(id) + 
					" AND relationship" +
					" = " + REL_MEMBER + ";";
				memberList = getMembers(query);
				break;
			case PRIVATE_LIST:
				// private_relation holds only memberships, so every row for the list is a member.
				query = "SELECT * FROM private_relation" +
					" WHERE id" +
					" = " + serialIdOf(id) + ";";
				memberList = getMembers(query);
				break;
			default:
			        if (atraceLog.if_trace(traceHandle,T_XDBG)) {
                       atraceLog.log_str(traceHandle,getString()+"getMembers()"+":Exception:"+"Invalid collection type",0);
			        }
				throw new AesopCollectionException(INVALID_ENTITY_TYPE, "Invalid collection type");
		}
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Exiting "+getString()+"getMembers()",0);
        }
		return memberList;
	}

	/**
	 * Lists the owners of a public list as entities, reading owner rows from public_relation and
	 * resolving local users through UserHelper and groups through getGroupWithAttributes. A
	 * private list yields an empty list, because its single owner is a column of private_dist_list
	 * rather than a relation row.
	 */
	protected static ArrayList getOwners(int collectionType, String id)
			throws AesopCollectionException
	{
		// Created up front, so the private-list case returns it still empty.
		ArrayList ownerList = new ArrayList();
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Entering "+getString()+"getOwners() for id:"+id+",type:"+collectionType,0);
        }
		switch(collectionType)
		{
			case PUBLIC_LIST:
				Database db = null;
				String query = "SELECT entity_id, entity_type" +
						" FROM public_relation" +
						" WHERE id" +
						" = " + serialIdOf(id) +
						" AND relationship" +
						" = " + REL_OWNER + ";";
				try{
					DBHandle handle = DBRegister.getDBHandle();
					db = Database.getObject(handle);
			        if (atraceLog.if_trace(traceHandle,T_DBG)) {
			            atraceLog.log_str(traceHandle,getString()+"getOwners()"+":Query:"+query,0);
			        }
					ResultSet result = db.query(query);
					String ownerID = "";
					int ownerType = 0;
					if(result.first()){
						do{
							ownerType = result.getInt("entity_type");
							ownerID = result.getString("entity_id");
						    if (atraceLog.if_trace(traceHandle,T_XDBG)) {
                                atraceLog.log_str(traceHandle, getString()+"getOwners():"+"entity_id"+ownerID,0);
                                atraceLog.log_str(traceHandle, getString()+"getOwners():"+"Type:"+ownerType,0);
			                }
							// Owners that no longer resolve are skipped: an unknown user comes
							// back null and an unknown group's ENTITY_NOT_FOUND is swallowed. Rows
							// of any other entity type are ignored.
							switch(ownerType){
								case LOCAL_USER: // user
										AesopEntity user = UserHelper.getUser(ownerID);
										if(user != null) {
											if (atraceLog.if_trace(traceHandle,T_XDBG))
											  atraceLog.log_str(traceHandle, getString()+"getOwners():Adding local user to owners:"+user.getId(),0);
                                                                   			ownerList.add(user);
										}
									break;
								case GROUP: // group
										AesopEntity group = null;
										try {
											group = getGroupWithAttributes(ownerID, GROUP);
										} catch (AesopCollectionException ace) {
											group = null;
										}
										if(group != null) {
											if (atraceLog.if_trace(traceHandle,T_XDBG))
											  atraceLog.log_str(traceHandle, getString()+"getOwners():Adding group to owners:"+group.getId(),0);
										    ownerList.add(group);
										}
									break;
								default:
									break;
							}
						}while(result.next());
					}
				}
				catch(DBException exception){
                     if (atraceLog.if_trace(traceHandle,T_DBG)) {
                            atraceLog.log_str(traceHandle,getString()+"getOwners()"+exception.getMessage(),0);
	                 }
		             // Only the message is forwarded; the DBException is not attached as a cause.
		             throw new AesopCollectionException(DATABASE_ERROR, exception.getMessage());
				}
				catch(SQLException sqe){
                     if (atraceLog.if_trace(traceHandle,T_DBG)) {
                            atraceLog.log_str(traceHandle,getString()+"getOwners()"+sqe.getMessage(),0);
	                 }
					throw new AesopCollectionException(DATABASE_ERROR, sqe.getMessage());
				}
				finally{
					if(db != null){
						Database.freeObject(db);
					}
				}
				break;

			case PRIVATE_LIST:
				break;
				
			case GDM:
			case GROUP:
			    if (atraceLog.if_trace(traceHandle,T_DBG)) {
                    atraceLog.log_str(traceHandle,getString()+"getOwners()"+
                                    "Get owners is not supported for groups and gdms",0);
                }
				throw new AesopCollectionException(UNSUPPORTED_OPERATION,
						                 "Get owners is not supported for groups and gdms");

			default:
				if (atraceLog.if_trace(traceHandle,T_DBG)) {
                    atraceLog.log_str(traceHandle,getString()+"getOwners()"+
                                    "Invalid collection type",0);
                }
				throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                                   "Invalid collection type");
		} 
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Exiting "+getString()+"getOwners()",0);
        }
		return ownerList;
	}

    /**
     * Returns how many owners a list has. A private list reports 1 without a query, since its
     * owner is stored in one column; a public list counts its REL_OWNER rows in public_relation.
     * Groups and GDMs are unsupported.
     */
    protected static int getOwnerCount(int collectionType, String id)
            throws AesopCollectionException
    {
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Entering "+getString()+"getOwnerCount() for id:"+id+",type:"+collectionType,0);
        }
        int count = 0;
        switch(collectionType)
        {
            case GROUP:
            case GDM:
                if (atraceLog.if_trace(traceHandle,T_DBG)) {
                    atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+
                                    ":Exception:"+"Get owner count is not supported for groups and gdms",0);
                }
                throw new AesopCollectionException(UNSUPPORTED_OPERATION,
                                                   "Get owner count is not supported for groups and gdms");
            case PRIVATE_LIST:
                count = 1;
                break;
			case PUBLIC_LIST:
				Database db = null;
				try{
					DBHandle handle = DBRegister.getDBHandle();
					db = Database.getObject(handle);
                    // The id is canonicalised by serialIdOf and then quoted for the comparison. A
                    // non-numeric id throws after the Database has been borrowed, and the finally
                    // block still frees it.
                    String query = "SELECT count(*) FROM public_relation" +
                                   " WHERE id" +
                                   " = '" + serialIdOf(id) + "'" +
                                   " AND relationship" +
                                   " = " + REL_OWNER + ";";
                    if (atraceLog.if_trace(traceHandle,T_DBG)) {
 					    atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+":Query:"+query,0);
                    }
                    ResultSet result = db.query(query);
					if(result.first()){
						count = result.getInt("count");
					}
					result.close();
				}
				catch(DBException exception){
                    if (atraceLog.if_trace(traceHandle,T_DBG)) {
                        atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+":Exception:"+
                                          exception.getMessage(),0);
                    }
		            throw new AesopCollectionException(DATABASE_ERROR, exception.getMessage());
				}
				catch(SQLException sqe){
                    if (atraceLog.if_trace(traceHandle,T_DBG)) {
                        atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+":Exception:"+
                                          sqe.getMessage(),0);
                    }
					throw new AesopCollectionException(DATABASE_ERROR, sqe.getMessage());
				}
				finally{
					if(db != null){
						Database.freeObject(db);
					}
				}
				break;
            default:
                if (atraceLog.if_trace(traceHandle,T_DBG)) {
                    atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+":Exception:"+
                                    "Invalid collection type",0);
                }
                throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                                   "Invalid collection type");
        }
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+":Count:"+count,0);
            if (atraceLog.if_trace(traceHandle,T_DBG)) {
                   atraceLog.log_str(traceHandle,"Exiting "+getString()+"getOwnerCount()",0);
            }
        }
        return count;
    }

    /**
     * Normalises a list id to the canonical decimal form of a long, e.g. ' 0042 ' becomes 42. A
     * null or non-numeric id makes Long.parseLong throw NumberFormatException, reported as
     * DATABASE_ERROR with Invalid collection id. The result holds only digits and an optional
     * minus sign, which is why callers place it in SQL without quotes.
     */
    private static String serialIdOf(String id) throws AesopCollectionException
    {
        try {
            return String.valueOf(Long.parseLong(id == null ? null : id.trim()));
        }
        catch (NumberFormatException e) {
            throw new AesopCollectionException(DATABASE_ERROR, "Invalid collection id");
        }
    }

	/*-------------------------------------------------------------------*/

	protected static int add(int type, String id, String primaryExtension,
			String description, String owner) throws AesopCollectionException,
			BadSyntaxException {
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString()
					+ "add()", 0);
		if (atraceLog.if_trace(traceHandle, T_XDBG)) {
			atraceLog.log_str(traceHandle, getString() + "add():Type:" + type,
					0);
			atraceLog.log_str(traceHandle, getString() + "add():id:" + id, 0);
			atraceLog.log_str(traceHandle, getString() + "add():number:"
					+ primaryExtension, 0);
			atraceLog.log_str(traceHandle, getString()
					+ "add():description:" + description, 0);
			atraceLog.log_str(traceHandle, getString() + "add():owner:" + owner,
					0);
		}
		// Creates a public or private list and returns its new serial id, or 0 when the lookup
		// after the insert finds no row. The name is lower-cased, must be one word, and is escaped
		// with Utils.parseAndEscape and length-checked before the INSERT. Groups and GDMs cannot
		// be created here.
		int dgid = 0;
		ResultSet distResult = null;
		String keymapping = "";
		// A null id fails here with NullPointerException before any check runs.
		id = id.toLowerCase();

		// The keypad digits come from the lower-cased name before escaping; for example sales
		// gives 72537.
		keymapping = getKeyPad(id);
		// Only spaces inside the trimmed name are rejected, e.g. my list. Leading or trailing
		// spaces pass this check and are not removed from the stored name.
		if (id.trim().indexOf(" ") != -1) {
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "add()"
						+ ":Exception:List id should be a single word", 0);
			throw (new BadSyntaxException(151,
					"List id should be a single word"));
		}

		// if we have any special char introduce escapes
		id = Utils.parseAndEscape(id);
		primaryExtension = Utils.parseAndEscape(primaryExtension);
		description = Utils.parseAndEscape(description);

		// checkSyntax sees the escaped strings, so its 64- and 15-character limits count any
		// characters that parseAndEscape added.
		checkSyntax(id, primaryExtension, description);

		switch (type) {
		case PUBLIC_LIST: // public list
		case PRIVATE_LIST: // private list
			String query = null;
			if (type == PUBLIC_LIST) {
				// A null description is stored as an empty string rather than NULL.
				if (description == null)
					query = "INSERT INTO public_dist_list (primaryExtension, listName, description, keypadMapping) "
							+ "VALUES ('"
							+ primaryExtension
							+ "', '"
							+ id
							+ "', '', '" + keymapping + "');";
				else
					query = "INSERT INTO public_dist_list (primaryExtension, listName, description, keypadMapping) "
							+ "VALUES ('"
							+ primaryExtension
							+ "', '"
							+ id
							+ "', '" + description + "', '" + keymapping + "');";
			} else {
				// A private list must have a non-blank owner; the check runs before the database
				// is touched. The owner is then escaped but keeps its case.
				if (owner == null || owner.trim().equals(""))
					throw new AesopCollectionException(
							OWNER_REQUIRED_FOR_CREATION,
							"Owner needed to create a private list");
				owner = Utils.parseAndEscape(owner);
				if (description == null)
					query = "INSERT INTO private_dist_list (primaryExtension, listName, description, owner, keypadMapping) "
							+ "VALUES ('"
							+ primaryExtension
							+ "', '"
							+ id
							+ "', '', '" + owner + "', '" + keymapping + "');";
				else
					query = "INSERT INTO private_dist_list (primaryExtension, listName, description, owner, keypadMapping) "
							+ "VALUES ('"
							+ primaryExtension
							+ "', '"
							+ id
							+ "', '"
							+ description
							+ "', '" + owner + "', '" + keymapping + "');";
			}
			// The handle is fetched only after the SQL is built, so syntax and owner failures
			// above never borrow a database object.
			DBHandle con = DBRegister.getDBHandle();
			Database db = null;
			try {
				db = Database.getObject(con);
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "add():Query:" + query, 0);
				db.execute(query);
				// The insert is committed before the id lookup, so a failure in the lookup leaves
				// the new list stored, and the rollback in the catch has no part of it to undo.
				db.commit();

				switch (type) {
				case PUBLIC_LIST:
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog
								.log_str(
										traceHandle,
										getString()
												+ "add()"
												+ ":Query:SELECT id FROM public_dist_list WHERE primaryExtension='"
												+ primaryExtension + "';", 0);
					// The new row is found again by its extension, and for a private list by
					// extension and owner; first() takes the first matching row.
					distResult = db
							.query("SELECT id FROM public_dist_list WHERE primaryExtension='"
									+ primaryExtension + "';");
					break;
				case PRIVATE_LIST:
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog
								.log_str(
										traceHandle,
										getString()
												+ "add()"
												+ ":Query:SELECT id FROM private_dist_list WHERE primaryExtension='"
												+ primaryExtension
												+ "' AND owner='" + owner
												+ "';", 0);
					distResult = db
							.query("SELECT id FROM private_dist_list WHERE primaryExtension='"
									+ primaryExtension
									+ "' AND owner='"
									+ owner + "';");
					break;
				default:
					break;
				}
				// No matching row leaves dgid at 0, which is what the caller receives.
				if (distResult.first())
					dgid = distResult.getInt("id");

			} catch (DBException dbe) {
				if (db != null)
					db.rollback();
				// Unique-key violations are told apart by the constraint name in the database
				// message: a name containing list_listname_key means the list name is taken, one
				// containing list_primaryextension_key means the number is taken.
				if (dbe.getMessage().indexOf(
						"duplicate key value violates unique constraint") != -1) {
					if (dbe.getMessage().indexOf("list_listname_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString()
									+ "add()"
									+ ":Exception:List with this name exists",
									0);
						throw new AesopCollectionException(
								LIST_NAME_ALREADY_IN_USE,
								"List with this name exists");
					}
					if (dbe.getMessage().indexOf(
							"list_primaryextension_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog
									.log_str(
											traceHandle,
											getString()
													+ "add()"
													+ ":Exception:List with this number exists",
											0);
						throw new AesopCollectionException(
								LIST_NUMBER_ALREADY_IN_USE,
								"List with this number exists");
					}
				} else {
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString() + "add()"
								+ ":Exception:" + dbe.getMessage(), 0);
					throw new AesopCollectionException(DATABASE_ERROR, dbe
							.getMessage(), dbe);
				}
			} catch (SQLException sqe) {
				if (db != null)
					db.rollback();
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString() + "add()"
							+ ":Exception:" + sqe.getMessage(), 0);
				throw new AesopCollectionException(DATABASE_ERROR, sqe
						.getMessage(), sqe);
			} finally {
				if (db != null) {
					Database.freeObject(db);
				}
			}

			break;
		case GROUP: // group
		case GDM: // GDM
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "add()"
						+ ":Exception:Cannot add Group or GDM", 0);
			throw new AesopCollectionException(
					UNSUPPORTED_OPERATION,
					"Cannot add Group or GDM");
		default:
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "add()"
						+ ":Exception:Invalid collection type", 0);
			throw new AesopCollectionException(INVALID_ENTITY_TYPE,
					"Invalid collection type");

		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "add()",
					0);
		return dgid;
	}



	/**
	 * Updates one column of one list, given by its serial id. The attribute name goes into the SQL
	 * unquoted, so it is first checked by isColumnName. The value is escaped, length-checked for
	 * listName, primaryExtension and description, and a new listName also refreshes keypadMapping.
	 */
	protected static void set(int type, int id, String attribute, String value)
			throws AesopCollectionException {
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog
					.log_str(traceHandle, "Entering " + getString() + "set()", 0);
		if (atraceLog.if_trace(traceHandle, T_XDBG)) {
			atraceLog.log_str(traceHandle, getString()
					+ "set():collection type:" + type, 0);
			atraceLog.log_str(traceHandle, getString()
					+ "set():collection id:" + id, 0);
			atraceLog.log_str(traceHandle,
					getString() + "set():attribute:" + attribute, 0);
			atraceLog.log_str(traceHandle, getString() + "set():value:" + value,
					0);
		}

		// Rejects any name containing characters other than letters, digits, underscore and dot;
		// description passes, while description = 'x' fails on its spaces, equals sign and quotes.
		if (!isColumnName(attribute)) {
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "set()"
						+ ":Exception:Invalid attribute", 0);
			throw new AesopCollectionException(DATABASE_ERROR,
					"Invalid attribute");
		}

		// if we have any special char introduce escapes
		value = Utils.parseAndEscape(value);

		if (attribute.equals("listName")) {
			checkSyntax(value, null, null);
			// Names are stored lower-case, matching add; the syntax check runs on the escaped
			// value before it is lowered.
			value = value.toLowerCase();
		}
		if (attribute.equals("primaryExtension")) {
			checkSyntax(null, value, null);
		}
		if (attribute.equals("description")) {
			checkSyntax(null, null, value);
		}

		String newKeyPadMapping = "";

		switch (type) {
		case PUBLIC_LIST: // public list
		case PRIVATE_LIST: // private list
			String query = null;
			if (type == PRIVATE_LIST) {
				query = "UPDATE private_dist_list SET " + attribute + " = '"
						+ value + "'";
				// Renaming keeps the keypad digits in step with the name; renaming to support
				// writes keypadmapping 7877678.
				if (attribute.equals("listName"))
					query = query + ", keypadmapping = '"
							+ getKeyPad(value) + "'";
				// id is an int, so it is appended unquoted.
				query = query + " WHERE id=" + id + ";";
			} else {
				query = "UPDATE public_dist_list SET " + attribute + " = '"
						+ value + "'";
				if (attribute.equals("listName"))
					query = query + ", keypadmapping = '"
							+ getKeyPad(value) + "'";
				query = query + " WHERE id=" + id + ";";
			}

			// The Database is borrowed only after validation, so an invalid attribute or an
			// over-long value never holds one.
			DBHandle con = DBRegister.getDBHandle();
			Database db = null;
			try {
                db = Database.getObject(con);
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog
							.log_str(traceHandle, getString() + "set()"
									+ ":Query:" + query, 0);
				db.execute(query);
				db.commit();
			} catch (DBException dbe) {
                if (db != null)
                    db.rollback();
				// Same constraint-name mapping as in add, so renaming onto a used name or number
				// gives LIST_NAME_ALREADY_IN_USE or LIST_NUMBER_ALREADY_IN_USE.
				if (dbe.getMessage().indexOf(
						"duplicate key value violates unique constraint") != -1) {
					if (dbe.getMessage().indexOf(
							"list_listname_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString()
									+ "set()"
									+ ":Exception:List with this name exists",
									0);
						throw new AesopCollectionException(
								LIST_NAME_ALREADY_IN_USE,
								"List with this name exists");
					}
					if (dbe.getMessage().indexOf(
							"list_primaryextension_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog
									.log_str(
											traceHandle,
											getString()
													+ "set()"
													+ ":Exception:List with this number exists",
											0);
						throw new AesopCollectionException(
								LIST_NUMBER_ALREADY_IN_USE,
								"List with this number exists");
					}
				} else {
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString() + "set()"
								+ ":Exception:" + dbe.getMessage(), 0);
					throw new AesopCollectionException(DATABASE_ERROR, dbe
							.getMessage(), dbe);
				}
			} finally {
				if (db != null) {
					Database.freeObject(db);
				}
			}
			break;

		case GROUP: // group
		case GDM: // GDM

			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "set()"
						+ ":Exception:Cannot set attributes for group or GDM", 0);
			throw new AesopCollectionException(
					UNSUPPORTED_OPERATION,
					"Cannot set attributes for group or GDM");
		default:
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "set()"
						+ ":Exception:Invalid collection type", 0);
			throw new AesopCollectionException(INVALID_ENTITY_TYPE,
					"Invalid collection type");
		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog
					.log_str(traceHandle, "Exiting " + getString() + "set()", 0);

	}
	
	/*-------------------------------------------------------------------*/
	/**
	 * Updates the given attributes of a public or private distribution list.
	 * 
	 * @param type
	 *            Public or private
	 * @param keypadMapping
	 *            Hashmap containing attributes/values pairs for the list
	 * @param id
	 *            Row id of the list
	 */
	protected static void setAttributes(int type, HashMap keypadMapping, int id)
			throws AesopCollectionException {
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString()
					+ "setAttributes()", 0);
		// query collects SET clauses from the map keys primaryExtension, description and id; other
		// keys are ignored, and a query still empty at the end means nothing is written.
		String query = "";
		String updateQuery = "";
		DBHandle con = DBRegister.getDBHandle();
		Database db = null;
		
		switch (type) {
		case PUBLIC_LIST: // public list
			// Each value is escaped and checked before its clause is added, so a too-long value
			// throws before any SQL runs.
			if (keypadMapping.containsKey("primaryExtension")) {
				updateQuery = Utils.parseAndEscape((String) keypadMapping
						.get("primaryExtension"));
				checkSyntax(null, updateQuery, null);
				query = "UPDATE public_dist_list SET "
						+ "primaryExtension"
						+ " = '"
						+ updateQuery + "'";
			}
			if (keypadMapping.containsKey("description")) {
				// if we have any special char introduce escapes

				updateQuery = Utils.parseAndEscape((String) keypadMapping
						.get("description"));
				checkSyntax(null, null, updateQuery);
				if (!query.equals(""))
					query = query + ", " + "description"
							+ " = '" + updateQuery + "'";
				else
					query = "UPDATE public_dist_list SET "
							+ "description" + " = '"
							+ updateQuery + "'";
			}
			// The map key id carries the new list name: it is trimmed, escaped, stored lower-cased
			// in listName and its keypad digits written with it. Example: description Team and id
			// Sales give UPDATE public_dist_list SET description = 'Team', listName = 'sales',
			// keypadMapping = '72537'.
			if (keypadMapping
					.containsKey("id")) {
				updateQuery = Utils.parseAndEscape(((String) keypadMapping.get(
						"id")).trim());
				checkSyntax(updateQuery, null, null);
				if (!query.equals(""))
					query = query + ", " + "listName"
							+ " = '" + updateQuery.toLowerCase()
							+ "', keypadMapping = '" + getKeyPad(updateQuery)
							+ "'";
				else
					query = "UPDATE public_dist_list SET "
							+ "listName" + " = '"
							+ updateQuery.toLowerCase()
							+ "', keypadMapping = '" + getKeyPad(updateQuery)
							+ "'";
			}

			break;

		// Same three keys and rules as for public lists, applied to private_dist_list.
		case PRIVATE_LIST: // private list

			if (keypadMapping.containsKey("primaryExtension")) {
				updateQuery = Utils.parseAndEscape((String) keypadMapping
						.get("primaryExtension"));
				checkSyntax(null, updateQuery, null);
				query = "UPDATE private_dist_list SET "
						+ "primaryExtension" + " = '" + updateQuery
						+ "'";
			}
			if (keypadMapping.containsKey("description")) {
				// if we have any special char introduce escapes

				updateQuery = Utils.parseAndEscape((String) keypadMapping
						.get("description"));
				checkSyntax(null, null, updateQuery);
				if (!query.equals(""))
					query = query + ", " + "description"
							+ " = '" + updateQuery + "'";
				else
					query = "UPDATE private_dist_list SET "
							+ "description" + " = '"
							+ updateQuery + "'";
			}
			if (keypadMapping
					.containsKey("id")) {
				updateQuery = Utils.parseAndEscape(((String) keypadMapping.get(
						"id")).trim());
				checkSyntax(updateQuery, null, null);
				if (!query.equals(""))
					query = query + ", " + "listName"
							+ " = '" + updateQuery.toLowerCase()
							+ "', keypadMapping = '" + getKeyPad(updateQuery)
							+ "'";
				else
					query = "UPDATE private_dist_list SET "
							+ "listName" + " = '"
							+ updateQuery.toLowerCase()
							+ "', keypadMapping = '" + getKeyPad(updateQuery)
							+ "'";
			}

			break;
		case GROUP: // group
		case GDM: // GDM

			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "setAttributes()"
						+ ":Exception:Cannot set attributes for group or GDM", 0);
			throw new AesopCollectionException(
					UNSUPPORTED_OPERATION,
					"Cannot set attributes for group or GDM");
		default:
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString()
						+ "setAttributes()" + ":Exception:Invalid collection type", 0);
			throw new AesopCollectionException(INVALID_ENTITY_TYPE,
					"Invalid collection type");
		}

		// Only a non-empty SET list reaches the database; the WHERE clause uses the int row id
		// unquoted.
		if (!query.equals("")) {
			query = query + " WHERE id = " + id + ";";

			try {
                db = Database.getObject(con);
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "setAttributes()" + ":Query:" + query, 0);
				db.execute(query);
				db.commit();
			} catch (DBException dbe) {
                if (db != null)
                    db.rollback();
				// Constraint violations map to the same name and number errors as in add and set.
				if (dbe.getMessage().indexOf(
						"duplicate key value violates unique constraint") != -1) {
					if (dbe.getMessage().indexOf("list_listname_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString()
									+ "setAttributes()"
									+ ":Exception:List with this name exists",
									0);
						throw new AesopCollectionException(
								LIST_NAME_ALREADY_IN_USE,
								"List with this name exists");
					}
					if (dbe.getMessage().indexOf(
							"list_primaryextension_key") != -1) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog
									.log_str(
											traceHandle,
											getString()
													+ "setAttributes()"
													+ ":Exception:List with this number exists",
											0);
						throw new AesopCollectionException(
								LIST_NUMBER_ALREADY_IN_USE,
								"List with this number exists");
					}
				} else {
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString()
								+ "setAttributes()" + ":Exception:"
								+ dbe.getMessage(), 0);
					throw new AesopCollectionException(DATABASE_ERROR, dbe
							.getMessage(), dbe);
				}
			} finally {
				if (db != null) {
					Database.freeObject(db);
				}
			}
		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString()
					+ "setAttributes()", 0);

	}

	/*-------------------------------------------------------------------*/
	protected static byte[] getSpokenName(int type, String collectionId)
			throws AesopCollectionException {
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString()
					+ "getSpokenName()", 0);
		// Returns the recorded name audio of a list, or null when the row is missing or its
		// spokenName column is NULL. The id is parsed as an int first, so a non-numeric id fails
		// with DATABASE_ERROR before the database is used.
		byte[] spokenName = null;
		String query = null;
		ResultSet rs = null;
		DBHandle con = DBRegister.getDBHandle();
		Database db = null;

		switch (type) {
		case PUBLIC_LIST: // public list
		case PRIVATE_LIST: // private list

			int rowId;
			try {
				rowId = Integer.parseInt(collectionId.trim());
			} catch (NumberFormatException nfe) {
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "getSpokenName()" + ":Exception:"
							+ nfe.getMessage(), 0);
				throw new AesopCollectionException(DATABASE_ERROR, nfe
						.getMessage());
			}
			if (type == PUBLIC_LIST)
				query = "SELECT spokenName FROM public_dist_list WHERE id = "
						+ rowId + ";";
			else
				query = "SELECT spokenName FROM private_dist_list WHERE id = "
						+ rowId + ";";
			try {
                db = Database.getObject(con);
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "getSpokenName()" + ":Query:" + query, 0);
				rs = db.query(query);

				if (rs.first()) {
					spokenName = rs.getBytes("spokenName");
					if (spokenName == null) {
						// no spoken name is stored for this list
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString()
									+ "getSpokenName()"
									+ "SpokenName is null", 0);
					} else if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString()
								+ "getSpokenName()" + "Got the name:"
								+ spokenName, 0);
				}

			} catch (DBException dbe) {
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "getSpokenName()" + ":Exception:"
							+ dbe.getMessage(), 0);
				throw new AesopCollectionException(DATABASE_ERROR, dbe
						.getMessage());
			} catch (SQLException sqe) {
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString()
							+ "getSpokenName()" + ":Exception:"
							+ sqe.getMessage(), 0);
				throw new AesopCollectionException(DATABASE_ERROR, sqe
						.getMessage());
			} finally {
				if (db != null) {
					Database.freeObject(db);
				}
			}
			break;
		case GROUP: // group
		case GDM: // GDM

			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "getSpokenName()"
						+ ":Exception:Cannot get spoken name for group or GDM", 0);
			throw new AesopCollectionException(
					UNSUPPORTED_OPERATION,
					"Cannot get spoken name for group or GDM");
		default:
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "getSpokenName()"
						+ ":Exception:Invalid collection type", 0);
			throw new AesopCollectionException(INVALID_ENTITY_TYPE,
					"Invalid collection type");
		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString()
					+ "getSpokenName()", 0);
		return spokenName;
	}

    /**
     * Accepts only non-empty names made of letters, digits, underscores and dots, enough for plain
     * or table-qualified column names such as public_dist_list.id; anything with spaces, quotes or
     * operators returns false.
     */
    private static boolean isColumnName(String name)
    {
        if(name == null || name.length() == 0)
            return false;
        for(int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if(!(Character.isLetterOrDigit(c) || c == '_' || c == '.'))
                return false;
        }
        return true;
    }

    /*
     * Returns TRUE if the collection of the given type has a spoken name already in it.
     * Collection types: 8 = group, 64 = GDM, 16 = public list, 32 = private list.
     */
    protected static boolean hasSpokenName(int collectionType, String id) throws AesopCollectionException
    {
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + "hasSpokenName()", 0);

        /* Get a database handle */
        DBHandle dbHandle = DBRegister.getDBHandle();
        Database database = null;
        ResultSet rs = null;
        PreparedStatement preparedStatement = null;
        String query = "";
        boolean answer = false;
        String table = null;
        
        /* Switch on the type of the entity */
        switch(collectionType)
        {
            case GROUP:
            case GDM:
            {
                /* Invalid for groups */
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Exception:" + "Cannot get spoken name for group or GDM", 0);                        
                throw new AesopCollectionException( UNSUPPORTED_OPERATION, 
                        "Cannot get spoken name for group or GDM");
            }          
            case PUBLIC_LIST:
                table = "public_dist_list";
                break;
            case PRIVATE_LIST:
                table = "private_dist_list";
                break;
            default:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Exception:" + "Invalid collection type", 0);                        
                throw new AesopCollectionException( INVALID_ENTITY_TYPE, 
                        "Invalid collection type");                
            }
        }

        // NOTNULL is the PostgreSQL postfix form of IS NOT NULL; the id is bound as a parameter
        // rather than concatenated.
        query = "SELECT id FROM " + table + " WHERE id = ? AND spokenName NOTNULL;";

        try
        {
            /* Get the database object */
            database = Database.getObject(dbHandle);            
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Query:" + query, 0);                        

            preparedStatement = database.getDBConnection().prepareStatement(query);
            // Types.OTHER sends the string without a fixed SQL type, so the server converts the
            // text to the id column's type.
            preparedStatement.setObject(1, id, Types.OTHER);

            /* Execute it */
            rs = preparedStatement.executeQuery();
            // One row is enough for true; answer starts false, so a list with no row also reports
            // false.
            if(rs.next())
                answer = true;
        } catch(DBException dbe)
        {
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Exception:" + dbe.getMessage(), 0);                        
            throw new AesopCollectionException( DATABASE_ERROR,
                    dbe.getMessage());
        } catch(SQLException sqe)
        {
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Exception:" + sqe.getMessage(), 0);            
            throw new AesopCollectionException( DATABASE_ERROR,
                    sqe.getMessage());
        } finally
        {
            // The statement is closed, the Database freed and the answer traced even when a catch
            // has already rethrown.
            try
            {
                if(preparedStatement != null)
                   preparedStatement.close();
            } catch(SQLException sqle)
            {
                /* Do nothing */
            }
            /* Free the database handle */
            if(database != null)
                Database.freeObject(database);
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "hasSpokenName(): " + answer, 0);                                 
        }
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "hasSpokenName()", 0);
        return answer;
    }
    
    /* Sets the spoken name on the collection */
    protected static void setSpokenName(int collectionType, int id, byte[] spokenName) throws AesopCollectionException
    {
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + "setSpokenName()", 0);
        
        /* Get DBHandle */
        DBHandle dbHandle = DBRegister.getDBHandle();
        Database database = null;
        String query = "";
        PreparedStatement preparedStatement = null;

        /* Switch on the type of the entity */
        switch(collectionType)
        {
            /* Groups and GDMs have no spoken name */
            case GROUP:
            case GDM:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":Exception:" + "Cannot set spoken name for group or GDM", 0);            
                throw new AesopCollectionException( UNSUPPORTED_OPERATION,
                        "Cannot set spoken name for group or GDM");
            }
            case PUBLIC_LIST:
                // The int id is appended to the SQL while the audio bytes are bound as parameter
                // 1, so the binary data never passes through string building.
                query = "UPDATE public_dist_list SET spokenName = ? WHERE id = " + id + ";";        
                break;
            case PRIVATE_LIST:
                query = "UPDATE private_dist_list SET spokenName = ? WHERE id = " + id + ";";        
                break;
            default:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException( INVALID_ENTITY_TYPE,
                        "Invalid collection type");
            }
        }

        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":Query:" + query, 0);        
        try
        {
            /* Get the Database object */
            database = Database.getObject(dbHandle);            
            /* Initialize the prepared statement */
            preparedStatement = database.getDBConnection().prepareStatement(query);

            if (spokenName != null)
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle,
                        getString() + " calling setBytes, length:"+spokenName.length,0);
            preparedStatement.setBytes(1, spokenName);

            /* Execute it */
            preparedStatement.executeUpdate();
            /* Commit */
            database.commit();            
        } catch(DBException dbe)
        {
            if(database != null)
                database.rollback();
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":Exception:" + "DB Exception", 0);                    
            throw new AesopCollectionException( DATABASE_ERROR,
                    "DB Exception", dbe);
        } catch(SQLException sqe)
        {
            if(database != null)
                database.rollback();
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":Exception:" + "SQL Exception", 0);            
            throw new AesopCollectionException( DATABASE_ERROR,
                    "SQL Exception", sqe);
        }
        catch(OutOfMemoryError oome)
        {
            // A large audio array can exhaust memory while it is bound or sent; that error is
            // caught too, rolled back and reported as DATABASE_ERROR instead of propagating as an
            // Error.
            if(database != null)
                database.rollback();
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":OutOfMemoryError:" + oome, 0);            
            throw new AesopCollectionException( DATABASE_ERROR,
                    "OutOfmemoryError", oome);
        }
        finally
        {
            /* Release the database handle */
            if(database != null)
                Database.freeObject(database);
            try
            {
                if(preparedStatement != null)
                   preparedStatement.close();
            } catch(SQLException sqle)
            {
                /* Do nothing */
            }
        }
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "setSpokenName()", 0);        
    }

    /* Deletes the given collection */
    protected static void deleteCollection(int collectionType, String collectionId) throws AesopCollectionException
    {
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + "deleteCollection()", 0);

        // For either list type, removeRelations first deletes the rows in both relation tables
        // where this list is itself the entity, with entity_type equal to the list type and
        // entity_id equal to collectionId; then the list row is deleted. removeRelations borrows
        // its own Database and commits on its own, so those deletions stay even if the list delete
        // then fails.
        switch(collectionType)
        {
            /* Cant delete groups or GDM's */
            case GDM:
            case GROUP:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Exception:" + "Cannot delete group or GDM", 0);
                throw new AesopCollectionException( UNSUPPORTED_OPERATION,
                        "Cannot delete group or GDM");
            }
            case PUBLIC_LIST:
            {
                /* Delete a public distribution list */
                /* Get the handle */
                DBHandle dbHandle = DBRegister.getDBHandle();
                /* Get the connection */
                Database database = null;
                PreparedStatement preparedStatement = null;
                try{
                    database = Database.getObject(dbHandle);
                    /* Remove the list's member relations */
                    removeRelations(collectionType, collectionId);                    
                    /* Delete the list itself */                    
                    String query = "DELETE FROM public_dist_list WHERE id = ?;";
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Query:" + query, 0);                        
                    preparedStatement = database.getDBConnection().prepareStatement(query);
                    // collectionId is bound as Types.OTHER so the server converts it to the id
                    // column's type; it must be the list's serial id, the same string
                    // removeRelations matches against entity_id.
                    preparedStatement.setObject(1, collectionId, Types.OTHER);
                    preparedStatement.executeUpdate();
                    /* Commit */
                    database.commit();                    
                } catch(DBException dbe)
                {
                    if(database != null)
                        database.rollback();
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Exception:" + dbe.getMessage(), 0);                        
                    throw new AesopCollectionException(DATABASE_ERROR, 
                            dbe.getMessage(), dbe);
                } catch(SQLException sqe)
                {
                    if(database != null)
                        database.rollback();
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Exception:" + sqe.getMessage(), 0);                        
                    throw new AesopCollectionException(DATABASE_ERROR, 
                            sqe.getMessage(), sqe);
                } finally                
                {
                    try
                    {
                        if(preparedStatement != null)
                           preparedStatement.close();
                    } catch(SQLException sqle)
                    {
                        /* Do nothing */
                    }
                    if(database != null)
                        Database.freeObject(database);
                }
                break;
            }
            case PRIVATE_LIST:
            {
                /* Delete a private distribution list */
                /* Get the handle */
                DBHandle dbHandle = DBRegister.getDBHandle();
                /* Get the connection */
                Database database = null;
                PreparedStatement preparedStatement = null;
                try{
                    /* Remove the list's member relations */
                    removeRelations(collectionType, collectionId);                    
                    /* Delete the list itself */
                    database = Database.getObject(dbHandle);              
                    String query = "DELETE FROM private_dist_list WHERE id = ?;";
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Query:" + query, 0);                        
                    preparedStatement = database.getDBConnection().prepareStatement(query);
                    preparedStatement.setObject(1, collectionId, Types.OTHER);
                    preparedStatement.executeUpdate();
                    /* Commit */
                    database.commit();                    
                } catch(DBException dbe)
                {
                    if(database != null)
                        database.rollback();
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Exception:" + dbe.getMessage(), 0);
                    throw new AesopCollectionException(DATABASE_ERROR, 
                            dbe.getMessage(), dbe);
                } catch(SQLException sqe)
                {
                    if(database != null)
                        database.rollback();
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Exception:" + sqe.getMessage(), 0);
                    throw new AesopCollectionException(DATABASE_ERROR, 
                            sqe.getMessage(), sqe);
                } finally                
                {
                    try
                    {
                        if(preparedStatement != null)
                           preparedStatement.close();
                    } catch(SQLException sqle)
                    {
                        /* Do nothing */
                    }
                    if(database != null)
                        Database.freeObject(database);
                }
                break;
            }
            default:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Exception:" + "Invalid collection type", 0);                                        
                throw new AesopCollectionException( INVALID_ENTITY_TYPE,
                        "Invalid collection type");            
            }
        }
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "deleteCollection()", 0);            
    }
    
    /* Gets members of a given group, GDM or list */
    private static ArrayList getMembers(String query) throws AesopCollectionException
    {
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + "getMembers(query)", 0);
        // Runs one relation-table query and turns each row into an entity according to its
        // entity_type; used by getMembers for both list kinds.
        ArrayList members = new ArrayList();
        DBHandle dbHandle = DBRegister.getDBHandle();
        Database database = null;

        try
        {
            /* Get database handle */
            database = Database.getObject(dbHandle);
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "getMembers(query)" + ":Query:" + query, 0);                                    
            /* Execute the query */
            ResultSet rs = database.query(query);
            // Rows whose target no longer exists are dropped for users, lists, groups and GDMs,
            // while a bad blind address or an unknown entity type ends the whole call with an
            // exception.
            int type = -1;
            String id = null;
            AesopEntity tempBase = null;
            /* If we got the collection */
            
            if(rs.first())
            {
                /* Iterate over the member rows */
                do{
                    /* get the member id and type */
                    id = rs.getString("entity_id");
                    type = rs.getInt("entity_type");
                    if(atraceLog.if_trace(traceHandle, T_XDBG))
                    {
                        atraceLog.log_str(traceHandle, getString() + "getMembers(query):member type" + type, 0);
                        atraceLog.log_str(traceHandle, getString() + "getMembers(query):member id" + id, 0);
                    }
                    switch(type)
                    {
                        /* Users */
                        case LOCAL_USER:
                        case REMOTE_USER:
                        {                    
                            // UserHelper.getUser serves both local and remote user ids; null means
                            // the user no longer exists.
                            tempBase = UserHelper.getUser(id);
                            /* Add it to the members list */
                            if(tempBase != null)
                                members.add(tempBase);
                            break;
                        }
                        /* Public and private lists */
                        case PUBLIC_LIST:
                        // List members are stored by serial id, so they are reloaded with
                        // getCollectionBySerialId, which returns null for a list row that no
                        // longer exists.
                        case PRIVATE_LIST:
                        {
                            /* Get the collection by its serial id */
                            AesopCollection collection = getCollectionBySerialId(type, id);
                            if(collection != null)
                                members.add(collection);
                            break;
                        }
                        /* Group */
                        case GROUP:
                        {
                            try {
                                // The group lookup throws for a missing group; that is swallowed
                                // so one stale member does not fail the whole listing.
                                tempBase = getGroupWithAttributes(id, type);
                            } catch(AesopCollectionException ace) {
                                tempBase = null;
                            }
                            if(tempBase != null)
                                members.add(tempBase);
                            break;
                        }
                        /* GDM */
                        case GDM:
                        {
                            try {
                                tempBase = getGroupWithAttributes(id, type);
                            } catch(AesopCollectionException ace) {
                                tempBase = null;
                            }
                            if(tempBase != null)
                                members.add(tempBase); 
                            break;
                        }
                        /* Blind address */
                        case REMOTE_ADDRESS:
                            try
                            {
                                // The stored entity_id is the address itself; the boolean argument
                                // is false here, as in getMatchingMembers.
                                tempBase = new AesopBlindAddress(id,false);
                                members.add(tempBase);
                            }
                            catch(AesopEntityException entityException)
                            {
                                if(atraceLog.if_trace(traceHandle, T_DBG))
                                    atraceLog.log_str(traceHandle, getString() + "getMembers(query)" + ":Exception:" + entityException.getMessage(), 0);                                                                          
                                throw new AesopCollectionException(entityException.getErrorCode(), entityException.getMessage());
                            }
                            break;
                        /* Remote user */
                        case EXTERNAL_USER:
                        {
                            // The external number is kept with an empty common name; if setting it
                            // throws, the member is skipped after tracing.
                            ExternalUser user = new ExternalUser(id);
                            if (user != null)
                               try {
                               	    user.setCommonName("");
                               	    members.add(user);
                               } catch(Exception e)
                               {
                                   if(atraceLog.if_trace(traceHandle, T_DBG))
                                        atraceLog.log_str(traceHandle, getString() + "getMembers(query)" + ":Exception:" + 
                                                          e.getMessage(), 0);                                                                          
                               }                     
                            break;
                        }
                        default:
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + "getMembers(query)" + ":Exception:" + 
                                   "Invalid collection type", 0);                                                                          
                                throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                                                   "Invalid collection type");
                        }
                    }                        
                } while(rs.next());
            }
            
        } catch (DBException dbe)
        {
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "getMembers(query)" + ":Exception:" + dbe.getMessage(), 0);                                                                                        
            throw new AesopCollectionException( DATABASE_ERROR, 
                                                dbe.getMessage(),
                                                dbe);
        } catch (SQLException sqe)
        {
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "getMembers(query)" + ":Exception:" + sqe.getMessage(), 0);                                                            
            throw new AesopCollectionException( DATABASE_ERROR, 
                                                sqe.getMessage(),
                                                sqe);
                        
        } finally
        {
            if(database != null)
                Database.freeObject(database);
        }
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "getMembers(query)", 0);            
        return members;
    }
        
    /**
     * Adds direct members to a list. Local and remote users, groups and GDMs are first checked to
     * exist, and a GDM must also own a mailbox; entities already present are skipped through
     * isImmediateMember, and the rest are inserted in one transaction. Other member types, such as
     * lists and blind addresses, are inserted without an existence check.
     */
    protected static void addMembers(int collectionType, String collectionId, ArrayList members) throws AesopCollectionException
    {
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + "addMembers()", 0);
        String query = "";
        
        switch(collectionType)
        {
            case GDM:
            case GROUP:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Cannot add members to group or GDM", 0);                        
                throw new AesopCollectionException( UNSUPPORTED_OPERATION,
                        "Cannot add members to group or GDM");
                }
            case PUBLIC_LIST:
            case PRIVATE_LIST:
            {
                // memberIds runs parallel to members: slot i holds the id to insert for member i,
                // or null when it is already a member, so the insert loop can index both lists
                // with the same i.
                ArrayList memberIds = new ArrayList();
                for(int i = 0; i< members.size(); i++)
                {
                    /* Check that the member exists */
                    AesopEntity temp = (AesopEntity)members.get(i);
                    /* Check for the type */
                    if(temp.getType() == LOCAL_USER)
                    {
                        ArrayList foundUsers = UserHelper.getUsers( LOCAL_USER,
                                temp.getId(), NO_SORT, EXACT_MATCH);
                        if( (foundUsers == null) || (foundUsers.size() == 0) )
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Entity " + temp.getId() + "not found", 0);
                            throw new AesopCollectionException( ENTITY_NOT_FOUND, 
                            "Entity " + temp.getId() + " not found");
                        }                            
                    }
                    else if(temp.getType() == REMOTE_USER)
                    {
                        ArrayList foundUsers = UserHelper.getUsers( REMOTE_USER,
                                temp.getId(), NO_SORT, EXACT_MATCH);
                       if( (foundUsers == null) || (foundUsers.size() == 0) )
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Entity " + temp.getId() + "not found", 0);
                            throw new AesopCollectionException( ENTITY_NOT_FOUND, 
                                    "Entity " + temp.getId() + " not found");
                        }                            
                    }
                    else if( (temp.getType() == GROUP) ||
                             (temp.getType() == GDM) )
                    {
                        // Groups and GDMs are both looked up as GROUP by exact id; the isGDM check
                        // below then narrows GDMs.
                        ArrayList foundGroup = getMatchingGroups(   GROUP,
                                "id",
                                temp.getId(),
                                EXACT_MATCH);
                        if( (foundGroup == null) || (foundGroup.size() == 0) )
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Entity " + temp.getId() + "not found", 0);                        
                            throw new AesopCollectionException( ENTITY_NOT_FOUND,
                                    "Entity " + temp.getId() + " not found");
                        }
                        if(temp.getType() == GDM)
                        {
                            if(!isGDM(temp.getId()))
                            {
                                if(atraceLog.if_trace(traceHandle, T_DBG))
                                    atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Entity " + temp.getId() + "not found", 0);                                                            
                                throw new AesopCollectionException( ENTITY_NOT_FOUND,
                                        "Entity " + temp.getId() + " not found");
                            }
                        }
                    }
                    String memberId= "";
                    // Lists are stored by serial id and every other entity by getId, matching what
                    // getMembers(String), getCollectionByMember and removeMembers expect.
                    if (temp.getType() == PUBLIC_LIST || 
                        temp.getType() == PRIVATE_LIST)
                    {
                        memberId = String.valueOf(((AesopList)temp).getSerialId());
                    }
                    else
                    {
                       memberId = temp.getId();
                    }
                    // A member already in the list keeps a null slot and is not inserted again.
                    memberIds.add(isImmediateMember(collectionType, collectionId, temp) ? null : memberId);
                }
                /* Forms the query for the members */
                if(collectionType == PUBLIC_LIST)
                {
                    // Column order is list id, entity id, entity type, relationship, the same
                    // order addOwners uses; here the relationship position holds the literal 1.
                    query = "INSERT INTO public_relation VALUES (?, ?, ?, 1);";
                }
                else
                {
                    // private_relation takes only list id, entity id and entity type.
                    query = "INSERT INTO private_relation VALUES (?, ?, ?);";
                }
                /* Do the INSERT on the database */
                DBHandle dbHandle = DBRegister.getDBHandle();
                /* Get the connection */
                Database database = null;
                PreparedStatement preparedStatement = null;
                try{
                    // One prepared statement is reused for every insert; only the parameters
                    // change from member to member.
                    database = Database.getObject(dbHandle);
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Query:" + query, 0);                                    
                    preparedStatement = database.getDBConnection().prepareStatement(query);
                    for(int i = 0; i < members.size(); i++)
                    {
                        AesopEntity temp = (AesopEntity)members.get(i);
                        if(memberIds.get(i) == null)
                            continue;
                        // All three values are bound as Types.OTHER strings, including the entity
                        // type, leaving the server to convert each to its column type.
                        preparedStatement.setObject(1, collectionId, Types.OTHER);
                        preparedStatement.setObject(2, memberIds.get(i), Types.OTHER);
                        preparedStatement.setObject(3, String.valueOf(temp.getType()), Types.OTHER);
                        preparedStatement.executeUpdate();
                    }
                    /* Commit */
                    database.commit();                    
                } catch(SQLException sqe)
                {
                    if(database != null)
                        database.rollback();
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + sqe.getMessage(), 0);                    
                    /* Duplicate members are ignored */
                    if((sqe.getMessage() == null) ||
                       (sqe.getMessage().indexOf("duplicate key value violates unique constraint") == -1))
                    {
                        throw new AesopCollectionException( UNSPECIFIED_ERROR,
                                sqe.getMessage());
                    }
                } catch( DBException dbe)
                {
                    if(database != null)
                        database.rollback();
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + dbe.getMessage(), 0);                    
                    /* Duplicate members are ignored */
                    if(dbe.getMessage().indexOf("duplicate key value violates unique constraint") == -1)
                    {
                        throw new AesopCollectionException( UNSPECIFIED_ERROR,
                                dbe.getMessage());
                    }
                } finally
                {
                    try
                    {
                        if(preparedStatement != null)
                           preparedStatement.close();
                    } catch(SQLException sqle)
                    {
                        /* Do nothing */
                    }
                    if(database != null)
                        Database.freeObject(database);
                }
                break;
            }
            default:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Invalid collection type", 0);                                    
                throw new AesopCollectionException( INVALID_ENTITY_TYPE,
                        "Invalid collection type");
            }
        }
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "addMembers()", 0);    
    }

    // escapes a value for use inside a quoted SQL string literal
    private static String escapeSql(String s)
    {
		if(s == null)
		{
	    	return null;
		}
		// Backslashes are doubled and then single quotes, so O'Neil\x becomes O''Neil\\x inside
		// the literal; a null argument comes back as null.
		return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Removes direct members from a list, one DELETE per entity. Each delete is committed on its
     * own, so earlier removals stay when a later one fails; entities whose delete matched no row
     * or raised DBException are gathered and reported together as UPDATE_FAILED. listId is matched
     * as a quoted string against the id column.
     */
    protected static void removeMembers(int type, String listId, ArrayList entities) throws AesopCollectionException
    {

		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "removeMembers()",0);
		}

		switch(type)
		{
	    	case PUBLIC_LIST:
	    	case PRIVATE_LIST:
	    	{
	        	DBHandle handle = DBRegister.getDBHandle();
	        	Database adb = null;
	        	boolean error = false;
	        	ArrayList errorList = new ArrayList();
	        	String query = "";
	        	AesopEntity ent = null;
	        	try
	        	{
	            	adb = Database.getObject(handle);
	            	// The loop carries on after a failed member, so every entity gets its own
	            	// attempt before any error is reported.
	            	for(int i=0;i<entities.size();i++)
	            	{
		    			try
		    			{
		        			String entityId = null;
		        			ent=(AesopEntity)entities.get(i);
		        			// List members are stored by serial id, so the delete must use it
		        			// rather than the list name.
		        			if((ent.getType() == PUBLIC_LIST)||
			    			(ent.getType() == PRIVATE_LIST))
		        			{
		            			AesopList list = (AesopList)ent;
		            			int serialId = list.getSerialId();
		            			entityId = String.valueOf(serialId);
		        			}
		        			else
		        			{
		            			entityId = ent.getId();
		        			}
		        			int queryStatus = 0;
		        			if(type==PUBLIC_LIST)
		        			{
		            			query = "DELETE FROM public_relation WHERE id = '"+escapeSql(listId)+"' AND entity_id = '"+escapeSql(entityId)+"' AND entity_type = "+ ent.getType()+" AND relationship = "+ REL_MEMBER+";";
		        			}
		        			else
		        			{
		            			query = "DELETE FROM private_relation WHERE id = '"+escapeSql(listId)+"' AND entity_id = '"+escapeSql(entityId)+"' AND entity_type = "+ ent.getType()+";";
		        			}
		        			if(atraceLog.if_trace(traceHandle, T_DBG))
		        			{
		            			atraceLog.log_str(traceHandle,getString() + "removeMembers()" + ":Query:" + query,0);
		        			}
		        			queryStatus = adb.execute(query);
		        			adb.commit();
		        			// The value returned by execute is compared with zero; zero here means
		        			// the entity was not a member of this list and is reported as a
		        			// failure.
		        			if(queryStatus==0)
		        			{
		            			errorList.add(ent);
		            			error = true;
		        			}
		    			}
		    			catch(DBException err)
		    			{
		        			if(atraceLog.if_trace(traceHandle, T_DBG))
		        			{
		            			atraceLog.log_str(traceHandle,getString() + "removeMembers()" + ":Exception:Database Error while removing member: " +ent.getId(),0);
		        			}
		        			error = true;
		        			errorList.add(ent);
		    			} 
	            	} 
				}	
	        	catch(DBException error1)
	        	{	    
	            	if(atraceLog.if_trace(traceHandle, T_DBG))
	            	{
	        			atraceLog.log_str(traceHandle,getString() + "removeMembers()" + ":Exception:Unable to get database handle",0);
	            	}
	            	// Only a failure to borrow the Database reaches this catch; per-member errors
	            	// were handled inside the loop.
	            	throw new AesopCollectionException(DATABASE_ERROR,"Unable to get database handle",error1);
	        	}
	        	Database.freeObject(adb);
	        	if(error)
	        	{
	            	// The failed entities travel with the exception so the caller can tell which
	            	// ones remain.
	            	throw new AesopCollectionException(UPDATE_FAILED,"",errorList);
	        	}
			break;
	    	}
	    	case GROUP:
	    	case GDM:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "removeMembers()" + ":Exception:Cannot remove members from group or GDM",0);
			}
			throw new AesopCollectionException(UNSUPPORTED_OPERATION,"Cannot remove members from group or GDM");
	    	default:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "removeMembers()" + ":Exception:Invalid collection type",0);
			}
			throw new AesopCollectionException(INVALID_ENTITY_TYPE,"Invalid collection type");
		}

		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Exiting " + getString() + "removeMembers()",0);
		}
    
    }


    /**
     * Adds owners to a public list. Each entity is validated first, local users through UserHelper
     * and every other type as a group by exact id, then an owner row is inserted. All inserts
     * share one transaction committed after the loop, so a duplicate owner rolls back the batch
     * and throws ALREADY_AN_OWNER.
     */
    protected static void addOwners(int type, String listId, ArrayList users) throws AesopCollectionException
    {


		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "addOwners()",0);
		}

		switch(type)
		{
	    	case PUBLIC_LIST:
	    	{
	        	DBHandle handle = DBRegister.getDBHandle();
	        	Database adb = null;	
	        	try
	        	{
	            	adb = Database.getObject(handle);
	            	String query = "";
	            	for(int i=0;i<users.size();i++)
	            	{
		    			AesopEntity ent = (AesopEntity)users.get(i);
		    			// Any entity that is not LOCAL_USER is checked as a group, so a remote
		    			// user or list passed here fails with ENTITY_NOT_FOUND unless a group of
		    			// that name exists.
		    			if(ent.getType() == LOCAL_USER)
		    			{
		    				ArrayList validUserList = UserHelper.getUsers(LOCAL_USER,ent.getId(),NO_SORT,EXACT_MATCH);
		    				if((validUserList == null) || (validUserList.size() == 0))
		    				{
		    					if(atraceLog.if_trace(traceHandle, T_DBG))
		    					{
		    	    				atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Entity " +ent.getId()+"not found",0);
		    					}
	            				throw new AesopCollectionException(ENTITY_NOT_FOUND,"Entity "+ent.getId()+ " not found");
		    				}
		    			}
		    			else
		    			{
		    				ArrayList validGroupList = AesopStorage.getMatchingGroups(GROUP,"id",ent.getId(),EXACT_MATCH);
		    				if((validGroupList == null)||(validGroupList.size() == 0))
		    				{
		    					if(atraceLog.if_trace(traceHandle, T_DBG))
		    					{
		    	    				atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Entity " +ent.getId()+"not found",0);
		    					}
	            				throw new AesopCollectionException(ENTITY_NOT_FOUND,"Entity "+ent.getId()+ " not found");
		    				}
		    			}
		    			String tempEntityId = ent.getId();
		    			// Values follow the public_relation column order: list id, entity id,
		    			// entity type, then REL_OWNER. The entity id is used exactly as getId
		    			// returns it, without lower-casing.
		    			query = "INSERT INTO public_relation VALUES ('"+escapeSql(listId)+"', '"+ escapeSql(tempEntityId)+"', "+ent.getType()+", "+REL_OWNER+");";
		    			if(atraceLog.if_trace(traceHandle, T_DBG))
		    			{
		        			atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Query:" + query,0);
		    			}
		    			adb.execute(query);
	            	}
		    		adb.commit();
	        	}
	        	catch(DBException e)
	        	{
		    		if(adb != null)
		    			adb.rollback();
		    		if(e.getMessage().indexOf("duplicate key value violates unique constraint") != -1)
					{
						if(atraceLog.if_trace(traceHandle, T_DBG))
						{
			    			atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:This entity is already an owner of this list",0);
						}
						throw new AesopCollectionException(ALREADY_AN_OWNER,"This entity is already an owner of this list");
					}
					else
					{
						if(atraceLog.if_trace(traceHandle, T_DBG))
						{
			    			atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:" + e.getMessage(),0);
						}
						throw new AesopCollectionException(UNSPECIFIED_ERROR,e.getMessage());
					}
	        	}
			finally
	        	{
		    		if(adb != null)
		    			Database.freeObject(adb);
	        	}
			break;
	    	}
	    	// A private list's owner is fixed in its own row, so owners cannot be added to it.
	    	case PRIVATE_LIST:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Cannot add owner to private list",0);
			}
			throw new AesopCollectionException(CANNOT_ADD_OWNER_TO_PRIV_LIST,"Cannot add owner to private list");
	    	case GROUP:
	    	case GDM:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Cannot add owners to group or GDM",0);
			}
			throw new AesopCollectionException(UNSUPPORTED_OPERATION,"Cannot add owners to group or GDM");
	    	default:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Invalid collection type",0);
			}
			throw new AesopCollectionException(INVALID_ENTITY_TYPE,"Invalid collection type");
		}

		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Exiting " + getString() + "addOwners()",0);
		}

    }


// method to remove owners from a public list
    protected static void removeOwners(int type, String listId, ArrayList users) throws AesopCollectionException
    {


		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "removeOwners()",0);
		}

		switch(type)
		{
	    	// Works like removeMembers but targets REL_OWNER rows: each delete is committed
	    	// separately, and owners whose delete removed nothing or failed are collected into
	    	// UPDATE_FAILED. Owners are matched by getId, so a group owner is removed by its name.
	    	case PUBLIC_LIST:
	    	{
	        	DBHandle handle = DBRegister.getDBHandle();
	        	Database adb = null;
	        	int queryStatus = 0;
	        	boolean error = false;
	        	ArrayList errorList = new ArrayList();
	        	try
	        	{
	        		adb = Database.getObject(handle);
        			String query="";
	            	for(int i=0;i<users.size();i++)
	            	{
        				AesopEntity ent = (AesopEntity)users.get(i);
        				try
        				{
        					query = "";
        					queryStatus = 0;
        					query="DELETE FROM public_relation WHERE id = '"+ escapeSql(listId) + "' AND entity_id = '" + escapeSql(ent.getId()) + "' AND entity_type = " + ent.getType() +" AND relationship = "+ REL_OWNER+";";
        					queryStatus = adb.execute(query);
        					adb.commit();
        					if(queryStatus==0)
        					{
        						if(atraceLog.if_trace(traceHandle, T_DBG))
        						{
        							atraceLog.log_str(traceHandle,getString() + "removeOwners()" + ":Exception:Database Error while removing owner: " +ent.getId(),0);
        						}
        						error = true;
        						errorList.add(ent);
        					}
        				}
        				catch(DBException e)
        				{
        					if(atraceLog.if_trace(traceHandle, T_DBG))
        					{
        						atraceLog.log_str(traceHandle,getString() + "removeOwners()" + ":Exception:Database Error while removing owner: " +ent.getId()+e.getMessage(),0);
        					}
    	    				error = true;
	    		    		errorList.add(ent);
    					}
					}
				}
				catch(DBException e)
				{
					if(atraceLog.if_trace(traceHandle, T_DBG))
					{
			    		atraceLog.log_str(traceHandle,getString() + "removeOwners()" + ":Exception:Unable to get database handle",0);
					}
					throw new AesopCollectionException(DATABASE_ERROR,"Unable to get database handle",e);
				}
	        	Database.freeObject(adb);
	        	if(error)
	        	{
			    	throw new AesopCollectionException(UPDATE_FAILED,"",errorList);
	        	}
			break;
	    	}
	    	case PRIVATE_LIST:
            	if(atraceLog.if_trace(traceHandle, T_DBG))
				{
            		atraceLog.log_str(traceHandle,getString() + "removeOwners()" + ":Exception:Cannot remove owner of private list",0);
				}
            	// Thrown with the error code only, without a message text.
            	throw new AesopCollectionException(CANNOT_REMOVE_OWNER_OF_PRIV_LIST);
	    	case GROUP:
	    	case GDM:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "removeOwners()" + ":Exception:Cannot remove owners of group or GDM",0);
			}
			throw new AesopCollectionException(UNSUPPORTED_OPERATION,"Cannot remove owners of group or GDM");
	    	default:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "removeOwners()" + ":Exception:Invalid collection type",0);
			}
			throw new AesopCollectionException(INVALID_ENTITY_TYPE,"Invalid collection type");
		}

		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Exiting " + getString() + "removeOwners()",0);
		}

    }

	/**
	 * Maps a comparator's compare code to an ORDER BY clause on list table columns: code 1 gives
	 * listname ascending and the named codes give the other columns and directions. A null
	 * comparator or an unlisted code returns null.
	 */
	private static String getSortOrder(AesopEntityComparator sorts)
	{
		String orderBy = null;
		if(sorts != null)
    	{
        	switch(sorts.getCompareBy())
	    	{
	        	case 1:
		    		orderBy = "ORDER BY listname asc";
		    		break;
	        	case ID_SORT_DESCENDING:
		    		orderBy = "ORDER BY listname desc";
		    		break;
	        	case NUM_SORT_ASCENDING:
		    		orderBy = "ORDER BY primaryExtension asc";
		    		break;
	        	case NUM_SORT_DESCENDING:
		    		orderBy = "ORDER BY primaryExtension desc";
		    		break;
	        	case DESC_SORT_ASCENDING:
		    		orderBy = "ORDER BY description asc";
		    		break;
	        	case DESC_SORT_DESCENDING:
		    		orderBy = "ORDER BY description desc";
		    		break;
	        	default:
				orderBy = null;
				break;
        	}
    	}
    	return (orderBy);
	}


// method to get lists matching a specified attribute and value
	protected static ArrayList getMatchingLists(int type, String attribute, String value, String user, int searchType) throws AesopCollectionException
    	{

		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "getMatchingLists()",0);
		}
		if(atraceLog.if_trace(traceHandle, T_XDBG))
		{
	    	atraceLog.log_str(traceHandle,getString() + "getMatchingLists():list type:"+ type,0);
	    	atraceLog.log_str(traceHandle,getString() + "getMatchingLists():attr:"+ attribute,0);
	    	atraceLog.log_str(traceHandle,getString() + "getMatchingLists():value:"+ value,0);
		}

        	// Finds the lists whose attribute matches a value under a search type and returns them
        	// as list entities; an empty result gives an empty list.
        	ArrayList matchingList = new ArrayList();
        	String query = null;

        	// The id and commonName attributes both mean the list name, which is stored
        	// lower-case, so the value is lower-cased to match.
        	if (attribute.equals("id"))
        	{
            	attribute = "listName";
            	value = value.toLowerCase();
        	}

        	if (attribute.equals("commonName"))
        	{
            	attribute = "listName";
            	value = value.toLowerCase();
        	}
 
        	// searchType becomes SQL LIKE wildcards, so CONTAINS with sales gives %sales%; percent
        	// or underscore characters already in the value also act as wildcards.
        	switch(searchType)
        	{
        		case STARTS_WITH:
        			value += "%";
        			break;
        		case ENDS_WITH:
        			value = "%" + value;
        			break;
        		case CONTAINS:
        			value = "%" + value + "%";
        			break;
        		case EXACT_MATCH:
        			break;
        		default:
        			if(atraceLog.if_trace(traceHandle, T_DBG))
					{
	            		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:Invalid search type",0);
					}
        			throw new AesopCollectionException(INVALID_SEARCH_TYPE,"Invalid search type " + searchType);
        	}

        	switch(type)
        	{
	    		case PUBLIC_LIST:
				// The attribute is concatenated unquoted, so only the five names accepted by
				// validAttribute get through; the value is quoted through escapeSql.
				if(AesopStorage.validAttribute(PUBLIC_LIST,attribute))
	    		{
            		query = "SELECT * FROM public_dist_list WHERE "+attribute+" LIKE '"+escapeSql(value)+"';";
		    	}
				else
		    	{
					if(atraceLog.if_trace(traceHandle, T_DBG))
					{
	            		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:Invalid attribute",0);
					}
					throw new AesopCollectionException(NO_SUCH_ATTRIBUTE,"Invalid attribute: "+attribute);
				}
				break;
	    		case PRIVATE_LIST:
				if(AesopStorage.validAttribute(PRIVATE_LIST,attribute))
	    		{
                	// An empty or null user searches every private list; otherwise only that
                	// owner's lists, with the owner compared exactly.
                	if(user == null || user.length() <= 0)
                	{
                    	query = "SELECT * FROM private_dist_list WHERE "+attribute+" LIKE '"+escapeSql(value)+"';";
                	}
                	else
                	{
                    	query = "SELECT * FROM private_dist_list WHERE "+attribute+" LIKE '"+escapeSql(value)+"' AND owner = '"+escapeSql(user)+"';";
                	}
		    	}
				else
		    	{
					if(atraceLog.if_trace(traceHandle, T_DBG))
					{
	            		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:Invalid attribute",0);
					}
					throw new AesopCollectionException(NO_SUCH_ATTRIBUTE,"Invalid attribute: "+attribute);
				}
				break;
	    		default:
				if(atraceLog.if_trace(traceHandle, T_DBG))
				{
	            	atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:Invalid list type",0);
				}
	        	throw new AesopCollectionException(INVALID_ENTITY_TYPE,"Invalid list type");
        	}

        	DBHandle handle = DBRegister.getDBHandle();
        	Database adb = null;

        	try
        	{
	        	adb = Database.getObject(handle);
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Query:" + query,0);
			}
        		ResultSet rs = adb.query(query);
				boolean next = rs.first();

				// first() also decides whether the do/while runs, so an empty result goes straight
				// to returning the empty list.
				if(next)
				{
			    	do
			    	{
					AesopList aList = null;
					String tempListName = rs.getString("listName");
					String tempDesc = rs.getString("description");
					String tempEmail = rs.getString("primaryExtension");
					if(atraceLog.if_trace(traceHandle, T_XDBG))
					{
			    		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":name:" + tempListName,0);
			    		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":description:" + tempDesc,0);
			    		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":extension:" + tempEmail,0);
					}
					int tempSerial = rs.getInt("id");
		    		switch (type)
		    		{
						case PRIVATE_LIST:
						{
		            		String tempOwner = rs.getString("owner");
		            		// The list name fills both the first and the fourth constructor
		            		// arguments here.
		            		aList = new AesopPrivateList(tempListName,tempSerial,tempEmail,tempListName,tempDesc,tempOwner);
						}
						break;
						case PUBLIC_LIST:
						{
		     	 			aList = getPublicList(tempListName,tempSerial,tempEmail,tempDesc);
						}
						break;
		    		}
		    		matchingList.add(aList);
			    	}
			    	while(rs.next());
			    	rs.close();
				}
        	}
        	catch(DBException e)
        	{
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
	    		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:Database exception",0);
			}
	    		throw new AesopCollectionException(DATABASE_ERROR,"Database exception",e);
        	}
        	catch(SQLException e)
        	{
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
	    		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:SQL exception",0);
			}
	    		throw new AesopCollectionException(DATABASE_ERROR,"SQL Exception",e);
        	}
        	finally
        	{
	    		if(adb != null)
	    			Database.freeObject(adb);
        	}

		if(atraceLog.if_trace(traceHandle, T_XDBG))
		{
	    	atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Found " +matchingList.size()+" matching lists",0);
		}

		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Exiting " + getString() + "getMatchingLists()",0);
		}

    		return matchingList;
    	}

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
         // A group counts as a GDM when vm_mbxusers has an owner row for its sysdb path; group
         // sales is looked up as userdn /sw/local/groups/sales. String.valueOf turns a null name
         // into the text null instead of throwing.
         if (rs.first()) {
             isGDM = true;
         }
         rs.close();
     }
     catch (DBException e) {
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "isGDM()" +
                     ":Exception:Database Error", 0);
         throw new AesopCollectionException(DATABASE_ERROR, "Database Error",
                 e);
     }
     catch (SQLException e) {
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "isGDM()" +
                     ":Exception:SQL Error", 0);
         throw new AesopCollectionException(DATABASE_ERROR,
                 "SQL Error", e);
     }
     finally {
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
     boolean valid = false;
     // Only the two list types have searchable attributes; any other type returns false, and for
     // lists the accepted names are exactly the five listed, compared case-sensitively.
     switch (type) {
     case PUBLIC_LIST:
     case PRIVATE_LIST:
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
     // Finds group names in sysdb and loads each as a group entity. An exact id search only probes
     // the group's sysdb path; every other search compiles the pattern as a glob and asks
     // QueryManager for groups whose chosen attribute matches it. For GDM each name must also pass
     // isGDM.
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
     // searchType becomes glob wildcards, so STARTS_WITH with sal gives sal*.
     switch (searchType) {
     case STARTS_WITH:
         patt = patt + "*";
         break;
     case ENDS_WITH:
         patt = "*" + patt;
         break;
     case CONTAINS:
         patt = "*" + patt + "*";
         break;
     case EXACT_MATCH:
         break;
     default:
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" +
                     ":Exception:Invalid search type " + searchType, 0);
         throw new AesopCollectionException(INVALID_SEARCH_TYPE, "Invalid search type " + searchType);
     }

     // Opening /sw/local/groups/<id> is the existence test: success yields that single name, while
     // a sysdbException is traced and leaves values null, so an unknown group gives an empty
     // result rather than an error.
     if (searchType == EXACT_MATCH && attr.equals("id")) {
         sysdbAccess db = null;
         try {
             if (atraceLog.if_trace(traceHandle, T_XDBG)) {
                 atraceLog.log_str(traceHandle, getString() +
                         "getMatchingGroups():" + "sysdb dir:/sw/local/groups/" + patt, 0);
             }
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
         try {
             // 9: case-insensitive, read-only glob pattern
             pattern = (Perl5Pattern) globCompiler.compile(patt, 9);
         }
         catch (MalformedPatternException e) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "getMatchingGroups()" +
                         ":Exception:Malformed search expression", 0);
             throw new AesopCollectionException(MALFORMED_EXPRESSION,
                     "Malformed search expression");

         }
         try {
             if (attr.equals("commonName")) {
                 callingExpression = new AesopExpression("Name", "commonName",
                         attrType.STR, pattern);
             }
             else if (attr.equals("description")) {
                 callingExpression = new AesopExpression("Name", "description",
                         attrType.STR, pattern);
             }
             else if (attr.equals("primaryExtension")) {
                 // A number search matches either the primaryExtension or the primaryE164Number
                 // attribute of the TelephoneNumbers section, combined with OR.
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
                 // An id pattern is matched against the group names themselves through an
                 // AesopFilter rather than against an attribute.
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
                 // An unsupported attribute raises AesopEntityException, which the catch below
                 // rewraps as UNSPECIFIED_ERROR like any QueryManager failure.
                 throw new AesopEntityException(5);
             }
             // At most one of callingExpression and callingFilter is set by the branches above, so
             // a single QueryManager search runs.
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
             throw new AesopCollectionException(UNSPECIFIED_ERROR,
                     "Exception thrown in QueryManager code",
                     e);
         }
     }
     if (values != null && values.length > 0) {
         int length = values.length;
         for (int i = 0; i < length; i++) {
             // Each name is reloaded through getGroupWithAttributes; a group that disappeared
             // between the search and the load makes the whole call throw ENTITY_NOT_FOUND.
             if (type == GDM) {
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
     // Loads one list row by serial id and returns it as a list entity, or null when no row
     // matches. The id is quoted for the comparison, leaving its conversion to the database;
     // groups and GDMs throw INVALID_ENTITY_TYPE.
     switch (entityType) {
     case PUBLIC_LIST:
     case PRIVATE_LIST:
         try {
             db = Database.getObject(dbHandle);
             // single quotes are doubled so the id stays inside the SQL literal
             String quotedId = String.valueOf(serialId).replace("'", "''");
             if (entityType == PUBLIC_LIST)
                 query = "SELECT * FROM " + table + " WHERE id = '" + quotedId +
                     "';";
             else
                 query = "SELECT * FROM private_dist_list WHERE id = '" +
                         quotedId + "';";
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "getCollectionBySerialId()" +
                         ":Query:" + query, 0);
             rs = db.query(query);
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
                 if (entityType == PRIVATE_LIST)
                     owner = rs.getString("owner");
                 rs.close();
                 if (entityType == PRIVATE_LIST) {
                     // For a private list the description is passed twice, in the fourth and fifth
                     // positions.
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
             throw new AesopCollectionException(DATABASE_ERROR,
                     e.getMessage(), e);
         }
         catch (SQLException e) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "getCollectionBySerialId()" +
                         ":Exception:" + e.getMessage(), 0);
             throw new AesopCollectionException(DATABASE_ERROR,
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
         throw new AesopCollectionException(INVALID_ENTITY_TYPE,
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
     // The list named everyone is built as AesopEveryoneList from extension and id only, so its
     // description is dropped. A null name throws NullPointerException.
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
     // Each argument is checked only when non-null, so callers pass null for fields they are not
     // changing. A name that is empty after trimming counts as removing the name and is rejected;
     // limits are 64 characters for name and description and 15 for the extension, so a 16-digit
     // number fails with MAX_LENGTH_EXCEEDED.
     if (name != null) {
         if (name.trim().length() == 0) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "checkSyntax()"
                 + ":Exception:Cannot remove name of list", 0);
             throw new AesopCollectionException(UNSUPPORTED_OPERATION,
                                                "Cannot remove name of list");
         }
         else if (name.length() > 64) {
             if (atraceLog.if_trace(traceHandle, T_DBG))
                 atraceLog.log_str(traceHandle, getString() + "checkSyntax()"
                 + ":Exception:List name should not be longer than 64 characters", 0);
             throw new AesopCollectionException(MAX_LENGTH_EXCEEDED,
                                                "List name should not be longer than 64 characters");
         }
     }
     if (primaryExtension != null && primaryExtension.length() > 15) {
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() +
                     "checkSyntax()" + ":Exception:Extension/number should not be" +
                     " longer than 15 characters", 0);
         throw new AesopCollectionException(MAX_LENGTH_EXCEEDED,"Extension/number should not be" +
                                     " longer than 15 characters");
     }
     if (description != null && description.length() > 64) {
         if (atraceLog.if_trace(traceHandle, T_DBG))
             atraceLog.log_str(traceHandle, getString() + "checkSyntax()"
             + ":Exception:Description should not be longer than 64 characters", 0);
         throw new AesopCollectionException(MAX_LENGTH_EXCEEDED,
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
     String keyPad = "";
     String cleanedText = text.toLowerCase();
     char ch;
     // Letters map to the digit printed with them on a phone keypad, with q on 7 and z on 9,
     // digits are kept, and anything else is dropped. Example: Sales-2 gives 725372.
     for (int i=0;i<cleanedText.length();i++) {
         ch = cleanedText.charAt(i);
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
         // Opens the group's sysdb path and reads six string attributes from its Name,
         // TelephoneNumbers, Language and AutoAttendantProfile sections. Any sysdbException,
         // whether the group is missing or one attribute is absent, becomes ENTITY_NOT_FOUND with
         // the sysdb error as cause.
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
         throw new AesopCollectionException(ENTITY_NOT_FOUND,
                                             "No such group", e);
     }
     finally {
         // The session is released on every path; release itself can throw UNSPECIFIED_ERROR if
         // relse fails.
         if (db != null)
             release(db);
     }
     // The type alone decides between AesopGDM and AesopGroup; no mailbox check is made here, so
     // callers that need a real GDM call isGDM first.
     if (type == GDM)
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
     // object are removed. All errors are swallowed, and the result is null when the read fails;
     // a failed read removes nothing.
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getAudioStream()", 0);
     byte rv[] = null;
     DBHandle dbHandle = DBRegister.getDBHandle();
     Database db = null;
     try {
         db = Database.getObject(dbHandle);
         // getLargeObject streams the object's bytes into this buffer; any exception leaves rv
         // null.
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         db.getLargeObject(oid, bos);
         rv = bos.toByteArray();
     }
     catch (Exception e) {}
     finally {
         try {
             // This runs only when the read succeeded. For oid 42 the row removed is messageid
             // 'OID_42'. The row deletion is committed before deleteLargeObject runs, so if that
             // last step throws, the row is already gone and the object stays.
             if (rv != null) {
                 db.execute("delete from vm_message where messageid='OID_" + oid + "';");
                 db.commit();
                 db.deleteLargeObject(oid);
             }
         }
         catch (Exception e) {}
         Database.freeObject(db);
     }
     if (atraceLog.if_trace(traceHandle, T_DBG))
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "getAudioStream()", 0);
     return rv;
 }


    // Collects the members of a distribution list whose column matches the given value
    protected static ArrayList getMatchingMembers(int parentType, String parentId, String search, String column, String value, int searchType)
        throws AesopCollectionException
    {
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, (new StringBuilder()).append("Entering ").append(getString()).append("getMatchingMembers()").toString(), 0);
        // Members of every kind found by the queries below are appended to this one result in
        // query order: private lists, public lists, remote users, local users, blind addresses,
        // external numbers, then groups and GDMs.
        ArrayList result = new ArrayList();
        DBHandle dbh = DBRegister.getDBHandle();
        Database dbo = null;
        String searchString = null;
        if(atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers():").append("Getting matching members for list ").append(parentType).append(":").append(parentId).toString(), 0);
        ArrayList memberList = null;
        // A parent id starting with a digit is treated as the list number and looked up by
        // extension, anything else as the list name; search serves as the owner filter for private
        // lists. Only the first match is used, and an empty parentId throws
        // StringIndexOutOfBoundsException.
        if(Character.isDigit(parentId.charAt(0)))
            memberList = getCollectionByNumber(parentId, parentType, search, EXACT_MATCH);
        else
            memberList = getCollectionById(parentId, parentType, search, EXACT_MATCH);
        if(memberList != null && memberList.size() > 0)
        {
            int parentSerial = ((AesopList)memberList.get(0)).getSerialId();
            // searchString is the LIKE pattern built from value, e.g. STARTS_WITH with 72 gives
            // 72%, and is then quoted for the literal.
            searchString = getPGSearchString(searchType, value);
            // Backslash and quote characters are doubled so the value stays inside the SQL literal
            if(searchString != null)
                searchString = quoteLiteral(searchString);
            // The column is placed in the SQL unquoted, so it must pass isColumnName.
            if(!isColumnName(column))
                throw new AesopCollectionException(INVALID_SEARCH_TYPE, (new StringBuilder()).append("Invalid search column ").append(column).toString());
            String relationTable = null;
            if(parentType == PRIVATE_LIST)
                relationTable = "private_relation";
            else
            if(parentType == PUBLIC_LIST)
                relationTable = "public_relation";
            try
            {
                // One Database serves all seven queries and is freed in finally.
                dbo = Database.getObject(dbh);
                ResultSet rs = null;
                // First query: private lists that are members of the parent, matched on the
                // column. Each later query repeats the parent filter for another member kind, and
                // a public parent adds the REL_MEMBER filter so owner rows are skipped.
                String selQuery = (new StringBuilder()).append("SELECT primaryExtension, private_dist_list.id, listname, ").append("description").append(", owner ").append(" FROM private_dist_list, ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(PRIVATE_LIST).append(" AND ").append(relationTable).append(".").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_id").append(" = ").append("private_dist_list").append(".").append("id").toString();
                selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append(column).append(" LIKE ").append("'").append(searchString).append("'").toString();
                if(parentType == PUBLIC_LIST)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(REL_MEMBER).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                while(rs.next()) 
                {
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Found private list:").append(rs.getString("primaryExtension")).toString(), 0);
                    AesopPrivateList p = new AesopPrivateList(rs.getString("listName"), rs.getInt("id"), rs.getString("primaryExtension"), "", rs.getString("description"), rs.getString("owner"));
                    result.add(p);
                }
                rs.close();
                rs = null;
                // Second query: public lists that are members of the parent, joined the same way
                // as the private lists.
                selQuery = (new StringBuilder()).append("SELECT primaryExtension, ").append("public_dist_list").append(".").append("id").append(", listname, ").append("description").append("  FROM ").append("public_dist_list").append(", ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(PUBLIC_LIST).append(" AND ").append(relationTable).append(".").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_id").append(" = ").append("public_dist_list").append(".").append("id").toString();
                selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append(column).append(" LIKE ").append("'").append(searchString).append("'").toString();
                if(parentType == PUBLIC_LIST)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(REL_MEMBER).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                while(rs.next()) 
                {
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Found public list:").append(rs.getString("primaryExtension")).toString(), 0);
                    AesopPublicList p = new AesopPublicList(rs.getString("listName"), rs.getInt("id"), rs.getString("primaryExtension"), "", rs.getString("description"));
                    result.add(p);
                }
                rs.close();
                rs = null;
                // Third query: remote users, joined from the users table on uid. For a
                // primaryExtension search the pattern is tested against locationid concatenated
                // with primaryextension, so location 12 and extension 3456 form 123456, which
                // matches 123%.
                if(column.equals("primaryExtension"))
                    selQuery = (new StringBuilder()).append("SELECT uid ").append(" FROM ").append("users").append(", ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(REMOTE_USER).append(" AND ").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_id").append(" = ").append("uid").toString();
                else
                    selQuery = (new StringBuilder()).append("SELECT uid ").append(" FROM ").append("users").append(", ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(REMOTE_USER).append(" AND ").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_id").append(" = ").append("uid").toString();
                if(column.equals("primaryExtension"))
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("locationid").append(" || ").append("primaryextension").append(" LIKE ").append("'").append(searchString).append("'").toString();
                else
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append(column).append(" LIKE ").append("'").append(searchString).append("'").toString();
                if(parentType == PUBLIC_LIST)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(REL_MEMBER).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                AesopEntity e = null;
                while(rs.next()) 
                {
                    String uid = rs.getString("uid");
                    e = UserHelper.getUser(uid);
                    if(e != null)
                    {
                        if(atraceLog.if_trace(traceHandle, T_DBG))
                            atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Found remote user:").append(uid).toString(), 0);
                        result.add(e);
                    }
                }
                rs.close();
                rs = null;
                // Local users are fetched without a pattern and filtered below in Java against the
                // raw value, not the LIKE pattern: only STARTS_WITH and EXACT_MATCH on
                // keypadMapping or primaryExtension can add them.
                selQuery = (new StringBuilder()).append("SELECT ").append("entity_id").append(" FROM ").append(relationTable).append(" WHERE ").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_type").append(" = ").append(LOCAL_USER).toString();
                if(parentType == PUBLIC_LIST)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(REL_MEMBER).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                e = null;
                while(rs.next()) 
                {
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Found local user:").append(rs.getString("entity_id")).toString(), 0);
                    e = UserHelper.getUser(rs.getString("entity_id"));
                    if(e != null)
                    {
                        if(searchType == STARTS_WITH)
                        {
                            if(column.equals("keypadMapping"))
                            {
                                // The cast to LocalUser assumes UserHelper returns that type for
                                // ids stored under LOCAL_USER.
                                if(((LocalUser)e).getKeyPadMapping().startsWith(value))
                                    result.add(e);
                            } else
                            if(column.equals("primaryExtension"))
                            {
                                if(((LocalUser)e).getPrimaryExtension().startsWith(value))
                                    result.add(e);
                            }
                        } else
                        if(searchType == EXACT_MATCH)
                            if(column.equals("keypadMapping"))
                            {
                                if(((LocalUser)e).getKeyPadMapping().equals(value))
                                    result.add(e);
                            } else
                            if(column.equals("primaryExtension"))
                            {
                                if(((LocalUser)e).getPrimaryExtension().equals(value))
                                    result.add(e);
                            }
                    }
                }
                rs.close();
                rs = null;
                // Blind addresses and external numbers store the address or number itself as
                // entity_id, so the pattern is applied to entity_id whatever the column.
                selQuery = (new StringBuilder()).append("SELECT ").append("entity_id").append(" FROM ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(REMOTE_ADDRESS).append(" AND ").append("entity_id").append(" LIKE ").append("'").append(searchString).append("'").append(" AND ").append("id").append(" = ").append(parentSerial).toString();
                if(parentType == PUBLIC_LIST)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(REL_MEMBER).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                AesopBlindAddress addr = null;
                try
                {
                    // addr is reset after each row; a row that cannot become a blind address
                    // aborts the whole search with UNSPECIFIED_ERROR.
                    for(; rs.next(); addr = null)
                    {
                        addr = new AesopBlindAddress(rs.getString("entity_id"), false);
                        if(addr != null)
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Found blind address:").append(rs.getString("entity_id")).toString(), 0);
                            result.add(addr);
                        }
                    }

                }
                catch(AesopEntityException entityException)
                {
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Exception:Error in creating blind address object").toString(), 0);
                    throw new AesopCollectionException(UNSPECIFIED_ERROR, "Error in creating blind address object", entityException);
                }
                rs.close();
                rs = null;
                selQuery = (new StringBuilder()).append("SELECT ").append("entity_id").append(" FROM ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(EXTERNAL_USER).append(" AND ").append("entity_id").append(" LIKE ").append("'").append(searchString).append("'").append(" AND ").append("id").append(" = ").append(parentSerial).toString();
                if(parentType == PUBLIC_LIST)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(REL_MEMBER).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                ExternalUser externalUser = null;
                while(rs.next())
                {
                    // Unlike blind addresses, an external number that fails to build is traced and
                    // skipped.
                    try
                    {
                        externalUser = new ExternalUser(rs.getString("entity_id"));
                        if(externalUser != null)
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Found External Phone number:").append(rs.getString("entity_id")).toString(), 0);
                            result.add(externalUser);
                        }
                    }
                    catch(Exception exception)
                    {
                        if(atraceLog.if_trace(traceHandle, T_DBG))
                            atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Exception:Error in creating external phone number object").toString(), 0);
                    }
                }
                rs.close();
                rs = null;
                // Group and GDM members are loaded by exact id and filtered in Java: STARTS_WITH
                // applies only to keypadMapping and EXACT_MATCH only to primaryExtension, each
                // against the raw value.
                selQuery = (new StringBuilder()).append("SELECT ").append("entity_id").append(", ").append("entity_type").append(" FROM ").append(relationTable).append(" WHERE ").append("id").append(" = ").append(parentSerial).append(" AND (").append("entity_type").append(" = ").append(GROUP).append(" OR ").append("entity_type").append(" = ").append(GDM).append(")").toString();
                if(parentType == PUBLIC_LIST)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(REL_MEMBER).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                ArrayList groupList = null;
                while(rs.next()) 
                {
                    int groupType = rs.getInt("entity_type");
                    // getCollectionById with the stored type goes through getMatchingGroups, which
                    // for a GDM type also applies isGDM, so a stale or non-mailbox entry yields an
                    // empty list and is skipped.
                    groupList = getCollectionById(rs.getString("entity_id"), groupType, "", EXACT_MATCH);
                    if(groupList != null && groupList.size() > 0)
                    {
                        if(searchType == STARTS_WITH)
                        {
                            if(column.equals("keypadMapping"))
                                if(groupType == GROUP)
                                {
                                    if(((AesopGroup)groupList.get(0)).getKeypadMapping().startsWith(value))
                                        result.add(groupList.get(0));
                                } else
                                {
                                    if(((AesopGDM)groupList.get(0)).getKeypadMapping().startsWith(value))
                                        result.add(groupList.get(0));
                                }
                        } else
                        if(searchType == EXACT_MATCH && column.equals("primaryExtension") && ((AesopEntity)groupList.get(0)).getPrimaryExtension().equals(value))
                            result.add(groupList.get(0));
                    }
                }
                rs.close();
                rs = null;
            }
            catch(DBException e)
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Exception:Database Error").toString(), 0);
                throw new AesopCollectionException(DATABASE_ERROR, "Database error", e);
            }
            catch(SQLException e)
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Exception:SQL Error").toString(), 0);
                throw new AesopCollectionException(DATABASE_ERROR, "SQL error", e);
            }
            finally
            {
                if(dbo != null)
                    Database.freeObject(dbo);
            }
            if(atraceLog.if_trace(traceHandle, T_DBG))
            {
                atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Found ").append(result.size()).append(" matching members").toString(), 0);
                atraceLog.log_str(traceHandle, (new StringBuilder()).append("Exiting ").append(getString()).append("getMatchingMembers()").toString(), 0);
            }
            return result;
        } else
        {
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Exception:List not found").toString(), 0);
            // Thrown when the parent lookup found no list, before any member query runs.
            throw new AesopCollectionException(COLLECTION_NOT_FOUND, "List not found");
        }
    }

    /**
     * Glob counterpart of getPGSearchString: wraps the string with * for the prefix, suffix and
     * substring search types, so CONTAINS with ab gives *ab*, and leaves it unchanged for
     * EXACT_MATCH.
     */
    private static String getPerlSearchString(int search, String searchString)
        throws AesopCollectionException
    {
        switch(search)
        {
        case STARTS_WITH:
            searchString = (new StringBuilder()).append(searchString).append("*").toString();
            break;

        case ENDS_WITH:
            searchString = (new StringBuilder()).append("*").append(searchString).toString();
            break;

        case CONTAINS:
            searchString = (new StringBuilder()).append("*").append(searchString).append("*").toString();
            break;

        case EXACT_MATCH:
            break;

        default:
            throw new AesopCollectionException(INVALID_SEARCH_TYPE, (new StringBuilder()).append("Invalid search type ").append(search).toString());
        }
        return searchString;
    }

    /**
     * Builds a SQL LIKE pattern: STARTS_WITH with 50 gives 50%, ENDS_WITH gives %50, CONTAINS
     * gives %50%, and EXACT_MATCH leaves 50. The result is not quoted; callers run quoteLiteral on
     * it.
     */
    private static String getPGSearchString(int search, String searchString)
        throws AesopCollectionException
    {
        switch(search)
        {
        case STARTS_WITH:
            searchString = (new StringBuilder()).append(searchString).append("%").toString();
            break;

        case ENDS_WITH:
            searchString = (new StringBuilder()).append("%").append(searchString).toString();
            break;

        case CONTAINS:
            searchString = (new StringBuilder()).append("%").append(searchString).append("%").toString();
            break;

        case EXACT_MATCH:
            break;

        default:
            throw new AesopCollectionException(INVALID_SEARCH_TYPE, (new StringBuilder()).append("Invalid search type ").append(search).toString());
        }
        return searchString;
    }

    /**
     * Deletes every relation row in which the given entity appears as member or owner, in both
     * relation tables, and for a LOCAL_USER also every private list that user owns. All deletes
     * share one transaction and commit together; with LOCAL_USER and user1 it removes user1's
     * memberships, public ownerships and private lists.
     */
    protected static void removeRelations(int type, String e_id)
        throws AesopCollectionException
    {
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, (new StringBuilder()).append("Entering ").append(getString()).append("removeRelations()").toString(), 0);
        DBHandle dbh = DBRegister.getDBHandle();
        Database dbo = null;
        String errMsg = "";
        // Backslash and quote characters are doubled so the id stays inside the SQL literal
        String quotedId = e_id == null ? null : quoteLiteral(e_id);
        try
        {
            dbo = Database.getObject(dbh);
            // type is an int, so it is appended unquoted, while the entity id goes into a quoted
            // literal.
            String delQuery = (new StringBuilder()).append("DELETE FROM ").append("public_relation").append(" WHERE ").append("entity_type").append(" = ").append(type).append(" AND ").append("entity_id").append(" = '").append(quotedId).append("';").toString();
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("removeRelations()").append(":Query:").append(delQuery).toString(), 0);
            dbo.execute(delQuery);
            delQuery = null;
            delQuery = (new StringBuilder()).append("DELETE FROM ").append("private_relation").append(" WHERE ").append("entity_type").append(" = ").append(type).append(" AND ").append("entity_id").append(" = '").append(quotedId).append("';").toString();
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("removeRelations()").append(":Query:").append(delQuery).toString(), 0);
            dbo.execute(delQuery);
            delQuery = null;
            if(type == LOCAL_USER)
            {
                delQuery = (new StringBuilder()).append("DELETE FROM ").append("private_dist_list").append(" WHERE ").append("owner").append(" = '").append(quotedId).append("';").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("removeRelations()").append(":Query:").append(delQuery).toString(), 0);
                dbo.execute(delQuery);
                delQuery = null;
            }
            dbo.commit();
        }
        catch(DBException e)
        {
            // A failure rolls back the uncommitted deletes, so the entity's relations are removed
            // together or not at all.
            if(dbo != null)
            {
                dbo.rollback();
            }
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("removeRelations()").append(":Exception:Database Error").toString(), 0);
            throw new AesopCollectionException(DATABASE_ERROR, "Database Error", e);
        }
        finally
        {
            if(dbo != null)
                Database.freeObject(dbo);
        }
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, (new StringBuilder()).append("Exiting ").append(getString()).append("removeRelations()").toString(), 0);
    }

    /**
     * Prefix placed before method names in every trace message of this class.
     */
    private static String getString()
    {
        return "AesopStorage::";
    }

    /**
     * Same doubling as escapeSql, so a'b\c becomes a''b\\c, but a null argument throws
     * NullPointerException, so callers check for null first.
     */
    private static String quoteLiteral(String s)
    {
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Releases a sysdb session opened with new sysdbAccess; a null session is ignored, and a
     * sysdbException from relse becomes UNSPECIFIED_ERROR carrying its message.
     */
    private static void release(sysdbAccess session)
        throws AesopCollectionException
    {
        try
        {
            if(session != null)
                session.relse();
        }
        catch(sysdbException e)
        {
            throw new AesopCollectionException(UNSPECIFIED_ERROR, e.getMessage());
        }
    }
	
}
