package com.cisco.aesop.usermanagement2.security;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class InvalidPasswordIDException extends UMBaseException {
    public InvalidPasswordIDException(String msg) {
        super(msg);
    }
}
