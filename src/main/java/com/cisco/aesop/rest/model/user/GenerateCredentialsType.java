/*
 * Three ways a password or PIN is produced, chosen per credential in GenerateCredentialsOptions.
 */
package com.cisco.aesop.rest.model.user;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://user.model.rest.aesop.cisco.com")
public enum GenerateCredentialsType {

    GenerateBlank, GenerateRandom, UserSpecified;
}
