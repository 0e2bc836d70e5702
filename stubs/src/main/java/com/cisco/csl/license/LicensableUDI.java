// Stands in for the licensing library's device identity (product id and serial number).
package com.cisco.csl.license;

public class LicensableUDI {
    /** This device. */
    public static final LicensableUDI DEFAULT_UDI = new LicensableUDI("", "");

    public String PID;
    public String SN;

    public LicensableUDI(String pid, String sn) {
        PID = pid;
        SN = sn;
    }

    public String toString() {
        return "PID:" + PID + ",SN:" + SN;
    }
}
