package com.cisco.aesop.usermanagement2.privileges;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class PrivilegeLimitExceeded extends UMBaseException {
    public PrivilegeLimitExceeded(String msg) {
        super(msg);
    }
}
