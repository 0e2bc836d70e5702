package com.cisco.aesop.voiceview.framework;

import com.cisco.aesop.voiceview.core.SysdbUtils;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.framework.providers.ConfigurationProvider;
import com.cisco.aesop.voiceview.framework.providers.VMSSLogoutProvider;

import javax.servlet.http.HttpServlet;

/**
 * Listener for this servlet's lifetime.  Performs VoiceView engine execution
 * startup and shutdown
 */
public class ApplicationInitServlet extends HttpServlet
{
	/**
	 * Static so destroy can reach the provider that init created. Stays null when VoiceView is
	 * disabled or its constructor throws.
	 */
	private static ConfigurationProvider amProvider;
	private static VMSSLogoutProvider vmProvider;
	
	public void init()
	{
		Trace.log_str(Trace.ENT_CONTROLLER, 2, 0, "Start - VoiceView engine startup");
		
		if (SysdbUtils.isVoiceviewEnable() == false)
		{
			Trace.log_str(Trace.ENT_CONTROLLER, 2, 0, "VoiceView disabled on this platform");
		}
		else
		{
			// instantiate config provider
			try
			{
				// Each provider starts in its own try, so a failure of the first still starts the
				// logout listener. Failures are only logged and init itself never throws.
				amProvider = new ConfigurationProvider();
			}
			catch (VVException ve)
			{
				Trace.log_str(Trace.ENT_CONTROLLER, 2, 0, "FATAL ERROR while starting up the configuration provider. " + ve.getMessage());
			}
	
			// start provider for vmss events
			try
			{
				vmProvider = new VMSSLogoutProvider();
			}
			catch (VVException ve)
			{
				Trace.log_str(Trace.ENT_CONTROLLER, 2, 0, "FATAL ERROR while starting up the logout listener provider. " + ve.getMessage());
			}

			Trace.log_str(Trace.ENT_CONTROLLER, 2, 0, "Maximum number of sessions: " + SessionProperties.MAX_USERS);
			// TIMEOUT can still print -1 here, since only the first valueBound reads it.
			Trace.log_str(Trace.ENT_CONTROLLER, 2, 0, "Session Timeout: " + SessionProperties.TIMEOUT);
		}

		Trace.log_str(Trace.ENT_CONTROLLER, 2, 0, "End   - VoiceView engine startup");
	}


    /**
     * Destroy method for this servlet. Triggers shutdown procedure for VoiceView engine.
     */
	public void destroy()
	{
		Trace.log_str(Trace.ENT_CONTROLLER, 2, 0, "Start - VoiceView engine shutdown");

		// The provider is absent when VoiceView is disabled or failed to start
		if (amProvider != null)
			amProvider.shutdown();
		if (vmProvider != null)
			vmProvider.shutdown();
		
		Trace.log_str(Trace.ENT_CONTROLLER, 2, 0, "End   - VoiceView engine shutdown");		
	}

}
