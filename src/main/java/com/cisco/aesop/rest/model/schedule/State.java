/*
 * Active or inactive flag for a ScheduleTuple. Each constant also holds a one-letter code, 'A' or
 * 'I', which getState returns.
 */
package com.cisco.aesop.rest.model.schedule;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://schedule.model.rest.aesop.cisco.com")
public enum State {

    ACTIVE('A'),
    INACTIVE('I');

    private char state;

    private State(char state) {
        this.state = state;
    }

    public char getState() {
        return this.state;
    }
}
