// Stands in for the licensing library's set-up calls. No licence is ever installed, so no event is ever sent.
package com.cisco.csl.license;

public class LicenseInit {
    public static void licenseLibraryInit() {
    }

    public static LicenseRC licenseRegisterFeaturePolicyCallback(LicensableUDI udi, String feature, String version,
                                                                 LicensePolicyEventNotify cb) {
        return LicenseRC.LICENSE_OK;
    }
}
