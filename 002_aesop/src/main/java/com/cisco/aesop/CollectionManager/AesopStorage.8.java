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
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AesopStorage
    implements AesopConstants, AesopError
{

    // Collects the members of a distribution list whose column matches the given value
    protected static ArrayList getMatchingMembers(int parentType, String parentId, String search, String column, String value, int searchType)
        throws AesopCollectionException
    {
        // The trace guard keeps the log string from being built when this level is off.
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, (new StringBuilder()).append("Entering ").append(getString()).append("getMatchingMembers()").toString(), 0);
        ArrayList result = new ArrayList();
        DBHandle dbh = DBRegister.getDBHandle();
        Database dbo = null;
        String searchString = null;
        if(atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers():").append("Getting matching members for list ").append(parentType).append(":").append(parentId).toString(), 0);
        ArrayList memberList = null;
        // A leading digit means parentId is looked up as a number, otherwise as an id. An empty
        // parentId throws StringIndexOutOfBoundsException here, before any lookup.
        if(Character.isDigit(parentId.charAt(0)))
            memberList = getCollectionByNumber(parentId, parentType, search, 4);
        else
            memberList = getCollectionById(parentId, parentType, search, 4);
        if(memberList != null && memberList.size() > 0)
        {
            // The serial id of the first matching list becomes the relation id in every query
            // below.
            int parentSerial = ((AesopList)memberList.get(0)).getSerialId();
            // The pattern uses the same search type that later selects startsWith or equals for
            // local users and groups.
            searchString = getPGSearchString(searchType, value);
            // Backslash and quote characters are doubled so the value stays inside the SQL literal
            if(searchString != null)
                searchString = quoteLiteral(searchString);
            // The column name goes into every query unquoted, so it must pass isColumnName first.
            // This check runs before a Database object is borrowed, so a bad column throws code
            // 155 without taking a connection. An invalid searchType has already thrown from
            // getPGSearchString at this point.
            if(!isColumnName(column))
                throw new AesopCollectionException(155, (new StringBuilder()).append("Invalid search column ").append(column).toString());
            String relationTable = null;
            // Only parent types 32 (private) and 16 (public) select a relation table.
            if(parentType == 32)
                relationTable = "private_relation";
            else
            if(parentType == 16)
                relationTable = "public_relation";
            try
            {
                dbo = Database.getObject(dbh);
                ResultSet rs = null;
                // Private lists also return their owner column. The public-list query below has no
                // owner.
                String selQuery = (new StringBuilder()).append("SELECT primaryExtension, private_dist_list.id, listname, ").append("description").append(", owner ").append(" FROM private_dist_list, ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(32).append(" AND ").append(relationTable).append(".").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_id").append(" = ").append("private_dist_list").append(".").append("id").toString();
                selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append(column).append(" LIKE ").append("'").append(searchString).append("'").toString();
                // For public parents only rows with relationship 1 are members. Every query below
                // repeats this filter for type 16.
                if(parentType == 16)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(1).toString();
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
                selQuery = (new StringBuilder()).append("SELECT primaryExtension, ").append("public_dist_list").append(".").append("id").append(", listname, ").append("description").append("  FROM ").append("public_dist_list").append(", ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(16).append(" AND ").append(relationTable).append(".").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_id").append(" = ").append("public_dist_list").append(".").append("id").toString();
                selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append(column).append(" LIKE ").append("'").append(searchString).append("'").toString();
                if(parentType == 16)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(1).toString();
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
                // Both branches build the same base query; only the LIKE filter added below
                // depends on the column.
                if(column.equals("primaryExtension"))
                    selQuery = (new StringBuilder()).append("SELECT uid ").append(" FROM ").append("users").append(", ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(2).append(" AND ").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_id").append(" = ").append("uid").toString();
                else
                    selQuery = (new StringBuilder()).append("SELECT uid ").append(" FROM ").append("users").append(", ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(2).append(" AND ").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_id").append(" = ").append("uid").toString();
                // For primaryExtension, the pattern is matched against locationid concatenated
                // with primaryextension, not against primaryextension alone.
                if(column.equals("primaryExtension"))
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("locationid").append(" || ").append("primaryextension").append(" LIKE ").append("'").append(searchString).append("'").toString();
                else
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append(column).append(" LIKE ").append("'").append(searchString).append("'").toString();
                if(parentType == 16)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(1).toString();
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
                selQuery = (new StringBuilder()).append("SELECT ").append("entity_id").append(" FROM ").append(relationTable).append(" WHERE ").append("id").append(" = ").append(parentSerial).append(" AND ").append("entity_type").append(" = ").append(1).toString();
                if(parentType == 16)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(1).toString();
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
                    // Local users (entity_type 1) are not filtered in SQL. They are filtered here
                    // against the raw value, not the wildcard pattern. Only searchType 1
                    // (startsWith) and 4 (equals) on keypadMapping or primaryExtension can add a
                    // user; any other combination adds nothing.
                    if(e != null)
                    {
                        if(searchType == 1)
                        {
                            if(column.equals("keypadMapping"))
                            {
                                if(((LocalUser)e).getKeyPadMapping().startsWith(value))
                                    result.add(e);
                            } else
                            if(column.equals("primaryExtension"))
                            {
                                if(((LocalUser)e).getPrimaryExtension().startsWith(value))
                                    result.add(e);
                            }
                        } else
                        if(searchType == 4)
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
                // Blind addresses (128) and external numbers (1024, below) are matched by applying
                // the LIKE pattern to entity_id itself, not to the requested column.
                selQuery = (new StringBuilder()).append("SELECT ").append("entity_id").append(" FROM ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(128).append(" AND ").append("entity_id").append(" LIKE ").append("'").append(searchString).append("'").append(" AND ").append("id").append(" = ").append(parentSerial).toString();
                if(parentType == 16)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(1).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                AesopBlindAddress addr = null;
                // One blind address that fails to build aborts the whole search with code 1.
                // External numbers below are handled differently: a failing row is only traced and
                // skipped.
                try
                {
                    // addr is reset after each row, so a failed constructor call cannot leave the
                    // previous row's object in place.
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
                    throw new AesopCollectionException(1, "Error in creating blind address object", entityException);
                }
                rs.close();
                rs = null;
                selQuery = (new StringBuilder()).append("SELECT ").append("entity_id").append(" FROM ").append(relationTable).append(" WHERE ").append("entity_type").append(" = ").append(1024).append(" AND ").append("entity_id").append(" LIKE ").append("'").append(searchString).append("'").append(" AND ").append("id").append(" = ").append(parentSerial).toString();
                if(parentType == 16)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(1).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                ExternalUser externalUser = null;
                while(rs.next())
                {
                    // The try sits inside the loop, so one bad number does not stop the remaining
                    // rows.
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
                selQuery = (new StringBuilder()).append("SELECT ").append("entity_id").append(", ").append("entity_type").append(" FROM ").append(relationTable).append(" WHERE ").append("id").append(" = ").append(parentSerial).append(" AND (").append("entity_type").append(" = ").append(8).append(" OR ").append("entity_type").append(" = ").append(64).append(")").toString();
                if(parentType == 16)
                    selQuery = (new StringBuilder()).append(selQuery).append(" AND ").append("relationship").append(" = ").append(1).toString();
                selQuery = (new StringBuilder()).append(selQuery).append(";").toString();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Query:").append(selQuery).toString(), 0);
                rs = dbo.query(selQuery);
                ArrayList groupList = null;
                while(rs.next()) 
                {
                    int groupType = rs.getInt("entity_type");
                    // Groups (8) and GDMs (64) are loaded one at a time. Type 8 is cast to
                    // AesopGroup and anything else to AesopGDM, so only these two types may reach
                    // the cast. Only the first element of each loaded collection is tested and
                    // added.
                    groupList = getCollectionById(rs.getString("entity_id"), groupType, "", 4);
                    if(groupList != null && groupList.size() > 0)
                    {
                        if(searchType == 1)
                        {
                            if(column.equals("keypadMapping"))
                                if(groupType == 8)
                                {
                                    if(((AesopGroup)groupList.get(0)).getKeypadMapping().startsWith(value))
                                        result.add(groupList.get(0));
                                } else
                                {
                                    if(((AesopGDM)groupList.get(0)).getKeypadMapping().startsWith(value))
                                        result.add(groupList.get(0));
                                }
                        } else
                        if(searchType == 4 && column.equals("primaryExtension") && ((AesopEntity)groupList.get(0)).getPrimaryExtension().equals(value))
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
                // Database and SQL failures both surface as code 4, with the cause attached.
                throw new AesopCollectionException(4, "Database error", e);
            }
            catch(SQLException e)
            {
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Exception:SQL Error").toString(), 0);
                throw new AesopCollectionException(4, "SQL error", e);
            }
            finally
            {
                // Returns the Database object on every exit path, including the exceptions thrown
                // above.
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
            // A null or empty lookup result means the parent list does not exist, reported as code
            // 10.
            if(atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("getMatchingMembers()").append(":Exception:List not found").toString(), 0);
            throw new AesopCollectionException(10, "List not found");
        }
    }

    /**
     * Same mapping as getPGSearchString but with * as the wildcard. Type 3 with "12" gives "*12*".
     */
    private static String getPerlSearchString(int search, String searchString)
        throws AesopCollectionException
    {
        switch(search)
        {
        case 1:
            searchString = (new StringBuilder()).append(searchString).append("*").toString();
            break;

        case 2:
            searchString = (new StringBuilder()).append("*").append(searchString).toString();
            break;

        case 3:
            searchString = (new StringBuilder()).append("*").append(searchString).append("*").toString();
            break;

        case 4:
            break;

        default:
            throw new AesopCollectionException(155, (new StringBuilder()).append("Invalid search type ").append(search).toString());
        }
        return searchString;
    }

    /**
     * Turns a search type into a SQL LIKE pattern. With "12", type 1 gives "12%", type 2 gives
     * "%12", type 3 gives "%12%" and type 4 leaves it as "12". Any other type throws code 155.
     */
    private static String getPGSearchString(int search, String searchString)
        throws AesopCollectionException
    {
        switch(search)
        {
        case 1:
            searchString = (new StringBuilder()).append(searchString).append("%").toString();
            break;

        case 2:
            searchString = (new StringBuilder()).append("%").append(searchString).toString();
            break;

        case 3:
            searchString = (new StringBuilder()).append("%").append(searchString).append("%").toString();
            break;

        case 4:
            break;

        default:
            throw new AesopCollectionException(155, (new StringBuilder()).append("Invalid search type ").append(search).toString());
        }
        return searchString;
    }

    /**
     * Deletes every membership of the entity in both public and private relation tables. For type
     * 1, it also deletes the private lists that entity owns. All deletes share one commit.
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
            if(type == 1)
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
            if(dbo != null)
            {
                // Rolls back all deletes made so far, so no table is left partly cleaned before
                // code 4 is thrown.
                dbo.rollback();
                if(atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, (new StringBuilder()).append(getString()).append("removeRelations()").append(":Exception:Database Error").toString(), 0);
                throw new AesopCollectionException(4, "Database Error", e);
            }
        }
        finally
        {
            if(dbo != null)
                Database.freeObject(dbo);
        }
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, (new StringBuilder()).append("Exiting ").append(getString()).append("removeRelations()").toString(), 0);
    }

    private static String getString()
    {
        return "AesopStorage::";
    }

    /**
     * Doubles each backslash and each single quote so the text stays inside a '...' SQL literal.
     * For example, O'Ne\x becomes O''Ne\\x. The % and _ characters are left alone, so they still
     * act as LIKE wildcards.
     */
    private static String quoteLiteral(String s)
    {
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Accepts only letters, digits, '_' and '.', so "private_dist_list.id" passes while "a b" or
     * "x;" fail. Null or empty names fail. Character.isLetterOrDigit also accepts non-ASCII
     * letters.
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

    /**
     * A null session is ignored. A sysdbException from relse is rethrown as code 1 carrying only
     * its message.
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
            throw new AesopCollectionException(1, e.getMessage());
        }
    }

    private static int T_DBG;
    private static int T_XDBG;
    private static int traceHandle;

    /**
     * The trace handle is looked up once, when the class loads. Level 1 (T_DBG) is used for most
     * messages and level 2 (T_XDBG) for extra detail.
     */
    static 
    {
        T_DBG = 1;
        T_XDBG = 2;
        traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_STORAGE);
    }
}
