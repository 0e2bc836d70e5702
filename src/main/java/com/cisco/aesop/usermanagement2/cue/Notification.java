package com.cisco.aesop.usermanagement2.cue;

import com.cisco.aesop.usermanagement2.attributes.primitive.UserAttributeString;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeName;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A notification is the string notification on how to notify the owner of
 * the username about messages.
 *
 *
 */
public class Notification extends UserAttributeString {
    public static final String name = ".notification";

    public static final String DEFAULT = "";

    /* Internal Implementation Details follow */

    public Notification(String imp, AttributeStore s)
    throws InvalidAttributeStoreException {
        // The attribute name is the prefix plus ".notification". For example, "user" gives
        // "user.notification", with DEFAULT passed as the default value.
        super(new AttributeName(imp + name), s, DEFAULT);
    }

    /**
     * The cache is keyed by prefix and store.
     */
    public static Notification getInstance(String imp, AttributeStore s)
    throws InvalidAttributeStoreException {
        List key = Arrays.asList(new Object[] {imp, s});
        Notification r = (Notification)instances.get(key);

        if (r == null) {
            r = new Notification(imp, s);

            instances.put(key, r);
        }

        return r;
    }

    static private HashMap instances = new HashMap();

    /**
     * Returns the stored value for key k as it is.
     */
    public String toString(String k) {
        return get(k);
    }
}
