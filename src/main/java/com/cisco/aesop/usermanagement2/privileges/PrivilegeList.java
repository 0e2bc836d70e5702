package com.cisco.aesop.usermanagement2.privileges;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A list of Privilege objects.
 */
public class PrivilegeList extends ArrayList {
    /**
     * Iterates in name order.
     */
    public Iterator sortedIterator() {
        ArrayList l = new ArrayList(this);
        Collections.sort(l, (a, b) -> a.toString().compareToIgnoreCase(b.toString()));
        return l.iterator();
    }

    public boolean containsSuperuser() {
        for (int i = 0; i < size(); i++) {
            if (((Privilege)get(i)).name().equals(PrivilegeManager.SUPERUSER)) {
                return true;
            }
        }
        return false;
    }
}
