/*
 * Three lockout modes held by the lockoutPolicy field of UserDefaults, marshalled by constant
 * name.
 */
package com.cisco.aesop.rest.model.userdefaults;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://userdefaults.model.rest.aesop.cisco.com")
public enum LockoutPolicy {

    DISABLED, PERMANENT, TEMPORARY;
}
