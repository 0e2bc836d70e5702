/*
 * A holiday entry of year, mmdd and description, all kept as strings and bound by JAXB as a root
 * element in the holiday namespace.
 */
package com.cisco.aesop.rest.model.holiday;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://holiday.model.rest.aesop.cisco.com")
public class Holiday extends ManagedBaseElement {

    /**
     * Both year and mmdd are stored exactly as given; no parsing or range check is done here.
     */
    private String year;
    private String mmdd;
    private String description;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMmdd() {
        return mmdd;
    }

    public void setMmdd(String mmdd) {
        this.mmdd = mmdd;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
