package com.cisco.aesop.gui.ccm.framework;

import com.cisco.aesop.vmgui.common.AVMException;

import org.apache.struts.action.ActionForm;

/**
 * Form bean for the CUCM page. It implements Cloneable so saveForm can keep the loaded values in
 * oldForm for change detection.
 */
public class MAICAGForm extends ActionForm implements Cloneable
{
	/** maic fields */
	private String userId;
	private String password;
	/**
	 * Starts as "" rather than null because the action calls equals on it for every request. The
	 * other strings start as null.
	 */
	private String submitType = "";
	private String hostname;
	private String passwordCheck;
	private String jtapiuser;
	private String jtapipass;
	private String secondaryHost;
	private String sipprovider;
	private String tertiaryHost;

	private MAICAGForm oldForm;
	private boolean showRebootLink;

	/**
	 * Save the existing data. We use clone for retaining the old values. The clone
	 * performs a shallow copy for that is more than enough.
	 * @throws AVMException
	 */
	public void saveForm() throws AVMException
	{
		try
		{
			// Object.clone copies fields shallowly. The snapshot's own oldForm is cleared, so
			// earlier snapshots do not stay reachable. Since the class
			// implements Cloneable, the catch below is not reached.
			MAICAGForm snapshot = (MAICAGForm) this.clone();
			snapshot.oldForm = null;
			oldForm = snapshot;
		}
		catch (CloneNotSupportedException ex)
		{
			// This is not supposed to happen
			throw new AVMException(ex.getMessage());
		}
	}


	//*************************************************************************
	// SET/GET Methods (properties)
	//*************************************************************************

	/**
	 * property: userId
	 */
	public String getUserid()
	{
		return this.userId;
	}
	public void setUserid(String userId)
	{
		this.userId = userId;
	}

	/**
	 * property: password
	 */
	public String getPassword()
	{
		return this.password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Gets the javascript state
	 *
	 * @return a value of javascript state.
	 */
	public String getSubmitType()
	{
		return this.submitType;
	}

	/**
	 * Sets the javascript state.
	 *
	 * @param value state of javascript.
	 */
	public void setSubmitType(String value)
	{
		this.submitType = value;
	}

	/**
	 * property: hostname
	 */
	public String getHostname()
	{
		return this.hostname;
	}
	public void setHostname(String hostname)
	{
		this.hostname = hostname;
	}

	/**
	 * property: passwordCheck
	 */
	public String getPasswordCheck()
	{
		return this.passwordCheck;
	}
	public void setPasswordCheck(String passwordCheck)
	{
		this.passwordCheck = passwordCheck;
	}

	/**
	 * property: jtapiuser
	 */
	public String getJtapiuser()
	{
		return this.jtapiuser;
	}
	public void setJtapiuser(String jtapiuser)
	{
		this.jtapiuser = jtapiuser;
	}

	/**
	 * property: jtapipass
	 */
	public String getJtapipass()
	{
		return this.jtapipass;
	}
	public void setJtapipass(String jtapipass)
	{
		this.jtapipass = jtapipass;
	}

	/**
	 * property: secondaryHost
	 */
	public String getSecondaryHost()
	{
		return this.secondaryHost;
	}
	public void setSecondaryHost(String secondaryHost)
	{
		this.secondaryHost = secondaryHost;
	}

	/**
	 * property: sipprovider
	 */
	public String getSipprovider()
	{
		return this.sipprovider;
	}
	public void setSipprovider(String sipprovider)
	{
		this.sipprovider = sipprovider;
	}

	/**
	 * property: tertiaryHost
	 */
	public String getTertiaryHost()
	{
		return this.tertiaryHost;
	}
	public void setTertiaryHost(String tertiaryHost)
	{
		this.tertiaryHost = tertiaryHost;
	}

	/**
	 * property: oldForm
	 */
	public MAICAGForm getOldForm()
	{
		// Null until saveForm runs. The action changes fields on the returned object directly.
		return this.oldForm;
	}

	public boolean isShowRebootLink()
	{
		return showRebootLink;
	}

	public void setShowRebootLink(boolean showRebootLink)
	{
		this.showRebootLink = showRebootLink;
	}
}
