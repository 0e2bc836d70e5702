package com.cisco.aesop.usermanagement2.privileges.store;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class PrivilegeStoreInternalError extends UMBaseException {
    public PrivilegeStoreInternalError(String msg) {
        super(msg);
    }
}
