package com.cisco.aesop.usermanagement2.security;

import com.cisco.aesop.usermanagement2.SecurityConfig;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;

/**
 * A password: clear text (type 0) as typed, or the stored form (type 1) read back from the store.
 */
public class PasswordID {
    public static final int MAX_LENGTH = 32;

    protected String id;
    protected int type;

    public PasswordID(String id, int type) {
        this.id = id == null ? "" : id;
        this.type = type;
    }

    public String getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    protected SecurityConfig policy() {
        return FndnUserFactory.getInstance().getPasswordSecurityConfig();
    }

    /**
     * A password is printable characters without blanks, at least the policy's minimum length
     * and at most MAX_LENGTH long.
     */
    public void validate() throws InvalidPasswordIDException {
        int min = policy().getMinLength();
        if (id.length() < min || id.length() > MAX_LENGTH || !id.matches("[\\x21-\\x7e]*")) {
            throw new InvalidPasswordIDException("The password must be " + min + " to " + MAX_LENGTH
                + " printable characters without blanks");
        }
    }
}
