package com.cisco.aesop.rest.util;

import com.cisco.aesop.sysdb.sysdbException;

public class SysdbAgent {
    /**
     * This get the JTAPI JTAPI provider IP address.
     *
     * @return JTAPI provider IP address string.
     * @throws sysdbException
     */
    public static String getJtapiProviderIPAddress() throws sysdbException {
        String value = null;
        try {
            value = CommonSysdbOperations.loadStringAttr(
                    "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp",
                    "wfjtapi", "ciscoccnatcallmanager");
        }catch(sysdbException se) {
            // The failure reaches the caller unchanged.
            throw se;
        }

        return value;
    }

    /**
     * This method gets current Active calls
     *
     * @return int
     */
    public static int getActiveCalls() {
        // Sum of SIP and JTAPI counts; a failed read adds 0, so SIP 3 with JTAPI unreadable gives
        // 3, and both failing gives 0.
        int activeCalls = 0;

        try {
            // active calls of the SIP subsystem
            activeCalls = CommonSysdbOperations
                    .loadIntAttr(
                            "/sw/apps/wf/ccnapps/runtime/subsystems/subsystemSip",
                            "callStats", "activeCalls");
        } catch (sysdbException se) {
        }
        try {
            // active calls of the JTAPI subsystem
            activeCalls += CommonSysdbOperations
                    .loadIntAttr(
                            "/sw/apps/wf/ccnapps/runtime/subsystems/subsystemJtapi",
                            "callStats", "activeCalls");
        } catch (sysdbException se) {
        }
        return activeCalls;
    }

    public static String getModuleIPAddress() {
        final String DEF_ADDR = "0.0.0.0";
        String ipAddr = DEF_ADDR;
        try {
            /* Get the control interface */
            String iface = CommonSysdbOperations.loadStringAttr("/sw/proto", "rbcp", "device");
            // The device name from the first read forms the path, e.g. "eth0" gives
            // "/hw/eth/eth0"; any failure leaves 0.0.0.0.
            ipAddr = CommonSysdbOperations.loadIPV4AttrAsString("/hw/eth/"+iface, "ip", "addr");
        } catch (sysdbException se) {
            se.printStackTrace();
        }

        return ipAddr;
    }
}
