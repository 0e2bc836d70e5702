// Stands in for the licensing library's management calls: this device, its (empty) licence store and the EULA text.
package com.cisco.csl.license;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

public class LicenseMgmt {
    public static LicenseRC licenseRegisterGlobalEventNotify(LicensableUDI udi, LicenseGlobalEventNotify cb) {
        return LicenseRC.LICENSE_OK;
    }

    public String licenseGetEulaString(String feature, LicenseEulaType type) {
        return "End user license agreement for feature " + feature + ": the feature may be used only under"
            + " a license bought for this device.";
    }

    /** This device, as the platform's module type and serial number; none if sysdb cannot be read. */
    public LicenseSlotUDIInfo[] licenseGetUDIList() {
        try {
            sysdbAccess hw = new sysdbAccess("/hw/platform");
            LicensableUDI udi = new LicensableUDI(hw.get("module", "type", attrType.STR).str(),
                                                  hw.get("module", "serial", attrType.STR).str());
            return new LicenseSlotUDIInfo[] { new LicenseSlotUDIInfo(udi) };
        } catch (sysdbException e) {
            return new LicenseSlotUDIInfo[0];
        }
    }

    /** No licence can be installed on this device. */
    public LicenseInfo[] licenseGetInfoAll(LicensableUDI udi) {
        return new LicenseInfo[0];
    }
}
