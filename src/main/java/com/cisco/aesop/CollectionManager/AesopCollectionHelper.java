/*
 * Creates, deletes and searches stored collections of four kinds (public lists, private lists,
 * groups and GDMs) through static methods that check input and system limits and then hand the
 * reads and writes to AesopStorage. Creation checks the list number, the id and the limits for
 * each kind before any row is added. Only then does it build the AesopPublicList or
 * AesopPrivateList object and attach members and owners to it. Each search walks a type bitmask in
 * a fixed order (private, public, group, GDM) and joins the storage results. All methods share one
 * trace handle, and each trace call is guarded by a level check.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityUtils;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement.util.QueryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Helper for creating, looking up and deleting collections
 * (public lists, private lists, groups and GDMs).
 *
 */

public final class AesopCollectionHelper implements
        AesopConstants,
        AesopError
{
    /**
     * Trace level for entry, exit and error messages. Each such log_str call is guarded by
     * atraceLog.if_trace with this level, so the message string is only built when the level is
     * on.
     */
    private static int T_DBG = 1;
    /**
     * Higher trace level for detail messages such as generated ids, limits read from configuration
     * and counts found. create and the private helpers use it for their entry traces, while the
     * public search methods use T_DBG.
     */
    private static int T_XDBG = 2;
    /**
     * Looked up once when the class loads and then shared by every static method here, so all log
     * output from this helper goes to the same handle.
     */
    private static int traceHandle = atraceLog.sysdb_lkup(
                                            T_ENTITYMANAGER,
                                            T_COLL_HELPER);
                    

    /**
     * Create a collection with the given id and type.
     *
     * @param id id of the entity.
     * @param type type of the entity.
     * @return AesopCollection
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static AesopCollection create(
                                    String id,
                                    int type)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException,
            BadSyntaxException
    {
        // The message is concatenated only when the detail level is enabled. This keeps string
        // building off the normal path, and every other trace in this class follows the same
        // pattern.
        if (atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                               + "create() for "
                                               + id, 0);

        // A null id is refused here, before the type is looked at, so this overload never reaches
        // autoGenerateName. The five-argument overload behaves differently: it generates a name
        // for a null or empty id.
        if (null == id)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "create():Exception:"
                                  + "ID required for creation", 0);
            throw new AesopCollectionException (18,
                                                 "ID required for creation.");
        }
        
        // Null attributes leave no primaryExtension to read. For PUBLIC_LIST, the chain through
        // the three- and five-argument overloads therefore ends in the list-number exception with
        // code 28. For PRIVATE_LIST, the three-argument overload throws before that point.
        return create(id, type, null /* attributes */);
    }
    
    /**
     * Create a collection with the given id, type and attributes.
     *
     * @param id id of the entity.
     * @param type type of the entity.
     * @param attributes all attributes to be set
     * @return AesopCollection
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static AesopCollection create(
                                    String id,
                                    int type,
                                    HashMap attributes)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException,
            BadSyntaxException
    {
        // A null id is not rejected in this overload. It is forwarded, and the five-argument
        // overload replaces it with a generated name.
        if (atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                  + "create(id, type, attributes) for "
                                  + id, 0);
        
        // Only public lists can go on from this overload. It takes no owners, so every other type
        // ends in an exception here.
        switch (type)
        {
            case PUBLIC_LIST:
            {
                // Null updateKeys and owners make the five-argument create skip both
                // relationship-limit checks and attach no members or owners. The public-list count
                // limit and the list-number checks still apply.
                return create(id, type, attributes, null /* updateKeys */, null /* owners */);
            }
            // A private list needs an owner entity, and this overload has no way to receive one,
            // so this case throws every time.
            case PRIVATE_LIST:
            {
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString()
                                      + "create():Exception:"
                                      + "Owner required for creation", 0);
                throw new AesopCollectionException (17,
                                                    "Owner required for creation.");
            }
            default:
            {
                // Groups, GDMs and any other type cannot be created through this helper. The
                // exception carries code 1.
                throw new AesopUnsupportedOpException(1);
            }
        }
    }

    /**
     * Create a public/private collection with the given id, type and attributes.
     *
     * @param id id of the entity; generated when null or empty.
     * @param type type of the entity.
     * @param attributes all attributes to be set
     * @param updateKeys members to be added to the collection
     * @param owners list of AesopEntity objects that own this list. For the private list case
     *               the first entry must be a local user
     * @return AesopCollection
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static AesopCollection create(
                                    String id,
                                    int type,
                                    HashMap attributes,
                                    ArrayList updateKeys,
                                    ArrayList owners)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException,
            BadSyntaxException
    {
        if (atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                  + "create() (with all params) for "
                                  + id, 0);
        // listNumber and description come only from the attributes map, under the keys
        // "primaryExtension" and "description". Both stay null when attributes is null or lacks
        // the key. A non-String value under either key makes the cast throw ClassCastException.
        String listNumber = null;
        String description = null;
         if (attributes != null)
        {
            listNumber = (String)attributes.get("primaryExtension");
            description = (String)attributes.get("description");
        }
        // This check runs before the type switch. A missing number is therefore reported for every
        // type, including unsupported ones. For example, GROUP with no primaryExtension throws
        // code 28 here, not AesopUnsupportedOpException.
        if (null == listNumber)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "create():Exception:"
                                  + "List number required for creation", 0);
            throw new AesopCollectionException (28,
                                                "List number required for creation.");
        }

        // This is a string comparison, so only the exact text "0" is caught here. For private
        // lists the number is parsed later and checked against its upper bound.
        if (listNumber.equals("0"))
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, getString() +
				                "create():Exception:" +
						"Invalid list number", 0);
            throw new AesopCollectionException(INVALID_LIST_NUMBER,
                                               "Invalid list number " + listNumber); 
        }

        // Both supported branches run every limit check first and call AesopStorage.add only after
        // all of them pass. A refused request therefore leaves storage unchanged. Members and
        // owners are attached only after the row exists.
        switch (type)
        {
            case PUBLIC_LIST:
            {
                // A null or empty id is replaced by a generated name; a supplied id is used
                // exactly as given.
                if (null == id || id.equals(""))
                {
                    if (null == listNumber)
                    {
                        if (atraceLog.if_trace(traceHandle, T_DBG))
                            atraceLog.log_str(traceHandle, getString()
                                              + "create():Exception:"
                                              + "ID required for creation", 0);
                        throw new AesopCollectionException (18,
                            "ID required for creation.");
                    }
                    
                    // The generated form is "Pub" followed by System.currentTimeMillis(). For
                    // example, a clock reading of 123456789 ms gives "Pub123456789".
                    id = autoGenerateName(type);
                    if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString()
                                              + "create():Generated id:"
                                              + id, 0);
                }

                // check if database has reached limit.
                int publicCollectionCount =
                    AesopStorage.getSystemCollectionCount(type);
                
                // The ceiling is fetched through AesopEntityUtils on every create call rather than
                // cached here, so a configuration change takes effect on the next creation.
                int maxLists = getMaxPublicLists();
                        
                // Refuses when the stored count already equals or exceeds the maximum. With
                // maxLists 100, a count of 99 lets this list become the 100th, while a count of
                // 100 throws. The message text reports maxLists - 1, that is 99.
                if (publicCollectionCount >= maxLists)
                {
                    if (atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString()
                                          + "create():Exception:"
                                          + "Maximum limit (=" + 
                                          (maxLists-1) +
                                          ") for public lists "
                                          + "on the system reached", 0);
                    throw new AesopCollectionException (19,
                                                        "Maximum limit (=" + 
                                                            (maxLists-1) + ")" +
                                                        " for public lists "
                                                        + "on the system reached");
                }

                // The member limit is only checked when there is at least one member to add. Null
                // or empty updateKeys skip the storage count query entirely.
                if (null != updateKeys)
                {
                    int noOfUsers = updateKeys.size();
                    if (noOfUsers > 0)
                    {
                        // check if number of users passed as input + current
                        // number of users in E-DB has reached limit of max users/public
                        // collection.
                        int currentCount =
                            AesopStorage.getSystemMemberRelationshipCount(type);
                        
                        // The ceiling comes from sysdb configuration and falls back to 500 when it
                        // cannot be read, so it is never zero from a read failure.
                        int maxGeneralRelations = getMaxMemberRelations();
                        
                        if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle,
                            getString() + "create():Max members allowed: " + maxGeneralRelations
                                + " Members configured: " + currentCount, 0);
                        
                        // The count is system-wide across all public lists, not per list, and
                        // reaching the limit exactly is allowed. With a maximum of 500 and 480
                        // relations stored, adding 20 gives 500 and passes, while adding 21 gives
                        // 501 and throws.
                        if ((noOfUsers + currentCount) > maxGeneralRelations)
                        {
                            if (atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString()
                                      + "create():Exception:"
                                      + "Limit exceeded for max member relationships "
                                      + "for public lists on the system", 0);
                            // Thrown before AesopStorage.add, so no list row is created when its
                            // members would push the system over the limit.
                            throw new AesopCollectionException (12,
                                                                "Limit exceeded for max member relationships "
                                                                    + "for public lists on the system");
                        }
                    }
                }

                // Same pattern for owners, but with a fixed ceiling of 50 owner relationships as
                // counted by AesopStorage for this collection type.
                if (null != owners)
                {
                    int noOfOwners = owners.size();
                    if (noOfOwners > 0)
                    {
                        // check if number of owners passed as input + current
                        // number of owners in E-DB has reached limit of max owners/public
                        // collection.
                        int currentOwnerCount =
                            AesopStorage.getSystemOwnerRelationshipCount(type);
                        if (atraceLog.if_trace(traceHandle, T_XDBG))
                            atraceLog.log_str(traceHandle, getString() 
                                                         + "create():number of owners: "
                                                          + currentOwnerCount, 0);
                        // For example, 45 existing owner relationships plus 5 new ones make 50 and
                        // pass; plus 6 makes 51 and throws.
                        if ((noOfOwners + currentOwnerCount) >
                            50)
                        {
                            if (atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString()
                                      + "create():Exception:"
                                      + "Limit exceeded for max owner relationships "
                                      + "for public lists on the system", 0);
                            throw new AesopCollectionException (14,
                                                                "Limit exceeded for max owner relationships "
                                                                    + "for public lists on the system");
                        }
                    }
                }
                // everything passed. success
                int serialId =
                    AesopStorage.add(type, id, listNumber, description, "");
                
                // serialId is the key AesopStorage.add returns for the new row, and it becomes
                // part of the object. delete later finds a list by id and removes it by this
                // serial id. The row is stored with "" as owner, and description is passed for two
                // constructor arguments.
                AesopCollection collection = new AesopPublicList(id, serialId, listNumber, description, description);
                if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString()
                        + "create():Created new public list, "
                        + id + ":" + listNumber + ":" + description, 0);

                // Members are attached through the new collection object only after the row
                // exists. If addMembers or addOwners throws, the row written by AesopStorage.add
                // stays stored, because nothing in this method removes it.
                if (updateKeys != null)
                {
                    if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString()
                            + "create():Adding members to public list " + id, 0);
                    // These are the same updateKeys that were counted against the system member
                    // limit above.
                    collection.addMembers(updateKeys);
                }

                if (owners != null)
                {
                    if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString()
                            + "create():Adding owners to public list " + id, 0);
                    // The owners list is handed over as passed. Only its size was checked above;
                    // the types of its entries were not examined, unlike in the private-list
                    // branch.
                    collection.addOwners(owners);
                }
                return collection;
            }

            case PRIVATE_LIST:
            {
                // Same id defaulting as for public lists, except that autoGenerateName uses the
                // prefix "Pri".
                if (null == id || id.equals(""))
                {
                    if (null == listNumber)
                    {
                        if (atraceLog.if_trace(traceHandle, T_DBG))
                            atraceLog.log_str(traceHandle, getString()
                                              + "create():Exception:"
                                              + "ID required for creation", 0);
                        throw new AesopCollectionException (18,
                                                            "ID required for creation.");
                    }

                    id = autoGenerateName(type);
                    if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString()
                                              + "create():Generated id:"
                                              + id, 0);
                }

                // check if owner's private lists are already full capacity...
                String owner;

                // owner is assigned only inside this branch, and the else branch always throws.
                // That lets the compiler treat owner as definitely assigned at the add call below.
                // It also means null and empty owners lists are refused the same way.
                if (null != owners &&
                    owners.size() != 0)
                {
                    // Only the first entry is inspected and used as the owner. Later entries in
                    // owners are neither checked nor attached by this branch. An element that is
                    // not an AesopEntity makes the cast throw ClassCastException.
                    AesopEntity owner_id = (AesopEntity)owners.get(0);
                    
                    // A private list may only belong to a local user. Any other entity type in the
                    // first slot is refused with code 6 before any count is read.
                    if (owner_id.getType() != LOCAL_USER)
                    {
                        if (atraceLog.if_trace(traceHandle, T_DBG))
                            atraceLog.log_str(traceHandle, getString()
                                              + "create():Exception:"
                                              + "Private list can only have a local user as owner", 0);
                        throw new AesopCollectionException (6,
                        "Private list can only have a local user as owner");
                    }
                    // The owner's id string is used for the per-owner counts below, is passed to
                    // AesopStorage.add and is kept in the new AesopPrivateList.
                    owner = owner_id.getId();
                    // Check if the owner has reached the limit of private lists
                    // he can possess.
                    
                    int count =
                        AesopStorage.getOwnerCollectionCount(type, owner);
                    
                    
                    // Fixed per-owner ceiling of 5. An owner with 4 private lists may create one
                    // more, while one with 5 is refused. The count is taken for this type and
                    // owner only, so public lists the user owns do not count.
                    if (count >= 5)
                    {
                        if (atraceLog.if_trace(traceHandle, T_DBG))
                            atraceLog.log_str(traceHandle, getString()
                                          + "create():Exception:"
                                          + "Limit exceeded for max private lists owned by user", 0);
                        throw new AesopCollectionException (19,
                            "Limit exceeded for max private lists owned by user");
                    }

                    // As in the public branch, the member limit is only queried when members are
                    // actually being added.
                    if (null != updateKeys)
                    {
                        int noOfUsers = updateKeys.size();
                        if (noOfUsers > 0)
                        {
                            // check if owner has added too many users for private list.
                            int currentCount =
                                AesopStorage.getOwnerMemberRelationshipCount(type, owner);
                            // The member ceiling covers all of this owner's private lists
                            // together, not just the new one. For example, 40 existing relations
                            // plus 10 new ones reach 50 and pass, while 11 new ones make 51 and
                            // throw.
                            if ((noOfUsers + currentCount) >
                                50)
                            {
                                if (atraceLog.if_trace(traceHandle, T_DBG))
                                    atraceLog.log_str(traceHandle, getString()
                                          + "create():Exception:"
                                          + "Limit exceeded for max member relationships "
                                          + "for private lists for user", 0);
                                throw new AesopCollectionException (12,
                                            "Limit exceeded for max member relationships "
                                    + "for private lists for user");
                            }
                        }
                    }
                }
                else
                {
                    // A missing or empty owners list is refused with code 17, the same code the
                    // three-argument overload uses for its private-list refusal.
                    if (atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString()
                                          + "create():Exception:"
                                          + "Owner required for creating a private list", 0);

                    throw new AesopCollectionException (17,
                                                        "Owner required for creating a private list.");
                }

                // Runs after the owner checks, so a missing owner is reported before a bad number.
                // Integer.parseInt throws NumberFormatException for a non-numeric value such as
                // "abc", and that escapes as an unchecked exception. Values above 5, such as "6",
                // are refused with code 154; "0" was already refused earlier.
                if ((Integer.parseInt(listNumber)) > 5)
                {
                    if (atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString()
                                          + "create():Exception:"
                                          + "Private List number can range only from 1 to 5", 0);

                    throw new AesopCollectionException (154,
                        "Private list number can range only from 1 to 5");
                }
                
                // everything passed. success
                int serialId =
                    AesopStorage.add(type, id, listNumber, description, owner);
                // The private list object carries the owner id, unlike the public list. The row is
                // added only once all checks above have passed.
                AesopCollection collection =
                    new AesopPrivateList(id, serialId, listNumber, description, description, owner);
                if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString()
                                          + "create():" +
                                          "Created new private list for " 
                                          + owner
                                          + ":"
                                          + id
                                          + ":" + listNumber
                                          + ":" + description, 0);
                // Only members are attached here. No addOwners call is made for private lists,
                // because ownership is recorded through the owner argument instead.
                if (updateKeys != null)
                {
                    if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString()
                                          + "create():Adding members to private list", 0);
                    collection.addMembers(updateKeys);
                }
                return collection;
            }
            default:
            {
                throw new AesopUnsupportedOpException(1);
            }
        }
    }

    /**
     * Delete a collection
     * @param id ID of the entity to be deleted.
     * @param type entity type.
     * @param owner id of the owner of this private list; not used for public lists
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static void delete(
                                    String id,
                                    int type,
                                    String owner)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException
    {
        // Unlike create, entry into delete is traced at the basic level.
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                                       + "delete()"
                                                       + " for list" + id, 0);
        
        // Each branch first looks the list up by exact id and then deletes by the serial id of the
        // first match. Storage is never asked to delete by the id string itself.
        switch(type)
        {
            case PRIVATE_LIST:
            {
                // The owner narrows the lookup, so the same id stored under a different owner is
                // not found and the call throws code 24.
                ArrayList collectionsList =
                    AesopStorage.getCollectionById(id, type, owner, EXACT_MATCH);
                if (collectionsList.size() > 0)
                {	                
                    // Only the first match is deleted; any further matches stay stored. The result
                    // is cast to AesopPrivateList to read getSerialId, and the serial id is
                    // converted to a String for deleteCollection.
                    AesopStorage.deleteCollection(type, String.valueOf(((AesopPrivateList)collectionsList.get(0)).getSerialId()));
                }
                else
                {
                    if (atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString()
                                          + "create():Exception:"
                                          + "Private list " + id + " does not exist", 0);
                    // Thrown with code 24 alone, with no message text.
                    throw new AesopCollectionException (24);
                }
            }
            break;
                
            case PUBLIC_LIST:
            {
                // Public lists are looked up with an empty owner string, matching the "" that
                // create stores for them.
                ArrayList collectionsList =
                    AesopStorage.getCollectionById(id, type, "", EXACT_MATCH);
                if (collectionsList.size() > 0)
                {	                
                    // Same first-match rule as for private lists, with the result cast to
                    // AesopPublicList.
                    AesopStorage.deleteCollection(type, String.valueOf(((AesopPublicList)collectionsList.get(0)).getSerialId()));
                }
                else
                {
                    if (atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString()
                                          + "delete():Exception:"
                                          + "Public List "+ id + " does not exist", 0);
                    // The missing-list case throws LIST_DOES_NOT_EXIST with a message, while the
                    // private-list branch uses the numeric code 24 without one.
                    throw new AesopCollectionException(LIST_DOES_NOT_EXIST,
                                                       "List does not exist");
                }
            }
            break;
                
            // Types other than the two lists fall through without error, so deleting a group or
            // GDM here does nothing and returns normally.
            default:
            {
                // other types are ignored
            }
            break;
        }

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                                      + "delete()", 0);
        return;
    }

    /** 
     * This method returns a ArrayList<AesopCollection>
     * containing AesopCollection objects. This method can be called
     * to search both a public list and private list.
     * @param id ID of the entity to be searched for.
     * @param entityMask owner mask stating the entities which are to be searched for.
     * @param owner owner of the list(applicable for private lists)
     * @param matchType which matching type to be used (1 to 4)
     * @return Array of all collection objects.
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static ArrayList getCollectionById(
                                    String id,
                                    int entityMask,
                                    String owner,
                                    AesopEntityComparator comparator,
                                    int matchType)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                                       + "getCollectionById() for " + id, 0);
        // Collects results from each selected type in the order private, public, group, GDM.
        // Nothing is deduplicated or re-sorted, so callers see the storage order within each type.
        ArrayList collectionList = new ArrayList();
        ArrayList tempArrayList = null;

        // This runs before the mask check, so an out-of-range matchType is reported even when the
        // mask also contains REMOTE_LOCATION.
        validateSearchType(matchType);

        // Any mask that includes REMOTE_LOCATION is refused outright, even when it also names list
        // types that could be searched.
        if ((entityMask & REMOTE_LOCATION) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "getCollectionById():Exception:"
                                  + "Invalid entity", 0);
            throw new AesopCollectionException (6, "Invalid entity");
        }

        // Each bit is tested on its own. A mask with both PRIVATE_LIST and PUBLIC_LIST searches
        // both and returns private matches first.
        if ((entityMask & PRIVATE_LIST) > 0)
        {
            // An owner is required only when private lists are in the mask. For the other types
            // owner is ignored, and storage is given an empty string instead.
            if (null == owner || owner.length() == 0)
            {
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString()
                                      + "getCollectionBYId():Exception:"
                                      + "Cannot get private list without owner", 0);
                throw new AesopCollectionException (17,
                "Cannot get private list without owner");
            }
            
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "getCollectionById():"
                                  + "Searching for matching private list", 0);
            
            tempArrayList = AesopStorage.getCollectionById(
                                id, PRIVATE_LIST, owner,  matchType);
            
            // An empty result adds nothing either way; the size test only skips the addAll call.
            if (tempArrayList.size() > 0) 
                collectionList.addAll(tempArrayList);
        }

        if ((entityMask & PUBLIC_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "getCollectionById():"
                                  + "Searching for matching public list", 0);
            
            tempArrayList = AesopStorage.getCollectionById(
                id, PUBLIC_LIST, "", matchType);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }
        
        // Groups and GDMs are searched with an empty owner, like public lists, so the owner
        // argument never narrows them.
        if ((entityMask & GROUP) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "getCollectionById():"
                                      + "Searching for matching group", 0);

            // Hardcoding owner to empty string
            tempArrayList = AesopStorage.getCollectionById(
                                id, GROUP, "", matchType);
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }
        
        if ((entityMask & GDM) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "getCollectionById():"
                                      + "Searching for matching GDM", 0);

            // Hardcoding owner to empty string
            tempArrayList = AesopStorage.getCollectionById(
                                id, GDM, "", matchType);
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                                      + "getCollectionById()", 0);

        // When the mask selects none of the four types, the result is an empty list rather than an
        // exception.
        return collectionList;
    }

    /** 
     * This method returns an ArrayList which
     * contains all the Array Collection objects given the number.
     * This method can be called to search both a public
     * list and private list.
     * @param number list number of the entity to be searched for
     * @param entityMask owner mask which of the entities are to be searched for.
     * @param owner owner of the list(applicable for private lists)
     * @param matchType which matching type will be used (1 to 4)
     * @return ArrayList<AesopCollection> of all collection objects.
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static ArrayList getCollectionByNumber(
                                    String number,
                                    int entityMask,
                                    String owner,
                                    AesopEntityComparator comparator,
                                    int matchType)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                                       + "getCollectionByNumber()", 0);
        
        // Here the mask check comes before validateSearchType, the reverse of getCollectionById.
        // With both problems present, this method reports the invalid entity instead of the search
        // type.
        if ((entityMask & REMOTE_LOCATION) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByNumber():Exception:"
                      + "Invalid entity", 0);
            throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                               "Invalid entity");
        }
              
        validateSearchType(matchType);
        
        ArrayList returnArrayList, tempArrayList;
        returnArrayList = new ArrayList();

        // Private lists need an owner. When the owner is null or empty, the method throws before
        // any storage call, so nothing found for the other types is returned either.
        if ((entityMask & PRIVATE_LIST) > 0)
        {
            // if both private and public lists are required, get private
            // lists first followed by public lists
            if (null == owner || owner.length() == 0)
            {
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString()
                                    + "getCollectionByNumber():Exception:"
                                    + "Cannot get private list without owner", 0);
                throw new AesopCollectionException(OWNER_REQUIRED_FOR_CREATION,
                "Cannot get private list without owner");
            }
            
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString() 
                                  + "getCollectionByNumber():Searching for matching private lists", 0);
            
            tempArrayList = AesopStorage.getCollectionByNumber(
                                        number, PRIVATE_LIST, owner, matchType);
            if (tempArrayList.size() > 0)
                returnArrayList.addAll(tempArrayList);
        }

        // Public, group and GDM lookups pass an empty owner and so return matches regardless of
        // who owns them.
        if ((entityMask & PUBLIC_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "getCollectionByNumber():Searching for matching public lists", 0);
            
            tempArrayList = AesopStorage.getCollectionByNumber(
                                        number, PUBLIC_LIST, "", matchType);
            if (tempArrayList.size() > 0)
                returnArrayList.addAll(tempArrayList);
        }
        
        if ((entityMask & GROUP) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "getCollectionByNumber():Searching for matching groups", 0);

            // Hardcoding owner to empty string
            tempArrayList = AesopStorage.getCollectionByNumber(
                                        number, GROUP, "", matchType);
            if (tempArrayList.size() > 0)
                returnArrayList.addAll(tempArrayList);
        }
        
        if ((entityMask & GDM) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "getCollectionByNumber():Searching for matching GDMs", 0);

            // Hardcoding owner to empty string
            tempArrayList = AesopStorage.getCollectionByNumber(
                                        number, GDM, "", matchType);
            if (tempArrayList.size() > 0)
                returnArrayList.addAll(tempArrayList);
        }

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                                      + "getCollectionByNumber()", 0);

        // Results are joined in the same fixed type order as getCollectionById, each part in
        // storage order.
        return returnArrayList;
    }

    /** 
     * This method returns a ArrayList<AesopCollection> ,
     * containing all AesopCollection
     * objects given the type.
     * @param type may be public or private list.
     * @return ArrayList<AesopCollection> of all collection objects.
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static ArrayList getCollectionByType(
                                    int type,
                                    AesopEntityComparator comparator)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                               + "getCollectionByType()", 0);
        ArrayList tempArrayList = null;
        // Passes straight through to storage with the comparator, so ordering is left to
        // AesopStorage. No mask, REMOTE_LOCATION or search-type checks are made, and no exit trace
        // is written.
        tempArrayList = AesopStorage.getCollectionByType(type, comparator);

        return tempArrayList;
    }

    /**
     * Get all collection(s) matching the owner ID provided
     * @param owner owner id; for public lists, lists owned through the owner's
     * local group memberships are included as well
     * @param ownerMask Mask to determine which owner types need to be considered for the search
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     * @return ArrayList<AesopCollection>
     */
    public static ArrayList getCollectionByOwner(String owner,
                                                 int ownerMask,
                                                 AesopEntityComparator comparator)
        throws 
            AesopCollectionException,
            AesopUnsupportedOpException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                                       + "getCollectionByOwner()", 0);
        // Private results are placed first and public results after them. Groups and GDMs are not
        // searched by owner here.
        ArrayList collectionList = new ArrayList();
        ArrayList tempArrayList = null;
        
                                    
        // Only the REMOTE_LOCATION bit is rejected. Unlike the other searches, this method does
        // not check whether owner is null or empty.
        if ((ownerMask & REMOTE_LOCATION) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                                               + "getCollectionByOwner():Exception:"
                                               + "Invalid entity", 0);
            throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                               "Invalid entity");
        }
        
        if ((ownerMask & PRIVATE_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString() 
                                  + "getCollectionByOwner():Searching for matching private lists", 0);
            // Private lists owned directly by owner, with ordering delegated to storage through
            // comparator.
            tempArrayList = 
                AesopStorage.getCollectionByOwner(owner, PRIVATE_LIST, comparator);
            collectionList.addAll(tempArrayList);
        }
        
        if ((ownerMask & PUBLIC_LIST) > 0)
        {
            // A TreeSet orders by the elements' natural ordering and drops entries that compare
            // equal. A public list reached both directly and through a group therefore appears
            // once. The elements must be Comparable, or adding them throws ClassCastException.
            TreeSet sortedSet = new TreeSet();
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                                  + "getCollectionByOwner():Searching for matching public lists", 0);
            
            // A null comparator is passed because the TreeSet below decides the order of public
            // lists.
            tempArrayList = 
                AesopStorage.getCollectionByOwner(
                    owner, PUBLIC_LIST, null);
            sortedSet.addAll(tempArrayList);
            
            // to provide public list relationships through user's memberships as well.
            try
            {
                // Adds the public lists owned by each local group the owner belongs to. This gives
                // a user the public lists their groups own as well as their own.
                String [] groupArray = QueryManager.getLocalGroupMembershipForUser(owner);
                
                for (int i=0; i < groupArray.length; i++)
                {
                    sortedSet.addAll(AesopStorage.getCollectionByOwner(
                        groupArray[i], PUBLIC_LIST, null));
                }
            }
            catch (sysdbException ex)
            {
                // A sysdb failure while reading group membership is only traced. The directly
                // owned lists already in sortedSet are still returned, so the caller gets a
                // partial result without an exception.
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle,
                        getString() + "Unable to find groups "
                            + owner
                            + "is a member of due to a sysdb exception", 0);
            }
            // The set's natural order is kept when there is no comparator, when getCompareBy
            // returns 1, or when the set is empty. In every other case the set is copied to a list
            // and re-sorted with comparator before being appended.
            if (null == comparator || 
                comparator.getCompareBy() == 1 ||
                sortedSet.size() <= 0)
            {
                collectionList.addAll(sortedSet);
            }
            else
            {
                // need to sort based on the other comparator
                ArrayList tempList = new ArrayList();
                tempList.addAll(sortedSet);
                Collections.sort(tempList, comparator);
                collectionList.addAll(tempList);
            }
        }
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                                      + "getCollectionByOwner()", 0);
        return collectionList;
    }

    /**
     * Get the collection(s) which this member is a part of.
     * @param memberId Member ID
     * @param memberType Entity type of the member
     * @param entityMask Mask to determine which owner types need to be considered
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     * @return ArrayList<AesopCollection> Array of AesopCollection
     */
    public static ArrayList getCollectionByMember(String memberId,
                                                  int memberType,
                                                  int entityMask,
                                                  AesopEntityComparator comparator)
        throws 
            AesopCollectionException,
            AesopUnsupportedOpException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                                       + "getCollectionByMember()", 0);
        // Only private and public lists are searched by member; group and GDM bits in entityMask
        // are ignored.
        ArrayList collectionList = new ArrayList();
        ArrayList tempArrayList = null;
                                    
        // Any mask including REMOTE_LOCATION is refused before any storage call.
        if ((entityMask & REMOTE_LOCATION) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByMember():Exception:"
                      + "Invalid entity", 0);
            throw new AesopCollectionException(INVALID_ENTITY_TYPE, "Invalid entity");
        }
        
        if ((entityMask & PRIVATE_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString() 
                      + "getCollectionByMember():Searching for matching private lists", 0);
            
            // The member is identified by both id and entity type, and the comparator is passed to
            // storage so this part arrives ordered.
            tempArrayList =
                AesopStorage.getCollectionByMember(
                    memberId, memberType, PRIVATE_LIST, comparator);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }
        
        if ((entityMask & PUBLIC_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByMember():Searching for matching public lists", 0);
            
            // Public results are appended after private ones. The combined list is not re-sorted
            // as a whole, so the comparator's order holds only within each part.
            tempArrayList =
                AesopStorage.getCollectionByMember(
                    memberId, memberType, PUBLIC_LIST, comparator);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                               + "getCollectionByMember()", 0);

        return collectionList;
    }

    /** 
     * Get the collection(s) which have the given keypad mapping.
     * @param keypadMapping keypad mapping
     * @param entityMask owner mask stating which owner types to be searched for
     * @param owner owner of the private list
     * @param matchType which matching type will be used (1 to 4)
     * @return ArrayList<AesopCollection> 
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static ArrayList getCollectionByKeypadMapping(
                                    String keypadMapping,
                                    int entityMask,
                                    String owner,
                                    AesopEntityComparator comparator,
                                    int matchType)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                               + "getCollectionByKeypadMapping()", 0);
        ArrayList collectionsList, returnArrayList;
        returnArrayList = new ArrayList();
        
        // Refused without a trace message, unlike the other search methods, and before
        // validateSearchType.
        if ((entityMask & REMOTE_LOCATION) > 0)
        {
            throw new AesopCollectionException(INVALID_ENTITY_TYPE,"Invalid entity");
        }

        validateSearchType(matchType);

        if ((entityMask & PRIVATE_LIST) > 0)
        {
            // Same owner rule as the other searches: required only when private lists are in the
            // mask.
            if (null == owner || owner.length() == 0)
            {
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString()
                          + "getCollectionByKeypadMapping()"
                      + ":Exception:Cannot get private list without owner", 0);
                throw new AesopCollectionException(OWNER_REQUIRED_FOR_CREATION,
                                                   "Cannot get private list without owner");
            }
            
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByKeypadMapping():"
                      + "Searching for matching private lists", 0);
            
            collectionsList = AesopStorage.getCollectionByKeypadMapping(
                                                keypadMapping, PRIVATE_LIST, owner, matchType);
            
            // Null results from storage are tolerated here and simply skipped, while the other
            // search methods call size() on the result directly.
            if (collectionsList != null && collectionsList.size() > 0)
                returnArrayList.addAll(collectionsList);
        }
        
        if ((entityMask & PUBLIC_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByKeypadMapping():"
                      + "Searching for matching public lists", 0);
            
            collectionsList = AesopStorage.getCollectionByKeypadMapping(
                                                keypadMapping, PUBLIC_LIST, "", matchType);
            
            if (collectionsList != null && collectionsList.size() > 0)
                returnArrayList.addAll(collectionsList);
        }

        if ((entityMask & GROUP) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByKeypadMapping():"
                      + "Searching for matching groups", 0);
            
            // Hardcoding owner to empty string
            collectionsList = AesopStorage.getCollectionByKeypadMapping(
                                                keypadMapping, GROUP, "", matchType);
            
            if (collectionsList != null && collectionsList.size() > 0)
                returnArrayList.addAll(collectionsList);
        }
        
        if ((entityMask & GDM) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByKeypadMapping():"
                      + "Searching for matching GDMs", 0);
            
            // Hardcoding owner to empty string
            collectionsList = AesopStorage.getCollectionByKeypadMapping(
                                                keypadMapping, GDM, "", matchType);
            
            if (collectionsList != null && collectionsList.size() > 0)
                returnArrayList.addAll(collectionsList);
        }
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                                      + "getCollectionByKeypadMapping()", 0);

        // The same private, public, group, GDM ordering applies, with each part in storage order.
        return returnArrayList;
    }

    /**
     * This function generates a name.
     * @param type
     * @return String auto-generated name.
     */
    private static String autoGenerateName(
                                    int type)
    {
        if (atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                               + "autoGenerateName()", 0);
        // Starts empty, so any type other than the two lists yields "". create calls this only
        // from its PUBLIC_LIST and PRIVATE_LIST cases, so the empty name is not reached from
        // there.
        String name = "";
        switch (type)
        {
            case PUBLIC_LIST:
            {
                // The result depends only on the clock and the type prefix. For example, 987654321
                // ms gives "Pub987654321".
                name = "Pub" + System.currentTimeMillis();
            }
            break;
                
            case PRIVATE_LIST:
            {
                // Same scheme with the "Pri" prefix, for example "Pri987654321".
                name = "Pri" + System.currentTimeMillis();
            }
            break;
                
            default:
            break;
        }
        
        // Both detail messages share one level check, so they are logged together or not at all.
        if (atraceLog.if_trace(traceHandle, T_XDBG))
        {
            atraceLog.log_str(traceHandle, getString() +
                                  "autoGenerateName():Generated: " + name, 0);
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                                      + "autoGenerateName()", 0);
        }
        return name;
    }

    /**
     * Accepts matchType in the inclusive range from the STARTS_WITH constant to the EXACT_MATCH
     * constant, so any match-type constant whose value lies between them also passes. Anything
     * outside throws INVALID_SEARCH_TYPE. Returns normally without a value when the type is valid.
     */
    private static void validateSearchType(
                                    int matchType)
        throws AesopCollectionException
    {
        if (matchType < STARTS_WITH || matchType > EXACT_MATCH)
        {
            throw new AesopCollectionException(INVALID_SEARCH_TYPE,
                                               "Invalid search type");
        }
        return;
    }

    /**
     * This method returns an ArrayList<AesopCollection> which
     * contains all the collection objects given the entity name.
     * This method can be called to search both a public
     * list and private list.
     * @param name name of the entity to be searched for
     * @param entityMask owner mask which of the entities are to be searched for.
     * @param owner owner of the list(applicable for private lists)
     * @param matchType which matching type will be used (1 to 4)
     * @return ArrayList<AesopCollection> of all collection objects.
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static ArrayList getCollectionByName(
                                    String name,
                                    int entityMask,
                                    String owner,
                                    AesopEntityComparator comparator,
                                    int matchType)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                               + "getCollectionByName()", 0);
        // Works like getCollectionById, but matches on name. The search type is checked first,
        // then REMOTE_LOCATION, then the owner for private lists.
        ArrayList collectionList = new ArrayList();
        ArrayList tempArrayList = null;

        validateSearchType(matchType);

        if ((entityMask & REMOTE_LOCATION) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByName():Exception:"
                      + "Invalid entity", 0);
            throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                               "Invalid entity");
        }

        if ((entityMask & PRIVATE_LIST) > 0)
        {
            // The method throws before any lookup when private lists are requested without an
            // owner, so no partial result is returned.
            if (null == owner || owner.length() == 0)
            {
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString()
                          + "getCollectionByName():Exception:"
                          + "Cannot get private list without owner", 0);
                throw new AesopCollectionException(OWNER_REQUIRED_FOR_CREATION,
                "Cannot get private list without owner");
            }
            
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByName():Searching for matching private lists", 0);
            
            tempArrayList =
                AesopStorage.getCollectionByName(
                    name, PRIVATE_LIST, owner, matchType);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }

        if ((entityMask & PUBLIC_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByName():Searching for matching public lists", 0);

            // Public lists, groups and GDMs are matched by name regardless of owner.
            tempArrayList =
                AesopStorage.getCollectionByName(name, PUBLIC_LIST, "", matchType);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }

        if ((entityMask & GROUP) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByName():Searching for matching groups", 0);
            
            tempArrayList =
                AesopStorage.getCollectionByName(name, GROUP, "", matchType);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }

        if ((entityMask & GDM) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByName():Searching for matching GDMs", 0);
            tempArrayList =
                AesopStorage.getCollectionByName(name, GDM, "", matchType);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                               + "getCollectionByName()", 0);

        // Results are joined in the order private, public, group, GDM, with no deduplication.
        return collectionList;
    }

    /** 
     * This method returns an ArrayList<AesopCollection> which
     * contains all the collection objects given a description string.
     * This method can be called to search both a public
     * list and private list.
     * @param description description of the entity to be searched for
     * @param entityMask owner mask which of the entities are to be searched for.
     * @param owner owner of the list(applicable for private lists)
     * @param matchType which matching type will be used (1 to 4)
     * @return ArrayList<AesopCollection> of all collection objects.
     * @exception AesopCollectionException
     * @exception AesopUnsupportedOpException
     */
    public static ArrayList getCollectionByDescription(
                                    String description,
                                    int entityMask,
                                    String owner,
                                    AesopEntityComparator comparator,
                                    int matchType)
        throws
            AesopCollectionException,
            AesopUnsupportedOpException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                               + "getCollectionByDescription()", 0);
        // Follows the same validation order and type order as getCollectionByName, but matches
        // against the description text.
        ArrayList collectionList = new ArrayList();
        ArrayList tempArrayList = null;
        
        validateSearchType(matchType);

        if ((entityMask & REMOTE_LOCATION) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByDescription():Exception:"
                      + "Invalid entity", 0);
            throw new AesopCollectionException(INVALID_ENTITY_TYPE,
                                               "Invalid entity");
        }

        if ((entityMask & PRIVATE_LIST) > 0)
        {
            // A private-list search needs an owner, because private lists are matched only within
            // one owner's lists.
            if (null == owner || owner.length() == 0)
            {
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle, getString()
                          + "getCollectionByDescription():Exception:"
                          + "Cannot get private list without owner", 0);
                throw new AesopCollectionException(OWNER_REQUIRED_FOR_CREATION,
                "Cannot get private list without owner");
            }
            
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByDescription():Searching for matching private lists", 0);
            
            tempArrayList =
                AesopStorage.getCollectionByDescription(description, PRIVATE_LIST, owner, matchType);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }

        if ((entityMask & PUBLIC_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByDescription():Searching for matching public lists", 0);

            tempArrayList =
                AesopStorage.getCollectionByDescription(description, PUBLIC_LIST, "", matchType);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }

        if ((entityMask & GROUP) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByDescription():Searching for matching groups", 0);
            
            tempArrayList =
                AesopStorage.getCollectionByDescription(description, GROUP, "", matchType);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }

        if ((entityMask & GDM) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getCollectionByDescription():Searching for matching GDMs", 0);
            
            tempArrayList =
                AesopStorage.getCollectionByDescription(description, GDM, "", matchType);
            
            if (tempArrayList.size() > 0)
                collectionList.addAll(tempArrayList);
        }
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                               + "getCollectionByDescription()", 0);

        // Returns an empty list when no selected type has a matching description.
        return collectionList;
    }

    /** 
     * This method returns a ArrayList<AesopEntity> containing the
     * members of a collection matching the given entity types.
     * @param collTypeMask
     * @param collName Name of the collection.
     * @param collNumber Number of the collection.
     * @param collOwner Collection owner.
     * @param subString Substring to match.
     * @param matchType matching type to be used.
     * @param comparator
     * @return ArrayList<AesopEntity> all entities matching the subString.
     * @exception AesopCollectionException
     */
    public static ArrayList getMatchingMembers(
                                    int collTypeMask,
                                    String collName,
                                    String collNumber,
                                    String collOwner,
                                    String subString,
                                    int matchType,
                                    AesopEntityComparator comparator)
        throws
            AesopCollectionException
           
    {           
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                               + "getMatchingMembers()", 0);
        // Unlike the collection searches, there is no REMOTE_LOCATION or search-type check here,
        // and only the two list bits are honoured.
        ArrayList entityList = new ArrayList();
        ArrayList tempArrayList = null;

        if ((collTypeMask & PRIVATE_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getMatchingMembers():Searching for members of type private list", 0);
            
            // collName, collNumber and collOwner pick the collection, and storage applies
            // subString with matchType to that collection's members.
            tempArrayList =
                AesopStorage.getMatchingMembers(PRIVATE_LIST, collName, collNumber, collOwner, subString, matchType);

            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getMatchingMembers():Found:" + tempArrayList.size() + " members", 0);
            
            // Matching members are appended per list type: private-list members first, then
            // public-list members.
            if (tempArrayList != null && tempArrayList.size() > 0)
                entityList.addAll(tempArrayList);
        }

        if ((collTypeMask & PUBLIC_LIST) > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getMatchingMembers():Searching for members of type public list", 0);

            tempArrayList =
                AesopStorage.getMatchingMembers(PUBLIC_LIST, collName, collNumber, collOwner, subString, matchType);

            if (atraceLog.if_trace(traceHandle, T_XDBG))
                atraceLog.log_str(traceHandle, getString()
                      + "getMatchingMembers():Found:" + tempArrayList.size() + " members", 0);

            if (tempArrayList != null && tempArrayList.size() > 0)
                entityList.addAll(tempArrayList);
        }
        
        // When a comparator is given, the combined list from both list types is sorted as a whole.
        // Without one, private-list members stay ahead of public-list members, in storage order.
        if (null != comparator)
            Collections.sort(entityList, comparator);
        
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                               + "getMatchingMembers()", 0);
        return entityList;
    }

    /** 
     * This method returns the binary stream for the TTS entry
     * associated with this collection
     * @param id ID of the collection
     * @return ByteArray of the stream
     */
    public static byte[] getAudioStream(
                                    int id)
    {
        // Plain pass-through: whatever AesopStorage returns for this integer id is handed back
        // unchanged, with no trace and no checks.
        return AesopStorage.getAudioStream(id);
    }

    /** 
     * This method removes all the relationships for a collection
     * ie. the association of members and ower(s) are removed.
     * @param type type of the collection for which this operation is to be done.
     * @param id id of the collection for which this operation is to be done.
     * @exception AesopCollectionException
     */
    public static void removeRelations(
                                    int type,
                                    String id)
        throws
            AesopCollectionException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                                       + "removeRelations()", 0);
        // Only the relationships are handed to storage for removal. This method does not call
        // deleteCollection, so the collection itself is not deleted by it.
        AesopStorage.removeRelations(type, id);
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                                      + "removeRelations()", 0);
        return;
    }
    
    /**
     * This method returns number of collections stored in EDB for given collection type.
     * @param type Type of the collection. May be public list,private list,group or GDM.
     * @return total number of collections in EDB for given type.
     * @exception AesopCollectionException
     */
    public static int getSystemCollectionCount(
                                    int type)
        throws
            AesopCollectionException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                               + "getSystemCollectionCount()", 0);
        // Returns the same storage count that create compares against getMaxPublicLists. Only the
        // entry is traced; no exit trace is written.
        return AesopStorage.getSystemCollectionCount(type);
    }
    
    /**
     * This method is used to get max relationships for members of
     * public lists, read from the platform capabilities in sysdb.
     * @return int maximum number of relationships; 500 if it cannot be read.
     */
    private static int getMaxMemberRelations()
    {
        if (atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, "Entering " + getString()
                                               + "getMaxMemberRelations()", 0);
        // This default is kept whenever the sysdb read fails, so create always has a positive
        // ceiling to compare against.
        int maxGeneralRelationships = 500;
        sysdbAccess propsAccess = null;
        try
        {
            // Opens the platform capabilities path and reads the 32-bit integer
            // "max_public_list_members" from the "entitymanager" section. A successful read
            // replaces the default of 500.
            propsAccess = new sysdbAccess("/sw/apps/platformCapabilities");
            maxGeneralRelationships =                                             
                propsAccess.get("entitymanager", "max_public_list_members", attrType.INT32).int32();
        }
        catch (sysdbException ex)
        {
            // keep the default value
        } finally {
            // The sysdb access is released in finally whether or not the read succeeded. A failure
            // during release is ignored, so it cannot replace the value already read.
            try {
                // propsAccess stays null when the sysdbAccess constructor throws, and in that case
                // release is skipped.
                if (propsAccess != null)
                    propsAccess.relse();
            } catch (sysdbException e) { }
        }
        if (atraceLog.if_trace(traceHandle, T_XDBG))
        {
            atraceLog.log_str(traceHandle, getString()
                                  + "getMaxMemberRelations():Value: "
                                  + maxGeneralRelationships, 0);
            atraceLog.log_str(traceHandle, "Exiting " + getString()
                                                      + "getMaxMemberRelations()", 0);
        }
        return maxGeneralRelationships;
    }

    /**
     * Returns the maximum number of public lists allowed on the system.
     * @return integer Max public lists allowed on the system.
     */
    public static int getMaxPublicLists()
    {
        if (atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + "getMaxPublicLists()", 0);
        // The value comes from AesopEntityUtils each time, and create refuses a new public list
        // once the stored count reaches it.
        int retval = AesopEntityUtils.getMaxPublicLists();
        if (atraceLog.if_trace(traceHandle, T_XDBG))
        {
            atraceLog.log_str(traceHandle, getString()
                                  + "getMaxPublicLists():Value: "
                                  + retval, 0);
        
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "getMaxPublicLists()", 0);
        }
        return retval;
    }
    
    /**
     * Returns a string describing the class
     * @return String Class name.
     */
    private static String getString()
    {
        // This prefix begins every trace message, so entries from this class can be recognised in
        // the shared log.
        return "AesopCollectionHelper::";
    }
}
