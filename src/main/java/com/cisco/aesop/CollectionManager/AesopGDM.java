/*
 * Models a GDM collection that keeps its language, primary E.164 number and keypad mapping in
 * fields set by the constructor. It reads its spoken name from AesopStorage under the GDM type and
 * its id, and hands all notification-profile work to the shared ProfileManager, passing itself as
 * the owner. Membership and ownership queries return empty, zero or false results, and add,
 * remove, refresh, delete and the setters are empty. The fields set at construction therefore
 * never change through these methods.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.notification.Notifiable;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.entity.notification.NotificationProfile;
import com.cisco.aesop.entity.notification.ProfileManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
  * AesopGDM class represents a GDM collection that supports notification profiles.
  * It has no members or owners: membership queries return empty results and
  * modifying operations do nothing.
  * @ingroup ACM
  */
public class AesopGDM extends AesopCollection implements Notifiable, AesopConstants {
	/**
	 * These three fields are assigned only in the constructor and are never changed afterwards.
	 */
	private String language;
	private String primaryE164;
	private String keypad;

	/**
	 * Trace levels. Only level 1 is tested in this class.
	 */
	private static int T_DBG = 1,T_XDBG = 2;
	private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER,T_GDM);

    /**
     * Because it is transient, this reference is left out of serialization. Only the constructor
     * assigns it.
     */
    private transient ProfileManager pManager;

	/**
	  * A constructor.
	  */
	protected AesopGDM(String id, String commonName, String description, String primaryExtension, String language, String primaryE164, String keypad) {

		// The type is always GDM, so callers cannot create a GDM object under another type code.
		super(id, GDM, commonName, description, primaryExtension);

		this.language = language;
		this.primaryE164 = primaryE164;
		this.keypad = keypad;
		// Takes the ProfileManager singleton once, and every notification-profile method below
		// delegates to it.
		pManager = ProfileManager.getInstance();
		if(atraceLog.if_trace(traceHandle, T_DBG))atraceLog.log_str(traceHandle, getString()+"Exiting constructor", 0);
	}

	public String getCommonName() {
    
		if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getCommonName()",0);}
		return commonName;
	}

	public String getKeypadMapping() {
    
        if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getKeypadMapping()",0);}
		return keypad;
	}

	public String getPrimaryE164() 
	{
        if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getPrimaryE164()",0);}
		return primaryE164;
	}

	public String getPreferredLanguage() 
	{
        if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getPreferredLanguage()",0);}
		return language;
	}

	/**
	 * Builds a new map on each call, so changes made by the caller do not reach the object.
	 */
	public HashMap getAttributes() {
    
        if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Entering "+getString()+"getAttributes()",0);}
		HashMap ret = new HashMap();
		
		ret.put("primaryExtension",primaryExtension);
		ret.put("id",id);
		ret.put("description",description);
		ret.put("commonName",commonName);
		ret.put("preferredLanguage",language);
		// The keypad mapping is not put into the map here. It is available only through
		// getKeypadMapping.
		ret.put("primaryE164Number",primaryE164);

		if(atraceLog.if_trace(traceHandle,T_DBG)){atraceLog.log_str(traceHandle,"Exiting "+getString()+"getAttributes()",0);}
		return ret;
	}

	/**
	  * Always returns an empty list.
	  */
	public ArrayList getMembers(AesopEntityComparator aec) throws AesopCollectionException {

		// A new list is created per call rather than a shared constant, so callers may modify the
		// result.
		return new ArrayList();
	}
	/**
	  * Always returns an empty list.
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
    
		return 0;
	}

	/**
	  * Always returns 0.
	  *
	  * @return 0
	  */
	public int getOwnerCount() throws AesopCollectionException {
    
		return 0;
	}
	/**
	  * Always returns an empty list.
	  */
	public ArrayList getLeafMembers(AesopEntityComparator aec) throws AesopCollectionException {
    
		return new ArrayList();
	}
	/**
	  * Always returns an empty list.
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
	public void refresh() {}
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
	 * Reads the spoken name from storage on each call using the GDM type and this id. Because
	 * setSpokenName is empty, the result reflects only what storage already holds.
	 */
	public byte[] getSpokenName() throws AesopCollectionException {
		return AesopStorage.getSpokenName(GDM,id);
 	}
	public boolean hasSpokenName() throws AesopCollectionException {
	    // Uses the same GDM-type and id key as getSpokenName, so the two agree on which stored
	    // record they consult.
	    return AesopStorage.hasSpokenName(GDM,id);
 	}
	/**
	 * The prefix for trace messages. It is an instance method here, unlike the static one in
	 * AesopEveryoneList.
	 */
	private String getString() {return "AesopGDM::";}

    public void deleteNotificationProfile(String[] ProfileNames) throws NotificationException
    {
        // Passes this object as the Notifiable owner, so the profiles affected are only those that
        // ProfileManager holds for this GDM.
        pManager.deleteNotificationProfile(this, ProfileNames);  
    }

    public NotificationProfile createNotificationProfile(String profileName) 
    	throws NotificationException, BadSyntaxException
    {
        // Creates the profile under this GDM. Name validation is left to ProfileManager, which may
        // throw BadSyntaxException.
        return pManager.createNotificationProfile(this, profileName);
    }

    public NotificationProfile getNotificationProfile(String profileName) 
    	throws NotificationException
    {
        // Looks up a single profile by name within this GDM's profiles through ProfileManager.
        return pManager.getNotificationProfile(this, profileName);
    }

    public NotificationProfile [] getNotificationProfiles() 
    	throws NotificationException
    {
        // Returns whatever array ProfileManager provides for this GDM and does no filtering here.
        return pManager.getNotificationProfiles(this);
    }
}
