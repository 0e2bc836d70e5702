/*
 * Boolean view over a UserAttributeString that writes "1" or "0". A null store fails at
 * construction with InvalidAttributeStoreException.
 */
package com.cisco.aesop.usermanagement2.attributes.primitive;

import com.cisco.aesop.usermanagement2.attributes.store.AttributeName;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

/**
 * A true/false attribute, stored as "1" or "0".
 */
public class UserAttributeBoolean {
    private UserAttributeString s;

    public UserAttributeBoolean(AttributeName name, AttributeStore store, boolean def)
        throws InvalidAttributeStoreException {
        s = new UserAttributeString(name, store, def ? "1" : "0");
    }

    public boolean get(String k) {
        // Only the exact string "1" reads as true, so any other stored text such as "true" reads
        // as false. With nothing stored, the default string chosen in the constructor decides.
        return "1".equals(s.get(k));
    }

    public void set(String k, boolean v) throws AttributeStoreException {
        s.set(k, v ? "1" : "0");
    }
}
