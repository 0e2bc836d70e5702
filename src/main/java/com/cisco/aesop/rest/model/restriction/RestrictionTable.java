/*
 * A named table with optional minimum and maximum digit counts and a list of DialString entries,
 * bound by JAXB as a root element in the restriction namespace.
 */
package com.cisco.aesop.rest.model.restriction;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://restriction.model.rest.aesop.cisco.com")
public class RestrictionTable extends ManagedBaseElement {

    private String tableName;
    /**
     * Integer objects, so either bound can be null when unset; nothing here checks that minDigits
     * is at most maxDigits or that either is positive.
     */
    private Integer minDigits;
    private Integer maxDigits;
    /**
     * Null until setDialString is called.
     */
    private ArrayList<DialString> dialString;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Integer getMinDigits() {
        return minDigits;
    }

    public void setMinDigits(Integer minDigits) {
        this.minDigits = minDigits;
    }

    public Integer getMaxDigits() {
        return maxDigits;
    }

    public void setMaxDigits(Integer maxDigits) {
        this.maxDigits = maxDigits;
    }

    public ArrayList<DialString> getDialString() {
        return dialString;
    }

    public void setDialString(ArrayList<DialString> dialString) {
        this.dialString = dialString;
    }
}
