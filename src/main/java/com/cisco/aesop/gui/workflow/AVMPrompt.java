/*
 * Holds a prompt's name, byte length, derived duration in seconds and modification date, both as
 * text and parsed, with getProperty exposing them by name for display.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AVMPrompt implements AesopSystemObject
{
    private String promptName;
    private int length; // in bytes
    private float lengthInSecs;
    private String date;
    private Date _date;
    
    public AVMPrompt()
    {
    }

    public String getPromptName()
    {
        return promptName;
    }

    public void setPromptName(String promptName)
    {
        this.promptName = promptName;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
        // Assumes 8000 bytes per second, so 16000 bytes gives 2.0 seconds; calling setLengthInSecs
        // alone does not change the length.
        setLengthInSecs(length/8000f);
    }

    public float getLengthInSecs()
    {
        return lengthInSecs;
    }

    public void setLengthInSecs(float lengthInSecs)
    {
        this.lengthInSecs = lengthInSecs;
    }

    public String getDate()
    {
        return date;
    }

    public Date getDateObj()
    {
        return _date;
    }

    public void setDate(String date)
    {
        this.date = date;
        // Expects text in the Date.toString layout under the default locale; if parsing fails it
        // returns null, so getDateObj is null while getDate still returns the raw text.
        _date = (new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")).parse(date, new ParsePosition(0));
    }

	public Object getProperty(String aName)
	{
		if(aName.equalsIgnoreCase("promptName"))
			return this.getPromptName();
		else if(aName.equalsIgnoreCase("date"))
			return this.getDate();
		else if(aName.equalsIgnoreCase("dateObj"))
			return this.getDateObj();
		else if(aName.equalsIgnoreCase("lengthInSecs"))
			return new Float(this.getLengthInSecs());
		else if(aName.equalsIgnoreCase("length"))
			return new Integer(this.getLength());
		return null;
	}

    public void dump() { }
}
