/*
 * Holds a list of DNSServer entries, mapped to XML by JAXB. The setter stores the caller's list
 * and the getter returns that same list, so changes through either are shared.
 */
package com.cisco.aesop.rest.model.dns;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://dns.model.rest.aesop.cisco.com")
public class DNSServerList extends ManagedBaseElement {

    /**
     * Stays null until setDnsServer is called, which is not the same as an empty list.
     */
    private ArrayList<DNSServer> dnsServer;

    public ArrayList<DNSServer> getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(ArrayList<DNSServer> dnsServer) {
        this.dnsServer = dnsServer;
    }

}
