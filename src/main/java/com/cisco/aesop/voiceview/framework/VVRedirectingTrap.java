package com.cisco.aesop.voiceview.framework;

/**
 * Thrown by VoiceView actions to redirect to the named Struts forward
 * instead of drawing a page.
 */
public class VVRedirectingTrap extends Throwable 
{
	private String forwardName;

	/**
	 * Extends Throwable, so catch (Exception) blocks never intercept it.
	 */
	public VVRedirectingTrap(String forwardName)
	{
		super();
		this.forwardName = forwardName;
	}

	public String getForwardName()
	{
		return forwardName;
	}
}
