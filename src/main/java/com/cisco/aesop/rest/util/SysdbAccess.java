/*
 * Wraps one sysdb directory handle for reading, defaulting, writing and searching node attributes.
 * Each attribute call opens a sysdbAttr on the held directory, acts on it and releases it in
 * finally, so the handle is freed even when the call throws. The directory stays open until relse
 * is called, so callers must call it once when done, as VersionHelper does in its finally block.
 * The directory and node iterators come straight from the directory, while attr_iterator walks the
 * nodes to find one by name.
 */
package com.cisco.aesop.rest.util;

import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

/**
 * This class allows for sysdb access.
 *
 */
public class SysdbAccess {
    private static final boolean DEBUG = false;

    String dirpath;
    sysdbDir dir;

    SysdbAccess(String dirpath) throws sysdbException {
        this.dirpath = dirpath;
        this.dir = new sysdbDir(dirpath);
    }
    /**
     * Wraps an already opened directory, and dirpath stays null in this case.
     */
    SysdbAccess(sysdbDir d) {
        this.dir = d;
    }
    void relse() throws sysdbException {
        dir.relse();
    }
    attrValue get(String nodeName, String attrName, attrType type) throws sysdbException {
        sysdbAttr attr = new sysdbAttr(dir, nodeName, attrName);
        try {
            return attr.get(type);
        } finally {
            attr.relse();
        }
    }
    attrValue def(String nodeName, String attrName, attrType type) throws sysdbException {
        sysdbAttr attr = new sysdbAttr(dir, nodeName, attrName);
        try {
            return attr.def(type);
        } finally {
            attr.relse();
        }
    }
    void set(String nodeName, String attrName, attrValue value) throws sysdbException {
        sysdbAttr attr = new sysdbAttr(dir, nodeName, attrName);
        try {
            attr.set(value);
        } finally {
            attr.relse();
        }
    }
    /*
     *  Search the db looking for the attribute 'attr_name' with the value.
     *  Return the node name in that the value appears, or null if none.
     */
    String search(String attr_name, attrType type, attrValue value)
    throws sysdbException {
        // Scans the nodes in iterator order and returns the first whose attribute equals value.
        Iterator i = dir.node_iterator();
        String node = null;
        while (i.hasNext()) {
            sysdbNode n = (sysdbNode)i.next();
            attrValue val = null;
            sysdbAttr attr = null;
            try {
                attr = new sysdbAttr(dir, n.name(), attr_name);
                // A sysdbException while reading one node's attribute is swallowed, so a node
                // without the attribute is skipped rather than ending the search.
                val = attr.get(type);
            } catch (sysdbException e) {
            }
            // attr is null when its constructor threw, so only a handle that was created is
            // released.
            if (attr != null)
                attr.relse();
            if (val != null && val.equals(value)) {
                node = n.name();
                // The node is released here because breaking out skips the release at the end of
                // the loop.
                n.relse();
                break;
            }
            n.relse();
        }
        return node;
    }
    Iterator dir_iterator() throws sysdbException {
        return dir.child_iterator();
    }
    Iterator node_iterator() throws sysdbException {
        return dir.node_iterator();
    }
    Iterator attr_iterator(String name) throws sysdbException {
        Iterator attr_i = null;
        Iterator ni = dir.node_iterator();
        while (ni.hasNext()) {
            sysdbNode n = (sysdbNode)ni.next();
            // A null name throws NullPointerException on the first node.
            if (name.equals(n.name())) {
                attr_i = n.attr_iterator();
                n.relse();
                break;
            }
            n.relse();
        }
        // No node with that name, including an empty directory, raises nativeSysdbException.
        if (attr_i == null)
            throw new nativeSysdbException("no such node");
        return attr_i;
    }
}
