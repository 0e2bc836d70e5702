package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.privileges.PrivilegeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A list of Group objects.
 */
public class GroupList extends ArrayList {
    /**
     * Iterates in name order.
     */
    public Iterator sortedIterator() {
        ArrayList l = new ArrayList(this);
        Collections.sort(l, (a, b) -> a.toString().compareToIgnoreCase(b.toString()));
        return l.iterator();
    }

    /**
     * The privileges of these groups and of the groups they belong to.
     */
    public PrivilegeList getPrivileges() {
        PrivilegeList l = new PrivilegeList();
        java.util.HashSet seen = new java.util.HashSet();
        for (int i = 0; i < size(); i++) {
            ((Group)get(i)).collectPrivileges(l, seen);
        }
        return l;
    }
}
