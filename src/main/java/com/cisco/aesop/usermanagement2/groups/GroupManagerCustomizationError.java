/*
 * Thrown by the GroupManager constructor when the factory is null or lacks either store.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class GroupManagerCustomizationError extends UMBaseException {
    public GroupManagerCustomizationError(String msg) {
        super(msg);
    }
}
