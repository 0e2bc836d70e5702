package com.cisco.aesop.mediamaster.mp.controllers;

import com.cisco.aesop.mediamaster.MMLog;
import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.file.read.FileReaderMPDevice;
import com.cisco.aesop.mediamaster.file.write.FileWriterMPDevice;
import com.cisco.aesop.mediamaster.jsound.JSDevice;
import com.cisco.aesop.mediamaster.jsound.record.JSoundRecordMPDevice;
import com.cisco.aesop.mediamaster.jsound.render.JSoundRenderMPDevice;
import com.cisco.aesop.mediamaster.jsound.utility.DeviceListHelper;
import com.cisco.aesop.mediamaster.jsound.utility.JavaSoundHelper;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPDevice;
import com.cisco.aesop.mediamaster.mp.MPManager;
import com.cisco.aesop.mediamaster.preferences.PreferencesManager;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.UIDevice;
import com.cisco.aesop.mediamaster.ui.controllers.RecorderUIController;
import com.cisco.aesop.mediamaster.ums.UMSStreamStats;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

/**
 * Media Player Controller that provides a common front for play, recording,
 * editing and file control of any of the supported media types.
 * 
 * Used both for record and review combined in a single page or for a single
 * browser media device (e.g. reviewer only, for a Download button).
 * 
 */
public class RecorderMPController extends MPController {

	/** Class level logger */
	public static final MMLog _log = MMLog.Factory.getInstance();

	/** Initial synchronization lock id for the active control member */
	public static final int LOCK_ID_ACTIVE = 3000;

	/**
	 * Fallback for volume and speed when the stored preference is missing or not an integer.
	 */
	public static final int DEFAULT_VOLUME_THOUSANDS = 500;
	public static final int DEFAULT_SPEED_THOUSANDS = 500;
	
	/** Synchronization lock for to determine the activate device */
	private Integer activeLock = new Integer(LOCK_ID_ACTIVE);

	/** Active record/review device used in the current operations */
	private MPDevice activeDevice;

	/** Current playback/review speed, in thousands */
	private int speedPercent = DEFAULT_SPEED_THOUSANDS;

	/**
	 * Current statistics object in totals mode, built from playback or recorded
	 * source information
	 */
	private UMSStreamStats totalStats = null;

	/** Playback device for all review operations */
	private MPDevice renderDevice;

	/** Record device for all recording operations */
	private MPDevice recordDevice;
	
	/**
	 * If TRUE, the current device only supports Recording, used both for
	 * Recording/Playback (default = false)
	 */
	private boolean isRecorderOnly = false;

	/**
	 * If TRUE, the current device only supports local Playback, used both for
	 * recording/playback (default = false)
	 */
	private boolean isRendererOnly = false;

	/** Audio playback level as defined in the Preferences, in thousands */
	private int volumePercent = DEFAULT_VOLUME_THOUSANDS;

	/**
	 * Class Constructor.
	 */
	public RecorderMPController ( ) {
		// No UI controller is set here. init dereferences uiController, so one must be assigned
		// before init runs. Both restriction flags stay false, so full record and playback is the
		// default.
		super ( (UIController)null );
	}
	
	/**
	 * Class Constructor.
	 * 
	 * @param uiController Pointer to the controller that will own this
	 *            instance. NOTE: if NULL, it must be set later to allow
     *            operation of this class 
	 * @param isRendererOnly If TRUE, the media capabilities to be used are
	 *            playback only. Helpful when used for a single playback media
	 *            such as a file download button.
	 * @param isRecorderOnly If TRUE, the media capabilities to be used are record
	 *            only.
	 */
	public RecorderMPController ( UIController uiController, boolean isRendererOnly,
			boolean isRecorderOnly ) {
		super ( uiController );

		// Setup the capabilities
		setPlayAndRecordOnly ( isRendererOnly, isRecorderOnly );
	}

	/**
	 * Sets the Media Device capabilities to only Render or Record or both.
	 * 
	 * @param isRendererOnly If TRUE, the media device will support local
	 *            playback only. Helpful when used for a single playback media
	 *            such as a file download button. Note: if both parameters are
	 *            True, neither restriction is applied.
	 * @param isRecorderOnly If TRUE, the media device will support record only
	 *            capabilities
	 */
	public void setPlayAndRecordOnly ( boolean isRendererOnly,
			boolean isRecorderOnly ) {

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".setPlayAndRecordOnly() - in - PlayOnly: "
					+ isRendererOnly + ", RecordOnly: " + isRecorderOnly );
		}

		// Both flags together are treated as no restriction, so the fields never end up both true;
		// init and the mode updates rely on that.
		this.isRecorderOnly = isRecorderOnly;
		this.isRendererOnly = isRendererOnly;
		if ( this.isRecorderOnly && this.isRendererOnly ) {
			// Both restrictions at once fall back to full record and playback
			this.isRecorderOnly = false;
			this.isRendererOnly = false;
		}

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".setPlayAndRecordOnly() - out - PlayOnly: "
					+ isRendererOnly + ", RecordOnly: " + isRecorderOnly
					+ ", isRenderOnly: " + this.isRendererOnly
					+ ", isRecordOnly: " + this.isRecorderOnly );
		}
	}

	/**
	 * Called by MPManager to initialize Controller, sets the MPManager pointer
	 * and then runs the local initialization.
	 * 
	 * @see com.cisco.aesop.mediamaster.mp.MPEventListener#init(MPManager)
	 */
	public void init ( MPManager mpManager ) {

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".init() - in - MPManager: "
					+ ( mpManager == null ? "null" : "present" ) );
		}

		// Set local MPManager pointer
		super.init ( mpManager );

		// Execute local controller init, once the MPManager is set.
		init ( );

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".init() - out - MPManager: "
					+ ( mpManager == null ? "null" : "present" ) );
		}
	}

	/**
	 * Perform the initializations of this Controller, setting up any data
	 * objects required to execute.
	 */
	public void init ( ) {

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".init() - in" );
		}

		// Note: MPDevices are also MediaMaster Event controllers, but the
		// Controller assigns itself to these instances as the UI client,
		// because that's who they report UI events to.

		// Used in renderPreference changes and playback only
		activeDevice = null;
		// Both device fields are cleared so that the preference-changed calls below build fresh
		// devices. Those calls only construct a device when the field is null, so a rerun of init
		// would otherwise keep the old instances.
		renderDevice = null;
		recordDevice = null;

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".init() - MediaMode: "
					+ mediaMode );
		}

		// Because both flags are never true together, the record-setup condition below amounts to
		// "not renderer only".
		long millis = 0;

		// Do not setup record devices with renderer only capabilities
		if ( ( isRendererOnly == false ) || isRecorderOnly ) {

			// Write capabilities supported
			recorderPreferenceChanged ( null );
			if ( recordDevice != null ) {

				// UMSController has constructed the audio objects already
				String max = uiController.getAppletParameters ( ).getTargetTIME ( );
				// millis becomes the upper bound of the progress range. A blank target time leaves
				// 0, and a value Long.parseLong rejects is logged and also leaves 0. It is only
				// applied inside the render branch below, where source statistics replace it.
				// Example: target time "60000" with no statistics gives 0..60000 ms; statistics of
				// 45000 ms give 0..45000 ms.
				millis=0;
				try {
					if ( ( max != null ) && ( max.trim ( ).length ( ) > 0 ) ) {
						millis = Long.parseLong ( max );
					}
					_log.info ( getClass ( ).getName ( )
							+ "::init() - Max Record Duration: Param: " + max
							+ ", Millis: " + millis );
				}
				catch ( Exception e ) {
					_log.error ( getClass ( ).getName ( )
							+ "::init() - Exception while parsing Maxinum Record time: "
							+ e.getMessage ( ) + e );
				}
			
				updateMediaMode ( );
			}

			if ( _log.isDebugEnabled ( ) ) {
				_log.debug ( getClass ( ).getName ( )
						+ ".init() - RecordPreference - MediaMode: "
						+ mediaMode );
			}
		}

		// Read/scan capabilities always supported
		rendererPreferenceChanged ( null );
		if ( renderDevice != null ) {

			// UMSController has constructed the audio objects already
			totalStats = umsController.getSourcesTotalStats ( true );
			if ( totalStats == null ) {
				if ( isRecorderOnly ) {
					_log.info ( getClass ( ).getName ( )
							+ "::init() - IGNORE - Can't make a proper Source Total Statistics object" );
				}
				else {
					_log.warn ( getClass ( ).getName ( )
							+ "::init() - IGNORE - Can't make a proper Source Total Statistics object" );
				}
			}
			else {

				renderDevice.setUMSController ( umsController );

				// Use the Source's maximum duration
				millis = totalStats.getDurationMillis ( );
				_log.info ( getClass ( ).getName ( )
						+ "::init() - Max Playback Duration (Millis): " + millis );
			}

			// The action URL is applied from offset 0 only when the source URL service has one.
			if ( umsController.getSourceURLService ( ).getActionUrl ( ) != null ) {
				renderDevice.setMediaURL ( umsController
						.getSourceURLService ( ).getActionUrl ( ), 0l );
			}

			updateMediaMode ( );

			if ( _log.isDebugEnabled ( ) ) {
				_log.debug ( getClass ( ).getName ( )
						+ ".init() - RendererPreference - MediaMode: "
						+ mediaMode );
			}

			// The progress range is reset only when a render device exists. With no render device,
			// the record-side millis value is never applied.
			progressMPUpdate ( 0, millis );

			if ( _log.isDebugEnabled ( ) ) {
				_log.debug ( getClass ( ).getName ( ) + ".init() - out" );
			}
		}
		
    	// Setup the current playback/review volume and speed from the
    	// preferences (if present)
    	PreferencesManager preferencesManager = uiController.getMMApplet ( )
    		.getPreferencesManager ( );
    	// Stored volume and speed are read back as integers. A missing value, or one
    	// Integer.parseInt rejects, falls back to 500. The result is always written back, so a bad
    	// stored string is replaced by "500".
    	if ( preferencesManager != null ) {
	    	String tmpValue = preferencesManager.getActiveVolume ( );
	    	if (tmpValue == null) {
	            volumePercent = DEFAULT_VOLUME_THOUSANDS;
	    	}
	    	else {
		    	try {
					volumePercent = Integer.parseInt ( tmpValue );
				}
				catch ( Exception e ) {
		            _log.warn ( getClass ( ).getName ( )
		            		+ "init() - Bad Volume Value, using default" );
		            volumePercent = DEFAULT_VOLUME_THOUSANDS;
				}
	    	}
			updateVolumePercent ( volumePercent );
	    	
	    	tmpValue = preferencesManager.getActiveSpeed ( );
	    	if (tmpValue == null) {
	            speedPercent = DEFAULT_SPEED_THOUSANDS;
	    	}
	    	else {
		    	try {
					speedPercent = Integer.parseInt ( tmpValue );
				}
				catch ( Exception e ) {
		            _log.warn ( getClass ( ).getName ( )
		            		+ "init() - Bad Speed Value, using default" );
					speedPercent = DEFAULT_SPEED_THOUSANDS;
				}
	    	}
			updateSpeedPercent ( speedPercent );
    	}

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".init() - out" );
		}
	}
	
	/**
	 * Updates the volume level and stores it in the preferences
	 * 
	 * @param percent Volume level
	 */
	private void updateVolumePercent(int percent) {
		this.volumePercent = percent;
    	PreferencesManager preferencesManager = uiController.getMMApplet ( )
		.getPreferencesManager ( );
		if ( preferencesManager == null ) {
			return;
		}
		preferencesManager.setActiveVolume(Integer.toString(this.volumePercent));
	}

	/**
	 * Updates the speed level and stores it in the preferences
	 * 
	 * @param speed Speed level
	 */
	private void updateSpeedPercent(int speed) {
		this.speedPercent = speed;
    	PreferencesManager preferencesManager = uiController.getMMApplet ( )
		.getPreferencesManager ( );
		if ( preferencesManager == null ) {
			return;
		}
		preferencesManager.setActiveSpeed(Integer.toString(this.speedPercent));
	}

	/**
	 * Stream server initialization; nothing to do in this controller.
	 */
	public void initStreamServer ( ) {

	}


	/**
	 * Updates the current Media Device for recording, based on user selection
	 * in the UI
	 * <p>
	 * 
	 * @param uiDevice {@link UIDevice} newly selected UI device used to
	 *            determine the real fate of object management.
	 * 
	 * @return True if successful, or in the case of NULL requests, if the
	 *         current configuration is enough to continue. False if it was
	 *         unable to set up a suitable object for the user's requested
	 *         device.
	 */
	public boolean recorderPreferenceChanged ( UIDevice uiDevice ) {

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".recorderPreferenceChanged() - in - UIDevice: "
					+ ( uiDevice == null ? "null" : "present" ) );
		}

		// Working deviceController must exist after the end of this method!
		if ( recordDevice == null ) {
			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ "::recorderPreferenceChanged() - Null Record Device Controller" );
			}

			if ( uiDevice == null ) {
				// With no device yet and no UI selection, a JavaSound record device is always
				// created.
				recordDevice = new JSoundRecordMPDevice ( uiController, this );
			}
			else if ( uiDevice instanceof JSDevice ) {
				// A JavaSound selection on a system without record support leaves recordDevice
				// null, and the method still returns true.
				if ( DeviceListHelper.isRecordDeviceSupported ( ) ) {
					recordDevice = new JSoundRecordMPDevice ( uiController, this );
				}
			}
			else {
				// Any other UI device type returns false before the UMS controller and media mode
				// are updated.
				_log.error ( getClass ( ).getName ( )
						+ "::recorderPreferenceChanged() - Unknown UI Device" );
				return false;
			}
		}

		// If present, must figure out if we really need a switch or not!
		else {
			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ "::recorderPreferenceChanged() - Existing Record Device Controller: "
						+ recordDevice.getClass ( ).getName ( ) );
			}

			// Check if the new device supposes a real switch
			if ( needRecordDeviceSwitch ( uiDevice, recordDevice ) ) {
				if ( _log.isInfoEnabled ( ) ) {
					_log.info ( getClass ( ).getName ( )
							+ "::recorderPreferenceChanged() - Switch required" );
				}

				// Only Local devices are supported; switches are just logged
				if ( recordDevice.isMediaDeviceLocal ( ) ) {
					if ( uiDevice.isLocal ( ) ) {
						// Just log this instance. No changes are needed.
						if ( _log.isInfoEnabled ( ) ) {
							_log.info ( getClass ( ).getName ( )
									+ "::recorderPreferenceChanged() - Switch unsupported: Local -> Local, Type: "
									+ uiDevice.getClass ( ).getName ( ) );
						}
					}
					else {
						_log.warn ( getClass ( ).getName ( )
								+ "::recorderPreferenceChanged() - Device unsupported: "
								+ uiDevice.getClass ( ).getName ( ) );
					}
				}
				else {
					// Just log this instance.
					_log.warn ( getClass ( ).getName ( )
							+ "::recorderPreferenceChanged() - Switch unsupported: Unknown -> *"
							+ ", RecordDevice.Class: "
							+ recordDevice.getClass ( ).getName ( )
							+ ", RecordDevice.MediaDevice: "
							+ recordDevice.getMediaDevice ( ) + ", device.class: "
							+ uiDevice.getClass ( ).getName ( ) );
				}
			}
		}

		if ( recordDevice != null ) {
			// Update the UMSController
			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ ".recorderPreferenceChanged() - Updating "
						+ "device' UMS Controller" );
			}

			// The UMS controller is pushed on every call, so an existing device also picks up the
			// current one.
			recordDevice.setUMSController ( umsController );
		}
		updateMediaMode ( );

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".recorderPreferenceChanged() - out - UIDevice: "
					+ ( uiDevice == null ? "null" : "present" ) );
		}

		// Signals success
		return true;
	}

	/**
	 * Updates the current Media Device for playback/review, based on user
	 * selection in the UI
	 * <p>
	 * 
	 * @param uiDevice {@link UIDevice} newly selected UI device used to
	 *            determine the real fate of object management.
	 * 
	 * @return True if successful, or in the case of NULL requests, if the
	 *         current configuration is enough to continue. False if it was
	 *         unable to set up a suitable object for the user's requested
	 *         device.
	 */
	public boolean rendererPreferenceChanged ( UIDevice uiDevice ) {

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".rendererPreferenceChanged() - in - UIDevice: "
					+ ( uiDevice == null ? "null" : "present" ) );
		}

		// Working deviceController must exist after the end of this method!
		if ( renderDevice == null ) {
			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ "::rendererPreferenceChanged() - Null Render Device Controller" );
			}

			if ( uiDevice == null ) {
				renderDevice = new JSoundRenderMPDevice ( uiController, this );
			}
			else if ( uiDevice instanceof JSDevice ) {
				// A JavaSound selection without render support leaves renderDevice null and still
				// returns true.
				if ( DeviceListHelper.isRenderDeviceSupported ( ) ) {
					renderDevice = new JSoundRenderMPDevice ( uiController, this );
				}
			}
			else {
				// UNSUPPORTED DEVICE TYPE
				return false;
			}
		}

		// Must consider if the device needs to be destroyed/created
		// or not
		else {

			// Log instance flow
			if ( _log.isInfoEnabled ( ) ) {
				_log
						.info ( getClass ( ).getName ( )
								+ "::rendererPreferenceChanged() - "
								+ "Existing Render Device Controller: "
								+ renderDevice.getClass ( ).getName ( ) );
			}

			// Check if the new device supposes a real switch
			if ( needRenderDeviceSwitch ( uiDevice, renderDevice ) ) {
				if ( _log.isInfoEnabled ( ) ) {
					_log.info ( getClass ( ).getName ( )
							+ "::renderPreferenceChanged() - Switch required" );
				}

				// Only Local devices are supported; switches are just logged
				if ( renderDevice.isMediaDeviceLocal ( ) ) {
					if ( uiDevice.isLocal ( ) ) {
						// Just log this instance. No changes are needed.
						if ( _log.isInfoEnabled ( ) ) {
							_log
									.info ( getClass ( ).getName ( )
											+ "::rendererPreferenceChanged() - "
											+ "Switch unsupported: Local -> Local, Type: "
											+ uiDevice.getClass ( ).getName ( ) );
						}
					}
					else {
						// Unrecognized device type, reported for further
						// evaluation
						_log.warn ( getClass ( ).getName ( )
								+ "::rendererPreferenceChanged() - "
								+ "Device unsupported: "
								+ uiDevice.getClass ( ).getName ( ) );
					}
				}
				else {
					// Just log this instance.
					_log.warn ( getClass ( ).getName ( )
							+ "::rendererPreferenceChanged() - "
							+ "Switch unsupported: Unknown -> *"
							+ ", RenderDevice.Class: "
							+ renderDevice.getClass ( ).getName ( )
							+ ", RenderDevice.MediaDevice: "
							+ renderDevice.getMediaDevice ( ) + ", device.class: "
							+ uiDevice.getClass ( ).getName ( ) );
				}
			}
		}

		if ( renderDevice != null ) {
			// Update the UMSController
			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ ".rendererPreferenceChanged() - Updating "
						+ "device' UMS Controller" );
			}

			// Pushed on every call, as on the record side.
			renderDevice.setUMSController ( umsController );
		}
		updateMediaMode ( );

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".rendererPreferenceChanged() - out - UIDevice: "
					+ ( uiDevice == null ? "null" : "present" ) );
		}

		// Signals success
		return true;
	}


	/**
	 * Determines if the TRaP extensions exist and have meaningful content.
	 * <p>
	 * {@link #validTrapExtension()}
	 * 
	 * @return True if the TRaP extension is present in the preferences or the
	 *         UI controller reports valid TRaP settings.
	 */
	private boolean hasValidTRaPData ( ) {
		// Preferences are checked first. Only a blank or missing extension falls through to the UI
		// controller, which must be a RecorderUIController or the cast throws ClassCastException.
		if ( validTrapExtension ( ) ) {
			return true;
		}
		return ( (RecorderUIController)uiController ).getValidTrapSettings ( true );
	}

	/**
	 * Determines if the TRaP extension exists and have meaningful content.
	 * 
	 * @return True if a non-blank TRaP extension is present in the
	 *         preferences.
	 */
	private boolean validTrapExtension ( ) {
		PreferencesManager preferencesManager = uiController.getMMApplet ( )
				.getPreferencesManager ( );
		if ( preferencesManager == null ) {
			return false;
		}

		String s = preferencesManager.getTrapExtension ( );
		// A missing extension is treated as blank, and whitespace-only text counts as absent.
		if ( s == null ) {
			s = "";
		}
		if ( s.trim ( ).length ( ) > 0 ) {
			return true;
		}

		return false;
	}



	/**
	 * Return the target device used by all UI operations. This is the one that
	 * is to be synchronized in all other operations of the set.
	 * <p>
	 * Uses {@link #activeDevice} as the reference.
	 * 
	 * @return either the activeDevice, the renderDevice, or the recordDevice if
	 *         present. NULL if none of those is set for some reason.
	 */
	public MPDevice getOperationTargetDevice ( ) {
		// Priority is active device, then render device, then record device. activeLock is
		// reentrant, so callers already holding it can call this.
		MPDevice returnDevice = null;

		// Protect from set the instance while it's being obtained
		synchronized ( activeLock ) {
			if ( activeDevice != null ) {
				returnDevice = activeDevice;
				if ( _log.isInfoEnabled ( ) ) {
					_log.info ( getClass ( ).getName ( )
							+ "::getOperationTargetDevice() - Selected Active; "
							+ "is render: " + returnDevice.isMediaModeRenderer ( ) );
				}
			}
			else if ( renderDevice != null ) {
				returnDevice = renderDevice;
				if ( _log.isInfoEnabled ( ) ) {
					_log.info ( getClass ( ).getName ( )
							+ "::getOperationTargetDevice() - Selected Render Device" );
				}
			}
			else if ( recordDevice != null ) {
				returnDevice = recordDevice;
				if ( _log.isInfoEnabled ( ) ) {
					_log.info ( getClass ( ).getName ( )
							+ "::getOperationTargetDevice() - Selected Record Device" );
				}
			}
			else {
				_log.warn ( "::getOperationTargetDevice() - No device selected" );
			}
		}

		return returnDevice;
	}

	/**
	 * Sets the playback to a Paused state.
	 * <p>
	 * The request is forwarded to the active device, if any, and the
	 * operation status is updated to paused.
	 */
	public void pauseUIRequest ( ) {
		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".pauseUIRequest() - in" );
		}
		
		// Protect from reading activeDevice defs. while they're being set
		synchronized ( activeLock ) {
			// The device is asked to pause first so that the status check below sees its new
			// status. The overall status becomes 2 only if there is no active device or the device
			// already reports 2.
			if ( activeDevice != null ) {
				activeDevice.pauseUIRequest ( );
			}
			
			/*
			 * For consistency at the UI, the MediaMaster status must also
			 * be paused. This is done regardless of the actual active
			 * device being available.
			 */
			synchronized ( this.mediaStatusLock ) {
				// 2 = paused
				this.updateStatusFromActiveDevice ( MEDIA_OP_STATUS_PAUSED );
			}
		}
		
		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".pauseUIRequest() - out" );
		}
	}

	/**
	 * Starts playback on the render device, stopping an active recording
	 * first.
	 * <p>
	 * {@inheritDoc}
	 */
	public void playUIRequest ( ) {
		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".playUIRequest() - in" );
		}

		// Protect from reading/setting mediaMode with a locked mode and
		// getting caught with invalid versions
		synchronized ( mediaModeLock ) {

			// Protect from changing activeDevice while it is being replaced
			synchronized ( activeLock ) {

				if ( activeDevice == null ) {
					if ( _log.isDebugEnabled ( ) ) {
						_log.debug ( getClass ( ).getName ( )
								+ ".playUIRequest() - No active device" );
					}
				}

				// An active recording must be stopped before playback
				else {

					if ( _log.isDebugEnabled ( ) ) {
						_log.debug ( getClass ( ).getName ( )
								+ ".playUIRequest() - Active device present" );
					}

					// Stop record first to gain access to the generated data
					// for playback
					if ( activeDevice.isMediaModeRecorder ( ) ) {

						if ( _log.isDebugEnabled ( ) ) {
							_log.info ( getClass ( ).getName ( )
									+ ".playUIRequest() - Stopping Active record" );
						}

						// Both monitors are already held and are reentrant. stopUIRequest clears
						// activeDevice and, when the controller mode is recorder, hands the
						// recorded cache to the render device before playback starts.
						stopUIRequest ( );
					}
				}

				// activeDevice becomes the render device even when renderDevice is null. In that
				// case the play call below does nothing and the status is set as if no device
				// existed.
				activeDevice = renderDevice;
			}

			// The controller mode is forced to renderer regardless of what updateMediaMode last
			// computed.
			mediaMode = "renderer";
		}

		// The device call runs with mediaModeLock taken before activeLock, the same order as
		// stopUIRequest uses.
		synchronized ( mediaModeLock ) {
		synchronized ( activeLock ) {

			if ( activeDevice != null ) {
				activeDevice.playUIRequest ( );
			}
			
			/*
			 * If the active device reached the target status, the overall
			 * status is updated; otherwise the MediaMode is recomputed.
			 */
			synchronized ( this.mediaStatusLock ) {
				// 1 = playing
				if ( !this.updateStatusFromActiveDevice ( MEDIA_OP_STATUS_ACTIVE ) ) {
					// When the device has not reached status 1 the mode is recomputed instead.
					// That recompute only acts while mediaOpStatus is still 0.
					this.updateMediaMode ( );
				}
			}
		}
		}

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".playUIRequest() - out" );
		}
	}

	/**
	 * Performs a repositioning of the active device pointer.
	 * <p>
	 * The value must be in the range [0...maxValue].
	 * <p>
	 * {@inheritDoc}
	 */
	public void positionUIRequest ( boolean isRelative, long value, long maxValue ) {

		// Both bounds are inclusive: with maxValue 1000, the values 0 and 1000 pass, while -1 and
		// 1001 are rejected. Rejected, device-less and unsupported requests all return before the
		// superclass status is updated.
		if ( ( value < 0 ) || ( value > maxValue ) ) {
			_log.warn ( getClass ( ).getName ( )
					+ "::positionUIRequest() - out - "
					+ "Value out of Range [0.." + maxValue + "]: " + value );
			return;
		}

		synchronized ( activeLock ) {
			MPDevice target = getOperationTargetDevice ( );
			if ( target == null ) {
				return;
			}

			// Reposition can only be done on those devices who allow for that
			// capability (4 = position)
			else if ( target.isCapabilityEnabled ( 4 ) == false ) {
				return;
			}

			// Only the active device does the reposition here
			target.positionUIRequest ( isRelative, value, maxValue );
		}

		// This will update the position on the local MPManager status
		super.positionUIRequest ( isRelative, value, maxValue );
	}


	/**
	 * Activates the current record device by starting a capture process. It
	 * also stops review operations if present.
	 * <p>
	 * Only one MediaMode must exist for recording purposes at any given time!
	 * Changing the mode and setting the activeDevice must happen atomically.
	 * <p>
	 * {@inheritDoc}
	 */
	public void recordUIRequest ( ) {

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".recordUIRequest() - in" );
		}

		// Protects from setting mediaMode and getting it from other sources
		// in an asynchronous fashion
		synchronized ( mediaModeLock ) {

			// Protects from getting access to the active obj. while its being
			// reset or queried with validations
			synchronized ( activeLock ) {
				if ( ( activeDevice != null )
						&& ( activeDevice.isMediaModeRenderer ( ) ) ) {
					// A running review is stopped and the render device's media is cleared before
					// the record device takes over. stopUIRequest leaves activeDevice null, and it
					// is then replaced below.
					stopUIRequest ( );
					renderDevice.clearMediaDevice ( );
				}

				activeDevice = recordDevice;
			}

			// Sets the data on the Record mode
			mediaMode = "recorder";

			// The page is told recording is in progress before the record device is started, and
			// even when recordDevice is null.
			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ ".recordUIRequest() - Notify the webpage that recording is in progress" );
			}

			/*
			 * Set the recording state on the page web to reflect the change in
			 * recording status
			 */
			uiController.getMMApplet ( ).setRecordingInProgress ( );
		}

		// mediaModeLock is taken before activeLock, the same order as stopUIRequest uses.
		synchronized ( mediaModeLock ) {
		synchronized ( activeLock ) {

			if ( activeDevice != null ) {
				activeDevice.recordUIRequest ( );
			}
			
			/*
			 * If the active device reached the target status, the overall
			 * status is updated; otherwise the MediaMode is recomputed.
			 */
			synchronized ( this.mediaStatusLock ) {
				// 1 = running
				if ( !this.updateStatusFromActiveDevice ( MEDIA_OP_STATUS_ACTIVE ) ) {
					// Same fallback as in playUIRequest: no recompute happens unless mediaOpStatus
					// is 0.
					updateMediaMode ( );
				}
			}
		}
		}

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".recordUIRequest() - out" );
		}
	}

	/**
	 * Stops the active device operation.
	 * <p>
	 * {@inheritDoc}
	 */
	public void stopUIRequest ( ) {
		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".stopUIRequest() - in" );
		}

		/*
		 * Protect from reading stale data from the Active and its dependant
		 * objects
		 */
		synchronized ( mediaModeLock ) {

			// Avoid deleting other threads access in this sync point
			synchronized ( activeLock ) {

				// activeDevice is cleared in every case, so later requests fall back to the render
				// device and then the record device.
				if ( activeDevice != null ) {
					activeDevice.stopUIRequest ( );
				}

				activeDevice = null;
			}

			// After a recording, notify the page and hand the recorded data
			// over to the review device
			if ( isMediaModeRecorder ( ) ) {
				if ( _log.isInfoEnabled ( ) ) {
					_log.info ( getClass ( ).getName ( )
							+ ".stopUIRequest() - Notify the webpage that recording has stopped" );
				}

				/*
				 * Set the recording state on the page web to reflect the change
				 * in recording status
				 */
				uiController.getMMApplet ( ).setRecordingStopped ( );

				// If anything's really generated on Record, locally update the
				// review device with the input source for that.
				if ( recordDevice != null ) {

					// Only a filled local cache counts as a handled recording
					boolean updated = true;

					// A recording counts as handled only when the record device holds a non-empty
					// cache. A missing or empty cache is logged and the progress range is left as
					// it was.
					if ( ( recordDevice.getMediaCache ( ) != null )
							&& ( recordDevice.getMediaCache ( ).size ( ) > 0 ) ) {
						_log.info ( getClass ( ).getName ( )
								+ ".stopUIRequest() - Updating Render Source from "
								+ "Record - Local Cache" );
						// The hand-over clears the record cache, so a second stop finds it empty
						// and does not convert the same data again.
						updateRenderFromRecord ( recordDevice, renderDevice );
					}
					else {
						_log.error ( getClass ( ).getName ( )
								+ ".stopUIRequest() - Unknown record device - Can't "
								+ "handle recording: Class:"
								+ recordDevice.getClass ( ).getName ( ) );
						updated = false;
					}

					if ( updated ) {

						long millis = 0;

						// Use the Source's maximum duration, or the configured
						// maximum record time if no statistics exist
						totalStats = umsController.getSourcesTotalStats ( );
						// With no statistics, the configured maximum record time becomes the
						// progress range, and a blank or unparsable value leaves it at 0. Example:
						// "30000" gives 0..30000 ms.
						if ( totalStats == null ) {

							String max = uiController.getAppletParameters ( ).
									getTargetTIME ( );
							try {
								if ( ( max != null ) && ( max.trim ( ).length ( ) > 0 ) ) {
									millis = Long.parseLong ( max );
								}
								_log.info ( getClass ( ).getName ( )
										+ "::stopUIRequest() - Max Record Duration: Param: " + max
										+ ", Millis: " + millis );
							}
							catch ( Exception e ) {
								_log.error ( getClass ( ).getName ( )
										+ "::stopUIRequest() - Exception while parsing Maxinum Record time: "
										+ e.getMessage ( ) + e );
							}

						}
						else {
							millis = totalStats.getDurationMillis ( );
							_log.info ( getClass ( ).getName ( )
									+ "::stopUIRequest() - Max Playback Duration (Millis): "
									+ millis );
						}

						progressMPUpdate ( 0, millis );
					}

				}
			}

			// Back to the ready status
			synchronized ( mediaStatusLock ) {
				// The status has to be back to 0 before updateMediaMode below, because that method
				// skips the recompute in any other status.
				this.mediaOpStatus = MEDIA_OP_STATUS_UNKNOWN;
			}

			this.updateMediaMode ( );
		}

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( ) + ".stopUIRequest() - out" );
		}
	}


	/**
	 * Changes the playback speed of the target device and stores it in the
	 * preferences.
	 * <p>
	 * The value must be in the range [0...maxValue].
	 * <p>
	 * {@inheritDoc}
	 */
	public void speedUIRequest ( boolean isRelative, int value, int maxValue ) {

		if ( ( value < 0 ) || ( value > maxValue ) ) {
			_log.warn ( getClass ( ).getName ( )
					+ "::speedUIRequest() - out - " + "Value out of Range [0.."
					+ maxValue + "]: " + value );
			return;
		}

		synchronized ( activeLock ) {
			MPDevice target = this.getOperationTargetDevice ( );
			PreferencesManager preferencesManager = uiController.getMMApplet ( )
					.getPreferencesManager ( );
			// The requested speed is stored before the device checks, so it is kept even when no
			// device is found or the device cannot change speed.
			if ( preferencesManager != null ) {
				preferencesManager.setActiveSpeed ( Integer.toString ( value ) );
			}

			if ( target == null ) {
				_log.warn ( getClass ( ).getName ( )
						+ "::speedUIRequest() - out - No suitable device found" );
				return;
			}

			// Speed can only be set on those devices who allow
			// for that capability (16 = speed)
			else if ( target.isCapabilityEnabled ( 16 ) == false ) {
				_log
						.info ( getClass ( ).getName ( )
								+ "::speedUIRequest() - out - Selected device does not support speed changes" );
				return;
			}

			// Only the active device does the speed change on
			// the streaming data
			target.speedUIRequest ( isRelative, value, maxValue );
		}

		// This will update the speed on the local MPManager status
		super.speedUIRequest ( isRelative, value, maxValue );
	}

	/**
	 * Sets the volume value to the current target device and stores it in the
	 * preferences.
	 * <p>
	 * The value must be in the range [0...maxValue].
	 * <p>
	 * {@inheritDoc}
	 */
	public void volumeUIRequest ( boolean isRelative, int value, int maxValue ) {

		if ( ( value < 0 ) || ( value > maxValue ) ) {
			_log.warn ( getClass ( ).getName ( )
					+ "::volumeUIRequest() - out - " + "Value out of Range [0.."
					+ maxValue + "]: " + value );
			return;
		}

		synchronized ( activeLock ) {
			MPDevice target = this.getOperationTargetDevice ( );
			PreferencesManager preferencesManager = uiController.getMMApplet ( )
					.getPreferencesManager ( );
			// The volume source is recorded as "local" for a local target and cleared for any
			// other. With no target it is left unchanged, while the level is still stored below.
			if ( ( target != null ) && ( preferencesManager != null ) ) {
				if ( target.isMediaDeviceLocal ( ) ) {
					preferencesManager.
							setActiveVolumeSource ( "local" );
				}
				else {
					preferencesManager.setActiveVolumeSource ( null );
				}
			}
			if ( preferencesManager != null ) {
				preferencesManager.setActiveVolume ( Integer.toString ( value ) );
			}

			if ( target == null ) {
				_log.warn ( getClass ( ).getName ( )
						+ "::volumeUIRequest() - out - No suitable device found" );
				return;
			}

			// Volume can only be set on those devices who allow
			// for that capability (64 = volume)
			else if ( target.isCapabilityEnabled ( 64 ) == false ) {
				_log
						.warn ( getClass ( ).getName ( )
								+ "::volumeUIRequest() - out - Selected device does not support volume changes" );
				return;
			}

			// Only the active device does the volume change
			target.volumeUIRequest ( isRelative, value, maxValue );
		}

		// This will update the volume on the local MPManager status
		super.volumeUIRequest ( isRelative, value, maxValue );
	}

	/**
	 * Implement the actual opening of a file, loading its contents into
	 * memory and handing them over to the review device. Blocks while the
	 * file is being read.
	 * <p>
	 * {@inheritDoc}
	 * 
	 * @param file {@link File} containing the pointer's data.
	 */
	public void openFileUIRequest ( File file ) {

		super.openFileUIRequest ( file );
		// Any running operation is stopped first so the render device can take the loaded data.
		stopUIRequest ( );

		// The reader is created without a controller, and its progress is polled here instead.
		FileReaderMPDevice fileDevice = new FileReaderMPDevice ( uiController,
				(MPController)null, file );
		fileDevice.setUMSController ( this.umsController );
		fileDevice.playUIRequest ( );
		// Wait while the reader is still running (status 1)
		while ( fileDevice.getStatus ( ) == MEDIA_OP_STATUS_ACTIVE ) {
			try {
				// Polls every 250 ms. An interruption is ignored and polling continues, so this
				// call blocks until the reader leaves status 1.
				Thread.sleep ( 250 );
			}
			catch ( Exception ex ) {
				// Interrupted exception, calm down!
			}
		}

		// For a successful update, the Loader has to be in stopped status (3)
		if ( fileDevice.getStatus ( ) != MEDIA_OP_STATUS_STOPPED ) {
			// A final status other than 3 is only logged; any cache the reader produced is still
			// handed over.
			_log.warn ( getClass ( ).getName ( )
					+ ".openFileUIRequest() - Loader not in stopped status" );
		}

		// Cache update
		if ( fileDevice.getMediaCache ( ) != null ) {
			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ ".openFileUIRequest() - Got a media Cache" );
			}

			// Updates the renderDevice accordingly
			boolean updated = updateRenderFromRecord ( fileDevice, renderDevice );
			// A failed conversion is reported to the page as an error event naming the file.
			if ( !updated ) {
				this.fireMediaMasterReportEvent ( new MediaMasterEvent ( this,
						"jsound.file.open.replacement.failed",
						new Object[] {
							file
						}, MediaMasterEvent.Type.ERROR_MSG ) );
			}
		}

		// Not clear if something was actually loaded!
		else {
			_log.warn ( getClass ( ).getName ( )
					+ ".openFileUIRequest() - File was not loaded to memory" );
		}
		updateMediaMode ( );

		if ( _log.isInfoEnabled ( ) ) {
			_log.info ( getClass ( ).getName ( )
					+ ".openFileUIRequest() - out - File Device Status: "
					+ fileDevice.getStatus ( ) );
		}
	}


	/**
	 * Implement the actual saving of the current device's data to a given file.
	 * This method waits until the writer has finished.
	 * <p>
	 * {@inheritDoc}
	 * 
	 * @param file {@link File} to write to.
	 */
	public void saveAsFileUIRequest ( File file ) {

		super.saveAsFileUIRequest ( file );
		// Any running operation is stopped first so the writer works on settled data.
		stopUIRequest ( );

		FileWriterMPDevice fileDevice = new FileWriterMPDevice ( uiController,
				(MPController)null, file );
		fileDevice.setUMSController ( this.umsController );
		fileDevice.playUIRequest ( );

		// Block while the writer is still running (status 1)
		while ( fileDevice.getStatus ( ) == MEDIA_OP_STATUS_ACTIVE ) {
			try {
				// Same 250 ms polling as in openFileUIRequest. The final writer status is only
				// logged.
				Thread.sleep ( 250 );
			}
			catch ( Exception ex ) {
				// Interrupted exception, calm down!
			}
		}

		if ( _log.isInfoEnabled ( ) ) {
			_log.info ( getClass ( ).getName ( )
					+ ".saveAsFileUIRequest() - out - File Device Status: "
					+ fileDevice.getStatus ( ) );
		}
	}

	/**
	 * Stops the active device before the regular stop event handling.
	 * <p>
	 * {@inheritDoc}
	 */
	public void stopMPEvent ( ) {
		// The local stop runs first, so a recording is handed over before the superclass handles
		// the stop event.
		stopUIRequest ( );

		super.stopMPEvent ( );
	}

	/**
	 * Forwards a pause notification from a media device to the UI
	 * controller, if present.
	 * <p>
	 * {@inheritDoc}
	 */
	public void pauseMPEvent ( ) {
		if ( uiController != null ) {
			// Only forwarded to the UI controller. The superclass handler is not called and
			// mediaOpStatus is not changed here.
			uiController.pauseMPRequest ( );
		}
	}

	/**
	 * Handles the download completion and forwards it to the active device,
	 * if any.
	 */
	public void downloadCompleteMPEvent ( ) {
		super.downloadCompleteMPEvent ( );
		
		MPDevice device = this.activeDevice;
		if ( device != null ) {
			device.downloadCompleteMPEvent ( );
		}
	}

	/**
	 * Applies the UI selection of a capture device to the actual MPDevice.
	 * <p>
	 * Additionally, this method makes sure that:
	 * <ul>
	 * 	<li>The actual object instances are kept in the <i>recordDevice</i></li>
	 * 	<li>The active record device preference is updated.</li>
	 * 	<li>The active <i>mediaMode</i> is also updated</li>
	 * </ul>
	 * Most of these operations are done through the
	 *  recorderPreferenceChanged() method, also called by this one.
	 * <p>
	 * {@inheritDoc}
	 */
	public void recordDeviceUIRequest ( UIDevice uiDevice ) {
		if ( _log.isDebugEnabled ( ) ) {
			_log
					.debug ( getClass ( ).getName ( )
							+ "::recordDeviceUIRequest() - in - "
							+ "UIDevice: "
							+ ( uiDevice == null ? "null" : uiDevice.getName ( ) ) );
		}

		if ( uiDevice == null ) {
			_log.warn ( getClass ( ).getName ( )
					+ ".recordDeviceUIRequest " + "- out - No Requested device" );
			return;
		}

		synchronized ( mediaModeLock ) {
		synchronized ( activeLock ) {
			// success stays false when no switch is needed, so the preference and mode are left
			// alone.
			boolean success = false;

			// Determine the real necessity of a device switch compared to the
			// internal saved data.
			if ( recordDevice == null ) {

				// No device yet, so the switch is processed
				success = this.recorderPreferenceChanged ( uiDevice );
			}

			else if ( needRecordDeviceSwitch ( uiDevice, recordDevice ) ) {
				_log.log ( getClass ( ).getName ( )
						+ "::recordDeviceUIRequest() - Switching" );

				// Only a recording in progress is stopped; an active review keeps running.
				if ( ( activeDevice != null )
						&& ( activeDevice.isMediaModeRecorder ( ) ) ) {

					// A recording in progress is stopped before switching
					stopUIRequest ( );
				}

				success = this.recorderPreferenceChanged ( uiDevice );
			}
			else {
				_log.log ( getClass ( ).getName ( )
						+ "::recordDeviceUIRequest() - Not Switching" );
			}

			// When reaching this point, if present, the Record device must
			// be updated
			if ( success ) {

				// Update the device's preference, if possible
				PreferencesManager preferencesManager = uiController.getMMApplet ( )
						.getPreferencesManager ( );

				// Without a preferences manager the method returns from inside the lock and skips
				// the final log line.
				if ( preferencesManager == null ) {
					return;
				}

				// Only local record devices are stored
				String cPref = preferencesManager.getActiveRecordDevice ( );
				// The stored record device preference is always "local", and it is written only
				// when it differs.
				String evaluatedStoredDevice = "local";

				_log
						.log ( getClass ( ).getName ( )
								+ "::recordDeviceUIRequest() - "
								+ "Switched  - Pref: " + cPref
								+ ", Device: " + evaluatedStoredDevice + ", RecordDev: "
								+ ( recordDevice == null ? "null" : "Present" ) );
				if ( ( cPref == null ) || ( !cPref.equals ( evaluatedStoredDevice ) ) ) {
					preferencesManager.setActiveRecordDevice
							( evaluatedStoredDevice );
				}

				// The media mode needs to be forced at this point, if no
				// ongoing operation exist
				if ( activeDevice == null ) {
					// The mode is recomputed only while nothing is active, so a running operation
					// keeps its mode.
					this.updateMediaMode ( );
				}
			}
		} // synchronized - activeLock
		}

		_log
				.log ( getClass ( ).getName ( )
						+ "::recordDeviceUIRequest() - out - UIDevice: " + uiDevice.getName ( ) );
	}

	/**
	 * Evaluates if the current Record device must be updated in the current
	 * Media Controller or not. A switch is only needed when a UI device is
	 * given and no controller exists.
	 * 
	 * @param uiDevice {@link UIDevice} to be set as the new record device for
	 *            operations.
	 * @param mpDevice {@link MPController} currently used as the record device.
	 */
	private boolean needRecordDeviceSwitch ( UIDevice uiDevice,
			MPController mpDevice ) {

		if ( _log.isInfoEnabled ( ) ) {
			if ( _log.isDebugEnabled ( ) ) {
				_log
						.debug ( getClass ( ).getName ( )
								+ ".needRecordDeviceSwitch() - in - "
								+ "UIDevice: "
								+ ( uiDevice == null ? "null" : new String ( uiDevice
										.getName ( )
										+ ":" + uiDevice.getClass ( ).getName ( ) ) )
								+ ", MPController: "
								+ ( mpDevice == null ? "null" : mpDevice.getClass ( )
										.getName ( ) ) );
			}
			else {
				_log.info ( getClass ( ).getName ( )
						+ ".needRecordDeviceSwitch() - in - "
						+ "UIDevice: " + ( uiDevice == null ? "null" : "present" )
						+ ", MPController: "
						+ ( mpDevice == null ? "null" : "present" ) );
			}
		}

		boolean returnValue = false;

		// A switch is reported only for a UI selection with no current device. Every other
		// combination, including two nulls, returns false.
		if ( ( uiDevice != null ) && ( mpDevice == null ) ) {
			returnValue = true;
			_log.info ( getClass ( ).getName ( )
					+ ".needRecordDeviceSwitch() - out - Switch due to "
					+ "missing MPController" );
			return returnValue;
		}

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".needRecordDeviceSwitch() - out - UIDevice: "
					+ ( uiDevice == null ? "null" : "present" ) + ", MPController: "
					+ ( mpDevice == null ? "null" : "present" ) + ", "
					+ "No switching" );
		}
		return returnValue;
	}

	/**
	 * Applies the UI selection of a playback device to the actual MPDevice.
	 * <p>
	 * Additionally, this method makes sure that:
	 * <ul>
	 * 	<li>The actual object instances are kept in the <i>renderDevice</i></li>
	 * 	<li>The active review device preference is updated.</li>
	 * 	<li>The active <i>mediaMode</i> is also updated</li>
	 * </ul>
	 * Most of these operations are done through the
	 *  rendererPreferenceChanged() method, also called by this one.
	 * <p>
	 * {@inheritDoc}
	 */
	public void renderDeviceUIRequest ( UIDevice uiDevice ) {

		if ( uiDevice == null ) {
			_log.warn ( getClass ( ).getName ( )
					+ ".renderDeviceUIRequest " + "- out - No Requested device" );
			return;
		}

		synchronized ( mediaModeLock ) {
		synchronized ( activeLock ) {
			boolean success = false;

			// Then we evaluate the real necessity of a device switch compared
			// to what's set at internal data.
			if ( renderDevice == null ) {

				// No device yet, so the switch is processed
				success = this.rendererPreferenceChanged ( uiDevice );
			}

			else if ( needRenderDeviceSwitch ( uiDevice, renderDevice ) ) {
				_log.log ( getClass ( ).getName ( )
						+ "::renderDeviceUIRequest() - Switching" );

				// Only a playback in progress is stopped; an active recording keeps running.
				if ( ( activeDevice != null ) && ( activeDevice.isMediaModeRenderer ( ) ) ) {

					// A playback in progress is stopped before switching
					stopUIRequest ( );
				}

				success = this.rendererPreferenceChanged ( uiDevice );
			}
			else {
				_log.log ( getClass ( ).getName ( )
						+ "::renderDeviceUIRequest() - Not Switching" );
			}

			// When reaching this point, if present, the Render device must be
			// updated
			if ( success ) {

				// Update the device's preference, if possible
				PreferencesManager preferencesManager = uiController.getMMApplet ( )
						.getPreferencesManager ( );

				if ( preferencesManager == null ) {
					return;
				}

				// Only local review devices are stored
				String cPref = preferencesManager.getActiveReviewDevice ( );
				// The stored review device preference is always "local", and it is written only
				// when it differs.
				String evaluatedStoredDevice = "local";

				_log.log ( getClass ( ).getName ( )
						+ "::renderDeviceUIRequest() - "
						+ "Switched  - Pref: " + cPref
						+ ", Device: " + evaluatedStoredDevice + ", RenderDev: "
						+ ( renderDevice == null ? "null" : "Present" ) );
				if ( ( cPref == null ) || ( !cPref.equals ( evaluatedStoredDevice ) ) ) {
					preferencesManager.setActiveReviewDevice
							( evaluatedStoredDevice );
				}

				// The media mode needs to be forced at this point, if no
				// ongoing operation exist
				if ( activeDevice == null ) {
					this.updateMediaMode ( );
				}
			}
		}
		}

		_log.log ( getClass ( ).getName ( )
				+ "::renderDeviceUIRequest() - out - UIDevice: " + uiDevice.getName ( ) );
	}

	/**
	 * Evaluates if the current Render device must be updated in the current
	 * Media Controller or not. A switch is only needed when a UI device is
	 * given and no controller exists.
	 * 
	 * @param uiDevice {@link UIDevice} to be set as the new render device for
	 *            operations.
	 * @param mpDevice {@link MPController} currently used as the render device.
	 */
	private boolean needRenderDeviceSwitch ( UIDevice uiDevice,
			MPController mpDevice ) {

		if ( _log.isDebugEnabled ( ) ) {
			_log
					.debug ( getClass ( ).getName ( )
							+ ".needRenderDeviceSwitch() - in - "
							+ "UIDevice: "
							+ ( uiDevice == null ? "null" : "present" )
							+ ", MPController: "
							+ ( mpDevice == null ? "null" : "present" ) );
		}

		boolean returnValue = false;

		// Same rule as needRecordDeviceSwitch: true only for a UI selection with no current
		// device.
		if ( ( uiDevice != null ) && ( mpDevice == null ) ) {
			returnValue = true;
			return returnValue;
		}

		if ( _log.isDebugEnabled ( ) ) {
			_log.debug ( getClass ( ).getName ( )
					+ ".needRenderDeviceSwitch() - out - UIDevice: "
					+ ( uiDevice == null ? "null" : "present" ) + ", MPController: "
					+ ( mpDevice == null ? "null" : "present" ) + ", "
					+ "No switching" );
		}
		return returnValue;
	}


	/**
	 * Transfers the cached data on the input device to the UMS controller as
	 * a WAVE file cache, so that the target device can review it.
	 * <p>
	 * After completion of the task, the source device cache is cleared,
	 * preventing the same data to be processed multiple times.
	 * 
	 * @param sourceDevice Media Controller that has an encoded stream output
	 * @param targetDevice Media Controller that is expecting the input to feed
	 *            its processing stream
	 * 
	 * @return TRUE if successfully performed the update, FALSE otherwise
	 */
	private boolean updateRenderFromRecord ( MPDevice sourceDevice, MPDevice targetDevice ) {

		if ( _log.isDebugEnabled ( ) ) {
			_log
					.debug ( getClass ( ).getName ( )
							+ ".updateRenderFromRecord() - in - MPDevice "
							+ "Record: "
							+ ( sourceDevice == null ? "null" : "present-"
									+ sourceDevice.getClass ( ).getName ( ) )
							+ ",  MPDevice Render: "
							+ ( targetDevice == null ? "null" : "present-"
									+ targetDevice.getClass ( ).getName ( ) ) );
		}

		// Keep object while it is being replaced
		synchronized ( activeLock ) {

			// Basic condition for execution - avoid executing because of badly
			// received data
			if ( ( targetDevice == null ) || ( sourceDevice == null ) ) {
				// Either device missing returns false without touching caches or statistics.
				if ( _log.isDebugEnabled ( ) ) {
					_log
							.debug ( getClass ( ).getName ( )
									+ ".updateRenderFromRecord() - out - "
									+ "false - MPDevice Record: "
									+ ( sourceDevice == null ? "null" : "present-"
											+ sourceDevice.getClass ( ).getName ( ) )
									+ ",  MPDevice Render: "
									+ ( targetDevice == null ? "null" : "present-"
											+ targetDevice.getClass ( ).getName ( ) ) );
				}
				return false;
			}

			// Only local devices with an in-memory cache are supported
			if ( sourceDevice.isMediaDeviceLocal ( ) ) {

				ByteArrayCache inMemory = sourceDevice.getMediaCache ( );
				Object mediaCacheFormat = sourceDevice.getMediaCacheFormat ( );

				// A local device with no cache still returns true and refreshes the statistics and
				// progress range.
				if ( inMemory != null ) {

					boolean isFileReader = false;
					if ( sourceDevice instanceof FileReaderMPDevice ) {
						isFileReader = true;
					}

					// Store as u-law encoded file unless the cache format is
					// one supported by the current server
					AudioFormat.Encoding encoding = AudioFormat.Encoding.ULAW;
					// u-law is the default target encoding. Only when the cache format matches an
					// entry in the server format list is its own encoding kept, together with that
					// server format. The cache format must be an AudioFormat or null, or the cast
					// throws ClassCastException.
					AudioFormat selectedFormat = null;
					if ( mediaCacheFormat != null ) {
						AudioFormat.Encoding inFormatEncoding = ( (AudioFormat)mediaCacheFormat ).getEncoding ( );

						int match = JavaSoundHelper.isFormatIn ( umsController.
								getServerFormats ( ), (AudioFormat)mediaCacheFormat );
						if ( match >= 0 ) {

							// The format is used in the current server list,
							// just override with the current
							encoding = inFormatEncoding;
							selectedFormat = umsController.getServerFormats ( )[match];
						}

					}

					// Build the WAVE file cache from the raw data
					ByteArrayCache fileInMemory = JavaSoundHelper.
							convertAudioCacheToFileCache ( inMemory,
									(AudioFormat)mediaCacheFormat, encoding,
									selectedFormat, AudioFileFormat.Type.WAVE, isFileReader );
					if ( fileInMemory == null ) {
						_log
								.error ( getClass ( ).getName ( )
										+ "::updateRenderFromRecord() - Could not get Wav format file "
										+ "cache for review" );
						// On conversion failure the source cache is kept as it was.
						return false;
					}

					umsController.updateTargetFromCache ( fileInMemory );
					// The source cache is cleared only after the UMS target has been updated, so
					// the same data is not converted twice.
					sourceDevice.setMediaCache ( null, null );

					// Setup the target device with the updated UMSController
					targetDevice.setUMSController ( umsController );
				}

				// Insert updated or default statistics
				totalStats = umsController.getSourcesTotalStats ( true );
				if ( totalStats != null ) {
					progressMPUpdate ( 0, totalStats.getDurationMillis ( ) );
				}

				if ( _log.isDebugEnabled ( ) ) {
					_log
							.debug ( getClass ( ).getName ( )
									+ ".updateRenderFromRecord() - out - true - "
									+ "MPDevice Record: "
									+ ( sourceDevice == null ? "null" : "present-"
											+ sourceDevice.getClass ( ).getName ( ) )
									+ ",  MPDevice Render: "
									+ ( targetDevice == null ? "null" : "present-"
											+ targetDevice.getClass ( ).getName ( ) ) );
				}
				return true;
			}
			else {
				if ( _log.isDebugEnabled ( ) ) {
					_log
							.debug ( getClass ( ).getName ( )
									+ ".updateRenderFromRecord() - out - false - "
									+ "MPDevice Record: "
									+ ( sourceDevice == null ? "null" : "present-"
											+ sourceDevice.getClass ( ).getName ( ) )
									+ ",  MPDevice Render: "
									+ ( targetDevice == null ? "null" : "present-"
											+ targetDevice.getClass ( ).getName ( ) ) );
				}

				_log
						.warn ( getClass ( ).getName ( )
								+ "updateRenderFromRecord() - out - "
								+ "Unsupported Record device type/source: "
								+ sourceDevice.getMediaDevice ( ) );
				return false;
			}
		}
	}


	/**
	 * Recomputes mediaMode from both devices under mediaStatusLock. The record side is evaluated
	 * before the render side, so the render side can upgrade its result. For example, unknown
	 * becomes recorder when recording is possible, and then becomes neutral when a ready render
	 * device can also review.
	 */
	private void updateMediaMode ( ) {

		synchronized ( mediaStatusLock ) {

			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ ".updateMediaMode - in - "
						+ "MediaMode: " + mediaMode + ", MediaOpStatus: "
						+ mediaOpStatus );
			}

			// Only recompute while no operation is running (0 = ready)
			if ( mediaOpStatus == MEDIA_OP_STATUS_UNKNOWN ) {
				if ( recordDevice != null ) {
					this.updateRecordMode ( );
				}
				else {
					_log.log ( getClass ( ).getName ( )
							+ ".updateMediaMode - No record device" );
				}

				if ( renderDevice != null ) {
					this.updateRenderMode ( );
				}
				else {
					_log.log ( getClass ( ).getName ( )
							+ ".updateMediaMode - No render device" );
				}
			}

			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ ".updateMediaMode - out - "
						+ "MediaMode: " + mediaMode + ", MediaOpStatus: "
						+ mediaOpStatus );
			}
		}

	}

	/**
	 * Updates the current MediaMode for a RECORDER based on a consolidation of
	 * device capabilities and the record device mode.
	 */
	private void updateRecordMode ( ) {

		if ( recordDevice == null ) {
			return;
		}

		// Don't change the mode for render only instances
		else if ( isRendererOnly ) {
			// Renderer-only instances never change the mode from the record side.
			return;
		}

		synchronized ( mediaModeLock ) {

			// Without a UMS controller both flags stay false. Transitions: a record device in
			// unknown or neutral mode downgrades neutral to renderer (ready render device and
			// review possible) or to unknown, and recorder to unknown. A record device in recorder
			// mode upgrades renderer to neutral, and unknown to recorder, when recording is
			// possible. Other combinations keep the current mode.
			boolean canRecord = false;
			boolean canReview = false;

			// Determine record and review readiness
			if ( umsController != null ) {
				canRecord = umsController.canRecord ( );
				canReview = umsController.canReview ( );
			}

			/*
			 * Show what was detected before acting.
			 */
			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ ".updateRecordMode - CanRecord: " + canRecord
						+ ", canReview: " + canReview );
				_log.info ( getClass ( ).getName ( )
						+ ".updateRecordMode - Device MediaMode: "
						+ recordDevice.getMediaMode ( ) );
				_log.info ( getClass ( ).getName ( )
						+ ".updateRecordMode - Device Class: "
						+ recordDevice.getClass ( ).getName ( ) );
			}

			/*
			 * Record device not ready: downgrade the current mode.
			 */
			if ( ( recordDevice.isMediaModeUnknown ( ) ) ||
					( recordDevice.isMediaModeNeutral ( ) ) ) {

				/*
				 * Neutral, meaning that the current state is USE BOTH NOW... see
				 * if ok or downgrade
				 */
				if ( isMediaModeNeutral ( ) ) {

					// Review only is possible with a ready render device
					if ( ( renderDevice != null ) &&
							( !renderDevice.isMediaModeUnknown ( ) ) &&
							( !renderDevice.isMediaModeNeutral ( ) ) ) {

						if ( canReview ) {
							mediaMode = "renderer";
							if ( _log.isInfoEnabled ( ) ) {
								_log.info ( getClass ( ).getName ( )
										+ ".updateRecordMode - "
										+ "Downgrade neutral to review only" );
							}
						}

						else {
							mediaMode = "unknown";
							if ( _log.isInfoEnabled ( ) ) {
								_log.info ( getClass ( ).getName ( )
										+ ".updateRecordMode - "
										+ "Downgrade neutral to unknown (cannot review)" );
							}
						}
					}

					/*
					 * Can only degrade to unknown because no render device is
					 * ready
					 */
					else {
						mediaMode = "unknown";
						if ( _log.isInfoEnabled ( ) ) {
							_log.info ( getClass ( ).getName ( )
									+ ".updateRecordMode - "
									+ "Downgrade neutral to unknown (no render device)" );
						}
					}
				}

				/*
				 * If previous mode was recorder only, downgrade to unknown
				 */
				else if ( isMediaModeRecorder ( ) ) {
					mediaMode = "unknown";
					if ( _log.isInfoEnabled ( ) ) {
						_log.info ( getClass ( ).getName ( )
								+ ".updateRecordMode - "
								+ "Downgrade record to unknown" );
					}
				}
			}

			/*
			 * Record device ready: upgrade the current mode if recording is
			 * possible.
			 */
			else if ( recordDevice.isMediaModeRecorder ( ) ) {

				if ( isMediaModeRenderer ( ) ) {
					if ( canRecord ) {
						mediaMode = "neutral";
						if ( _log.isInfoEnabled ( ) ) {
							_log.info ( getClass ( ).getName ( )
									+ ".updateRecordMode - "
									+ "Upgrade render to neutral" );
						}
					}
					else {
						if ( _log.isInfoEnabled ( ) ) {
							_log.info ( getClass ( ).getName ( )
									+ ".updateRecordMode - No change" );
						}
					}
				}
				else if ( isMediaModeUnknown ( ) ) {
					if ( canRecord ) {
						mediaMode = "recorder";
						if ( _log.isInfoEnabled ( ) ) {
							_log.info ( getClass ( ).getName ( )
									+ ".updateRecordMode - "
									+ "Upgrade unknown to record only" );
						}
					}
				}
			}

			/*
			 * The record device reports an unexpected mode.
			 */
			else {
				if ( _log.isInfoEnabled ( ) ) {
					_log
							.info ( getClass ( ).getName ( )
									+ ".updateRecordMode - Record Device mode unsupported" );
				}
			}
		}

	}

	/**
	 * Updates the current MediaMode for a RENDERER based on a consolidation of
	 * device capabilities and the render device mode.
	 */
	private void updateRenderMode ( ) {

		if ( renderDevice == null ) {
			return;
		}

		synchronized ( mediaModeLock ) {

			// Mirror of updateRecordMode with the roles swapped. Renderer-only instances downgrade
			// neutral straight to unknown; the record-only flag is not checked here.
			boolean canRecord = false;
			boolean canReview = false;

			// Determine record and review readiness
			if ( umsController != null ) {
				canRecord = umsController.canRecord ( );
				canReview = umsController.canReview ( );
			}

			/*
			 * Show what was detected before acting.
			 */
			if ( _log.isInfoEnabled ( ) ) {
				_log.info ( getClass ( ).getName ( )
						+ ".updateRenderMode - CanRecord: " + canRecord
						+ ", canReview: " + canReview );
				_log.info ( getClass ( ).getName ( )
						+ ".updateRenderMode - Device MediaMode: "
						+ renderDevice.getMediaMode ( ) );
				_log.info ( getClass ( ).getName ( )
						+ ".updateRenderMode - Device Class: "
						+ renderDevice.getClass ( ).getName ( ) );
			}

			/*
			 * Render device not ready: downgrade the current mode.
			 */
			if ( ( renderDevice.isMediaModeUnknown ( ) ) ||
					( renderDevice.isMediaModeNeutral ( ) ) ) {

				// Neutral, meaning that the current state is USE BOTH NOW...
				// see if ok or downgrade
				if ( isMediaModeNeutral ( ) ) {

					// Downgrade to recorder or unknown depending on the
					// current recorder availability
					if ( isRendererOnly ) {
						mediaMode = "unknown";
					}
					else if ( ( recordDevice != null ) &&
							( !recordDevice.isMediaModeUnknown ( ) ) &&
							( !recordDevice.isMediaModeNeutral ( ) ) ) {

						if ( canRecord ) {
							mediaMode = "recorder";
							if ( _log.isInfoEnabled ( ) ) {
								_log.info ( getClass ( ).getName ( )
										+ ".updateRenderMode - "
										+ "Downgrade neutral to record only" );
							}
						}

						else {
							mediaMode = "unknown";
							if ( _log.isInfoEnabled ( ) ) {
								_log.info ( getClass ( ).getName ( )
										+ ".updateRenderMode - "
										+ "Downgrade neutral to unknown (cannot record)" );
							}
						}
					}

					/*
					 * Can only degrade to unknown because no record device is
					 * ready
					 */
					else {
						mediaMode = "unknown";
						if ( _log.isInfoEnabled ( ) ) {
							_log.info ( getClass ( ).getName ( )
									+ ".updateRenderMode - "
									+ "Downgrade neutral to unknown (no render device)" );
						}
					}
				}

				// If previous mode was render only, downgrade to unknown
				else if ( isMediaModeRenderer ( ) ) {
					mediaMode = "unknown";
					if ( _log.isInfoEnabled ( ) ) {
						_log.info ( getClass ( ).getName ( )
								+ ".updateRenderMode - "
								+ "Downgrade render to unknown" );
					}
				}
			}

			/*
			 * Render device ready: upgrade the current mode if review is
			 * possible.
			 */
			else if ( renderDevice.isMediaModeRenderer ( ) ) {

				if ( isMediaModeRecorder ( ) ) {
					if ( canReview ) {
						mediaMode = "neutral";
						if ( _log.isInfoEnabled ( ) ) {
							_log.info ( getClass ( ).getName ( )
									+ ".updateRenderMode - Upgrade record to "
									+ "neutral" );
						}
					}
				}

				else if ( isMediaModeUnknown ( ) ) {
					if ( canReview ) {
						mediaMode = "renderer";
						if ( _log.isInfoEnabled ( ) ) {
							_log.info ( getClass ( ).getName ( )
									+ ".updateRenderMode - Upgrade unknown to "
									+ "render only" );
						}
					}
				}
			}

			// The render device reports an unexpected mode.
			else {
				if ( _log.isInfoEnabled ( ) ) {
					_log
							.info ( getClass ( ).getName ( )
									+ ".updateRenderMode - Render Device mode unsupported" );
				}
			}
		}
	}

	/**
	 * Sets the operation status to the given value if there is no active
	 * device or the active device already reports that status.
	 * 
	 * @param value target operation status
	 * @return True if the status was updated
	 */
	private synchronized boolean updateStatusFromActiveDevice ( int value ) {

		// No active device, asume current status must be the desired in any
		// case
		if ( activeDevice == null ) {
			// Without an active device the requested status is taken as reached. This method locks
			// on the instance itself, which is a different monitor from activeLock and
			// mediaStatusLock.
			mediaOpStatus = value;
			return true;
		}

		if ( _log.isInfoEnabled ( ) ) {
			_log.info ( getClass ( ).getName ( )
					+ ".updateStatusFromActiveDevice - Target: " + value
					+ ", Active: " + activeDevice.getStatus ( ) );
		}

		// Target and active statuses are the same
		if ( ( activeDevice.getStatus ( ) ) == value ) {
			// With an active device, mediaOpStatus changes only when the device already reports
			// the requested value; otherwise it is left as is and false tells the caller to
			// recompute the mode instead.
			mediaOpStatus = value;
			return true;
		}

		return false;
	}
}
