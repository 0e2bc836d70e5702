package com.cisco.aesop.usermanagement2.privileges;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class StaticPrivilegeException extends UMBaseException {
    public StaticPrivilegeException(String msg) {
        super(msg);
    }
}
