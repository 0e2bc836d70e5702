package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement.util.QueryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
* The <code>AesopPrivateList</code> class represents a private list collection.  A private
* list is an
* entity which represents a collection of voice mailboxes, which are all owned by the same actual
* "user" or for our implementation, mailbox in AESOP terms.
*
* <p>The private list implementation may break the inheritance/forwarding of certain methods created for
* it's parent class, "AesopList".  The owner has been allowed to add lists
* to the list of memberlists.</p>
*/
public class AesopPrivateList extends AesopList implements AesopConstants, AesopError
{
   String owner;

   //trace table
   private static int T_DBG = 1;

   private static int T_XDBG = 2;

   /**
    * The trace handle is looked up once when the class loads and shared by all instances. T_XDBG
    * guards the more detailed per-member tracing, and T_DBG guards entry and exit tracing.
    */
   private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_PRI_LIST);

   protected AesopPrivateList(String commonName, int serialId, String id, String primaryExtension, String description, String owner)
   {
      // The type 32 given to the superclass is the same value used in the type switches below to
      // recognise private lists. The owner is set only here and never changes afterwards.
      super(commonName, serialId, PRIVATE_LIST, id, primaryExtension, description);
      this.owner = owner;
      if (atraceLog.if_trace(traceHandle, T_XDBG))
      {
         atraceLog.log_str(traceHandle, getString() + "Exiting constructor", 0);
      }
   }


   /**
    * Gets the spoken name of this list
    * @return The spoken name
    * @throws AesopCollectionException Any AesopCollectionException encountered.
    */
   public byte[] getSpokenName() throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getSpokenName() for PrivateList " + id, 0);
      }
      // Spoken names are keyed by serialId, not by id or primaryExtension, so renaming the list
      // does not move the recording.
      return (AesopStorage.getSpokenName(PRIVATE_LIST, String.valueOf(serialId)));
   }

   /**
    * Checks if the spoken name exists.
    * @return <code>true</code> if the spoken name exists
    * <code>false</code> if the spoken name doesn't exist.
    * @throws AesopCollectionException Any AesopCollectionException encountered.
    */
   public boolean hasSpokenName() throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "hasSpokenName() for PrivateList " + id, 0);
      }
      return (AesopStorage.hasSpokenName(PRIVATE_LIST, String.valueOf(serialId)));
   }

   /**
    * Sets the "primaryExtension" or "keypadname" associated with the list.  For a private list this is
    * the list number, which must lie between 1 and 5.
    *
    * @param primaryExtension The extension for this list.
    * @throws AesopCollectionException Any exceptions encountered trying to set the primaryExtension.
    */
   public void setPrimaryExtension(String primaryExtension) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "setPrimaryExtension() for PrivateList " + id, 0);
         atraceLog.log_str(traceHandle, getString() + "setPrimaryExtension()::Value to set=" + primaryExtension, 0);
      }
      /*
       * If the primary extension is being set to a different name when compared to the current one, allow setting
       */
      if (!this.primaryExtension.equals(primaryExtension))
      {
         // The range check runs only when the value differs from the current one. Integer.parseInt
         // throws NumberFormatException for non-numeric input, and the current primaryExtension
         // must not be null. For example, "6" throws error 154, while "3" is stored both in memory
         // and in storage.
         if((Integer.parseInt(primaryExtension) > 5) || (Integer.parseInt(primaryExtension) < 1))
         {
            if (atraceLog.if_trace(traceHandle, T_DBG))
            {
               atraceLog.log_str(traceHandle, getString() + "setPrimaryExtension():Exception:Private list number can range only fron 1 to 5", 0);
            }
            throw new AesopCollectionException(INVALID_LIST_NUMBER, "Private list number can range only from 1 to 5");
         }
         this.primaryExtension = primaryExtension;
         AesopStorage.set(PRIVATE_LIST, serialId, "primaryExtension", primaryExtension);
      }
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "setPrimaryExtension for PrivateList " + id, 0);
      }
   }

   /**
    * Does nothing for private lists.
    */
   public void setCommonName(String commonName) throws AesopCollectionException
   {
   }

   /**
    * Sets the description of the list.
    * @throws AesopCollectionException Any exceptions encountered while trying to set the description.
    */

   public void setDescription(String description) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "setDescription() for PrivateList " + id, 0);
         atraceLog.log_str(traceHandle, getString() +"setDescription()::Value to set="+description, 0);
      }
      if (!this.description.equals(description))
      {
         this.description = description;
         AesopStorage.set(PRIVATE_LIST, serialId, "description", this.description);
      }
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "setDescription() for PrivateList " + id, 0);
      }
   }

   /**
    * Sets the spoken name of the list.
    * @throws AesopCollectionException Any exceptions encountered while trying to set the spoken name.
    */
   public void setSpokenName(byte[] spokenName) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "setSpokenName() for PrivateList " + id, 0);
      }
      AesopStorage.setSpokenName(PRIVATE_LIST, serialId, spokenName);
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "setSpokenName() for PrivateList " + id, 0);
      }
   }

   /**
    * Sets the id of the list.
    * @param newId The new id
    * @throws AesopCollectionException Any exceptions encountered trying to set the id.
    */
   public void setId(String newId) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
	 {
	    atraceLog.log_str(traceHandle, "Entering "+getString() + "setId",0);
            atraceLog.log_str(traceHandle, getString() +"setId()::Value to set="+newId, 0);
	 }
      // We just assign newId here.  If it is strange, strangeness will prevail.
      String lowerId = newId.toLowerCase();
      if (!id.equals(lowerId))
      {
         id = lowerId;
         keypad = AesopStorage.getKeyPad(id);
         AesopStorage.set(PRIVATE_LIST, serialId, "id", id);
      }
      if (atraceLog.if_trace(traceHandle, T_DBG))
	 {
	    atraceLog.log_str(traceHandle, "Exiting "+getString() + "setId",0);
	 }
   }

   /**
    * Set some basic attributes, like primary extension, id and description of the list.
    *
    * @param attributes A HashMap with the attribute names and values, in <attributenametype, value> pairs.
    * Attributes whose value is unchanged are removed from the map before it is stored.
    * @throws AesopCollectionException Any exceptions encountered trying to set the attributes.
    *
    */
   public void setAttributes(HashMap attributes) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "setAttributes() for PrivateList " + id, 0);
      }
      // The caller's map is modified: keys whose value equals the current one are removed, so only
      // changed values reach storage. Keys other than these three are passed to storage unchecked.
      if (attributes.containsKey("description"))
      {
         if (description.equals((String) attributes.get("description")))
         {
            attributes.remove("description");
         }
         else
         {
            if (atraceLog.if_trace(traceHandle, T_XDBG))
            {
               atraceLog.log_str(traceHandle, getString() + "setAttributes(): Setting description to: " + (String) attributes.get("description"), 0);
            }
         }
      }
      if (attributes.containsKey("primaryExtension"))
      {
         String ext = (String) attributes.get("primaryExtension");
         if (primaryExtension.equals(ext))
         {
            attributes.remove("primaryExtension");
         }
         else
         {
            // An out-of-range or non-numeric number throws before a changed description is
            // assigned in memory, and before anything is stored. Integer.parseInt throws
            // NumberFormatException for text that is not a number.
            if((Integer.parseInt(ext) > 5) || (Integer.parseInt(ext) < 1))
            {
               if (atraceLog.if_trace(traceHandle, T_DBG))
               {
                  atraceLog.log_str(traceHandle, getString() + "setAttributes():Private list number can range only from 1 to 5", 0);
               }
               throw new AesopCollectionException(INVALID_LIST_NUMBER, "Private list number can range only from 1 to 5");
            }
            if (atraceLog.if_trace(traceHandle, T_XDBG))
            {
               atraceLog.log_str(traceHandle, getString() + "setAttributes(): Setting primary extension to:" + ext, 0);
            }
            primaryExtension = ext;
         }
      }
      if (attributes.containsKey("description"))
      {
         description = (String) attributes.get("description");
      }
      if (attributes.containsKey("id"))
      {
         if (id.equals((String) attributes.get("id")))
         {
            attributes.remove("id");
         }
         else
         {
            // The id is stored exactly as given here. Only setId converts it to lower case. The
            // keypad is recomputed whenever the id changes.
            id = (String) attributes.get("id");
            keypad = AesopStorage.getKeyPad(id);
            if (atraceLog.if_trace(traceHandle, T_XDBG))
            {
               atraceLog.log_str(traceHandle, getString() + "setAttributes(): Setting id to:" + id, 0);
            }
         }
      }
      AesopStorage.setAttributes(PRIVATE_LIST, attributes, serialId);
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "setAttributes() for PrivateList " + id, 0);
      }
   }

   /**
    * Deletes the list.
    */
   public void delete() throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "delete() for PrivateList " + id, 0);
      }
      // Only the stored collection is removed. This object keeps its fields after the call.
      AesopStorage.deleteCollection(PRIVATE_LIST, String.valueOf(serialId));
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "delete() for PrivateList " + id, 0);
      }
   }
   /**
    * Gets the immediate members of this list from the storage, looked up by the serial id of the list.
    * @return An arraylist containing the members of this list.
    * @throws AesopCollectionException Any exceptions encountered while trying to get the members of this list.
    */

   public ArrayList getMembers(AesopEntityComparator comparator) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getMembers() for PrivateList " + id, 0);
      }
      // The comparator is ignored, and members come back in whatever order storage returns them.
      return (AesopStorage.getMembers(PRIVATE_LIST, String.valueOf(serialId)));
   }

   /**
    * Gets the list of owners, which is different from getMembers(), as we can ask an owner if something is
    * a member, but not an owner.
    * @return An arraylist containing the owners of this list.
    * @throws AesopCollectionException Any exceptions encountered while trying to get the owners of this list.
    */

   public ArrayList getOwners(AesopEntityComparator comparator) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getOwners() for PrivateList " + id, 0);
      }
      /* We just return this owner, since this list has only one owner */
      ArrayList owners = new ArrayList();
      owners.add(UserHelper.getUser(owner));
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Exiting " + getString() + "getOwners() for PrivateList " + id, 0);
      }
      return (owners);
   }

   /**
    * Gets the count of immediate members from this list.
    * @return An integer representing the total number of members in this list.
    * @throws AesopCollectionException Any exceptions encountered while trying to get the members of this list.
    */
   public int getMemberCount() throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getMemberCount() for PrivateList " + id, 0);
      }
      return (AesopStorage.getMemberCount(PRIVATE_LIST, serialId));
   }

   /**
    * Gets the count of immediate owners from the list.  By definition, the list has only one owner.
    * @return An integer representing the total number of owners in this list.
    * @throws AesopCollectionException Any exceptions encountered while trying to get the members of this list.
    */
   public int getOwnerCount() throws AesopCollectionException
   {
      // This count matches getOwners, which always returns a single owner.
      return 1;
   }

   /**
    * Gets the membership leaves or members, or voice mail boxes of this list recursively.  This is
    * the transitive closure of all members that are public/private lists and blind addresses.  A getMembers
    * on this list would include the public/private lists.  getLeafMembers() would then go deep into those
    * lists and provide leaf or members or mailboxes recursively.  The constraint is, a private list can only
    * have a private list as a member which is owned by the owner of the parent list.  Because of this, a
    * private list would have only voice mailboxes individually as members, or lists as members, or a mix.
    * @return An arraylist of individual member entities of this list.
    * @throws AesopCollectionException Any exceptions encountered gathering the information for this method.
    */
   public ArrayList getLeafMembers(AesopEntityComparator comparator) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getLeafMembers() for PrivateList " + id, 0);
      }
      ArrayList leafMembers;
      ArrayList visited = new ArrayList();

      visited.add(this);
      // The visited list starts with this list, so a list that contains itself, directly or
      // through other lists, is never expanded twice and the walk always ends. The same list
      // object is passed down through nested private and public lists and filled as they are
      // entered.
      leafMembers = getLeafMembers(comparator, visited);
      return (leafMembers);
   }

   /*
    * Collects the leaf members, descending into member lists that have not been visited yet.
    * @ param visitedLists The list of lists that is already visited.
    * @returns An arraylist containing the leaf members
    * @throw AesopCollectionException
    */
   protected ArrayList getLeafMembers(AesopEntityComparator comparator, ArrayList visitedLists) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "getLeafMembers (iterative version) for PrivateList " + id, 0);
      }
      // Nested calls pass a null comparator, so only the outermost call sorts. The comparator
      // passed to getMembers is ignored here anyway.
      ArrayList members = getMembers(null); //leaves are sorted later
      ArrayList leafMembers = new ArrayList();
      ArrayList m;
      AesopEntity e ;
      AesopPrivateList l;
      AesopPublicList ll;
      AesopBlindAddress a;
      for (int i = 0; i < members.size(); i++)
      {
         e = (AesopEntity) members.get(i);
         if (atraceLog.if_trace(traceHandle, T_XDBG))
            atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Member type: " + e.getType(), 0);

         switch (e.getType())
         {
            case LOCAL_USER:
            case REMOTE_USER:
            case CACHED_USER:
            case GDM:
            case EXTERNAL_USER:

               if (atraceLog.if_trace(traceHandle, T_XDBG))
                  atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + e.getType() + ":" + e.getId(), 0);
               leafMembers.add(e);
               break;

            // Members of type 8 are replaced by the users from
            // QueryManager.getLocalMembersOfGroup. Any failure in that lookup or in
            // UserHelper.getUser is rethrown as error 4 with the cause attached.
            case GROUP:
               try
               {
                  String[] users = QueryManager.getLocalMembersOfGroup(e.getId());
                  for (int j = 0; j < users.length; j++)
                  {
                     AesopEntity entity = UserHelper.getUser(users[j]);
                     if (atraceLog.if_trace(traceHandle, T_XDBG))
                        atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + entity.getType() + ":" + entity.getId(), 0);
                     leafMembers.add(entity);
                  }
               }
               catch (Exception q)
               {
                  throw new AesopCollectionException(DATABASE_ERROR, "QueryManager exception", q);
               }
               break;
            case PUBLIC_LIST:
               // Public lists are expanded through their own getLeafMembers, which shares the same
               // visitedLists and so the same cycle protection.
               ll = (AesopPublicList) e;
               // A list already in visitedLists is skipped, so a list reachable by two paths adds
               // its leaves only once. Leaves reached through two different lists are not
               // de-duplicated and appear once per path.
               if (!visitedLists.contains(ll))
               {
                  if (atraceLog.if_trace(traceHandle, T_XDBG))
                     atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + e.getType() + ":" + e.getId(), 0);
                  visitedLists.add(ll);
		  m = ((AesopPublicList)e).getLeafMembers(null, visitedLists);
                  leafMembers.addAll(m);
               }

               break;
            case PRIVATE_LIST:
               l = (AesopPrivateList) e;
               if (!visitedLists.contains(l))
               {
                  if (atraceLog.if_trace(traceHandle, T_XDBG))
                     atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + e.getType() + ":" + e.getId(), 0);
                  visitedLists.add(l);
		  m = ((AesopPrivateList)e).getLeafMembers(null, visitedLists); //leaves are sorted later
                  leafMembers.addAll(m);
               }

               break;
            case REMOTE_ADDRESS:
               try
               {
                  // Blind address members are rebuilt as AesopBlindAddress objects. A construction
                  // failure keeps its error code and message when rethrown.
                  a = new AesopBlindAddress(e.getId(), false);
                  if (a != null)
                  {
                     if (atraceLog.if_trace(traceHandle, T_DBG))
                        atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + e.getType() + ":" + e.getId(), 0);
                     leafMembers.add(a);
                  }
               }
               catch (AesopEntityException q)
               {
                  if (atraceLog.if_trace(traceHandle, T_DBG))
                     atraceLog.log_str(traceHandle, getString() + "getLeafMembers()::Caught Exception: " + q.getErrorCode() + ":" + q.getMessage(), 0);
                  throw new AesopCollectionException(q.getErrorCode(), q.getMessage());
               }
               break;
            // Any member type not listed above aborts the whole expansion with error 6, not just
            // the current member, so callers such as isMember fail too.
            default:
               if (atraceLog.if_trace(traceHandle, T_DBG))
                  atraceLog.log_str(traceHandle, getString() + "getLeafMembers()::Throwing exception " + 6 + ":" + "Invalid member type for private list", 0);
               throw new AesopCollectionException(INVALID_ENTITY_TYPE, "Invalid member type for private list");

         }
      }
      // Sorting happens once, after all nested leaves have been collected, so the whole flattened
      // result is ordered together.
      if(comparator != null)
      {
		   Collections.sort(leafMembers, comparator);
      }
      if(atraceLog.if_trace(traceHandle, T_XDBG))
      {
         if (leafMembers.size() > 0)
            atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Leaf members for " + id, 0);
         for (int j = 0; j < leafMembers.size(); j++)
            atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Member " + j + ": " + leafMembers.get(j), 0);
      }
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
       	atraceLog.log_str(traceHandle, "Exiting " + getString() + "getLeafMembers() (iterative version) for PrivateList " + id, 0);
      }

      return leafMembers;
   }

   /**
    * Gets the leaf owners of the list.  In a private list, users are the only leaf owners, as lists
    * by their definition are owned only by a single user.
    * @return An arraylist containing the leaf owners of this list.
    */
   public ArrayList getLeafOwners(AesopEntityComparator comparator) throws AesopCollectionException
   {
      return (getOwners(comparator));
   }

   /**
    * Checks if an <code>AesopEntity</code> specified is an owner for this list.
    * @param entity The entity for which we check the ownership
    * @return <code>true</code> if the entity is an owner.  <code>false</code> if the entity is not an owner.
    * @throws AesopCollectionException Any exceptions encountered while trying to get the members of this list.
    */
   public boolean isOwner(AesopEntity entity) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "isOwner() for PrivateList " + id, 0);
      }
      // Ownership is an exact, case-sensitive match of the entity id against the owner string
      // fixed at construction.
      if (entity.getId().equals(owner))
      {
         if (atraceLog.if_trace(traceHandle, T_DBG))
         {
            atraceLog.log_str(traceHandle, getString() + "isOwner()::" + entity.getId() + " is an owner of this list", 0);
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "isOwner() for PrivateList " + id, 0);
         }
         return (true);
      }
      else
      {
         if (atraceLog.if_trace(traceHandle, T_DBG))
         {
            atraceLog.log_str(traceHandle, getString() + "isOwner()::" + entity.getId() + " is not an owner of this list", 0);
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "isOwner() for PrivateList " + id, 0);
         }
         return (false);
      }
   }
   /**
    * Checks if an <code>a user/mailbox as a string</code> specified is an owner for this list.
    * @param entity The user/mailbox for which we check the ownership
    * @return <code>true</code> if the entity is an owner.  <code>false</code> if the entity is not an owner.
    */

   public boolean isOwner(String entity)
   {
      if (entity.equals(owner))
      {
         if (atraceLog.if_trace(traceHandle, T_DBG))
         {
            atraceLog.log_str(traceHandle, getString() + "isOwner()::" + entity + " is an owner of this list", 0);
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "isOwner() for PrivateList " + id, 0);
         }
         return (true);
      }
      else
      {
         if (atraceLog.if_trace(traceHandle, T_DBG))
         {
            atraceLog.log_str(traceHandle, getString() + "isOwner()::" + entity + " is not an owner of this list", 0);
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "isOwner() for PrivateList " + id, 0);
         }
         return (false);
      }
   }

   /**
    * Checks if an <code>AesopEntity</code> specified is a leaf member of this list
    * @param entity The entity for which we check the membership
    * @return <code>true</code> if the entity is a member.  <code>false</code> if the entity is not a member.
    * @throws AesopCollectionException Any exceptions encountered while trying to get the members of this list.
    */
   public boolean isMember(AesopEntity entity) throws AesopCollectionException
   {
      ArrayList leafMembers;

      // Membership is checked against the full leaf expansion, which is rebuilt on every call.
      // Lists that are members are not themselves leaves, so a member list gives false here. Use
      // isImmediateMember for those.
      if ((leafMembers = getLeafMembers(null)).contains(entity))
      {
         if (atraceLog.if_trace(traceHandle, T_DBG))
         {
            atraceLog.log_str(traceHandle, getString() + "isMember()::" + entity.getId() + " is a member of this list", 0);
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "isMember() for PrivateList " + id, 0);
         }
         return (true);
      }
      else
      {
         if (atraceLog.if_trace(traceHandle, T_DBG))
         {
            atraceLog.log_str(traceHandle, getString() + "isMember()::" + entity.getId() + " is not a member of this list", 0);
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "isMember() for PrivateList " + id, 0);
         }
         return (false);
      }
   }

   /**
    * Checks if an <code>AesopEntity</code> specified is an immediate member  of this list
    * @param entity The entity for which we check the membership
    * @return <code>true</code> if the entity is an immediate member.  <code>false</code> if the entity is not an
    * immediate member.
    * @throws AesopCollectionException Any exceptions encountered while trying to check if the entity is a member..
    */
   public boolean isImmediateMember(AesopEntity entity) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
         atraceLog.log_str(traceHandle, "Entering " + getString() + "isImmediateMember() for PrivateList " + id, 0);
      }
      return (AesopStorage.isImmediateMember(PRIVATE_LIST, String.valueOf(serialId), entity));
   }

   /**
    * Adds a set of members to the private list
    * @param members The <code>AesopEntity</code> as an arraylist that needs to be added as members.  We bundle
    * these adds in one go to speed the processing.  Entities that are already immediate members are skipped.
    */
   public void addMembers(ArrayList members) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
	 atraceLog.log_str(traceHandle, "Entering "+getString() + "addMembers() for PrivateList "+id,0);
      }

      AesopEntity e;
      ArrayList toInsert = new ArrayList();
      boolean rest = false ;
      ArrayList badEntities = new ArrayList();

      /* Validate: privatelist can contain another owned list or blind address */
      for (int i = 0; i < members.size(); i++)
      {
         e = (AesopEntity) members.get(i);
         if (atraceLog.if_trace(traceHandle, T_XDBG))
         {
            atraceLog.log_str(traceHandle, getString() + "addMembers(): Analyzing " + e.getId(), 0);
         }
         // Entities that are already immediate members are skipped without error and do not count
         // toward the limits below. The first invalid entity throws with only that entity in
         // badEntities, and nothing has been stored yet because storage happens after the loop.
         if (!isImmediateMember(e))
         {
            // A nested private list is accepted only if it has the same owner as this list,
            // checked through isOwner(String) on the nested list.
            if ((e.getType() == PRIVATE_LIST) && (!((AesopPrivateList) e).isOwner(owner)))
            {
               if (atraceLog.if_trace(traceHandle, T_DBG))
                  atraceLog.log_str(traceHandle, getString() + "addMembers():Exception:This list cannot be added as member", 0);
               badEntities.add(e);
               throw new AesopCollectionException(NOT_AN_OWNER, "This list cannot be added as member", badEntities);
            }
            else if (!(typeAllowed(e.getType())))
            {
               if (atraceLog.if_trace(traceHandle, T_DBG))
                  atraceLog.log_str(traceHandle, getString() + "addMembers():Exception: Invalid entity type", 0);
               badEntities.add(e);
               throw new AesopCollectionException(INVALID_ENTITY_TYPE, "", badEntities);
            }
            else
            {
               if (atraceLog.if_trace(traceHandle, T_XDBG))
                  atraceLog.log_str(traceHandle, getString() + "addMembers(): Allowing to add " + e.getId(), 0);

               if(e.getType() == EXTERNAL_USER)
               { try{
                  rest = ((ExternalUser)e).isRestricted();
               }
               catch(Exception ex)
               {
                  if(atraceLog.if_trace(traceHandle, T_DBG))
                     atraceLog.log_str(traceHandle, getString() + "checkSyntax(): "+
                              "Unable to get name of restriction table to use", 0);
                  rest = true;
               }
               }
                   // A restricted external user rejects the whole batch with error 158. If the
                   // restriction lookup fails, the failure is traced and the number is treated as restricted.
                   if(rest)
                     throw new AesopCollectionException(NS_RESTRICTION_ERROR, "This Phone number is restricted");


               toInsert.add(e);
            }
         }
      }
      // This is a per-owner limit across all of the owner's private lists. For example, an owner
      // with 48 existing relationships may add 2 more (48 + 2 = 50) but not 3 (51 > 50).
      if ((AesopStorage.getOwnerMemberRelationshipCount(PRIVATE_LIST, owner) + toInsert.size()) > 50)
      {
         if (atraceLog.if_trace(traceHandle, T_DBG))
         {
            atraceLog.log_str(traceHandle, getString() + "addMembers():Exception:Max member limit for private lists for this user reached", 0);
         }
         throw new AesopCollectionException(MEMBER_USER_LIMIT, "Max member limit for private lists for this user reached");
      }
      /* Gets the number of mailboxes and using it find the limits */
      sysdbAccess sysdbObj = null;
      int noOfMailboxes =0;
      try
      {
         // The system-wide limit scales with the configured max_mailboxes. The sysdb handle is
         // released in the finally block whether or not the read succeeds.
         sysdbObj = new sysdbAccess("/sw/limits");
         noOfMailboxes =  (sysdbObj.get("voicemail",
					"max_mailboxes",
					attrType.INT32).int32());
      }
      catch(sysdbException ex)
      {
         throw new AesopCollectionException(DATABASE_ERROR,"Sysdb exception", ex);
      }
      finally
      {
         try
         {
            if(sysdbObj != null)
               sysdbObj.relse();
         }
         catch(sysdbException sdbex)
         {
            throw new AesopCollectionException(UNSPECIFIED_ERROR, sdbex.getMessage());
         }
      }

      // For example, with max_mailboxes = 100 the system may hold at most 50 * 100 = 5000
      // private-list member relationships. Adding members that would exceed this throws error 12
      // and stores nothing.
      if ((AesopStorage.getSystemMemberRelationshipCount(PRIVATE_LIST) + toInsert.size()) > (50 * noOfMailboxes))
      {
	 if(atraceLog.if_trace(traceHandle,T_DBG)){
	    atraceLog.log_str(traceHandle, getString() + "addMembers():Exception:"+
		     "Max member limit for private lists for the system reached", 0);
	 }
	 throw new AesopCollectionException(MEMBER_SYSTEM_LIMIT, "Max member limit for private lists for the system reached");
      }
      else
      {
      	 AesopStorage.addMembers(PRIVATE_LIST, String.valueOf(serialId), toInsert);
      }
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
	      atraceLog.log_str(traceHandle, "Exiting "+getString() + "addMembers() for PrivateList "+id,0);
      }
   }

   /**
    * Not supported for private lists; always throws.
    * @param owners The <code>AesopEntity</code> as an arraylist that needs to be added as owners.
    * @throws AesopCollectionException Always thrown.
    */
   public void addOwners(ArrayList owners) throws AesopCollectionException
   {
      throw new AesopCollectionException(CANNOT_ADD_OWNER_TO_PRIV_LIST);
   }

   /**
    * Removes a set of members from the private list
    * @param members The <code>AesopEntity</code> as an arraylist that needs to be removed as members.  We bundle
    * removes in one go to speed the processing.
    * @throws AesopCollectionException Any exceptions encountered while trying to remove members.
    */
   public void removeMembers(ArrayList members) throws AesopCollectionException
   {
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
	 atraceLog.log_str(traceHandle, "Entering "+getString() + "removeMembers() for PrivateList "+id,0);
      }
      // Members are passed to storage as given. No check is made here that they are current
      // members.
      AesopStorage.removeMembers(PRIVATE_LIST, String.valueOf(serialId), members);
      if (atraceLog.if_trace(traceHandle, T_DBG))
      {
	      atraceLog.log_str(traceHandle, "Exiting "+getString() + "removeMembers() for PrivateList "+id,0);
      }
   }


   /**
    * Not supported for private lists; always throws.
    * @param owners The <code>AesopEntity</code> as an arraylist that needs to be removed as owners.
    * @throws AesopCollectionException Always thrown.
    */
   public void removeOwners(ArrayList owners) throws AesopCollectionException
   {
      throw new AesopCollectionException(CANNOT_REMOVE_OWNER_OF_PRIV_LIST);
   }

   /**
    * Refreshes the primary extension and description of the list from the database.
    * @throws AesopCollectionException Any exceptions encountered while trying to refresh.
    */
   public void refresh() throws AesopCollectionException
   {
      // Only primaryExtension and description are reloaded. The id and owner keep their in-memory
      // values, and a key missing from storage leaves its field null.
      HashMap attribs = AesopStorage.getAttributes(PRIVATE_LIST, String.valueOf(serialId));
      primaryExtension = (String) attribs.get("primaryExtension");
      description = (String) attribs.get("description");
   }

   /*
    * Checks the input type and if it is invalid, it returns FALSE
    */
   private boolean typeAllowed(int type)
   {
      // This set includes list types 16 and 32, so lists may be added as members, and
      // getLeafMembers expands every type accepted here.
      boolean allowed;
      switch (type)
      {
         case LOCAL_USER:
         case REMOTE_USER:
         case CACHED_USER:
         case GROUP:
         case PUBLIC_LIST:
         case PRIVATE_LIST:
         case GDM:
         case REMOTE_ADDRESS:
         case EXTERNAL_USER:
            allowed = true;
            break;

         default:
            allowed = false;
            break;
      }
      return allowed;
   }

   private static String getString()
   {
      return "AesopPrivateList::";
   }

}
