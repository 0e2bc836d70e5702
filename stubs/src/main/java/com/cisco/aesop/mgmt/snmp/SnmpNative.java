// Stands in for the native SNMP trap sender: each trap a MIB declares is written to the error log (facility snmp) instead of being sent to a manager.
package com.cisco.aesop.mgmt.snmp;

import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

public class SnmpNative {
    private static ErrReport rpt = new ErrReport("snmp");

    public static void SnmpTrap(String mib, String trap, String[] args) throws Exception {
        MIB m = (MIB) MIB.mibMap.get(mib);
        if (m == null || !m.traps.contains(trap))
            throw new Exception("no trap " + trap + " in MIB " + mib);
        rpt.reportErr("trap", mib, ESev.INFO, trap + " " + String.join(" | ", args));
    }
}
