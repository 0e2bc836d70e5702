package com.cisco.aesop.umstore.users.limits.sysdb;

import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.limits.UserLimits;

/**
 * The user limit in sysdb /sw/limits um2 max_users (500 when unset).
 */
public class UserLimitsSysdb implements UserLimits {
    public int getMaximumUsers() {
        return UmStoreSysdb.getInt("/sw/limits", "um2", "max_users", 500);
    }
}
