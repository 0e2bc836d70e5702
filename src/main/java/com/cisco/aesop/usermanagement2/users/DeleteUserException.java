package com.cisco.aesop.usermanagement2.users;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class DeleteUserException extends UMBaseException {
    public DeleteUserException(String msg) {
        super(msg);
    }
}
