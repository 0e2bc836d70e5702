package com.cisco.aesop.usermanagement2.users;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class UnknownUserException extends UMBaseException {
    public UnknownUserException(String msg) {
        super(msg);
    }
}
