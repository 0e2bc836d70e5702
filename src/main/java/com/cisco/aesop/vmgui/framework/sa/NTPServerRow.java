package com.cisco.aesop.vmgui.framework.sa;

/**
 * One row of a server or session list: name, its display name, a reference (index or owner),
 * a status, a free value and the NTP offset and jitter.
 */
public class NTPServerRow
{
    private String name = "";
    private String displayName = "";
    private String reference = "";
    private String status = "";
    private String value1 = "";
    private double diff;
    private double jitter;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getValue1() { return value1; }
    public void setValue1(String value1) { this.value1 = value1; }
    public double getDiff() { return diff; }
    public void setDiff(double diff) { this.diff = diff; }
    public double getJitter() { return jitter; }
    public void setJitter(double jitter) { this.jitter = jitter; }
}
