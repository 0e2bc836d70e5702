package com.cisco.aesop.voiceview.framework;

import com.cisco.aesop.voiceview.core.PlayerEventListener;
import com.cisco.aesop.voiceview.core.Trace;

/**
 * Receives notifications when a stream is played, paused or closed, and uses them
 * to adjust the inactivity timeout of the session.
 *
 * <br>While a stream plays or is paused, the timeout is extended; when the stream
 * closes, the normal inactive timeout is restored.
 */
public class SessionPlayerEventListener implements PlayerEventListener
{
	private SessionProperties sp;
	private int			timeoutInactive;
	private int			timeoutActive;
	
	/**
	 * Play and pause use the sum: inactive 300 plus extension 600 gives 900.
	 */
	public SessionPlayerEventListener(SessionProperties sp, int _TimeoutInactive, int _TimeoutExtension)
	{
		this.sp = sp;
		timeoutActive = _TimeoutInactive+_TimeoutExtension;
		timeoutInactive = _TimeoutInactive;
	}


	/**
	 * Restores the inactive value both in SessionProperties and on the HttpSession itself.
	 */
	public void onCloseStream()
	{
		Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "sp.setMaxInactiveInterval "+timeoutInactive);
		sp.setMaxInactiveInterval(timeoutInactive);
		sp.getSession().setMaxInactiveInterval(timeoutInactive);
	}

	public void onPauseStream()
	{
		Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "sp.setMaxInactiveInterval "+timeoutActive);
		sp.setMaxInactiveInterval(timeoutActive);
		sp.getSession().setMaxInactiveInterval(timeoutActive);
	}

	/**
	 * Play and pause both put the extended value on the stored copy and on the HttpSession itself.
	 */
	public void onPlayStream()
	{
		Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "sp.setMaxInactiveInterval "+timeoutActive);
		sp.setMaxInactiveInterval(timeoutActive);
		sp.getSession().setMaxInactiveInterval(timeoutActive);
	}

}
