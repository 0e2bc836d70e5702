package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.ArrayList;

/**
 * Class to deal with some operations on user entity
 */
public class UserUtils {

    public UserUtils()
    {

    }

    /**
     * Returns "" instead of throwing when the lookup raises sysdbException, so callers get the
     * same value for a failed lookup as for an empty extension.
     */
    private static String getPrimaryExtensionBySysdbPath(String sysdbPath)
    {
	    String extn = "";
	    try {
            extn = SysdbUtils.loadStringAttr(sysdbPath, "TelephoneNumbers", "primaryExtension");
        }
        catch(sysdbException e) {
            Trace.log_str(Trace.ENT_SYSDB, Trace.ACT_SYSDB_GET, 0, "Error in UserUtils.getPrimaryExtensionForUserBySysdbPath");
        }
	    return extn;
    }

    // Methods to get group primary extension
    public static String getPrimaryExtensionForGroup(String groupName)
    {
    	return getPrimaryExtensionBySysdbPath("/sw/local/groups/" + groupName);
    }
    // Methods to get group display name
    public static String getDisplayNameForGroup(String groupName) throws nativeSysdbException, xactSysdbException {
    	String sysDbName = "/sw/local/groups/" + groupName;
    	return getDisplayNameForGroupBySysdbPath(sysDbName);
    }

    public static String getDisplayNameForGroupBySysdbPath(String groupSysdbName) throws nativeSysdbException, xactSysdbException {
        return SysdbUtils.loadStringAttr(groupSysdbName, "Name", "commonName");
    }

    // Methods to get user details
    public static String getFirstNameForUser(String userId) throws nativeSysdbException, xactSysdbException
    {
        return SysdbUtils.loadStringAttr(userId, "Name", "givenName");
    }

    public static String getLastNameForUser(String userId) throws nativeSysdbException, xactSysdbException
    {
        return SysdbUtils.loadStringAttr(userId, "Name", "surname");
    }

    /**
     * Get an AesopEntity by dialing a phone extension string.
     * Entities of type 2 are preferred, then type 4, then type 128.
     * @param formatType prefix prepended to the extension
     * @param phone is the phone extension
     * @return the matching AesopEntity, or a new blind address if none matched
     */
    public static AesopEntity getRemoteAddressEntity(String formatType, String phone) throws AesopEntityException
    {
	boolean gotUser = false;
	AesopEntity foundUser = null;
	AesopQuery query = new AesopQuery(134,
					  "primaryExtension", formatType + phone,
					  null, 4);
	ArrayList arr = GlobalSearch.getMatchingEntities(query, null);

	// The loop stops at the first type 2. A type 4 replaces any earlier type 4 or 128, so the last
	// type 4 wins. A type 128 is kept only if nothing was found yet. Other types are ignored.
	for (int i = 0; i < arr.size() && !gotUser; i++) {
	    AesopEntity ae = (AesopEntity)arr.get(i);
	    switch (ae.getType()) {
	    case 2:
		foundUser = ae;
		gotUser = true;
		break;
	    case 4:
		foundUser = ae;
		break;
	    case 128:
		if (foundUser == null) {
		    foundUser = ae;
		}
		break;
	    }
	}
	// With no usable match, the same prefixed string becomes a blind address, so this method never
	// returns null.
	if (foundUser == null) {
	    // build a blind address
	    return new AesopBlindAddress(formatType + phone, false);
	}
	return foundUser;
    }
}
