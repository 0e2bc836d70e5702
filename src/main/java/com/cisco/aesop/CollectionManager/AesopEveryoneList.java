/*
 * Represents the fixed, system-wide list of all local users. Its members are fetched from
 * UserHelper on each call rather than stored. Every modifying operation shown, including delete
 * and the setters for id, name, description and attributes, throws AesopCollectionException with
 * UNSUPPORTED_OPERATION. Owners are always empty. Trace output goes through a handle looked up
 * once per class and is only built when the matching trace level is on.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.user.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AesopEveryoneList class represents the list of all local users on the system.
 * It cannot be modified or deleted; every modifying operation throws an exception.
 *
 * @ingroup ACM
 */
public class AesopEveryoneList extends AesopPublicList implements AesopConstants{

	/**
	 * These are trace levels passed to atraceLog.if_trace. Level 1 guards the entry and exit
	 * messages in this class.
	 */
	private static int T_DBG = 1,T_XDBG = 2;
	/**
	 * The handle is looked up once when the class loads and is shared by every instance.
	 */
	private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER,T_EVERYONE_LIST);

	public AesopEveryoneList(String commonName, int type) {
    
		// The id is fixed to "everyone" and the description and primary-extension values are fixed
		// text, so only the type and common name vary between instances.
		super("everyone", type, commonName, "All users on the system", "All users on the system");
		// Checking if_trace first means the message string is only concatenated when tracing is
		// enabled.
		if(atraceLog.if_trace(traceHandle, T_DBG))atraceLog.log_str(traceHandle, getString()+"Exiting constructor", 0);
	}
	
	/**
	 * The modifying overrides all throw instead of ignoring the call, so callers learn that the
	 * list is read-only.
	 */
	public void addMembers(ArrayList al) throws AesopCollectionException {
		
		throw new AesopCollectionException(UNSUPPORTED_OPERATION, "Cannot add member to the everyone list");  
	}

	public void addOwners(ArrayList al) throws AesopCollectionException {

		throw new AesopCollectionException(UNSUPPORTED_OPERATION, "Cannot add owner to the everyone list");  
	}

	public void setAttributes(HashMap attributes) throws AesopCollectionException {

		throw new AesopCollectionException(UNSUPPORTED_OPERATION, "Cannot set attributes of the everyone list");  
	}

	public void setCommonName(String commonName) throws AesopCollectionException {

		throw new AesopCollectionException(UNSUPPORTED_OPERATION, "Cannot set the common name of the everyone list");  
	}

	public void setDescription(String description) throws AesopCollectionException {

		throw new AesopCollectionException(UNSUPPORTED_OPERATION, "Cannot set the description of the everyone list");  
	}
	public void removeMembers(ArrayList al) throws AesopCollectionException {

		throw new AesopCollectionException(UNSUPPORTED_OPERATION, "Cannot remove members from the everyone list");  
	}
	public void removeOwners(ArrayList al) throws AesopCollectionException {

		throw new AesopCollectionException(UNSUPPORTED_OPERATION, "Cannot remove owners of the everyone list");  
	}

	public void setId(String id) throws AesopCollectionException {

		throw new AesopCollectionException(UNSUPPORTED_OPERATION, "Cannot set id of the everyone list");  
	}

	public void delete() throws AesopCollectionException {

		throw new AesopCollectionException(UNSUPPORTED_OPERATION, "Cannot delete the everyone list");  
	}

	public ArrayList getMembers(AesopEntityComparator aec) throws AesopCollectionException {

		if(atraceLog.if_trace(traceHandle,T_DBG))atraceLog.log_str(traceHandle,"Entering "+getString()+"getMembers()",0);

		// A null comparator is treated as NO_SORT. Otherwise only the comparator's compare-by code
		// is passed on, and any sorting is left to UserHelper rather than done here.
		int cmpType = NO_SORT;		
		if(aec!=null)cmpType = aec.getCompareBy();
		return UserHelper.getAllLocalUsers(cmpType);
	}

	public int getMemberCount() throws AesopCollectionException {
    
		if(atraceLog.if_trace(traceHandle,T_DBG))atraceLog.log_str(traceHandle,"Entering "+getString()+"getMemberCount()",0);
		// Loads the full user list through the no-argument overload only to take its size, so the
		// cost grows with the number of local users.
		return UserHelper.getAllLocalUsers().size();
	}
	public ArrayList getOwners(AesopEntityComparator aec) throws AesopCollectionException {
    
		// Returns a new empty list on each call, so a caller that changes the result does not
		// affect other callers.
		return new ArrayList();
 	}

	public int getOwnerCount() throws AesopCollectionException {
    
		return 0;
 	}
	/**
	 * A static prefix that starts every trace message from this class.
	 */
	private static String getString() {return "AesopEveryoneList::";}
}
