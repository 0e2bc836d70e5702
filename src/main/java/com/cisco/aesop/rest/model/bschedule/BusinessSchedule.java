/*
 * A named schedule made of ScheduleTuple entries, bound by JAXB as a root element in the bschedule
 * namespace; it only stores them.
 */
package com.cisco.aesop.rest.model.bschedule;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;
import com.cisco.aesop.rest.model.schedule.ScheduleTuple;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://bschedule.model.rest.aesop.cisco.com")
public class BusinessSchedule extends ManagedBaseElement {

    private String scheduleName;
    /**
     * Starts as null, not an empty list, so callers must check it before adding; the getter
     * returns the held list itself, so edits made through it change this schedule.
     */
    private ArrayList<ScheduleTuple> scheduleTuples;

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public ArrayList<ScheduleTuple> getScheduleTuples() {
        return scheduleTuples;
    }

    public void setScheduleTuples(ArrayList<ScheduleTuple> scheduleTuples) {
        this.scheduleTuples = scheduleTuples;
    }
}
