/*
 * Captures audio from a local Java Sound capture line into an in-memory byte cache and reports
 * progress to a controller. Construction probes for a usable capture format and marks record,
 * pause and stop capabilities. A record or play request opens a line, sizes or reuses the cache
 * from applet hints, and starts a record thread that writes into the cache through an output
 * stream, plus a monitor thread over both. Pause, record and stop are serialized on
 * mediaStatusLock; stop closes the cache and terminates both threads so the next record builds a
 * fresh session. Event callbacks go to mpController when one is set, otherwise to the superclass.
 */
package com.cisco.aesop.mediamaster.jsound.record;

import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.jsound.utility.JavaSoundHelper;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPDevice;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.mp.thread.MonitorMPThread;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheOutputStream;
import com.cisco.aesop.mediamaster.ui.UIController;

import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.TargetDataLine;

public class JSoundRecordMPDevice extends MPDevice {

    /**
     * Indices into the controls array filled by updateCapabilitiesFromLine.
     */
    public static final int		CONTROL_SPEED	= 0;
    public static final int		CONTROL_VOLUME	= 1;

    /**
     * Non-null only while a recording session exists: created in recordUIRequest and set back to
     * null in stopUIRequest, so its nullness decides whether a record request starts a new session
     * or resumes one.
     */
    private MPThread			  recordThread;
    private MPThread			  recordMonitor;
    
    /**
     * Recording limits derived from applet hints in initRecordCache; maxDurationMillis is handed
     * to each new record thread, so a reused cache keeps the limit computed at its creation.
     */
    long maxDurationMillis;
	long maxDurationBytes;
	long maxDurationFrames;
	
    private ByteArrayCache        recordCache;
    private boolean				  isAudioFile = false;
    private URL					  targetURL = null;
    private long                  targetSize = 0;
    private Object				  cacheFormat;

    private Control[]			  controls;

    public JSoundRecordMPDevice(UIController uiController) {
	    // With a null controller, the status callbacks below fall back to the superclass
	    // implementations.
	    this(uiController, null);
    }

	public JSoundRecordMPDevice(UIController uiController, MPController mpController) {
		super(uiController, mpController);
		init();
    }


	/**
	 * Starts with unknown status and neutral mode, switching to recorder mode only when the
	 * capture probe enabled recording.
	 */
	private void init() {
		mediaOpStatus = MEDIA_OP_STATUS_UNKNOWN;
		mediaMode = "neutral";
		mediaDevice = "local";

		initCapabilitySupport();

		// record capability available: start in recorder mode
		if(isCapabilitySupported(CAPABILITY_RECORD_MASK))
			mediaMode = "recorder";

	}

    private void initCapabilitySupport() {
    	// support/enable controller for our supported services
    	setSupportedCapability(CAPABILITY_PAUSE_MASK);

    	setSupportedCapability(CAPABILITY_STOP_MASK);

    	// Pause and stop are always supported and enabled, while record is supported and enabled
    	// only when the probe finds a capture-capable format.
    	boolean recTest = testLocalRecordAvailable();
		if(recTest) {
			setSupportedCapability(CAPABILITY_RECORD_MASK);
		} else {
			// todo - issue robust UI notification
			_log.warn(getClass().getName()+"::initCapabilitySupport() - Record Test Failed - No suitable local capture device found");
		}

		// enable controller for our supported services
		setEnabledCapability(CAPABILITY_PAUSE_MASK);
    	setEnabledCapability(CAPABILITY_STOP_MASK);

		if(recTest) {
    		setEnabledCapability(CAPABILITY_RECORD_MASK);
    	}

    }

    /**
     * True only when a device format exists and capture is reported supported for it.
     */
    private boolean testLocalRecordAvailable() {
        AudioFormat af = JavaSoundHelper.getRecordDeviceFormat();
        if( af == null ) {
        	return false;
        }
    	return JavaSoundHelper.isCaptureSupported(af);
    }

    /**
     * An existing cache that is still open is left untouched and the method returns early; a
     * closed one is released before a new cache is built.
     */
    private void initRecordCache(AudioFormat format) {
    	if( recordCache != null ) {
    		if( recordCache.isClosed() )
    			recordCache.release();
    		else {
    			_log.log(getClass().getName()+".initRecordCache() - Cache is Open, Aborting - AudioFormat: "+(format == null ? "null" : format.toString()));
    			return;
    		}
    	}

    	// get user hints for cache size based on max duration
		String durationTime = uiController.getAppletParameters().getTargetTIME();
		// The field is reset before parsing, so an empty, blank or non-numeric hint leaves it at
		// zero; a parse failure is caught and printed rather than propagated.
		maxDurationMillis = 0;
	    try {
	    	if(durationTime != null && durationTime.trim().length() > 0)
	    		maxDurationMillis = Long.parseLong(durationTime);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

		String cacheSize = uiController.getAppletParameters().getTargetBYTE();
		maxDurationBytes = 0;
	    try {
	    	if(cacheSize != null && cacheSize.trim().length() > 0)
	    		maxDurationBytes = Long.parseLong(cacheSize);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    if( _log.isInfoEnabled() )
			_log.info(getClass().getName()+".initRecordCache() - Hints - DurationBytes: "+maxDurationBytes+", DurationMillis: "
					+maxDurationMillis );

	    // in bytes desired
	    if( maxDurationMillis <= 0 && maxDurationBytes > 0) {
	    	// given size in bytes, calculate fill time from format
	    	maxDurationMillis =
	    		JavaSoundHelper.getDurationMillis(format, maxDurationBytes / format.getFrameSize());
	        _log.log(getClass().getName()+".initRecordCache() - Duration from max Size in bytes: "+maxDurationBytes+", Duration in Millis: "+maxDurationMillis );

	    } else
	    // in millis desired
	    if( (maxDurationBytes <= 0 && maxDurationMillis > 0) || maxDurationMillis > 0 ) {
	    	// given time, calculate size in frames
	    	maxDurationBytes = JavaSoundHelper.getDurationFrames(format, maxDurationMillis);

	        // convert frames to bytes here
	        if(maxDurationBytes > 0)
	        	maxDurationBytes = JavaSoundHelper.convertFramesToBytes(format, maxDurationBytes);
	        _log.log(getClass().getName()+".initRecordCache() - Size from max duration millis: "+maxDurationMillis+", Size in Bytes: "+maxDurationBytes );

	    } else {
	    	_log.warn(getClass().getName()+".initRecordCache() - Invalid max duration millis and bytes values: Millis:"+maxDurationMillis+", Bytes: "+maxDurationBytes+" at least one must be > 0" );
	    }

	    // Only a positive byte limit makes the cache enforce a maximum size.
	    boolean bMaxSizeConstraint = false;
	    // todo : support max duration first
	    if( maxDurationBytes > 0 )
	    	bMaxSizeConstraint = true;

	    recordCache = new ByteArrayCache("record-local", maxDurationBytes, bMaxSizeConstraint);
	    cacheFormat = format;
    }

	public boolean clearMediaDevice() {
		// TODO: check for open record operation
		return true;
	}

    public URL getMediaURL() {
       // TODO: wrap with something to make messaging about info a bit nicer
       return null;
    }

    public ByteArrayCache getMediaCache() {
    	return recordCache;
    }

    public Object getMediaCacheFormat() {
    	return cacheFormat;
    }

    /**
     * Replaces the cache and its format under the status lock; always reports success.
     */
    public boolean setMediaCache (ByteArrayCache bac, Object format) {
		synchronized(mediaStatusLock) {
	        recordCache = bac;
	        cacheFormat = format;
	        // todo update the capabilities for this cache here
		}
        return true;
    }

    public boolean setMediaURL (URL url, long length) {

		cacheFormat = null;

    	targetURL = url;
		if(length < 0)
			length = 0;
		// Negative lengths are clamped to zero.
		targetSize = length;

 		return true;
    }

    // callbacks from the UI
	public void pauseUIRequest() {
		// Status and the monitor change only if the record thread accepts the pause; the
		// controller then receives status code 4.
		synchronized(mediaStatusLock) {
			if( recordThread != null ) {
				// cmd will be handled by the record thread according to it's state
				if(recordThread.pause()) {
					mediaOpStatus = MEDIA_OP_STATUS_PAUSED;
					if(recordMonitor != null)
						recordMonitor.pause();

					if(mpController != null) {
						mpController.statusMPUpdate(4,
			    				-1, null);
					}
				}
			}
		}
	}

	/**
	 * On this device play means record.
	 */
	public void playUIRequest() {
		if( _log.isDebugEnabled() )
			_log.debug(getClass().getName()+".playUIRequest() - in");

		// play on a recorder means record
		recordUIRequest();

		if( _log.isDebugEnabled() )
			_log.debug(getClass().getName()+".playUIRequest() - out");
	}

	public void recordUIRequest() {
		if( _log.isDebugEnabled() )
			_log.debug(getClass().getName()+".recordUIRequest() - in");

		// block here for the play status to allow safe nonconcurrent opening of the line
		// caller thread (UI) time slices transparently for the duration of the status operation
        synchronized(mediaStatusLock) {

			// A new session is built only when no record thread exists; otherwise the code below
			// just resumes the existing thread.
			if( recordThread == null ) {

		        TargetDataLine line = selectAndOpenCaptureLine();
		        if( line == null ) {
		       		// Without a capture line the mode falls back to neutral and no thread is
		       		// started.
		       		synchronized(mediaModeLock) { mediaMode = "neutral"; }
		        	_log.warn(getClass().getName()+".recordUIRequest() - out - Could not get an audio capture line from system");
		        	return;
		        }

		       	updateCapabilitiesFromLine(line);

		        // An open cache from an earlier session is reused, keeping its earlier limits; a
		        // missing or closed one goes through initRecordCache, which recomputes limits from
		        // the hints and the line format.
		        if(recordCache != null && !recordCache.isClosed() ) {
		        	_log.info(getClass().getName()+"::recordUIRequest() - Calling cache reuse.");
		        	recordCache.releaseForReuse();
		        } else {
		        	_log.info(getClass().getName()+"::recordUIRequest() - Calling cache init.");
		        	initRecordCache(line.getFormat());
		        	if(recordCache == null) {
			        	_log.warn(getClass().getName()+"::recordUIRequest() - out - Could not get a new record cache.");
		        		return;
		        	}
		        }

		        // The cache format follows the opened line, including on reuse.
		        cacheFormat = line.getFormat();

				// The thread writes captured bytes into the cache through an output-stream wrapper
				// and receives the millisecond limit.
				recordThread = new JSoundRecordMPThread(this, new ByteArrayCacheOutputStream(recordCache), line, maxDurationMillis);
				recordThread.start();

				synchronized(mediaModeLock) { mediaMode = "recorder"; }
			}


	        if( recordThread != null) {
	            if( recordMonitor == null ) {
	            	// One monitor per session, watching the record thread and the cache.
	            	recordMonitor = new MonitorMPThread(this, recordThread, recordCache, false);
	            	recordMonitor.start();
	            }

				// The play result decides whether the controller sees status 6 with the status set
				// to active, or status 0.
				if(recordThread.play()) {
					if(recordMonitor != null)
						recordMonitor.play();

					mediaOpStatus = MEDIA_OP_STATUS_ACTIVE;
					if(mpController != null)
						mpController.statusMPUpdate(6,
	    				-1, null);
		        } else {
					if(mpController != null)
						mpController.statusMPUpdate(0,
	    				-1, null);
		        }
	        }
        }

        if( _log.isDebugEnabled() )
        	_log.debug(getClass().getName()+".recordUIRequest() - out");
	}

	public void stopUIRequest() {
		if( _log.isDebugEnabled() )
			_log.debug(getClass().getName()+".stopUIRequest() - in");

		// Order matters: the thread is asked to stop, then the cache is closed whether or not the
		// stop succeeded, then the monitor stops, and finally both threads are terminated and
		// cleared so the next record request starts a new session with a new cache.
		synchronized(mediaStatusLock) {
	        if( recordThread != null ) {
	        	if(recordThread.stop()) {
		            mediaOpStatus = MEDIA_OP_STATUS_STOPPED;
					if(mpController != null)
						mpController.statusMPUpdate(0,
			    			-1, null);
	        	}
	        }

			// force a release of cache namespace for declaring playback complete to UI
			// regardless of line thread status, thread and renderer MUST tolerate a closed cache
	        if( recordCache != null ) {
	        	recordCache.close();
	        }

			if( recordMonitor != null ) {
				recordMonitor.stop();
			}

			if( recordThread != null ) {
				recordThread.terminateRequest();
				recordThread = null;
			}

			if( recordMonitor != null ) {
				recordMonitor.terminateRequest();
				recordMonitor = null;
			}


		}

		if( _log.isDebugEnabled() )
			_log.debug(getClass().getName()+".stopUIRequest() - out");
	}


	public void stopMPEvent() {
		// Fields are copied to locals because this runs without the status lock and stopUIRequest
		// may clear them concurrently.
		MPThread thread = recordThread;
		MPThread monitor = recordMonitor;
		// The monitor is stopped only when the record thread has reached end of media.
		if(thread != null) {
			// stop the monitor once the record thread has stopped
			if( thread.checkState(MPThread.END_OF_MEDIA) &&
					monitor != null) {
				monitor.stop();
			}
		}

		if(mpController != null)
			mpController.stopMPEvent();
		else
			super.stopMPEvent();
	}


	/**
	 * Forwarded to the controller when present, otherwise handled by the superclass.
	 */
	public  void downloadMPUpdate(int status, long value) {
		if(mpController != null)
			mpController.downloadMPUpdate(status, value);
		else
			super.downloadMPUpdate(status, value);
	}

	public  void progressMPUpdate(int status, long value) {
		if(mpController != null)
			mpController.progressMPUpdate(status, value);
		else
			super.progressMPUpdate(status, value);
	}

	/**
	 * Open the audio line that will be used to capture data
	 *
	 */
	private TargetDataLine selectAndOpenCaptureLine() {

		// Tries the record cache format first and the record device format second; the local
		// cacheFormat shadows the field, so the field is not changed here.
		TargetDataLine line = null;
        // USE CACHE LINE
        AudioFormat cacheFormat = JavaSoundHelper.getRecordCacheFormat();

        // With no cache format, an error event is reported and no line is returned.
        if(cacheFormat == null) {
        	_log.warn(getClass().getName()+"::selectAndOpenCaptureLine() - out - WARNING: getRecordDeviceFormat() failed");
			fireMediaMasterReportEvent(new MediaMasterEvent(this, "jsound.record.no.audio.format", null, MediaMasterEvent.Type.ERROR_MSG));
        	return null;
        }

        // get cache line, should be available
        _log.log(getClass().getName()+"::selectAndOpenCaptureLine() - Capture Cache Format Requested: "+cacheFormat);
        line = JavaSoundHelper.getCaptureLine(cacheFormat);
        if(line==null) {
        	_log.warn(getClass().getName()+"::selectAndOpenCaptureLine() - getCaptureLine() failed for cache format: "+cacheFormat);

        	_log.log(getClass().getName()+"::selectAndOpenCaptureLine() - trying universal format");
            // USE UNIVERSAL CACHE LINE
            cacheFormat = JavaSoundHelper.getRecordDeviceFormat();
            _log.log(getClass().getName()+"::selectAndOpenCaptureLine() - Capture Universal Format Requested: "+cacheFormat);
            line = JavaSoundHelper.getCaptureLine(cacheFormat);
            // When the fallback also yields no line, an error event is reported and the null line
            // is returned at the end.
            if(line==null) {
            	_log.warn(getClass().getName()+"::selectAndOpenCaptureLine() - out - getCaptureLine() failed for device format: "+cacheFormat);
    			fireMediaMasterReportEvent(new MediaMasterEvent(this, "jsound.record.no.audio.device.line", new Object[] {cacheFormat}, MediaMasterEvent.Type.ERROR_MSG));
            } else {
            	_log.log(getClass().getName()+"::selectAndOpenCaptureLine() - Initial Line Format : "+line.getFormat());
                // A line that is already open is used as is; an open failure reports the requested
                // and actual formats with the exception and returns null.
                try {
                	if(!line.isOpen()) {
    					// open audio (CACHE)format source line
                        line.open();
                    }

                } catch (Exception unsupEx) {
                	_log.error(getClass().getName()+"::selectAndOpenCaptureLine() - out - WARNING: DataLine.open() failed", unsupEx);
        			Object[] params = new Object[] {cacheFormat, line.getFormat(), unsupEx};
        			fireMediaMasterReportEvent(new MediaMasterEvent(this, "jsound.record.error.audio.line.open", params, MediaMasterEvent.Type.ERROR_MSG));
                	return null;
            	}
                if(_log.isInfoEnabled()) _log.info(getClass().getName()+"::selectAndOpenCaptureLine() - out - Opened Line Format : "+line.getFormat());
            }

        } else {
        	_log.log(getClass().getName()+"::selectAndOpenCaptureLine() - Initial Line Format : "+line.getFormat());
            try {
            	if(!line.isOpen()) {
					// open audio (CACHE)format source line
            		line.open();
                }

            } catch (Exception unsupEx) {
            	_log.error(getClass().getName()+"::selectAndOpenCaptureLine() - out - WARNING: DataLine.open() failed", unsupEx);
    			Object[] params = new Object[] {cacheFormat, line.getFormat(), unsupEx};
    			fireMediaMasterReportEvent(new MediaMasterEvent(this, "jsound.record.error.audio.line.open", params, MediaMasterEvent.Type.ERROR_MSG));
            	return null;
        	}
            if(_log.isInfoEnabled()) _log.info(getClass().getName()+"::selectAndOpenCaptureLine() - out - Opened Line Format : "+line.getFormat());
        }

		return line;
	}

	/**
	 * The two-slot controls array is allocated lazily and indexed by the CONTROL constants; each
	 * call resets capabilities to what the current line offers.
	 */
	private void updateCapabilitiesFromLine(TargetDataLine line) {
		// associate capabilities with controls
		if(controls == null)
			controls = new Control[2];
		// Volume prefers a VOLUME control and falls back to MASTER_GAIN; with neither, the volume
		// capability is disabled.
		if(line.isControlSupported(FloatControl.Type.VOLUME)) {
			setEnabledCapability(CAPABILITY_VOLUME_MASK);
			controls[CONTROL_VOLUME] = line.getControl(FloatControl.Type.VOLUME);
		} else if(line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			setEnabledCapability(CAPABILITY_VOLUME_MASK);
			controls[CONTROL_VOLUME] = line.getControl(FloatControl.Type.MASTER_GAIN);
		} else {
			unsetEnabledCapability(CAPABILITY_VOLUME_MASK);
			controls[CONTROL_VOLUME] = null;
		}

		// Speed is available only through a SAMPLE_RATE control on the line.
		if(line.isControlSupported(FloatControl.Type.SAMPLE_RATE)) {
			setEnabledCapability(CAPABILITY_SPEED_MASK);
			controls[CONTROL_SPEED] = line.getControl(FloatControl.Type.SAMPLE_RATE);
		} else {
			unsetEnabledCapability(CAPABILITY_SPEED_MASK);
			controls[CONTROL_SPEED] = null;
		}

        // Record is re-enabled because a line has just been opened successfully.
        if(!isCapabilityEnabled(CAPABILITY_RECORD_MASK))
        	setEnabledCapability(CAPABILITY_RECORD_MASK);
	}

}
