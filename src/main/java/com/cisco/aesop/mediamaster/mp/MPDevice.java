package com.cisco.aesop.mediamaster.mp;

import com.cisco.aesop.mediamaster.event.MediaMasterListener;
import com.cisco.aesop.mediamaster.mp.utility.CapabilityHelper;
import com.cisco.aesop.mediamaster.ui.UIController;

/**
 * A device is itself an MPController. It keeps a supported mask and an enabled mask, both cleared
 * to 0 on construction.
 */
public abstract class MPDevice extends MPController
  implements MPDeviceIFC
{
	// Device Capabilities
	// ===================
	protected int capabilitySupport;
	protected int capabilityEnabled;

	protected MPController mpController;


	// Constructor
	// ===========
	public MPDevice( UIController uiController )
	{
		// Chain constructor
		super( uiController );

		// Initialise the device capabilities settings
		initCapabilityExtension();

		// Assign the Media Player controller
		this.mpController = null;
	}
	
	/**
	 * Constructor with a parameter to provide the owner MPController for the new MPDevice
	 * 
	 * @param uiController
	 * @param mpController
	 */
	public MPDevice( UIController uiController, MPController mpController )
	{
		// Chain constructor
		super( uiController );

		// Initialise the device capabilities settings
		initCapabilityExtension();

		// Assign the Media Player controller
		this.mpController = mpController;

		// Register the controller
		if( mpController != null )
		{
			// This runs after the chained constructor has registered uiController, so registration
			// can swap that listener for mpController.
			registerMPController( uiController, mpController );
		}
	}

	/**
	 * Simple Capabilities builder
	 */
	protected void initCapabilityExtension()
	{
		this.capabilitySupport = 0;
		this.capabilityEnabled = 0;
	}
	
	/**
	 * Default registration mechanism for players
	 * 
	 * @param uiController
	 * @param mpController
	 */
	protected void registerMPController( UIController uiController, MPController mpController )
	{
		if( mpController == null )
		{
			_log.info( getClass().getName() + "::<init()> - Not a suitable MP Controller: -none-" );
		}
		else if( mpController instanceof MediaMasterListener )
		{
			// First attempt to add the new listener...
			boolean status = this.addMediaMasterListener( mpController );

			// NOTE: If successful, remove the UIController.
			if( status == true )
			{
				// The UIController is removed only after mpController was added. A failed add
				// therefore leaves the device still reporting to the UIController.
				this.removeMediaMasterListener( uiController );
			}
			else
			{
				_log.warn( getClass().getName() + "::<init()> - Failed to add MP Controller listener" );
			}
		}
		else
		{
			_log.warn( getClass().getName() + "::<init()> - Not a suitable MP Controller: " +
					mpController.getClass().getName() );
		}
	}

	// MPCapabilityIFC Interface Method(s)
	// ===================================
	public int getEnabledCapabilities()
	{
		return this.capabilityEnabled;
	}

	public int getSupportedCapabilities()
	{
		return this.capabilitySupport;
	}

	public boolean isCapabilitySupported( int capabilityMask )
	{
		return CapabilityHelper.checkExactMask( this.capabilitySupport, capabilityMask );
	}

	/**
	 * A capability counts as enabled only if it is also supported. Bits set in capabilityEnabled
	 * alone report false.
	 */
	public boolean isCapabilityEnabled( int capabilityMask )
	{
		boolean rc = false;

		// If the capability is supported, check if it is enabled.
		if( this.isCapabilitySupported( capabilityMask ) == true )
		{
			rc = CapabilityHelper.checkExactMask( this.capabilityEnabled, capabilityMask );
		}

		return rc;
	}


	/**
	 * Enabling does not require support, so this can return true while isCapabilityEnabled still
	 * returns false.
	 */
	public boolean setEnabledCapability( int capabilityMask )
	{
		// Set the enabled value
		this.capabilityEnabled = CapabilityHelper.setExactMask( this.capabilityEnabled, capabilityMask );

		// Pass back the results of the set for verification if required
		return CapabilityHelper.checkExactMask( this.capabilityEnabled, capabilityMask );
	}

	public boolean setSupportedCapability( int capabilityMask )
	{
		// Set the supported value
		this.capabilitySupport = CapabilityHelper.setExactMask( this.capabilitySupport, capabilityMask );

		// Pass back the results of the set for verification if required
		return isCapabilitySupported( capabilityMask );
	}


	/**
	 * Returns true when the mask no longer fully matches the enabled bits after clearing.
	 */
	public boolean unsetEnabledCapability( int capabilityMask )
	{
		// Unset the enabled value
		this.capabilityEnabled = CapabilityHelper.unsetExactMask( this.capabilityEnabled, capabilityMask );

		// Pass back the results of the unset for verification if required
		return !CapabilityHelper.checkExactMask( this.capabilityEnabled, capabilityMask );
	}

	public boolean unsetSupportedCapability( int capabilityMask )
	{
		// Unset the supported value
		this.capabilitySupport = CapabilityHelper.unsetExactMask( this.capabilitySupport, capabilityMask );

		// Pass back the results of the unset for verification if required
		return !isCapabilitySupported( capabilityMask );
	}

}
