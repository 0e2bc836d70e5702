/*
 * Thrown by GroupManager.createGroup once the stored group count reaches the limit.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class GroupLimitExceeded extends UMBaseException {
    public GroupLimitExceeded(String msg) {
        super(msg);
    }
}
