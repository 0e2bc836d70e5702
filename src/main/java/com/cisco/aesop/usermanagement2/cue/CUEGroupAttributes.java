package com.cisco.aesop.usermanagement2.cue;

import com.cisco.aesop.usermanagement2.attributes.FaxNumber;
import com.cisco.aesop.usermanagement2.attributes.FndnGroupAttributes;
import com.cisco.aesop.usermanagement2.attributes.PhoneNumber;
import com.cisco.aesop.usermanagement2.attributes.PhoneNumberE164;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;

import java.util.HashMap;

/**
 * There is one instance per AttributeStore, shared by every CUEGroup on that store. Each value is
 * keyed by group name.
 */
public class CUEGroupAttributes extends FndnGroupAttributes {

    // -------- Start of System Defined Attributes List --------

    /**
     * A phone number is a string representing a phone number.
     *
     * @see PhoneNumber
     *
     */
    public PhoneNumber phoneNumber;

    /**
     * A E.164 phone number is a string representing a phone number.
     *
     * @see PhoneNumberE164
     *
     */
    public PhoneNumberE164 phoneNumberE164;

    /**
     * A fax number is a string representing a fax number.
     *
     * @see FaxNumber
     *
     */
    public FaxNumber faxNumber;

    // -------- End of System Defined Attributes List --------

    // -------- Internal Implementation Details --------

    /**
     * Groups the attributes which cue associates with user group object
     * instances.
     *
     * @param store
     *            The {@link AttributeStore} to which the attributes will
     *            be stored.
     *
     *            Cue creates only one instance of the class for an
     *            AttributeStore.
     *
     */
    protected CUEGroupAttributes(AttributeStore store)
    throws InvalidAttributeStoreException {
        super(store);

        // All three attributes are registered under the "group" prefix.
        phoneNumber    = PhoneNumber.getInstance(   "group", store);
        phoneNumberE164= PhoneNumberE164.getInstance(   "group", store);
        faxNumber    = FaxNumber.getInstance(   "group", store);
    }

    /**
     * Returns the instance cached for this store, creating and caching it on first request.
     * Entries are never removed, so each instance lasts as long as the class.
     */
    public static CUEGroupAttributes getCUEInstance(AttributeStore store)
    throws InvalidAttributeStoreException {

        CUEGroupAttributes r = (CUEGroupAttributes)instances.get(store);

        if (r == null) {
            r = new CUEGroupAttributes(store);

            instances.put(store, r);
        }

        return r;
    }

    static private HashMap instances = new HashMap();
}
