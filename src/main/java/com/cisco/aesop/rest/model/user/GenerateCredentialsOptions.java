package com.cisco.aesop.rest.model.user;

import com.cisco.aesop.rest.model.base.BaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request options that choose how a password and a PIN are produced. Each option is null when its
 * element is absent from the request XML.
 */
@XmlRootElement
@XmlType(namespace = "http://user.model.rest.aesop.cisco.com")
public class GenerateCredentialsOptions extends BaseElement {

    /**
     * User can decide whether he wants to generate blank password, a random one
     * or specify one himself.
     */
    private GenerateCredentialsType passwordOption;

    /**
     * User can decide whether he wants to generate blank PIN, a random one or
     * specify one himself.
     */
    private GenerateCredentialsType pinOption;

    public GenerateCredentialsType getPasswordOption() {
        return passwordOption;
    }

    public void setPasswordOption(GenerateCredentialsType passwordOption) {
        this.passwordOption = passwordOption;
    }

    public GenerateCredentialsType getPinOption() {
        return pinOption;
    }

    public void setPinOption(GenerateCredentialsType pinOption) {
        this.pinOption = pinOption;
    }

}
