package com.cisco.aesop.usermanagement2.security;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class SecretHistoryException extends UMBaseException {
    public SecretHistoryException(String msg) {
        super(msg);
    }
}
