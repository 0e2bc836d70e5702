/*
 * Holds an address, a port, an authRequired flag, a user name and a password, bound by JAXB as a
 * root element in the smtp namespace; it stores values only.
 */
package com.cisco.aesop.rest.model.smtp;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://smtp.model.rest.aesop.cisco.com")
public class SMTPServer extends ManagedBaseElement {

    private String address;
    /**
     * An Integer, so the port can be null when unset; no range is checked.
     */
    private Integer port;
    /**
     * A primitive boolean, unlike the wrapper types beside it, so it reads false until set and can
     * never be null.
     */
    private boolean authRequired;
    private String userName;
    private String password;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public boolean getAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
