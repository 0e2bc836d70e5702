package com.cisco.aesop.mediamaster.mp;

import com.cisco.aesop.mediamaster.MMApplet;
import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.ums.UMSController;

/**
 * Builds a complete MPManager and links the controller and UMS controller to it in both
 * directions.
 */
public class MPFactory
{
	// Utility
	// =======
	public static final MMLog _log = MMLog.Factory.getInstance();


	// Factory Method(s)
	// =================
	public static MPManager createMPManager( String uiType, MMApplet mmApplet )
	{
		if( _log.isInfoEnabled() )
		{
			_log.info( MPFactory.class.getName() + ".createMPManager() - in - UIType: " +
					uiType + ", mmApplet: " + ((mmApplet == null) ? "null" : "Present") );
		}

		// Pre-parameter Verification and Adjustments
		// ==========================================
		if( (uiType == null) || (uiType.trim().length() <= 0) )
		{
			// This applies the same default as MPController.createMPController, so the error log
			// below names the type actually tried.
			uiType =  "recorder";
		}

		// Create the MediaMaster Player Controller
		// ========================================
		MPController mpController = MPController.createMPController( uiType );
		if( mpController == null )
		{
			// Failed to create the controller of UI Type
			_log.error( MPFactory.class.getName() + ".createMPManager() - out - UI Type: " +
					uiType + ", is not supported." );
			// For an unsupported type, nothing else is built: there is no manager and no UMS
			// controller.
			return null;
		}

		// Create the UMS Controller
		// =========================
		UMSController umsController = new UMSController();

		// Assemble all of the instances into a MPManager Instance for return...
		// =====================================================================
		// Create the MPManager
		MPManager rc = new MPManager( mmApplet );

		// Assign the active components to the container
		rc.setMPController( mpController );
		// The manager takes the controller before the UMS controller, so setUMSController also
		// pushes the UMS controller into the controller.
		rc.setUMSController( umsController );

		// Reverse linkage back to the container
		umsController.setMPManager( rc );
		// The back-link runs last, once the manager already holds the UMS controller; setMPManager
		// copies the manager's UMS controller into the controller again.
		mpController.setMPManager( rc );


		if( _log.isInfoEnabled() )
		{
			_log.info( MPFactory.class.getName() + ".createMPManager() - out - UIType: " +
					uiType + ", mmApplet: " + ((mmApplet == null) ? "null" : "Present") );
		}

		return rc;
	}

}
