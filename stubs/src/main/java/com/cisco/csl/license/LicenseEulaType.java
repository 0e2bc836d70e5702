// Stands in for the licensing library's EULA kinds.
package com.cisco.csl.license;

public enum LicenseEulaType {
    LICENSE_EULA_OP_ACTIVATE
}
