package com.cisco.aesop.networking.cli;

import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

/**
 * Wrapper around one sysdbDir handle. Each get, def and set opens its own sysdbAttr and releases
 * it before returning, and callers must call relse when they are done with the directory.
 */
public class SysdbAccess {
    
    private static final boolean DEBUG = false;

    String      dirpath;

    sysdbDir    dir;

    SysdbAccess(String dirpath) throws sysdbException {
        this.dirpath = dirpath;
        this.dir     = new sysdbDir(dirpath);
    }

    void relse() throws sysdbException {
        dir.relse();
    }

    /**
     * Releases a handle that may be null, after an earlier error; a failure here is ignored.
     */
    static void release(SysdbAccess sdb) {
        if (sdb != null) {
            try {
                sdb.relse();
            } catch (Exception e) {
            }
        }
    }

    attrValue get(String nodenm, String attrnm, attrType type)
    throws sysdbException
    {
        sysdbAttr attr = new sysdbAttr(dir, nodenm, attrnm);
        attrValue value;
        try {
            value = attr.get(type);
        } finally {
            attr.relse();
        }
        return value;
    }

    attrValue def(String nodenm, String attrnm, attrType type)
    throws sysdbException
    {
        sysdbAttr attr = new sysdbAttr(dir, nodenm, attrnm);
        attrValue value;
        try {
            value = attr.def(type);
        } finally {
            attr.relse();
        }
        return value;
    }

    void set(String nodenm, String attrnm, attrValue value)
    throws sysdbException
    {
        sysdbAttr attr = new sysdbAttr(dir, nodenm, attrnm);
        try {
            attr.set(value);
        } finally {
            attr.relse();
        }
    }

    /**
     * Search the directory for the node which defines the attr w/value=value
     * 
     * @param attrnm String name of the attribute which is in all the nodes to
     *            search
     * @param type attrType the type of the attribue to be searched
     * @param value attrValue contains the value to search for
     * @return String name of the node which contains attrnm w/value=value
     * @throws sysdbException
     */
    String search(String attrnm, attrType type, attrValue value)
    throws sysdbException
    {
        // Stays null when no node holds a matching value.
        String node = null;

        // get all the nodes in this directory
        Iterator nodes = dir.node_iterator();
        // The first matching node in iteration order wins, so later nodes with the same value are
        // never examined.
        while (nodes.hasNext()) {
            sysdbNode nodenm = (sysdbNode) nodes.next();

            attrValue av = null;
            sysdbAttr attr = null;
            // Each read has its own try, so a node whose read fails for any sysdbException, such
            // as a wrong type, does not end the scan.
            try {
                attr = new sysdbAttr(dir, nodenm.name(), attrnm);
                av = attr.get(type);
            } catch (sysdbException se) {
                // a node without the attribute is skipped
            }
            // Released even when get failed, provided the constructor succeeded.
            if (attr != null) attr.relse();
            if (av != null) {
                // this is the value we're looking for
                if (av.equals(value)) {
                    node = nodenm.name();
                    // Released here because the break skips the relse at the end of the loop.
                    nodenm.relse();
                    break;

                }
            }
            nodenm.relse();
        }
        return node;
    }

}
