package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.DBException;
import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.DBRegister;
import com.cisco.aesop.entity.user.UserHelper;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

// Looks up and collects Aesop lists and groups from storage, with tracing around each lookup.
// Collection types: 8 = group, 64 = gdm, 16 = public list, 32 = private list.
public class AesopStorage  implements AesopConstants, AesopError {

    /**
     * Trace levels: T_DBG covers entry, exit, queries and errors. T_XDBG covers per-row and
     * per-branch detail, which can be frequent.
     */
    private static int T_DBG		= 1;
    private static int T_XDBG		= 2;
    private static int traceHandle;


    static { 
        // Runs once at class load. Every method traces through this handle, so it must be set
        // before any static method is called.
        traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_STORAGE);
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

        // The if_trace guard keeps the strings from being built when tracing is off.
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering "  + getString() +
                "getCollectionByName()", 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByName():" + "name:" + name, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getCollectionByName():" + "searchType:" + searchType, 0);
        }

        ArrayList result;
        // Groups and gdms (8, 64) are matched on commonName, but lists (16, 32) are matched on the
        // id column with the given name. listOwner is passed only on the list path.
        switch (entityType) {
            case 8:
            case 64:
                result = getMatchingGroups(entityType, "commonName",
                                         name, searchType);
                break;
            case 16:
            case 32:
                result = getMatchingLists(entityType, "id", name, listOwner, 
                                        searchType);
                break;
            // Any type outside 8, 16, 32 and 64 throws code 6 before any lookup runs.
            default: 
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByName()" + ":" +
                    "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(6,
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
        // The description column has the same name for groups and lists. Only the list path takes
        // listOwner.
        switch (entityType) {
            case 8:
            case 64:
                result = getMatchingGroups(entityType, "description", description,
                                         searchType);
                break;
            case 16:
            case 32:
                result = getMatchingLists(entityType, "description", description, 
                                        listOwner, searchType);
                break;
            default: 
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByDescription()" + ":" +
                    "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(6,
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
        // The number is matched on primaryExtension for both groups and lists, and is passed on as
        // a String.
        switch (entityType) {
            case 8:
            case 64:
                result = getMatchingGroups(entityType, "primaryExtension", number,
                                         searchType);
                break;
            case 16:
            case 32:
                result = getMatchingLists(entityType, "primaryExtension", number, 
                                        listOwner, searchType);
                break;
            default: 
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByNumber()" + ":" +
                    "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(6,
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

        // Filled row by row, and returned empty when the query matches nothing.
        ArrayList lists = new ArrayList();

        // Listing by type is allowed only for public (16) and private (32) lists. Groups and gdms
        // throw code 8, and any other value throws code 6, all before a database handle is taken.
        switch (entityType) {
            case 16:
            case 32:
                break;
            case 8:
            case 64:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByType()" + ":" +
                        "Exception:" + "Get collection by type is not " +
			"supported for groups and gdms", 0);
                throw new AesopCollectionException(8,
                                    "Get collection by type is not " +
				    "supported for groups and gdms");
            default:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByType()" + ":" +
                        "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(6,
                                         "Invalid collection type");
        }

        String sql = "SELECT * FROM ";
        // Only 16 and 32 reach this point, so anything other than 32 here means a public list.
        if (entityType == 32) {
            sql +=  "private_dist_list";
        } else {
            sql +=  "public_dist_list";
        }

	if (lComparator != null)
	   sql = sql + " " + getSortOrder(lComparator);

        sql += ";";

        // The handle is fetched outside the try, and only the Database object taken from it is
        // released in finally.
        DBHandle handle = DBRegister.getDBHandle();
        Database database = null;

        try {
            database = Database.getObject(handle);

            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByType()" + ":" +
                    "Query:" + sql, 0);

            ResultSet rs = database.query(sql);

            // first() is false on an empty result, so the caller gets an empty list, never null.
            // The do/while reads the row first() moved to before next() advances, so the first row
            // is not skipped.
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
                    // Only 16 and 32 get past the switch, so the else branch always builds a
                    // private list. Public rows go through getPublicList, while private rows are
                    // built directly and also carry the owner column.
                    if (entityType == 16) {
                        list = getPublicList(
                                               rs.getString("listName"),
					       rs.getInt("id"),
                                               rs.getString("primaryExtension"),
                                               rs.getString("description"));
                    } else {
                        // No column is read for the fourth argument; a private list is always
                        // built with an empty string there.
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

            // Closed only on the normal path, after all rows are copied into lists.
            rs.close();
        } catch (DBException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByType()" + ":" +
                    "Exception:" + "Database Error", 0);
            throw new AesopCollectionException(4,
                                               "Database error", x);
        } catch (SQLException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByType()" + ":" +
                    "Exception:" + "Database Error", 0);
            throw new AesopCollectionException(4,
                                               "SQL error", x);
        } finally {
            // getObject may throw before database is assigned, so the null check keeps the finally
            // block from releasing an object never obtained. Every path that did obtain one
            // releases it here, on error as well.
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

        // Same gate as getCollectionByType: owner search is for lists only. Groups and gdms get
        // code 8, unknown types code 6.
        switch (entityType) {
            case 16:
            case 32:
                break;
            case 8:
            case 64:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByOwner()" + ":" +
                        "Exception:" + "Get collection by owner is not supported" +
			" for groups and gdms", 0);
                throw new AesopCollectionException(8,
                                            "Get collection by owner is not " +
				                "supported for groups and gdms");
            default:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByOwner()" + ":" +
                        "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(6,
                                         "Invalid collection type");
        }

        // Single quotes are doubled so the owner stays inside its SQL literal.
        String sqlOwner = owner == null ? null : owner.replace("'", "''");

        String sql = "SELECT * FROM ";
        if (entityType == 32) {
            // Private lists keep their owner in a column of their own, so no relation table is
            // joined. A null owner is concatenated as the text null and matches only an owner
            // stored under that name.
            sql +=  "private_dist_list where owner = " + "'" + sqlOwner + "'";
        } else {
            String entityId = sqlOwner;
            // The entity_type written into public_relation: it stays 1 when the owner is a user
            // and becomes 8 when the owner is a group.
            int entityType1 = 1;
            // Only the public branch checks who the owner is. A name that is not a user must be an
            // existing group (type 8), or code 2 is thrown before any query runs. The lookups get
            // the raw owner, while the SQL gets the quote-doubled form.
            if (UserHelper.getUser(owner) == null) {
                if (getGroupWithAttributes(owner, 8) == null) { 
                    if (atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + 
                            "getCollectionByOwner()" + ":" +
                            "Exception:" + "No such user or group on this system", 0);
                    throw new AesopCollectionException(2,
				       "No such user or group on this system");
                }
                entityId = sqlOwner;
                entityType1 = 8;
            }
            // Relationship 2 selects owner links in public_relation, while getCollectionByMember
            // uses 1 for member links. Changing either value changes which lists come back.
            sql +=  "public_dist_list, public_relation WHERE " + 
                    "public_relation.entity_id = " + "'" + entityId + "'" +
                    " AND public_relation.entity_type = " + entityType1 + 
                    " AND public_relation.relationship = " + 2 + 
                    " AND public_dist_list.id = public_relation.id";
        }

	// The sort clause must go after the WHERE clause and before the closing semicolon, so it is
	// appended here and the terminator after it.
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
                    if (entityType == 16) {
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
            throw new AesopCollectionException(4,
                                               "Database error", x);
        } catch (SQLException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByOwner()" + ":" +
                    "Exception:" + "Database Error", 0);
            throw new AesopCollectionException(4,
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

        // Same gate as the other list-only queries. Groups and gdms get code 8, unknown types code
        // 6.
        switch (entityType) {
            case 16:
            case 32:
                break;
            case 8:
            case 64:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByMember()" + ":" +
                        "Exception:" + "Get collection by member is not " +
			"supported for groups and gdms", 0);
                throw new AesopCollectionException(8,
                                            "Get collection by member is not " +
				            "supported for groups and gdms");
            default:
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByMember()" + ":" +
                        "Exception:" + "Invalid collection type", 0);
                throw new AesopCollectionException(6,
                                         "Invalid collection type");
        }

        // Single quotes are doubled so the member stays inside its SQL literal.
        String sqlMember = member == null ? null : member.replace("'", "''");

        String sql = "SELECT * FROM ";
        if (entityType == 32) {
            // Private membership joins private_relation on the list id. That table has no
            // relationship column in this query, so only entity id and type are matched.
            sql +=  "private_dist_list, private_relation WHERE " +
                    "private_relation.entity_id = " + "'" + sqlMember + "'" +
                    " AND private_relation.entity_type = " + memberType +
		    " AND private_dist_list.id = private_relation.id";
        } else {
            // Public membership goes through public_relation with relationship 1. memberType is an
            // int, so it is written into the SQL unquoted.
            sql +=  "public_dist_list, public_relation WHERE " +
                    "public_relation.entity_id = " + "'" + sqlMember + "'" +
                    " AND public_relation.entity_type = " + memberType +
		    " AND public_relation.relationship = " + 1 +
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
                    if (entityType == 16) {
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
            throw new AesopCollectionException(4,
                                               "Database error", x);
        } catch (SQLException x) {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getCollectionByMember()" + ":" +
                    "Exception:" + "SQL Error", 0);
            throw new AesopCollectionException(4,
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
        // keypadMapping is the column searched for both kinds. Each branch logs at the finer
        // T_XDBG level which kind it is searching.
        switch (entityType) {
            case 8:
            case 64:
                if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString() + 
                        "getCollectionByKeypadMapping():" +
                        "Searching for matching groups and gdms", 0);
                result = getMatchingGroups(entityType, "keypadMapping",
                                         keypadMapping, searchType);
                break;
            case 16:
            case 32:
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
                throw new AesopCollectionException(6,
                                         "Invalid collection type");
    
        }
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                "getCollectionByKeypadMapping()", 0);

        return result;
    }

}
