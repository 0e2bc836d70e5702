/*
 * One schedule entry: for a Day, it marks the span from timeFrom to timeTo with a State. Unlike
 * Schedule, which holds a list of these, it does not extend ManagedBaseElement.
 */
package com.cisco.aesop.rest.model.schedule;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://schedule.model.rest.aesop.cisco.com")
public class ScheduleTuple {

    private Day day;
    /**
     * Nothing here makes timeFrom come before timeTo; compare the two with getSequenceNumber, for
     * example T_0900 is 18 and T_1730 is 35.
     */
    private HalfHourlyTime timeFrom;
    private HalfHourlyTime timeTo;
    private State state;

    public Day getDay() {
        return day;
    }

    public void setDay(Day day) {
        this.day = day;
    }

    public HalfHourlyTime getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(HalfHourlyTime timeFrom) {
        this.timeFrom = timeFrom;
    }

    public HalfHourlyTime getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(HalfHourlyTime timeTo) {
        this.timeTo = timeTo;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
