package com.cisco.aesop.usermanagement2.attributes.store;

/**
 * Keeps attribute values of users and groups, keyed by attribute name and owner id.
 */
public interface AttributeStore {
    /** the value, or null when none is set */
    String get(AttributeName name, String key) throws AttributeStoreException;

    void set(AttributeName name, String key, String value) throws AttributeStoreException;

    /** the owner ids that have a value for the attribute */
    String[] keys(AttributeName name) throws AttributeStoreException;

    /** binary value (spoken name), or null */
    byte[] getBinary(AttributeName name, String key) throws AttributeStoreException;

    void setBinary(AttributeName name, String key, byte[] value) throws AttributeStoreException;

    boolean isLanguageInstalled(String language) throws AttributeStoreException;
}
