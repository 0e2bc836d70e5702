package com.cisco.aesop.usermanagement2.users.store;

/**
 * Where users and their secrets are kept.
 */
public interface UserStorage {
    boolean exists(String id) throws UserStoreException;

    void create(String id) throws UserStoreException;

    void delete(String id) throws UserStoreException;

    String[] list() throws UserStoreException;

    /** a field of the user's secrets (see User), or "" when unset */
    String getSecret(String id, String field) throws UserStoreException;

    void setSecret(String id, String field, String value) throws UserStoreException;
}
