package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

/**
 * Class containing data for the control panel.
 */
public class ControlPanelForm extends ObjectListForm 
{
	/**
	 * Both flags are false until set.
	 */
	private boolean allowSave;
	private boolean allowReload;
	
	/**
	 * Returns the allowSave attribute.
	 */
	public boolean getAllowSave()
	{
	    return allowSave;
	}

	/**
	 * Sets the value of allowSave attribute.
	 */
	public void setAllowSave(boolean allow)
	{
	    allowSave = allow;
	}
   
	/**
	 * Returns the allowReload attribute.
	 */
	public boolean getAllowReload()
	{
	    return allowReload;
	}

	/**
	 * Sets the value of allowReload attribute.
	 */
	public void setAllowReload(boolean allow)
	{
	    allowReload = allow;
	}
}
