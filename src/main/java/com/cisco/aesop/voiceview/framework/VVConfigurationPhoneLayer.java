/*
 * Draws the notice shown while configuration pages are disabled: a text page with a title, body
 * text and a single Home softkey leading to the session's home URL. Instances come only through
 * createPhoneLayer, because the constructor is private.
 */
package com.cisco.aesop.voiceview.framework;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneSoftKey;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneText;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;

/**
 * Phone Layer for Configuration menu
 * 
 * Returns a 'Sorry for the service disruption' page if the configuration 
 * menu is disabled
 * 
 */
public class VVConfigurationPhoneLayer extends VVPhoneLayerBase 
{
	public static VVConfigurationPhoneLayer createPhoneLayer(int phoneType, VVMessageResources msg)
	{
		return new VVConfigurationPhoneLayer(phoneType, msg);
	}
	
	private VVConfigurationPhoneLayer(int phoneType, VVMessageResources msg)
	{
		super(phoneType, msg);
	}
	
	public CiscoIPPhoneObject drawPage(ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		// Get the session information
		HttpSession currentSession = request.getSession();
		// The session must already hold SessionProperties under KEY, since its home URL is read
		// for the softkey below.
		SessionProperties sp = (SessionProperties)currentSession.getAttribute(SessionProperties.KEY);
	
		// Build the page
		CiscoIPPhoneText phoneText = new CiscoIPPhoneText();
		ArrayList items=new ArrayList();
		
		// Title and body come from the layer's message resources, so they follow that locale.
		phoneText.setTitle(messages.getMessage("offline.title"));
		phoneText.setPrompt("");
		phoneText.setText(messages.getMessage("offline.text2"));
		
		// Home
		CiscoIPPhoneSoftKey softKey = new CiscoIPPhoneSoftKey();
		softKey.setName(messages.getMessage("softkey.home"));
		softKey.setUrl(sp.getUrlHome());
		softKey.setPosition(3);
		items.add(softKey);
		
		phoneText.setSoftkeys(items);
		return phoneText;
	}
}
