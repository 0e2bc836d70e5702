package com.cisco.aesop.gui.aaa;

/**
 * One accounting event of /sw/aaa/acct/cfg/events: its node name, whether it is enabled and its
 * description.
 */
public class AcctEvent
{
	private String name;
	private boolean enabled;
	private String description;

	public AcctEvent(String name, boolean enabled, String description)
	{
		this.name = name;
		this.enabled = enabled;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getDescription()
	{
		return description;
	}
}
