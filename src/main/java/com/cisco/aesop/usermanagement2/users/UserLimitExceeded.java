/*
 * Raised by createUser once the stored user count reaches the configured maximum.
 */
package com.cisco.aesop.usermanagement2.users;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class UserLimitExceeded extends UMBaseException {
    public UserLimitExceeded(String msg) {
        super(msg);
    }
}
