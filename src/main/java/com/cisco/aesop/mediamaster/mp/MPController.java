/*
 * Abstract base for media-player controllers that is both a listener list and a listener, so
 * events fired by a device reach it and are relayed to the registered UIController. UI requests
 * arrive through the *UIRequest methods, which here only log or are left abstract. A controller is
 * built with an optional MPManager, from which it takes its UMSController, and can be bound to one
 * later through init or setMPManager. Mode, device and operational status start as unknown,
 * neutral and unknown, and this class only reads them through the query methods. The static
 * factory maps a UI type string to a configured RecorderMPController, and mediaMasterReport fires
 * a report event to the listeners and reduces their answers to one int.
 */
package com.cisco.aesop.mediamaster.mp;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.event.MediaMasterListener;
import com.cisco.aesop.mediamaster.event.MediaMasterListenerList;
import com.cisco.aesop.mediamaster.localization.MediaMasterResourceBundle;
import com.cisco.aesop.mediamaster.mp.controllers.RecorderMPController;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.UIDevice;
import com.cisco.aesop.mediamaster.ums.UMSController;

import java.io.File;

public abstract class MPController
	extends MediaMasterListenerList
	implements MediaMasterListener
{
	// Utility
	// =======
	public static final MMLog _log = MMLog.Factory.getInstance();

	// Class State Data
	// ================
	protected MPManager mpManager;
	/**
	 * Also held in this listener list by setUIController, and the target of the MP events this
	 * class forwards upward.
	 */
	protected UIController uiController;
	/**
	 * Taken from the manager by constructInit(MPManager) or set directly, and overwritten again
	 * whenever a non-null manager is bound.
	 */
	protected UMSController umsController;
	/**
	 * Written only by createMPController, so it stays null for controllers constructed directly.
	 */
	protected String uiTypeId;

	// Media Mode State Data
	// =====================
	public static final String MEDIA_MODE_NEUTRAL  = "neutral";
	public static final String MEDIA_MODE_RECORDER = "recorder";
	public static final String MEDIA_MODE_RENDERER = "renderer";
	public static final String MEDIA_MODE_UNKNOWN  = "unknown";
	protected Integer mediaModeLock;
	/**
	 * One of the MEDIA_MODE_* strings; this class assigns it only in the constructor, so the
	 * isMediaMode* queries here see MEDIA_MODE_UNKNOWN unless a subclass changes it.
	 */
	protected String mediaMode;

	// Media Device State Data
	// =======================
	public static final String MEDIA_DEVICE_NEUTRAL = "neutral";
	public static final String MEDIA_DEVICE_LOCAL   = "local";
	public static final String MEDIA_DEVICE_TRAP    = "phone";
	protected Integer mediaDeviceLock;
	/**
	 * Starts as MEDIA_DEVICE_NEUTRAL and is matched by string content in the isMediaDevice*
	 * queries.
	 */
	protected String mediaDevice;

	// Media Operational Status
	// ========================
	public static final int MEDIA_OP_STATUS_UNKNOWN = 0;
	public static final int MEDIA_OP_STATUS_ACTIVE  = 1;
	public static final int MEDIA_OP_STATUS_PAUSED  = 2;
	public static final int MEDIA_OP_STATUS_STOPPED = 3;
	public static final int MEDIA_OP_STATUS_DONE    = 4;

	protected Integer mediaStatusLock;
	/**
	 * Holds one of the MEDIA_OP_STATUS_* values, 0 to 4, is returned by getStatus and starts at
	 * MEDIA_OP_STATUS_UNKNOWN.
	 */
	protected int mediaOpStatus;

	// IDs Extension
	public static final int LOCK_ID_MEDIA_MODE   = 1000;
	public static final int LOCK_ID_MEDIA_DEVICE = 2000;
	public static final int LOCK_ID_MEDIA_STATUS = 3000;

	// Resource Bundle
	// ===============
	protected MediaMasterResourceBundle resources;


	// Constructor(s)
	// ==============
	public MPController()
	{
		// Same as passing a null manager: no UMSController is fetched, and one can be bound later
		// with init or setMPManager.
		this( (MPManager) null );
	}

	public MPController( MPManager mpManager )
	{
		super();
		// Each lock is made with new Integer, which always yields a fresh object, so no two
		// controllers share one of these instances even though their ID values are equal.
		this.mediaModeLock = new Integer( LOCK_ID_MEDIA_MODE );
		this.mediaDeviceLock = new Integer( LOCK_ID_MEDIA_DEVICE );
		this.mediaStatusLock = new Integer( LOCK_ID_MEDIA_STATUS );
		this.resources = null;

		// Order matters: the no-argument constructInit clears the manager, UI and UMS references
		// and installs the shared resource bundle, replacing the null set just above; the manager
		// overload then fills in the manager and its UMS controller.
		constructInit();
		constructInit( mpManager );

		// Initial state reported by getMediaMode, getMediaDevice and getStatus until a subclass
		// changes it.
		this.mediaMode = MEDIA_MODE_UNKNOWN;
		this.mediaDevice = MEDIA_DEVICE_NEUTRAL;
		this.mediaOpStatus = MEDIA_OP_STATUS_UNKNOWN;
	}

	/**
	 * Builds with no manager and then registers the UI controller as a listener; a null UI
	 * controller leaves the list untouched.
	 */
	public MPController( UIController uiController )
	{
		// Chain constructor
		this( (MPManager) null );

		// Register UIController
		setUIController( uiController );
	}


	// Initialisation method(s)
	// ========================
	private void constructInit()
	{
		this.mpManager = null;
		this.uiController = null;
		this.umsController = null;

		// Uses the instance returned by getInstance; setResourceBundle can replace it later,
		// including with null.
		this.setResourceBundle( MediaMasterResourceBundle.getInstance() );
	}

	/**
	 * Called from the constructor with a possibly null manager and from setMPManager with a
	 * non-null one; a non-null manager overwrites umsController with whatever the manager holds,
	 * which is null if the manager has no UMS controller yet.
	 */
	private void constructInit( MPManager mpManager )
	{
		// Initial assignment
		this.mpManager = mpManager;

		// Assign the dependant components from within the MP Manager
		if( mpManager != null )
		{
			// UMS Controller
			this.umsController = mpManager.getUMSController();
		}
	}

	/**
	 * Initialisation entry point that allows for post construction init.
	 */
	public void init( MPManager mpManager )
	{
		// Same as setMPManager, so a null manager is ignored.
		this.setMPManager( mpManager );
	}


	public String getUITypeId()
	{
		return this.uiTypeId;
	}

	protected void setUITypeId( String id )
	{
		this.uiTypeId = id;
	}

	// Aggregation Interface(s)
	// ========================
	public MPManager getMPManager()
	{
		return this.mpManager;
	}

	/**
	 * A null argument keeps the current manager, so the binding cannot be cleared here; MPFactory
	 * calls this after giving the manager its UMS controller, so that controller is picked up.
	 */
	public void setMPManager( MPManager mpManager )
	{
		if( mpManager != null )
		{
			constructInit( mpManager );
		}
	}


	public String getMediaMode()
	{
		return this.mediaMode;
	}

	public String getMediaDevice()
	{
		return this.mediaDevice;
	}


	public MediaMasterResourceBundle getResourceBundle()
	{
		return this.resources;
	}

	public void setResourceBundle( MediaMasterResourceBundle bundle )
	{
		// Assign...
		this.resources = bundle;
	}


	public int getStatus()
	{
		return this.mediaOpStatus;
	}

	public UIController getUIController()
	{
		return this.uiController;
	}

	/**
	 * Detaches the previous UI controller from this listener list before attaching the new one, so
	 * a replaced UI controller stops receiving events fired by this list; passing null only
	 * detaches.
	 */
	public void setUIController( UIController uiController )
	{
		if( this.uiController != null )
		{
			removeMediaMasterListener( this.uiController );
		}

		// Assign...
		this.uiController = uiController;

		if( uiController != null )
		{
			addMediaMasterListener( uiController );
		}
	}

	public UMSController getUMSController()
	{
		return this.umsController;
	}

	public void setUMSController( UMSController umsController )
	{
		// Leaves the manager alone; a later non-null setMPManager overwrites this value with the
		// manager's UMS controller.
		this.umsController = umsController;
	}


	// Status Request Methods
	// ----------------------
	public boolean isMediaModeNeutral()  // None
	{
		// Matches by string content rather than identity; a null mediaMode set by a subclass would
		// make this throw NullPointerException.
		return this.mediaMode.equals( MEDIA_MODE_NEUTRAL );
	}

	public boolean isMediaModeRecorder()  // Media Recorder
	{
		return this.mediaMode.equals( MEDIA_MODE_RECORDER );
	}

	public boolean isMediaModeRenderer() // Media Renderer
	{
		return this.mediaMode.equals( MEDIA_MODE_RENDERER );
	}

	public boolean isMediaModeUnknown() // Media Unknown
	{
		return this.mediaMode.equals( MEDIA_MODE_UNKNOWN );
	}


	public boolean isMediaDeviceNeutral() // None selected
	{
		return this.mediaDevice.equals( MEDIA_DEVICE_NEUTRAL );
	}

	public boolean isMediaDeviceLocal() // Local selected
	{
		return this.mediaDevice.equals( MEDIA_DEVICE_LOCAL );
	}

	public boolean isMediaDeviceTRAP() // TRAP device selected
	{
		return this.mediaDevice.equals( MEDIA_DEVICE_TRAP );
	}


	/**
	 * Returns null at this level, so callers must handle null unless a subclass overrides it.
	 */
	public MPDevice getOperationTargetDevice()
	{
		return null;
	}


	// Request(s) Interface Method(s)
	// ==============================

	public abstract void pauseUIRequest();

	/**
	 * This and the default handlers down to saveAsFileUIRequest only log the call; subclasses
	 * override the ones they support.
	 */
	public void playUIRequest()
	{
		_log.log( getClass().getName() + "::playUIRequest() - called" );
	}

	public void positionUIRequest( boolean isActive, long position, long target )
	{
		// The guard skips building the message string when debug output is off; the speed and
		// volume handlers follow the same pattern.
		if( _log.isDebugEnabled() )
		{
			_log.debug( this.getClass().getName() + "::positionUIRequest - Called - isAdjusting: " + isActive +
					", Value: " + position + ", Range: " + target );
		}
	}

	public void recordUIRequest()
	{
		_log.log( getClass().getName() + "::recordUIRequest() - called" );
	}

	/**
	 * Pause and stop are the only request handlers a concrete subclass must implement.
	 */
	public abstract void stopUIRequest();


	public void speedUIRequest( boolean isAdjusting, int position, int target )
	{
		if( _log.isDebugEnabled() )
		{
			_log.debug( this.getClass().getName() + "::speedUIRequest - Called - isAdjusting: " + isAdjusting +
					", Value: " + position + ", Range: " + target );
		}
	}

	public void volumeUIRequest( boolean isAdjusting, int position, int target )
	{
		if( _log.isDebugEnabled() )
		{
			_log.debug( this.getClass().getName() + "::volumeUIRequest - Called - isAdjusting: " + isAdjusting +
					", Value: " + position + ", Range: " + target );
		}
	}

	public void recordDeviceUIRequest( UIDevice recordDevice )
	{
		// As yet nothing
		_log.log( getClass().getName() + "::recordDeviceUIRequest() - called" );
	}

	public void renderDeviceUIRequest( UIDevice renderDevice )
	{
		// As yet nothing
		_log.log( getClass().getName() + "::renderDeviceUIRequest() - called" );
	}

	public void preferencesUIRequest()
	{
		// Do nothing for now
		_log.log( getClass().getName() + "::preferencesUIRequest() - called" );
	}

	public void openFileUIRequest( File openFile )
	{
		// A null file is logged as the text null instead of being dereferenced.
		_log.log( getClass().getName() + "::openFileUIRequest() - called - File: " +
				((openFile == null) ? "null" : openFile.toString()) );
	}

	public void saveAsFileUIRequest( File saveFile )
	{
		_log.log( getClass().getName() + "::saveAsFileUIRequest() - called - File: " +
				((saveFile == null) ? "null" : saveFile.toString()) );
	}


	// ---------------------------------------------------------------------------------------------------
	// StopMPEvent MediaMasterListener Interface Method
	// ---------------------------------------------------------------------------------------------------
	public void stopMPEvent()
	{
		// Simply pass the request up to the UIController for processing...
		if( this.uiController != null )
		{
			// Logs and forwards only when a UI controller is registered; otherwise the event is
			// dropped without a trace.
			_log.log( getClass().getName() + "::stopMPEvent() - called" );
			this.uiController.stopMPRequest();
		}
	}

	// ---------------------------------------------------------------------------------------------------
	// PauseMPEvent MediaMasterListener Interface Method
	// ---------------------------------------------------------------------------------------------------
	public void pauseMPEvent()
	{
		// Simply pass the request up to the UIController for processing...
		if( this.uiController != null )
		{
			_log.log( getClass().getName() + "::pauseMPEvent() - called" );
			this.uiController.pauseMPRequest();
		}
	}

	// ---------------------------------------------------------------------------------------------------
	// DownloadCompleteMPEvent MediaMasterListener Interface Method
	// ---------------------------------------------------------------------------------------------------
	public void downloadCompleteMPEvent()
	{
		// Precondition: uiController must be set, since it is dereferenced without a check here
		// and in the forwarding methods below.
		_log.log( getClass().getName() + "::downloadCompleteMPEvent() - called" );

		// Simply pass the request up to the UIController for processing...
		this.uiController.downloadCompleteMPRequest();
	}

	// ---------------------------------------------------------------------------------------------------
	// DownloadMPEvent MediaMasterListener Interface Method
	// ---------------------------------------------------------------------------------------------------
	public void downloadMPEvent( MediaMasterEvent event )
	{
		// Only logs; the event is not passed on.
		_log.log( getClass().getName() + "::downloadMPEvent() - called" );
	}

	// ---------------------------------------------------------------------------------------------------
	// DownloadUpdateMPEvent MediaMasterListener Interface Method
	// ---------------------------------------------------------------------------------------------------
	public void downloadMPUpdate( int value, long time )
	{
		_log.log( getClass().getName() + "::downloadMPUpdate() - called - Ranged: " + value +
				", Duration: " + time );
		this.uiController.downloadUpdateMPRequest( value, time );
	}

	// ---------------------------------------------------------------------------------------------------
	// ProgressMPEvent MediaMasterListener Interface Method
	// ---------------------------------------------------------------------------------------------------
	public void progressMPUpdate( int value, long position )
	{
		if( _log.isInfoEnabled() )
		{
			_log.info( getClass().getName() + "::progressMPUpdate() - called - Ranged: " + value +
					", Duration: " + position );
		}
		// The overload is picked at compile time by argument type: progressMPUpdate(40, 9000L)
		// lands here as a ranged value, while progressMPUpdate(40L, 9000L) goes to the long
		// version below.
		this.uiController.progressUpdateMPRequest( value, position );
	}

	// ---------------------------------------------------------------------------------------------------
	// ProgressMPEvent MediaMasterListener Interface Method
	// ---------------------------------------------------------------------------------------------------
	public void progressMPUpdate( long value, long position )
	{
		if( _log.isInfoEnabled() )
		{
			_log.info( getClass().getName() + "::progressMPUpdate() - called - Time: " + value +
					", Duration: " + position );
		}
		// Forwards to the UI controller's long overload; the log labels the first value as a time.
		this.uiController.progressUpdateMPRequest( value, position );
	}

	// ---------------------------------------------------------------------------------------------------
	// statusMPUpdate MediaMasterListener Interface Method (Generalised)
	// ---------------------------------------------------------------------------------------------------
	public void statusMPUpdate( int id, int state, Object data )
	{
		if( _log.isInfoEnabled() )
		{
			// Only id and state are logged; data is passed through to the UI controller untouched.
			_log.info( getClass().getName() + "::statusMPUpdate() - called - Id: " + id +
					", State: " + state );
		}

		// Simply pass the event onto the UIController
		this.uiController.statusUpdateMPRequest( id, state, data );
	}


	// ---------------------------------------------------------------------------------------------------
	// UploadMPEvent MediaMasterListener Interface Method
	// ---------------------------------------------------------------------------------------------------
	public void uploadMPEvent( MediaMasterEvent event )
	{
		_log.log( getClass().getName() + "::uploadMPEvent() - called" );

		// NOTE: Replay such requests down to the UIController...
		this.uiController.downloadMPRequest( event );
	}


	// ---------------------------------------------------------------------------------------------------
	// UploadUpdateMPEvent MediaMasterListener Interface Method
	// ---------------------------------------------------------------------------------------------------
	public void uploadMPUpdate( int value, long time )
	{
		_log.log( getClass().getName() + "::uploadMPUpdate() - called - Ranged: " + value +
				", Duration: " + time );
		this.uiController.uploadUpdateMPRequest( value, time );
	}


	// MediaMaster Event Reporting API
	// ===============================
	/**
	 * IMPLEMENTATION NOTE: Returns -1 when the report event yields no result array and
	 *   -2 when the result array is empty, @see: MediaMasterEvent.
	 */
	public int mediaMasterReport( MediaMasterEvent event )
	{
		int rc = 0;
		// A new event is built with this controller as its source, copying key, parameters and
		// type, so listeners see this controller rather than the caller's source; the argument
		// must be non-null.
		int reportValue[] = this.fireMediaMasterReportEvent(
				new MediaMasterEvent( this, event.getEventReportKey(),
						event.getEventReportParameters(), event.getEventType() ) );
		// Evaluate the result(s) and extract the most appropriate (currently the most recent)
		if( reportValue == null )
		{
			rc = -1;
		}
		else if( reportValue.length <= 0 )
		{
			// An empty array gives -2 here, before any element is indexed.
			rc = -2;
		}

		// If none of the above then there must be at least ONE result ...
		else if( reportValue.length == 1 )
		{
			rc = reportValue[0];
		}

		// OTHERWISE send the last (most current response value)...
		else
		{
			// With several results the last one wins, e.g. {3, 7, 5} returns 5; for one element
			// the branch above gives the same value this one would.
			rc = reportValue[reportValue.length - 1];
		}

		return rc;
	}


	// Factory Method(s)
	// =================
	public static MPController createMPController( String uiType )
	{
		// Stays null for any type that no branch below matches, e.g. "renderer" or " player ",
		// because trim is used only for the blank test and the value itself keeps its spaces.
		MPController rc = null;

		if( _log.isInfoEnabled() )
		{
			_log.info( MPController.class.getName() + ".createMPController() - in - UIType: " +
					uiType );
		}

		// Pre-parameter Verification and Adjustments
		// ==========================================
		if( (uiType == null) || (uiType.trim().length() <= 0) )
		{
			// Null, empty or whitespace-only types fall back to recorder, e.g. "  " becomes
			// "recorder".
			uiType =  "recorder";
			_log.warn( MPController.class.getName() + ".createMPController() - Defaulting UI Type to: " +
					uiType );
		}

		// Clean the UI Type Value for matching...
		uiType = uiType.toLowerCase();

		// Perform the UI Type specific request based on the supplied value...
		if( uiType.equalsIgnoreCase( "player" ) || uiType.equalsIgnoreCase( "playItem" ) )
		{
			// Playback only
			rc = new RecorderMPController();
			((RecorderMPController) rc).setPlayAndRecordOnly( true, false );
		}
		else if( uiType.equalsIgnoreCase( "recorder" ) )
		{
			// Recording and playback
			rc = new RecorderMPController();
			((RecorderMPController) rc).setPlayAndRecordOnly( false, false );
		}
		else if( uiType.equalsIgnoreCase( "recordItem" ) )
		{
			// Single record item
			rc = new RecorderMPController();
			((RecorderMPController) rc).setPlayAndRecordOnly( false, true );
		}
		else if( uiType.equalsIgnoreCase( "hidden" ) )
		{
			// Hidden, playback only
			rc = new RecorderMPController();
			((RecorderMPController) rc).setPlayAndRecordOnly( true, false );
		}

		// Assign the UI Type Id to the MPController, if one has been created.
		if( rc != null )
		{
			// The lower-cased value is stored, so createMPController("recordItem") gives
			// getUITypeId() of "recorditem".
			rc.setUITypeId( uiType );
		}

		if( _log.isInfoEnabled() )
		{
			_log.info( MPController.class.getName() + ".createMPController() - out - UIType: " +
					uiType + ", MPController: " + ((rc == null) ? "null" : "Present") );
		}

		// MPFactory.createMPManager returns null when this returns null, logging the type as
		// unsupported.
		return rc;
	}

}
