// Stands in for the licensing library's result codes.
package com.cisco.csl.license;

public enum LicenseRC {
    LICENSE_OK("OK"),
    LICENSE_EULA_NOT_ACCEPTED("The end user license agreement has not been accepted"),
    LICENSE_NOT_AVAILABLE("No license is available for this feature");

    private final String text;

    LicenseRC(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
