// Stands in for the licensing library's activation call: it refuses every activation.
package com.cisco.csl.license;

public class LicenseAdmin {
    /** The EULA must be accepted first; then the activation is refused, as no licence is installed. */
    public static LicenseRC licenseActivateFeature(LicensableUDI udi, String feature, LicenseClientFlags flags) {
        if (!flags.has(LicenseClientFlags.LICENSE_EULA_ACCEPTED))
            return LicenseRC.LICENSE_EULA_NOT_ACCEPTED;
        return LicenseRC.LICENSE_NOT_AVAILABLE;
    }
}
