/*
 * Represents one messaging location as an entity. Its settings (domain, phone prefix, extension
 * length range, broadcast id, spoken name and flags) live in memory and in a backing store reached
 * through AesopDBAccess. Most setters pack their value into a one-entry map and call
 * setAttributes, which validates the values, drops unchanged keys, writes the rest to the store,
 * and only then copies the new values into the fields. The type field selects behaviour: type
 * 16384 keeps its settings in memory and is never written to the store, type 4096 carries access
 * and expiry times that each setAttributes call renews, and setTempToCached moves a location to
 * type 4096. When the location is the local one named in sysdb, domain and prefix changes are
 * mirrored there and a gateway notification is sent, while identity, equality and hashing all rest
 * on the id:type key.
 */
package com.cisco.aesop.entity.location;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AesopRemoteLocation extends AesopEntity 
	implements AesopConstants, AesopError {
    /**
     * Trace level passed to atraceLog.if_trace; every trace call in this class uses it.
     */
    private static int            T_DBG      = 1;
    /**
     * Trace handle looked up once when the class loads and shared by all instances.
     */
    private static int traceHandle =atraceLog.sysdb_lkup(T_ENTITYMANAGER,T_REM_LOC);

    private String abbreviation = "";
    /**
     * Defaults 2 and 15 match the 2-15 range that setAttributes enforces for both ends.
     */
    private int minExtnDigits = 2;
    private int maxExtnDigits = 15;               
    private String phonePrefix = "";
    private String domain = "";
    private int outboundEncoding = 1;
    private boolean sendSpokenName = false;
    private boolean sendVCard = false;
    private boolean enabled = false;
    private String vpimBroadcastId = "vpim-broadcast";
    private String prependDigits = "";
    /**
     * Default type for locations built with the one-argument constructor; the values 4096 and
     * 16384 switch behaviour in the spoken-name, expiry and update methods.
     */
    private int  type = 8192;  
    /**
     * Epoch milliseconds; the date getters format these only for type 4096 and report "0"
     * otherwise.
     */
    private long expirationTime = 0;
    private long lastAccessedTime = 0;
    /**
     * 24 * 60 * 60 * 1000, declared long and multiplied by a long day count so expiry sums are
     * computed in long arithmetic.
     */
    private static final long DAY_IN_MILLISECOND = 86400000; 
    /**
     * In-memory spoken name, read back only for type 16384; other types go to the store on each
     * call.
     */
    private byte [] spokenName = null;
    /**
     * One formatter shared by all instances, used by both date getters.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS zzz EEE MMM dd yyyy");

    /**
     * Only the id is set here; every other field keeps its default, including type 8192.
     */
    protected AesopRemoteLocation(String id) {
	super(id,256);
	// A null id leaves this.id as whatever the superclass constructor assigned.
	if (id != null) {
	    this.id=id;
	}
    }

    protected AesopRemoteLocation(String id,int type) {
	super(id,256);
	// The type is applied only together with a non-null id; with a null id the type stays 8192.
	if (id != null) {
	    this.id=id;
	    this.type = type;
	}
    }



    protected AesopRemoteLocation(String id, int type, String commonName,
       String abbreviation, String domain, int minExtnDigits, 
       int maxExtnDigits, String phonePrefix, int outboundEncoding, 
       boolean sendSpokenName, boolean sendVCard, String vpimBroadcastId, 
       boolean enabled, String prependDigits, long lastAccessedTime, 
       long  expirationTime)
       {
	super(id,256);
	this.id=id;
	this.type = type;
	this.commonName=commonName;
	// description starts equal to commonName; later updates through setAttributes change only
	// description.
	this.description=commonName;
	this.abbreviation = abbreviation;
	this.domain = domain;
	// Only the ordering is checked here, not the 2-15 range: min 10 with max 5 resets both to 2
	// and 15, while min 1 with max 20 is kept as given.
	if (minExtnDigits <= maxExtnDigits) {
	    this.minExtnDigits = minExtnDigits;
	    this.maxExtnDigits = maxExtnDigits;
	} else {
	    this.minExtnDigits = 2;
	    this.maxExtnDigits = 15;
	}
	this.phonePrefix = phonePrefix;
	this.outboundEncoding = outboundEncoding;
	this.sendSpokenName = sendSpokenName;
	this.sendVCard = sendVCard;
	this.vpimBroadcastId = vpimBroadcastId;
	this.enabled = enabled;
	this.prependDigits = prependDigits;
	this.lastAccessedTime = lastAccessedTime;
	this.expirationTime = expirationTime;

   }

   @Override
   public  String getId() {
	return(this.id);
   }

   @Override
   public int getType() {
	return(this.type);
    }

    @Override
    public String getPrimaryExtension() {
	return(this.primaryExtension);
    }

    @Override
    public String getCommonName() {
	return this.commonName;
    }

    @Override
    public String getDescription() {
	return(this.description);
    }

    @Override
    public String getKey()
    {
	// Joins id and type, e.g. id "42" and type 4096 give "42:4096"; equals and hashCode rely on
	// it, so the same id under two types counts as two entities.
	return(this.id+":"+this.type);
    }

    @Override
    public byte[] getSpokenName()
	throws AesopEntityException {
		// Type 16384 answers from memory and only while the user cache is enabled; with the cache
		// off it returns null even if bytes are held.
		if (this.type == 16384) {
			if(UserHelper.isCacheEnabled() != true) {
				return null;
			} else {
				return this.spokenName;
			}
		} else {
		    // All other types read the name from the store on every call.
		    return AesopDBAccess.getSpokenName(this.id);
		}
    }
    
    public String getAbbreviation(){
    	return(this.abbreviation);
    }
    
    public int getMinExtnDigits(){
    	return(this.minExtnDigits);
    }
    
    public int getMaxExtnDigits(){
    	return(this.maxExtnDigits);
    }
    
    public String getPhonePrefix(){
    	return(this.phonePrefix);
    }
    
    public String getDomain(){
    	return(this.domain);
    }
    
    public int getOutboundEncoding(){
    	return(this.outboundEncoding);
    }
    
    public boolean getSendSpokenName(){
    	return(this.sendSpokenName);
    }
    
    public boolean getSendVCard(){
    	return(this.sendVCard);
    }
    
    public boolean getEnabled(){
    	return(this.enabled);
    }
    
    public String getPrependDigits(){
    	return(this.prependDigits);
    }
    /**
     * Stricter than getEnabled: the flag must be set and the domain non-empty, so an enabled
     * location with domain "" reports false.
     */
    public boolean isEnabled() {
    if (this.enabled == true && (this.domain != null && this.domain.length() != 0)) {
		return true;
	} else {
		return false;
	}
    }
    
    public boolean isLocalLocation()
	throws AesopEntityException {
    	// Compares this id with the local location id the helper reports; equal ids mean this
    	// entity is the local location.
    	String localLocationId =
    		AesopLocationHelper.getLocalLocationId();
    	if (this.id.equals(localLocationId)) {
    		return true;
    	} else {
    		return false;
    	}
    }  

    @Override
    public boolean hasSpokenName()
	throws AesopEntityException {
		// Mirrors getSpokenName: for type 16384, true needs both held bytes and an enabled cache.
		if (this.type == 16384) {
			return ((this.spokenName != null) && (UserHelper.isCacheEnabled() == true));
		} else {
		    return AesopDBAccess.hasSpokenName(this.id);
		}
    }
    
    public String getVpimBroadcastId(){
    	return(this.vpimBroadcastId);
    }

    public boolean hasExpired() {
	// Only type 4096 can expire; the check is inclusive, so an expiry equal to the current
	// millisecond counts as expired, and a stored time of 0 always does.
	if (this.type == 4096 && this.expirationTime <= System.currentTimeMillis()) { 
		return true;
	} else {
		return false;
	}
    }
    
    public String getExpirationDate() {
    	// Types other than 4096 report the string "0" rather than a date.
    	if (this.type == 4096) {
    		return sdf.format(new Date(this.expirationTime)).toString();
    	} else {
    		return "0";
    	}
    }
    
    public long getExpirationTime() {
    return(this.expirationTime);
    }

    public String getLastAccessedDate(){
    	if (this.type == 4096) {
    		return sdf.format(new Date(this.lastAccessedTime)).toString();
    	} else {
    		return "0";
    	}    	
    }
    
    public long getLastAccessedTime(){
    return(this.lastAccessedTime);
    }

    @Override
    public HashMap getAttributes() {
	HashMap map = new HashMap();
	map.put("id", this.id);
	map.put("type", new Integer(this.type));
	map.put("commonName", this.commonName);
	map.put("description", this.description);
	map.put("abbreviation", this.abbreviation);
	map.put("minExtnDigits", new Integer(this.minExtnDigits));
	map.put("maxExtnDigits", new Integer(this.maxExtnDigits));
	map.put("phonePrefix", this.phonePrefix);
	map.put("domain", this.domain);
	map.put("outboundEncoding", new Integer(this.outboundEncoding));
	map.put("sendSpokenName", new Boolean(this.sendSpokenName));  
	map.put("sendVCard", new Boolean(this.sendVCard));  
	map.put("isEnabled", new Boolean(this.enabled));    	
	map.put("vpimBroadcastId", this.vpimBroadcastId);
	map.put("callNumOptDigits", this.prependDigits);
	map.put("spokenName", this.spokenName);
	return(map);
    }

    @Override
    public void setPrimaryExtension(String value)
	throws AesopEntityException {
	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ 
			      ": setPrimaryExtension(): "+
			      "Remote Location does not have primary extension",0);
	}
	// Always throws after tracing, so no remote location ever gets a primary extension.
	throw new AesopEntityException(UNSUPPORTED_OPERATION, 
				       "Remote Location does not have " +
				       "primary extension");
    }
    
    @Override
    public void setCommonName(String value)
	throws AesopEntityException {

	String method = "setCommonName(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	// Stored under the "description" key, so this updates description through setAttributes; the
	// commonName field is not written on this path.
	HashMap map = new HashMap();
	map.put("description", value);
	setAttributes(map);
    }    
    
    @Override
    public void setDescription(String value) throws AesopEntityException{
	
	String method = "setDescription(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("description", value);
	setAttributes(map);
    }


    @Override
    public void setSpokenName(byte [] bytes)
	throws AesopEntityException {

	String method = "setDescription()";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString() + method, 0);
	}
	// Goes straight to the store, bypassing setAttributes, so the in-memory spokenName field is
	// not updated here.
	AesopDBAccess.setSpokenName(
					this.id,
					bytes);
        // The local location's gateway is told of the new name only after the store write returns.
        if (this.isLocalLocation())
 		LocGatewayNotification.sendLocSNUpdateNotification();   
	
    }

    public void setAbbreviation(String value)
	throws AesopEntityException {

	String method = "setAbbreviation(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("abbreviation", value);
	setAttributes(map);
    }      
    
    /**
     * Single-key update, so setAttributes checks the new min against the current max: raising min
     * above the current max throws even if max would be raised right after.
     */
    public void setMinExtnDigits(int value)
	throws AesopEntityException {

	String method = "setMinExtnDigits(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+ value,0);
	}
	HashMap map = new HashMap();
    map.put("minExtnDigits", new Integer(value));
	setAttributes(map);
    }     
    
    public void setMaxExtnDigits(int value)
	throws AesopEntityException {

	String method = "setMaxExtnDigits(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
    map.put("maxExtnDigits", new Integer(value));
	setAttributes(map);
    }    
    
    public void setPhonePrefix(String value)
	throws AesopEntityException {

	String method = "setPhonePrefix(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("phonePrefix", value);
	setAttributes(map);
    }      
    
    public void setDomain(String value)
	throws AesopEntityException {

	String method = "setDomain(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("domain", value);
	setAttributes(map);
    }     
    
    public void setOutboundEncoding(int value)
	throws AesopEntityException {

	String method = "setOutboundEncoding(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("outboundEncoding", new Integer(value));
	setAttributes(map);
    }
    
    public void setSendSpokenName(boolean value)
	throws AesopEntityException {

	String method = "setSendSpokenName(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("sendSpokenName", new Boolean(value));
	setAttributes(map);
    }

    public void setSendVCard(boolean value)
	throws AesopEntityException {

	String method = "setSendVCard(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("sendVCard", new Boolean(value));
	setAttributes(map);
    }    
    
    /**
     * Setting the value it already has strips the key, so the store receives an empty map, or only
     * the renewed times for type 4096.
     */
    public void setEnabled(boolean value)
	throws AesopEntityException {

	String method = "setEnabled(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("isEnabled", new Boolean(value));
	setAttributes(map);
    }
    
    public void setVpimBroadcastId(String value)
	throws AesopEntityException {

	String method = "setVpimBroadcastId(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("vpimBroadcastId", value);
	setAttributes(map);
    }
    
    /**
     * Stored under "callNumOptDigits", the same key getAttributes uses for prependDigits.
     */
    public void setPrependDigits(String value)
	throws AesopEntityException {

	String method = "setPrependDigits(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+ method+
			      "value: "+value,0);
	}
	HashMap map = new HashMap();
	map.put("callNumOptDigits", value);
	setAttributes(map);
    }

    public void setTempToCached()
	throws AesopEntityException, BadSyntaxException {

	String methodName = "setTempToCached(): ";

	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+
		      "Entering "+ methodName,0);
	}
	HashMap map = new HashMap();
	// The map is replaced by a fresh snapshot of all current attributes, so the store receives the
	// full record plus the three entries added below.
	map = getAttributes();
	long current_time = System.currentTimeMillis();	
	long expiry_days = AesopLocationHelper.getLocnExpiryDays();
	// For example, 30 expiry days add 30 * 86400000 = 2,592,000,000 ms to the current time.
	long expiryTimeInMilliseconds = current_time + ( expiry_days * DAY_IN_MILLISECOND );
	boolean enabled = true;
	map.put("lastAccessedTime", new Long(current_time));	
	map.put("expirationTime", new Long(expiryTimeInMilliseconds));	
	 map.put("isEnabled", new Boolean(enabled));	
	
	// The fields below change only after the store call returns; an exception from it leaves this
	// object in its old state.
	AesopDBAccess.tempToCached(this.id, map);
	this.type = 4096;
	// The key includes the type, so the cached hash is cleared and hashCode recomputes it from the
	// new key.
	this.hash = 0;
	this.expirationTime = expiryTimeInMilliseconds;
	this.lastAccessedTime = current_time;
	this.enabled = true; 
	
    }

    /**
     * Runs in phases: validate each known key and remove unchanged ones from the caller's map, add
     * renewed times for type 4096, write the remaining map to the store, copy new values into
     * fields, then sync sysdb and notify when this is the local location.
     */
    @Override
    public void setAttributes(HashMap map)
	throws AesopEntityException {

	// Each new value pairs with a Changed flag below; a field is assigned only when its flag is
	// set.
	int newMinExtnDigits = 0;
	int newMaxExtnDigits = 0;
	int newOutboundEncoding = 0;
	String newPhonePrefix = null;
	String newVpimBroadcastId = "vpim-broadcast";
	String newAbbreviation = null;
	String newDescription = null;
	String newDomain = null;
	String newPrependDigits = "";
	long new_last_accessed_time = 0;
	long new_expiry_time = 0;	
	boolean newSendSpokenName = false;
	boolean newSendVCard = false;
	boolean newEnabled = false;

	boolean minChanged = false;
	boolean maxChanged = false;
	boolean outboundEncodingChanged = false;
	boolean sendSpokenNameChanged = false;
	boolean vpimChanged = false;
	boolean abbreviationChanged = false;
	boolean descriptionChanged = false;
	boolean domainChanged = false;
	boolean phonePrefixChanged = false;
	boolean sendVCardChanged = false;
	boolean enabledChanged = false;
	boolean prependDigitsChanged = false;
	boolean last_accessed_time_changed = false;
	boolean expiry_time_changed = false;

	sysdbAccess scope = null;
	
	if (map.containsKey("minExtnDigits")) {
	    newMinExtnDigits = 0;
	    // A value that is not an Integer fails this cast with ClassCastException.
	    newMinExtnDigits = ((Integer)(map.get("minExtnDigits"))).intValue();
	    // Unchanged keys are removed from the caller's map so the store write carries only real
	    // changes; the caller sees its own map mutated.
	    if(this.minExtnDigits == newMinExtnDigits)
		map.remove("minExtnDigits");
	    else {
	    	int checkMax = 0;
	    	// Checks against the incoming max when both ends change together, else the current
	    	// max. With current 2-15 and map {min: 20}, 20 > 15 fails the ordering check before
	    	// the range check; {min: 1} fails the range check.
	    	if (map.containsKey("maxExtnDigits")) {
	    		checkMax = ((Integer)(map.get("maxExtnDigits"))).intValue();
	    	} else {
	    		checkMax = this.maxExtnDigits;
	    	}
	    	if (newMinExtnDigits > checkMax) {
	    		throw new AesopEntityException (
                        INVALID_VALUE, 
                        "Maximum extension length cannot be less than minimum "+
                        "extension length");	    	
	    	} else if (newMinExtnDigits < 2 || newMinExtnDigits > 15) {
	    		if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle, getString()+
                            "setAttributes(): " +
                            "Invalid value for min extn digits"+"(range 2-15)",
                            0);
                }
                throw new AesopEntityException (
                        INVALID_VALUE, 
                        "Invalid value for min extn digits"+"(range 2-15)");
	    	} else {
	    		minChanged = true;
	    	}
	    }
	    
	}
	if (map.containsKey("maxExtnDigits")) {
	    newMaxExtnDigits = 0;
	    newMaxExtnDigits = ((Integer)(map.get("maxExtnDigits"))).intValue();
	    if(this.maxExtnDigits == newMaxExtnDigits)
		map.remove("maxExtnDigits");
	    else {
	    	int checkMin = 0;
	    	// Same pairing for max: with current min 6 and map {max: 4}, 6 > 4 throws; {max: 16}
	    	// passes the ordering check but fails the 2-15 range.
	    	if (map.containsKey("minExtnDigits")) {
	    		checkMin = ((Integer)(map.get("minExtnDigits"))).intValue();
	    	} else {
	    		checkMin = this.minExtnDigits;
	    	}
	    	if (checkMin > newMaxExtnDigits) {
	    		throw new AesopEntityException (
                        INVALID_VALUE, 
                        "Maximum extension length cannot be less than minimum "+
                        "extension length");	    	
	    	} else if (newMaxExtnDigits < 2 || newMaxExtnDigits > 15) {
	    		if (atraceLog.if_trace(traceHandle, T_DBG)) {
                    atraceLog.log_str(traceHandle, getString()+
                            "setAttributes(): " +
                            "Invalid value for max extn digits"+"(range 2-15)",
                            0);
                }
                throw new AesopEntityException (
                        INVALID_VALUE, 
                        "Invalid value for max extn digits"+"(range 2-15)");
	    	} else {
	    		maxChanged = true;
	    	}
	    }
	}
		
	if (map.containsKey("phonePrefix")) {
	    newPhonePrefix = null;
	    newPhonePrefix = (String)(map.get("phonePrefix"));
	    // Compared as given, without trimming, unlike the string keys below.
	    if(this.phonePrefix.equals(newPhonePrefix))
		map.remove("phonePrefix");
	    else {  
	    	phonePrefixChanged = true;
	    }
	}	
	
	if (map.containsKey("outboundEncoding")) {
	    newOutboundEncoding = 0;
	    newOutboundEncoding = ((Integer)(map.get("outboundEncoding"))).intValue();
	    if(this.outboundEncoding == newOutboundEncoding)
		map.remove("outboundEncoding");
	    else {
	   	outboundEncodingChanged = true;	
	    }
	}	
	
	if (map.containsKey("sendSpokenName")) {
		newSendSpokenName = false;
		newSendSpokenName = ((Boolean)(map.get("sendSpokenName"))).booleanValue();
		if(this.sendSpokenName == newSendSpokenName)
		map.remove("sendSpokenName");
	    else {
	   	sendSpokenNameChanged = true;
	    }
	}
	
	if (map.containsKey("vpimBroadcastId")) {
	    // Broadcast id, abbreviation, description, domain and prepend digits are trimmed before
	    // comparison, so " abc " against a stored "abc" counts as unchanged and is removed.
	    newVpimBroadcastId = ((String)(map.get("vpimBroadcastId"))).trim();
	    if(this.vpimBroadcastId.equals(newVpimBroadcastId))
		map.remove("vpimBroadcastId");
	    else {
	   	vpimChanged = true;
	    }
	}

	if (map.containsKey("abbreviation")) {
		newAbbreviation = ((String)(map.get("abbreviation"))).trim();
	    if(this.abbreviation.equals(newAbbreviation))
		map.remove("abbreviation");
	    else {
	   	abbreviationChanged = true;
	    }
	}	
	
	if (map.containsKey("description")) {
		newDescription = ((String)(map.get("description"))).trim();
	    if(this.description.equals(newDescription))
		map.remove("description");
	    else {
	   	descriptionChanged = true;
	    }
	}		
	
	if (map.containsKey("domain")) {
		newDomain = ((String)(map.get("domain"))).trim();
	    if(this.domain.equals(newDomain))
		map.remove("domain");
	    else {
	   domainChanged = true;
	    }
	}	
	
	if (map.containsKey("sendVCard")) {
		newSendVCard = false;
		newSendVCard = ((Boolean)(map.get("sendVCard"))).booleanValue();
		if(this.sendVCard == newSendVCard)
		map.remove("sendVCard");
	    else {
	   	sendVCardChanged = true;
	    }
	}
	
	if (map.containsKey("isEnabled")) {
		newEnabled = false;
		newEnabled = ((Boolean)(map.get("isEnabled"))).booleanValue();
		if(this.enabled == newEnabled)
		map.remove("isEnabled");
	    else {
	   	enabledChanged = true;
	    }
	}
	
	if (map.containsKey("callNumOptDigits")) {
	    newPrependDigits = ((String)(map.get("callNumOptDigits"))).trim();
	    if(newPrependDigits.equals(this.prependDigits))
		map.remove("callNumOptDigits");
	    else {
	   	prependDigitsChanged = true;
	    }
	}
	if (map.containsKey("spokenName")) {
		// spokenName is assigned at once, before the store write, and stays in the map so the
		// store receives it too.
		this.spokenName = (byte []) (map.get("spokenName"));
	    
	}
	// Cached locations get their access and expiry times renewed on every update
	if (this.type == 4096) {
		new_last_accessed_time = System.currentTimeMillis();	
		map.put("lastAccessedTime", new Long(new_last_accessed_time));
		last_accessed_time_changed = true;
		// Expiry is measured from this access, e.g. 7 days gives now + 604,800,000 ms.
		long expiry_days = AesopLocationHelper.getLocnExpiryDays();
		new_expiry_time = new_last_accessed_time + (expiry_days * DAY_IN_MILLISECOND  );
		map.put("expirationTime", new Long(new_expiry_time));
		expiry_time_changed = true;
	}
	
	// Type 16384 is never persisted; its changes live only in this object's fields.
	if (this.type != 16384)
		AesopDBAccess.setAttributes(this.id,  map);
	
	// Fields are assigned only after the store write, so a throw from AesopDBAccess leaves them
	// unchanged.
	if(minChanged)
	    this.minExtnDigits = newMinExtnDigits;

	if(maxChanged)
	    this.maxExtnDigits = newMaxExtnDigits;
	
	if(phonePrefixChanged)
	    this.phonePrefix = newPhonePrefix;	

	if(outboundEncodingChanged)
	    this.outboundEncoding = newOutboundEncoding;
	
	if(sendSpokenNameChanged)
	    this.sendSpokenName = newSendSpokenName;
	
	if(vpimChanged)
	    this.vpimBroadcastId = newVpimBroadcastId;

	if(abbreviationChanged)
	    this.abbreviation = newAbbreviation;	

	if(descriptionChanged)
	    this.description = newDescription;
	
	if(domainChanged)
	    this.domain = newDomain;
	
	if(sendVCardChanged)
	    this.sendVCard = newSendVCard;
	
	if(enabledChanged)
	    this.enabled = newEnabled;	

	if(prependDigitsChanged)
	    this.prependDigits = newPrependDigits;
	if(last_accessed_time_changed)
	    this.lastAccessedTime = new_last_accessed_time;
	
	if(expiry_time_changed)
	    this.expirationTime =new_expiry_time;
	
	if(this.type != 16384)
	{
		// Only prefix and domain are mirrored to sysdb, and only when this id equals the
		// localLocationId read from the smtp scope.
		if(phonePrefixChanged || domainChanged) {
			try { 
			scope = 
			    new sysdbAccess("/sw/apps/networking/smtp/");
			attrValue attrVal =
			    scope.get("localLocation", 
				      "localLocationId", 
				      attrType.STR);
			if (this.id.equals(attrVal.str())) {
				String prefix = null;
				String domainName = null;
				// Unchanged values are passed as null, as is the first argument.
				if(phonePrefixChanged)
					prefix = this.phonePrefix;
				if(domainChanged)
					domainName = this.domain;
				AesopLocationHelper.setSysdbLocalLocation(null , 
					domainName, prefix);
			}
		    } catch (sysdbException  e) {
				if (atraceLog.if_trace(traceHandle, T_DBG)) {
				    atraceLog.log_str(traceHandle, getString()+ 
						      "Error reading local location from sysdb",0);
				}
				// This error is raised after the store write and the field updates have already
				// happened.
				throw new AesopEntityException(LOCATION_SYSDB_GET_ERROR, 
								"Error reading local location from sysdb", e);
		    } finally {
				// The scope is released whether or not the read failed; a failing release is
				// ignored so it cannot replace the original outcome.
				try { 
				    if (scope != null)
					scope.relse();
				} catch (sysdbException e2) {
				    //ignore
				}
		    }
		}
	}
		// Any exception here, including one from isLocalLocation, is only traced, so a failed
		// notification never fails the update.
		try {
			if(this.type != 16384)
			{
				if(this.isLocalLocation())
				{
					// The gateway is told only of prefix, domain or broadcast id changes on the
					// local location.
					if(phonePrefixChanged || domainChanged || vpimChanged)
						LocGatewayNotification.sendLocUpdateNotification();
				}
			}
		} catch(Exception me)
		{
				if (atraceLog.if_trace(traceHandle, T_DBG)) {
				    atraceLog.log_str(traceHandle, getString()+ 
						      "Error propagating change events to dir-ex",0);
				}
		}
	    }
    @Override
    public void delete()
	throws AesopEntityException {
	sysdbAccess scope =null;
	
	String method = "delete()";
	if (atraceLog.if_trace(traceHandle, T_DBG)) {
	    atraceLog.log_str(traceHandle, getString()+method+
			      ": Deleting location: "+this.id,0);
	}

	// Removal from the store happens first, so a later sysdb failure reports an error for a
	// location already deleted.
	AesopDBAccess.delete(this.id); 
	
	try { 
				scope = 
				    new sysdbAccess("/sw/apps/networking/smtp/");
				attrValue attrVal =
				    scope.get("localLocation", 
					      "localLocationId", 
					      attrType.STR);
				// Deleting the local location resets sysdb's local location to an empty id and
				// prefix with the domain "localdomain".
				if (this.id.equals(attrVal.str()))
					
					AesopLocationHelper.setSysdbLocalLocation("",
					"localdomain", "");

	} catch (sysdbException e) {
				if (atraceLog.if_trace(traceHandle, T_DBG)) {
				    atraceLog.log_str(traceHandle, getString()+ 
						      "Error reading local location from sysdb",0);
				}
				throw new AesopEntityException(LOCATION_SYSDB_GET_ERROR, 
							"Error reading local location from sysdb", e);
	} finally {
		try { 
			if (scope != null)
				scope.relse();
		} catch (sysdbException e2) {
			//ignore
		}
	}
    }

    /**
     * Decides whether an address belongs to this location by its shape and length only; characters
     * are never checked to be digits.
     */
    public boolean isLocationAddress(String address) {

	int index   = address.indexOf("@");

	if (index == -1) {
	    // No domain: the address is the location id followed by an extension
	    if (!address.startsWith(this.id))
		return(false);
	    // For example, id "55" with range 2-15: "551234" leaves extension "1234", length 4,
	    // accepted; "553" leaves length 1, rejected.
	    int extensionLen = address.substring(this.id.length()).length();
	    if (extensionLen < minExtnDigits || extensionLen > maxExtnDigits)
		return(false);
	    else
		return(true);
	} else {

	    String domainName = address.substring(index+1);

	    // The domain match ignores case.
	    if (!this.domain.equalsIgnoreCase(domainName))
		return(false);

	    String userId = address.substring(0,index);

	    // These fixed names, the broadcast id and the prefixed broadcast id are accepted without a
	    // length check.
	    if( userId.equals("postmaster") ||
	        userId.equals("mailer-daemon") ||
		userId.equals(this.vpimBroadcastId) ||
		userId.equals(this.phonePrefix+this.vpimBroadcastId) ||
		userId.equals("non-mail-user") )
		return(true);

	    if(userId.equals("vmge"))
		return (true);	    

	    // The user part must be as long as the prefix plus an extension: prefix "9" with range 2-4
	    // allows lengths 3 to 5, so "91234" passes and "912345" fails; the prefix itself is not
	    // checked to be present.
	    int len      = userId.length();
	    int minValue = minExtnDigits + phonePrefix.length();
	    int maxValue = maxExtnDigits + phonePrefix.length();

	    if ((len < minValue) || (len > maxValue))
		return(false);
	    else
		return(true);
	}
    }

    @Override
    public String toString() {
    	// Produces, e.g., "id=42,type=4096".
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("id=");
    	buffer.append(this.id);
    	buffer.append(",");
    	buffer.append("type=");
    	buffer.append(this.type);
    	return buffer.toString();
    }
    
    @Override
    public int compareTo(Object o)
    {
    	AesopEntityComparator comparator = null;
    	// Any other entity class fails this cast with ClassCastException.
    	AesopRemoteLocation  location = (AesopRemoteLocation)o;
    	
    	try {
	    	// Ordering comes entirely from AesopEntityComparator.
	    	comparator = new AesopEntityComparator(1);
    	} catch (AesopUnsupportedOpException e) {
    		// ignored
    	}
    	
    	return comparator.compare(this,location);
    }
    
    /**
     * Nothing is reloaded; the in-memory state stays as it is.
     */
    @Override
    public void refresh()
    throws AesopEntityException
    {
    }
    
    @Override
    public boolean equals(Object o) {
    	  if (this == o) return true;
    	  // Equal keys mean equal, so two instances with the same id and type are equal even if
    	  // their other settings differ.
    	  if (o instanceof AesopRemoteLocation) {
    	     AesopRemoteLocation e = (AesopRemoteLocation) o;
    	     if (this.getKey().equals(e.getKey())) return true;
    	  }
    	  return false;
    	}

    @Override
    public int hashCode() {
    	// Cached in the inherited hash field, where 0 means not yet computed; setTempToCached
    	// clears it when the type changes, and a key whose hash really is 0 is recomputed on every
    	// call.
    	int hash = this.hash;
    	if (hash == 0) {
    	   hash = getKey().hashCode();    	   
    	   this.hash = hash; 
    	}
    	return hash;
    }
    
     @Override
     public Object getProperty(String name)
     		{
     			// Only id, commonName and type are exposed; any other name returns null, and a
     			// null name throws NullPointerException.
     			if (name.equals("id"))
     				return getId();
     			else if(name.equals("commonName"))
     				return getCommonName();
     			else if(name.equals("type"))
     				return (new Integer(getType()));
     			else
     				return null;
     		}
    /**
     * Prefix for trace messages from this class.
     */
    private String getString()
    {
    	return "AesopRemoteLocation::";
    }
    
}
