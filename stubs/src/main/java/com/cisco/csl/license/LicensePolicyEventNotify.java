// Stands in for the licensing library's policy event callback.
package com.cisco.csl.license;

public interface LicensePolicyEventNotify {
    String onPolicyEventNotification(LicensePolicyNotifyInfo info);
}
