package com.cisco.aesop.usermanagement.util;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

/**
 * A condition on a user or group of the local store: on its id, or on attributes of its sysdb
 * directory (<code>/sw/local/users/id</code>, <code>/sw/local/groups/id</code>).
 */
public abstract class AesopSysdbQuery {

    abstract boolean matches(String id, sysdbAccess entry);

    /** An attribute's value as a string; "" when the entry does not have it. */
    static String value(sysdbAccess entry, String node, String attr, attrType type) {
        try {
            String s = entry.get(node, attr, type).str();
            return s == null ? "" : s;
        } catch (sysdbException e) {
            return "";
        }
    }

    static boolean combine(AesopSysdbQuery[] parts, AesopOperator op, String id, sysdbAccess entry) {
        for (int i = 0; i < parts.length; i++)
            if (parts[i].matches(id, entry) == (op == AesopOperator.OR))
                return op == AesopOperator.OR;
        return op == AesopOperator.AND;
    }
}
