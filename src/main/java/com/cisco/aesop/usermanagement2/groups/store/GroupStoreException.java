/*
 * Declared by every GroupStorage method; it carries only a message.
 */
package com.cisco.aesop.usermanagement2.groups.store;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class GroupStoreException extends UMBaseException {
    public GroupStoreException(String msg) {
        super(msg);
    }
}
