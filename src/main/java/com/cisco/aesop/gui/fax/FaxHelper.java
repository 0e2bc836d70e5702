package com.cisco.aesop.gui.fax;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

/**
 * Static helpers that read and write the fax settings kept as attributes of the wffax node under
 * FAXCCN_DIR.
 */
public class FaxHelper {

    private static final String FAXCCN_DIR = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp";
    private static final String FAXCCN_NODE = "wffax";

    /**
     * This method is used to get the FaxDefaultFrom address from sysdb
     * information.
     * 
     * @return The FaxDefaultFrom address; "" if not found.
     */
    public static String getFaxDefaultFrom() {
        try {
            // A sysdbException gives "", so the settings form shows an empty field instead of
            // failing to load.
            return CommonSysdbOperations.loadStringAttr(FAXCCN_DIR, FAXCCN_NODE, "defFromAddress");
        } catch (sysdbException e) {
            return "";
        }
    }

    /**
     * This method is used to save the default from address to the
     * /sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp sysdb node.
     * 
     * @param defFromAddress The FaxDefaultFrom address.
     */
    public static void setFaxCCNParameters(String defFromAddress) throws xactSysdbException, nativeSysdbException {
        CommonSysdbOperations.saveStringAttr(FAXCCN_DIR, FAXCCN_NODE, "defFromAddress", defFromAddress);
        // aeEnd is written only after the address save returns; if that save throws, aeEnd is not
        // written.
        CommonSysdbOperations.saveIntAttr(FAXCCN_DIR, FAXCCN_NODE, "aeEnd", 1);
    }

}
