/*
 * Unchecked error type declared by every AttributeStore read and write.
 */
package com.cisco.aesop.usermanagement2.attributes.store;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class AttributeStoreException extends UMBaseException {
    public AttributeStoreException(String msg) {
        super(msg);
    }
}
