/*
 * Pairs a CTI port's number, which has no setter, with a phone name that can be changed later.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

/**
   * <p> Description: Represents a CTI port</p>
   * 
   * <p> Title: com.cisco.aesop.gui.workflow.CTIPort </p>
   *
   */

public class CTIPort implements AesopSystemObject {
    
    private String number;
    private String phoneName;

    public CTIPort(String number, String phoneName) {
        this.number=number;
        this.phoneName=phoneName;
    }

    public String getNumber() {
        return this.number;
    }


    public String getUniqueTag() {
        // Example: number 3001 and phone name portA give 3001:portA.
        return number + ":" + phoneName;
    }

    public String getPhoneName() {
        return this.phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName=phoneName;
    }
    
    
    public Object getProperty(String property) {

        // Only number is exposed; any other name returns null.
        if (property.equalsIgnoreCase("number"))
            return this.getNumber();
 
        return null;
    }

    public void dump() {

    }

}
