/*
 * Models a dialable number on a remote location as an entity with no stored record: the number is
 * split into a location id and the extension that follows it. The first constructor asks validate
 * to find the location for the number. Depending on its flag, it then either rethrows a not-found
 * failure or keeps the whole number as the extension with no location. refresh repeats the same
 * validate lookup. Every mutator and spoken-name call throws, so apart from two cache slots that
 * callers set and read, the object does not change after construction.
 */
package com.cisco.aesop.entity;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class representing an Aesop blind address
 */
public class AesopBlindAddress extends AesopEntity 
        implements AesopConstants, AesopError 
{
    /**
     * Null when the first constructor accepted an unverified number; otherwise it holds the id
     * returned by validate or the id passed to the second constructor.
     */
    private String locationId;
    private String phoneNo;
    /**
     * Only the cached setters and getters touch these two fields, so they stay null until a caller
     * sets them.
     */
    private String cachedLocationPhonePrefix;
    private String cachedLocationDomain;

    /*
     * Initialise the trace handle
     */
    private static int T_DBG       = 1;
    private static int T_XDBG      = 2;
    /**
     * Shared by all instances and by the static validate method; T_DBG and T_XDBG select the trace
     * detail level.
     */
    private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, 
                                                   T_BLIND_ADDR);
    
   /**
    * This constructor creates an AesopBlindAddresss object given the phone number
    * @param phoneNo Phone No to be sent to the instance variable phoneNo.
    * @param failOnInvalidLocation When set, and blind address validation fails, throws an exception.
    */
    public AesopBlindAddress(String phoneNo, boolean failOnInvalidLocation) throws AesopEntityException
    {
        // The whole number goes to the base constructor before validate splits it.
        super(phoneNo, 128);

        try
        {
            // If the validation passes, the locationId will be valid
            locationId = validate(phoneNo);
            // Drops as many leading characters as the location id has. For example, number
            // 4085551234 with id 408 leaves extension 5551234, so the code assumes the id forms
            // the start of the number.
            primaryExtension = phoneNo.substring(locationId.length());
            this.phoneNo = phoneNo;

            if (atraceLog.if_trace(traceHandle, T_XDBG))
            {
                atraceLog.log_str(traceHandle, getString() + 
                                  "Location " + locationId +
                                  "verified", 0);
            }
        }
        catch (AesopEntityException ex)
        {
            // Only a not-found error can be recovered from; any other error code propagates
            // unchanged.
            if (ex.getErrorCode() != ENTITY_NOT_FOUND)
                throw ex;
            else
            {
                if (failOnInvalidLocation)
                {
                    if (atraceLog.if_trace(traceHandle, T_DBG))
                    {
                        
                        atraceLog.log_str(traceHandle, getString() + 
                                  "Exception: Location not verified", 0);
                    }
                    throw ex;
                }
                else
                {
                    // With the flag off, the full number becomes the extension and locationId
                    // stays null, so getAttributes reports no location.
                    locationId = null;
                    primaryExtension = phoneNo;
                    this.phoneNo = phoneNo;

                    if (atraceLog.if_trace(traceHandle, T_XDBG))
                    {
                        atraceLog.log_str(traceHandle, getString() + 
                                  "Location not verified", 0);
                    }
                 }
            }
        }

        if (atraceLog.if_trace(traceHandle, T_XDBG))
        {
            atraceLog.log_str(traceHandle, getString() + 
                              "Exiting constructor", 0);
        }
    }

    public AesopBlindAddress(String locationId, String primaryExtension) throws AesopEntityException
    {
        // Trusts both parts without calling validate. For example, 408 and 5551234 give the phone
        // number 4085551234.
        super(locationId + primaryExtension, 128);
        this.locationId = locationId;
        this.primaryExtension = primaryExtension;
        this.phoneNo = locationId + primaryExtension;

        if (atraceLog.if_trace(traceHandle, T_DBG))
        {
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                                            "no validate option", 0);
            atraceLog.log_str(traceHandle, getString() + 
                            "Location: " + locationId + ", Extn: " + primaryExtension, 0);
        }
    }

    /**
     * Returns the id of the first location that getLocationFromAddress reports for the number. It
     * throws ENTITY_NOT_FOUND when there is no location, or when that first location is a local
     * one rather than remote.
     */
    public static String validate(String phoneNo) throws AesopEntityException
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                                "validate() for address " + phoneNo, 0);
        /*
         * Get the location of the address given
         */
        ArrayList remLocations = 
            AesopLocationHelper.getLocationFromAddress(phoneNo);

        if ((remLocations == null) || remLocations.size() == 0)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
            {
                atraceLog.log_str(traceHandle, 
                    getString() + "validate():Exception:" + 
                    "Invalid remote location for address " + phoneNo, 0);
            }
            throw (new AesopEntityException(ENTITY_NOT_FOUND,
                                   "Invalid remote location"));
        }
        // More than one match is only traced; the first entry still wins, so the order of the
        // helper's list decides the result.
        if (remLocations.size() > 1)
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
            {
                atraceLog.log_str(traceHandle, getString() + 
                    "validate():AesopLocationHelper.getLocationFromAddress " + 
                    "returned more than one location for address " +
                    phoneNo, 0);
            }
        }

        // Each entry is cast to AesopRemoteLocation, so the helper must return elements of that
        // type.
        String remLocation = ((AesopRemoteLocation)remLocations.get(0)).getId();

        if (((AesopRemoteLocation)remLocations.get(0)).isLocalLocation())
        {
            if (atraceLog.if_trace(traceHandle, T_DBG))
            {
                atraceLog.log_str(traceHandle, getString() + 
                    "validate():Exception:" +
                    "Invalid remote location for address: " + phoneNo, 0);
            }
            throw (new AesopEntityException(ENTITY_NOT_FOUND,
                                   "Invalid remote location"));
        }

        if (atraceLog.if_trace(traceHandle, T_XDBG))
        {
            atraceLog.log_str(traceHandle, getString() + 
                "validate():RemLocation=" + remLocation, 0);
        }

        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Exiting " + getString() + 
                                "validate() for address " + phoneNo, 0);
        
        return remLocation;
    }

    public String getLocationId() 
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                                "getLocationId():Value:" + this.locationId, 0);
        return locationId;
    }
    
    public String getPhoneNo() 
    {
        if (atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, "Entering " + getString() + 
                                "getPhoneNo():Value:" + this.phoneNo, 0);
        return phoneNo;
    }
    
    /**
     * Joins the location id, the extension and the inherited type, with a colon before the type.
     * For example, 408, 5551234 and type t give 4085551234:t.
     */
    public String getKey()
    {
        return locationId+primaryExtension+":"+type;
    }

    /**
     * The spoken-name get, set and has methods all throw NO_SUCH_ATTRIBUTE, so even hasSpokenName
     * must be called inside a try.
     */
    public byte[] getSpokenName() throws AesopEntityException 
    {
        throw new AesopEntityException( NO_SUCH_ATTRIBUTE,
                "Blind address does not have a spoken name");
    }
    
    /**
     * Revalidates the stored phone number and discards the returned id, so it only throws when the
     * location is no longer valid and changes no fields.
     */
    public void refresh() throws AesopEntityException 
    {
        AesopBlindAddress.validate(this.phoneNo);
    }
    
    /**
     * Refuses deletion with error code 2.
     */
    public void delete() throws AesopEntityException 
    {
        throw new AesopEntityException(2,
                     "Blind address cannot be deleted");
    }
    
    /**
     * Attribute changes, like primary extension changes below, are refused with error code 5.
     */
    public void setAttributes(HashMap attributes) throws AesopEntityException 
    {
        throw new AesopEntityException(5,
                "Blind address attributes cannot be set");
    }
    
    public void setSpokenName(byte[] byteArray) throws AesopEntityException 
    {
        throw new AesopEntityException(NO_SUCH_ATTRIBUTE,
                "Blind address does not have a spoken name");
    }
    
    public void setDescription(String description) throws AesopEntityException 
    {
        throw new AesopEntityException(NO_SUCH_ATTRIBUTE,
                "Blind address does not have description");
    }
    
    public void setCommonName(String cn) throws AesopEntityException 
    {
        throw new AesopEntityException(NO_SUCH_ATTRIBUTE,
                "Blind address does not have common name");
    }
    
    public void setPrimaryExtension(String extension) throws AesopEntityException 
    {
        throw new AesopEntityException( 5,
                "Blind address primary extension cannot be set");
    }
    
    public boolean hasSpokenName() throws AesopEntityException 
    {
        throw new AesopEntityException(NO_SUCH_ATTRIBUTE,
                "Blind address does not have a spoken name");
    }
    
    /**
     * Builds a new map on each call with only these two keys; locationId maps to null for an
     * unverified address.
     */
    public HashMap getAttributes() 
    {
        HashMap map = new HashMap();
        map.put("primaryExtension", primaryExtension);
        map.put("locationId", locationId);
        return map;
    }

    private static String getString()
    {
        return "AesopBlindAddress::";
    }

    public void setCachedLocationPhonePrefix(String locationPhonePrefix)
    {
        this.cachedLocationPhonePrefix = locationPhonePrefix;
    }
    
    public String getCachedLocationPhonePrefix()
    {
        return this.cachedLocationPhonePrefix;
    }

    public void setCachedLocationDomain(String locationDomain)
    {
        this.cachedLocationDomain = locationDomain;
    }
    
    public String getCachedLocationDomain()
    {
        return this.cachedLocationDomain;
    }
}
