/*
 * Thrown by UserStorage calls; UserManager methods let it propagate to their callers.
 */
package com.cisco.aesop.usermanagement2.users.store;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class UserStoreException extends UMBaseException {
    public UserStoreException(String msg) {
        super(msg);
    }
}
