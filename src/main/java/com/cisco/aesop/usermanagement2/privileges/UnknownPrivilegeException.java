package com.cisco.aesop.usermanagement2.privileges;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class UnknownPrivilegeException extends UMBaseException {
    public UnknownPrivilegeException(String msg) {
        super(msg);
    }
}
