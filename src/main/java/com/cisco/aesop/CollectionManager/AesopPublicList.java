/*
 * Represents one public distribution list. Its description, primary extension, id and keypad are
 * cached in fields, and changes are written through to AesopStorage, keyed by the PUBLIC_LIST type
 * and the list's serialId. Most setters compare the new value with the cached one and only touch
 * storage when something changed. Membership and ownership reads come from storage; getLeafMembers
 * and getLeafOwners then flatten them by expanding groups into their local users, and for members
 * also by recursing into nested public and private lists, sharing one visited list that stops
 * cycles. addMembers and addOwners check the entities they would add before storing any, and
 * refuse additions that would push a system-wide relationship count past its limit.
 */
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
 * Implementing both constant interfaces lets entity type codes such as PUBLIC_LIST and LOCAL_USER,
 * and error codes such as INVALID_LIST_NUMBER, be used unqualified throughout the class.
 */
public class AesopPublicList 
	extends AesopList
	implements AesopConstants, AesopError
{
	/* Debug trace variables */
	private static int T_DBG  = 1;
	/**
	 * T_DBG gates entry, exit and decision messages, and T_XDBG gates per-item detail such as each
	 * analysed member; every message is built only after atraceLog.if_trace confirms its level is
	 * on.
	 */
	private static int T_XDBG = 2;
	/**
	 * Looked up once when the class loads and shared by every instance; every trace call in this
	 * class passes it.
	 */
	private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_PUB_LIST );

	/**
	 * Protected, so lists are created from within this package or by subclasses rather than by
	 * arbitrary callers.
	 */
	protected AesopPublicList(final String id, final int serialId, final String commonName, final String description, final String primaryExtension) 
	{
		// 16 is the public list entity type
		super(id, serialId, PUBLIC_LIST, commonName, description, primaryExtension);
		if (atraceLog.if_trace(traceHandle, T_XDBG))
			atraceLog.log_str(traceHandle, getString() + "Exiting constructor", 0);
	}
	
    /**
     * The spoken name is not cached, so each call reads it from storage. The key is serialId
     * rather than the list id, so renaming the list through setId leaves the recording's key
     * unchanged.
     */
    @Override
    public byte[] getSpokenName() 
    	throws AesopCollectionException
    {
		if (atraceLog.if_trace(traceHandle, T_DBG))
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "getSpokenName() for PublicList " + this.id, 0);
		// make the call to the storage layer to get the spoken name
		return AesopStorage.getSpokenName(PUBLIC_LIST, String.valueOf(this.serialId));
    }

    /**
     * Also a storage round trip on every call; a caller that checks first and then fetches the
     * bytes reaches storage twice.
     */
    @Override
    public boolean hasSpokenName()
    	throws AesopCollectionException
    {
		if (atraceLog.if_trace(traceHandle, T_DBG))
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "hasSpokenName() for PublicList " + this.id, 0);
		// make the call to the storage layer to check for the spoken name
    	return AesopStorage.hasSpokenName(PUBLIC_LIST, String.valueOf(this.serialId));
    }

    /**
     * Writes only when the value differs from the cached one, so setting the current value does
     * nothing, even when that value is "0". The argument must be non-null, because
     * extension.equals is called once it differs.
     */
    @Override
    public void setPrimaryExtension(final String extension)
    	throws AesopCollectionException
    {
		if (atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "setPrimaryExtension() for PublicList " + this.id, 0);
			atraceLog.log_str(traceHandle, getString() + "setPrimaryExtension()::Value to set=" + extension, 0);
		}

		if (! this.primaryExtension.equals(extension))
        {			
			// Zero is refused as a list number before the field is touched, so a rejected call
			// leaves both the cached value and storage as they were.
			if (extension.equals("0"))
			{
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString() + "setPrimaryExtension()::Invalid list number " + extension, 0);
				throw new AesopCollectionException(INVALID_LIST_NUMBER, "Invalid list number " + extension);
			}

        	// Set the new primary extension
			this.primaryExtension = extension;
	        // The cached field is assigned just before this write; if AesopStorage.set throws, the
	        // object already holds the new extension while storage keeps the old one.
	        AesopStorage.set(PUBLIC_LIST, serialId, "primaryExtension", extension);
        }

		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "setPrimaryExtension for PublicList " + this.id, 0);
    }

    /**
     * Empty body: a public list's common name cannot be changed through this object, and callers
     * get no error when they try.
     */
    @Override
    public void setCommonName(final String commonName)
    	throws AesopCollectionException
    {
    	// Not applicable to Public List
    }

    /**
     * Same compare-then-write pattern as setPrimaryExtension, but without any value check, so an
     * empty description is stored like any other.
     */
    @Override
    public void setDescription(final String description)
    	throws AesopCollectionException
    {
		if (atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "setDescription() for PublicList " + this.id, 0);
			atraceLog.log_str(traceHandle, getString() + "setDescription()::Value to set=" + description, 0);
		}
    	
    	if (! this.description.equals(description))
    	{
    		this.description = description;
    		AesopStorage.set(PUBLIC_LIST, serialId, "description", this.description);
    	}
  
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "setDescription() for PublicList " + this.id, 0);
    }


    /**
     * Unlike the other setters this always writes, since there is no cached copy of the spoken
     * name to compare with.
     */
    @Override
    public void setSpokenName(final byte[] spokenName)
    	throws  AesopCollectionException
    {
		if (atraceLog.if_trace(traceHandle, T_DBG))
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "setSpokenName() for PublicList " + this.id, 0);
		// make the call to the storage layer to set the spoken name
		AesopStorage.setSpokenName(PUBLIC_LIST, this.serialId, spokenName);
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "setSpokenName() for PublicList " + this.id, 0);
    }

    /**
     * A changed id also recomputes keypad from the new id, so the two stay in step in memory.
     * Storage receives the new value under the attribute name "listName".
     */
    @Override
    public void setId(final String id)
    	throws AesopCollectionException
    {
		if (atraceLog.if_trace(traceHandle, T_DBG))
		{
	    	atraceLog.log_str(traceHandle, "Entering " + getString() + "setId", 0);
			atraceLog.log_str(traceHandle, getString() + "setId()::Value to set=" + id, 0);
		}
    	
    	if (! this.id.equals(id))
    	{
	        // set the new id
    		this.id = id;
    		keypad = AesopStorage.getKeyPad(this.id);
    		AesopStorage.set(PUBLIC_LIST, this.serialId, "listName", id);
    	}

		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "setId", 0); 
    }

	/**
	 * Applies several changes in one storage call and edits the caller's map in place. Any key
	 * whose value equals the cached one is removed, so only changed attributes reach
	 * AesopStorage.setAttributes, and the caller sees the trimmed map afterwards. Keys other than
	 * the three handled here pass through to storage untouched.
	 */
	@Override
	public void setAttributes(final HashMap newAttribs) 
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "setAttributes() for PublicList " + this.id, 0);

		// Fields are handled in the order description, primary extension, id. A "0" extension
		// therefore throws after a changed description has already been copied into this object,
		// but before anything is stored.
		if (newAttribs.containsKey("description"))
		{
			if (this.description.equals((String)newAttribs.get("description")))
				newAttribs.remove("description");
			else 
			{
				if (atraceLog.if_trace(traceHandle, T_XDBG))
					atraceLog.log_str(traceHandle, getString() + "setAttributes(): Setting description to: " + (String)newAttribs.get("description"), 0); 
				this.description = (String)newAttribs.get("description");
			}
		}
		
		if (newAttribs.containsKey("primaryExtension"))
        {
			String primaryExtnNumber = (String)newAttribs.get("primaryExtension");
            // An unchanged value drops the key, and the assignment below stores the same value
            // again. Example: with "5000" cached, a map value of "5000" removes the key, "0"
            // throws INVALID_LIST_NUMBER, and "5001" sets the field and keeps the key for storage.
            if (this.primaryExtension.equals(primaryExtnNumber))
				newAttribs.remove("primaryExtension");
			else if (primaryExtnNumber.equals("0"))
			{
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString() + "setAttributes(): Invalid list number " + primaryExtnNumber, 0);	
				throw new AesopCollectionException(INVALID_LIST_NUMBER, "Invalid list number " + primaryExtnNumber);
			}
			if (atraceLog.if_trace(traceHandle, T_XDBG))
				atraceLog.log_str(traceHandle, getString() + "setAttributes(): Setting primary extension to:" + primaryExtnNumber, 0);	
			this.primaryExtension = primaryExtnNumber;	
		}

		if (newAttribs.containsKey("id"))
		{
			if (this.id.equals((String)newAttribs.get("id")))
				newAttribs.remove("id");
			else
			{
				// As in setId, a new id also refreshes keypad. Here the map keeps the key "id",
				// not "listName", when it is handed to storage.
				String id=(String)newAttribs.get("id");
				this.id = id;		
				this.keypad = AesopStorage.getKeyPad(id);
				if (atraceLog.if_trace(traceHandle, T_XDBG))
					atraceLog.log_str(traceHandle, getString() + "setAttributes(): Setting id to:" + id, 0);	
			}
        }
		
		// Call the storage layer method
		AesopStorage.setAttributes(PUBLIC_LIST, newAttribs, this.serialId);

		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "setAttributes() for PublicList " + this.id, 0);
	}

	/**
	 * Removes the stored collection by serialId; the cached fields on this object are left as they
	 * were.
	 */
	@Override
	public void delete() 
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "delete() for PublicList " + this.id, 0);
		AesopStorage.deleteCollection(PUBLIC_LIST, String.valueOf(this.serialId));
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "delete() for PublicList " + this.id, 0);
	}

	/**
	 * This function returns all the members of the list as a list.  The sort order of the list is
	 * specified in the comparator object. If the comparator is null, then the list is unsorted.
	 * @param comparator
	 * @return
	 */
	@Override
	public ArrayList getMembers(final AesopEntityComparator comparator) 
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "getMembers() for PublicList " + this.id, 0);
		// make the call to the storage layer to get the members of this list
		ArrayList members = AesopStorage.getMembers(PUBLIC_LIST, String.valueOf(this.serialId));
		// Sorting happens here, and only when a comparator is given and there are at least two
		// elements. A null result from storage is passed back to the caller as null.
		if (comparator != null)
		{
			if (members != null && members.size() > 1)		// sort only if more than 1 element
				Collections.sort(members, comparator);
		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
		{			
			if (members != null)
				atraceLog.log_str(traceHandle, getString() + "getMembers: Got " + members.size() + " members for PublicList " + this.id, 0);
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "getMembers() for PublicList " + this.id, 0);
		}
		return members;
	}

	/**
	 * This function return all the owners. 
	 * @param comparator
	 * @return
	 */
	@Override
	public ArrayList getOwners(final AesopEntityComparator comparator)
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "getOwners() for PublicList " + this.id, 0);

		// make the call to the storage layer to get the owners of this list
		ArrayList owners = AesopStorage.getOwners(PUBLIC_LIST, String.valueOf(this.serialId));
		if (owners != null)
		{
			// Unlike getMembers, the sort is not skipped for a null comparator; Collections.sort
			// then uses the elements' natural ordering. isOwner (through getLeafOwners) and
			// addOwners both reach this line with null.
			if (owners.size() > 1)		// sort only if there's more than one elem
				Collections.sort(owners, comparator);
		}

		if (atraceLog.if_trace(traceHandle, T_DBG))
		{
			if (owners != null)
				atraceLog.log_str(traceHandle, getString() + "getOwners: Got " + owners.size() + " owners", 0);
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "getOwners() for PublicList " + this.id, 0);
		}
		return owners;
	}

	/**
	 * Served by a storage count instead of building the member list.
	 */
	@Override
	public int getMemberCount() 
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, getString() + "getMemberCount: Calling AesopStorage.getMemberCount() for PublicList " + this.id, 0);
		return AesopStorage.getMemberCount(PUBLIC_LIST, serialId);
	}
	
	@Override
	public int getOwnerCount() 
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, getString() + "getOwnerCount: Calling AesopStorage.getOwnerCount() for PublicList " + this.id, 0);
		return AesopStorage.getOwnerCount(PUBLIC_LIST, String.valueOf(this.serialId));
	}

	/**
	 * This function returns all leaf members for the list. Leaf members are members whose type
	 * is 1,2,4,64,1024(any subscribers such as users, contacts, externalusers, pvtlist global address)
	 * The actual list is returned sorted by a comparator.
	 * @param comparator
	 * @return
	 */
	@Override
	public ArrayList getLeafMembers(final AesopEntityComparator comparator) 
		throws AesopCollectionException
	{
		// Public entry point; the recursive overload below does the work, so the caller only
		// supplies the comparator.
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "getLeafMembers() for PublicList " + this.id, 0);

		// maintain visitedLists array, to limit looping for a parent-child relationship
		ArrayList visitedLists = new ArrayList();

		// enter this list in the array
		visitedLists.add(this);

        // call the recursive version of the function that populates visitedLists
		return getLeafMembers(comparator, visitedLists);
	}

	/**
	 * This is a recursive function that actually calculates the leaf members
	 * @param comparator
	 * @param visitedLists
	 * @return
	 */
	protected ArrayList getLeafMembers(final AesopEntityComparator comparator, ArrayList visitedLists)
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "getLeafMembers (iterative version) for PublicList " + this.id, 0);

		// Each level fetches its own immediate members, already sorted by getMembers, and expands
		// them in order into leafMembers. The combined result is sorted again at the end, because
		// nested expansions are appended in traversal order. Duplicates are not removed: a user
		// reached through two paths appears twice.
		ArrayList members = getMembers(comparator);
		ArrayList leafMembers = new ArrayList();
		AesopEntity member = null;
        AesopEntity aesopEntity = null;
        AesopPublicList publicList = null;
        AesopPrivateList privateList = null;
        AesopBlindAddress blindAddress = null;
        
		for (int i = 0; i < members.size(); i++)	
		{
			AesopEntity ent = (AesopEntity) members.get(i);
			if (atraceLog.if_trace(traceHandle, T_XDBG))
				atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Member type: " + ent.getType(), 0);

			switch (ent.getType())
			{
				// The group entity itself is not added; it contributes whatever UserHelper returns
				// for each of its local user ids.
				case GROUP :	// group: expand to its local users
					try {
						String[] localUserIds = QueryManager.getLocalMembersOfGroup( ent.getId() );
						for ( int j = 0; j < localUserIds.length; j++ )
						{
							AesopEntity memberEntity = UserHelper.getUser( localUserIds[j] );
							
							if (atraceLog.if_trace(traceHandle, T_DBG))
								atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + memberEntity.getType() + ":" + memberEntity.getId(), 0);
				    		leafMembers.add(memberEntity);
						}
					} catch (Exception e) {
						// A failure in either the group query or a user lookup is rethrown as
						// DATABASE_ERROR with the cause attached, and ends the whole expansion.
						throw new AesopCollectionException(DATABASE_ERROR, "QueryManager exception", e);
					}
					break;
					
				// These types are already leaves and are copied through unchanged.
				case LOCAL_USER:
				case REMOTE_USER:
				case CACHED_USER:
				case GDM:
				case EXTERNAL_USER:
               				
					if (atraceLog.if_trace(traceHandle, T_XDBG))
						atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + ent.getType() + ":" + ent.getId(), 0);
		    		leafMembers.add(ent);
                    break;

				// A nested list is expanded only the first time it is met, and it is marked
				// visited before the recursion so a back reference is skipped. Example: A holds B
				// and user u, and B holds A and u. Starting from A, visited is [A]; B is added and
				// expanded, its entry for A is skipped and u is added; back in A, u is added
				// again, giving [u, u].
				case PUBLIC_LIST:	// public list
                    publicList = (AesopPublicList) ent;
					if (!visitedLists.contains(publicList))
			    	{
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + ent.getType() + ":" + ent.getId(), 0);
						visitedLists.add(publicList);
                        leafMembers.addAll(publicList.getLeafMembers(comparator, visitedLists));
			    	}
                    break;

				// The same visited list is handed to the private list, so lists already seen on
				// this walk are known there too. contains relies on the entities' equals.
				case PRIVATE_LIST:	// private list
                    privateList = (AesopPrivateList) ent;
					if (!visitedLists.contains(privateList))
			    	{
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + ent.getType() + ":" + ent.getId(), 0);
						visitedLists.add(privateList);
                        leafMembers.addAll(privateList.getLeafMembers(comparator, visitedLists));
			    	}						    		
                    break;

                // A remote address member is replaced by a new AesopBlindAddress built from its
                // id. A construction failure keeps its error code and message when rethrown.
                case REMOTE_ADDRESS:	// blind address
                	try {
						blindAddress = new AesopBlindAddress(ent.getId(), false);
						if (blindAddress != null)
						{
							if (atraceLog.if_trace(traceHandle, T_DBG))
								atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Adding member " + ent.getType() + ":" + ent.getId(), 0);
				    		leafMembers.add(blindAddress);	
						}
					} catch (AesopEntityException ae) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
			    			atraceLog.log_str(traceHandle, getString() + "getLeafMembers()::Caught Exception: " + ae.getErrorCode() + ":" + ae.getMessage(), 0);
						throw new AesopCollectionException(ae.getErrorCode(), ae.getMessage());
					}
			    	break;
								    	
				// Any other type stops the whole flattening with INVALID_ENTITY_TYPE, and nothing
				// collected so far is returned.
				default:
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString() + "getLeafMembers()::Throwing exception "+ 6 + ":Invalid member type for public list ", 0);
					throw new AesopCollectionException(INVALID_ENTITY_TYPE, "Invalid member type for public list");
			}
		}

		// sort the list, using the supplied comparator object
		if (comparator != null)
			Collections.sort(leafMembers, comparator);

		// dump list of leaf Members
		if (atraceLog.if_trace(traceHandle, T_XDBG))	
		{
			if (leafMembers.size() > 0)
			    atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Leaf members for " + this.id, 0);
			for (int i = 0; i < leafMembers.size(); i++) 
	    		atraceLog.log_str(traceHandle, getString() + "getLeafMembers(): Member " + i + ": " + leafMembers.get(i), 0);
		}

		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "getLeafMembers() (iterative version) for PublicList " + this.id, 0);
		return leafMembers;		
	}

	/**
	 * This function returns a list of Leaf owners. Calculates owners also recursively if an
	 * owner of the list happens to be a group. The comparator allows this function to return a 
	 * sorted list of Owners.
	 * @param comparator
	 * @return
	 */
	@Override
	public ArrayList getLeafOwners(final AesopEntityComparator comparator)
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "getLeafOwners() for PublicList " + this.id, 0);

		// Only one level is expanded. Local users pass through, groups become their local users,
		// and any other owner type, including a list, aborts with INVALID_ENTITY_TYPE. Group
		// failures become UNSPECIFIED_ERROR carrying only the message, unlike getLeafMembers,
		// which attaches the cause. Duplicates are kept.
		ArrayList owners = getOwners(comparator); 	
		ArrayList leafOwners = new ArrayList();

		for (int i = 0; i < owners.size(); i++)
		{
			AesopEntity ent = (AesopEntity) owners.get(i);
			if (atraceLog.if_trace(traceHandle, T_XDBG))
				atraceLog.log_str(traceHandle, getString() + "getLeafOwners():Analyzing entity:" + ent.getType() + ":" + ent.getId(), 0);
			switch(ent.getType())
			{
				case LOCAL_USER:	// user
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString() + "getLeafOwners():Adding owner:" + ent.getType() + ":" + ent.getId(), 0);
				    leafOwners.add(ent);
					break;
					
				case GROUP:	// group: expand to its local users
					try {
						String[] localUserIds = QueryManager.getLocalMembersOfGroup( ent.getId() );
						for ( int j = 0; j < localUserIds.length; j++ )
						{
							AesopEntity memberEntity = UserHelper.getUser( localUserIds[j] );
							
							if (atraceLog.if_trace(traceHandle, T_DBG))
								atraceLog.log_str(traceHandle, getString() + "getLeafOwners():Ading Owner:" + memberEntity.getType() + ":" + memberEntity.getId(), 0);
							leafOwners.add(memberEntity);
						}
					} catch (Exception e) {
						if (atraceLog.if_trace(traceHandle, T_DBG))
							atraceLog.log_str(traceHandle, getString() + "getLeafOwners()::Caught Exception: " + e.getMessage(), 0);
						throw new AesopCollectionException(UNSPECIFIED_ERROR, e.getMessage());
					}
					break;
								    	
				default:
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString() + "getLeafOwner()::Throwing exception "+ 6 + ":Invalid owner type for public list ", 0);
					throw new AesopCollectionException(INVALID_ENTITY_TYPE, "Invalid owner type for public list");
			}
		}
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "getLeafOwners() for PublicList " + this.id, 0);
		return leafOwners;
	}

	/**
	 * This function returns whether the specified entity is an owner
	 * This function tests for immediate and indirect ownership.
	 * @param owner
	 * @return
	 */
	@Override
	public boolean isOwner(final AesopEntity owner)
		throws AesopCollectionException
	{
		boolean istrue = false;
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "isOwner() for PublicList " + this.id, 0);
		
		// Compares against the flattened owners, in which every group owner has been replaced by
		// the entities for its local users. A group passed in is therefore matched only if one of
		// those entities equals it.
		ArrayList leafOwners = getLeafOwners(null);	// no need to sort it
		if (leafOwners != null)
		{
			// An empty owner list leaves istrue false and falls through to the not-an-owner trace.
			if (leafOwners.size() > 0)
			{
				if (leafOwners.contains(owner))
				{	
					istrue = true;
					if (atraceLog.if_trace(traceHandle, T_DBG))
					{
						atraceLog.log_str(traceHandle, getString() + "isOwner()::" + owner.getId() + " is an owner of this list", 0);
						atraceLog.log_str(traceHandle, "Exiting " + getString() + "isOwner() for PublicList " + this.id, 0);
					}
				}
			}
		}
		
		if (!istrue)
		{	
			if (atraceLog.if_trace(traceHandle, T_DBG))
			{	
				atraceLog.log_str(traceHandle, getString() + "isOwner()::" + owner.getId() + " is not an owner of this list", 0);
				atraceLog.log_str(traceHandle, "Exiting " + getString() + "isOwner() for PublicList " + this.id, 0);
			}
		}
		return istrue;		
	}
	
	/**
	 * This function tests whether the specified entity is a member 
	 * of the list either directly or indirectly
	 * @param entity
	 * @return
	 */
	@Override
	public boolean isMember(final AesopEntity entity)
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "isOwner() for PublicList " + this.id, 0);
		boolean istrue = false;

		// The direct check comes first because getLeafMembers drops nested lists and groups
		// themselves, so a nested list or group is found as a member only here. The costlier
		// flattening runs only when the direct check fails.
		ArrayList members = getMembers(null);
		if (members.contains(entity))
			istrue = true;
        else
        {
    		ArrayList leafMembers = getLeafMembers(null);
    		if (leafMembers.contains(entity))
    			istrue = true;
        }

		if (atraceLog.if_trace(traceHandle, T_DBG))
		{
			atraceLog.log_str(traceHandle, getString() + "isMember()::" + entity.getId() + "?:" + istrue, 0);
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "isOwner() for PublicList " + this.id, 0);
		}
		return istrue;
	}
	
	/**
	 * This function tests whether the specified entity is an immediate member 
	 * of the list (only). To check for indirect membership, use the function isMember() 
	 * @param entity
	 * @return
	 */
	public boolean isImmediateMember(final AesopEntity entity)
		throws AesopCollectionException
	{
		boolean istrue = false;
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "isImmediateMember() for PublicList " + this.id, 0);
		// Answered by storage for this list alone; groups and nested lists are not consulted.
		istrue = AesopStorage.isImmediateMember(PUBLIC_LIST, String.valueOf(this.serialId), entity);
		return istrue;	
	}	
	
	/**
	 * This function allows a client to add* a member to the list
	 * @param oMembers
	 */
	@Override
	public void addMembers(final ArrayList oMembers) 
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "addMembers() for PublicList " + this.id, 0);

		// Runs in two passes. Every entity is checked first, and only when none is refused are the
		// accepted ones stored in a single call, so one refused entity leaves the list unchanged.
		ArrayList oMembersToAdd = new ArrayList();
        AesopEntity toAdd = null;

		boolean restricted=false;
        
		ArrayList rejected= new ArrayList();

		for (int i = 0; i < oMembers.size(); i++)
		{
			AesopEntity ent = (AesopEntity) oMembers.get(i);
			if (atraceLog.if_trace(traceHandle, T_XDBG))
				atraceLog.log_str(traceHandle, getString() + "addMembers(): Analyzing " + ent.getId(), 0);
			// Entities already stored as immediate members are skipped without error. This costs
			// one storage query per entity.
			if (!isImmediateMember(ent)) {
				// Private lists, and any type memberTypeAllowed does not accept, are refused. The
				// exception carries the refused entity in a one-element list, since the loop stops
				// at the first refusal.
				if (!memberTypeAllowed(ent.getType()))
				{
					rejected.add(ent);
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString() + "addMembers():Exception: Invalid entity type", 0);
							throw new AesopCollectionException(INVALID_ENTITY_TYPE,"",rejected);
				}
				else
				{
					if (atraceLog.if_trace(traceHandle, T_XDBG))
						atraceLog.log_str(traceHandle, getString() + "addMembers(): Allowing to add " + ent.getId(), 0);
				
					
					// Only external users are checked for a restriction. For every other type
					// restricted stays false, because the flag only becomes true just before the
					// throw below ends the loop.
					if (ent.getType()==EXTERNAL_USER)	// external user
					{
						
						try
						{
							restricted=((ExternalUser)ent).isRestricted();
				
						}
						catch (Exception e)
						{
							// A failure reading the restriction is traced and the number is
							// treated as restricted.
							if (atraceLog.if_trace(traceHandle, T_DBG))
								atraceLog.log_str(traceHandle, getString() + 
										"checkSyntax(): " +
										"Unable to get name of restriction table to use", 0);
							restricted = true;
						}
					
					}
					
					// A restricted external user aborts the whole call with NS_RESTRICTION_ERROR;
					// entities accepted earlier in the loop are not stored.
					if (restricted)
					{
								throw new AesopCollectionException(NS_RESTRICTION_ERROR,"This Phone number is restricted");
					}
					else	
						oMembersToAdd.add(ent);
				}
			}
			else
			{
				if (atraceLog.if_trace(traceHandle, T_XDBG))
					atraceLog.log_str(traceHandle, getString() + "addMembers():" + ent.getId() + " is already a member", 0);
			}
		}

		
		// When nothing new remains, neither the limit nor storage is touched.
		if (oMembersToAdd.size() > 0) // something to add
		{
			// The limit is read again from platform capabilities on every call that has something
			// to add.
			int maxPubListMembers = this.getMaxMemberRelations();
			int totalMembers = AesopStorage.getSystemMemberRelationshipCount(PUBLIC_LIST);
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "addMembers():Member relations for public lists: " + totalMembers, 0);
			
			// The count covers all public lists on the system, not just this one. Example: with a
			// limit of 500 and 498 existing relations, adding 2 gives 500, which is allowed, while
			// adding 3 gives 501 and throws MEMBER_SYSTEM_LIMIT.
			if ((totalMembers + oMembersToAdd.size()) > maxPubListMembers)
			{
				if (atraceLog.if_trace(traceHandle, T_DBG))
					atraceLog.log_str(traceHandle, getString() + "addMembers():Exception:Max member limit for public lists on this system reached", 0);
				throw new AesopCollectionException(MEMBER_SYSTEM_LIMIT,"Max member limit for public lists on this system reached");
			}
			AesopStorage.addMembers(PUBLIC_LIST, String.valueOf(this.serialId), oMembersToAdd);
		}
	
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "addMembers() for PublicList " + this.id, 0);
	}
	
	/**
	 * This function allows a client to add* an owner to the list
	 * @param oOwners
	 */
	@Override
	public void addOwners(final ArrayList oOwners) 
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "addOwners() for PublicList " + this.id, 0);
		ArrayList members = null;
		ArrayList oOwnersToAdd = new ArrayList();
		AesopEntity toAdd = null;
        // analyze the existing ones
		members = getOwners(null);	// no sort required
		// The owner limit is a fixed 50 relationships across all public lists, not read from
		// platform capabilities like the member limit.
		int totalOwnersSoFar = 0, maxOwnersAllowed = 50;
		ArrayList rejected= new ArrayList();	

		for (int i = 0; i < oOwners.size(); i++)
		{
			AesopEntity ent = (AesopEntity) oOwners.get(i);
			if (atraceLog.if_trace(traceHandle, T_XDBG))
				atraceLog.log_str(traceHandle, getString() + "addMembers(): Analyzing " + ent.getId(), 0);
			// members here holds the current direct owners; an entity already among them is
			// skipped without error.
			if (!members.contains(ent)) 
			{
				
				// only a user (1) or a group (8) can be an owner
				if (ent.getType() == LOCAL_USER || ent.getType() == GROUP)
				{
					if (atraceLog.if_trace(traceHandle, T_XDBG))
						atraceLog.log_str(traceHandle, getString() + "addOwners():Allowing to add " + ent.getId(), 0);
				
					oOwnersToAdd.add(ent);
				
				}
				else 
				{			
					if (atraceLog.if_trace(traceHandle, T_DBG))
						atraceLog.log_str(traceHandle, getString() + "addOwners():Exception: Invalid entity type", 0);
					
						// Checking stops at the first entity of any other type, so nothing is
						// stored.
						rejected.add(ent);
						throw new AesopCollectionException(INVALID_ENTITY_TYPE,"Only local user or group can be owner of a public list",rejected);
				
				}
			}
			else
			{
				if (atraceLog.if_trace(traceHandle, T_XDBG))
					atraceLog.log_str(traceHandle, getString() + "addOwners():" + ent.getId() + " is already an owner", 0);
			}
		}

		
		
		// Unlike addMembers, the limit check and the storage call run even when no new owners
		// remain; with an empty add list the call throws only if the system total already exceeds
		// 50. Example: 48 existing plus 3 new gives 51 and throws OWNER_SYSTEM_LIMIT, while 48
		// plus 2 is allowed.
		totalOwnersSoFar = AesopStorage.getSystemOwnerRelationshipCount(PUBLIC_LIST);
		if ((totalOwnersSoFar + oOwnersToAdd.size()) > maxOwnersAllowed)
		{
			if (atraceLog.if_trace(traceHandle, T_DBG))
				atraceLog.log_str(traceHandle, getString() + "addOwners():Exception:Max owner limit for public lists on this system reached", 0);
			throw new AesopCollectionException(OWNER_SYSTEM_LIMIT,"Max owner limit for public lists on this system reached");
		}
		AesopStorage.addOwners(PUBLIC_LIST, String.valueOf(this.serialId), oOwnersToAdd);

		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "addOwners() for PublicList " + this.id, 0);
	}

	/**
	 * This function removes members from the list 
	 * @param oMembers
	 */
	@Override
	public void removeMembers(final ArrayList oMembers)
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "removeMembers() for PublicList " + this.id, 0);

		// No membership or type check is done here; storage receives the list as given.
		AesopStorage.removeMembers(PUBLIC_LIST, String.valueOf(this.serialId), oMembers);
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "removeMembers() for PublicList " + this.id, 0);
	}
	
	/**
	 * This function removes owners from the list 
	 * @param oOwners
	 */
	@Override
	public void removeOwners(final ArrayList oOwners)
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "removeOwners() for PublicList " + this.id, 0);

		// As with removeMembers, storage receives the list as given.
		AesopStorage.removeOwners(PUBLIC_LIST, String.valueOf(this.serialId), oOwners);

		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "removeOwners() for PublicList " + this.id, 0);
	}

	/**
	 * Reloads only the primary extension and description, while id and keypad keep their in-memory
	 * values. A key missing from the returned map sets its field to null.
	 */
	@Override
	public void refresh()
		throws AesopCollectionException
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "refresh() for PublicList " + this.id, 0);

    	// Read from the storage layer and populate all the attributes
        HashMap attrs = AesopStorage.getAttributes(PUBLIC_LIST, String.valueOf(this.serialId));

		// Set the primary extension for this list
		this.primaryExtension = ((String)attrs.get("primaryExtension"));

		// Set the description for this list
		this.description = ((String)attrs.get("description"));

		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Exiting " + getString() + "refresh() for PublicList " + this.id, 0);
	}

	/**
	 * This function returns true/false on a member type being allowed
	 * @param type
	 * @return
	 */
	private boolean memberTypeAllowed(int type)
	{
		if (atraceLog.if_trace(traceHandle, T_DBG))
			atraceLog.log_str(traceHandle, "Entering " + getString() + "memberTypeAllowed() for PublicList " + this.id, 0);
		boolean istrue = false;
		// The accepted types match the cases getLeafMembers handles, except PRIVATE_LIST:
		// getLeafMembers can expand one, but addMembers refuses it. Its explicit case gives the
		// same false as default.
		switch( type)
		{	
			case LOCAL_USER:
			case REMOTE_USER:
			case CACHED_USER:
			case GROUP:
			case PUBLIC_LIST:
			case GDM:
			case REMOTE_ADDRESS:
			case EXTERNAL_USER:
				istrue = true;
				break;
				
			case PRIVATE_LIST:	// private list
				istrue = false;
				break;

			default:
				istrue = false;
				break;
		}
		
		if (atraceLog.if_trace(traceHandle, T_DBG))
        {
			atraceLog.log_str(traceHandle, getString() + "memberTypeAllowed()? " + istrue, 0);
		    atraceLog.log_str(traceHandle, "Exiting " + getString() + "memberTypeAllowed() for PublicList " + this.id, 0);
        }
		return istrue;
	}
    
    private int getMaxMemberRelations()
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
		    atraceLog.log_str(traceHandle, "Entering " + getString() + "getMaxMemberRelations() for PublicList " + this.id, 0);
		
		int maxRelations = 500;			// default when the platform capability can't be read
		sysdbAccess dbPlatform = null;
		
		try
		{
			// A new sysdbAccess handle is opened on each call and released in finally, whether or
			// not the read succeeded. A failed read leaves the default of 500 in place.
			dbPlatform = new sysdbAccess("/sw/apps/platformCapabilities");
			maxRelations = dbPlatform.get("entitymanager", "max_public_list_members", attrType.INT32).int32();
		} catch (sysdbException e) {
			// if we catch an exception while reading maxRelations, we will use the default value
		} finally {
			// A failure to release is ignored, so it cannot replace the value already read.
			try {
				if (dbPlatform != null)
						dbPlatform.relse();
			}
			catch (sysdbException e) {}
		}
		
		if (atraceLog.if_trace(traceHandle, T_DBG))
		{
            atraceLog.log_str(traceHandle, getString() + "getMaxMemberRelations():Value: " + maxRelations, 0);
            atraceLog.log_str(traceHandle, "Exiting " + getString() + "getMaxMemberRelations() for PublicList " + this.id, 0);
        }
		return maxRelations;			
    }

	/**
	 * Prefix for every trace message in this class.
	 */
	private static String getString()
	{
		return "AesopPublicList::";
	}
}
