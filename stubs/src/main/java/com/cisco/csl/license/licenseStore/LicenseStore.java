// Stands in for the licensing library's licence store, which holds no licence.
package com.cisco.csl.license.licenseStore;

public class LicenseStore {
    private static String instance;

    public static void setInstance(String name) {
        instance = name;
    }
}
