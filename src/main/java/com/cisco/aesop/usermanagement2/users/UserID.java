package com.cisco.aesop.usermanagement2.users;

/**
 * A user name: a letter, then letters, digits, '-', '_' or '.', at most 32 characters.
 */
public class UserID {
    private String id;

    public UserID(String id) throws InvalidUsernameException {
        if (id == null || !id.matches("[a-zA-Z][-a-zA-Z0-9_.]{0,31}")) {
            throw new InvalidUsernameException("Invalid user name '" + id + "'");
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
