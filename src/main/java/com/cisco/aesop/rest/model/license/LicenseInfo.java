/*
 * Bean carrying the details of one licensed feature: its name, its LicenseType,
 * LicenseFeatureState and LicensePriority, plus usage, count and validity figures. JAXB maps it
 * under the license namespace. The setters store values as given, so nothing here computes or
 * enforces any link between usage and count, or between the two validity periods.
 */
package com.cisco.aesop.rest.model.license;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://license.model.rest.aesop.cisco.com")
public class LicenseInfo extends ManagedBaseElement {

    private String featureName;
    private LicenseType type;
    private LicenseFeatureState state;
    private LicensePriority priority;
    /**
     * Long wrappers let usage and count be absent (null) instead of zero.
     */
    private Long usage;
    private Long count;
    /**
     * The two validity fields are independent nullable Integers; the remaining value is never
     * derived from the full period in this class.
     */
    private Integer validityPeriod;
    private Integer validityPeriodRemaining;

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public LicenseType getType() {
        return type;
    }

    public void setType(LicenseType type) {
        this.type = type;
    }

    public LicenseFeatureState getState() {
        return state;
    }

    public void setState(LicenseFeatureState state) {
        this.state = state;
    }

    public LicensePriority getPriority() {
        return priority;
    }

    public void setPriority(LicensePriority priority) {
        this.priority = priority;
    }

    public Long getUsage() {
        return usage;
    }

    public void setUsage(Long usage) {
        this.usage = usage;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Integer getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(Integer validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public Integer getValidityPeriodRemaining() {
        return validityPeriodRemaining;
    }

    public void setValidityPeriodRemaining(Integer validityPeriodRemaining) {
        this.validityPeriodRemaining = validityPeriodRemaining;
    }
}
