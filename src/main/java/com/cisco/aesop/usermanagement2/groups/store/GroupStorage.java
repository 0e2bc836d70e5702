package com.cisco.aesop.usermanagement2.groups.store;

/**
 * Where groups and their relations (members, owners, privileges) are kept. A relation is a
 * path below the group such as "members/local/users" or "privileges".
 */
public interface GroupStorage {
    boolean exists(String id) throws GroupStoreException;

    void create(String id) throws GroupStoreException;

    void delete(String id) throws GroupStoreException;

    String[] list() throws GroupStoreException;

    String[] getRelation(String id, String relation) throws GroupStoreException;

    void addRelation(String id, String relation, String name) throws GroupStoreException;

    void removeRelation(String id, String relation, String name) throws GroupStoreException;
}
