package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Non-subscriber configuration parameters.
 * <p>
 * Reads and writes the non-subscriber Restriction Table name kept in sysdb.
 */
public class VMNonSubscriber
{
    /**
     * Renaming this sysdb key loses access to the name already stored under it.
     */
    private static final String SYSDB_ATTR_RESTRICTION_TABLE =
        "nonSubscriberRestrictionTable";

    /**
     * An empty name is treated as the default and skips the table lookup in
     * validateRestrictionTableName.
     */
    public static final String RESTRICTION_TABLE_NAME_DEFAULT = "";
    public static final int MAX_DIAL_STRING_LEN = 15;

    /**
     * Return Restriction Table name.
     *
     * @return Restriction Table name
     * @exception VMNonSubscriberException with errorCode.
     * @see VMNonSubscriberException 
     */
    public static String getRestrictionTableName()
        throws VMNonSubscriberException
    {
        try {
            // The stored name is returned as-is; a transaction failure adds its errcode to the
            // message.
            return VMDefaultsIntf.readStr(SYSDB_ATTR_RESTRICTION_TABLE);
        } catch (xactSysdbException e) {
            throw new VMNonSubscriberException(
                "errcode " + e.errcode() + " " + e.getMessage(),
                VMNonSubscriberException.SYSDB_EXCEPTION, e.toString());
        } catch (sysdbException e) {
            throw new VMNonSubscriberException(
                e.getMessage(),
                VMNonSubscriberException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * Set Restriction Table for non-subscribers.
     *
     * @param restrictionTableName - String
     * @exception VMNonSubscriberException with errorCode.
     * @see VMNonSubscriberException 
     */
    public static void setRestrictionTableName(String restrictionTableName)
        throws VMNonSubscriberException
    {
        try {
            // The name is written without validation; validateRestrictionTableName is a separate
            // step.
            VMDefaultsIntf.writeStr(
                SYSDB_ATTR_RESTRICTION_TABLE, 
                restrictionTableName);
        } catch (sysdbException e) {
            throw new VMNonSubscriberException(
                e.getMessage(),
                VMNonSubscriberException.SYSDB_EXCEPTION, e.toString());
        }
    }

    public static boolean isDefaultRestrictionTableName(
            String restrictionTableName)
        throws VMNonSubscriberException
    {
        // Null and empty both count as the default, matching the cases validation accepts without
        // lookup.
        if (restrictionTableName == null ||
            restrictionTableName.equals(RESTRICTION_TABLE_NAME_DEFAULT)) {
            return true;
        }
        return false;
    }

    /**
     * Validate restriction table.
     *
     * @param requestedName - String to validate
     * @exception VMNonSubscriberException with errorCode.
     * @see RestrictionTable
     * @see VMNonSubscriberException 
     */
    public static void validateRestrictionTableName(String requestedName)
        throws VMNonSubscriberException
    {
        // Only a ConfigManagerException from isValidTable marks a non-empty name invalid, with its
        // message as details.
        try {
            // default unrestricted table is always valid
            if (requestedName == null || requestedName.length() == 0) {
                return;
            }
            RestrictionTable.isValidTable(requestedName);
        } catch (ConfigManagerException e) {
            throw new VMNonSubscriberException(
                VMNonSubscriberException.RESTRICTION_TABLE_NAME_INVALID,
                e.getMessage());
        }
    }
}
