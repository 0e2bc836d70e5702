package com.cisco.aesop.mediamaster.jsound.render;

import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.jsound.utility.JavaSoundHelper;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPDevice;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.mp.thread.MonitorMPThread;
import com.cisco.aesop.mediamaster.preferences.PreferencesManager;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheInputStream;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.component.UpdatableSlider;
import com.cisco.aesop.mediamaster.ums.UMSController;
import com.cisco.aesop.mediamaster.ums.UMSSource;
import com.cisco.aesop.mediamaster.ums.UMSStreamStats;
import com.cisco.aesop.mediamaster.utils.RangeModel;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Instances of this class control the playback for JavaSound audio
 *  render operations.
 */
public class JSoundRenderMPDevice
extends MPDevice {

	//-- Constants --//
	
	/* Control indexes */
	public static final int CONTROL_SPEED = 0;
	public static final int CONTROL_VOLUME = 1;
	
	//- Playback Threads LOCK Identification Tags -//
	public static final int LOCK_ID_DOWNLOAD = 4000;
	
	/* Playback request next part results */
  public static final int NEXTPART_ERROR_RENDER = -100;
  /**
   * Negative results are failures, and a positive result means nothing is left to play.
   * playUIRequest treats every nonzero value the same way. -100 is returned when a source exists
   * but cannot be decoded, converted, given a line or started. -1 is returned when a thread is
   * already active, or when the source or its cache is missing.
   */
  public static final int NEXTPART_ERROR = -1;
  public static final int NEXTPART_OK = 0;
  public static final int NEXTPART_NO_MORE_PARTS = 1;
  
	
  //-- Data Members --//
  
  /* Asset download lock */
  private Integer downloadLock = new Integer(LOCK_ID_DOWNLOAD);
  
  /* Active Playback Threads */
  private MPThread renderThread = null;

	/* Active Monitor for playback thread */
	private MPThread renderMonitor = null;
  
	/* Source data location for self operations */
	private ByteArrayCache downloadCache = null;
	private Object cacheFormat = null;
	
	/* UMS Support */
	private int sourcePartIndex;
	private int sourcePartCount;
	
	/* Media Source - Is Audio ? */
	private boolean isAudioFile = false;
	
	/* Media Source Attributes */
	private URL sourceURL = null;
	private long sourceSize = 0;

	/* Playback RangeModels */
	private RangeModel totalDataRangeModel;
	private RangeModel [] partDataRanges;
	private RangeModel [] partDataProgressRanges;
	private RangeModel totalTimeRangeModel;
	private RangeModel [] partTimeRanges;
	private RangeModel [] partTimeProgressRanges;

	//- Slider settings -//
	long startTenthOfPercent = 0;
	
	//- Controls -//
	float currentDataLineSampleRate = -1;
	private Control [] controls;

	//-- Constructors --//
	
	public JSoundRenderMPDevice (UIController uiController) {
		this(uiController, null);
	}

	/**
	 * Use this constuctor to pass in a parent MPController and make this class
	 * a subclass of any MPController
	 * @param mpController The parent MPController for this subclass.
	 */
	public JSoundRenderMPDevice (UIController uiController, MPController mpController) {
		super(uiController, mpController);
		init();
	}

	//-- Operations --//

	/**
	 * Sets the initial state for the player
	 */
	private void init() {
		mediaOpStatus = MEDIA_OP_STATUS_UNKNOWN;
		mediaMode = "neutral";
		mediaDevice = "local";
		// Same -1 meaning as in clearMediaDevice.
		sourcePartIndex = -1;
		sourcePartCount = -1;
		initCapabilitySupport();
	}
	
	/**
	 * Initializes the media capabilities of this "player".
	 * <p>
	 * Playing a file will check the capabilites of playing
	 * a particular file by testing against thhe local render
	 * device capabilites.
	 */
	private void initCapabilitySupport() {
		
		//- Basic support -//
		setSupportedCapability(CAPABILITY_PAUSE_MASK);
		setSupportedCapability(CAPABILITY_STOP_MASK);
		
		//- Speed Control -//
		setSupportedCapability(CAPABILITY_SPEED_MASK);
		
		//- Volume Control -//
		setSupportedCapability(CAPABILITY_VOLUME_MASK);
		
		//- Positioning Progress Control -//
		setSupportedCapability(CAPABILITY_POSITION_MASK);
		
		//- Other -//
		setSupportedCapability(CAPABILITY_FWD_POS_MASK);
		setSupportedCapability(CAPABILITY_BWD_POS_MASK);
		setSupportedCapability(CAPABILITY_FWD_TRK_MASK);
		setSupportedCapability(CAPABILITY_BWD_TRK_MASK);
		setSupportedCapability(CAPABILITY_MONITOR_MASK);
		
		/* Local support */
		if (testLocalRenderAvailable()) {
			setSupportedCapability(CAPABILITY_PLAY_MASK);
		}
		
		//- Currently enabled settings -//
		setEnabledCapability(CAPABILITY_PAUSE_MASK);
		setEnabledCapability(CAPABILITY_STOP_MASK);
		
		//- Positioning only with local render support -//
		if (isCapabilitySupported(CAPABILITY_PLAY_MASK)) {
			// Positioning is enabled only when local render support was found.
			setEnabledCapability(CAPABILITY_POSITION_MASK);
		}
		
		setEnabledCapability(CAPABILITY_MONITOR_MASK);
		
	}
	
	/**
	 * Determines if the local render device can render
	 * the source audio bit rate.
	 * @return true if the render device can render the audio.
	 */
	private boolean testLocalRenderAvailable() {
		AudioFormat testFormat = JavaSoundHelper.getRenderDeviceFormat();
		// Without a render device format there is no local render support, and capability 2 stays
		// unset at construction.
		if (testFormat == null) {
			return false;
		}
		
		return JavaSoundHelper.isPlaybackSupported(testFormat);
	}
	
	/**
	 * Cancels all active operations and clears the media from use by the
	 * JavaSound render objects.
	 * 
	 * @return <true> for success
	 */
	public boolean clearMediaDevice() {
		
    // downloadLock is taken before mediaStatusLock, the same order playUIRequest uses. Java
    // monitors are reentrant, so the setters that already hold downloadLock can call this method.
    synchronized(downloadLock) {
      
    	synchronized (mediaStatusLock) {
				if (renderThread != null) {
					renderThread.terminateRequest();
					renderThread = null;
				}
				
				if (renderMonitor != null) {
					renderMonitor.terminateRequest();
					renderMonitor = null;
				}
			}

			if (umsController != null) { 
			}
			
			downloadCache = null;
			cacheFormat = null;
			sourceURL = null;
			// The value -1 marks that no part is set up. playUIRequest refills both fields from
			// the UMS controller, and until then setupNextPart reports no more parts.
			sourcePartIndex = -1;
			sourcePartCount = -1;
    }
		
		return true;
	}
	
	/**
	 * Gets the media URL of the player
	 */
  public URL getMediaURL() {
  	// A UMS controller's action URL takes precedence over sourceURL.
  	if (umsController != null && umsController.getSourceURLService() != null) {
  		return umsController.getSourceURLService().getActionUrl();
  	}
    return sourceURL;
  }
  
  /**
   * This method returns the media cache of the media player.
   * @return The byte array cache of the player, or null if there is none.
   */
  public ByteArrayCache getMediaCache() {
    return downloadCache;
  }
  
  /**
   * This method returns the cache format of the media player.
   */
  public Object getMediaCacheFormat () {
    return cacheFormat;
  }

	/**
	 * Defines an audio source URL for this media device.
	 * @param mURL The URL of the audio data source
	 * @param xBytes The size of the source audio data in bytes
	 */
	public boolean setMediaURL (URL mURL, long xBytes) {
		if ( _log.isInfoEnabled() ) {
			_log.info(getClass().getName() + "::setMediaURL() - in - URL: "
					+ mURL + ", MXBytes: " + xBytes);
		}
    synchronized(downloadLock) {

      clearMediaDevice();
      
			if (mURL == null) {
				synchronized(mediaModeLock) {
					mediaMode = "neutral";
					_log.warn(getClass().getName() + "::setMediaURL() - No URL specified");
				}
				if ( _log.isInfoEnabled() ) {
					_log.info(getClass().getName() + "::setMediaURL() - out - failure");
				}
				return false;
			}
	
			sourceURL = mURL;
			sourceSize = xBytes;
			synchronized(mediaModeLock) {
				mediaMode = "renderer";
			}
			setEnabledCapability(CAPABILITY_PLAY_MASK);
    }
    _log.info(getClass().getName() + "::setMediaURL() - out - success");
    
    return true;
  }
  
  /**
   * Stores the cache and its format and switches the player to renderer mode
   * when a cache is given.
   * @param mCache An actual data cache
   */
  public boolean setMediaCache(ByteArrayCache mCache, Object inputStreamFactory) {
    synchronized(downloadLock) {

      clearMediaDevice();

    	if (mCache == null) {
				synchronized (mediaModeLock) {
					mediaMode = "neutral";
				}
				return false;
			}

			this.cacheFormat = inputStreamFactory;
			downloadCache = mCache;
			
			synchronized (mediaModeLock) {
				mediaMode = "renderer";
			}
			setEnabledCapability(CAPABILITY_PLAY_MASK);
		}
			
		return true;
  }
  
  /**
   * This method sets the UMS media controller that specifies the location
   * of the data for the playback session.
   * @param mUMSController
   */
  public void setUMSController(UMSController mUMSController) {
  	super.setUMSController(mUMSController);
  	
  	synchronized (downloadLock) {

			clearMediaDevice();

			//- Set the controller specific to JavaSound -//
			if (mUMSController == null) {
				synchronized (mediaModeLock) {
					mediaMode = "neutral";
					_log.warn(getClass().getName() + "::setUMSController() - No UMS Controller specified");
				}
				_log.info(getClass().getName() + "::setUMSController() - out - failure");
				return;
			}

			//- Check the source URL service -//
			if (mUMSController.getSourceURLService() == null) {

				synchronized (mediaModeLock) {
					mediaMode = "neutral";
					_log.warn(getClass().getName() + "::setUMSController() - No Source URL Service specified");
				}
				return;
			}

			synchronized (mediaModeLock) {
				mediaMode = "renderer";
			}
			setEnabledCapability(CAPABILITY_PLAY_MASK);
		}
  }
	
	//-- User Requests --//

  /**
   * This method informs the player to pause the rendering current media.
   * <p>
   */
	public void pauseUIRequest() {
		synchronized (mediaStatusLock) {
			
			// The status changes only if the thread accepted the pause, and the monitor is paused
			// along with it.
			if ((renderThread != null) && renderThread.pause()) {
				mediaOpStatus = MEDIA_OP_STATUS_PAUSED;
				if (renderMonitor != null) {
					renderMonitor.pause();
				}
				if (mpController != null) {
					mpController.statusMPUpdate(4, -1, null);
				}
			}
		}
	}

  /**
   * This method informs the player that execution of the user request
   * to play has been requested.
   * <p>Downloads the sources if needed, sets up the next part and
   * starts the playback thread.
   */
	public void playUIRequest() {
		if (_log.isDebugEnabled()) {
			_log.info(getClass().getName() + ".playUIRequest() - in");
		}
		synchronized (downloadLock) {
			
			//- If we have a controller, get the source data from it -//
			boolean isDownloadActive = false;
			boolean isDownloadComplete = false;
			boolean isDownloadWithError = false;
			boolean isDownloadNeeded = false;
			
			if (umsController != null) {
				isDownloadActive = umsController.isDownloadActive();
				isDownloadComplete = umsController.isDownloadComplete();
				isDownloadWithError = umsController.isDownloadWithError();
			  isDownloadNeeded = umsController.isDownloadNeeded();
				if (isDownloadNeeded) {

					if (mpController != null) {
						mpController.statusMPUpdate(2, -1, null);
					}

					//- Download data for playing -//
					if (!umsController.downloadSources()) {
						// Send event, since we can't start the download
						this
								.fireMediaMasterReportEvent(new MediaMasterEvent(this,
										"render.source.download.start.failed", null,
										MediaMasterEvent.Type.ERROR_MSG));
						if (mpController != null) {
							mpController.statusMPUpdate(0, -1, null);
						}
						return;
					}
				}
				
				if (_log.isDebugEnabled()) {
					_log.debug(getClass().getName() + ".playUIRequest() - Before Update - PartCount: " + sourcePartCount + ", PartIndex: " + sourcePartIndex);
				}

				synchronized (mediaStatusLock) {

					//- Update UMS controller support -//
					if ((mediaOpStatus != MEDIA_OP_STATUS_PAUSED) && (mediaOpStatus != MEDIA_OP_STATUS_ACTIVE)) {
						// Range models are rebuilt only outside the states set after a successful
						// play (1) or pause (2). Resuming therefore keeps the models the current
						// render thread was built against.
						UMSStreamStats totalStats = umsController.getSourcesTotalStats();
						if (totalStats != null) {
							totalDataRangeModel = new RangeModel(0, totalStats.getSize(), false);
							totalTimeRangeModel = new RangeModel(0, totalStats.getDurationMillis(), false);
						} else {
							_log.warn(getClass().getName() + "::playUIRequest() - Missing Statistics for Message");
						}
						if (umsController.getSources() != null) {
							UMSSource[] sources = umsController.getSources();
							int sourceCount = sources.length;
							partDataRanges = new RangeModel[sourceCount];
							partTimeRanges = new RangeModel[sourceCount];
							partDataProgressRanges = new RangeModel[sourceCount];
							partTimeProgressRanges = new RangeModel[sourceCount];
							long startDataMax = 0;
							long startTimeMax = 0;
							for (int i = 0; i < sourceCount; i++) {
								UMSSource source = sources[i];
								if (source == null) {
									// A null source keeps a null slot, so indexes still match
									// umsController.getSources(). setupNextPart skips these slots
									// when seeking.
									partDataRanges[i] = null;
									partTimeRanges[i] = null;
									partDataProgressRanges[i] = null;
									partTimeProgressRanges[i] = null;
									continue;
								}
								partDataRanges[i] = new RangeModel(0, source.getSize(), false);
								partTimeRanges[i] = new RangeModel(0, source.getDurationMillis(), false);
								// Progress ranges are cumulative, with each part starting where
								// the earlier parts end. Example: parts of 20000 and 40000 ms give
								// 0-20000 and 20000-60000.
								partDataProgressRanges[i] = new RangeModel(startDataMax, startDataMax + source.getSize(), false);
								partTimeProgressRanges[i] = new RangeModel(startTimeMax, startTimeMax + source.getDurationMillis(), false);

								// A negative size or duration counts as 0 toward later offsets,
								// though the part's own ranges still use it.
								startDataMax += source.getSize() < 0 ? 0 : source.getSize();
								startTimeMax += source.getDurationMillis() < 0 ? 0 : source.getDurationMillis();
							}
						} else {
							_log.warn(getClass().getName() + "::playUIRequest() - Missing Sources for Message");
						}
					}
				}
				
				//- Initialize part data -//
				if (umsController.getSources() != null) {
					// Only a negative count or index is filled in. The part index advanced by
					// stopMPEvent, or reset to 0 by stopUIRequest, is therefore kept.
					if (sourcePartCount < 0) {
						sourcePartCount = umsController.getSources().length;
					}
					if (sourcePartIndex < 0) {
						sourcePartIndex = 0;
					}
				}

				if (_log.isDebugEnabled()) {
					_log.debug(getClass().getName() + ".playUIRequest() - After Update - PartCount: " + sourcePartCount + ", PartIndex: " + sourcePartIndex);
				}
			} else {
				if (_log.isDebugEnabled()) {
					_log.info(getClass().getName() + ".playUIRequest() - No UMS Controller");
				}
			}
			
			//- Setup the audio stream from the cache -//
			if (renderThread == null) {
				// A new part is set up only when there is no render thread. An existing thread is
				// resumed instead.
				int playResult = setupNextPart(); 
				// Any result other than NEXTPART_OK, including NEXTPART_NO_MORE_PARTS, ends the
				// request without playing.
				if ((playResult != 0)) {
					_log.warn(getClass().getName() + ".playUIRequest() - out - No part to play: " + playResult);
					if (mpController != null) {
						mpController.statusMPUpdate(0, -1, null);
					}
					return;
				}
			}
			
			if (downloadCache == null) {
				_log.warn(getClass().getName() + ".playUIRequest() - out - No audio data to play");
				if (mpController != null) {
					mpController.statusMPUpdate(0, -1, null);
				}
				return;
			}
			
			//- Start the playback thread -//
			synchronized (mediaStatusLock) {
				if (renderThread != null) {
					//- Start the monitor if it is not active -//
					if (renderMonitor == null) {
						// The monitor is created lazily and kept across pause and resume. Seeking
						// and part changes drop it, so a new monitor tracks the new thread and
						// cache.
						renderMonitor = new MonitorMPThread(this, renderThread, downloadCache, false);
						renderMonitor.start();
					}
					
					if (renderThread.play()) {
						if (renderMonitor != null) {
							renderMonitor.play();
						}
						// mediaOpStatus becomes 1 only when the thread accepted play().
						mediaOpStatus = MEDIA_OP_STATUS_ACTIVE;
						if (mpController != null) {
							mpController.statusMPUpdate(5, -1, null);
						}
					} else {
						//  Could not play the audio stream from the active thread.
						if (mpController != null) {
							mpController.statusMPUpdate(0, -1, null);
						}
					}
				}
			}
		} // End synch on asset download
	}

	/**
	 * Sets up the next audio part to play at the current starting position.
	 * <p>
	 * Positioning should be set prior to calling this method.
	 * @return One of the NEXTPART_* result codes.
	 */
	public int setupNextPart() {
		
		if (_log.isDebugEnabled()) {
			_log.info(getClass().getName() + ".setupNextPart() - in"
				+" - PartCount: " + sourcePartCount + ", PartIndex: " + sourcePartIndex);
		}

		// Before any play has been set up, both counters are -1, so this also returns
		// NEXTPART_NO_MORE_PARTS.
		if (sourcePartIndex >= sourcePartCount) {
			if (_log.isDebugEnabled()) {
				_log.info(getClass().getName() + ".setupNextPart() - out - All parts done");
			}
			return NEXTPART_NO_MORE_PARTS;
		}
		
		// Positions here are tenths of a percent, with tenthsScale 1000. When startTenthOfPercent
		// is set, timeIndex = total ms * startTenthOfPercent / 1000. Example: a 60000 ms message
		// at 250 gives 15000 ms. This relies on totalTimeRangeModel having been built by
		// playUIRequest.
		long partStartTenthOfPercent = 0;
		long tenthsScale = 1000;
		
		synchronized (mediaStatusLock) {
		
			// Only one render thread may exist at a time. Callers must terminate the current
			// thread and set renderThread to null first.
			if (renderThread != null) {
				if (_log.isInfoEnabled()) {
					_log.info(getClass().getName() + ".setupNextPart() - out - Active renderer present - Start TenthOfPercent: " + startTenthOfPercent);
				}
				return NEXTPART_ERROR;
			}
		
			//-  Check timestamp for part selection -//
			if (startTenthOfPercent > 0) {
				
				//- Convert total percentage to time position -//
				long timeIndex = (totalTimeRangeModel.getMaximum() * startTenthOfPercent) / tenthsScale;
				if (_log.isInfoEnabled()) {
					_log.log(getClass().getName() + ".setupNextPart() - Position Update - in - PartIndex: " + sourcePartIndex + ", Total StartTenthPercent: " + startTenthOfPercent
						+ ", timeIndex: " + timeIndex
						+ ", Max: " +	totalTimeRangeModel.getMaximum());
					_log.log(getClass().getName() + ".setupNextPart() - Position Update - Time position Error: " + (totalTimeRangeModel.getMaximum() / tenthsScale));
					}
				
				//- Find source part with timestamp for position -//
				if ((0 < timeIndex) && (timeIndex < totalTimeRangeModel.getMaximum())) {
					
					//- Check for part -//
					int partCount = partTimeRanges.length;
					// The loop variable is the field itself. The search leaves sourcePartIndex on
					// the first part with a non-null progress range whose cumulative end is at or
					// past timeIndex.
					for (sourcePartIndex = 0; (sourcePartIndex < partCount)
						&& ((partTimeProgressRanges[sourcePartIndex] == null)
						|| (partTimeProgressRanges[sourcePartIndex].getMaximum() < timeIndex)); sourcePartIndex++) {
						// Skip parts ending before the time index
					}
					// An index past the end is clamped so it still names the last part.
					if (sourcePartIndex >= partCount) {
						sourcePartIndex = partCount - 1;
					}
					if (sourcePartIndex < 0) {
						sourcePartIndex = 0;
					}
					
	
					if (_log.isInfoEnabled()) {
						_log.log(getClass().getName() + ".setupNextPart() - Position Update - Source Index " + sourcePartIndex
							+ ", ProgressMaximum: "	+ ((sourcePartIndex < partTimeProgressRanges.length)
								? partTimeProgressRanges[sourcePartIndex].getMaximum() : -1) + ", PartMaximum: "
							+ ((sourcePartIndex < partTimeRanges.length) ? partTimeRanges[sourcePartIndex].getMaximum() : -1));
					}
					
					// Offset inside the chosen part, in tenths of a percent of that part's length.
					// Example: parts of 20000 and 40000 ms have progress ranges 0-20000 and
					// 20000-60000. A timeIndex of 30000 picks part 1 and gives (40000 - (60000 -
					// 30000)) * 1000 / 40000 = 250, a quarter of the way in.
					partStartTenthOfPercent = ((partTimeRanges[sourcePartIndex].getMaximum()
							- (partTimeProgressRanges[sourcePartIndex].getMaximum() - timeIndex)) * tenthsScale) /
						partTimeRanges[sourcePartIndex].getMaximum();
					
					if (_log.isInfoEnabled()) {
						_log.log(getClass().getName() + ".setupNextPart() - Position Update - Part Start Tenth%: " + partStartTenthOfPercent
							+ ", Part MS Index: " + (((sourcePartIndex < partTimeRanges.length)
								? partTimeRanges[sourcePartIndex].getMaximum() : -1) * partStartTenthOfPercent) / tenthsScale);
					}
					
				} else {
					//  No source found that contains the time index
					if (timeIndex > 0) {
						// A position at or past the total length selects the last part and starts
						// it at its end (1000 tenths).
						sourcePartIndex = sourcePartCount - 1;
						partStartTenthOfPercent = tenthsScale;
					}
				}
				
				//- Reset the start of position -//
				startTenthOfPercent = 0;
				
				// startTenthOfPercent has just been cleared, so the seek applies only once. Later
				// parts reached through stopMPEvent start from their beginning.
				if (_log.isInfoEnabled()) {
					_log.log(getClass().getName() + ".setupNextPart() - Position Update - out"
						+" - PartIndex: " + sourcePartIndex + ", Part StartTenthPercent: " + partStartTenthOfPercent);
				}
			} // End timestamp check
		
			//- Get the data source -//
			UMSSource source = umsController.getSource(sourcePartIndex);
			if (source == null) {
				if (_log.isDebugEnabled()) {
					_log.info(this.getClass().getName() + ".setupNextPart() - out - No part source for index: " + sourcePartIndex);
				}
				return NEXTPART_ERROR;
			}
			
			if (_log.isInfoEnabled()) {
				_log.info(this.getClass().getName() + ".setupNextPart() - Part Source Status: " + source.getStatus());
			}
			
			if (source.getStatus() == UMSSource.ERROR_AUDIO) {
				_log.error(this.getClass().getName() + ".setupNextPart() - Error while getting audio: " + source.getStatus());
			}
			
			if (source.getStatus() == UMSSource.ERROR_STATS) {
				_log.error(this.getClass().getName() + ".setupNextPart() - Error while getting stats: "
						+ source.getStatus());
			}
			
			downloadCache = source.getByteArrayCache();
			
			if (downloadCache == null) {
				//  The source cache does not exist
				fireMediaMasterReportEvent(new MediaMasterEvent(this, 
					"render.source.no.audio.cache", null, MediaMasterEvent.Type.ERROR_MSG));
				_log.warn(getClass().getName() + ".setupNextPart() - out - Could not get an audio data from source");
				return NEXTPART_ERROR;
			}
			
			if (_log.isInfoEnabled()) {
				_log.info(this.getClass().getName() + ".setupNextPart() - CacheStats - Cache Id: "
					+ downloadCache.getCacheId());
			}
			if (_log.isInfoEnabled()) {
				_log.info(this.getClass().getName() + ".setupNextPart() - CacheStats - Size: "
					+ downloadCache.size());
			}
			if (_log.isInfoEnabled()) {
				_log.info(this.getClass().getName() + ".setupNextPart() - CacheStats - Available: "
					+ downloadCache.available());
			}
			if (_log.isInfoEnabled()) {
				_log.info(this.getClass().getName() + ".setupNextPart() - CacheStats - Capacity: "
					+ downloadCache.capacity());
			}
			if (_log.isInfoEnabled()) {
				_log.info(this.getClass().getName() + ".setupNextPart() - CacheStats - isClosed: "
					+ downloadCache.isClosed());
			}
			
			//- Do not enforce capacity on the cache being rendered -//
			downloadCache.disableEnforceCapacity();
			
			//- Get the audio stream -//
			AudioInputStream inputStream = JavaSoundHelper.makeAudioInputStream(
				new ByteArrayCacheInputStream(downloadCache), true);
			
			if (inputStream == null) {
				//  We have a source, but we can't decode it to audio
				synchronized (mediaModeLock) {
					mediaMode = "neutral";
				}
				fireMediaMasterReportEvent( new MediaMasterEvent(
					this, "jsound.render.no.audio.source.stream", null, MediaMasterEvent.Type.ERROR_MSG));
				_log.warn(getClass().getName() + ".setupNextPart() - out - Could not get an Audio InputStream source data");
				return NEXTPART_ERROR_RENDER;
			}
			
			AudioInputStream renderStream = JavaSoundHelper.getRenderStream(inputStream);
			
			if (renderStream == null) {
				//  We have a source, but we can't convert it for the render device
				synchronized (mediaModeLock) {
					mediaMode = "neutral";
				}
				fireMediaMasterReportEvent( new MediaMasterEvent(this,
					"jsound.render.no.audio.device.stream", new Object[] {
						inputStream.getFormat(), JavaSoundHelper.RENDER_DEVICE_FORMAT }, MediaMasterEvent.Type.ERROR_MSG));
					_log.warn(getClass().getName() + ".setupNextPart() - out - Could not get an Renderable InputStream source data");
					return NEXTPART_ERROR_RENDER;
			}
			
			_log.info(getClass().getName() + "::setupNextPart() - "
				+ "AIS Format: " + inputStream.getFormat()
				+ ", RS Format: " + renderStream.getFormat());
			
			//- Check if the audio line is available -//
			SourceDataLine sdataLine = JavaSoundHelper
				.getRenderLine(renderStream.getFormat());
			
			if (sdataLine == null) {
				//  We have a renderer stream, but we can't get a line to render it
				synchronized (mediaModeLock) {
					mediaMode = "neutral";
				}
				fireMediaMasterReportEvent(new MediaMasterEvent(this,
					"jsound.render.no.audio.device.line", new Object[] { renderStream.getFormat() }, MediaMasterEvent.Type.ERROR_MSG));
				_log.warn(getClass().getName() + ".setupNextPart() - out - Could not acquire a rendering line on sound device");
				return NEXTPART_ERROR_RENDER;
			}
			
			_log.info(getClass().getName() + "::setupNextPart() - "
				+ "SDL Format: " + sdataLine.getFormat());
				
	    //- Open the line for the render thread -//
	    try {
	      // The line is opened with its own reported format before the render thread receives it.
	      // If opening fails, the method returns with renderThread still null.
	      sdataLine.open(sdataLine.getFormat());
			} catch (Exception ex) {
				_log.error(getClass().getName()
							+ "::setupNextPart() - Could not open SourceDataLine with format: "
							+ sdataLine.getFormat(), ex);
	      fireMediaMasterReportEvent(new MediaMasterEvent(this,
	      	"jsound.render.error.audio.line.open", new Object[] {
	      		renderStream.getFormat(), sdataLine.getFormat() , ex }, MediaMasterEvent.Type.ERROR_MSG));
	      return NEXTPART_ERROR_RENDER;
			}
	
			//- Setup the render thread -//
			try {
				// Capabilities and controls are refreshed from every new line, which also
				// reapplies the stored volume and speed preferences.
				updateCapabilitiesFromLine(sdataLine);
				
				//- Default play start time -//
				long partStartTimeIndex = 0;
				
				//- Get the current timestamp -//
				if (partTimeProgressRanges[sourcePartIndex] != null) {
					// The part's cumulative start, so the thread reports progress on the
					// whole-message timeline.
					partStartTimeIndex = partTimeProgressRanges[sourcePartIndex].getMinimum();
				}
				// Cleared before construction, so the catch below can tell a failed constructor
				// (renderThread still null) from a failed start().
				renderThread = null;
				renderThread = new JSoundRenderMPThread(this, renderStream, sdataLine,
					partStartTenthOfPercent, partStartTimeIndex, totalTimeRangeModel.getMaximum());
				renderThread.start();
			} catch (Exception ex) {
				_log.error(getClass().getName() + "::setupNextPart() - Could not create or start the render thread: ", ex);
				sdataLine.close();
				String eventKey = null;
				Object eventArgs[] = null;
				
				//- If we could not create the thread -//
				if (renderThread == null) {
					eventKey = "jsound.render.error.audio.thread.create";
					eventArgs = new Object[] { ex };
				}
				//- Unable to start the thread -//
				else {
					if (renderThread.getWorkerThread() == null) {
					}
					eventKey = "jsound.render.error.audio.thread.start";
					eventArgs = new Object[] { ex };
				}
				fireMediaMasterReportEvent(new MediaMasterEvent(this, eventKey, eventArgs, MediaMasterEvent.Type.ERROR_MSG));
				return NEXTPART_ERROR_RENDER;
			}
		}
		
		if (_log.isDebugEnabled()) {
			_log.info(getClass().getName() + ".setupNextPart() - out");
		}
		return NEXTPART_OK;
	}
	
	/**
	 * Sets the position of the active player.
	 */
	public void positionUIRequest(boolean paramIsAdjusting, long paramValue,
			long paramRange) {
		
		if (_log.isDebugEnabled()) {
			_log
					.debug(getClass().getName() + "::positionUIRequest - in - isAdjusting: "
							+ paramIsAdjusting + ", Value: " + paramValue + ", Range: "
							+ paramRange);
		}
		
		synchronized (mediaStatusLock) {
			// Positioning requires capability 4, which initCapabilitySupport enables only when
			// local render is supported.
			if (!isCapabilityEnabled(CAPABILITY_POSITION_MASK)) {
				if (_log.isInfoEnabled()) {
					_log.info(getClass().getName() + "::positionUIRequest - out - Capability not enabled");
				}
				return;
			}
			if (!paramIsAdjusting) {
				//- Completed adjusting, launch request -//
				if (_log.isInfoEnabled()) {
					_log.info(getClass().getName() + "::positionUIRequest - Done Adjusting");
				}
				
				//- Stop the Monitor -//
				if (renderMonitor != null) {
					renderMonitor.stop();
					renderMonitor.terminateRequest();
					renderMonitor = null;
				}
				
				//- RangeModel the progress slider -//
				startTenthOfPercent = (paramValue * 1000L) / paramRange;

				// startTenthOfPercent is the slider position in tenths of a percent of the whole
				// message. Example: value 30 of range 120 gives 250. paramRange must be non-zero,
				// or the division throws ArithmeticException.
				if (_log.isInfoEnabled()) {
					_log.info(getClass().getName() + "::positionUIRequest - Position:" + startTenthOfPercent);
				}
				// Without a render thread, the position is only stored and applies on the next
				// play.
				if (renderThread == null) {
					if (_log.isInfoEnabled()) {
						_log.info(getClass().getName() + "::positionUIRequest - out - Missing Render Thread");
					}
					return;
				}
				
				renderThread.stop();
				
				renderThread.terminateRequest();
				renderThread = null;
				// The thread is discarded in every state, but only a device that was playing
				// restarts at once. Otherwise the stored position waits for the next
				// playUIRequest.
				switch (mediaOpStatus) {
				//- Adjust position if playing else do nothing -//
				case MEDIA_OP_STATUS_ACTIVE:
					playUIRequest();
					break;
				default:
					break;
				}
			} else {
				//- Slider is moving, suspend playback -//
				if (_log.isInfoEnabled()) {
					_log.info(getClass().getName() + "::positionUIRequest - Value is Adjusting");
				}
				// While the slider is being dragged, playback is paused rather than stopped, so
				// the thread survives until the drag ends.
				if (renderMonitor != null) {
					renderMonitor.pause();
				}
				if (renderThread != null) {
					renderThread.pause();
				}
			}
		} // End synch
		super.positionUIRequest(paramIsAdjusting, paramValue, paramRange);
	}

	/**
	 * Updates the progress slider using the render thread reporting model
	 * @param slider
	 */
	private void updateProgressSlider(UpdatableSlider slider) {
		
		if (slider == null) {
			return;
		}
		
		synchronized (mediaStatusLock) {
		
			//- Get the active render thread -//
			if (renderThread == null) {
				return;
			}
			
			long sliderMinimum = 0;
			long sliderValue = 0;

			//- A source model is needed -//
			RangeModel sliderRangeModel = new RangeModel(slider.getMinimum(), slider.getValue(), slider.getMaximum());
			
			//- A render thread is needed as the source model -//
			long sliderTargetMaximum = 0;
			RangeModel renderRangeModel = renderThread.getTimeDomainRangeModel();
			// If the thread has no time-domain model, its duration sets the range. A zero or
			// negative duration leaves the model at 0 to 0.
			if (renderRangeModel == null) {
				renderRangeModel = new RangeModel(0, 0);
				// Fall back to the thread duration
				sliderTargetMaximum = renderThread.getDuration();
				if (sliderTargetMaximum > 0) {
					renderRangeModel.setDomain(0, sliderTargetMaximum);
				}
			} else {
				sliderTargetMaximum = renderRangeModel.getMaximum();
			}

			sliderValue = renderRangeModel.getValueInDomain(sliderRangeModel);

			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + "::updateProgressSlider() - "
					+ "Min: " + sliderMinimum
					+ ", Val: " + sliderValue
					+ ", Max: " + sliderTargetMaximum
					+ " - Update Slider Call");
			}
			
			// The slider minimum is always reported as 0.
			slider.updateCurrentInRange(sliderMinimum, sliderValue, sliderTargetMaximum);
		}
	}

	/**
	 * Stop includes a user and internal request
	 */
	public void stopUIRequest() {
		
		if (_log.isDebugEnabled()) {
			_log.info(getClass().getName() + ".stopUIRequest() - in");
		}
		synchronized (mediaStatusLock) {
			
			//- Stopping resets a multi-part request to the first part -//
	
			boolean setStopped = true;
			
			//- If we have an active renderThread -//
			if (renderThread != null) {
				// If the thread refuses to stop, mediaOpStatus and the parent's status are left
				// unchanged.
				setStopped = renderThread.stop();
				if (renderMonitor != null) {
					renderMonitor.stop();
				}
				// With a negative part index, the stopped thread is kept rather than terminated.
				if (sourcePartIndex >= 0) {												//  A source has been initiated
					renderThread.terminateRequest();
	
					renderThread = null;
					if (renderMonitor != null) {
						renderMonitor.terminateRequest();
						renderMonitor = null;
					}
				}
				if (_log.isDebugEnabled()) {
					_log.info(getClass().getName() + ".stopUIRequest() - Reset PartIndex from: " + sourcePartIndex + " to 0");
				}
				// Stopping always rewinds a multi-part message to its first part. Because
				// playUIRequest fills only a negative index, this 0 survives to the next play.
				sourcePartIndex = 0;
			} // End have active render thread
			
			if (setStopped) {
				mediaOpStatus = MEDIA_OP_STATUS_STOPPED;
				
				//- Mirror status to the parent controller -//
				if (mpController != null) {
					mpController.statusMPUpdate(0, -1, null);
				}
			}
		}
		if (_log.isDebugEnabled()) {
			_log.info(getClass().getName() + ".stopUIRequest() - out");
		}
	}

	public void speedUIRequest(boolean paramIsAdjusting, int paramValue,
			int paramRange) {
		
		// Without capability 16 or a speed control, the request still reaches the base class.
		if (!isCapabilityEnabled(CAPABILITY_SPEED_MASK)) {
			super.speedUIRequest(paramIsAdjusting, paramValue, paramRange);
			_log.warn(getClass().getName() + "::speedUIRequest() - out - Speed control disabled");
			return;
		}
		
		if ((controls == null) || (controls[CONTROL_SPEED] == null)) {
			super.speedUIRequest(paramIsAdjusting, paramValue, paramRange);
			_log.warn(getClass().getName() + "::speedUIRequest() - out - Missing speed control object. Array is present: " + (controls == null ? "false" : "true"));
			return;
		}
		
		// Speed changes apply only when the slider is released. Intermediate values are dropped
		// without reaching the base class.
		if (paramIsAdjusting) {
			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + "::speedUIRequest - out - Dynamic \"on the go\" adjustment no supported");
			}
			return;
		}
		
		// Converts to tenths of a percent. Example: value 3 of range 4 gives 750. paramRange must
		// be non-zero.
		int tenthOfPercent = (paramValue * 1000) / paramRange;
		
		//- Set the Speed for the current operation -//
		if (controls[CONTROL_SPEED] instanceof FloatControl) {
			boolean isSpeedSet = updateSpeedControlSetting(tenthOfPercent);
			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + "::speedUIRequest - out - Speed Setting updated: " + isSpeedSet);
			}
		} else {
			_log.warn(getClass().getName() + "::speedUIRequest() - out - No valid speed control object");
		}
		
		
		super.speedUIRequest(paramIsAdjusting, paramValue, paramRange);
	}

	public void volumeUIRequest(boolean paramIsAdjusting, int paramValue,
			int paramRange) {

		if (!isCapabilityEnabled(CAPABILITY_VOLUME_MASK)) {
			super.volumeUIRequest(paramIsAdjusting, paramValue, paramRange);
			_log.warn(getClass().getName() + "::volumeUIRequest() - out - volume control disabled");
			return;
		}
		
		if ((controls == null) || (controls[CONTROL_VOLUME] == null)) {
			super.volumeUIRequest(paramIsAdjusting, paramValue, paramRange);
			_log.warn(getClass().getName() + "::volumeUIRequest() - out - Missing volume control object. Array is present: " + (controls == null ? "false" : "true"));
			return;
		}
		
		// Same scale as speed, but applied on every slider move, including while adjusting.
		int tenthOfPercent = (paramValue * 1000) / paramRange;
		
		//- Set the Volume for the current operation -//
		if (controls[CONTROL_VOLUME] instanceof FloatControl) {
			boolean isVolumeSet = updateVolumeControlSetting(tenthOfPercent);
			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + "::volumeUIRequest - out - Volume Setting updated: " + isVolumeSet);
			}
		} else {
			_log.warn(getClass().getName() + "::volumeUIRequest() - out - No valid volume control object");
		}
		
		super.volumeUIRequest(paramIsAdjusting, paramValue, paramRange);
	}

	/**
	 * This method catched the stop MP event from the render thread.
	 * <p>
	 * It looks for more data to render and launches the next chunlk if found
	 */
	public void stopMPEvent() {
		
		if (_log.isDebugEnabled()) {
			_log.info(getClass().getName() + ".stopMPEvent() - in");
		}
		
		//- If there was a render thread -//
		if (renderThread != null) {
			synchronized (downloadLock) { synchronized (mediaStatusLock) {
				
				//- If the render was done -//
				//  Then check for any more playback parts
				//		If more parts, initiate next part playback
				//		Else, share the completion info with the MP controller
				if (renderThread != null && renderThread.checkState(MPThread.END_OF_MEDIA)) {
					if (renderMonitor != null) {
						renderMonitor.stop();
					}
					sourcePartIndex++;
					
					if (sourcePartIndex < sourcePartCount) {
						if (_log.isDebugEnabled()) {
							_log.info(getClass().getName() + ".stopMPEvent() - More part to play");
						}
						// Both threads are discarded before playUIRequest, because setupNextPart
						// refuses to build a part while renderThread is set.
						renderThread.terminateRequest();
						
						if (renderMonitor != null) {
							renderMonitor.terminateRequest();
						}
						
						renderMonitor = null;
						renderThread = null;
						
						playUIRequest();
	
						if (_log.isDebugEnabled()) {
							_log.info(getClass().getName() + ".stopMPEvent() - out - Played next part");
						}
						return;
					}
					// After the last part, the parent (or the base class) is told playback ended,
					// and progress returns to 0 on the whole-message timeline.
					if (_log.isDebugEnabled()) {
						_log.info(getClass().getName() + ".stopMPEvent() - Done playing");
					}
					
					//- Mediamaster stop callback -//
					if (mpController != null) {
						if ( _log.isDebugEnabled() ) {
							_log.info(getClass().getName() + ".stopMPEvent() - Calling parent controller");
						}
						mpController.stopMPEvent();
					}
					else {
						if ( _log.isDebugEnabled() ) {
							_log.info(getClass().getName() + ".stopMPEvent() - Calling base controller");
						}
						super.stopMPEvent();
					}

					//- Update the progress to t(0) -//
					progressMPUpdate(0, totalTimeRangeModel.getMaximum());
				} else if (renderThread != null && renderThread.checkState(MPThread.WAIT_FOR_MEDIA)) {
					//  Do nothing.  We don't want to reset the offset.
				}
			} }
		}
		
		if (_log.isDebugEnabled()) {
			_log.info(getClass().getName() + ".stopMPEvent() - out");
		}
	}

	/**
	 * This method cstches downloacCompleteMPEvent MPDevice base class function.  
	 */
	public void downloadCompleteMPEvent() {
		super.downloadCompleteMPEvent();
	}

	/**
	 * Passes the download update to the parent controller, if any.
	 */
	public void downloadMPUpdate(int paramProgressType, long paramStatusValue) {
		if (mpController != null) {
			mpController.downloadMPUpdate(paramProgressType, paramStatusValue);
		} else {
			super.downloadMPUpdate(paramProgressType, paramStatusValue);
		}
	}

	/**
	 * Passes the progress update to the parent controller, if any.
	 */
	public void progressMPUpdate(int paramProgressType, long paramStatusValue) {
		if (mpController != null) {
			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + "::progressMPUpdate() - Calling parent MPController");
			}
			mpController.progressMPUpdate(paramProgressType, paramStatusValue);
		} else {
			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + "::progressMPUpdate() - Calling peer UIController");
			}
			super.progressMPUpdate(paramProgressType, paramStatusValue);
		}
	}

	//-- Custom Methods --//

	/**
	 * Looks up the volume and speed controls on the given audio line,
	 * updates the enabled capabilities and applies the preferred
	 * volume and speed levels.
	 */
	private void updateCapabilitiesFromLine(SourceDataLine dataLine) {
		
		// Created once and reused across parts. The slots are refreshed from each newly opened
		// line.
		if (controls == null) {
			controls = new Control[2];
		}
		
		if (_log.isInfoEnabled()) {
			_log.info(getClass().getName() + "::updateCapabilitiesFromLine() - in"
				+ " - Capabilities - Support: "	+ Integer.toHexString(getSupportedCapabilities())
				+ ", Enabled: " + Integer.toHexString(getEnabledCapabilities()));
		}

		boolean haveCapability = false;
		
		//- Now check for subcontrols on the audio line we passed in -//
		//- Volume -//
		if (dataLine.isControlSupported(FloatControl.Type.VOLUME)) {
			// VOLUME is preferred, and MASTER_GAIN is used only when the line has no VOLUME
			// control. Either control lands in the same slot, and the dB conversion uses that
			// control's own minimum and maximum.
			haveCapability = setEnabledCapability(CAPABILITY_VOLUME_MASK);
			controls[CONTROL_VOLUME] = dataLine.getControl(FloatControl.Type.VOLUME);
			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + "::updateCapabilitiesFromLine() - Volume"
					+ " - Volume control found; Was Set: " + haveCapability);
			}
		} else if (dataLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			haveCapability = setEnabledCapability(CAPABILITY_VOLUME_MASK);
			controls[CONTROL_VOLUME] = dataLine.getControl(FloatControl.Type.MASTER_GAIN);
			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + "::updateCapabilitiesFromLine() - Volume"
					+ " - Master Gain control found; Was Set: " + haveCapability);
			}
		} else {
			controls[CONTROL_VOLUME] = null;
			try {
				this.controls[CONTROL_VOLUME] = dataLine.getControl(FloatControl.Type.VOLUME);
				if (controls[CONTROL_VOLUME] != null) {
					haveCapability = setEnabledCapability(CAPABILITY_VOLUME_MASK);
				}
				return;
			} catch (Exception vol_ex) {
				controls[CONTROL_VOLUME] = null;
				unsetEnabledCapability(CAPABILITY_VOLUME_MASK);
				_log.warn(getClass().getName()
					+ "::updateCapabilitiesFromLine() - Volume - No control found");
			}
		}
		
		//- Speed -//
		if (dataLine.isControlSupported(FloatControl.Type.SAMPLE_RATE)) {
			haveCapability = setEnabledCapability(CAPABILITY_SPEED_MASK);
			controls[CONTROL_SPEED] = dataLine.getControl(FloatControl.Type.SAMPLE_RATE);
			// Saved as the 100% base for updateSpeedControlSetting. Speed settings always scale
			// this value, not the control's current value.
			this.currentDataLineSampleRate = dataLine.getFormat().getSampleRate();
			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + "::updateCapabilitiesFromLine() - Speed"
					+ " - Sample rate control found; Was Set: "
					+ haveCapability);
				if (_log.isDebugEnabled()) {
					_log.debug(getClass().getName() + "::updateCapabilitiesFromLine() - Speed - "
						+ "Data Line Sample Rate: " + currentDataLineSampleRate);
				}
			}
		} else {
			// Clearing capability 16 makes speedUIRequest hand every request straight to the base
			// class.
			unsetEnabledCapability(CAPABILITY_SPEED_MASK);
			this.controls[CONTROL_SPEED] = null;
			_log.warn(getClass().getName()
				+ "::updateCapabilitiesFromLine() - Speed - No control found");
		}
		
		if (!isCapabilityEnabled(CAPABILITY_PLAY_MASK)) {
			haveCapability = setEnabledCapability(CAPABILITY_PLAY_MASK);
		}
		if (_log.isInfoEnabled()) {
			_log.info(getClass().getName() + "::updateCapabilitiesFromLine() - "
				+ "Capabilities - Support: " + Integer.toHexString(getSupportedCapabilities())
				+ ", Enabled: " + Integer.toHexString(getEnabledCapabilities()));
		}


		//- Set Volume Level -//
		if (controls[CONTROL_VOLUME] != null) {
			
			// Preferences are stored as strings of tenths of a percent in 0..1000. For volume, 500
			// is unity gain.
			int preferredVolumeLevel = 500;
			
			if (_log.isDebugEnabled()) {
				_log.debug(getClass().getName() + ".updateCapabilitiesFromLine() - Update volume level - Start");
			}
			PreferencesManager prefsManager = uiController.getMMApplet().getPreferencesManager();
			
			String localVol = prefsManager.getLocalVolume();
			if (localVol == null || localVol.length() <= 0) {
				if (_log.isDebugEnabled()) {
					_log.debug(getClass().getName()
						+ ".updateCapabilitiesFromLine() - Update volume level - No preferences, use 50% default");
				}
				// An absent or empty preference is written back as "500", so later reads find a
				// value.
				prefsManager.setLocalVolume(("500"));
				localVol = prefsManager.getLocalVolume();
			}
			if (localVol != null) {
				preferredVolumeLevel = -1;
				try {
					preferredVolumeLevel = Integer.parseInt(localVol);
					if (_log.isDebugEnabled()) {
						_log.debug(getClass().getName()
							+ ".updateCapabilitiesFromLine() - Update volume level - (1/10)%: " + preferredVolumeLevel);
					}
				} catch (Exception pvex) {
					// If the preference cannot be parsed, the line's current gain is kept,
					// converted back to tenths of a percent.
					_log.warn(getClass().getName()
						+ "::updateCapabilitiesFromLine() - Exception while converting local volume: "
						+ localVol, pvex);
					
					//  Use the current control setting for the preferred volume
					preferredVolumeLevel = convertDbToTenthOfPercent((FloatControl)controls[CONTROL_VOLUME]);
				}
				// A stored -1 is treated as unset and replaced by 500. Other negative values clamp
				// to 0, and values above 1000 clamp to 1000.
				if (preferredVolumeLevel == -1) {
					if (_log.isDebugEnabled()) {
						_log.debug(getClass().getName()
						+ ".updateCapabilitiesFromLine() - Update volume level - Bad value, use 50% default");
					}
					preferredVolumeLevel = 500;
				} else if (preferredVolumeLevel < 0) {
					if (_log.isDebugEnabled()) {
						_log.debug(getClass().getName()
							+ ".updateCapabilitiesFromLine() - Update volume level - < MIN, set to MIN");
					}
					preferredVolumeLevel = 0;
				} else if (preferredVolumeLevel > 1000) {
					if (_log.isDebugEnabled()) {
						_log.debug(getClass().getName()
							+ ".updateCapabilitiesFromLine() - Update volume level - > MAX, set to MAX");
					}
					preferredVolumeLevel = 1000;
				}
				
				// The level goes through the UI controller when there is one, carried as the
				// ActionEvent id, so the slider and the control stay in step. Without a UI, the
				// request goes to the parent controller, or straight to this device with a range
				// of 1000.
				if (uiController != null) {
					ActionEvent ae = new ActionEvent(this, preferredVolumeLevel, getClass().getName());
					uiController.volumeUIRequest(null, ae);
				} else if (mpController != null) {
					if (mpController.getUIController() != null) {
						ActionEvent ae = new ActionEvent(this, preferredVolumeLevel, getClass().getName());
						mpController.getUIController().volumeUIRequest(null, ae);
					} else {
						mpController.volumeUIRequest(false, preferredVolumeLevel, 1000);
					}
				} else {
					volumeUIRequest(false, preferredVolumeLevel, 1000);
				}
			}
		}
		//- Set Speed Level -//
		if (controls[CONTROL_SPEED] != null) {
			
			int preferredSpeedLevel = 500;
			
			if (_log.isDebugEnabled()) {
				_log.debug(getClass().getName() + ".updateCapabilitiesFromLine() - Update speed level - Start");
			}
			PreferencesManager prefsManager = uiController.getMMApplet().getPreferencesManager();
			
			String localSpeed = prefsManager.getLocalSpeed();
			if (localSpeed == null || localSpeed.length() <= 0) {
				if (_log.isDebugEnabled()) {
					_log.debug(getClass().getName()
						+ ".updateCapabilitiesFromLine() - Update speed level - No preferences, use 100% default");
				}
				// For speed, 500 maps to 100% in updateSpeedControlSetting.
				prefsManager.setLocalSpeed(("500"));
				localSpeed = prefsManager.getLocalSpeed();
			}
			if (localSpeed != null) {
				preferredSpeedLevel = -1;
				try {
					preferredSpeedLevel = Integer.parseInt(localSpeed);
					if (_log.isDebugEnabled()) {
						_log.debug(getClass().getName()
							+ ".updateCapabilitiesFromLine() - Update speed level - (1/10)%: " + preferredSpeedLevel);
					}
				} catch (Exception pvex) {
					// Unlike volume, an unparsable speed preference falls back to normal speed
					// rather than to the control's current value.
					_log.warn(getClass().getName()
						+ "::updateCapabilitiesFromLine() - Exception while converting local speed: "
						+ localSpeed, pvex);
					
					//  Fall back to the default speed
					preferredSpeedLevel = 500;
				}
				if (preferredSpeedLevel == -1) {
					if (_log.isDebugEnabled()) {
						_log.debug(getClass().getName()
						+ ".updateCapabilitiesFromLine() - Update speed level - Bad value, use 100% default");
					}
					preferredSpeedLevel = 500;
				} else if (preferredSpeedLevel < 0) {
					if (_log.isDebugEnabled()) {
						_log.debug(getClass().getName()
							+ ".updateCapabilitiesFromLine() - Update speed level - < MIN, set to MIN");
					}
					preferredSpeedLevel = 0;
				} else if (preferredSpeedLevel > 1000) {
					if (_log.isDebugEnabled()) {
						_log.debug(getClass().getName()
							+ ".updateCapabilitiesFromLine() - Update speed level - > MAX, set to MAX");
					}
					preferredSpeedLevel = 1000;
				}
				
				if (uiController != null) {
					ActionEvent ae = new ActionEvent(this, preferredSpeedLevel, getClass().getName());
					uiController.speedUIRequest(null, ae);
				} else if (mpController != null) {
					if (mpController.getUIController() != null) {
						ActionEvent ae = new ActionEvent(this, preferredSpeedLevel, getClass().getName());
						mpController.getUIController().speedUIRequest(null, ae);
					} else {
						mpController.speedUIRequest(false, preferredSpeedLevel, 1000);
					}
				} else {
					speedUIRequest(false, preferredSpeedLevel, 1000);
				}
			}
		}
		
	}

	//-- Volume --//
	
	private boolean updateVolumeControlSetting(int volumeTenthPercent) {
		
		if (controls[CONTROL_VOLUME] == null) {
			_log.warn(getClass().getName() + ".updateVolumeControlSetting"
				+ " - out - No Volume Control - Tenth of percent: " + volumeTenthPercent);
			return false;
		}
		
		if (volumeTenthPercent < 0) {
			volumeTenthPercent = 0;
		} else if (volumeTenthPercent > 1000) {
			volumeTenthPercent = 1000;
		}
		
		try {
			FloatControl gainCtrl = ((FloatControl) controls[CONTROL_VOLUME]);
			float cValue = convertTenthOfPercentToDb(volumeTenthPercent, gainCtrl);
			gainCtrl.setValue(cValue);
			return true;
		} catch (Exception vol_ex) {
			_log.error(
				getClass().getName()
					+ ".updateVolumeControlSetting() - out - Exception while updating Volume: "
					+ vol_ex.getMessage(), vol_ex);
			return false;
		}
	}
	
	/**
	 * Maps 0..1000 tenths of a percent to gain, with 500 as unity gain (0 dB). The two halves of
	 * the slider use different dB spans, so equal slider steps are unequal dB steps whenever the
	 * control's minimum and maximum differ in magnitude. The result is always within the control's
	 * range.
	 */
	private float convertTenthOfPercentToDb(int volumeTenthPercent, FloatControl floatControl) {
		
		//  500 maps to 0 dB, below it to [min, 0], above it to [0, max]
		float maxDB = floatControl.getMaximum();
		float minDB = floatControl.getMinimum();
		float currDB = maxDB - minDB;
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + "::convertTenthOfPercentToDb - "
				+ "Db Float(" + minDB + ", " + maxDB + ", " + currDB + ")");
		}
		float cValue = 0;
		
		//- Zero Amplification -//
		if (volumeTenthPercent == 500) {
			cValue = 0;
			if (_log.isDebugEnabled()) {
				_log.debug(getClass().getName() + "::convertTenthOfPercentToDb - Amplification: none");
			}
		}
		
		//- Positive Amplification -//
		else if (volumeTenthPercent > 500) {
			float maxDbPlus = maxDB;
			// Above 500 the gain rises linearly from 0 dB to the control maximum. Example: on a
			// -80..6 dB control, 750 gives 250 * 6 / 500 = 3 dB, and 1000 gives 6 dB.
			cValue = (volumeTenthPercent - 500) * maxDbPlus / 500;
			if (_log.isDebugEnabled()) {
				_log.debug(getClass().getName() + "::convertTenthOfPercentToDb - Amplification: Positive"
					+ ", Db Range: " + maxDbPlus + ", cVal: " + cValue);
			}
		}
		
		//- Negative Amplification -//
		else if (volumeTenthPercent < 500) {
			float maxDbPlus = 0 - minDB;
			// Below 500 the gain rises linearly from the control minimum to 0 dB. Example: with a
			// -80 dB minimum, 250 gives 250 * 80 / 500 - 80 = -40 dB, and 0 gives -80 dB.
			cValue = volumeTenthPercent * maxDbPlus / 500 + minDB;
			if (_log.isDebugEnabled()) {
				_log.debug(getClass().getName() + "::convertTenthOfPercentToDb - Amplification: Negative"
					+ ", Db Range: " + maxDbPlus + ", cVal: " + cValue);
			}
		}
		
		//- Check Limits -//
		if (cValue < minDB) {
			cValue = minDB;
		}
		if (cValue > maxDB) {
			cValue = maxDB;
		}
		
		return cValue;
	}
	
	/**
	 * Approximate inverse of convertTenthOfPercentToDb, truncated to an int. Example: -40 dB on a
	 * -80 dB minimum gives -40 * 500 / 80 + 500 = 250, and 3 dB on a 6 dB maximum gives 750. The
	 * final clamp keeps the result in 0..1000, so callers never see the -1 start value.
	 */
	private int convertDbToTenthOfPercent(FloatControl mFloatControl) {
		
		//  This is the inverse conversion of convertTenthOfPercentToDb (approx inverse)
		
		//  Convert dB to tenth% for Java Sound
		float maxDB = mFloatControl.getMaximum();
		float minDB = mFloatControl.getMinimum();
		float currDbVal = mFloatControl.getValue();
		float currDB = maxDB - minDB;
		
		if (_log.isDebugEnabled()) {
			_log.debug(getClass().getName() + "::convertDbToTenthOfPercent - " +
				"Db Float(" + minDB + ", " + maxDB + ", " + currDB + ", " + currDbVal + ")");
		}
		
		int volumeTenthPercent = -1;
		
		//- Zero Amplification -//
		if (currDbVal == 0) {
			volumeTenthPercent = 500;
			if (_log.isDebugEnabled()) {
				_log.debug(
					getClass().getName()
						+ "::convertDbToTenthOfPercent - "
						+ "Amplification: none"
				);
			}
		}
		
		//- Positive Amplification -//
		else if (currDbVal > 0) {
			float maxDbPlus = maxDB;
			volumeTenthPercent = ((int) ((currDbVal * (float) 500) / maxDbPlus)) + 500;
			if (_log.isDebugEnabled()) {
				_log.debug(getClass().getName() + "::convertDbToTenthOfPercent - " +
					"Amplification: Positive" +
					", Db Range: " + maxDbPlus +
					", tenthOfPercent: " + volumeTenthPercent);
			}
		}
		
		//- Negative Amplification -//
		else if (currDbVal < 0) {
			float maxDbPlus = 0 - minDB;
			volumeTenthPercent = ((int) ((currDbVal * (float) 500) / maxDbPlus)) + 500;
			if (_log.isDebugEnabled()) {
				_log.debug(getClass().getName() + "::convertDbToTenthOfPercent - "
					+ "Amplification: Negative"
					+ ", Db Range: " + maxDbPlus
					+ ", tenthOfPercent: " + volumeTenthPercent);
			}
		}
		
		//- Check Limits -//
		if (volumeTenthPercent < 0) {
			volumeTenthPercent = 0;
		}
		if (volumeTenthPercent > 1000) {
			volumeTenthPercent = 1000;
		}
		
		return volumeTenthPercent;
	}
	
//-- Speed / Rate --//
	
	private boolean updateSpeedControlSetting(int speedTenthPercent) {
		
		if (controls[CONTROL_SPEED] == null) {
			_log.warn(getClass().getName() + ".updateSpeedControlSetting"
				+ " - out - No Speed Control"
				+ " - Tenth of percent: " + speedTenthPercent);
			return false;
		}
		
		//- Check range -//
		if (speedTenthPercent < 0) {
			speedTenthPercent = 0;
		} else if (speedTenthPercent > 1000) {
			speedTenthPercent = 1000;
		}
		
		//- Convert tenth of percent to a speed percentage -//
		int sliderMax = 100;
		int speedPercent = 0;
		
		//- IN Range 0%:100%, OUT Range 50%:200% -//
		if (speedTenthPercent < 500) {
			// Splits the slider at 500, which is normal speed. Example: 0 gives 50%, 250 gives
			// (250 + 500) / 10 = 75%, 500 gives 100%, 750 gives 150%, and 1000 gives 200%. Integer
			// division truncates, so 499 gives 99%.
			speedPercent = (speedTenthPercent + 500) / 10;
		} else {
			speedPercent = speedTenthPercent * 2 / 10;
		}
		float floatPercent = (float)speedPercent / 100.0f;
		
		//- Set the FloatControl -//
		try {
			FloatControl sampControl = (FloatControl)controls[CONTROL_SPEED];
			// The value -1 means no line with a sample-rate control has been seen yet, so there is
			// no base rate to scale.
			if (currentDataLineSampleRate < 0) {
				return false;
			}
			// The new rate is a multiple of the line's own rate recorded in
			// updateCapabilitiesFromLine. Example: 150% of 44100 Hz sets 66150 Hz.
			float cValue = (floatPercent * currentDataLineSampleRate);
			sampControl.setValue(cValue);
			return true;
		} catch (Exception vol_ex) {
			_log.error(
					getClass().getName()
						+ ".updateVolumeControlSetting() - out - Exception while updating Volume: "
						+ vol_ex.getMessage(), vol_ex);
			return false;
		}
	}

}
