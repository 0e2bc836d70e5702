/*
 * Pairs an integer attribute code with a String or Integer value, as passed in arrays to audit.
 */
package com.cisco.aesop.cue.aaa.intf;

public class CueAVPair {
    public int attribute;
    public Object value;
    
    public CueAVPair(int attr, String val) {
        attribute = attr;
        // A null val throws NullPointerException here.
        value = new String(val);
    }
    
    public CueAVPair(int attr, int val) {
        attribute = attr;
        value = new Integer(val);
    }

}
