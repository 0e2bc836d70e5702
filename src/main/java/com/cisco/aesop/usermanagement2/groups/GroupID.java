package com.cisco.aesop.usermanagement2.groups;

/**
 * A group name: a letter, then letters, digits, '-', '_' or '.', at most 32 characters.
 */
public class GroupID {
    private String id;

    public GroupID(String id) throws InvalidGroupIDException {
        if (id == null || !id.matches("[a-zA-Z][-a-zA-Z0-9_.]{0,31}")) {
            throw new InvalidGroupIDException("Invalid group name '" + id + "'");
        }
        this.id = id;
    }

    public String name() {
        return id;
    }

    public String toString() {
        return id;
    }
}
