/*
 * Declared by the limit getters; it carries only a message upward.
 */
package com.cisco.aesop.usermanagement2.limits;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class LimitException extends UMBaseException {
    public LimitException(String msg) {
        super(msg);
    }
}
