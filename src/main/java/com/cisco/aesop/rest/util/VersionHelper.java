/*
 * Reads the "version" string attribute of the "Global" node under /sw/info/packages. It returns
 * null when the directory or attribute can't be read.
 */
package com.cisco.aesop.rest.util;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;

public class VersionHelper {
    /**
     * Get the product version string
     *
     * @return CA pro version string
     * NULL is returned in case of failure.
     */
    public static String getProdVersion() {
        SysdbAccess sysdbAccess = null;
        attrValue value = null;

        try {
            sysdbAccess = new SysdbAccess("/sw/info/packages");
            if (null != sysdbAccess) {
                value =  sysdbAccess.get("Global", "version", attrType.STR);
            }
        } catch (sysdbException s) {

        } finally {
            // The directory handle is released in finally so it is freed even after a failed read,
            // and a failure to release is ignored.
            if (null != sysdbAccess) {
                try {
                    sysdbAccess.relse();
                    sysdbAccess = null;
                } catch (sysdbException s) {

                }
            }
        }
        // value stays null when any sysdb call threw, giving the null result.
        return value != null ? value.str() : null;
    }
}
