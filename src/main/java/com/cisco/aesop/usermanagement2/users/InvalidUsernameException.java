package com.cisco.aesop.usermanagement2.users;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class InvalidUsernameException extends UMBaseException {
    public InvalidUsernameException(String msg) {
        super(msg);
    }
}
