/*
 * Bridges the REST distribution-list model and Aesop public-list collections. Most entry points
 * first resolve a list by its name through getAesopPublicList, then read, change or delete it
 * through the returned AesopPublicList object. Reads go through translateList, which copies the
 * fields a FieldsSet asks for and turns each member or owner entity into a ListElement via
 * getListElement and getListElementType. Writes go the other way: each incoming ListElement is
 * resolved to an existing or newly built AesopEntity by getAesopEntity before the list's add or
 * remove call. Caught Aesop exceptions are logged on the shared tracer and rethrown as a
 * RestException whose numeric code names the operation, for example 5040 for create and 5041 for
 * reads.
 */
package com.cisco.aesop.voicemail.rest.resource.distributionList;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopGDM;
import com.cisco.aesop.CollectionManager.AesopGroup;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.voicemail.rest.model.distributionlist.DistributionList;
import com.cisco.aesop.voicemail.rest.model.distributionlist.ListElement;
import com.cisco.aesop.voicemail.rest.model.distributionlist.ListElementType;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper for DistributionList Resources related operations
 *
 */
public class DistributionListHelper {
	
	/**
	 * Shares the tracer instance of DistributionListResource, so the helper and the resource write
	 * their traces to the same tracer.
	 */
	static VMResourcesTracer tracer = DistributionListResource.tracer;
		
		
	/**
	 * Creates a public list and then sets its optional parts; null description, members or owners
	 * are skipped rather than cleared.
	 */
	public static void createPublicList(DistributionList list) throws RestException {
						
		String listName = list.getListName();		
		String listNumber = list.getListNumber();
		tracer.info("DistributionListHelper.createPublicList(): ListName = " + listName + " Number = " + listNumber );
		
		HashMap<String, String> extras = new HashMap<String, String>();
		// The list number is handed to the collection layer as its primary extension, which is
		// also the value translateList later reports as listNumber.
		extras.put("primaryExtension", listNumber);
				
		try {
			AesopPublicList publicList = (AesopPublicList) AesopCollectionHelper
			.create(listName, AesopConstants.PUBLIC_LIST, extras);
			
			if (list.getDescription() != null) {
				publicList.setDescription(list.getDescription());
			}
			
			// Members and owners are added only after create returns, because they attach to the
			// created collection object. A RestException from either add is not caught below, so
			// it reaches the caller with the list already created.
			if (list.getMembers() != null) {
				addListMembers(publicList, list.getMembers());	
			}
			
			if (list.getOwners() != null) {
				addListOwners(publicList, list.getOwners());	
			}

		}catch (AesopCollectionException e){
			String descr = "Exception while creating list " + listName + " with number " + listNumber;
			tracer.exception("DistributionListHelper.createPublicList(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			
			// duplicate name
			if (e.getErrorCode() == 23) {					
				throw new RestException(998, "List with name " + listName + " already exists", e.getMessage());
			}
			
			// duplicate primary extension
			if (e.getErrorCode() == 22) {
				throw new RestException(998, "List with number " + listNumber + " already exists", e.getMessage());
			}

			// Any collection error code other than the two handled above becomes the generic
			// create failure 5040.
			throw new RestException(5040, descr,
					e.getMessage());
		}catch (AesopUnsupportedOpException e){
			String descr = "Exception while creating list " + listName + " with number " + listNumber;
			tracer.exception("DistributionListHelper.createPublicList(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5040, descr,
					e.getMessage());
		}catch (BadSyntaxException e){
			String descr = "Exception while creating list " + listName + " with number " + listNumber;
			// A syntax error maps to 997, the same code used for other bad input, rather than to
			// the 5040 create failure.
			tracer.exception("DistributionListHelper.createPublicList(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(997, descr,
					e.getMessage());
		}
		
	}

	/**
	 * Returns every public list, each translated with the same fieldsSet. When members or owners
	 * are requested, they are read separately for every list.
	 */
	public static BaseElementList readAllPublicLists(FieldsSet fieldsSet) throws RestException {
		
		try {
			
			BaseElementList result = new BaseElementList();
			List lists = new ArrayList();
			
			// The unchecked cast only reinterprets the element type; nothing checks it here. A
			// non-AesopPublicList element would fail with ClassCastException only inside the loop.
			// Comparator argument 1 sets the order of the returned lists.
			ArrayList<AesopPublicList> aesopLists = (ArrayList<AesopPublicList>) AesopCollectionHelper.getCollectionByType(
					16, new AesopEntityComparator(1) );
			
			for (AesopPublicList aesopPublicList : aesopLists) {
				// translateList can also throw a RestException, for example 5050 for a member of
				// an unknown type, and that ends the whole read.
				lists.add( translateList(aesopPublicList, fieldsSet));
			}
			
			result.setBaseElement(lists);
			return result;
			
		}catch (AesopUnsupportedOpException e) {
			String descr = "Exception while reading all distribution lists";
			tracer.exception("DistributionListHelper.readAllPublicLists(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5041,
					descr, e.getErrorCode() + ": " + e.getMessage());
		} catch (AesopCollectionException e) {
			String descr = "Exception while reading all distribution lists";
			tracer.exception("DistributionListHelper.readAllPublicLists(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5041,
					descr, e.getErrorCode() + ": " + e.getMessage());
		}
		
	}

	/**
	 * Resolves the list by name, then translates only the fields in fieldsSet. A missing name
	 * gives 999 and an ambiguous name gives 997, both from getAesopPublicList.
	 */
	public static DistributionList readPublicList(String listId, FieldsSet fieldsSet) throws RestException {
		
		try {						
			AesopPublicList aesopList = getAesopPublicList(listId);				
			return translateList(aesopList, fieldsSet);			
			
		} catch (AesopCollectionException e) {
			String descr = "Exception while reading distribution list " + listId;
			tracer.exception("DistributionListHelper.readPublicList(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5041,
					descr, e.getErrorCode() + ": " + e.getMessage());
		}catch (AesopUnsupportedOpException e) {
			String descr = "Exception while reading distribution list " + listId;
			tracer.exception("DistributionListHelper.readPublicList(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5041,
					descr, e.getErrorCode() + ": " + e.getMessage());
		}
	}

	/**
	 * Applies a partial update: a null name, number or description leaves the stored value as it
	 * is. Member and owner fields of the model are ignored here and are changed only through the
	 * add and remove methods.
	 */
	public static void updatePublicList(String listId, DistributionList list) throws RestException {
		try {						
			AesopPublicList aesopList = getAesopPublicList(listId);				
			
			// Renames only when the new name differs from the name used for lookup. Resending the
			// current name therefore causes no setId call.
			if( list.getListName() != null && ! list.getListName().equals(listId)){
				aesopList.setId(list.getListName());  //because listId is really name
			}
			
			String currentNumber = aesopList.getPrimaryExtension();
			// Compared against the stored extension, so an unchanged number is not written again.
			if ( list.getListNumber() != null && ! list.getListNumber().equals(currentNumber)) {
				aesopList.setPrimaryExtension(list.getListNumber());
			}
						
			if ( list.getDescription() != null) {
				aesopList.setDescription(list.getDescription());
			}
			
			return;
			
		} catch (AesopCollectionException e) {
			String descr = "Exception while updating distribution list " + listId;
			tracer.exception("DistributionListHelper.updatePublicList(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5042,
					descr, e.getErrorCode() + ": " + e.getMessage());
		}
		
	}

	/**
	 * Lookup failures keep their lookup codes (999, 997 or 5041); only an error from delete itself
	 * becomes 5043.
	 */
	public static void deletePublicList(String listId) throws RestException {
		
		try {
			getAesopPublicList(listId).delete();
		} catch (AesopCollectionException e) {
			String descr = "Exception while deleting distribution list " + listId;
			tracer.exception("DistributionListHelper.deletePublicList(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5043,
					descr, e.getErrorCode() + ": " + e.getMessage());
		}
		
	
	}

	/**
	 * Copies the typed elements into a raw ArrayList to build the BaseElementList. An empty list
	 * yields an empty result, not null.
	 */
	public static BaseElementList readListMembers(String listId) throws RestException {
		
		ArrayList<ListElement> members = readListMembers(getAesopPublicList(listId));
		ArrayList list = new ArrayList(members.size());
		for (ListElement listElement : members) {
			list.add(listElement);
		}
		return new BaseElementList(list);
	}

	public static BaseElementList readListOwners(String listId) throws RestException {
		ArrayList<ListElement> owners = readListOwners(getAesopPublicList(listId));
		ArrayList list = new ArrayList(owners.size());
		for (ListElement listElement : owners) {
			list.add(listElement);
		}
		return new BaseElementList(list);
	}

	/**
	 * Wraps the single element in a one-item list so it shares addListMembers' resolution and
	 * error handling (5045). Unlike owners, any element type is accepted here.
	 */
	public static void addListMember(String listId, ListElement member) throws RestException {
		AesopPublicList aesoList = getAesopPublicList(listId);
		ArrayList<ListElement> list = new ArrayList<ListElement>(1);
		list.add(member);
		addListMembers(aesoList, list);
		
	}

	/**
	 * Going through addListOwners means the element must be typed USER or GROUP, or the call fails
	 * with 945 or 997.
	 */
	public static void addListOwner(String listId, ListElement owner) throws RestException {
		AesopPublicList aesoList = getAesopPublicList(listId);
		ArrayList<ListElement> list = new ArrayList<ListElement>(1);
		list.add(owner);
		addListOwners(aesoList, list);
		
	}

	/**
	 * The element is resolved before removal, so an unknown element fails with 999 or 5050 from
	 * getAesopEntity before removeMembers is called.
	 */
	public static void removeListMember(String listId, ListElement e) throws RestException {
		
		AesopPublicList aesoList = getAesopPublicList(listId);		
		AesopEntity entity = getAesopEntity(e);
		
		ArrayList<AesopEntity> list = new ArrayList<AesopEntity>(1);
		list.add(entity);
		
		try {
			aesoList.removeMembers(list);
			
		}catch (AesopCollectionException ex) {
			String descr = "Error while deleting member of distribution list "
					+ listId + " ListElementType = " + e.getType()
					+ " memberId = " + e.getMemberId() + " phoneNumber = "
					+ e.getPhoneNumber();
			
			tracer.exception("DistributionListHelper.removeListMember(): " + descr + "ErrorCode = " + ex.getErrorCode(), ex);
			
			throw new RestException(5046,
					descr, ex.getErrorCode() + ": " + ex.getMessage());
		}
		
		
	}

	/**
	 * Same flow as removeListMember, but calls removeOwners and reports failures as 5049.
	 */
	public static void removeListOwner(String listId, ListElement e) throws RestException {
		AesopPublicList aesoList = getAesopPublicList(listId);		
		AesopEntity entity = getAesopEntity(e);
		
		ArrayList<AesopEntity> list = new ArrayList<AesopEntity>(1);
		list.add(entity);
		
		try {
			aesoList.removeOwners(list);
			
		}catch (AesopCollectionException ex) {
			String descr = "Error while deleting owner of distribution list "
					+ listId + " ListElementType = " + e.getType()
					+ " memberId = " + e.getMemberId() + " phoneNumber = "
					+ e.getPhoneNumber();
			
			tracer.exception("DistributionListHelper.removeListOwner(): " + descr + "ErrorCode = " + ex.getErrorCode(), ex);
			
			throw new RestException(5049,
					descr, ex.getErrorCode() + ": " + ex.getMessage());
		}				
	}

	/**
	 * fieldsSet null means all fields; an empty set means only the resource URI; otherwise only
	 * the named fields are set. For example, a set holding just "listName" yields the URI plus the
	 * name.
	 */
	private static DistributionList translateList(AesopPublicList lst, FieldsSet fieldsSet) throws AesopCollectionException, RestException, AesopUnsupportedOpException {
		
		DistributionList distributionList = new DistributionList();
		
		// The URI is always set, even for an empty fieldsSet, so a client can always reach the
		// list.
		distributionList.setResourceURI(DistributionListResource.getPublicListURI(lst.getId()));
		
		if (fieldsSet!= null && fieldsSet.isEmpty()) {
			return distributionList;
		}
		
		if(fieldsSet == null || fieldsSet.contains("listNumber")){
			distributionList.setListNumber(lst.getPrimaryExtension());
		}

		if(fieldsSet == null || fieldsSet.contains("listName")){
			// The list id is used as the name, matching getAesopPublicList, which looks lists up
			// by this id.
			distributionList.setListName(lst.getId());
		}
		
		if(fieldsSet == null || fieldsSet.contains("description")){
			if(lst.getDescription() != null) {
				distributionList.setDescription(lst.getDescription());
			}
		}
		
		if(fieldsSet == null || fieldsSet.contains("members")){
			distributionList.setMembers(readListMembers(lst));
		}
		
		if(fieldsSet == null || fieldsSet.contains("owners")){
			distributionList.setOwners(readListOwners(lst));
		}
		
		return distributionList;
	}

	/**
	 * Reads members in the order of comparator 1, the same comparator readAllPublicLists uses for
	 * lists.
	 */
	private static ArrayList<ListElement> readListMembers(AesopPublicList lst) throws RestException {
		
		ArrayList<ListElement> result;
		
		try {

			ArrayList<AesopEntity> members = lst.getMembers(new AesopEntityComparator(1));
			ArrayList<ListElement> retVal = null;
			
			// A null member collection is treated as an empty list, so callers never receive null.
			if (members != null ){
				retVal = new ArrayList(members.size());
				for (AesopEntity member : members) {
					// A member whose entity type is not in getListElementType's switch throws 5050
					// here, and that RestException is not caught by the handlers below.
					retVal.add(getListElement(lst.getId(), member));
				}
			} else {
				retVal = new ArrayList(0);
			}
			
			result= retVal;

		} catch (AesopCollectionException e) {
			String descr = "Error while reading members of distribution list " + lst.getId();
			tracer.exception("DistributionListHelper.readListMembers(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5044, descr,
					e.getErrorCode() + ": " + e.getMessage());
		}catch (AesopUnsupportedOpException e) {
			String descr = "Error while reading members of distribution list " + lst.getId();
			tracer.exception("DistributionListHelper.readListMembers(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5044, descr,
					e.getErrorCode() + ": " + e.getMessage());
		}
		
		return result;
	}

	/**
	 * Mirrors readListMembers for owners, reporting failures as 5047 instead of 5044.
	 */
	private static ArrayList<ListElement> readListOwners(AesopPublicList lst) throws RestException {
		
		ArrayList<ListElement> result;
		
		try {

			ArrayList<AesopEntity> owners = lst.getOwners(new AesopEntityComparator(1));
			ArrayList<ListElement> retVal = null;
			
			if (owners != null ){
				retVal = new ArrayList(owners.size());
				for (AesopEntity owner : owners) {
					retVal.add(getListElement(lst.getId(), owner));
				}
			} else {
				retVal = new ArrayList(0);
			}
			
			result= retVal;

		} catch (AesopCollectionException e) {
			String descr = "Error while reading owners of distribution list " + lst.getId();
			tracer.exception("DistributionListHelper.readListOwners(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5047, descr,
					e.getErrorCode() + ": " + e.getMessage());
		}catch (AesopUnsupportedOpException e) {
			String descr = "Error while reading owners of distribution list " + lst.getId();
			tracer.exception("DistributionListHelper.readListOwners(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5047, descr,
					e.getErrorCode() + ": " + e.getMessage());
		}
		
		return result;
	}

	/**
	 * Only memberId, phoneNumber and type are filled, so a client re-adding the element can
	 * identify it by phone number or id through getAesopEntity.
	 */
	private static ListElement getListElement(String listId, AesopEntity member) throws RestException {
		ListElement result = new ListElement();
		
		//Note 1: to simplify, not return memberURI
		//Note 2: To simplify, for user populate only phoneNumber and memberId, not the name. 
		result.setMemberId(member.getId());
		//Note: if member has secondary extensions, pick up primary
		result.setPhoneNumber(member.getPrimaryExtension());
		
		result.setType(getListElementType(member.getType()));
		
		return result;
	}


	/**
	 * Maps the collection layer's integer entity type to the REST enum, for example 16 to LIST and
	 * 1024 to NON_SUBSCRIBER. Any code outside these seven cases throws 5050.
	 */
	private static ListElementType getListElementType(int aesopType) throws RestException{
		
		ListElementType type = null;
		
		switch (aesopType) {
		case 16:
			type = ListElementType.LIST;
			break;
		case 8:
			type = ListElementType.GROUP;
			break;
		case 1:
			type = ListElementType.USER;
			break;
		case 64:
			type = ListElementType.GDM;
			break;
		case 1024:
			type = ListElementType.NON_SUBSCRIBER;
			break;
		case 2:
			type = ListElementType.REMOTE_USER;
			break;
		case 128:
			type = ListElementType.REMOTE_BLIND;
			break;
		default:
			throw new RestException(5050, "Unsupported List Element Type " + aesopType);
		}
		
		return type;
	}

	/**
	 * Resolves every element before calling addMembers once. If one element fails to resolve, no
	 * members from this call are added.
	 */
	private static void addListMembers(AesopPublicList list, List<ListElement> members) throws RestException{
		try {
			ArrayList<AesopEntity> elements = new ArrayList<AesopEntity>();
			for (ListElement e : members) {
				elements.add(getAesopEntity(e));					
			}								
			list.addMembers(elements);
					
		} catch (AesopEntityException e) {
			String descr = "Error while adding members to distribution list " + list.getId();
			tracer.exception("DistributionListHelper.addListMembers(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5045, descr, e.getErrorCode() + ": " + e.getMessage());
		}
		
	}

	private static void addListOwners(AesopPublicList list, List<ListElement> owners) throws RestException{
		try {			
			ArrayList<AesopEntity> elements = new ArrayList<AesopEntity>();
			for (ListElement e : owners) {
				//special for owner, type should be User or Group
				if (e.getType() == null) {
					throw new RestException(945, "ListElementType must be specified.");
				}else{
					if ( e.getType() != ListElementType.USER && e.getType() != ListElementType.GROUP) {
						throw new RestException(997, "Only an User or Group could be list owner");						
					}
				}				
				elements.add(getAesopEntity(e));					
			}
			
			list.addOwners(elements);
									
		} catch (AesopEntityException e) {
			String descr = "Error while adding owners to distribution list " + list.getId();
			tracer.exception("DistributionListHelper.addListOwners(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5048, descr, e.getErrorCode() + ": " + e.getMessage());
		}
		
	}

	/**
	 * Finds a public list by name and requires exactly one match. A RestException thrown inside
	 * the try is not one of the caught types, so 997 and 999 reach the caller unchanged.
	 */
	private static AesopPublicList getAesopPublicList(String listId) throws RestException {
		AesopPublicList result;
		try {			
			ArrayList<AesopEntity> aesopLists = AesopCollectionHelper.getCollectionById(listId, 
					16, "", null, 4);
			
			if (aesopLists.size() > 1) {
				throw new RestException(997, "List name " + listId + " matched more than one pulic list");
			}
			
			if (aesopLists.size() == 0) {
				throw new RestException(999, "No public list with name " + listId + " found in the system");
			}
			
			// The cast relies on the type-16 query returning public lists, the same code
			// getListElementType maps to LIST.
			result = (AesopPublicList)aesopLists.get(0);						
		}catch (AesopCollectionException e){
			String descr = "Error while reading distribution list " + listId;
			tracer.exception("DistributionListHelper.getAesopPublicList(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5041, descr,
					e.getErrorCode() + ": " + e.getMessage());	
		} catch (AesopUnsupportedOpException e) {
			String descr = "Error while reading distribution list " + listId;
			tracer.exception("DistributionListHelper.getAesopPublicList(): " + descr + "ErrorCode = " + e.getErrorCode(), e);
			throw new RestException(5041, descr,
					e.getErrorCode() + ": " + e.getMessage());
		}
		
		return result;
	}

	/**
	 * Turns a REST element into an entity the collection calls accept. For USER, GROUP, GDM and
	 * LIST it looks up an existing entity, preferring the phone number over memberId when both are
	 * set. For REMOTE_BLIND and NON_SUBSCRIBER it builds a new object from the phone number.
	 */
	private static AesopEntity getAesopEntity(ListElement e) throws RestException {
		
		// Built before the type check so every trace and error below can name the element that was
		// asked for.
		String elementId = "ListElementType = " + e.getType()
				+ " memberId = " + e.getMemberId() + " phoneNumber = "
				+ e.getPhoneNumber();
		
		tracer.info("DistributionListHelper.getAesopEntity(): " + elementId);
		
		AesopEntity result = null;
		
		if (e.getType() == null) {
			throw new RestException(945, "ListElementType must be specified.");
		}
		
		try {
			
			ListElementType type = e.getType();
			
			if ( type == ListElementType.USER) {
				//User
				if (e.getPhoneNumber() != null) {
					result = UserHelper.getUserByExtension(1, e.getPhoneNumber());	
				} else if (e.getMemberId() != null) {
					// The id search can return several users; only the first is taken, and an
					// empty result leaves result null, which leads to the 999 below.
					ArrayList<AesopEntity> users = 
						UserHelper.getUsers(1, e.getMemberId(), 0, 4);
					if (users.size() > 0) {
						result = users.get(0);
					}else{
						result = null;
					}
				} else {
					throw new RestException(945, 
							"Either phone number or memberId must be specified for ListElement of type " + type);
				}				
			} else if (type == ListElementType.GROUP) {
				//Group
				ArrayList<AesopEntity>aesopGroups = null;
				if (e.getPhoneNumber() != null) {
					aesopGroups = AesopCollectionHelper.getCollectionByNumber(e.getPhoneNumber(), 8, "", null, 4);					
				} else if (e.getMemberId() != null) {
					aesopGroups = AesopCollectionHelper.getCollectionById(e.getMemberId(), 8, "", null, 4);
				} else {
					throw new RestException(945, 
							"Either phone number or memberId must be specified for ListElement of type " + type);
				}
				
				// As with the other collection types, the first match wins and no match leaves
				// result null.
				if (aesopGroups != null && aesopGroups.size()>0){
					result = (AesopGroup)aesopGroups.get(0);
				} else {
					result = null;
				}
				
			} else if (type == ListElementType.GDM) {
				//GDM
				ArrayList<AesopEntity> gdms = null;
				if (e.getPhoneNumber() != null) {
					gdms = AesopCollectionHelper.getCollectionByNumber(e.getPhoneNumber(), 64, "", null, 4);					
				} else if (e.getMemberId() != null) {
					gdms = AesopCollectionHelper.getCollectionById(e.getMemberId(), 64, "", null, 4);
				} else {
					throw new RestException(945, 
							"Either phone number or memberId must be specified for ListElement of type " + type);
				}
				
				if (gdms != null && gdms.size()>0){
					result = (AesopGDM)gdms.get(0);
				} else {
					result = null;
				}
			} else if (type == ListElementType.LIST) {
				//PublicList
				ArrayList<AesopEntity> aesopLists = null;
				if (e.getPhoneNumber() != null) {
					aesopLists = AesopCollectionHelper.getCollectionByNumber(e.getPhoneNumber(), 16, "", null, 4);					
				} else if (e.getMemberId() != null) {
					aesopLists = AesopCollectionHelper.getCollectionById(e.getMemberId(), 16, "", null, 4);
				} else {
					throw new RestException(945, 
							"Either phone number or memberId must be specified for ListElement of type " + type);
				}
				
				if( aesopLists != null && aesopLists.size() > 0 ){
					result = (AesopPublicList)aesopLists.get(0);
				} else {
					result = null;
				}
				
			} else if (type == ListElementType.REMOTE_BLIND) {
				//outside number				
				if (e.getPhoneNumber() != null) {
					// The second constructor argument depends only on whether UMG functionality is
					// present: false when it is, true when it is not.
					if (AesopUmgSettings.hasUmgFunctionality()){
						result = new AesopBlindAddress(e.getPhoneNumber(), false);
					} else {
						result = new AesopBlindAddress(e.getPhoneNumber(), true);
					}					
				} else {
					throw new RestException(945, "Phone number must be specified for ListElement of type " + type);
				}				
			} else if (type == ListElementType.REMOTE_USER) {
				// A phone number is required here, so the phone-number branch below is the one
				// that runs.
				if (e.getPhoneNumber() == null) {
					throw new RestException(945, "Phone number must be specified for ListElement of type " + type);
				}
				if (e.getPhoneNumber() != null) {
					result = UserHelper.getUserByExtension(2, e.getPhoneNumber());
				} else {
					result = UserHelper.getRemoteUser(e.getMemberId());
				}
				
			} else if (type == ListElementType.NON_SUBSCRIBER) {
				if (e.getPhoneNumber() != null) {
					result = new ExternalUser(e.getPhoneNumber());
				} else {
					throw new RestException(945, "Phone number must be specified for ListElement of type " + type);
				}
				
			} 
			
			// A lookup that found nothing and a type matched by none of the branches both end here
			// as 999 "List element not found".
			if (result != null) {
				return result;
			}else{
				String descr = "List element not found. " + elementId;
				tracer.error("DistributionListHelper.getAesopEntity(): " + descr);
				throw new RestException(999, descr);
			}
			
		} catch (AesopCollectionException ex) {
			
			String descr = "Failed to locate list element. " + elementId;
			tracer.exception("DistributionListHelper.getAesopEntity(): " + descr + " Exception ErrorCode = " + ex.getErrorCode(), ex);
			// The RestException carries elementId as its description. The longer descr text goes
			// only to the trace.
			throw new RestException(5050, elementId,
					ex.getErrorCode() + ": " + ex.getMessage());
			
		} catch (AesopUnsupportedOpException ex) {
			
			String descr = "Failed to locate list element. " + elementId;
			tracer.exception("DistributionListHelper.getAesopEntity(): " + descr + " Exception ErrorCode = " + ex.getErrorCode(), ex);
			throw new RestException(5050, elementId,
					ex.getErrorCode() + ": " + ex.getMessage());
			
		} catch (AesopEntityException ex) {
			
			String descr = "Failed to locate list element. " + elementId;
			tracer.exception("DistributionListHelper.getAesopEntity(): " + descr + " Exception ErrorCode = " + ex.getErrorCode(), ex);	
			throw new RestException(5050, elementId,
					ex.getErrorCode() + ": " + ex.getMessage());
		}
				
	}

}
