/*
 * Builds the user attribute objects bound to one AttributeStore, named "user.<attribute>", and
 * shares one set per store through getInstance. The plain strings default to "". The three number
 * attributes come from the PhoneNumber, PhoneNumberE164 and FaxNumber caches, so they are the same
 * objects any other caller gets for prefix "user" and this store. spokenName is only a name, for
 * binary access in the store.
 */
package com.cisco.aesop.usermanagement2.attributes;

import com.cisco.aesop.usermanagement2.attributes.primitive.UserAttributeString;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeName;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

import java.util.HashMap;

/**
 * The attributes the foundation keeps for every user; one instance per AttributeStore.
 */
public class FndnUserAttributes {
    public AttributeStore store;
    public UserAttributeString firstName;
    public UserAttributeString lastName;
    public UserAttributeString nickName;
    public UserAttributeString displayName;
    public UserAttributeString email;
    public UserAttributeString epage;
    public UserAttributeString language;
    public PhoneNumber phoneNumber;
    public PhoneNumberE164 phoneNumberE164;
    public FaxNumber faxNumber;
    public AttributeName spokenName = new AttributeName("user.spokenName");

    protected FndnUserAttributes(AttributeStore s) throws InvalidAttributeStoreException {
        store = s;
        firstName = new UserAttributeString(new AttributeName("user.firstName"), s, "");
        lastName = new UserAttributeString(new AttributeName("user.lastName"), s, "");
        nickName = new UserAttributeString(new AttributeName("user.nickName"), s, "");
        displayName = new UserAttributeString(new AttributeName("user.displayName"), s, "");
        email = new UserAttributeString(new AttributeName("user.email"), s, "");
        epage = new UserAttributeString(new AttributeName("user.epage"), s, "");
        language = new UserAttributeString(new AttributeName("user.language"), s, "");
        // Each gets its own attribute name ("user.phoneNumber", "user.phoneNumberE164",
        // "user.faxNumber"), so the duplicate check runs within each kind. The same number may sit
        // in the plain and E164 fields of different users.
        phoneNumber = PhoneNumber.getInstance("user", s);
        phoneNumberE164 = PhoneNumberE164.getInstance("user", s);
        faxNumber = FaxNumber.getInstance("user", s);
    }

    public static synchronized FndnUserAttributes getInstance(AttributeStore s)
        throws InvalidAttributeStoreException {
        // Synchronized lookup keyed by the store object; a concurrent first call cannot create a
        // second set for the same store.
        FndnUserAttributes r = (FndnUserAttributes)instances.get(s);
        if (r == null) {
            r = new FndnUserAttributes(s);
            instances.put(s, r);
        }
        return r;
    }

    static private HashMap instances = new HashMap();
}
