package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.UserHelper;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Static storage helpers for collections. Each method takes a Database object from the registered
 * handle and frees it in a finally block. Every database failure is rethrown as an
 * AesopCollectionException with a numeric code.
 */
public class AesopStorage implements AesopConstants, AesopError 
{
    private static int T_DBG = 1;
    /**
     * The higher trace level is used only for per-row member logging in getMembers.
     */
    private static int T_XDBG = 2;
    /**
     * The handle is resolved once when the class loads, and every trace call is gated on if_trace
     * with it.
     */
    private static int traceHandle = atraceLog.sysdb_lkup(  T_ENTITYMANAGER,
                                                            T_STORAGE);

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
            case 8:
            case 64:
            {
                /* Invalid for groups */
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Exception:" + "Cannot get spoken name for group or GDM", 0);                        
                throw new AesopCollectionException( 8, 
                        "Cannot get spoken name for group or GDM");
            }          
            case 16:
                table = "public_dist_list";
                break;
            case 32:
                table = "private_dist_list";
                break;
            default:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Exception:" + "Invalid collection type", 0);                        
                throw new AesopCollectionException( 6, 
                        "Invalid collection type");                
            }
        }

        // The table name comes only from the two literals chosen above, so only the id needs
        // binding. NOTNULL is the PostgreSQL postfix form of IS NOT NULL.
        query = "SELECT id FROM " + table + " WHERE id = ? AND spokenName NOTNULL;";

        try
        {
            /* Get the database object */
            database = Database.getObject(dbHandle);            
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Query:" + query, 0);                        

            preparedStatement = database.getDBConnection().prepareStatement(query);
            // Types.OTHER leaves the conversion of the string id to the column type to the
            // database.
            preparedStatement.setObject(1, id, Types.OTHER);

            /* Execute it */
            rs = preparedStatement.executeQuery();
            // One matching row is enough. No row, or a row whose spokenName is null, leaves the
            // answer false.
            if(rs.next())
                answer = true;
        } catch(DBException dbe)
        {
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Exception:" + dbe.getMessage(), 0);                        
            throw new AesopCollectionException( 4,
                    dbe.getMessage());
        } catch(SQLException sqe)
        {
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "hasSpokenName()" + ":Exception:" + sqe.getMessage(), 0);            
            throw new AesopCollectionException( 4,
                    sqe.getMessage());
        } finally
        {
            // Close failures are ignored, so they cannot replace an exception already being thrown
            // or the answer being returned.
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
            // This runs on the failure path too, where the logged answer is still false.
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
            case 8:
            case 64:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":Exception:" + "Cannot set spoken name for group or GDM", 0);            
                throw new AesopCollectionException( 8,
                        "Cannot set spoken name for group or GDM");
            }
            case 16:
                // The numeric id is joined straight into the text and only spokenName is a bound
                // parameter. The public and private queries differ only in the table name.
                query = "UPDATE public_dist_list SET spokenName = ? WHERE id = " + id + ";";        
                break;
            case 32:
                query = "UPDATE private_dist_list SET spokenName = ? WHERE id = " + id + ";";        
                break;
            default:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException( 6,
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

            // The length is logged only when the array exists, so a null spokenName is still
            // passed on to setBytes.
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
            // The rollback comes before the exception is thrown. The finally block then frees the
            // database object whether or not the rollback ran.
            if(database != null)
                database.rollback();
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":Exception:" + "DB Exception", 0);                    
            throw new AesopCollectionException( 4,
                    "DB Exception", dbe);
        } catch(SQLException sqe)
        {
            if(database != null)
                database.rollback();
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":Exception:" + "SQL Exception", 0);            
            throw new AesopCollectionException( 4,
                    "SQL Exception", sqe);
        }
        catch(OutOfMemoryError oome)
        {
            if(database != null)
                database.rollback();
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "setSpokenName()" + ":OutOfMemoryError:" + oome, 0);            
            throw new AesopCollectionException( 4,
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

        switch(collectionType)
        {
            /* Cant delete groups or GDM's */
            case 64:
            case 8:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Exception:" + "Cannot delete group or GDM", 0);
                throw new AesopCollectionException( 8,
                        "Cannot delete group or GDM");
            }
            // Relation rows are removed before the list row itself, and the list delete is
            // committed on its own.
            case 16:
            {
                /* Delete a public distribution list */
                /* Get the handle */
                DBHandle dbHandle = DBRegister.getDBHandle();
                /* Get the connection */
                Database database = null;
                PreparedStatement preparedStatement = null;
                try{
                    // In the public case the database object is taken before removeRelations runs.
                    // A failure inside it can therefore still be rolled back and the object freed.
                    database = Database.getObject(dbHandle);
                    /* Remove the list's member relations */
                    removeRelations(collectionType, collectionId);                    
                    /* Delete the list itself */                    
                    String query = "DELETE FROM public_dist_list WHERE id = ?;";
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
                    throw new AesopCollectionException(4, 
                            dbe.getMessage(), dbe);
                } catch(SQLException sqe)
                {
                    if(database != null)
                        database.rollback();
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Exception:" + sqe.getMessage(), 0);                        
                    throw new AesopCollectionException(4, 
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
            case 32:
            {
                /* Delete a private distribution list */
                /* Get the handle */
                DBHandle dbHandle = DBRegister.getDBHandle();
                /* Get the connection */
                Database database = null;
                PreparedStatement preparedStatement = null;
                // In the private case the database object is taken only after the relations are
                // removed. A failure in removeRelations leaves database null, so there is nothing
                // to roll back or free here.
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
                    throw new AesopCollectionException(4, 
                            dbe.getMessage(), dbe);
                } catch(SQLException sqe)
                {
                    if(database != null)
                        database.rollback();
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "deleteCollection()" + ":Exception:" + sqe.getMessage(), 0);
                    throw new AesopCollectionException(4, 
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
                throw new AesopCollectionException( 6,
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
                    // Users, lists, groups and GDMs that cannot be resolved are skipped silently.
                    // A blind address that fails to build aborts the whole read with that entity's
                    // error code.
                    switch(type)
                    {
                        /* Users */
                        case 1:
                        case 2:
                        {                    
                            // Types 1 and 2 are both resolved through UserHelper.getUser by id
                            // alone.
                            tempBase = UserHelper.getUser(id);
                            /* Add it to the members list */
                            if(tempBase != null)
                                members.add(tempBase);
                            break;
                        }
                        /* Public and private lists */
                        case 16:
                        case 32:
                        {
                            /* Get the collection by its serial id */
                            AesopCollection collection = getCollectionBySerialId(type, id);
                            if(collection != null)
                                members.add(collection);
                            break;
                        }
                        /* Group */
                        case 8:
                        {
                            // Groups and GDMs share one lookup, and the row's own type tells them
                            // apart.
                            tempBase = getGroupWithAttributes(id, type);
                            if(tempBase != null)
                                members.add(tempBase);
                            break;
                        }
                        /* GDM */
                        case 64:
                        {
                            tempBase = getGroupWithAttributes(id, type);
                            if(tempBase != null)
                                members.add(tempBase); 
                            break;
                        }
                        /* Blind address */
                        case 128:
                            try
                            {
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
                        case 1024:
                        {
                            // A remote user is added with an empty common name. If setting it
                            // fails, the member is left out and the failure is only traced.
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
                        // Any unrecognised member type aborts the read with code 6, and the
                        // members gathered so far are discarded.
                        default:
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + "getMembers(query)" + ":Exception:" + 
                                   "Invalid collection type", 0);                                                                          
                                throw new AesopCollectionException(6,
                                                                   "Invalid collection type");
                        }
                    }                        
                } while(rs.next());
            }
            
        } catch (DBException dbe)
        {
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "getMembers(query)" + ":Exception:" + dbe.getMessage(), 0);                                                                                        
            throw new AesopCollectionException( 4, 
                                                dbe.getMessage(),
                                                dbe);
        } catch (SQLException sqe)
        {
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "getMembers(query)" + ":Exception:" + sqe.getMessage(), 0);                                                            
            throw new AesopCollectionException( 4, 
                                                sqe.getMessage(),
                                                sqe);
                        
        } finally
        {
            // Only the database object is released here. The result set is left to it.
            if(database != null)
                Database.freeObject(database);
        }
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "getMembers(query)", 0);            
        return members;
    }
        
    /**
     * Adds members to a public (16) or private (32) list. Groups and GDMs are rejected with code
     * 8, and other types with code 6.
     */
    protected static void addMembers(int collectionType, String collectionId, ArrayList members) throws AesopCollectionException
    {
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + "addMembers()", 0);
        String query = "";
        
        switch(collectionType)
        {
            case 64:
            case 8:
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Cannot add members to group or GDM", 0);                        
                throw new AesopCollectionException( 8,
                        "Cannot add members to group or GDM");
                }
            case 16:
            case 32:
            {
                ArrayList memberIds = new ArrayList();
                // Every member is checked before anything is written, so a missing user, group or
                // GDM throws code 2 with no rows inserted. Members of any other type (lists, blind
                // addresses, remote users) pass without an existence check.
                for(int i = 0; i< members.size(); i++)
                {
                    /* Check that the member exists */
                    AesopEntity temp = (AesopEntity)members.get(i);
                    /* Check for the type */
                    if(temp.getType() == 1)
                    {
                        // The extra arguments to getUsers are passed through unchanged. An empty
                        // or null result counts as not found.
                        ArrayList foundUsers = UserHelper.getUsers( 1,
                                temp.getId(), 0, 4);
                        if( (foundUsers == null) || (foundUsers.size() == 0) )
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Entity " + temp.getId() + "not found", 0);
                            throw new AesopCollectionException( 2, 
                            "Entity " + temp.getId() + " not found");
                        }                            
                    }
                    else if(temp.getType() == 2)
                    {
                        ArrayList foundUsers = UserHelper.getUsers( 2,
                                temp.getId(), 0, 4);
                       if( (foundUsers == null) || (foundUsers.size() == 0) )
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Entity " + temp.getId() + "not found", 0);
                            throw new AesopCollectionException( 2, 
                                    "Entity " + temp.getId() + " not found");
                        }                            
                    }
                    else if( (temp.getType() == 8) ||
                             (temp.getType() == 64) )
                    {
                        // Groups and GDMs are both looked up as type 8 by id. A member claiming
                        // type 64 must also pass isGDM, otherwise it is reported as not found.
                        ArrayList foundGroup = getMatchingGroups(   8,
                                "id",
                                temp.getId(),
                                4);
                        if( (foundGroup == null) || (foundGroup.size() == 0) )
                        {
                            if(atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Entity " + temp.getId() + "not found", 0);                        
                            throw new AesopCollectionException( 2,
                                    "Entity " + temp.getId() + " not found");
                        }
                        if(temp.getType() == 64)
                        {
                            if(!isGDM(temp.getId()))
                            {
                                if(atraceLog.if_trace(traceHandle, T_DBG))
                                    atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + "Entity " + temp.getId() + "not found", 0);                                                            
                                throw new AesopCollectionException( 2,
                                        "Entity " + temp.getId() + " not found");
                            }
                        }
                    }
                    String memberId= "";
                    if (temp.getType() == 16 || 
                        temp.getType() == 32)
                    {
                        // Lists are stored by their serial id, not their id. getMembers reads them
                        // back through getCollectionBySerialId, so the two must stay in step.
                        memberId = String.valueOf(((AesopList)temp).getSerialId());
                    }
                    else
                    {
                       memberId = temp.getId();
                    }
                    memberIds.add(memberId);
                }
                /* Forms the query for the members */
                if(collectionType == 16)
                {
                    // Public relations take a fourth column fixed at 1, while private relations
                    // have only three columns. The member type is bound as its decimal string.
                    query = "INSERT INTO public_relation VALUES (?, ?, ?, 1);";
                }
                else
                {
                    query = "INSERT INTO private_relation VALUES (?, ?, ?);";
                }
                /* Do the INSERT on the database */
                DBHandle dbHandle = DBRegister.getDBHandle();
                /* Get the connection */
                Database database = null;
                PreparedStatement preparedStatement = null;
                // All inserts run in one transaction, and the commit only follows the last one. An
                // empty members list prepares the statement, inserts nothing and still commits.
                try{
                    database = Database.getObject(dbHandle);
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Query:" + query, 0);                                    
                    // The statement is prepared once and reused for every member, with all three
                    // parameters rebound each time.
                    preparedStatement = database.getDBConnection().prepareStatement(query);
                    for(int i = 0; i < members.size(); i++)
                    {
                        AesopEntity temp = (AesopEntity)members.get(i);
                        preparedStatement.setObject(1, collectionId, Types.OTHER);
                        // Members are bound by position, so memberIds must stay index-aligned with
                        // members. Both lists are built by the same loop over the same ArrayList.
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
                       (sqe.getMessage().indexOf("duplicate key violates unique constraint") == -1))
                    {
                        throw new AesopCollectionException( 1,
                                sqe.getMessage());
                    }
                } catch( DBException dbe)
                {
                    if(database != null)
                        database.rollback();
                    if(atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "addMembers()" + ":Exception:" + dbe.getMessage(), 0);                    
                    /* Duplicate members are ignored */
                    if(dbe.getMessage().indexOf("duplicate key violates unique constraint") == -1)
                    {
                        throw new AesopCollectionException( 1,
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
                throw new AesopCollectionException( 6,
                        "Invalid collection type");
            }
        }
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "addMembers()", 0);    
    }
    
}
