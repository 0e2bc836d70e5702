// Stands in for the licensing library's slot entry of the device list.
package com.cisco.csl.license;

public class LicenseSlotUDIInfo {
    public LicensableUDI licensableUDI;

    public LicenseSlotUDIInfo(LicensableUDI udi) {
        licensableUDI = udi;
    }
}
