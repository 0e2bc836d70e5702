/*
 * Holds a single lazily created instance with one OperationManager, made when that instance is
 * built, so every getInstance caller shares the same manager.
 */
package com.cisco.aesop.usermanagement2.factory;

import com.cisco.aesop.usermanagement2.operation.OperationManager;

public class FndnOperationFactory {
    private static FndnOperationFactory instance = null;
    private OperationManager om = new OperationManager();

    public static synchronized FndnOperationFactory getInstance() {
        if (instance == null) {
            instance = new FndnOperationFactory();
        }
        return instance;
    }

    public OperationManager getOperationManager() {
        return om;
    }
}
