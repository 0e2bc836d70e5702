// Stands in for the licensing library's request flags.
package com.cisco.csl.license;

public class LicenseClientFlags {
    public static final LicenseClientFlags LICENSE_FLAG_NONE = new LicenseClientFlags(0);
    public static final LicenseClientFlags LICENSE_EULA_ACCEPTED = new LicenseClientFlags(1);
    public static final LicenseClientFlags LICENSE_REQUEST_NEGOTIATE_COUNT = new LicenseClientFlags(2);
    public static final LicenseClientFlags LICENSE_DO_NOT_LOG_ERROR = new LicenseClientFlags(4);

    final int bits;

    private LicenseClientFlags(int bits) {
        this.bits = bits;
    }

    public LicenseClientFlags OR(LicenseClientFlags f) {
        return new LicenseClientFlags(bits | f.bits);
    }

    boolean has(LicenseClientFlags f) {
        return (bits & f.bits) == f.bits;
    }
}
