package com.cisco.aesop.entity.location;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopEntityUtils;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.smtp.dnsagent.DnsAgentIntf;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The <code>AesopLocationHelper</code> class provides functionality to
 * create, modify, delete and obtain local and remote location
 * information. It also updates the local location information in sysdb
 */
public class AesopLocationHelper implements AesopConstants, AesopError {

    /**
     * Every trace call in this class is gated on this level.
     */
    private static int T_DBG = 1;

    /**
     * Static fields initialise in source order, so this handle is set before the static block
     * below logs with it. Moving the block above this line would make it log with a handle of 0.
     */
    private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_LOC_HELPER);
    
    private static int maxRemoteLocations = 0;
    
    private static int maxConfigLocations = 0;
    
    /**
     * Default returned when the sysdb read fails. After one successful read, a later failure
     * returns that last value, not 4.
     */
    private static int expiryDays = 4;

    /**
     * <code>static{}</code> The initializer block checks sysdb to see if the local location is populated
     */
    static {
        // Runs once, when the class is loaded. Any exception here, including one from the db copy,
        // is only traced and never escapes class loading.
        sysdbAccess sysaccess = null;
        try {
            sysaccess = new sysdbAccess("/sw/apps/networking/smtp/");
            int populated = sysaccess.get("localLocation",
                    "localLocationPopulated", attrType.INT32).int32();
            if (populated == 0) {
                // The db copy runs before the flag is set. If the copy throws, the flag stays 0
                // and the next class load tries again.
                AesopDBAccess.updateSysdbLocalLocation();
                sysaccess.set("localLocation", "localLocationPopulated",
                        new attrValue(1));
            }
        } catch (Exception e) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, getString()
                        + "Error reading local location from sysdb", 0);
            }
        } finally {
            // Release errors are swallowed so they cannot replace an exception already leaving the
            // try block.
            try {
                if (sysaccess != null)
                    sysaccess.relse();
            } catch (sysdbException sdbe) {
            }
        }
    }

    /**
     * create a remote location given an ID. This method calls the method to delete
     * the LRU location from db in case we have reached the max locations allowed
     * 
     * @param id 
     * @return AesopRemoteLocation
     * @throws AesopEntityException
     * @throws BadSyntaxException
     */
    public static AesopRemoteLocation create(String id)
            throws AesopEntityException, BadSyntaxException {
        AesopRemoteLocation loc = null;
        String meth = "create() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + id, 0);
        }
        // Null or "" is rejected with code 18 before any limit lookup. A whitespace-only id passes
        // this check.
        if (id != null && !id.equals("")) {
        	//Build max remote cached locations & configured locations
        	setMaxLocnLimit();
        	//If no of configured locations are already reached. Throw exception
        	if (AesopDBAccess.getConfigLocationCount() < maxConfigLocations) {
        		//If no of locations reached max, drop lru cache
        		if(AesopDBAccess.getLocationCount() >= maxRemoteLocations) {
        			// Eviction runs when the count has reached the remote limit. Removing
        			// one entry frees the slot the new row takes: with a limit of 100 and 100
        			// rows, one is deleted and the total stays at 100.
        			deleteLruCache();
        		}
        		loc = AesopDBAccess.create(id);
	            if (atraceLog.if_trace(traceHandle, T_DBG))
	                atraceLog.log_str(traceHandle, "Exiting " + getString()
	                		+ meth + "for " + id, 0);
        	} else {
                if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle, "Max number of configured locations (="
        				+ maxConfigLocations + ") already configured", 0);
                }
                // Reached when the configured count is not below the limit: with a limit of 50 and
                // 50 configured, the create fails with code 30. A limit of 0 rejects every create.
                throw new AesopEntityException(LOCATION_LIMIT_EXCEEDED,
        				"Max number of configured locations (=" + maxConfigLocations + ") already configured");   
        	}

        } else {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                        "Id required for creating new remote location", 0);
            }
            throw new AesopEntityException(ID_REQUIRED_FOR_CREATION,
                    "Id required for creation");
        }
        return loc;
    }

    /**
     * Creates a remote location given an ID. This method calls the method to delete
     * the LRU location from db in case we have reached the max locations allowed
     * 
     * @param id 
     * @param properties 
     * @return AesopRemoteLocation
     * @throws AesopEntityException
     * @throws BadSyntaxException
     */
    public static AesopRemoteLocation create(String id, HashMap properties)
            throws AesopEntityException, BadSyntaxException {
        AesopRemoteLocation loc = null;
        String meth = "create() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + id, 0);
        }
        // Same id rule and limits as create(String); only the db call also takes the properties
        // map.
        if (id != null && !id.equals("")) {
        	//Build max remote cached locations & configured locations
        	setMaxLocnLimit();
        	//If no of configured locations are already reached. Throw exception
        	if (AesopDBAccess.getConfigLocationCount() < maxConfigLocations) {
        		//If no of locations reached max, drop lru cache
        		if(AesopDBAccess.getLocationCount() >= maxRemoteLocations) {
        			deleteLruCache();
        		}
        		loc = AesopDBAccess.create(id, properties);
	            if (atraceLog.if_trace(traceHandle, T_DBG))
	                atraceLog.log_str(traceHandle, "Exiting " + getString()
	                		+ meth + "for " + id, 0);
        	} else {
                if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle, "Max number of configured locations (="
        				+ maxConfigLocations + ") already configured", 0);
                }
                throw new AesopEntityException(LOCATION_LIMIT_EXCEEDED,
        				"Max number of configured locations (=" + maxConfigLocations + ") already configured");   
        	}

        } else {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, "Id required for creating new remote location", 0);
            }
            throw new AesopEntityException(ID_REQUIRED_FOR_CREATION,
                    "Id required for creation");
        }
        return loc;
    }
    
    /**
     * Creates a cached remote location given an ID. This method calls the method to delete
     * the LRU location from db in case we have reached the max locations allowed
     * 
     * @param id 
     * @param type 
     * @param properties 
     * @return AesopRemoteLocation
     * @throws AesopEntityException
     * @throws BadSyntaxException
     */
    public static AesopRemoteLocation create(String id, int type, HashMap properties)
            throws AesopEntityException, BadSyntaxException {
        AesopRemoteLocation loc = null;
        String meth = "create() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth + "for " + id, 0);
        }
        // Null or "" is rejected with code 18. A whitespace-only id passes.
        if (id != null && !id.equals("")) {
            //Build max remote cached locations & configured locations
            setMaxLocnLimit();
            // this type is built in memory only, not stored in db
            if (type == 16384) {
                // This type skips both the configured-limit check and LRU eviction, but the limits
                // are still loaded above. Attributes are applied only when the map is non-empty.
                loc = new AesopRemoteLocation(id, type);
                if (properties != null && properties.size() > 0) {
                    loc.setAttributes(properties);
                }
            } else {
                // the configured limit does not apply to type 4096
                if(type != 4096 && 
                        AesopDBAccess.getConfigLocationCount() == maxConfigLocations) {
                    // This overload rejects only when the configured count equals the limit
                    // exactly. Type 4096 bypasses this check but still counts toward the eviction
                    // check below.
                    if (atraceLog.if_trace(traceHandle, T_DBG)) {
                        atraceLog.log_str(traceHandle, "Max number of configured locations (="
                            + maxConfigLocations + ") already configured", 0);
                    }
                    throw new AesopEntityException(LOCATION_LIMIT_EXCEEDED,
                            "Max number of configured locations (=" + maxConfigLocations + ") already configured");
                }
                //If no of locations reached max, drop lru cache
                if(AesopDBAccess.getLocationCount() >= maxRemoteLocations) {
                    // The eviction check runs for every stored type, including 4096.
                    deleteLruCache();
                }
                loc = AesopDBAccess.create(id, type, properties);
            }
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, "Exiting " + getString()
                        + meth + "for " + id, 0);
            }
        } else {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, "Id required for creating new cached remote location", 0);
            }
            throw new AesopEntityException(ID_REQUIRED_FOR_CREATION,
                    "Id required for creation");
        }
        return loc;
    }
    
    
    /**
     * Delete lru remote locations (cached), if max locations reached
     */
    public static void deleteLruCache() throws AesopEntityException {
        String meth = "deleteLruCache() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }
        AesopDBAccess.deleteLruCache();
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Exiting " + getString() + meth, 0);
        }
    }

    /**
     * delete the specified remote location.
     * 
     * @param id 
     * @throws AesopEntityException
     */
    public static void delete(String id) throws AesopEntityException {
        String meth = "delete() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + id, 0);
        }
        // Null and "" are the only ids handled here.
        if (id == null || id.equals("")) {
            // a missing id is rejected
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                        "Id required for deleting a remote location", 0);
            }
            throw new AesopEntityException(ID_REQUIRED_FOR_DELETION,
                    "Id required for deletion");
        }

        // The db row is removed before sysdb is read. If that read then fails, the row is already
        // gone, sysdb still names the id, and code 37 is thrown.
        AesopDBAccess.delete(id);

        // check to see if the id that was deleted is that of the local location
        sysdbAccess sysaccess = null;
        try {
            sysaccess = new sysdbAccess("/sw/apps/networking/smtp/");
            String localLocId = sysaccess.get("localLocation",
                    "localLocationId", attrType.STR).str();
            // The sysdb value is compared as stored, without trim, unlike getLocalLocationId.
            if (id.equals(localLocId)) {
                // then this was previously the local location -- delete it from sysdb
                setSysdbLocalLocation("", "localdomain", "");
            }
        } catch (sysdbException sdbe) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, getString()
                        + "Error reading local location from sysdb", 0);
            }
            throw new AesopEntityException(LOCATION_SYSDB_GET_ERROR,
                    "Error reading local location from sysdb", sdbe);
        } finally {
            try {
                if (sysaccess != null)
                    sysaccess.relse();
            } catch (sysdbException sdbe) {
            }
        }
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Exiting " + getString() + meth
                    + "for " + id, 0);
        }
    }

    /**
     * returns all the remote locations (cached and configured) as an arraylist of locations 
     * 
     * @return ArrayList
     * @throws AesopEntityException
     */
    public static ArrayList getAllLocations() throws AesopEntityException {
        String meth = "getAllLocations() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }
        return AesopDBAccess.getAllLocations();
    }

    /**
     * returns all the configured remote locations as an arraylist of locations 
     * 
     * @return ArrayList
     * @throws AesopEntityException
     */
    public static ArrayList getAllConfigLocations() throws AesopEntityException {
        String meth = "getAllConfigLocations() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }
        return AesopDBAccess.getAllConfigLocations();
    }
    
    /**
     * returns all the cached remote locations as an arraylist of locations 
     * 
     * @return ArrayList
     * @throws AesopEntityException
     */
    public static ArrayList getAllCachedLocations() throws AesopEntityException {
        String meth = "getAllCachedLocations() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }
        return AesopDBAccess.getAllCachedLocations();
    }

    /**
     * returns all the remote locations' IDs as an array of IDs 
     * 
     * @return String[]
     * @throws AesopEntityException
     */
    public static String[] getLocationIds() throws AesopEntityException {
        String meth = "getLocationIds() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }

        // Stays null, not an empty array, when the db layer returns null or an empty list.
        String[] locations = null;
        ArrayList list = AesopDBAccess.getLocationIds();
        if (list != null && list.size() > 0) {
            locations = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                locations[i] = (String) list.get(i);
            }
        }
        return locations;
    }
    
    /**
     * returns the number of locations stored in the database 
     * 
     * @return int
     * @throws AesopEntityException
     */
    public static int getLocationCount() throws AesopEntityException {
        String meth = "getLocationCount() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }
        return AesopDBAccess.getLocationCount();
    }
    
    /**
     * returns the number of configured locations stored in the database
     * 
     * @return int
     * @throws AesopEntityException
     */
    public static int getConfigLocationCount() throws AesopEntityException {
        String meth = "getConfigLocationCount() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }
        return AesopDBAccess.getConfigLocationCount();
    }

    /**
     * returns the AesopRemoteLocation object that corresponds to the Id 
     * 
     * @param id 
     * @return AesopRemoteLocation
     * @throws AesopEntityException
     */
    public static AesopRemoteLocation getLocationById(String id) throws AesopEntityException {
        String meth = "getLocationById() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + id, 0);
        }
        // Null or "" throws code 29. A whitespace-only id is passed through to the db layer.
        if (id == null || id.equals("")) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, "Id not provided", 0);
            }
            throw new AesopEntityException(29,
                    "Id required");
        }
        // The id goes to the db layer as given, not trimmed.
        return AesopDBAccess.getLocationById(id);
    }
    
    /**
     * returns the AesopRemoteLocation object that corresponds to the Id and Type
     * 
     * @param id 
     * @param type
     * @return AesopRemoteLocation
     * @throws AesopEntityException
     */
    public static AesopRemoteLocation getLocationById(String id, int type) throws AesopEntityException {
        String meth = "getLocationById() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + id, 0);
        }
        if (id == null || id.equals("")) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, "Id not provided", 0);
            }
            throw new AesopEntityException(29,
                    "Id required");
        }
        return AesopDBAccess.getLocationById(id, type);
    }

    /**
     * returns the local location 
     *  
     * @return AesopRemoteLocation
     * @throws AesopEntityException
     */
    public static AesopRemoteLocation getLocalLocation()
            throws AesopEntityException {
        String meth = "getLocalLocation() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }
        return AesopDBAccess.getLocalLocation();
    }

    /**
     * returns the id of the local location stored in sysdb
     * (does not read db)
     *  
     * @return String
     * @throws AesopEntityException
     */
    public static String getLocalLocationId() throws AesopEntityException {
        String meth = "getLocalLocation() ";
        String id = null;
        sysdbAccess sysaccess = null;
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }

        try {
            sysaccess = new sysdbAccess("/sw/apps/networking/smtp/");
            // The value is trimmed before it is returned, so surrounding spaces stored in sysdb
            // are not seen by callers.
            id = sysaccess.get("localLocation", "localLocationId",
                    attrType.STR).str().trim();
        } catch (sysdbException sdbe) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                        "Error reading local location from sysdb", 0);
            }
            throw new AesopEntityException(LOCATION_SYSDB_GET_ERROR,
                    "Error reading local location from sysdb", sdbe);
        } finally {
            try {
                if (sysaccess != null)
                    sysaccess.relse();
            } catch (sysdbException sdbe) {
            }
        }
        return id;
    }
    
    /**
     * returns the domain of the local location stored in sysdb
     * (does not read db)
     *  
     * @return String
     * @throws AesopEntityException
     */
    public static String getLocalLocationDomain() throws AesopEntityException {
        String meth = "getLocalLocationDomain() ";
        String domain = null;
        sysdbAccess sysaccess = null;
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }

        try {
            sysaccess = new sysdbAccess("/sw/apps/networking/smtp/");
            // Trimmed like the local location id.
            domain = sysaccess.get("localLocation", "localLocationDns",
                    attrType.STR).str().trim();
        } catch (sysdbException sdbe) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                        "Error reading local location from sysdb", 0);
            }
            throw new AesopEntityException(LOCATION_SYSDB_GET_ERROR,
                    "Error reading local location from sysdb", sdbe);
        } finally {
            try {
                if (sysaccess != null)
                    sysaccess.relse();
            } catch (sysdbException sdbe) {
            }
        }
        return domain;
    }
    
    /**
     * returns the phone prefix of the local location stored in sysdb
     * (does not read db)
     *  
     * @return String
     * @throws AesopEntityException
     */
    public static String getLocalLocationPhonePrefix() throws AesopEntityException {
        String meth = "getLocalLocation() ";
        String prefix = null;
        sysdbAccess sysaccess = null;
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }

        try {
            sysaccess = new sysdbAccess("/sw/apps/networking/smtp/");
            // Trimmed like the local location id.
            prefix = sysaccess.get("localLocation", "localPhonePrefix",
                    attrType.STR).str().trim();
        } catch (sysdbException sdbe) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                        "Error reading local location from sysdb", 0);
            }
            throw new AesopEntityException(LOCATION_SYSDB_GET_ERROR,
                    "Error reading local location from sysdb", sdbe);
        } finally {
            try {
                if (sysaccess != null)
                    sysaccess.relse();
            } catch (sysdbException sdbe) {
            }
        }
        return prefix;
    }
    
    /**
     * retrieves the spoken name for the location associated with the given ID
     * 
     * @param id
     * @return byte[]
     * @throws AesopEntityException
     */
    public static byte[] getLocationSpokenName(String id)
    throws AesopEntityException {
        String meth = "getLocationSpokenName() ";
        byte[] sName = null;
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth,
                    0);
        }

        // The id is not checked here; null and "" go straight to the db layer.
        sName = AesopDBAccess.getSpokenName(id);

        return sName;
    }

    /**
     * sets the specified location as the local location in db and in
     * sysdb. Pass in "" or null as the ID to string to unset the local
     * location.
     * 
     * @param id 
     * @throws AesopEntityException
     */
    public static void setLocalLocation(String id) throws AesopEntityException {
        String meth = "setLocalLocation() ";
        String localLocId = "";
        String localLocDomain = "";
        String localPhonePrefix = "";

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + id, 0);
        }
        AesopRemoteLocation mo = null;
        // A null, empty or whitespace-only id is normalised to null, which unsets the local
        // location.
        if (id == null || id.trim().equals("")) {
            id = null;
        }
        // first obtain the original local location 
        AesopRemoteLocation originalLocalLoc = null;
        // The previous local location is captured before the change so the notification step can
        // compare against it. A failure here leaves it null, which counts as changed.
        try {
            originalLocalLoc = AesopDBAccess.getLocalLocation();
        } catch (Exception e) {
            // we are ignoring this exception here. it would probably
            // be safer to throw it ... however in our case, the local
            // location may not be set at all for e.g. when aesop is
            // first configured. so rather than dropping the ball,
            // i am forging ahead and allowing the local location to
            // be set for the first time
        }
        
        try {
            mo = AesopDBAccess.setLocalLocation(id);
            // A null result means unset: the id and phone prefix are written as "" and the domain
            // as "localdomain", the same values delete() writes.
            if (mo != null) {
                localLocId = id;
                localLocDomain = mo.getDomain();
                localPhonePrefix = mo.getPhonePrefix();
            } else {
                localLocDomain = "localdomain";
            }
            // Sysdb is written before any notification. If this throws, no gateway notification is
            // sent and the db change from setLocalLocation stays.
            setSysdbLocalLocation(localLocId, localLocDomain, localPhonePrefix);            
   
            // Unsetting always notifies, even if no local location was set before. Setting
            // notifies only when there was no original or the new one differs by equals.
            if (mo == null) {
                LocGatewayNotification.sendLocNewUpdateNotification();
            } else {
                if (originalLocalLoc == null || !originalLocalLoc.equals(mo)) {
                    LocGatewayNotification.sendLocNewUpdateNotification();
                }
            }
        } catch (AesopEntityException aee) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, "Error setting local location", 0);
            }
            // The exception is rethrown unchanged after tracing, so callers see the original error
            // code.
            throw aee;
        }
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Exiting " + getString() + meth
                    + "for " + id, 0);
        }
    }

    /**
     * stores the spoken name for the location with the given ID and notifies
     * the gateways if it is the local location
     * 
     * @param id
     * @param sName
     * @throws AesopEntityException
     */
    public static void setLocationSpokenName(String id, byte[] sName)
    throws AesopEntityException{
        String meth = "setLocationSpokenName() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + id, 0);
        }
        // A whitespace-only id becomes null before storing. No gateway notification follows in
        // that case.
        if (id.trim().equals("")) {
            id = null;
        }
        AesopDBAccess.setSpokenName(id, sName);

        // check to see if the id is that of the local location .. and send message
        // to protocol gateway apps if this is the case
        if(id != null && id.equals(getLocalLocationId())) {
            // Gateways are notified only when the id matches the sysdb local id. The lookup can
            // throw code 37 after the spoken name has already been stored.
            LocGatewayNotification.sendLocSNUpdateNotification();
        }
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Exiting " + getString() + meth
                    + "for " + id, 0);
        }
    }
    
    /**
     * returns the location object for corresponding abbreviation
     * 
     * @param abbr
     * @return AesopRemoteLocation
     */
    public static AesopRemoteLocation getLocationByAbbreviation(String abbr) throws AesopEntityException {
        String meth = "getLocationByAbbr() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + abbr, 0);
        }
        // The abbreviation is passed unchecked; null handling is left to the db layer.
        return AesopDBAccess.getLocationByAbbr(abbr);
    }
    
    /**
     * returns the locations for the given address
     * 
     * @param addr
     * @return ArrayList of AesopRemoteLocation objects
     */
    public static ArrayList getLocationFromAddress(String addr) throws AesopEntityException { 
        String meth = "getLocationFromAddress() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + addr, 0);
        }
        ArrayList locs = null;
        // The address is passed unchecked; the result may be null as returned by the db layer.
        locs = AesopDBAccess.getLocationFromAddress(addr);
        return locs;        
    }
    
    /**
     * returns the locations conflicting with the given domain
     * 
     * @param domain
     * @return ArrayList
     * @throws AesopEntityException
     */
    public static ArrayList getConflictingLocations(String domain) throws AesopEntityException { 
        String meth = "getConflictingLocations() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth
                    + "for " + domain, 0);
        }
        ArrayList locs = null;
        // The second argument is always null from this entry point.
        locs = AesopDBAccess.getConflictingLocations(domain, null);
        return locs;        
    }
    
    /**
     * Passes both arguments to the db layer unchanged, with no null or empty check.
     */
    public static ArrayList getLocationIdByDomain(String id, String location) throws AesopEntityException {
    	String meth = "getLocationIdByDomain() ";
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth, 0);
        }
        ArrayList locs = null;
        locs = AesopDBAccess.getLocationIdByDomain(id, location);
        return locs;
    }
    
    private static String getString() {
        return "AesopLocationHelper::";
    }

    /**
     * sets the local location in the sysdb. this swtich dictates which location
     * is considered to be 'local'. A value of null can be passed into any of the
     * parameters to prevent the sysdb from being updated with the new value.
     * 
     * @param locationId 
     * @param domain 
     * @param phonePrefix 
     * @throws AesopEntityException
     */
    protected static void setSysdbLocalLocation(String locationId,
            String domain, String phonePrefix) throws AesopEntityException {
        sysdbAccess sysaccess = null;
        try {
            sysaccess = new sysdbAccess("/sw/apps/networking/smtp/");
            // A null argument leaves that sysdb attribute untouched, while "" overwrites it with
            // empty. Writes go id, prefix, then domain, and a failure partway keeps the earlier
            // writes.
            if (locationId != null) {
                sysaccess.set("localLocation", "localLocationId",
                        new attrValue(locationId));
            }
            if (phonePrefix != null) {
                sysaccess.set("localLocation", "localPhonePrefix",
                        new attrValue(phonePrefix));
            }
            if (domain != null) {
                sysaccess.set("localLocation", "localLocationDns",
                        new attrValue(domain));
            }
        } catch (sysdbException sdbe) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, getString()
                        + "Error updating local location in sysdb", 0);
            }
            // Update failures use code 38, distinct from the read failures, which use 37.
            throw new AesopEntityException(LOCATION_SYSDB_SET_ERROR,
                    "Error updating local location in sysdb", sdbe);
        } finally {
            try {
                if (sysaccess != null)
                    sysaccess.relse();
            } catch (sysdbException sdbe) {
            }
        }
    }
    
    /**
     * 
     * @return UmgLocation in case UMG is enabled, null otherwise.
     */
    public static UmgLocation getUmgLocation() {
        // Each call builds a new UmgLocation while UMG is enabled, and returns null otherwise.
        UmgLocation location = null;
        if(isUmgEnabled()) {
            location = new UmgLocation();
        }
        return location; 
    }    
    
    /**
     * Checks sysdb whether UMG is registered
     * @return boolean
     */
    public static boolean isUmgEnabled() {
        // Stays false when sysdb cannot be opened, the value is missing, or anything throws.
        boolean isUmgEnabled = false;
        sysdbAccess sysaccess = null;
        
        try {
            sysaccess = new sysdbAccess("/sw/apps/umg");
            if(sysaccess != null) {
                attrValue val = sysaccess.get("register", "yes", attrType.INT32);
                if(val != null) {
                    // Only a positive value counts as registered; 0 and negatives mean disabled.
                    isUmgEnabled = (val.int32() > 0);
                }
            }
            if(atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, "UMG is enabled=" + isUmgEnabled, 0);
            }
        } catch (Exception exc) {
            if(atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, getString() + 
                        "Got exception while trying to read the sysdb.\n" +
                        "Exception message = " + exc.getMessage(), 0);
            }
        } finally {
            release(sysaccess);
        }
        return isUmgEnabled;
    }

    /**
     * Checks whether the given smtp host/address is one of the UMG smtp hosts
     * 
     * @param url
     * @param address
     * @param port
     * @param resolv
     * @return boolean
     */
    public static boolean isSmtpLocationUmg(String url, String address, int port, DnsAgentIntf resolv) {
        // With both url and address null, this returns false without touching sysdb or DNS.
        if (url == null && address == null)
            return false;
        boolean isLocationUmg = false;
        // Is UMG even enabled?
        if (!isUmgEnabled()) {
            return isLocationUmg;
        }
        // Do we match UMG prime (1) or DR (16)
        isLocationUmg = isSmtpHostUmgType(url, address, port, 1, resolv)
                || isSmtpHostUmgType(url, address, port, 16, resolv);
        // The type 1 check runs first, and type 16 is tried only if it fails.
        return isLocationUmg;
    }
    
    /**
     * 
     * @param url
     * @param address Address in String format to denote IP address
     * @param port
     * @param umgType
     * @return boolean true if the smtp host/url is umg smtp host. false otherwise
     */
    private static boolean isSmtpHostUmgType(String url, String address, int port,
            int umgType, DnsAgentIntf resolv) {

        String ipAddress = AesopUmgSettings.getUmgSmtpIP(umgType);
        // The address must match exactly, while the url match ignores case. Both are tried before
        // any DNS lookup.
        if(ipAddress.equals(address)) {
            return true;
        }
        if(ipAddress.equalsIgnoreCase(url)) {
            return true;
        }
        try {
            // Resolves the configured UMG host to all its addresses and matches either url or
            // address against each one. Any exception in the lookup or the comparisons is traced
            // and treated as no match.
            String ipAddresses[] = resolv.getAllAddresses(ipAddress);
            // No addresses from the resolver means no match.
            if(ipAddresses == null || ipAddresses.length == 0) {
                return false;
            }
            for (int i = 0; i < ipAddresses.length; i++) {
                if (ipAddresses[i].equalsIgnoreCase(url)
                		|| ipAddresses[i].equalsIgnoreCase(address)) {
                    if (atraceLog.if_trace(traceHandle, T_DBG)) {
                        atraceLog.log_str(traceHandle, getString() + "Resolved to domain: "
                                + ipAddress, 0);
                    }
                    return true;
                }
            }            
        } catch (Exception exc) {
            if(atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle, getString() + 
                        "Got DNS lookup exception.\n" +
                        "Exception message = " + exc.getMessage(), 0);
            }
        }
        return false;
    }
    
    /**
     * Swallows release errors for the same reason, so a finally block never masks the main result
     * or exception.
     */
    private static final void release(sysdbAccess sysdb) {
        try {
            if(sysdb != null) {
                sysdb.relse();
            }
        } catch (sysdbException exc) {
            
        }
    }
    
    /**
     * Loads the max remote and configured location limits if not yet known
     * 
     * @throws AesopEntityException
     */
    private static void setMaxLocnLimit() throws AesopEntityException {
    	// The limits are fetched only while either one is still 0, then kept for the life of the
    	// class. If a getter returns 0, both are fetched again on every create call.
    	if (maxRemoteLocations == 0 || maxConfigLocations == 0) {
    		maxRemoteLocations = AesopEntityUtils.getMaxRemoteLocations();
    		maxConfigLocations = AesopEntityUtils.getMaxConfLocations();
    	}
    }

	/**
	 * @return int maxRemoteLocations
	 */
	public static int getRemoteLocnLimits() {
		// Returns 0 until a create call has loaded the limits.
		return maxRemoteLocations;
	}
	
	/**
	 * @return int maxConfigLocations
	 */
	public static int getConfLocnLimits() {
		// Returns 0 until a create call has loaded the limits.
		return maxConfigLocations;
	}
	
	/**
     * retrieves the expiry days for cached locations.
     * 
     * @return expiryDays
     */
    public static int getLocnExpiryDays(){
        String meth = "getLocnExpiryDays() ";
        sysdbAccess sysaccess = null;
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle, "Entering " + getString() + meth,
                    0);
        }

        try {
            sysaccess = new sysdbAccess("/sw/apps/networking/smtp/");
            // Sysdb is read on every call; the static field only holds the fallback.
            expiryDays = sysaccess.get("cachedLocation", "expiryDays",
                    attrType.INT32).int32();
        } catch (sysdbException sdbe) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                        "Error reading cached expiry days from sysdb", 0);
            }
        } finally {
            try {
                if (sysaccess != null)
                    sysaccess.relse();
            } catch (sysdbException sdbe) {
            }
        }

        return expiryDays;
    }

}
