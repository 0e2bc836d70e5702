/*
 * Thrown by GroupID for a null name or one that fails its name pattern.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class InvalidGroupIDException extends UMBaseException {
    public InvalidGroupIDException(String msg) {
        super(msg);
    }
}
