/*
 * A UMBaseException subclass whose constructor only passes its message to the superclass.
 */
package com.cisco.aesop.usermanagement2.privileges;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class InvalidPrivilegeIDException extends UMBaseException {
    public InvalidPrivilegeIDException(String msg) {
        super(msg);
    }
}
