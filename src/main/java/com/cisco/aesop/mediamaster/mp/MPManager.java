package com.cisco.aesop.mediamaster.mp;

import com.cisco.aesop.mediamaster.MMApplet;
import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.ui.UIManager;
import com.cisco.aesop.mediamaster.ums.UMSController;

/**
 * Control Root Class for:
 * 		- Update and Initialize MPController
 * 		- Update and Initialize UMSController
 * 		- Update and Initialize UIManager
 * 		- Acts as Root for Applet Control
 *
 */
public class MPManager {

	// Utility
	// =======
	public static final MMLog _log = MMLog.Factory.getInstance();


	// State Data
	// ==========
	protected MMApplet mmApplet;
	protected UIManager uiManager;
	protected MPController mpController;
	protected UMSController umsController;


	// Constructor(s)
	// ==============
	public MPManager() {

		// Chain constructor
		this( (MMApplet) null );
	}


	/**
	 * The applet may be null here; setApplet can still fill it in once later.
	 */
	public MPManager( MMApplet mmApplet ) {

		super();

		this.mmApplet = mmApplet;
		this.uiManager = null;
		this.mpController = null;
		this.umsController = null;
	}


	// Aggregation Interface(s)
	// ========================
	public MMApplet getApplet() {
		return this.mmApplet;
	}

	public MPController getMPController() {
		return this.mpController;
	}

	public UMSController getUMSController() {
		return this.umsController;
	}

	public UIManager getUIManager() {
		return this.uiManager;
	}


	/**
	 * Sets the applet instance associated with this manager.  This operation can only be
	 * 	performed once.  Once set, no further adjustments to the setting are allowed.  The
	 * 	operation ignores any further attempts.
	 * @param mmApplet The applet instance to associate with the manager.
	 */
	public void setApplet( MMApplet mmApplet ) {

		// Only set the value if the current applet instance is not already set.
		if (this.mmApplet != null) return;

		// Do not allow clearing of the association once it has been set...
		if( mmApplet == null ) return;

		// Set-once: the first non-null applet wins, and null neither clears nor sets it.
		this.mmApplet = mmApplet;
	}


	/**
	 * Sets the MPController instance associated with this manager.  This operation can only be
	 * 	performed once.  Once set, no further adjustments to the MPController are allowed.  Calling
	 * 	this method again only results in a INFO entry and the MPController instance remains as
	 * 	initially assigned.
	 * @param mpController The MPController Instance to associate with the manager.
	 */
	public void setMPController( MPController mpController ) {

		// Set-once: later calls are only logged, and a null argument is rejected with a warning.
		if( this.mpController != null )
		{
			// If the mpController has already been set the do not alter the value
			_log.info( this.getClass().getName() + ".setMPController() - MP Controller is already set" );
		}
		else if( mpController == null )
		{
			_log.warn( this.getClass().getName() + ".setMPController() - Missing new MP Controller instance" );
		}
		else
		{
			this.mpController = mpController;
		}
	}


	/**
	 * Sets the UMSController instance associated with this manager.  This operation can only be
	 * 	performed once.  Once set, no further adjustments to the UMSController are allowed.  Calling
	 * 	this method again only results in a INFO entry and the UMSController instance remains as
	 * 	initially assigned.
	 * @param umsController The UMSController Instance to associate with the manager.
	 */
	public void setUMSController( UMSController umsController ) {

		// If the umsController has already been set the do not alter the value
		if( this.umsController != null )
		{
			_log.info( this.getClass().getName() + ".setUMSController() - UMS is already set" );
		}
		else if( umsController == null )
		{
			_log.warn( this.getClass().getName() + ".setUMSController() - Missing new UMS instance" );
		}
		else
		{
			this.umsController = umsController;

			// If an mpController has already been defined then assign the controller to the MPController as well...
			if( this.mpController != null)
			{
				// The UMS controller reaches the MPController only if that controller was set
				// first. A controller set afterwards does not receive it from here.
				this.mpController.setUMSController( umsController );
			}
		}
	}


	/**
	 * Sets the UIManager instance associated with this manager.  This operation can only be
	 * 	performed once.  Once set, no further adjustments to the UIManager are allowed.  Calling
	 * 	this method again only results in a INFO entry and the UIManager instance remains as
	 * 	initially assigned.
	 * @param uiManager The UIManager Instance to associate with the manager.
	 */
	public void setUIManager( UIManager uiManager ) {

		// If the uiManager has already been set the do not alter the value
		if( this.uiManager != null )
		{
			_log.info( this.getClass().getName() + ".setUIManager() - UI Panel is already set" );
		}
		else if( uiManager == null )
		{
			_log.warn( this.getClass().getName() + ".setUIManager() - Missing new UI Panel instance" );
		}
		else
		{
			this.uiManager = uiManager;
			
			// After the uiManager has been assigned, the mpManager should also be assigned to
			// the uiManager if it doesn't already contain the reference.
			if ( uiManager.getMPManager() == null )
			{
				// The back-link is set only when empty, so a UIManager already bound to another
				// manager keeps that binding.
				uiManager.setMPManager( this );
			}
		}
	}

}
