/*
 * Groups a host name, a domain name and a DNSServerList, bound by JAXB as a root element in the
 * dns namespace; it stores the values and checks none of them.
 */
package com.cisco.aesop.rest.model.dns;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://dns.model.rest.aesop.cisco.com")
public class DNS extends ManagedBaseElement {

    private String hostName;
    private String domainName;
    /**
     * Null until setDnsServers is called; the getter hands back the same object, not a copy.
     */
    private DNSServerList dnsServers;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public DNSServerList getDnsServers() {
        return dnsServers;
    }

    public void setDnsServers(DNSServerList dnsServers) {
        this.dnsServers = dnsServers;
    }
}
