/*
 * Reads each group limit from sysdb /sw/limits on every call, with the defaults 500 groups, 500
 * members per group and 50 owners passed to getInt.
 */
package com.cisco.aesop.umstore.groups.limits.sysdb;

import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.limits.GroupLimits;

/**
 * The group limits in sysdb /sw/limits um2 (max_groups, max_group_members, max_group_owners).
 */
public class GroupLimitsSysdb implements GroupLimits {
    public int getMaximumGroups() {
        return UmStoreSysdb.getInt("/sw/limits", "um2", "max_groups", 500);
    }

    public int getMaximumMembers() {
        return UmStoreSysdb.getInt("/sw/limits", "um2", "max_group_members", 500);
    }

    public int getMaximumOwners() {
        return UmStoreSysdb.getInt("/sw/limits", "um2", "max_group_owners", 50);
    }
}
