/*
 * Phone-number attribute stored under "<prefix>.faxNumber", so it gets PhoneNumber's validation
 * and duplicate check, applied only among fax numbers. getInstance keeps one object per prefix and
 * store, in a map separate from PhoneNumber's. For example, getInstance("user", s) called twice
 * returns the same object for "user.faxNumber", and the list key compares the store with equals.
 */
package com.cisco.aesop.usermanagement2.attributes;

import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FaxNumber extends PhoneNumber {
    public static final String name = ".faxNumber";

    private static HashMap instances = new HashMap();

    protected FaxNumber(String attr, AttributeStore s) throws InvalidAttributeStoreException {
        super(attr, s);
    }

    public static synchronized FaxNumber getInstance(String imp, AttributeStore s)
        throws InvalidAttributeStoreException {
        List key = Arrays.asList(new Object[] {imp + name, s});
        FaxNumber r = (FaxNumber)instances.get(key);
        if (r == null) {
            r = new FaxNumber(imp + name, s);
            instances.put(key, r);
        }
        return r;
    }
}
