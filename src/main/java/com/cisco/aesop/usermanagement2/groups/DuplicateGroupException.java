/*
 * Unchecked error type, a UMBaseException carrying only a message.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class DuplicateGroupException extends UMBaseException {
    public DuplicateGroupException(String msg) {
        super(msg);
    }
}
