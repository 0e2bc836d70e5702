package com.cisco.aesop.usermanagement2.security;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class PasswordBlankException extends UMBaseException {
    public PasswordBlankException(String msg) {
        super(msg);
    }
}
