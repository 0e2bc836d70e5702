package com.cisco.aesop.gui.cme;

import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.util.TimerTask;

/**
 *  Timer task that refreshes the router configuration
 */
public class RefreshTask extends TimerTask {
	
	/**
	 * Logs in to the configured call agent and reloads its configuration.
	 */
	public void run() {
		// Each run opens and logs in a fresh connection. Only LoginException is caught, and the
		// fetched configuration is not kept here.
		try {
			ITSConnection con = new ITSConnection(SystemPreferences.getCAHostname(), 
												SystemPreferences.getCAUsername(), 
												SystemPreferences.getCAPassword(), 
												"", "");
			con.login();
			con.getConfig( true );
		} catch( LoginException e ) {
			Trace.log_str(Trace.prxy_ref, Trace.A_XURL,Trace.T_URL,"RefreshTask "+e.getMessage() );
		}
	}
}
