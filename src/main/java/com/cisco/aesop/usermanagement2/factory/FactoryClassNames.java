package com.cisco.aesop.usermanagement2.factory;

/**
 * Names the classes (and the jar holding them) of the user and group factories to load.
 */
public interface FactoryClassNames {
    String getUserFactoryClassName();

    String getUserFactoryJarName();

    String getGroupFactoryClassName();

    String getGroupFactoryJarName();
}
