/*
 * Raised when a UserManager is built from a null factory or one missing a store.
 */
package com.cisco.aesop.usermanagement2.users;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class UserManagerCustomizationError extends UMBaseException {
    public UserManagerCustomizationError(String msg) {
        super(msg);
    }
}
