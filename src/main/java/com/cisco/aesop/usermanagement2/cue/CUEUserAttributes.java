/*
 * Adds a notification string attribute to the base user attributes and caches one instance per
 * attribute store, so every user built on that store shares the same attribute objects.
 */
package com.cisco.aesop.usermanagement2.cue;

import com.cisco.aesop.usermanagement2.attributes.FndnUserAttributes;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

import java.util.HashMap;

public class CUEUserAttributes extends FndnUserAttributes {
    public Notification notification;

    public CUEUserAttributes(AttributeStore s)
    throws InvalidAttributeStoreException {
        super(s);
        notification = Notification.getInstance("user", s);
    }

    public static CUEUserAttributes getCUEInstance(AttributeStore store)
    throws InvalidAttributeStoreException {

        CUEUserAttributes r = (CUEUserAttributes)instances.get(store);

        // The first request for a store builds and records the instance; later requests with an
        // equal store key return that same one.
        if (r == null) {
            r = new CUEUserAttributes(store);

            instances.put(store, r);
        }

        return r;
    }

    static private HashMap instances = new HashMap();
}
