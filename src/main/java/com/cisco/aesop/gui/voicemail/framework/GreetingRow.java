/*
 * Carries the values of one greeting as plain mutable fields. The constructor sets them all at
 * once, and setters change them one at a time. Most of the same values can also be read by string
 * key through getProperty, which boxes the numeric fields.
 */
package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

/*
 * Holds the data of one greeting so that other classes can access it.
 */

public class GreetingRow implements AesopSystemObject
{
    private int     type;

    private String  name;

    /**
     * Stored as a long and returned by getProperty as a boxed Long; no unit or range is checked
     * here.
     */
    private long    enabledTill;

    /**
     * The two date strings are kept side by side and never checked against each other, so each
     * setter changes only its own copy.
     */
    private String  datemmdd;

    private String  datemmddyyyy;

    private String  time;

    private int     recordingType;
    
    private boolean hasRecording;

    public GreetingRow(int type, String name, long enabledTill, String datemmdd, String datemmddyyyy, String time, int recordingType, boolean hasRecording)
    {
        this.type = type;
        this.name = name;
        this.enabledTill = enabledTill;
        this.datemmdd = datemmdd;
        this.datemmddyyyy = datemmddyyyy;
        this.time = time;
        this.recordingType = recordingType;
        this.hasRecording = hasRecording;
    }

    //
    // The following methods implement the Aesop System Object interface.
    //
    public Object getProperty(String key)
    {
        // Keys are compared case-sensitively with equals, so a null key throws
        // NullPointerException. Primitive fields come back boxed; for example, a type of 3 is
        // returned as Integer 3.
        if (key.equals("type")) return new Integer(type);
        if (key.equals("name")) return name;
        if (key.equals("enabledTill")) return new Long(enabledTill);
        if (key.equals("datemmdd")) return datemmdd;
        if (key.equals("datemmddyyyy")) return datemmddyyyy;
        if (key.equals("time")) return time;
        if (key.equals("recordingType")) return new Integer(recordingType);
        // Any key not matched above, "hasRecording" included, yields null rather than an error.
        return null;
    }

    public void dump()
    {

    }

    public String getDatemmdd()
    {
        return datemmdd;
    }

    public void setDatemmdd(String datemmdd)
    {
        this.datemmdd = datemmdd;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getEnabledTill()
    {
        return enabledTill;
    }

    public void setEnabledTill(long time)
    {
        this.enabledTill = time;
    }

    public int getRecordingType()
    {
        return recordingType;
    }

    public void setRecordingType(int recordingType)
    {
        this.recordingType = recordingType;
    }

    public String getDatemmddyyyy()
    {
        return datemmddyyyy;
    }

    public void setDatemmddyyyy(String datemmddyyyy)
    {
        this.datemmddyyyy = datemmddyyyy;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    public boolean getHasRecording()
    {
        return hasRecording;
    }
    
    public void setHasRecording(boolean hasRecording)
    {
        this.hasRecording = hasRecording;
    }
}
