package com.cisco.aesop.usermanagement2.security;

import com.cisco.aesop.usermanagement2.SecurityConfig;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;

/**
 * A PIN: clear digits (type 0) or the stored form (type 1).
 */
public class PinID extends PasswordID {
    public static final int MAX_LENGTH = 16;

    public PinID(String id, int type) {
        super(id, type);
    }

    protected SecurityConfig policy() {
        return FndnUserFactory.getInstance().getPinSecurityConfig();
    }

    /**
     * A PIN is digits only, at least the policy's minimum length and at most MAX_LENGTH long.
     */
    public void validate() throws InvalidPinIDException {
        int min = policy().getMinLength();
        if (id.length() < min || id.length() > MAX_LENGTH || !id.matches("[0-9]*")) {
            throw new InvalidPinIDException("The PIN must be " + min + " to " + MAX_LENGTH + " digits");
        }
    }
}
