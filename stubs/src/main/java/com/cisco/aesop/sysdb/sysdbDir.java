// Stands in for the sysdb client library's handle on a directory of the store.
package com.cisco.aesop.sysdb;

import java.util.ArrayList;

public class sysdbDir {
    final String path;

    public sysdbDir(String path) throws nativeSysdbException {
        this.path = sysdbServer.norm(path);
        sysdbServer.call().dirs(this.path);
    }

    sysdbDir(String path, boolean unchecked) { this.path = path; }

    public String name() throws nativeSysdbException { return path.substring(path.lastIndexOf('/') + 1); }

    public void relse() throws nativeSysdbException { }

    public Iterator child_iterator() throws nativeSysdbException {
        ArrayList l = new ArrayList();
        String[] n = sysdbServer.call().dirs(path);
        for (int i = 0; i < n.length; i++)
            l.add(new sysdbDir(path + "/" + n[i], true));
        return new Iterator(l);
    }

    public Iterator node_iterator() throws nativeSysdbException {
        ArrayList l = new ArrayList();
        String[] n = sysdbServer.call().nodes(path);
        for (int i = 0; i < n.length; i++)
            l.add(new sysdbNode(this, n[i]));
        return new Iterator(l);
    }
}
