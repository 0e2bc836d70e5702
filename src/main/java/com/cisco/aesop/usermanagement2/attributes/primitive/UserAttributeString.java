package com.cisco.aesop.usermanagement2.attributes.primitive;

import com.cisco.aesop.usermanagement2.attributes.store.AttributeName;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

/**
 * A string attribute of users or groups, kept in an AttributeStore.
 */
public class UserAttributeString {
    protected AttributeName attrName;
    protected AttributeStore store;
    protected String def;

    public UserAttributeString(AttributeName name, AttributeStore store, String def)
        throws InvalidAttributeStoreException {
        if (store == null) {
            throw new InvalidAttributeStoreException("No attribute store for " + name);
        }
        this.attrName = name;
        this.store = store;
        this.def = def;
    }

    /** the value for owner k, or the default when none is set */
    public String get(String k) {
        String v = store.get(attrName, k);
        return v == null ? def : v;
    }

    public void set(String k, String v) throws AttributeStoreException {
        store.set(attrName, k, v);
    }
}
