package com.cisco.aesop.usermanagement2.security;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class PasswordExpiredException extends UMBaseException {
    public PasswordExpiredException(String msg) {
        super(msg);
    }
}
