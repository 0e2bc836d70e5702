package com.cisco.aesop.configapi;

/**
 * The fax number to print to at one site. Ordered by site name.
 */
public class FaxPrintNumber implements Comparable {

    private String siteName;
    private String number;

    public FaxPrintNumber(String siteName, String number) {
        this.siteName = siteName;
        this.number = number;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getNumber() {
        return number;
    }

    public int compareTo(Object o) {
        return siteName.compareTo(((FaxPrintNumber) o).siteName);
    }
}
