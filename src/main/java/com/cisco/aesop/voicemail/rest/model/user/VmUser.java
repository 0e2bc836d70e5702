/*
 * Adds no fields to User; it only gives the user model its own JAXB root element and voicemail
 * namespace.
 */
package com.cisco.aesop.voicemail.rest.model.user;

import com.cisco.aesop.rest.model.user.User;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://user.model.rest.voicemail.platform.example")
public class VmUser extends User {

}
