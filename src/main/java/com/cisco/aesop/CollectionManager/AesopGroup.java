package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;

import java.util.ArrayList;
import java.util.HashMap;

/**
  * AesopGroup class represents a group of users.  
  * Members are read from storage; groups have no owners, and modifying
  * operations do nothing.
  * @ingroup ACM
  */
public class AesopGroup extends AesopCollection implements AesopConstants {
	private String language;
	private String primaryE164;
	private String keypad;

	private static int T_DBG = 1,T_XDBG = 2;
	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER,T_GROUP);

	/**
	  * A constructor.
	  */
	protected AesopGroup(String id, String commonName, String description, String primaryExtension, String language, String primaryE164, String keypad) {

		// Type code 8 must match the type passed to AesopStorage in getMembers, getSpokenName and
		// hasSpokenName.
		super(id, GROUP, commonName, description, primaryExtension);

		this.language = language;
		this.primaryE164 = primaryE164;
		this.keypad = keypad;
		// Unlike the other collections, the constructor is traced at T_XDBG rather than T_DBG, and
		// the trace includes the group id.
		if(atraceLog.if_trace(traceHandle, T_XDBG))atraceLog.log_str(traceHandle, getString()+"Exiting constructor for AesopGroup "+id, 0);
	}

	public String getCommonName() {
    
		// The value itself is logged only when T_DBG tracing is on.
		if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getCommonName()",0); atraceLog.log_str(traceHandle, getString() + "getCommonName(): Value:  " + commonName, 0);}
		return commonName;
	}

	public String getPrimaryE164() 
	{
        if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getPrimaryE164()",0);
        	                                      atraceLog.log_str(traceHandle, getString() 
                                                                   + "getPrimaryE164(): Value:  " + primaryE164, 0); }
        return primaryE164;
	}


	public String getKeypadMapping() {    
        if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getKeypadMapping()",0);
                                                  atraceLog.log_str(traceHandle, getString() 
                                                                    + "getKeypadMapping(): Value:  " + keypad, 0); }
		return keypad;
	}

	public String getPreferredLanguage() 
	{
        if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getPreferredLanguage()",0);
        	                                      atraceLog.log_str(traceHandle, getString() 
                                                                        + "getPreferredLanguage(): Value:  " + language, 0); }
		return language;
	}

	public HashMap getAttributes() {
    
        if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getAttributes()",0);}
		HashMap ret = new HashMap();

		ret.put("primaryExtension",primaryExtension);
		ret.put("id",id);
		ret.put("description",description);
		ret.put("commonName",commonName);
		ret.put("preferredLanguage",language);
		ret.put("primaryE164Number",primaryE164);
		// keypadMapping is read from storage on every call rather than from the keypad field set
		// in the constructor, so the two can differ.
		ret.put("keypadMapping", AesopStorage.getKeyPad(id));

		if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Exiting "+getString()+"getAttributes()",0);}
		return ret;
	}

	/**
	  * Returns the members of this group as stored.
	  */
	public ArrayList getMembers(AesopEntityComparator aec) throws AesopCollectionException {

        if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getMembers()" + " for group " + id,0);}

		// The comparator is ignored; members come straight from storage for type 8 and this id.
		return AesopStorage.getMembers(GROUP, id);		
	}
	/**
	  * Groups have no owners, so this method always returns an empty list.
	  */
	public ArrayList getOwners(AesopEntityComparator aec) throws AesopCollectionException {

		return new ArrayList();
	}

	/**
	  * Always returns 0.
	  *
	  * @return 0
	  */
	public int getMemberCount() throws AesopCollectionException {
    
		// The count is not derived from getMembers, so it does not track the stored members.
		return 0;
	}

	/**
	  * Since groups cannot have owners, this method will always return 0
	  *
	  * @return  0
	  */
	public int getOwnerCount() throws AesopCollectionException {
    
		return 0;
	}
	/**
	  * Returns the same members as getMembers.
	  */
	public ArrayList getLeafMembers(AesopEntityComparator aec) throws AesopCollectionException {
    
		// Passes the comparator on, although getMembers ignores it.
		return getMembers(aec);
	}
	/**
	  * Since groups cannot have owners, this method will return empty list
	  */
	public ArrayList getLeafOwners(AesopEntityComparator aec) throws AesopCollectionException {
    
		return new ArrayList();
	}
	/**
	  * Always returns false.
	  */
	public boolean isOwner(AesopEntity aec) throws AesopCollectionException {
    
		return false;
	}
	/**
	  * Always returns false.
	  */
	public boolean isMember(AesopEntity aec) throws AesopCollectionException {
    
		// Does not consult getMembers, so this returns false even for an entity that getMembers
		// lists.
		return false;
	}

	/**
	  * This method does nothing.
	  */
	public void addMembers(ArrayList al) throws AesopCollectionException {

	}
	/**
	  * This method does nothing.
	  */
	public void addOwners(ArrayList al) throws AesopCollectionException {

	}
	/**
	  * This method does nothing.
	  */
	public void removeMembers(ArrayList al) throws AesopCollectionException {

	}
	/**
	  * This method does nothing.
	  */
	public void removeOwners(ArrayList al) throws AesopCollectionException {

	}

	/**
	  * This method does nothing.
	  */
	public void refresh() throws AesopCollectionException  {}
	/**
	  * This method does nothing.
	  */
	public void delete() throws AesopCollectionException {

	}
	/**
	  * This method does nothing.
	  */
	public void setAttributes(HashMap attributes) throws AesopCollectionException {}
	/**
	  * This method does nothing.
	  */
	public void setSpokenName(byte[] spokenName) throws AesopCollectionException {}
	/**
	  * This method does nothing.
	  */
	public void setDescription(String description) throws AesopCollectionException {}
	/**
	  * This method does nothing.
	  */
	public void setCommonName(String commonName) throws AesopCollectionException {}
	/**
	  * This method does nothing.
	  */
	public void setPrimaryExtension(String extension) throws AesopCollectionException {}
	/**
	  * This method does nothing.
	  */
	public void setPreferredLanguage(String language) throws AesopCollectionException {}
	/**
	  * Returns the stored spoken name of this group.
	  */
	public byte[] getSpokenName() throws AesopCollectionException {
		// Reads storage on every call. Because setSpokenName does nothing, this class cannot
		// change the stored value.
		return AesopStorage.getSpokenName(GROUP,id);
 	}
	/**
	  * Tells whether a spoken name is stored for this group.
	  */
	public boolean hasSpokenName() throws AesopCollectionException {
		// Uses the same type 8 and id as getSpokenName.
		return AesopStorage.hasSpokenName(GROUP,id);
	}
	private String getString() {return "AesopGroup::";}

}
