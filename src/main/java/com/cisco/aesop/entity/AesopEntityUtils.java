/*
 * Reads platform facts once, when the class is initialised, and exposes them through static
 * getters: a hardware module type from the platform module entry and five entity limits from the
 * platform capabilities entry. The static block opens each sysdb directory and attribute, reads
 * it, releases it and sets its reference to null. Because of that, the finally block releases only
 * the handles still held when an exception stopped the sequence. A failure is printed and leaves
 * every field not yet read at its default. A separate helper checks whether a string holds only
 * ASCII digits.
 */
package com.cisco.aesop.entity;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;

public class AesopEntityUtils implements AesopConstants
{
    /**
     * Stays "AIM" when the platform type is neither "AIM" nor starts with "NM", and when the type
     * lookup throws.
     */
    private static String hwModuleType = "AIM";

    /**
     * Fallback limits, used for any field whose read is never reached or throws.
     */
    private static final int defaultCachedUsers        = 20;
    private static final int defaultRemoteUsers         = 20;
    private static final int defaultPublicLists        = 16;
    private static final int defaultRemoteLocations    = 100;
    private static final int defaultConfLocations     = 20;

    /**
     * The static block assigns these in the order public lists, cached users, remote users, remote
     * locations, conference locations. If the cached-users read throws, public lists keeps the
     * sysdb value and the last four keep their defaults.
     */
    private static int maxCachedUsers        = defaultCachedUsers;
    private static int maxRemoteUsers         = defaultRemoteUsers;
    private static int maxPublicLists        = defaultPublicLists;
    private static int maxRemoteLocations    = defaultRemoteLocations;
    private static int maxConfLocations     = defaultConfLocations;

    static
    {
        sysdbDir moduleDir = null;
        sysdbDir capDir = null;
        sysdbAttr typeAttr = null;
        sysdbAttr mSizeAttr = null;
        sysdbAttr maxPublicListsAttr = null;
        sysdbAttr maxAttr0 = null;
        sysdbAttr maxAttr1 = null;
        sysdbAttr maxAttr2 = null;
        sysdbAttr maxAttr3 = null;

        String type = "";
        try
        {
            moduleDir = new sysdbDir("/hw/platform");
            typeAttr = new sysdbAttr(moduleDir, "module","type");

            type = typeAttr.get(attrType.STR).str().trim();

            // Each handle is released as soon as its value is read and then set to null, so the
            // finally block does not release it a second time.
            if (typeAttr != null)          typeAttr.relse();
            typeAttr = null;

            if (type.equals("AIM"))
            {
                hwModuleType = "AIM";
            }
            else if (type.startsWith("NM"))
            {
                mSizeAttr = new sysdbAttr(moduleDir, "module","memorysize");
                // A memory size above 300000 selects "NM-EC"; for example, 262144 gives "NM".
                boolean bIsBiggie = (mSizeAttr.get(attrType.INT32).int32() > 300000);

                if (mSizeAttr != null)           mSizeAttr.relse();
                mSizeAttr = null;
                if (bIsBiggie)
                {
                    hwModuleType = "NM-EC";
                }
                else
                {
                    hwModuleType = "NM";
                }
            }
            // The module directory is released before the capability reads, so a later failure
            // leaves it null for the finally block.
            if (moduleDir != null)          moduleDir.relse();
            moduleDir = null;
            //Get the max public list length
            capDir = new sysdbDir("/sw/apps/platformCapabilities");
            maxPublicListsAttr = new sysdbAttr(capDir, "entitymanager","max_public_lists");
            maxPublicLists = maxPublicListsAttr.get(attrType.INT32).int32();
            maxPublicListsAttr.relse();
            maxPublicListsAttr = null;
            capDir.relse();
            capDir = null;

            //Get the max cached users
            capDir = new sysdbDir("/sw/apps/platformCapabilities");
            maxAttr0 = new sysdbAttr(capDir, "entitymanager","max_cached_users");
            maxCachedUsers = maxAttr0.get(attrType.INT32).int32();
            maxAttr0.relse();
            maxAttr0 = null;
            capDir.relse();
            capDir = null;

            //Get the max remote users
            capDir = new sysdbDir("/sw/apps/platformCapabilities");
            maxAttr1 = new sysdbAttr(capDir, "entitymanager","max_remote_users");
            maxRemoteUsers = maxAttr1.get(attrType.INT32).int32();
            maxAttr1.relse();
            maxAttr1 = null;
            capDir.relse();
            capDir = null;

            //Get the max remote locations
            capDir = new sysdbDir("/sw/apps/platformCapabilities");
            maxAttr2 = new sysdbAttr(capDir, "entitymanager","max_remote_locations");
            maxRemoteLocations = maxAttr2.get(attrType.INT32).int32();
            maxAttr2.relse();
            maxAttr2 = null;
            capDir.relse();
            capDir = null;

            //Get the max conference locations
            capDir = new sysdbDir("/sw/apps/platformCapabilities");
            maxAttr3 = new sysdbAttr(capDir, "entitymanager","max_conf_locations");
            maxConfLocations = maxAttr3.get(attrType.INT32).int32();
            maxAttr3.relse();
            maxAttr3 = null;
            capDir.relse();
            capDir = null;
        }
        catch (Exception e)
        {
            // An exception skips every read after the failing one; fields already assigned keep
            // their sysdb values.
            e.printStackTrace(); // just use default values
        }
        finally
        {
            // Only handles that are still non-null reach relse here, meaning those open at the
            // moment of failure.
            release(typeAttr);
            release(mSizeAttr);
            release(maxPublicListsAttr);
            release(maxAttr0);
            release(maxAttr1);
            release(maxAttr2);
            release(maxAttr3);
            release(moduleDir);
            release(capDir);
        }
    }

    /**
     * Catches and prints any exception from relse, so one failing release does not stop the
     * releases that follow it in the finally block.
     */
    private static void release(sysdbAttr attr)
    {
        try
        {
            if (attr != null) attr.relse();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void release(sysdbDir dir)
    {
        try
        {
            if (dir != null) dir.relse();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * These getters return values fixed during class initialisation; nothing in this class
     * reassigns them afterwards.
     */
    public static String getHWModuleType()
    {
        return hwModuleType;
    }

    public static int getMaxCachedUsers()
    {
        return maxCachedUsers;
    }

    public static int getMaxRemoteUsers()
    {
        return maxRemoteUsers;
    }

    public static int getMaxRemoteLocations()
    {
        return maxRemoteLocations;
    }

    public static int getMaxConfLocations()
    {
        return maxConfLocations;
    }

    public static int getMaxPublicLists()
    {
        return maxPublicLists;
    }


    /**
     * Returns true for an empty string, since the loop never runs. Any character outside 0 to 9
     * returns false at once; for example, "12a" fails at index 2. Only ASCII digits count, unlike
     * Character.isDigit.
     */
    public static boolean isDigits(String str)
    {
        for(int i=0; i<str.length(); i++)
        {
            if (digits.indexOf(str.charAt(i)) == -1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A compile-time constant, so declaring it after isDigits has no effect on its use there.
     */
    private static final String digits = "0123456789";
}
