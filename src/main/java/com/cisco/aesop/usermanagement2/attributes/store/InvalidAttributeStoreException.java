/*
 * Unchecked error UserAttributeString raises when it is built without a store, so an attribute
 * object never holds a null store.
 */
package com.cisco.aesop.usermanagement2.attributes.store;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

public class InvalidAttributeStoreException extends UMBaseException {
    public InvalidAttributeStoreException(String msg) {
        super(msg);
    }
}
