/*
 * Holds the zero-out restriction table name in sysdb, read and written through VMDefaultsIntf
 * under one attribute key. Each sysdb failure is rethrown as a VMZeroOutException with code
 * SYSDB_EXCEPTION, the sysdb exception's toString kept as details. setRestrictionTableName stores
 * whatever it is given; checking a name is left to validateRestrictionTableName, which a caller
 * runs separately.
 */
package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Zero-out configuration parameters.
 */
public class VMZeroOut
{
    private static final String SYSDB_ATTR_RESTRICTION_TABLE =
        "zeroOutRestrictionTable";
        
    /**
     * An empty name stands for the unrestricted default, which both isDefaultRestrictionTableName
     * and validateRestrictionTableName accept.
     */
    public static final String RESTRICTION_TABLE_NAME_DEFAULT = "";
    public static final int MAX_DIAL_STRING_LEN = 15;

    /**
     * Return Restriction Table name.
     *
     * @exception VMZeroOutException with errorCode.
     * @see VMZeroOutException 
     */
    public static String getRestrictionTableName()
        throws VMZeroOutException
    {
        try {
            return VMDefaultsIntf.readStr(SYSDB_ATTR_RESTRICTION_TABLE);
        } catch (xactSysdbException e) {
            throw new VMZeroOutException(
                "errcode " + e.errcode() + " " + e.getMessage(),
                VMZeroOutException.SYSDB_EXCEPTION, e.toString());
        } catch (sysdbException e) {
            throw new VMZeroOutException(
                e.getMessage(),
                VMZeroOutException.SYSDB_EXCEPTION, e.toString());
        }
    }

    /**
     * Set restriction table name.
     *
     * @param restrictionTableName
     * @exception VMZeroOutException with errorCode.
     * @see VMZeroOutException 
     */
    public static void setRestrictionTableName(String restrictionTableName)
        throws VMZeroOutException
    {
        try {
            VMDefaultsIntf.writeStr(
                SYSDB_ATTR_RESTRICTION_TABLE, 
                restrictionTableName);
        } catch (sysdbException e) {
            throw new VMZeroOutException(
                e.getMessage(),
                VMZeroOutException.SYSDB_EXCEPTION, e.toString());
        }
    }

    public static boolean isDefaultRestrictionTableName(
            String restrictionTableName)
        throws VMZeroOutException
    {
        // Null counts as default as well as the empty string, so a caller needs no null check
        // first.
        if (restrictionTableName == null ||
            restrictionTableName.equals(RESTRICTION_TABLE_NAME_DEFAULT)) {
            return true;
        }
        return false;
    }

    /**
     * Validate restriction table.
     *
     * @param requestedName
     * @exception VMZeroOutException with errorCode.
     * @see RestrictionTable
     * @see VMZeroOutException 
     */
    public static void validateRestrictionTableName(String requestedName)
        throws VMZeroOutException
    {
        try {
            // default unrestricted table is always valid
            if (requestedName == null || requestedName.length() == 0) {
                return;
            }
            // A name the lookup rejects comes back as ConfigManagerException, turned below into
            // RESTRICTION_TABLE_NAME_INVALID with that exception's message as details.
            RestrictionTable.isValidTable(requestedName);
        } catch (ConfigManagerException e) {
            throw new VMZeroOutException(
                VMZeroOutException.RESTRICTION_TABLE_NAME_INVALID,
                e.getMessage());
        }
    }
}
