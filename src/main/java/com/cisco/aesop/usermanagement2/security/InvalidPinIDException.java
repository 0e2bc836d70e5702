package com.cisco.aesop.usermanagement2.security;

public class InvalidPinIDException extends InvalidPasswordIDException {
    public InvalidPinIDException(String msg) {
        super(msg);
    }
}
