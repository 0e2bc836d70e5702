/*
 * Fixed set of states a licensed feature can be in. JAXB writes them under their constant names,
 * so renaming a constant changes the serialized form.
 */
package com.cisco.aesop.rest.model.license;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://license.model.rest.aesop.cisco.com")
public enum LicenseFeatureState {

    ACTIVE_IN_USE,
    ACTIVE_NOT_IN_USE,
    ACTIVE_NOT_IN_USE_EULA_ACCEPTED,
    ACTIVE_NOT_IN_USE_EULA_NEEDED,
    LICENSE_STATE_INACTIVE
}
