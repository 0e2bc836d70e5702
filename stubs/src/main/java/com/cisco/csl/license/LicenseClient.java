// Stands in for the licensing library's feature registration. No licence is ever installed, so no event is ever sent.
package com.cisco.csl.license;

public class LicenseClient {
    public static LicenseRC licenseRegisterFeature(LicensableUDI udi, String feature, String version,
                                                   LicenseFeatureEventNotify cb) {
        return LicenseRC.LICENSE_OK;
    }
}
