/*
 * Declares a single method through which a device returns its list of numbers.
 */
package com.cisco.aesop.vmgui.core;

import java.util.ArrayList;

public interface PhoneDevice 
{
        public ArrayList getNumberList();
}
