package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.DBRegister;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Static helpers that run count queries and list lookups for collections. Each database method
 * borrows one Database from the handle registered in DBRegister and frees it before returning or
 * throwing.
 */
public class AesopStorage implements AesopConstants, AesopError {
  
  // For debugging purpose, define two log levels as follows.
  private static int T_DBG = 1;
  // Extended debug level.
  private static int T_XDBG = 2;

  // Let's get the trace handle
  private static int traceHandle = atraceLog.sysdb_lkup(AesopStorage.T_ENTITYMANAGER,
													                          AesopStorage.T_STORAGE);                    // Trace handle for this class

  /**
   * Counts all lists of one kind: 16 for public, 32 for private. Any other type throws code 6
   * before a Database is taken.
   */
  protected static int getSystemCollectionCount (int collectionType)
	throws AesopCollectionException
  {
	String query = "";
	// Stays 0 when the result set has no first row.
	int count = 0;

	// Each trace call is guarded by if_trace, so the message strings are only built when this
	// level is on.
	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle, "Entering "+getString()+"getSystemCollectionCount()", 0);
	}

	// Build query based on the collections type (16: public lists, 32: private lists)
	switch (collectionType) {
	case 16:
	  query = "SELECT count(*) FROM public_dist_list;";
	  break;

	case 32:
	  query = "SELECT count(*) FROM private_dist_list;";
	  break;

	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemCollectionCount()"+":Exception:Invalid collection type",
						  0);
	  }	
	  throw new AesopCollectionException(6,
										 "Invalid collection type");
	}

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
	  // query is never empty here, because every switch branch above either sets it or throws.
	  rs = database.query(query);

	  // The count query returns a single row
	  if (rs.first()) {
		count = rs.getInt("count");
	  }
	} catch (DBException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemCollectionCount()"+":Exception:Database error",
						  0);
	  }	
	  // Code 4 marks a database failure; the cause is kept and the message left empty.
	  throw new AesopCollectionException(4, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,		
						  getString()+
						  "getSystemCollectionCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(4, "", e);
	} finally {
	  // The Database is freed on every path, including the exceptions rethrown above. When
	  // Database.getObject itself throws, database is still null and nothing is freed.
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
   * Counts the lists one owner has. Public ownership is read from owner rows in public_relation,
   * private ownership from the owner column of private_dist_list.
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
	// relationship 2 is the value every owner count in this class filters on, while member counts
	// use 1.
	case 16:
	  // Owner names are matched in lowercase, and each single quote is doubled so the name stays
	  // one SQL string literal; O'Neil becomes 'o''neil'. owner must not be null here, or
	  // toLowerCase throws NullPointerException before any database work.
	  query = "SELECT count(*) FROM public_relation WHERE entity_id = '"+
		owner.toLowerCase().replace("'", "''")+"' AND relationship = "+2+";";
	  break;

	case 32:
	  query = "SELECT count(*) FROM private_dist_list WHERE owner ='"+
		owner.toLowerCase().replace("'", "''")+"';";
	  break;
	
	case 8:
	case 64:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerCollectionCount()"+
						  ":Exceptiopn:Get owner collection count is not supported for "+
						  "groups and gdms",
						  0);
	  }
	  // Code 8 is for types recognised as groups and gdms that this count does not serve; code 6
	  // is kept for values outside 8, 16, 32 and 64.
	  throw new
		AesopCollectionException(8,
								 "Get owner collection count is not supported for groups and gdms");

	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerCollectionCount()"+":Exception:Invalid collection type",
						  0);
	  }
	  throw new
		AesopCollectionException(6,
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
						  "getOwnerCollectionCount()"+":query:"+query,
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
						  "getOwnerCollectionCount()"+":Exception:Database error",
						  0);
	  }	  
	  throw new AesopCollectionException(4, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerCollectionCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(4, "", e);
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
   * Counts member relationships across all lists of one kind; groups and gdms throw code 8.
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
	case 16:
	  // relationship 1 is the member value, the same one getMemberCount filters on.
	  query = "SELECT count(*) FROM public_relation WHERE relationship = "+
		1+";";
	  break;

	case 32:
	  query = "SELECT count(*) FROM private_relation;";
	  break;

	case 8:
	case 64:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemMemberRelationshipCount()"+
						  ":Exception:Get system member relationship count is not supported for "+
						  "groups and gdms",
						  0);
	  }
	  throw new
		AesopCollectionException(8,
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
		AesopCollectionException(6,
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
	  throw new AesopCollectionException(4, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemMemberRelationshipCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(4, "", e);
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
   * Counts members across all private lists of one owner. Public lists, groups and gdms throw code
   * 8.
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
	case 16:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerMemberRelationshipCount()"+
						  ":Exception:Get owner member relationship count is not supported "+
						  "for public lists",
						  0);
	  }
	  throw new
		AesopCollectionException(8,
								 "Get owner member relationship count is not supported for public lists");

	case 32:
	  // Unlike getOwnerCollectionCount, the owner is not lowercased here, so the match uses the
	  // name exactly as passed; quotes are still doubled. The join counts member rows of every
	  // private list whose owner matches, so an owner with two lists of 3 and 4 members gets 7.
	  query = "SELECT count(*) FROM private_dist_list, private_relation "+
		"WHERE owner= '"+(owner == null ? null : owner.replace("'", "''"))+"' "+
		"AND private_relation.id = private_dist_list.id";
	  break;

	case 8:
	case 64:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerMemberRelationshipCount()"+
						  ":Exception:Get owner member relationship count is not supported for "+
						  "groups and gdms",
						  0);
	  }
	  throw new
		AesopCollectionException(8,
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
		AesopCollectionException(6,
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
	  throw new AesopCollectionException(4, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getOwnerMemberRelationshipCount()"+":Exception:Database Error",
						  0);
	  }
	  throw new AesopCollectionException(4, "", e);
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
   * Counts owner relationships across all lists of one kind; groups and gdms throw code 8.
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
	case 16:
	  query = "SELECT count(*) FROM public_relation WHERE relationship = "+
		2+";";
	  break;

	// A private list keeps its owner in a column of private_dist_list, so each list row is exactly
	// one owner relationship.
	case 32:
	  // Counts all private lists
	  query = "SELECT count(*) FROM private_dist_list;";
	  break;

	case 8:
	case 64:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemOwnerRelationshipCount()"+
						  ":Exception:Get system owner relationship count is not supported "+
						  "for groups and gdms",
						  0);
	  }
	  throw new
		AesopCollectionException(8,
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
		AesopCollectionException(6,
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
	  throw new AesopCollectionException(4, "", e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getSystemOwnerRelationshipCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(4, "", e);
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

	switch (collectionType) {
	case 16:
	  // Types 16 and 32 need a non-null owner, since toLowerCase is called on it.
	  ownerName = owner.toLowerCase();
	  break;

	case 32:
	  ownerName = owner.toLowerCase();
	  break;

	default:
	  throw new
		AesopCollectionException(6,
								 "Invalid collection type");
	}
	return 0;
  }

  /**
   * Counts the members of the list with the given id. id is an int, so it goes into the query
   * without quoting.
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
	case 16:
	  query = "SELECT count(*) FROM public_relation WHERE id = "+
		id+" AND relationship = "+1+";";
	  break;

	case 32:
	  query = "SELECT count(*) FROM private_relation WHERE id = "+id+";";
	  break;

	case 8:
	case 64:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+"getMemberCount()"+
						  ":Exception:Get member count is not supported for groups and gdms",
						  0);
		
	  }
	  throw new AesopCollectionException(8,
										 "Get member count is not supported for groups and gdms");

	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+"getMemberCount()"+":Exception:Invalid collection type",
						  0);
	  }
	  throw new AesopCollectionException(6,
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
	  // Unlike the other counts, this passes on the exception's own message instead of an empty
	  // string.
	  throw new AesopCollectionException(4, e.getMessage(), e);
	} catch (SQLException e) {
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+"getMemberCount()"+":Exception:Database error",
						  0);
	  }
	  throw new AesopCollectionException(4, e.getMessage(), e);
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

	// Groups and gdms are looked up without the owner; only lists receive it. The field name "id"
	// selects lookup by identifier, and searchType is passed through unchanged.
	switch (collectionType) {
	case 8:
	case 64:
	  collection = getMatchingGroups(collectionType, "id", id, searchType);
	  break;
	case 16:
	case 32:
	  collection = getMatchingLists(collectionType, "id", id, owner, searchType);
	  break;
	default:
	  if (atraceLog.if_trace(traceHandle, T_DBG)) {
		atraceLog.log_str(traceHandle,
						  getString()+
						  "getCollectionById()"+":Exception:Invalid collection type",
						  0);
	  }
	  throw new AesopCollectionException(6,
										 "Invalid collection type");
	}

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	  atraceLog.log_str(traceHandle, "Exiting "+getString()+"getCollectionById()", 0);
	}	
	return collection;
  }
	
}
