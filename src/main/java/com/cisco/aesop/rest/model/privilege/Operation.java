/*
 * A named, described operation that lists command strings, bound by JAXB as a root element in the
 * privilege namespace; Privilege holds a list of these.
 */
package com.cisco.aesop.rest.model.privilege;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://privilege.model.rest.aesop.cisco.com")
public class Operation extends ManagedBaseElement {

    private String name;
    private String description;
    /**
     * Null until set; getCommands returns the held list, not a copy, so changes through it change
     * this operation.
     */
    private ArrayList<String> commands;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getCommands() {
        return commands;
    }

    public void setCommands(ArrayList<String> commands) {
        this.commands = commands;
    }
}
