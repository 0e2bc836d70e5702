/*
 * Builds the group attribute objects, each bound to one AttributeStore and named
 * "group.<attribute>", and shares one set per store through getInstance. Group reads and writes
 * each attribute with its group name as the key. String attributes default to "", and customizable
 * defaults to true. spokenName is only a name: Group passes it straight to the store's binary get
 * and set.
 */
package com.cisco.aesop.usermanagement2.attributes;

import com.cisco.aesop.usermanagement2.attributes.primitive.UserAttributeBoolean;
import com.cisco.aesop.usermanagement2.attributes.primitive.UserAttributeString;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeName;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

import java.util.HashMap;

/**
 * The attributes the foundation keeps for every group; one instance per AttributeStore.
 */
public class FndnGroupAttributes {
    public AttributeStore store;
    public UserAttributeString displayName;
    public UserAttributeString description;
    /** false for the predefined groups, whose privileges and names cannot be changed */
    public UserAttributeBoolean customizable;
    public UserAttributeString email;
    public UserAttributeString epage;
    public UserAttributeString language;
    public AttributeName spokenName = new AttributeName("group.spokenName");

    protected FndnGroupAttributes(AttributeStore s) throws InvalidAttributeStoreException {
        store = s;
        displayName = new UserAttributeString(new AttributeName("group.displayName"), s, "");
        description = new UserAttributeString(new AttributeName("group.description"), s, "");
        // The default true means a group with no stored flag counts as customizable, so only
        // groups explicitly stored as "0" are predefined.
        customizable = new UserAttributeBoolean(new AttributeName("group.customizable"), s, true);
        email = new UserAttributeString(new AttributeName("group.email"), s, "");
        epage = new UserAttributeString(new AttributeName("group.epage"), s, "");
        language = new UserAttributeString(new AttributeName("group.language"), s, "");
    }

    public String getDescription(String k) {
        return description.get(k);
    }

    /**
     * Synchronized, so concurrent first calls for one store build a single instance. The map key
     * is the store itself, compared by its own equals and hashCode.
     */
    public static synchronized FndnGroupAttributes getInstance(AttributeStore s)
        throws InvalidAttributeStoreException {
        FndnGroupAttributes r = (FndnGroupAttributes)instances.get(s);
        if (r == null) {
            r = new FndnGroupAttributes(s);
            instances.put(s, r);
        }
        return r;
    }

    static private HashMap instances = new HashMap();
}
