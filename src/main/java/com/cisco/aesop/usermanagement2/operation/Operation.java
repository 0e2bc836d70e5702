/*
 * A fixed name and description plus a UCID list, with toString giving the name that OperationList
 * sorts on. The constructor is package-private, so OperationManager in this package builds them,
 * and getUCIDs returns the live list rather than a copy.
 */
package com.cisco.aesop.usermanagement2.operation;

import com.cisco.aesop.usermanagement2.ucid.UCIDList;

/**
 * A predefined operation: the unit of authorization that privileges grant.
 */
public class Operation {
    private String name;
    private String description;
    private UCIDList ucids = new UCIDList();

    Operation(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String name() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public UCIDList getUCIDs() {
        return ucids;
    }

    public String toString() {
        return name;
    }
}
