/*
 * Unchecked error Group.removeMember(User) raises when the user is not a member.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class DeleteMemberException extends UMBaseException {
    public DeleteMemberException(String msg) {
        super(msg);
    }
}
