/*
 * One server address as a plain string, bound by JAXB as a root element in the dns namespace;
 * nothing checks its form.
 */
package com.cisco.aesop.rest.model.dns;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://dns.model.rest.aesop.cisco.com")
public class DNSServer extends ManagedBaseElement {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
