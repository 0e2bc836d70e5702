/*
 * Thrown by OperationManager.lookupOperation for a null, empty or slash-containing id.
 */
package com.cisco.aesop.usermanagement2.operation;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class InvalidOperationIDException extends UMBaseException {
    public InvalidOperationIDException(String msg) {
        super(msg);
    }
}
