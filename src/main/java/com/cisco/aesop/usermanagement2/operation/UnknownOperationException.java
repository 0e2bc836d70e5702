/*
 * Thrown by OperationManager.lookupOperation for a well-formed id absent from its map.
 */
package com.cisco.aesop.usermanagement2.operation;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class UnknownOperationException extends UMBaseException {
    public UnknownOperationException(String msg) {
        super(msg);
    }
}
