/*
 * A UMBaseException subclass whose constructor only hands its message upward.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class StaticGroupException extends UMBaseException {
    public StaticGroupException(String msg) {
        super(msg);
    }
}
