/*
 * Phone-number attribute stored under "<prefix>.phoneNumberE164", with PhoneNumber's validation
 * and a duplicate check that only looks at E164 values. getInstance keeps one object per prefix
 * and store in its own map. Its static name field hides PhoneNumber.name, so the prefix gets
 * ".phoneNumberE164" appended.
 */
package com.cisco.aesop.usermanagement2.attributes;

import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PhoneNumberE164 extends PhoneNumber {
    public static final String name = ".phoneNumberE164";

    private static HashMap instances = new HashMap();

    protected PhoneNumberE164(String attr, AttributeStore s) throws InvalidAttributeStoreException {
        super(attr, s);
    }

    public static synchronized PhoneNumberE164 getInstance(String imp, AttributeStore s)
        throws InvalidAttributeStoreException {
        List key = Arrays.asList(new Object[] {imp + name, s});
        PhoneNumberE164 r = (PhoneNumberE164)instances.get(key);
        if (r == null) {
            r = new PhoneNumberE164(imp + name, s);
            instances.put(key, r);
        }
        return r;
    }
}
