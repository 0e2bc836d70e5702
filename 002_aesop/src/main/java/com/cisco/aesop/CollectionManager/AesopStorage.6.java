package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.entity.user.UserHelper;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AesopStorage implements AesopConstants, AesopError 
{

    private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_STORAGE);

    private static int T_DBG=1;
    private static int T_XDBG=2;

    // escapes a value for use inside a quoted SQL string literal
    private static String escapeSql(String s)
    {
		if(s == null)
		{
	    	return null;
		}
		return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Deletes each entity's membership row from list listId. Type 16 uses public_relation, type 32
     * uses private_relation, and groups or GDMs (8, 64) are refused. Every entity is attempted,
     * and all failures are reported together at the end.
     */
    protected static void removeMembers(int type, String listId, ArrayList entities) throws AesopCollectionException
    {

		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "removeMembers()",0);
		}

		switch(type)
		{
	    	case 16:
	    	case 32:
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
	            	for(int i=0;i<entities.size();i++)
	            	{
		    			try
		    			{
		        			String entityId = null;
		        			ent=(AesopEntity)entities.get(i);
		        			// A member that is itself a list is stored by its serial id, not by
		        			// getId(). Matching it by getId() would delete nothing.
		        			if((ent.getType() == 16)||
			    			(ent.getType() == 32))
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
		        			if(type==16)
		        			{
		            			// Relationship 1 marks membership rows. Owner rows use 2, so this
		            			// delete never removes an owner.
		            			query = "DELETE FROM public_relation WHERE id = '"+escapeSql(listId)+"' AND entity_id = '"+escapeSql(entityId)+"' AND entity_type = "+ ent.getType()+" AND relationship = "+ 1+";";
		        			}
		        			else
		        			{
		            			query = "DELETE FROM private_relation WHERE id = '"+escapeSql(listId)+"' AND entity_id = '"+escapeSql(entityId)+"' AND entity_type = "+ ent.getType()+";";
		        			}
		        			if(atraceLog.if_trace(traceHandle, T_DBG))
		        			{
		            			atraceLog.log_str(traceHandle,getString() + "removeMembers()" + ":Query:" + query,0);
		        			}
		        			// Each delete is committed on its own. Members removed before a later
		        			// failure stay removed.
		        			queryStatus = adb.execute(query);
		        			adb.commit();
		        			// Zero affected rows means the entity was not a member. It is reported
		        			// as a failure, not ignored.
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
	            	// Only a failure to get the Database object ends here; per-entity errors are
	            	// caught inside the loop.
	            	throw new AesopCollectionException(4,"Unable to get database handle",error1);
	        	}
	        	Database.freeObject(adb);
	        	if(error)
	        	{
	            	// Error 9 carries every entity that could not be removed.
	            	throw new AesopCollectionException(9,"",errorList);
	        	}
			break;
	    	}
	    	case 8:
	    	case 64:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "removeMembers()" + ":Exception:Cannot remove members from group or GDM",0);
			}
			throw new AesopCollectionException(8,"Cannot remove members from group or GDM");
	    	default:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "removeMembers()" + ":Exception:Invalid collection type",0);
			}
			throw new AesopCollectionException(6,"Invalid collection type");
		}

		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Exiting " + getString() + "removeMembers()",0);
		}
    
    }


    /**
     * Adds owner rows (relationship 2) to public list listId. Only public lists (16) accept
     * owners. Each entity must exist before its row is inserted.
     */
    protected static void addOwners(int type, String listId, ArrayList users) throws AesopCollectionException
    {


		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "addOwners()",0);
		}

		switch(type)
		{
	    	case 16:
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
		    			// Type 1 entities are checked as users; every other type is looked up as a
		    			// group by id.
		    			if(ent.getType() == 1)
		    			{
		    				ArrayList validUserList = UserHelper.getUsers(1,ent.getId(),0,4);
		    				if((validUserList == null) || (validUserList.size() == 0))
		    				{
		    					if(atraceLog.if_trace(traceHandle, T_DBG))
		    					{
		    	    				atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Entity " +ent.getId()+"not found",0);
		    					}
	            				// This AesopCollectionException is not a DBException, so the catch
	            				// below does not roll back. The finally block still frees the
	            				// handle.
	            				throw new AesopCollectionException(2,"Entity "+ent.getId()+ " not found");
		    				}
		    			}
		    			else
		    			{
		    				ArrayList validGroupList = AesopStorage.getMatchingGroups(8,"id",ent.getId(),4);
		    				if((validGroupList == null)||(validGroupList.size() == 0))
		    				{
		    					if(atraceLog.if_trace(traceHandle, T_DBG))
		    					{
		    	    				atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Entity " +ent.getId()+"not found",0);
		    					}
	            				throw new AesopCollectionException(2,"Entity "+ent.getId()+ " not found");
		    				}
		    			}
		    			String tempEntityId = ent.getId();
		    			query = "INSERT INTO public_relation VALUES ('"+escapeSql(listId)+"', '"+ escapeSql(tempEntityId)+"', "+ent.getType()+", "+2+");";
		    			if(atraceLog.if_trace(traceHandle, T_DBG))
		    			{
		        			atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Query:" + query,0);
		    			}
		    			adb.execute(query);
	            	}
		    		// A single commit after all inserts means a database error on any insert rolls
		    		// back the whole batch. This differs from the per-row commits in removeMembers
		    		// and removeOwners.
		    		adb.commit();
	        	}
	        	catch(DBException e)
	        	{
		    		if(adb != null)
		    			adb.rollback();
		    		// A duplicate (list, entity, type, relationship) row is recognised by the
		    		// database's error text. It becomes error 25 so callers can tell "already an
		    		// owner" apart from other failures.
		    		if(e.getMessage().indexOf("duplicate key violates unique constraint") != -1)
					{
						if(atraceLog.if_trace(traceHandle, T_DBG))
						{
			    			atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:This entity is already an owner of this list",0);
						}
						throw new AesopCollectionException(25,"This entity is already an owner of this list");
					}
					else
					{
						if(atraceLog.if_trace(traceHandle, T_DBG))
						{
			    			atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:" + e.getMessage(),0);
						}
						throw new AesopCollectionException(1,e.getMessage());
					}
	        	}
			finally
	        	{
		    		if(adb != null)
		    			Database.freeObject(adb);
	        	}
			break;
	    	}
	    	case 32:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Cannot add owner to private list",0);
			}
			throw new AesopCollectionException(20,"Cannot add owner to private list");
	    	case 8:
	    	case 64:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Cannot add owners to group or GDM",0);
			}
			throw new AesopCollectionException(8,"Cannot add owners to group or GDM");
	    	default:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "addOwners()" + ":Exception:Invalid collection type",0);
			}
			throw new AesopCollectionException(6,"Invalid collection type");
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
	    	case 16:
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
        					query="DELETE FROM public_relation WHERE id = '"+ escapeSql(listId) + "' AND entity_id = '" + escapeSql(ent.getId()) + "' AND entity_type = " + ent.getType() +" AND relationship = "+ 2+";";
        					queryStatus = adb.execute(query);
        					adb.commit();
        					// No matching owner row counts as a failure for that entity, but the
        					// loop goes on.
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
					throw new AesopCollectionException(4,"Unable to get database handle",e);
				}
	        	Database.freeObject(adb);
	        	if(error)
	        	{
			    	throw new AesopCollectionException(9,"",errorList);
	        	}
			break;
	    	}
	    	case 32:
            	if(atraceLog.if_trace(traceHandle, T_DBG))
				{
            		atraceLog.log_str(traceHandle,getString() + "removeOwners()" + ":Exception:Cannot remove owner of private list",0);
				}
            	// Private lists have no removable owners: they always fail with error 21.
            	throw new AesopCollectionException(21);
	    	case 8:
	    	case 64:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "removeOwners()" + ":Exception:Cannot remove owners of group or GDM",0);
			}
			throw new AesopCollectionException(8,"Cannot remove owners of group or GDM");
	    	default:
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
		    	atraceLog.log_str(traceHandle,getString() + "removeOwners()" + ":Exception:Invalid collection type",0);
			}
			throw new AesopCollectionException(6,"Invalid collection type");
		}

		if(atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Exiting " + getString() + "removeOwners()",0);
		}

    }

	/**
	 * Maps compareBy 1..6 to an ORDER BY clause: odd numbers sort ascending, even numbers
	 * descending. Null sorts or any other value give null, meaning no ordering clause.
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
	        	case 2:
		    		orderBy = "ORDER BY listname desc";
		    		break;
	        	case 3:
		    		orderBy = "ORDER BY primaryExtension asc";
		    		break;
	        	case 4:
		    		orderBy = "ORDER BY primaryExtension desc";
		    		break;
	        	case 5:
		    		orderBy = "ORDER BY description asc";
		    		break;
	        	case 6:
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

        	ArrayList matchingList = new ArrayList();
        	String query = null;

        	// Both id and commonName are looked up in the listName column, with the value
        	// lowercased. For example, commonName "Sales" becomes listName LIKE 'sales'.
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
 
        	// searchType chooses the LIKE pattern. For the value "sal": 1 gives "sal%" (prefix), 2
        	// gives "%sal" (suffix), 3 gives "%sal%" (contains), and 4 keeps "sal" as an exact
        	// match.
        	switch(searchType)
        	{
        		case 1:
        			value += "%";
        			break;
        		case 2:
        			value = "%" + value;
        			break;
        		case 3:
        			value = "%" + value + "%";
        			break;
        		case 4:
        			break;
        		default:
        			if(atraceLog.if_trace(traceHandle, T_DBG))
					{
	            		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:Invalid search type",0);
					}
        			throw new AesopCollectionException(155,"Invalid search type " + searchType);
        	}

        	switch(type)
        	{
	    		case 16:
				if(AesopStorage.validAttribute(16,attribute))
	    		{
            		// The column name is concatenated as-is, so it must first pass validAttribute.
            		// Only the value is escaped, and % or _ inside it still act as LIKE wildcards.
            		query = "SELECT * FROM public_dist_list WHERE "+attribute+" LIKE '"+escapeSql(value)+"';";
		    	}
				else
		    	{
					if(atraceLog.if_trace(traceHandle, T_DBG))
					{
	            		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:Invalid attribute",0);
					}
					throw new AesopCollectionException(5,"Invalid attribute: "+attribute);
				}
				break;
	    		case 32:
				if(AesopStorage.validAttribute(32,attribute))
	    		{
                	// With a null or empty user, private lists of every owner are returned.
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
					throw new AesopCollectionException(5,"Invalid attribute: "+attribute);
				}
				break;
	    		default:
				if(atraceLog.if_trace(traceHandle, T_DBG))
				{
	            	atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:Invalid list type",0);
				}
	        	throw new AesopCollectionException(6,"Invalid list type");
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
				// first() returning false means no rows. The do/while then never runs, so next()
				// is not called on an empty result.
				boolean next = rs.first();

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
					// The integer id column becomes the list's serial id. That serial id is the
					// key used for list members in the relation tables.
					int tempSerial = rs.getInt("id");
		    		switch (type)
		    		{
						case 32:
						{
		            		String tempOwner = rs.getString("owner");
		            		aList = new AesopPrivateList(tempListName,tempSerial,tempEmail,tempListName,tempDesc,tempOwner);
						}
						break;
						case 16:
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
	    		throw new AesopCollectionException(4,"Database exception",e);
        	}
        	catch(SQLException e)
        	{
			if(atraceLog.if_trace(traceHandle, T_DBG))
			{
	    		atraceLog.log_str(traceHandle,getString() + "getMatchingLists()" + ":Exception:SQL exception",0);
			}
	    		throw new AesopCollectionException(4,"SQL Exception",e);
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

}
