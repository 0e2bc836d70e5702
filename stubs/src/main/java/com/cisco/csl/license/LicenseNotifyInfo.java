// Stands in for the licensing library's licence event record.
package com.cisco.csl.license;

public class LicenseNotifyInfo {
    public LicenseEventType licenseEventType;
    public String feature;
    public long count;
    public long newCount;
    public long periodSinceExpired;
    public long remainingPeriod;
}
