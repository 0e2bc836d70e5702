package com.cisco.aesop.dbclient;

import java.util.LinkedList;

/**
 * A registered client: its pool of Database objects, at most <code>setup.maxConnections</code>
 * of them in use at once.
 */
public class DBHandle {

    DBSetup setup;
    LinkedList free = new LinkedList();
    int inUse = 0;

    DBHandle(DBSetup setup) {
        this.setup = setup;
    }

    public String getName() {
        return setup.name;
    }
}
