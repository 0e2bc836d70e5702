/*
 * Binds a Struts MessageResources to one fixed locale, so callers look up messages by key, with up
 * to three substitution arguments, without passing the locale each time.
 */
package com.cisco.aesop.voiceview.framework;

import java.util.Locale;

import org.apache.struts.util.MessageResources;

public class VVMessageResources 
{
	private Locale locale;
	private MessageResources messages;
	
	public VVMessageResources(MessageResources mr, Locale locale)
	{
		// Constructed global message resources class and locale 
		this.messages = mr;
		this.locale = locale;
		
	}
	
	public Locale getLocale() { return locale; }
	/**
	 * Missing keys are handled entirely by the wrapped MessageResources.
	 */
	public String getMessage(String key) { return messages.getMessage(locale, key); }
	public String getMessage(String key, Object arg1) { return messages.getMessage(locale, key, arg1); }
	public String getMessage(String key, Object arg1, Object arg2) { return messages.getMessage(locale, key, arg1, arg2);	}
	public String getMessage(String key, Object arg1, Object arg2, String arg3) 
	{
		return messages.getMessage(locale, key, arg1, arg2, arg3);
	}
	
}
