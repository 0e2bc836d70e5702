// Stands in for the workflow engine API's configuration variable: a name, its type name and its value.
package com.cisco.wfapi.util;

public class WFNameValuePair {
    private final String name, typeName, value;

    public WFNameValuePair(String name, String typeName, String value) {
        this.name = name;
        this.typeName = typeName;
        this.value = value;
    }

    public String getName() { return name; }

    public String getTypeName() { return typeName; }

    /** The value, or null when none is set. */
    public Object getValue() { return value == null || value.length() == 0 ? null : value; }
}
