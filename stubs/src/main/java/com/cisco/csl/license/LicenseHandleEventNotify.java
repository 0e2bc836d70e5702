// Stands in for the licensing library's handle event callback.
package com.cisco.csl.license;

public interface LicenseHandleEventNotify {
    void onHandleEventNotification(LicensableUDI udi, LicenseHandle handle, LicenseNotifyInfo info);
}
