/*
 * Holds a name, a type and a value, all strings, bound by JAXB as a root element in the
 * application namespace; it only stores them and checks none.
 */
package com.cisco.aesop.rest.model.application;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://application.model.rest.aesop.cisco.com")
public class OptionalParameter extends ManagedBaseElement {

    private String name;
    private String type;
    private String value;

    /**
     * JAXB creates the object through this no-argument constructor when it reads XML and then sets
     * its properties; the three-argument constructor is for building one in code.
     */
    public OptionalParameter() {
    }

    public OptionalParameter(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
