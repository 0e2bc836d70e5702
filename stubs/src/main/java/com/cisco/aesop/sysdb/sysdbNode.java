// Stands in for the sysdb client library's handle on a node (a set of attributes) in a directory.
package com.cisco.aesop.sysdb;

import java.util.ArrayList;

public class sysdbNode {
    final sysdbDir dir;
    final String name;

    sysdbNode(sysdbDir dir, String name) { this.dir = dir; this.name = name; }

    public String name() throws nativeSysdbException { return name; }

    public void relse() throws nativeSysdbException { }

    public Iterator attr_iterator() throws nativeSysdbException {
        ArrayList l = new ArrayList();
        String[] n = sysdbServer.call().attrs(dir.path, name);
        for (int i = 0; i < n.length; i++)
            l.add(new sysdbAttr(dir, name, n[i]));
        return new Iterator(l);
    }
}
