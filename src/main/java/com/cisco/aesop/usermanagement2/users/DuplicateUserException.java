package com.cisco.aesop.usermanagement2.users;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class DuplicateUserException extends UMBaseException {
    public DuplicateUserException(String msg) {
        super(msg);
    }
}
