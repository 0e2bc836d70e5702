package com.cisco.aesop.usermanagement2.users;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A list of User objects.
 */
public class UserList extends ArrayList {
    /**
     * Iterates in name order.
     */
    public Iterator sortedIterator() {
        ArrayList l = new ArrayList(this);
        Collections.sort(l, (a, b) -> a.toString().compareToIgnoreCase(b.toString()));
        return l.iterator();
    }
}
