package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.usermanagement.util.QueryManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static storage helpers for the collection manager. Collection type codes used throughout are 8
 * for a group, 16 for a public distribution list, 32 for a private distribution list and 64 for a
 * GDM. Error codes thrown are 4 for a database or lookup failure, 6 for an unknown type, 8 for an
 * unsupported type and 10 for an id that is not a GDM.
 */
public class AesopStorage implements AesopConstants, AesopError
{
    private static int T_DBG = 1 ; // >=1 basic debug
    private static int T_XDBG = 2 ; // >=2 detailed debug

    /**
     * The trace handle is looked up once when the class loads. T_DBG and T_XDBG are the levels
     * checked against it.
     */
    private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_STORAGE);


	/**
	 * Returns a map of attribute name to value. For lists the map holds only primaryExtension and
	 * description, and for groups it holds the six group fields. The map is empty when the group
	 * or list row is not found.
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
			case 8:  // group
			case 64: // GDM
				// Types 8 and 64 share the group lookup, but a GDM id must first pass isGDM or
				// code 10 is thrown.
				if((collectionType == 64) &&
						(isGDM(id) == false)){
                        if (atraceLog.if_trace(traceHandle,T_DBG)) {
                            atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Exception:"+"This is not a GDM",0);
                        }	
					throw new AesopCollectionException(10, "This is not a GDM");
				}
				// Build the map
				attrMap = new HashMap();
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
			case 16: // public distribution list
			case 32: // private distribution list
				Database db = null;
				String query = "";
				id = id.toLowerCase();
				String listId = serialIdOf(id);
				if(collectionType == 16){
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
					ResultSet result = db.query(query);
					String listNumber = "";
					String description = "";
					// Only the first row is read. If there is no row, the map stays empty rather
					// than raising an error.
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
					throw new AesopCollectionException(4, exception.getMessage());
				}
				catch(SQLException sqe){
			        if (atraceLog.if_trace(traceHandle,T_DBG)) {
                        atraceLog.log_str(traceHandle,getString()+"getAttributes()"+":Exception:"+"Database Error",0);
                    }	
					throw new AesopCollectionException(4, sqe.getMessage());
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
                throw new AesopCollectionException(6,"Invalid collection type");
		}
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Exiting "+getString()+"getAttributes()",0);
        }	
		return attrMap;
	}
	  
	/**
	 * Returns true if any relation row links the list to this member. This checks direct rows only
	 * and does not look inside nested groups or lists.
	 */
	protected static boolean isImmediateMember(int collectionType,
			String id, AesopEntity member) throws AesopCollectionException
	{
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Entering "+getString()+"isImmediateMember()",0);
        }
		int memType = member.getType();
		String memberID = "";
		// Distribution lists are stored by their serial id
		if(memType != 16 &&
			memType != 32){
			// Member lists and groups are matched on entity_id by their own id. Distribution lists
			// are matched by their numeric serial id.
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
		case 16:
			// Relationship 1 limits the check to members, so an owner row does not count as
			// membership.
			query = "SELECT * FROM public_relation" +
			" WHERE id" +
			" = '" + serialIdOf(id) + "'" +
			" AND entity_type" +
			" = '" + memType + "'" +
			" AND entity_id" +
			" = '" + memberID + "'" +
			" AND relationship" +
			" = " + 1 + ";";
			break;
		case 32:
			// private_relation has no relationship filter, so any row for the member counts.
			query = "SELECT * FROM private_relation" +
						" WHERE id" +
						" = '" + serialIdOf(id) + "'" +
						" AND entity_type" +
						" = '" + memType + "'" +
						" AND entity_id" +
						" = '" + memberID + "';";
			break;
	    default:
	        break;
		}
		try{
			DBHandle handle = DBRegister.getDBHandle();
			db = Database.getObject(handle);
			if (atraceLog.if_trace(traceHandle,T_DBG)) 
			  atraceLog.log_str(traceHandle,getString()+"isImmediateMember()"+":Query:"+query,0);
			ResultSet result = db.query(query);
			// One matching row is enough.
			if(result.first()){
				flag = true;
			}
		}
		catch(DBException exception){
	        if (atraceLog.if_trace(traceHandle,T_DBG)) {
	            atraceLog.log_str(traceHandle,getString()+"isImmediateMember()"+":Exception:"+"Database Error",0);
	        }	
           throw new AesopCollectionException(4, "", exception);
		}
		catch(SQLException sqe){
	        if (atraceLog.if_trace(traceHandle,T_DBG)) {
	            atraceLog.log_str(traceHandle,getString()+"isImmediateMember()"+":Exception:"+"Database Error",0);
	        }	
           throw new AesopCollectionException(4, "", sqe);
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
	 * Groups and GDMs are resolved through QueryManager into user entities. Lists are read from
	 * their relation table.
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
			case 8:
			case 64:
				try
				{   
					if (atraceLog.if_trace(traceHandle,T_XDBG)) 
					   atraceLog.log_str(traceHandle,getString()+"getMembers()"+":Searching in sysdb "+"for group members. Using QueyManager",0);
					String members[] = QueryManager.getLocalMembersOfGroup(id);
					
					if (atraceLog.if_trace(traceHandle,T_XDBG)) 
					  atraceLog.log_str(traceHandle,getString()+"getMembers()"+":Done with QueryManager search",0);
					memberList = new ArrayList();
					for (int j=0; j < members.length ; j++) {
						AesopEntity user = UserHelper.getUser(members[j]);
						// Member ids that no longer resolve to a user are skipped, so the list can
						// be shorter than the member id array.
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
					// Any failure from QueryManager or the user lookup, including runtime
					// exceptions, is reported as code 4.
					throw new AesopCollectionException(4,"QueryManager exception", e);
				}
			    break;
			case 16:
				// Public lists keep members (relationship 1) and owners (2) in one table, so
				// owners must be filtered out here.
				query = "SELECT * from PUBLIC_RELATION" +
					" WHERE id" +
					"=" + serialIdOf(id) + 
					" AND relationship" +
					" = " + 1 + ";";
				memberList = getMembers(query);
				break;
			case 32:
				// All private_relation rows for the list are treated as members.
				query = "SELECT * FROM private_relation" +
					" WHERE id" +
					" = " + serialIdOf(id) + ";";
				memberList = getMembers(query);
				break;
			default:
			        if (atraceLog.if_trace(traceHandle,T_XDBG)) {
                       atraceLog.log_str(traceHandle,getString()+"getMembers()"+":Exception:"+"Invalid collection type",0);
			        }
				throw new AesopCollectionException(6, "Invalid collection type");
		}
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Exiting "+getString()+"getMembers()",0);
        }
		return memberList;
	}

	/**
	 * Relationship 2 rows in public_relation are owners. Private lists return an empty list.
	 * Groups and GDMs are rejected with code 8.
	 */
	protected static ArrayList getOwners(int collectionType, String id)
			throws AesopCollectionException
	{
		ArrayList ownerList = new ArrayList();
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Entering "+getString()+"getOwners() for id:"+id+",type:"+collectionType,0);
        }
		switch(collectionType)
		{
			case 16:
				Database db = null;
				String query = "SELECT entity_id, entity_type" +
						" FROM public_relation" +
						" WHERE id" +
						" = " + serialIdOf(id) +
						" AND relationship" +
						" = " + 2 + ";";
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
						// first() has already moved to the first row, so the do/while handles that
						// row before calling next().
						do{
							ownerType = result.getInt("entity_type");
							ownerID = result.getString("entity_id");
						    if (atraceLog.if_trace(traceHandle,T_XDBG)) {
                                atraceLog.log_str(traceHandle, getString()+"getOwners():"+"entity_id"+ownerID,0);
                                atraceLog.log_str(traceHandle, getString()+"getOwners():"+"Type:"+ownerType,0);
			                }
							// Only user (1) and group (8) owner rows are kept. Other entity types,
							// and ids that no longer resolve, are dropped without an error.
							switch(ownerType){
								case 1: // user
										AesopEntity user = UserHelper.getUser(ownerID);
										if(user != null) {
											if (atraceLog.if_trace(traceHandle,T_XDBG))
											  atraceLog.log_str(traceHandle, getString()+"getOwners():Adding local user to owners:"+user.getId(),0);
                                                                   			ownerList.add(user);
										}
									break;
								case 8: // group
										AesopEntity group = getGroupWithAttributes(ownerID, 8);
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
		             throw new AesopCollectionException(4, exception.getMessage());
				}
				catch(SQLException sqe){
                     if (atraceLog.if_trace(traceHandle,T_DBG)) {
                            atraceLog.log_str(traceHandle,getString()+"getOwners()"+sqe.getMessage(),0);
	                 }
					throw new AesopCollectionException(4, sqe.getMessage());
				}
				finally{
					if(db != null){
						Database.freeObject(db);
					}
				}
				break;

			// Owners of a private list are not stored in public_relation, so nothing is added
			// here.
			case 32:
				break;
				
			case 64:
			case 8:
			    if (atraceLog.if_trace(traceHandle,T_DBG)) {
                    atraceLog.log_str(traceHandle,getString()+"getOwners()"+
                                    "Get owners is not supported for groups and gdms",0);
                }
				throw new AesopCollectionException(8,
						                 "Get owners is not supported for groups and gdms");

			default:
				if (atraceLog.if_trace(traceHandle,T_DBG)) {
                    atraceLog.log_str(traceHandle,getString()+"getOwners()"+
                                    "Invalid collection type",0);
                }
				throw new AesopCollectionException(6,
                                                   "Invalid collection type");
		} 
        if (atraceLog.if_trace(traceHandle,T_DBG)) {
            atraceLog.log_str(traceHandle,"Exiting "+getString()+"getOwners()",0);
        }
		return ownerList;
	}

    /**
     * Public lists count their relationship 2 rows. Private lists always report exactly one owner
     * and never touch the database. Groups and GDMs are rejected with code 8.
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
            case 8:
            case 64:
                if (atraceLog.if_trace(traceHandle,T_DBG)) {
                    atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+
                                    ":Exception:"+"Get owner count is not supported for groups and gdms",0);
                }
                throw new AesopCollectionException(8,
                                                   "Get owner count is not supported for groups and gdms");
            // This value is fixed and does not come from private_relation.
            case 32:
                count = 1;
                break;
			case 16:
				Database db = null;
				try{
					DBHandle handle = DBRegister.getDBHandle();
					db = Database.getObject(handle);
                    // This counts every owner row, whatever its entity type. getOwners keeps only
                    // users and groups that still resolve, so this count can be larger than the
                    // size of that list.
                    String query = "SELECT count(*) FROM public_relation" +
                                   " WHERE id" +
                                   " = '" + serialIdOf(id) + "'" +
                                   " AND relationship" +
                                   " = " + 2 + ";";
                    if (atraceLog.if_trace(traceHandle,T_DBG)) {
 					    atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+":Query:"+query,0);
                    }
                    ResultSet result = db.query(query);
					if(result.first()){
						// The column is read by the name "count". That is the name the database
						// gives to an unaliased count(*).
						count = result.getInt("count");
					}
					// The result is closed only on the success path. If getInt throws, the db
					// object is still released by the finally block.
					result.close();
				}
				catch(DBException exception){
                    if (atraceLog.if_trace(traceHandle,T_DBG)) {
                        atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+":Exception:"+
                                          exception.getMessage(),0);
                    }
		            throw new AesopCollectionException(4, exception.getMessage());
				}
				catch(SQLException sqe){
                    if (atraceLog.if_trace(traceHandle,T_DBG)) {
                        atraceLog.log_str(traceHandle,getString()+"getOwnerCount()"+":Exception:"+
                                          sqe.getMessage(),0);
                    }
					throw new AesopCollectionException(4, sqe.getMessage());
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
                throw new AesopCollectionException(6,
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
     * Turns a list id into the numeric serial id that the relation and list tables are keyed by.
     * Only text that parses as a long gets into the query text through this method.
     */
    private static String serialIdOf(String id) throws AesopCollectionException
    {
        try {
            // Long.parseLong accepts a leading sign and no blanks. Trimming first means " 042 "
            // becomes "42" and "+7" becomes "7". A null id, text that is not a number, or a value
            // outside the long range all raise NumberFormatException here.
            return String.valueOf(Long.parseLong(id == null ? null : id.trim()));
        }
        catch (NumberFormatException e) {
            // Bad ids are reported with the database error code 4, not the invalid type code 6.
            throw new AesopCollectionException(4, "Invalid collection id");
        }
    }

}
