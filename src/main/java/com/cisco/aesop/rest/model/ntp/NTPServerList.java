/*
 * Holds a list of NTPServer entries, mapped to XML by JAXB. The getter and setter pass the same
 * list reference, so changes made through either are shared.
 */
package com.cisco.aesop.rest.model.ntp;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://ntp.model.rest.aesop.cisco.com")
public class NTPServerList extends ManagedBaseElement {

    /**
     * Stays null until setNtpServer is called, which is not the same as an empty list.
     */
    private ArrayList<NTPServer> ntpServer;

    public ArrayList<NTPServer> getNtpServer() {
        return ntpServer;
    }

    public void setNtpServer(ArrayList<NTPServer> ntpServer) {
        this.ntpServer = ntpServer;
    }

}
