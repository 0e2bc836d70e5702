package com.cisco.aesop.usermanagement2.privileges.store;

/**
 * Where privileges, their descriptions and operations are kept.
 */
public interface PrivilegeStorage {
    String[] list() throws PrivilegeStoreInternalError;

    boolean exists(String name) throws PrivilegeStoreInternalError;

    void create(String name, boolean customizable) throws PrivilegeStoreInternalError;

    void delete(String name) throws PrivilegeStoreInternalError;

    boolean isCustomizable(String name) throws PrivilegeStoreInternalError;

    String getDescription(String name) throws PrivilegeStoreInternalError;

    void setDescription(String name, String description) throws PrivilegeStoreInternalError;

    String[] getOperations(String name) throws PrivilegeStoreInternalError;

    void addOperation(String name, String operation) throws PrivilegeStoreInternalError;

    void removeOperation(String name, String operation) throws PrivilegeStoreInternalError;
}
