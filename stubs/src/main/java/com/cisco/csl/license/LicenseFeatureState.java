// Stands in for the licensing library's licence states.
package com.cisco.csl.license;

public enum LicenseFeatureState {
    LICENSE_STATE_ACTIVE_IN_USE, LICENSE_STATE_ACTIVE_NOT_IN_USE,
    LICENSE_STATE_ACTIVE_NOT_IN_USE_EULA_ACCEPTED, LICENSE_STATE_ACTIVE_NOT_IN_USE_EULA_NEEDED
}
