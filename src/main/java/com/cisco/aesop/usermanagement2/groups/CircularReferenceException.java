/*
 * Unchecked error Group raises when a group link would make a group contain or own itself.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class CircularReferenceException extends UMBaseException {
    public CircularReferenceException(String msg) {
        super(msg);
    }
}
