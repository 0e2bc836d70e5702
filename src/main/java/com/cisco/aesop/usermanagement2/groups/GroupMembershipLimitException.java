/*
 * A UMBaseException subclass whose constructor only passes its message to the superclass.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class GroupMembershipLimitException extends UMBaseException {
    public GroupMembershipLimitException(String msg) {
        super(msg);
    }
}
