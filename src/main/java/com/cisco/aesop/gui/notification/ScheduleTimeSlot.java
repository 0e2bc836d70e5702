/*
 * A titled schedule row with one int per weekday, Sunday through Saturday. toString serializes all
 * eight fields as "key=value;" pairs. Setters store any int with no range check, so what the day
 * values mean is left to the caller.
 */
package com.cisco.aesop.gui.notification;

public class ScheduleTimeSlot
{
    private String m_title;
    private int m_sunday;
    private int m_monday;
    private int m_tuesday;
    private int m_wednesday;
    private int m_thursday;
    private int m_friday;
    private int m_saturday;
    
    /**
     * Defaults are explicit: the title is "" rather than null and every day is 0. toString
     * therefore prints "Title=;" until a title is set, and prints "null" only after
     * setTitle(null).
     */
    public ScheduleTimeSlot()
    {
        m_title     = "";
        m_sunday    = 0;
        m_monday    = 0;
        m_tuesday   = 0;
        m_wednesday = 0;
        m_thursday  = 0;
        m_friday    = 0;
        m_saturday  = 0;
    }
    
    public String getTitle()
    {
        return m_title;
    }
    
    public void setTitle(String title)
    {
        m_title = title;
    }
    
    public int getSunday()
    {
        return m_sunday;
    }
    
    public void setSunday(int sunday)
    {
        m_sunday = sunday;
    }
    
    public int getMonday()
    {
        return m_monday;
    }
    
    public void setMonday(int monday)
    {
        m_monday = monday;
    }

    public int getTuesday()
    {
        return m_tuesday;
    }
    
    public void setTuesday(int tuesday)
    {
        m_tuesday = tuesday;
    }
    
    public int getWednesday()
    {
        return m_wednesday;
    }
    
    public void setWednesday(int wednesday)
    {
        m_wednesday = wednesday;
    }
    
    public int getThursday()
    {
        return m_thursday;
    }
    
    public void setThursday(int thursday)
    {
        m_thursday = thursday;
    }

    public int getFriday()
    {
        return m_friday;
    }
    
    public void setFriday(int friday)
    {
        m_friday = friday;
    }

    public int getSaturday()
    {
        return m_saturday;
    }
    
    public void setSaturday(int saturday)
    {
        m_saturday = saturday;
    }
    
    /**
     * For title "Morning" with Monday=1 and the other days 0, the result is
     * "Title=Morning;Sunday=0;Monday=1;Tuesday=0;Wednesday=0;Thursday=0;Friday=0;Saturday=0;".
     * Every pair, including the last, ends with ";". The title is inserted as-is, so any ";" or
     * "=" inside it appears unchanged in the output.
     */
    public String toString()
    {
        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append("Title=" + getTitle() + ";");
        resultBuffer.append("Sunday=" + getSunday() + ";");
        resultBuffer.append("Monday=" + getMonday() + ";");
        resultBuffer.append("Tuesday=" + getTuesday() + ";");
        resultBuffer.append("Wednesday=" + getWednesday() + ";");
        resultBuffer.append("Thursday=" + getThursday() + ";");
        resultBuffer.append("Friday=" + getFriday() + ";");
        resultBuffer.append("Saturday=" + getSaturday() + ";");
        
        return resultBuffer.toString();
    }
}
