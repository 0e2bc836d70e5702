/*
 * Combines part queries with AND or OR through combine, which returns at the first part that
 * decides.
 */
package com.cisco.aesop.usermanagement.util;

import com.cisco.aesop.sysdb.sysdbAccess;

/**
 * Queries joined by AND or OR.
 */
public class AesopComplexQuery extends AesopSysdbQuery {

    private AesopSysdbQuery[] parts;
    private AesopOperator op;

    public AesopComplexQuery(AesopSysdbQuery[] parts, AesopOperator op) {
        this.parts = parts;
        this.op = op;
    }

    boolean matches(String id, sysdbAccess entry) {
        // An empty parts array matches under AND and fails under OR.
        return combine(parts, op, id, entry);
    }
}
