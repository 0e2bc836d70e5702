/*
 * Unchecked error that PhoneNumberID.validate raises, so PhoneNumber.set stops before it scans or
 * stores anything.
 */
package com.cisco.aesop.usermanagement2.attributes;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class InvalidPhoneNumberException extends UMBaseException {
    public InvalidPhoneNumberException(String msg) {
        super(msg);
    }
}
