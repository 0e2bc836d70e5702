// Stands in for the licensing library's policy event record.
package com.cisco.csl.license;

public class LicensePolicyNotifyInfo {
    public long licensePolicyNotifyType;
    public long count;
}
