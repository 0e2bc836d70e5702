/*
 * Holds one notification device entry: a numeric device type, its display text, a destination
 * string and an enabled flag. Callers reach these fields through plain getters and setters, or by
 * name through getProperty, which AesopSystemObject requires; dump prints part of the state to
 * standard output.
 */
package com.cisco.aesop.gui.notification;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

public class DeviceList implements AesopSystemObject
{
    // member variables
    private int m_deviceType    = 0;
    private String deviceTypeDisplay = "";
    private String m_destination = "";
    private boolean m_checkBoxEnable = false;

    // getters
    public int getDeviceType()
    {
        return m_deviceType;
    }

    // setters
    public void setDeviceType(int deviceType)
    {
        m_deviceType = deviceType;
    }

    // getters
    public String getDeviceTypeDisplay()
    {
        return deviceTypeDisplay;
    }

    // setters
    public void setDeviceTypeDisplay(String deviceTypeDisplay)
    {
        this.deviceTypeDisplay = deviceTypeDisplay;
    }

    // getters
    public String getDestination()
    {
        return m_destination;
    }

    // setters
    public void setDestination(String destination)
    {
        m_destination = destination;
    }

    /**
     * Keys are matched case-sensitively against "deviceType", "deviceTypeDisplay", "destination"
     * and "enabled". Any other key returns null, and a null propertyName throws
     * NullPointerException. The int type is autoboxed to Integer, while the flag is wrapped
     * explicitly in a Boolean.
     */
    public Object getProperty(String propertyName)
    {
        if(propertyName.equals("deviceType"))
            return getDeviceType();
        else if(propertyName.equals("deviceTypeDisplay"))
            return getDeviceTypeDisplay();
        else if(propertyName.equals("destination"))
            return getDestination();
        else if(propertyName.equals("enabled"))
            return new Boolean(getEnabled());
        return null;
    }
    
    // getters
    public boolean getEnabled()
    {
        return m_checkBoxEnable;
    }
    
    // setters
    public void setEnabled(boolean checkBoxEnable)
    {
        m_checkBoxEnable = checkBoxEnable;
    }    
        
    /**
     * Prints the type, destination and enabled flag; the display text is not included.
     */
    public void dump()
    {
        System.out.println("Device Type  : " + getDeviceType());
        System.out.println("Destination  : " + getDestination());
        System.out.println("Enabled:       " + getEnabled());
    }
}
