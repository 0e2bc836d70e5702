package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Live-reply configuration parameters.
 * <p>
 * Reads and writes the live-reply settings kept in sysdb: enable flag,
 * Network Precedence, Calling Number Rule and Restriction Table name.
 */
public class VMLiveReply
{
    /**
     * Renaming any of these sysdb keys makes reads and writes miss the values already stored under
     * the old name.
     */
    private static final String SYSDB_ATTR_ENABLE = "liveReplyEnabled";
    private static final String SYSDB_ATTR_NETWORK_PRECEDENCE =
        "liveReplyNetworkPrecedence";
    private static final String SYSDB_ATTR_CALLING_NUMBER_RULE =
        "liveReplyCallingNumberRule";
    private static final String SYSDB_ATTR_RESTRICTION_TABLE =
        "liveReplyRestrictionTableName";

    /**
     * These keywords are compared ignoring case in setNetworkPrecedence, and getNetworkPrecedence
     * returns them exactly as spelled here.
     */
    private static final String NP_E164_STR = "phonenumberE164";
    private static final String NP_CNR_STR = "calling-number-rule";
    /**
     * The array index is the value stored for the Calling Number Rule and must equal the matching
     * CNRULE_* constant. Index 0 "extension" is CNRULE_EXT and index 4 is CNRULE_PRE_LOC_EXT.
     * Reordering the array changes the meaning of values already stored.
     */
    private static final String CNR_Keywords[] =
       {
           "extension",
           "prefix-extension",
           "location-extension",
           "location-prefix-extension",
           "prefix-location-extension"
        };

    /**
     * These are the integer codes stored for Network Precedence. Code 3 stands for both keywords
     * together, in the order E164 then calling-number-rule.
     */
    public static final int PRECEDENCE_NONE   = 0;
    public static final int PRECEDENCE_CNR    = 1;
    public static final int PRECEDENCE_E164   = 2;
    public static final int PRECEDENCE_E164_CNR = 3;
    /**
     * This is one past the highest valid code (4). getNetworkPrecedence rejects stored values at
     * or above it.
     */
    public static final int PRECEDENCE_MAX    = PRECEDENCE_E164_CNR + 1;

    public static final int CNRULE_EXT        = 0;
    public static final int CNRULE_PRE_EXT    = 1;
    public static final int CNRULE_LOC_EXT    = 2;
    public static final int CNRULE_LOC_PRE_EXT = 3;
    public static final int CNRULE_PRE_LOC_EXT = 4;

    /**
     * The empty default table name is what the isDefaultRestrictionTableName methods compare
     * against. validateRestrictionTableName accepts an empty name without a lookup.
     */
    public static final boolean ENABLE_DEFAULT = false;
    public static final int NETWORK_PRECEDENCE_DEFAULT = PRECEDENCE_E164_CNR;
    public static final int CALLING_NUMBER_RULE_DEFAULT = CNRULE_EXT;
    public static final String RESTRICTION_TABLE_NAME_DEFAULT = "";
    /**
     * validateDialString allows at most this many characters: a 15-digit string passes and a
     * 16-digit one fails.
     */
    public static final int MAX_DIAL_STRING_LEN = 15;

    /**
     * Query whether live reply is enabled.
     */
    public static boolean isEnabled()
        throws VMLiveReplyException
    {
        try {
            // Only a stored 1 reads as enabled; 0 or any other number reads as disabled.
            return VMDefaultsIntf.readInt(SYSDB_ATTR_ENABLE) == 1;
        } catch (xactSysdbException e) {
            // The transaction failure adds its errcode to the message. Both handlers report
            // SYSDB_EXCEPTION with the original exception text as details.
            throw new VMLiveReplyException(
                "errcode " + e.errcode() + " " + e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * Enable live reply.
     */
    public static void enable()
        throws VMLiveReplyException
    {

        try {
            // This writes 1, the only value isEnabled treats as enabled.
            VMDefaultsIntf.writeInt(SYSDB_ATTR_ENABLE, 1);
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * Disable live reply.
     */
    public static void disable()
        throws VMLiveReplyException
    {

        try {
            VMDefaultsIntf.writeInt(SYSDB_ATTR_ENABLE, 0);
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * Set Network Precedence for live reply.
     *
     * @param networkPrecedence is one of
     *      <dl>
     *        <dt>null</dt>
     *         <dd>No Network Precedence, uses Call Answer Rule</dd>
     *        <dt>{ NP_CNR_STR }</dt>
     *          <dd>Only Call Answer Rule for Network Precedence</dd>
     *        <dt>{ NP_E164_STR }</dt>
     *          <dd>Only E164 for Network Precedence</dd>
     *        <dt>{ NP_E164_STR, NP_CNR_STR }</dt>
     *          <dd>E164 & Call Answer Rule for Network Precedence</dd>
     *      </dl>
     */
    public static void setNetworkPrecedence(String networkPrecedence[])
        throws VMLiveReplyException
    {
        // The mapping is: null gives 0, a single keyword gives 1 or 2, and exactly {E164,
        // calling-number-rule} gives 3. Any other input throws before anything is written.
        int network_precedence;
        if (networkPrecedence == null) {
            network_precedence = PRECEDENCE_NONE;
        } else if (networkPrecedence.length == 1) {
            // Elements are dereferenced here, so they must be non-null.
            if (networkPrecedence[0].equalsIgnoreCase(NP_CNR_STR)) {
                network_precedence = PRECEDENCE_CNR;
            } else if (networkPrecedence[0].equalsIgnoreCase(NP_E164_STR)) {
                network_precedence = PRECEDENCE_E164;
            } else {
                // unknown network precedence
                throw new VMLiveReplyException(
                    VMLiveReplyException.NETWORK_PRECEDENCE_INVLALID,
                    "Unknown value=\"" + networkPrecedence[0] + "\"");
            }
        } else if (networkPrecedence.length != 2) {
            // unexpected number of elements
            StringBuffer sb = new StringBuffer();
            // Joins all elements with single spaces for the error text: {"a","b","c"} gives "a b
            // c".
            for (int i = 0, j = networkPrecedence.length - 1; i < j; i++) {
                sb.append(networkPrecedence[i]);
                sb.append(" ");
            }
            if (networkPrecedence.length > 0) {
                sb.append(networkPrecedence[networkPrecedence.length - 1]);
            }
            throw new VMLiveReplyException(
                VMLiveReplyException.NETWORK_PRECEDENCE_INVLALID,
                "Unknown value=\"" + sb.toString() + "\""
                );
        } else { // Two elements
            // Order matters here: {calling-number-rule, E164} is rejected.
            if (networkPrecedence[0].equalsIgnoreCase(NP_E164_STR) &&
                networkPrecedence[1].equalsIgnoreCase(NP_CNR_STR)) {
                network_precedence = PRECEDENCE_E164_CNR;
            } else {
                // unknown network precedence
                throw new VMLiveReplyException(
                    VMLiveReplyException.NETWORK_PRECEDENCE_INVLALID,
                    "Unknown value=\"" + networkPrecedence[0] + " " + 
                        networkPrecedence[1] + "\"");
            }
        }

        // Reached only after the input mapped to a code, so invalid input leaves the stored value
        // unchanged.
        try {
            VMDefaultsIntf.writeInt(SYSDB_ATTR_NETWORK_PRECEDENCE,
                    network_precedence);
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * Return the stored Network Precedence as its numeric value.
     */
    public static int networkPrecedence()
        throws VMLiveReplyException
    {
        try {
            // Returns the raw stored code without a range check; getNetworkPrecedence does the
            // checking.
            return VMDefaultsIntf.readInt(SYSDB_ATTR_NETWORK_PRECEDENCE);
        } catch (xactSysdbException e) {
            throw new VMLiveReplyException(
                "errcode " + e.errcode() + " " + e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /** 
     * Get Network Precedence for live reply.
     *
     * @return network precedence which is one of
     *      <dl>
     *        <dt>null</dt>
     *         <dd>No Network Precedence, uses Call Answer Rule</dd>
     *        <dt>{ NP_CNR_STR }</dt>
     *          <dd>Only Call Answer Rule for Network Precedence</dd>
     *        <dt>{ NP_E164_STR }</dt>
     *          <dd>Only E164 for Network Precedence</dd>
     *        <dt>{ NP_E164_STR, NP_CNR_STR }</dt>
     *          <dd>E164 & Call Answer Rule for Network Precedence</dd>
     *      </dl>
     */
    public static String[] getNetworkPrecedence()
        throws VMLiveReplyException
    {
        int network_precedence = networkPrecedence();

        // Values of 4 or more fail here, and negative values fall through to the final else, so
        // only codes 0 to 3 come back as arrays.
        if (network_precedence >= PRECEDENCE_MAX) {
            // stored value out of range
            throw new VMLiveReplyException(
                VMLiveReplyException.NETWORK_PRECEDENCE_INVLALID,
                "Unknown value=\"" + network_precedence + " ");
        } else if (network_precedence == PRECEDENCE_NONE) {
            // Returns null rather than an empty array, matching the null input of
            // setNetworkPrecedence. Any result can be passed back to it and stores the same code.
            return null;
        } else if (network_precedence == PRECEDENCE_CNR) {
            // Each call builds a new array, so a caller changing it does not affect later calls.
            return new String[] { NP_CNR_STR };
        } else if (network_precedence == PRECEDENCE_E164) {
            return new String[] { NP_E164_STR };
        } else if (network_precedence == PRECEDENCE_E164_CNR) {
            return new String[] { NP_E164_STR, NP_CNR_STR };
        } else { 
            // unknown network precedence
            throw new VMLiveReplyException(
                    VMLiveReplyException.NETWORK_PRECEDENCE_INVLALID,
                    "Unknown value=\"" + network_precedence + " ");
        }
    }

    /**
     * Set Default Network Precedence value.
     */
    public static void setDefaultNetworkPrecedence()
        throws VMLiveReplyException
    {
        try {
            // The default is 3, the same code as writing {E164, calling-number-rule}.
            VMDefaultsIntf.writeInt(SYSDB_ATTR_NETWORK_PRECEDENCE,
                    NETWORK_PRECEDENCE_DEFAULT);
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * True, if network precedence is currently the default value
     */
    public static boolean isDefaultNetworkPrecedence(String networkPrecedence[])
    {
        // This checks the array passed in, not the stored value. It is true only for {E164,
        // calling-number-rule} in that order, ignoring case, and must be kept in step with
        // NETWORK_PRECEDENCE_DEFAULT.
        if ((networkPrecedence != null) &&
            (networkPrecedence.length == 2) &&
            networkPrecedence[0].equalsIgnoreCase(NP_E164_STR) &&
            networkPrecedence[1].equalsIgnoreCase(NP_CNR_STR))
        {
            return true;
        }
        return false;
    }

    /**
     * Set Calling Number Rule.
     *
     * @param callingNumberRule is of the form
     *      <dl>
     *        <dt>{EXTENSION}</dt>
     *         <dd>use extension, default</dd>
     *        <dt>{PREFIX},{EXTENSION}</dt>
     *         <dd>prefix and extension</dd>
     *        <dt>{LOCATION}, {EXTENSION}</dt>
     *         <dd>location code and extension</dd>
     *        <dt>{LOCATION}, {PREFIX}, {EXTENSION}</dt>
     *         <dd>location code, prefix and extension</dd>
     *        <dt>{PREFIX}, {LOCATION}, {EXTENSION}</dt>
     *         <dd>prefix, location code  and extension</dd>
     *      </dl>
     */
    public static void setCallingNumberRule(String callingNumberRule)
        throws VMLiveReplyException
    {
        // Stores the array index of the matching keyword, ignoring case; for example,
        // "Location-Extension" stores 2. A null rule matches nothing, since equalsIgnoreCase(null)
        // is false.
        for (int i = 0; i < CNR_Keywords.length; i++) {
            if (CNR_Keywords[i].equalsIgnoreCase(callingNumberRule)) {
                try {
                    VMDefaultsIntf.writeInt(SYSDB_ATTR_CALLING_NUMBER_RULE,i);
                    // The keywords are distinct, so at most one can match.
                    return;
                } catch (sysdbException e) {
                    throw new VMLiveReplyException(
                        e.getMessage(),
                        VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
                }
            }
        }
        // Reached only when no keyword matched, and nothing has been written.
        throw new VMLiveReplyException(
                VMLiveReplyException.CALLING_NUMBER_RULE_INVALID,
                "Unknown value=\"" + callingNumberRule + " ");
    }

    /**
     * Get Calling Number Rule.
     *
     * @return callingNumberRule is of the form
     *      <dl>
     *        <dt>{EXTENSION}</dt>
     *         <dd>use extension, default</dd>
     *        <dt>{PREFIX},{EXTENSION}</dt>
     *         <dd>prefix and extension</dd>
     *        <dt>{LOCATION}, {EXTENSION}</dt>
     *         <dd>location code and extension</dd>
     *        <dt>{LOCATION}, {PREFIX}, {EXTENSION}</dt>
     *         <dd>location code, prefix and extension</dd>
     *        <dt>{PREFIX}, {LOCATION}, {EXTENSION}</dt>
     *         <dd>prefix, location code  and extension</dd>
     *      </dl>
     */
    public static String getCallingNumberRule()
        throws VMLiveReplyException
    {
        int rule;
        try {
            rule = VMDefaultsIntf.readInt(SYSDB_ATTR_CALLING_NUMBER_RULE);
        } catch (xactSysdbException e) {
            throw new VMLiveReplyException(
                "errcode " + e.errcode() + " " + e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }

        // Rejects stored values of 5 or more before they are used as an index.
        if (rule >= CNR_Keywords.length) {
            throw new VMLiveReplyException(
                    VMLiveReplyException.CALLING_NUMBER_RULE_INVALID,
                    "Unknown value=\"" + rule + " ");
        }

        // Returns the keyword in the lower case of CNR_Keywords, whatever case was passed to
        // setCallingNumberRule.
        return CNR_Keywords[rule];
    }

    /**
     * Set Calling Number Rule to default.
     */
    public static void setDefaultCallingNumberRule()
        throws VMLiveReplyException
    {
        try {
            // Code 0 is read back as "extension".
            VMDefaultsIntf.writeInt(SYSDB_ATTR_CALLING_NUMBER_RULE,
                CALLING_NUMBER_RULE_DEFAULT);
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * True, if calling number rule is the default value
     */
    public static boolean isDefaultCallingNumberRule(String callingNumberRule)
    {
        // Compares keyword text, not a stored code; null is never the default.
        if (callingNumberRule != null &&
            callingNumberRule.equalsIgnoreCase(CNR_Keywords[CNRULE_EXT])) {
            return true;
        }
        return false;
    }

    /**
     * Return Restriction Table Name.
     */
    public static String getRestrictionTableName()
        throws VMLiveReplyException
    {
        try {
            // The stored name is returned as-is, with no validation on read.
            return VMDefaultsIntf.readStr(SYSDB_ATTR_RESTRICTION_TABLE);
        } catch (xactSysdbException e) {
            throw new VMLiveReplyException(
                "errcode " + e.errcode() + " " + e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * Set Restriction Table Name for live-reply.
     */
    public static void setRestrictionTableName(String restrictionTableName)
        throws VMLiveReplyException
    {

        try {
            // No validation is done here; name checks live in validateRestrictionTableName.
            VMDefaultsIntf.writeStr(SYSDB_ATTR_RESTRICTION_TABLE,
                restrictionTableName);
        } catch (sysdbException e) {
            throw new VMLiveReplyException(
                e.getMessage(),
                VMLiveReplyException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * Compare Restriction Table Name specified with the default value.
     *
     * @return true if is equal to default value, false otherwise.
     */
    public static boolean isDefaultRestrictionTableName(
            String restrictionTableName)
        throws VMLiveReplyException
    {
        // Null and empty both count as the default, the same two cases
        // validateRestrictionTableName accepts without lookup.
        if (restrictionTableName == null ||
            restrictionTableName.equals(RESTRICTION_TABLE_NAME_DEFAULT)) {
            return true;
        }
        return false;
    }

    /**
     * Validate dial string.
     *
     * @see #MAX_DIAL_STRING_LEN
     */
    public static void validateDialString(String dialString)
        throws VMLiveReplyException
    {
        // Length is checked first, so an over-long string reports DIAL_STRING_OVERFLOW even if it
        // also holds non-digits. dialString must be non-null.
        if (dialString.length() > MAX_DIAL_STRING_LEN) {
            throw new VMLiveReplyException(
                VMLiveReplyException.DIAL_STRING_OVERFLOW,
                "Found " + dialString.length() + " digits");
        }
        // Collects every non-digit in order, repeats included: "12a-3b" reports "a-b".
        String invalid = "";
        for (int i = 0; i < dialString.length(); i++) {
            char c = dialString.charAt(i);
            // Only ASCII 0 to 9 pass, so '+', '*', '#' and spaces are rejected. An empty string
            // passes both checks.
            if (c < '0' || c > '9') {
                invalid += c;
            }
        }
        if (invalid.length() > 0) {
            throw new VMLiveReplyException(
                VMLiveReplyException.DIAL_STRING_INVALID,
                "Invalid digits=\"" + invalid + "\"");
        }
    }

    /**
     * Validate restriction table. Does nothing if valid,
     * otherwise throws VMLiveReplyException
     *
     * @exception VMLiveReplyException check VMLiveReplyException error code
     * and details
     */
    public static void validateRestrictionTableName(String requestedName)
        throws VMLiveReplyException
    {
        // Only a ConfigManagerException from isValidTable marks a non-empty name as invalid. Its
        // message becomes the details.
        try {
            // default unrestricted table is always valid
            if (requestedName == null || requestedName.length() == 0) {
                return;
            }
            RestrictionTable.isValidTable(requestedName);
        } catch (ConfigManagerException e) {
            throw new VMLiveReplyException(
                VMLiveReplyException.RESTRICTION_TABLE_NAME_INVALID,
                e.getMessage());
        }
    }
}
