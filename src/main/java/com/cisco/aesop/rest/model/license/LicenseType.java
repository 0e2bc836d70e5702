/*
 * Kinds of license, serialized by JAXB as the constant names PERMANENT, TRIAL and UNKNOWN.
 */
package com.cisco.aesop.rest.model.license;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://license.model.rest.aesop.cisco.com")
public enum LicenseType {

    PERMANENT,
    TRIAL,
    UNKNOWN
}
