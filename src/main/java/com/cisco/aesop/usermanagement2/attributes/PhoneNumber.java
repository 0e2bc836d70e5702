/*
 * String attribute whose typed set validates the number and refuses a value that another owner of
 * the same attribute name already holds. getInstance caches one object per "<prefix>.phoneNumber"
 * and store. The subclasses FaxNumber and PhoneNumberE164 keep their own caches and names, so each
 * kind is checked only against itself.
 */
package com.cisco.aesop.usermanagement2.attributes;

import com.cisco.aesop.usermanagement2.attributes.primitive.UserAttributeString;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeName;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A phone number attribute; two owners of one kind may not share a number.
 */
public class PhoneNumber extends UserAttributeString {
    public static final String name = ".phoneNumber";

    private static HashMap instances = new HashMap();

    protected PhoneNumber(String attr, AttributeStore s) throws InvalidAttributeStoreException {
        super(new AttributeName(attr), s, "");
    }

    public static synchronized PhoneNumber getInstance(String imp, AttributeStore s)
        throws InvalidAttributeStoreException {
        List key = Arrays.asList(new Object[] {imp + name, s});
        PhoneNumber r = (PhoneNumber)instances.get(key);
        if (r == null) {
            r = new PhoneNumber(imp + name, s);
            instances.put(key, r);
        }
        return r;
    }

    /**
     * Validates the number and refuses one that another owner already has.
     */
    public void set(String k, PhoneNumberID n)
        throws DuplicatePhoneNumberException, InvalidPhoneNumberException, AttributeStoreException {
        // Validation comes first, so a malformed number is refused before the store is scanned.
        n.validate();
        // An empty number clears the value and skips the scan, so any number of owners may have no
        // number.
        if (n.getID().length() > 0) {
            String[] keys = store.keys(attrName);
            for (int i = 0; i < keys.length; i++) {
                // The owner's own key is skipped, so setting a number it already has is allowed.
                // Example: if u2 holds "5551234", set("u1", new PhoneNumberID("5551234")) throws,
                // but set("u2", ...) with the same number passes. The cost is one store read per
                // owner that has a value.
                if (!keys[i].equals(k) && n.getID().equals(store.get(attrName, keys[i]))) {
                    throw new DuplicatePhoneNumberException("Number " + n.getID()
                        + " is already used by " + keys[i]);
                }
            }
        }
        set(k, n.getID());
    }
}
