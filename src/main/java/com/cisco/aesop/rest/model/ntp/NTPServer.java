/*
 * One server address as a plain string, bound by JAXB as a root element in the ntp namespace; the
 * value is stored unchecked.
 */
package com.cisco.aesop.rest.model.ntp;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://ntp.model.rest.aesop.cisco.com")
public class NTPServer extends ManagedBaseElement {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
