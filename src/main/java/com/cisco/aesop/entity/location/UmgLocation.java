package com.cisco.aesop.entity.location;

import com.cisco.aesop.entity.AesopUmgSettings;

/**
 * The <code>UmgLocation</code> is a convenience class for getting UMG
 * locations.
 */
public class UmgLocation extends AesopRemoteLocation {

    /**
     * Constructor with all the location parameters
     * 
     * @param id
     * @param type
     * @param commonName
     * @param abbreviation
     * @param domain
     * @param minExtnDigits
     * @param maxExtnDigits
     * @param phonePrefix
     * @param outboundEncoding
     * @param sendSpokenName
     * @param sendVCard
     * @param vpimBroadcastId
     * @param enabled
     * @param prependDigits
     * @param lastAccessedTime
     * @param expirationTime
     */
    public UmgLocation(String id, int type, String commonName,
            String abbreviation, String domain, int minExtnDigits,
            int maxExtnDigits, String phonePrefix, int outboundEncoding,
            boolean sendSpokenName, boolean sendVCard, String vpimBroadcastId,
            boolean enabled, String prependDigits, long lastAccessedTime,
            long expirationTime) {
        super(id, type, commonName, abbreviation, domain, minExtnDigits,
                maxExtnDigits, phonePrefix, outboundEncoding, sendSpokenName,
                sendVCard, vpimBroadcastId, enabled, prependDigits,
                lastAccessedTime, expirationTime);
    }

    /**
     * Copy-constructor.
     */
    public UmgLocation(AesopRemoteLocation loc) {
        // Copies through the getters, so if loc is itself a UmgLocation, the overridden values
        // (type, vCard, spoken name, id and domain fallbacks) are copied rather than the stored
        // fields.
        super(loc.getId(), loc.getType(), loc.getCommonName(), loc
                .getAbbreviation(), loc.getDomain(), loc.getMinExtnDigits(),
                loc.getMaxExtnDigits(), loc.getPhonePrefix(), loc
                        .getOutboundEncoding(), loc.getSendSpokenName(), loc
                        .getSendVCard(), loc.getVpimBroadcastId(), loc
                        .getEnabled(), loc.getPrependDigits(), loc
                        .getLastAccessedTime(), loc.getExpirationTime());
    }

    /**
     * Creates an empty location.
     */
    public UmgLocation() {
        // Delegates to the superclass's single-argument constructor. The overridden getters below
        // still return fixed or fallback values.
        super(null);
    }

    /**
     * Overridden to return non-null given null
     */
    public String getId() {
        String id = super.getId();
        // Only null falls back to "umg"; an empty id is returned as is, unlike getDomain().
        return (null != id) ? id : "umg";
    }

    /**
     * Overridden to return UMG type
     */
    public int getType() {
        // Fixed value; the type passed to the constructor is not used here.
        return 65536;
    }

    /**
     * Overridden to return true
     */
    public boolean getSendVCard() {
        return true;
    }

    /**
     * Overridden to return false
     */
    public boolean getSendSpokenName() {
        return false;
    }

    /**
     * Overridden to return the default UMG domain when none is set
     */
    public String getDomain() {
        String domain = super.getDomain();
        // Both null and empty domains fall back to "umg".
        return ((null != domain) && (domain.length() > 0)) ? domain
                : "umg";
    }

    /**
     * Overridden to return true to enforce all addresses being UMG addresses.
     */
    public boolean isLocationAddress(String address) {
        // The address argument is not inspected, so every address matches.
        return true;
    }

    /**
     * Overridden to return true if UMG functionality is available
     */
    public boolean isEnabled() {
        // Ignores the stored enabled flag and follows the UMG setting instead.
        return AesopUmgSettings.hasUmgFunctionality();
    }

    public String getPrimaryLocationId() {
        // The primary and second getters read the settings with arguments 1 and 16. The id and
        // port of each pair use the same argument.
        return AesopUmgSettings.getUmgLocationId(1);
    }

    public int getPrimarySmtpPort() {
        return AesopUmgSettings.getUmgSmtpPort(1);
    }

    public String getSecondLocationId() {
        return AesopUmgSettings.getUmgLocationId(16);
    }

    public int getSecondarySmtpPort() {
        return AesopUmgSettings.getUmgSmtpPort(16);
    }
}
