/*
 * Runs a single-condition search across users, collections and, for id or extension searches,
 * blind addresses, and merges every hit into one list. getMatchingEntities reads the query's
 * attribute and first calls the matching UserHelper lookup with the raw value. It then calls the
 * matching AesopCollectionHelper lookup with a copy of the value whose * wildcards were turned
 * into % and escaped by parse. When the entity type mask includes REMOTE_ADDRESS, an id or
 * extension search also tries to build a blind address from that converted text.
 * getMatchingMembers hands a member search within one collection straight to
 * AesopCollectionHelper.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.dbclient.Utils;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.user.UserHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * All methods are static, and the only fields are the trace handle and trace levels, set once when
 * the class loads.
 */
public class GlobalSearch implements AesopError
{
   /**
    * Every trace call checks this handle against a level: T_DBG (1) guards entry, exit and error
    * messages, and T_XDBG (2) guards the detailed per-step messages.
    */
   private static int traceHandle = atraceLog.sysdb_lkup(AesopConstants.T_ENTITYMANAGER, 
                                                AesopConstants.T_GLOBAL_SEARCH);
   private static int T_DBG       = 1;
   private static int T_XDBG      = 2;
/**
 * Gets the matching entities for the query
 * @param query [in] The query
 * @param comp [in] The comparator
 * @return ArrayList The list of matches
 * @exception AesopEntityException 
 *
 */
    public static ArrayList getMatchingEntities(AesopQuery query,
                                         AesopEntityComparator comp) 
                                            throws AesopEntityException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                                "getMatchingEntities()", 0);

        ArrayList entities = new ArrayList();

        // Compound queries are refused before any lookup runs, so a query with sub-queries fails
        // with code 8 and returns no partial results.
        if ( query.getQueries() != null )
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getMatchingEntities()" + 
                    "Exception:Multiple queries and logical operators are not supported", 0);

            throw (new AesopEntityException(8, 
                    "Multiple queries and logical operators are not supported"));
        }

        int entityType    = query.getEntityType();
        String value      = query.getValue();
        String attribute  = query.getAttribute();
        int operation     = query.getOperator();
        int searchType    = query.getSearchType();
        // Stays NO_SORT unless a comparator is given; the user lookups receive only this sort key,
        // while the collection lookups receive the comparator itself.
        int compareBy     = AesopConstants.NO_SORT; 
        if (comp != null )
            compareBy     = comp.getCompareBy();
        // Owner stays the empty string unless the entity type bit mask has the PRIVATE_LIST bit,
        // so an owner set on the query is ignored for other searches.
        String owner      = "";
        if ((entityType & AesopConstants.PRIVATE_LIST) > 0)
            owner         = query.getOwner();

        if (atraceLog.if_trace(traceHandle, T_XDBG))
        {
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():attribute:" + attribute, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():value:" + value, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():owner:" + owner, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():searchType:" + searchType, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():entityType:" + entityType, 0);
        }

        // The attribute checks below are separate ifs rather than else-ifs, and both attribute and
        // value must be non-null because equals and parse are called on them. commonName and
        // description share the name lookup. An attribute that matches none of the branches leaves
        // tmpEntities null, so no users are added.
        ArrayList tmpEntities = null;

        if (attribute.equals("id"))
        {
              if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" +
                                  "Searching for users by id", 0);
                // User lookups get the value exactly as the caller wrote it; only the collection
                // phase sees the wildcard-converted form.
                tmpEntities = UserHelper.getUsers(entityType, value, 
                                          compareBy, searchType);
        }

       if (attribute.equals("primaryExtension"))
        {
              if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" +
                                  "Searching for users by extn", 0);
                tmpEntities = UserHelper.getUsersByExtension(entityType, value, 
                                          compareBy, searchType);
        }
 
        if (attribute.equals("commonName") || attribute.equals("description"))
        {
              if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" +
                                  "Searching for users by name or description", 0);

                tmpEntities = UserHelper.getUsersByName(entityType, value, 
                                          compareBy, searchType);
        }

        if (attribute.equals("keypadMapping"))
        {
              if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" +
                                  "Searching for users by keypadmapping", 0);

                tmpEntities = UserHelper.getUsersByDialByName(entityType, value, 
                                          compareBy, searchType, 1);
        }

        // UserHelper results may be null, so both a null and an empty list are skipped here.
        if (tmpEntities != null && tmpEntities.size() > 0)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getMatchingEntities():" + 
                    "Found " + tmpEntities.size() + " users", 0);

            entities.addAll(tmpEntities);
        }

        tmpEntities = null;
         
        // Converts the value once for all collection and blind-address lookups. For example, ab*
        // becomes ab% and is then passed through Utils.parseAndEscape.
        String word = parse(value);


       try
        {
            if (attribute.equals("id"))
            {
                  if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" +
                                  "Searching for collections by id", 0);

                 // Unlike the user result, this list is read without a null check, so the code
                 // relies on the helper returning a list, possibly empty.
                 tmpEntities = AesopCollectionHelper.getCollectionById(word, 
                                              entityType, owner, 
                                              comp, searchType);
                if (tmpEntities.size() > 0)
                    entities.addAll(tmpEntities);
                // Also look for matching blind address
                if ((entityType & AesopConstants.REMOTE_ADDRESS) > 0)
                {
                  if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString() +
                                      "getMatchingEntities():" +
                                      "Searching for blind address", 0);

                    AesopBlindAddress blindAddr = null;
                    try{
                        blindAddr = new AesopBlindAddress(word, true);
                    }
                    catch (AesopEntityException ex)
                    {
                        // Error code 2 is treated as "no blind address" and swallowed. Any other
                        // failure is traced and rethrown, which abandons the matches already
                        // gathered.
                        if (ex.getErrorCode() == 2)
                            blindAddr = null;
                        else
                        {
                            if (atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + 
                                "getMatchingEntities():" + 
                                "Exception:" + "BlindAddress " + ex.getMessage(), 0);
                            throw ex;
                        }

                    }
                    if (blindAddr != null)
                        entities.add(blindAddr);
                }

             }
                   
            // Works like the id branch but uses the number lookup for collections, followed by the
            // same blind-address attempt.
            if (attribute.equals("primaryExtension"))
            {
                  if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" +
                                  "Searching for collections by extn", 0);

                  tmpEntities = AesopCollectionHelper.getCollectionByNumber(word, 
                                              entityType, owner, comp, 
                                              searchType);
                if (tmpEntities.size() > 0)
                    entities.addAll(tmpEntities);
                // Also look for matching blind address
                if ((entityType & AesopConstants.REMOTE_ADDRESS) > 0)
                {
                  if (atraceLog.if_trace(traceHandle, T_XDBG))
                    atraceLog.log_str(traceHandle, getString() +
                                      "getMatchingEntities():" +
                                      "Searching for blind address", 0);
                    AesopBlindAddress blindAddr = null;
                    try{
                        blindAddr = new AesopBlindAddress(word, true);
                    }
                    catch (AesopEntityException ex)
                    {
                        if (ex.getErrorCode() == 2)
                            blindAddr = null;
                        else
                        {
                            if (atraceLog.if_trace(traceHandle, T_DBG))
                                atraceLog.log_str(traceHandle, getString() + 
                                "getMatchingEntities():" + 
                                "Exception:" + "BlindAddress " + ex.getMessage(), 0);
                            throw ex;
                        }

                    }
                    if (blindAddr != null)
                        entities.add(blindAddr);
                }
            }

            // Keypad, name and description searches never try a blind address.
            if (attribute.equals("keypadMapping"))
            {
                  if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" +
                                  "Searching for collections by keypadmapping", 0);

                 tmpEntities = AesopCollectionHelper.getCollectionByKeypadMapping(
                                              word, entityType, owner, comp, 
                                              searchType);
                if (tmpEntities.size() > 0)
                    entities.addAll(tmpEntities);
                    
            }

            if (attribute.equals("commonName"))
            {
                  if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" +
                                  "Searching for collections by name", 0);

                  tmpEntities = AesopCollectionHelper.getCollectionByName(word, 
                                              entityType, owner, comp, 
                                              searchType);
                if (tmpEntities.size() > 0)
                    entities.addAll(tmpEntities);
            }

                    
            // Here description gets its own collection lookup, although the user phase above
            // searched it like commonName.
            if (attribute.equals("description"))
            {
                  if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" +
                                  "Searching for collections by description", 0);

                  tmpEntities = AesopCollectionHelper.getCollectionByDescription(
                                             word, entityType,owner,  
                                             comp, searchType);
                if (tmpEntities.size() > 0)
                    entities.addAll(tmpEntities);
            }
        }
        catch (AesopUnsupportedOpException ex)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                                  "getMatchingEntities():" + 
                                  "Exception:" + "Unsupported operation", 0);

            // An unsupported operation from any collection lookup becomes an
            // AesopCollectionException with code 8, keeping the original exception as its cause.
            // An AesopEntityException thrown by the blind-address code is not caught here and
            // propagates unchanged.
            throw new AesopCollectionException
                   (8, "Unsupported operation", ex);
        }

        // Sorting after the merge orders users, collections and blind addresses together. Without
        // a comparator, the list keeps lookup order: users first, then collections, then any blind
        // address.
        if (comp != null && entities != null && entities.size() > 1)
            Collections.sort(entities, comp);
        if (atraceLog.if_trace(traceHandle, T_XDBG))
        {
            atraceLog.log_str(traceHandle, getString() + 
                              "getMatchingEntities():" + 
                              "Found " + entities.size() + " matches", 0);
        }

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                                "getMatchingEntities()", 0);

        // Never null; the list is empty when nothing matched.
        return entities;
    }

/**
 * Gets the members of a collection matching the query
 * @param collectionId [in] The collection id
 * @param query [in] The query
 * @param comp [in] The comparator
 * @return ArrayList The list of matches
 * @exception AesopEntityException 
 *
 */
    public static ArrayList getMatchingMembers(String collectionId, 
                                               AesopQuery query,
                                               AesopEntityComparator comp) 
                                               throws AesopEntityException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                                "getMatchingMembers()", 0);

        // Applies the same single-condition rule as getMatchingEntities, with the same error code
        // 8.
        if ( query.getQueries() != null )
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + 
                    "getMatchingEntities():" + 
                    "Exception:" +
                    "Multiple queries and logical operators are not supported", 0);

            throw (new AesopEntityException(8, 
                    "Multiple queries and logical operators are not supported"));
        }

        // Unlike the global search, the value is not wildcard-converted here, and no user or
        // blind-address lookup is made.
        int entityType    = query.getEntityType();
        String attribute  = query.getAttribute();
        String value      = query.getValue();
        int searchType    = query.getSearchType();
        int compareBy     = AesopConstants.NO_SORT; 

        if (comp != null )
            compareBy     = comp.getCompareBy();
        String owner      = "";
        if ((entityType & AesopConstants.PRIVATE_LIST) > 0)
            owner         = query.getOwner();

        if (atraceLog.if_trace(traceHandle, T_XDBG))
        {
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():attribute:" + attribute, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():value:" + value, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():owner:" + owner, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():searchType:" + searchType, 0);
            atraceLog.log_str(traceHandle, getString() + 
                "getMatchingEntities():entityType:" + entityType, 0);
        }

        // The helper's list is returned as it comes, with no null check and no re-sort in this
        // method.
        ArrayList entities = AesopCollectionHelper.getMatchingMembers(
                                                   entityType,
                                                   collectionId, owner,
                                                   attribute, value, 
                                                   searchType,
                                                   comp);
   
        return entities;
    }



/**
 * This method parses the string based on wild characters
 */

    private static String parse(String value)
    {
        // Maps the user-facing * wildcard to %, so jo*n becomes jo%n, and then lets
        // Utils.parseAndEscape escape the result. The value must be non-null.
        value = value.replace('*', '%');
        value = Utils.parseAndEscape(value);
        return value;
    }

    private static String getString()
    {
        // Prefix for every trace message from this class.
        return "GlobalSearch::";
    }
}
