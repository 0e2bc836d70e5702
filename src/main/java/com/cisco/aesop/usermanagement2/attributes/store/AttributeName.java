package com.cisco.aesop.usermanagement2.attributes.store;

/**
 * Name of an attribute, "<owner kind>.<attribute>", e.g. "user.notification".
 */
public class AttributeName {
    private String name;

    public AttributeName(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    /** "user" or "group" */
    public String prefix() {
        int i = name.indexOf('.');
        return i < 0 ? "" : name.substring(0, i);
    }

    /** the part after the prefix */
    public String attribute() {
        return name.substring(name.indexOf('.') + 1);
    }

    public boolean equals(Object o) {
        return o instanceof AttributeName && ((AttributeName)o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
