package com.cisco.aesop.voiceview.framework;

/**
 * Thrown by VoiceView actions to send a redirect to the given URI
 * instead of drawing a page.
 */
public class VVRedirectingURITrap extends VVRedirectingTrap 
{
	/**
	 * Here the name is a URI sent as an HTTP redirect, not a forward name.
	 */
	public VVRedirectingURITrap(String forwardName)
	{
		super(forwardName);
	}
	
}
