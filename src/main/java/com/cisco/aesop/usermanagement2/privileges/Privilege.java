/*
 * Represents one privilege by name and sends every read and write straight to a PrivilegeStorage,
 * so two objects with the same name see the same data. Each mutator first calls checkCustomizable
 * and refuses any privilege the store marks as not customizable. Operations are kept as id
 * strings: getOperations turns them into Operation objects through the operation manager, while
 * hasOperation compares the raw ids.
 */
package com.cisco.aesop.usermanagement2.privileges;

import com.cisco.aesop.usermanagement2.exception.TruncateException;
import com.cisco.aesop.usermanagement2.factory.FndnOperationFactory;
import com.cisco.aesop.usermanagement2.operation.Operation;
import com.cisco.aesop.usermanagement2.operation.OperationList;
import com.cisco.aesop.usermanagement2.privileges.store.PrivilegeStorage;

/**
 * A named set of operations that groups hold.
 */
public class Privilege {
    public static final int MAX_DESCRIPTION = 64;

    private String name;
    private PrivilegeStorage store;

    Privilege(String name, PrivilegeStorage store) {
        this.name = name;
        this.store = store;
    }

    public String name() {
        return name;
    }

    public String toString() {
        return name;
    }

    /**
     * Equality and the hash use only the name, so Privilege objects built on different stores but
     * sharing a name count as equal in sets and maps.
     */
    public boolean equals(Object o) {
        return o instanceof Privilege && ((Privilege)o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String getDescription() {
        return store.getDescription(name);
    }

    public boolean isCustomizable() {
        return store.isCustomizable(name);
    }

    /**
     * Stores at most MAX_DESCRIPTION characters; a longer text is stored cut and then
     * reported with a TruncateException.
     */
    public void setDescription(String d) throws StaticPrivilegeException, TruncateException {
        // The customizable check comes first, so a predefined privilege is refused before the text
        // is read; a null text on a customizable privilege throws NullPointerException.
        checkCustomizable();
        // A 70-character text stores its first 64 characters and then throws, while a text of
        // exactly 64 is stored whole with no exception.
        if (d.length() > MAX_DESCRIPTION) {
            store.setDescription(name, d.substring(0, MAX_DESCRIPTION));
            throw new TruncateException("Description truncated to " + MAX_DESCRIPTION + " characters");
        }
        store.setDescription(name, d);
    }

    /**
     * The operations granted; an id the operation manager no longer knows is left out.
     */
    public OperationList getOperations() {
        OperationList l = new OperationList();
        String[] ops = store.getOperations(name);
        for (int i = 0; i < ops.length; i++) {
            try {
                l.add(FndnOperationFactory.getInstance().getOperationManager().lookupOperation(ops[i]));
            } catch (RuntimeException e) {
                // unknown operation: not granted
            }
        }
        return l;
    }

    /**
     * Unlike getOperations, this matches the raw stored ids, so it also reports ids the operation
     * manager does not know.
     */
    public boolean hasOperation(String operation) {
        String[] ops = store.getOperations(name);
        for (int i = 0; i < ops.length; i++) {
            if (ops[i].equals(operation)) {
                return true;
            }
        }
        return false;
    }

    public void addOperation(Operation o) throws StaticPrivilegeException {
        checkCustomizable();
        store.addOperation(name, o.name());
    }

    public void removeOperation(Operation o) throws StaticPrivilegeException {
        checkCustomizable();
        store.removeOperation(name, o.name());
    }

    public void removeAllOperations() throws StaticPrivilegeException {
        checkCustomizable();
        // The ids are read once, and each is then removed in turn.
        String[] ops = store.getOperations(name);
        for (int i = 0; i < ops.length; i++) {
            store.removeOperation(name, ops[i]);
        }
    }

    private void checkCustomizable() throws StaticPrivilegeException {
        if (!isCustomizable()) {
            throw new StaticPrivilegeException("Privilege " + name + " is predefined and cannot be changed");
        }
    }
}
