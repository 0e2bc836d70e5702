/*
 * Matches a user or group when one attribute's string value starts with, ends with, contains or
 * equals the given value, as searchType selects.
 */
package com.cisco.aesop.usermanagement.util;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

/**
 * An attribute compared with a value: search type 1 starts with, 2 ends with, 3 contains,
 * 4 equals.
 */
public class AesopAttributeQuery extends AesopSysdbQuery {

    private String node, attr, value;
    private attrType type;
    private int searchType;

    public AesopAttributeQuery(String node, String attr, attrType type, String value, int searchType) {
        this.node = node;
        this.attr = attr;
        this.type = type;
        this.value = value;
        this.searchType = searchType;
    }

    boolean matches(String id, sysdbAccess entry) {
        // An absent attribute reads as "", so with an empty value types 1 to 3 still match; any
        // searchType other than 1, 2 or 3 (such as 4 or 0) means equals.
        String v = value(entry, node, attr, type);
        switch (searchType) {
            case 1: return v.startsWith(value);
            case 2: return v.endsWith(value);
            case 3: return v.indexOf(value) >= 0;
            default: return v.equals(value);
        }
    }
}
