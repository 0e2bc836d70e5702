/*
 * Pairs an integer attribute code with a String or Integer value, as passed in arrays to
 * RestAaaIntf.audit.
 */
package com.cisco.aesop.rest.aaa.intf;

public class AVPair
{
    public int           attribute;

    public Object    value;

    public AVPair(int attribute, String value)
    {
        this.attribute = attribute;
        this.value = new String(value);
    }

    public AVPair(int attribute, int value)
    {
        this.attribute = attribute;
        this.value = new Integer(value);
    }
}
