// Stands in for the licensing library's description of one installed licence.
package com.cisco.csl.license;

public class LicenseInfo {
    public String featureName;
    public long usage;
    public long count;
    public LicenseType licenseType;
    public LicenseFeatureState licenseState;
    public int precedence;
    public int validityPeriod;
    public int validityPeriodRemaining;
    public int licenseStoreIndex;
    public int licenseIndex;
}
