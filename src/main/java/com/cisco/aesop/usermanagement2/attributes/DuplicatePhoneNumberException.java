/*
 * Unchecked error, through UMBaseException, that PhoneNumber.set raises when another owner already
 * has the number.
 */
package com.cisco.aesop.usermanagement2.attributes;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class DuplicatePhoneNumberException extends UMBaseException {
    public DuplicatePhoneNumberException(String msg) {
        super(msg);
    }
}
