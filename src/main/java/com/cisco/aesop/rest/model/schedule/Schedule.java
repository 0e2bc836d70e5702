/*
 * A Schedule is a JAXB-mapped list of ScheduleTuple entries, each giving a day, a half-hour span
 * and a State. NotificationDevice holds one Schedule per device.
 */
package com.cisco.aesop.rest.model.schedule;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://schedule.model.rest.aesop.cisco.com")
public class Schedule extends ManagedBaseElement {
    /**
     * Tuples keep the order the caller gave, with no check for overlap or ordering; the field
     * stays null until it is set.
     */
    private List<ScheduleTuple> scheduleTuples;

    /**
     * Get schedule tuples.
     * @return <code>ScheduleTuple</code>s (List)
     */
    public List<ScheduleTuple> getScheduleTuples() {
        return scheduleTuples;
    }

    /**
     * Set schedule tuples.
     * @param scheduleTuples - <code>ScheduleTuple</code>s (List)
     */
    public void setScheduleTuples(final List<ScheduleTuple> scheduleTuples) {
        this.scheduleTuples = scheduleTuples;
    }
}
