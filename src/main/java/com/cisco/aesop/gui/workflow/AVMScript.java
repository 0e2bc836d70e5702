/*
 * Holds a script's metadata: its name, description, length, access, creation type, privilege
 * values, and creation and last-modified dates kept both as raw text and as parsed Date objects.
 * getProperty exposes the name, the dates and the length by name, and getIsSystem and getCorrupt
 * derive flags from the stored access value and length.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AVMScript implements AesopSystemObject
{
    private String createDate;
    private Date _createDate;
    private String lastModifiedDate;
    private Date _lastModifiedDate;
    private String scriptName;
    private String desciption;
    private int length;
    private int aeAccess;
    private int creationType;
    private int privilege;
    private String privilegeDisplay;
    
    public AVMScript()
    {
    }

    public String getCreateDate()
    {
        return createDate;
    }

    public Date getCreateDateObj()
    {
        return _createDate;
    }

    public void setCreateDate(String createDate)
    {
        this.createDate = createDate;
        // Parsed with the Date.toString layout; text in another form leaves the Date null while
        // the raw string is still kept.
        _createDate = (new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")).parse(createDate, new ParsePosition(0));
    }

    public String getLastModifiedDate()
    {
        return lastModifiedDate;
    }

    public Date getLastModifiedDateObj()
    {
        return _lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate)
    {
        this.lastModifiedDate = lastModifiedDate;
        // Parsed the same way as the creation date, so getLastModifiedDateObj is null whenever the
        // text does not match that layout.
        _lastModifiedDate = (new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy")).parse(lastModifiedDate, new ParsePosition(0));
    }

    public String getScriptName()
    {
        return scriptName;
    }

    public void setScriptName(String scriptName)
    {
        this.scriptName = scriptName;
    }
    
    public String getDesciption()
	{
		return desciption;
	}
	
	public void setDesciption(String desciption)
	{
		this.desciption = desciption;
	}
    
    public void setAeAccess(int access)
    {
        aeAccess = access;
    }
    
    /**
     * Returns 1 when the access value is 0 and 0 otherwise; the access value itself has no getter.
     */
    public int getIsSystem()
    {
        return aeAccess == 0 ? 1 : 0;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

	/**
	 * Other names, including the description and privilege fields, return null.
	 */
	public Object getProperty(String aName)
	{
		if(aName.equalsIgnoreCase("scriptName"))
			return this.getScriptName();
		else if(aName.equalsIgnoreCase("createDate"))
			return this.getCreateDate();
		else if(aName.equalsIgnoreCase("lastModifiedDate"))
			return this.getLastModifiedDate();
		else if(aName.equalsIgnoreCase("createDateObj"))
			return this.getCreateDateObj();
		else if(aName.equalsIgnoreCase("lastModifiedDateObj"))
			return this.getLastModifiedDateObj();
		else if(aName.equalsIgnoreCase("length"))
			return new Integer(this.getLength());
		return null;
	}

    public void dump() { }

    public boolean getCorrupt()
    {
        // Also true before setLength is called, since the length starts at 0.
        return length == 0;
    }
    
    public int getCreationType()
    {
		return(creationType);
	}
	public void setCreationType(int creationType)
	{
		this.creationType = creationType;
	}
	public int getPrivilege()
	{
		return(privilege);
	}
	public void setPrivilege(int privilege)
	{
		this.privilege = privilege;
	}
	/**
	 * Stored separately from privilege and not derived from it, so the two are set independently.
	 */
	public String getPrivilegeDisplay()
	{
		return(privilegeDisplay);
	}
	public void setPrivilegeDisplay(String privilegeDisplay)
	{
		this.privilegeDisplay = privilegeDisplay;
	}
}
