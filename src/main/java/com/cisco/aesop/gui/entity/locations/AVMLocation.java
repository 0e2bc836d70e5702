package com.cisco.aesop.gui.entity.locations;

import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

/**
 * Includes properties for an AESOP location entity. Also
 * provides a getter for looking up location entities by
 * property name.
 */
public class AVMLocation implements AesopSystemObject {
    
    private String id;
    private String name;
    private String abbreviation;
    private String domainName;
    private String phonePrefix;
    /**
     * These defaults apply to a location built with the no-argument or id-only constructor, i.e. a
     * new one from the add popup.
     */
    private int minExtLength = 2;
    private int maxExtLength = 15;
    /**
     * Integer code passed through unchanged as "outboundEncoding" when a location is written.
     */
    private int vmEncoding = 2;
    /**
     * Flags are kept as ints, 1 for true and 0 for false, matching how the entity constructor
     * converts booleans.
     */
    private int sendSpokenName = 1;
    private int sendvCardInfo  = 1;
    private int enabled = 1;
    private String broadcastVpimId = "vpim-broadcast";
    private String callingPrefix;    
    

    /**
     * Default (empty) constructor.
     */
    public AVMLocation() {
    }
    
    /**
     * Constructor that sets only the id; the other
     * properties keep their default values.
     * 
     * @param id
     */
    public AVMLocation(String id) {
        // Only the id is set; every other property keeps its field default.
        this.id = id;
    }

    /**
     * Constructor that uses a set of properties from
     * an already-existing entity.
     * 
     * @param arl
     */
    public AVMLocation(AesopRemoteLocation arl) {
        // Copies an existing entity into editable form. The entity's description becomes name, its
        // prepend digits become callingPrefix, and each boolean becomes 1 or 0.
        id           = arl.getId();
        enabled      = arl.getEnabled() ? 1 : 0;
        minExtLength = arl.getMinExtnDigits();
        maxExtLength = arl.getMaxExtnDigits();
        sendSpokenName = arl.getSendSpokenName()  ? 1 : 0;
        sendvCardInfo  = arl.getSendVCard() ? 1 : 0;
        abbreviation = arl.getAbbreviation();
        broadcastVpimId = arl.getVpimBroadcastId();
        domainName = arl.getDomain();
        name = arl.getDescription();
        phonePrefix = arl.getPhonePrefix();
        vmEncoding  = arl.getOutboundEncoding();
        callingPrefix = arl.getPrependDigits();
    }

    /* (non-Javadoc)
     * @see com.cisco.aesop.vmgui.core.AesopSystemObject#getId()
     */
    public String getId() {
        return id;
    }

    /* (non-Javadoc)
     * @see com.cisco.aesop.vmgui.core.AesopSystemObject#setId(java.lang.String)
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @return Returns the abbreviation.
     */
    public String getAbbreviation() {
        return abbreviation;
    }
    /**
     * @param abbreviation
     *            The abbreviation to set.
     */
    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
    /**
     * @return Returns the domainName.
     */
    public String getDomainName() {
        return domainName;
    }
    /**
     * @param domainName
     *            The domainName to set.
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
    /**
     * @return Returns the phonePrefix.
     */
    public String getPhonePrefix() {
        return phonePrefix;
    }
    /**
     * @param phonePrefix
     *            The phonePrefix to set.
     */
    public void setPhonePrefix(String phonePrefix) {
        this.phonePrefix = phonePrefix;
    }
    /**
     * @return Returns the minExtLength.
     */
    public int getMinExtLength() {
        return minExtLength;
    }
    /**
     * @param minExtLength
     *            The minExtLength to set.
     */
    public void setMinExtLength(int minExtLength) {
        this.minExtLength = minExtLength;
    }
    /**
     * @return Returns the maxExtLength.
     */
    public int getMaxExtLength() {
        return maxExtLength;
    }
    /**
     * @param maxExtLength
     *            The maxExtLength to set.
     */
    public void setMaxExtLength(int maxExtLength) {
        this.maxExtLength = maxExtLength;
    }
    /**
     * @return Returns the vmEncoding.
     */
    public int getVmEncoding() {
        return vmEncoding;
    }
    /**
     * @param vmEncoding
     *            The vmEncoding to set.
     */
    public void setVmEncoding(int vmEncoding) {
        this.vmEncoding = vmEncoding;
    }
    /**
     * @return Returns the sendSpokenName.
     */
    public int getSendSpokenName() {
        return sendSpokenName;
    }
    /**
     * @param sendSpokenName
     *            The sendSpokenName to set.
     */
    public void setSendSpokenName(int sendSpokenName) {
        this.sendSpokenName = sendSpokenName;
    }
    /**
     * @return Returns the sendvCardInfo.
     */
    public int getSendvCardInfo() {
        return sendvCardInfo;
    }
    /**
     * @param sendvCardInfo
     *            The sendvCardInfo to set.
     */
    public void setSendvCardInfo(int sendvCardInfo) {
        this.sendvCardInfo = sendvCardInfo;
    }
    /**
     * @return Returns the enabled.
     */
    public int getEnabled() {
        return enabled;
    }
    /**
     * @param enabled
     *            The enabled to set.
     */
    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    /**
     * Any nonzero value counts as enabled here. NetworkLocationsAction writes isEnabled as enabled
     * == 1, so a stored 2 reads true here but is written as false.
     */
    public boolean getBoolEnabled() {
        if (enabled == 0)
            return false;
        return true;
    }

    /**
     * Stores only 0 or 1, which keeps this and the int getter in agreement.
     */
    public void setBoolEnabled(boolean enable) {
        if (enable)
            enabled = 1;
        else
            enabled = 0;
    }

    /* (non-Javadoc)
     * @see com.cisco.aesop.vmgui.core.AesopSystemObject#dump()
     */    
    public void dump() {
    }
    
    
    /**
     * Looks up a property by name.
     * 
     * @param p
     * @return the property value, or null for an unknown name
     */
    public Object getProperty(String p)
    {
        // Names match case-insensitively. Only these five string properties are available;
        // numeric, flag, broadcast and calling-prefix names return null like an unknown name. A
        // null p throws NullPointerException.
        if(p.equalsIgnoreCase("abbreviation")) 
            return getAbbreviation();
        else if(p.equalsIgnoreCase("domainName")) 
            return getDomainName();
        else if(p.equalsIgnoreCase("id")) 
            return getId();
        else if(p.equalsIgnoreCase("name")) 
            return getName();
        else if(p.equalsIgnoreCase("phonePrefix")) 
            return getPhonePrefix();

        // invalid property
        return null;
    
    }/* end getProperty */

    /**
     * @return Returns the broadcastVpimId.
     */
    public String getBroadcastVpimId() {
        return broadcastVpimId;
    }

    /**
     * @param broadcastVpimId The broadcastVpimId to set.
     */
    public void setBroadcastVpimId(String broadcastVpimId) {
        this.broadcastVpimId = broadcastVpimId;
    }

    /**
     * @return Returns the callingPrefix.
     */
    public String getCallingPrefix() {
        return callingPrefix;
    }

    /**
     * @param callingPrefix The callingPrefix to set.
     */
    public void setCallingPrefix(String callingPrefix) {
        this.callingPrefix = callingPrefix;
    }
    
}
