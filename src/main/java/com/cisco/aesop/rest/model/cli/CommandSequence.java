/*
 * An ordered list of command strings, bound by JAXB as a root element in the cli namespace.
 */
package com.cisco.aesop.rest.model.cli;

import com.cisco.aesop.rest.model.base.BaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://cli.model.rest.aesop.cisco.com")
public class CommandSequence extends BaseElement {

    /**
     * Starts empty rather than null, so callers can add to getCommand() at once without a null
     * check.
     */
    private ArrayList<String> command = new ArrayList<String>();

    public ArrayList<String> getCommand() {
        return command;
    }

    public void setCommand(ArrayList<String> command) {
        this.command = command;
    }
}
