/*
 * Declares no fields, so its XML content is whatever ManagedBaseElement maps, under its own root
 * element.
 */
package com.cisco.aesop.rest.model.user;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://user.model.rest.aesop.cisco.com")
public class SpokenName extends ManagedBaseElement {

}
