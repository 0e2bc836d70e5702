// Stands in for the workflow engine's enterprise-database driver settings: the driver parameters of a data source, kept in its sysdb directory.
package com.cisco.aesop.wfutil;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

import java.util.Enumeration;
import java.util.Hashtable;

public class EDBSHelper {
    static final String DSN = "/sw/apps/wf/ccnapps/applications/craAesop/dsn/";

    public static Hashtable<String, String> readDriverData(String id) throws sysdbException {
        Hashtable<String, String> h = new Hashtable<String, String>();
        for (com.cisco.aesop.sysdb.Iterator n = new sysdbDir(DSN + id).node_iterator(); n.hasNext();) {
            sysdbNode node = (sysdbNode) n.next();
            if (node.name().equals("driverData"))
                for (com.cisco.aesop.sysdb.Iterator a = node.attr_iterator(); a.hasNext();) {
                    sysdbAttr attr = (sysdbAttr) a.next();
                    h.put(attr.name(), attr.get(attrType.STR).str());
                }
        }
        return h;
    }

    public static void writeDriverData(String id, Hashtable<String, String> params) throws sysdbException {
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            new sysdbAttr(new sysdbDir(DSN + id), "driverData", name).set(new attrValue(params.get(name)));
        }
    }
}
