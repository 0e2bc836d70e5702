/*
 * Day selector for a ScheduleTuple. It lists the seven single days first, then the combined values
 * MON_FRI, SAT_SUN and ALL.
 */
package com.cisco.aesop.rest.model.schedule;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://schedule.model.rest.aesop.cisco.com")
public enum Day {

    SUN,
    MON,
    TUE,
    WED,
    THU,
    FRI,
    SAT,
    MON_FRI,
    SAT_SUN,
    ALL
}
