/*
 * Unchecked error type, a UMBaseException carrying only a message.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class DeleteGroupException extends UMBaseException {
    public DeleteGroupException(String msg) {
        super(msg);
    }
}
