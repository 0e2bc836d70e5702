/*
 * Thrown by GroupManager.lookupGroup when a well-formed name is not in the store.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class UnknownGroupException extends UMBaseException {
    public UnknownGroupException(String msg) {
        super(msg);
    }
}
