// Stands in for the licensing library's feature event callback.
package com.cisco.csl.license;

public interface LicenseFeatureEventNotify {
    void onFeatureEventNotification(LicensableUDI udi, LicenseNotifyInfo info);
}
