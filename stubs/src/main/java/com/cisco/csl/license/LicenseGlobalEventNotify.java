// Stands in for the licensing library's global event callback.
package com.cisco.csl.license;

public interface LicenseGlobalEventNotify {
    void onGlobalEventNotification(LicensableUDI udi, LicenseNotifyInfo info);
}
