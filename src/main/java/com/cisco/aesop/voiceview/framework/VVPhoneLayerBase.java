package com.cisco.aesop.voiceview.framework;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;

/**
 * Base class for phone layers.  Phone layers hold the phone type and the
 * messaging resources for the VoiceView system and draw the page to return.
 */
public abstract class VVPhoneLayerBase 
{
	protected VVMessageResources messages;
	protected int phoneType;
	
	protected VVPhoneLayerBase(int phoneType, VVMessageResources msg)
	{
		this.messages = msg;
		this.phoneType = phoneType;
	}

	
	/**
	 * The returned object's name selects the Struts forward and the request attribute "PageInput"
	 * plus that name.
	 */
	public abstract CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request, HttpServletResponse response);
	
}
