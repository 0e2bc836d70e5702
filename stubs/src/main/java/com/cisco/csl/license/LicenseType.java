// Stands in for the licensing library's licence types.
package com.cisco.csl.license;

public enum LicenseType {
    LICENSE_TYPE_PERMANENT, LICENSE_TYPE_TRIAL
}
