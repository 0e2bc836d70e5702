/*
 * Half-hour points of a day. Each constant carries its position counted in half hours from
 * midnight, and ScheduleTuple uses these constants as the start and end of a span.
 */
package com.cisco.aesop.rest.model.schedule;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://schedule.model.rest.aesop.cisco.com")
public enum HalfHourlyTime {
    
    /**
     * Each number is hours times two, plus one for the half hour; for example T_1330 is 13*2+1 =
     * 27, which also equals the constant's ordinal.
     */
    T_0000(0),
    T_0030(1),
    T_0100(2),
    T_0130(3),
    T_0200(4),
    T_0230(5),
    T_0300(6),
    T_0330(7),
    T_0400(8),
    T_0430(9),
    T_0500(10),
    T_0530(11),
    T_0600(12),
    T_0630(13),
    T_0700(14),
    T_0730(15),
    T_0800(16),
    T_0830(17),
    T_0900(18),
    T_0930(19),
    T_1000(20),
    T_1030(21),
    T_1100(22),
    T_1130(23),
    T_1200(24),
    T_1230(25),
    T_1300(26),
    T_1330(27),
    T_1400(28),
    T_1430(29),
    T_1500(30),
    T_1530(31),
    T_1600(32),
    T_1630(33),
    T_1700(34),
    T_1730(35),
    T_1800(36),
    T_1830(37),
    T_1900(38),
    T_1930(39),
    T_2000(40),
    T_2030(41),
    T_2100(42),
    T_2130(43),
    T_2200(44),
    T_2230(45),
    T_2300(46),
    T_2330(47),
    /**
     * T_2400 maps to 48, one past T_2330, which makes 49 constants in total.
     */
    T_2400(48);
    
    int halfHourNumber;

    private HalfHourlyTime(int halfHourNumber) {
        this.halfHourNumber = halfHourNumber;
    }
    
    /**
     * Returns the stored half-hour number, which for every constant here equals ordinal().
     */
    public int getSequenceNumber() {
        return this.halfHourNumber;
    }
}
