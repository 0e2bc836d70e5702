// Stands in for the sysdb client library's iterator over dirs, nodes or attributes.
package com.cisco.aesop.sysdb;

import java.util.List;

public class Iterator {
    private List items;
    private int i;

    Iterator(List items) { this.items = items; }

    public boolean hasNext() { return i < items.size(); }

    public Object next() { return items.get(i++); }
}
