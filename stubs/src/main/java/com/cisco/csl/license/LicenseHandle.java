// Stands in for the licensing library's licence handle: it refuses every count request.
package com.cisco.csl.license;

public class LicenseHandle {
    public LicenseHandle(LicensableUDI udi, String feature, String version, LicenseHandleEventNotify cb) {
    }

    /** No licence is installed, so no count is granted, whatever the count or flags. */
    public LicenseRC licenseRequest(long count, LicenseClientFlags flags) {
        return LicenseRC.LICENSE_NOT_AVAILABLE;
    }

    public LicenseRC licenseRelease(long count) {
        return LicenseRC.LICENSE_OK;
    }

    public long getCountsGranted() {
        return 0;
    }
}
