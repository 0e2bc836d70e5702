/*
 * Copies downloaded media into local files, one file per source part, acting as a media-player
 * device driven by play and stop requests. On play it has the UMS controller start any needed
 * download, builds data and time range models for the whole set and for each part, and then sets
 * up a copy thread that streams the current part's byte cache into its file. When that thread
 * reports end of media through stopMPEvent, the part index moves on and play is requested again,
 * until every part is written and the stop is passed to the parent controller or handled locally.
 * downloadLock guards setup and part sequencing and is always taken before the inherited
 * mediaStatusLock or mediaModeLock. Progress and download updates go to the parent controller when
 * there is one, else to the base class.
 */
package com.cisco.aesop.mediamaster.file.write;

import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPDevice;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.mp.thread.CopyMPThread;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheInputStream;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.component.UpdatableSlider;
import com.cisco.aesop.mediamaster.ums.UMSController;
import com.cisco.aesop.mediamaster.ums.UMSSource;
import com.cisco.aesop.mediamaster.ums.UMSStreamStats;
import com.cisco.aesop.mediamaster.utils.RangeModel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * The device keeps its own state machine values (mode, op status, capabilities) and advertises
 * only play and stop.
 */
public class FileWriterMPDevice extends MPDevice {

    
    //One lock to control all access to this device
    public static final int LOCK_ID_DOWNLOAD = 4000;
    /**
     * A separate boxed Integer instance per device serves as the monitor; every method that
     * changes the cache or part counters synchronizes on it, and stopMPEvent re-enters it through
     * playUIRequest, which works because Java monitors are reentrant.
     */
    private Integer downloadLock = new Integer(LOCK_ID_DOWNLOAD);
    /**
     * Non-null while a part is being copied; its presence stops setupNextPart from starting a
     * second copy and stops stopUIRequest from marking the device stopped.
     */
    private MPThread copyThread;
	private MPThread renderMonitor;
	
    /**
     * Byte cache of the part being copied, set by setMediaCache or replaced with the current
     * source's cache in setupNextPart.
     */
    private ByteArrayCache downloadCache;
    private Object cacheFormat;
    /**
     * Part counters use -1 as "not yet known"; playUIRequest fills them from the source array, and
     * setupNextPart stops once the index reaches the count.
     */
    private int sourcePartIndex;
    private int sourcePartCount;
    
    
    private boolean isAudioFile = false;

    private long sourceSize = 0;

    private RangeModel totalDataRangeModel;

    /**
     * One data range per source part, indexed like the controller's source array; a null source
     * leaves a null entry.
     */
    private RangeModel[] partDataRanges;

    private RangeModel totalTimeRangeModel;

    private RangeModel[] partTimeRanges;

    /**
     * Used unchanged when there is a single part, and as the name template for numbered files when
     * there are several.
     */
    private File baseFileName;
    
    /**
     * The file being written for the current part, recomputed on each setupNextPart call.
     */
    private File activeFile;

    
    public FileWriterMPDevice(UIController uiController, File destinationFile) {
    	// With no parent controller, progress updates and the final stop are handled by this
    	// device and its base class.
    	this(uiController, (MPController)null, destinationFile);
    }


	/**
	 * @param destinationFile Must be a file instance
	 */
    public FileWriterMPDevice(UIController uiController, MPController parentController, File destinationFile) {
        super(uiController, parentController);
        
        this.baseFileName = destinationFile;
        
        init();
    }
    
    private void init() {

        // Initialize the state machine
        mediaOpStatus = MEDIA_OP_STATUS_UNKNOWN;
        mediaMode = "neutral";
        mediaDevice = "local";

        // Starting at -1 makes the first playUIRequest take the counts from the controller's
        // sources.
        sourcePartIndex = -1;
        sourcePartCount = -1;
        
        initCapabilitySupport();
    }
    
    private void initCapabilitySupport() {
        // Indicate Play & Stop capabilities
    	setSupportedCapability(CAPABILITY_STOP_MASK);
    	// Capabilities are both declared supported and enabled; the setters later re-enable play
    	// when a source is attached.
    	setSupportedCapability(CAPABILITY_PLAY_MASK);
    	
        setEnabledCapability(CAPABILITY_PLAY_MASK);
        setEnabledCapability(CAPABILITY_STOP_MASK);
    }
    
    /*
     *  Internal use when the MediaCache (or new configuration options) need to be reset
     */
    public boolean clearMediaDevice() {
		
    	boolean success = true;
    	// Resets the cache and part counters so the next play recomputes them; the copy thread is
    	// left untouched.
    	synchronized (downloadLock) {
        	synchronized (mediaStatusLock) {
        	}
            if (umsController != null) {
            }
            downloadCache = null;
            cacheFormat = null;
            
            // Back to -1 so playUIRequest will reload count and index from the new sources.
            sourcePartIndex = -1;
            sourcePartCount = -1;
    	}
        
        return(success);
    }
    
	public URL getMediaURL() {
		
		URL mediaURL = null;
		
		if (umsController != null) {
			// Comes from the controller's source URL service, so the result is null when no
			// controller has been set.
			mediaURL = umsController.getSourceURLService().getActionUrl();
		}
		
		return(mediaURL);
	}
	
	public ByteArrayCache getMediaCache() {
		return(downloadCache);
	}
	public Object getMediaCacheFormat() {
		return(cacheFormat);
	}
    
    /**
     * The URL is not stored here; only the mode and the play capability change, and mxURLBytes is
     * just logged.
     */
    public boolean setMediaURL(URL sourceURL, long mxURLBytes) {
        _log.info(getClass().getName() + ".setMediaURL() - in - URL: " + sourceURL + ", MXBytes: " + mxURLBytes);

        // Clean up old renderer
        synchronized (downloadLock) {
        	// Clearing first means even a failed call leaves the previous cache and part counters
        	// reset.
        	this.clearMediaDevice();
        	if (sourceURL == null) {
        		
        		synchronized (mediaModeLock) {
                    // Set state value
                    mediaMode = "neutral";
                    _log.warn(getClass().getName() + ".setMediaURL() - No URL specified");
        		}
        		
        		_log.info(getClass().getName() + ".setMediaURL() - out - failure");
        		return(false);
        		
        	} else {
                synchronized (mediaModeLock) {
                    // Set state value
                    mediaMode = "recorder";
                }
               
                // Indicate Play & Stop capabilities
                setEnabledCapability(CAPABILITY_PLAY_MASK);
            
        	}
        }

        _log.info(getClass().getName() + ".setMediaURL() - out - success");
		return(true);
	}
    
	/**
	 * A null cache leaves the device neutral and returns false. Otherwise the cache and its format
	 * are kept here.
	 */
	public boolean setMediaCache(ByteArrayCache downloadCache, Object cacheFormat) {
        // Clean up old renderer
        synchronized (downloadLock) {
        	this.clearMediaDevice();
        	// A null cache puts the device back to neutral and reports failure.
        	if (downloadCache == null) {
        		synchronized (mediaModeLock) {
                    // Set state value
                    mediaMode = "neutral";
                    
        		}
        		return(false);
        		
        	} else {
        		// Save the cache format for the renderer
        		this.cacheFormat = cacheFormat;
        		this.downloadCache = downloadCache;
        		
                synchronized (mediaModeLock) {
                    // Set state value
                    mediaMode = "recorder";
                }
                
                // Indicate Play & Stop capabilities
                setEnabledCapability(CAPABILITY_PLAY_MASK);
        	}
        }
    	
        return(true);
	}

    @Override
    public void setUMSController(UMSController umsController) {
    	// The base class gets the controller first, then the local cache and counters are cleared
    	// for the new source set.
    	super.setUMSController(umsController);
    	
        // Clean up old renderer
        synchronized (downloadLock) {
        	this.clearMediaDevice();
        	if (umsController == null) {
        		synchronized (mediaModeLock) {
                    // Set state value
                    mediaMode = "neutral";
                    _log.warn(getClass().getName() + ".setUMSController() - No UMS Controller specified");
        		}
        		_log.info(getClass().getName() + ".setUMSController() - out - failure");
        		return;
        		
        	} else  if (umsController.getSourceURLService() == null) {
        		synchronized (mediaModeLock) {
                    // Set state value
                    mediaMode = "neutral";
                    _log.warn(getClass().getName() + ".setUMSController() - No Source URL Service specified");
        		}
        		_log.info(getClass().getName() + ".setUMSController() - out - failure");
        		return;
        		
        	}

            synchronized (mediaModeLock) {
                // Set state value
                mediaMode = "recorder";
            }

            // Indicate Play & Stop capabilities
            setEnabledCapability(CAPABILITY_PLAY_MASK);
            
        }

        return;
    }
    
	@Override
	public void pauseUIRequest() {
		return;
	}
	
	@Override
	public void playUIRequest() {
	
        if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".playUIRequest() - in");
        
        // Without a destination there is nowhere to write, so play is ignored before any lock is
        // taken.
        if (baseFileName == null) {
            if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".playUIRequest() - out - No File name");
            return;
        } 
        
        synchronized (downloadLock) {
            if (umsController != null) {
                umsController.isDownloadActive();
                umsController.isDownloadComplete();
                umsController.isDownloadWithError();

                // Downloads start only when the controller says they are needed; a failed start is
                // reported as an error event and play stops there.
                boolean isDownloadRequired = umsController.isDownloadNeeded();

                if (isDownloadRequired == true) {
                	boolean downloadStartOK = umsController.downloadSources();
                    if (downloadStartOK == false) {
                        fireMediaMasterReportEvent(new MediaMasterEvent(this, "render.source.download.start.failed", null, MediaMasterEvent.Type.ERROR_MSG));
                        return;
                    }
                    
                    //Get the size of the file(s), + 1*data / 1*time, * X parts for each of them
                    UMSStreamStats totalStats = umsController.getSourcesTotalStats();
                    if (totalStats != null) {
                    	totalDataRangeModel = new RangeModel(0L, totalStats.getSize(), false);
                    	totalTimeRangeModel = new RangeModel(0L, totalStats.getDurationMillis(), false);
                    }
                    
                    if (umsController.getSources() != null) {
                       UMSSource[] srcParts = umsController.getSources();
                       int srcPartCount = srcParts.length;
                       partDataRanges = new RangeModel[srcPartCount];
                       partTimeRanges = new RangeModel[srcPartCount];
                       
                       // Each part gets its own 0-to-size and 0-to-duration models built from that
                       // source.
                       for (int i = 0; i < srcPartCount; i++) {
                    	   UMSSource src = srcParts[i];
                    	   
                    	   if (src == null) {
                    		   partDataRanges[i] = null;
                    		   partTimeRanges[i] = null;
                    		   
                    	   } else {
                    		   partDataRanges[i] = new RangeModel(0L, src.getSize(), false);
                    		   partTimeRanges[i] = new RangeModel(0L, src.getDurationMillis(), false);
                    	   }
                       }
                    }
                }

                if (_log.isDebugEnabled()) _log.debug(getClass().getName() + ".playUIRequest() - Before Update - PartCount: " + sourcePartCount + ", PartIndex: " + sourcePartIndex);

                // Counters are filled only while still -1, so a play issued by stopMPEvent after
                // advancing the index keeps that index. For example, with three sources the first
                // play sets count 3 and index 0; after part 0 ends the index is 1 and this block
                // leaves it alone.
                if (umsController.getSources() != null) {
                    if (sourcePartCount < 0) {
                    	sourcePartCount = umsController.getSources().length;
                    }
                    if (sourcePartIndex < 0) {
                    	sourcePartIndex = 0;
                    }
                }

                if (_log.isDebugEnabled()) _log.debug(getClass().getName() + ".playUIRequest() - After Update - PartCount: " + sourcePartCount + ", PartIndex: " + sourcePartIndex);
                
            } else {
                if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".playUIRequest() - No UMS Controller");
            }

            // Start rendering if needed
            if (copyThread == null) {
                setupNextPart();
            }

            // setupNextPart can leave the cache null when the source or its cache is missing, so
            // there is nothing to copy.
            if (downloadCache == null) {
                _log.warn(getClass().getName() + ".playUIRequest() - out - No audio data to play");
                return;
            }

            synchronized (mediaStatusLock) {
                if (copyThread != null) {
                    // The status turns active only when the copy thread accepts play; without a
                    // thread the status becomes unknown.
                    if (copyThread.play() == true) {
                    	if (renderMonitor != null) {
                    		renderMonitor.play();
                    	}
                    	mediaOpStatus = MEDIA_OP_STATUS_ACTIVE;
                    }
                } else {
                    mediaOpStatus = MEDIA_OP_STATUS_UNKNOWN;
                }

            }
            return;
        }
	}

    /*
     *  Renderer/DataLine need to be cleaned up before calling this
     */ 
	public void setupNextPart() {
        if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".setupNextPart() - in - PartCount: " + sourcePartCount + ", PartIndex: " + sourcePartIndex);

        // Also covers the unset case: with no controller both counters stay -1, and -1 >= -1
        // returns at once.
        if (sourcePartIndex >= sourcePartCount) {
        	if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".setupNextPart() - out - All parts done");
        	return;
        }
        
        if (baseFileName == null) {
        	if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".setupNextPart() - out - No File name");
        	return;
        } 
        
		//Ensure we don't have a renderer
		synchronized(mediaStatusLock) {
			// Setup renderer thread if needed
			if (copyThread != null) {
				if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".setupNextPart() - out - Active renderer present");
				return;
			}
	
	        //Get Byte Cache for next part
			UMSSource source = umsController.getSource(sourcePartIndex);
			if (source == null) {
				if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".setupNextPart() - out - No part source for index: " + sourcePartIndex);
				return;
			}
			
	        // The part's own cache replaces any cache set earlier through setMediaCache.
	        downloadCache = source.getByteArrayCache();

	        if (downloadCache == null) {
	            fireMediaMasterReportEvent(new MediaMasterEvent(this, "render.source.no.audio.cache", null, MediaMasterEvent.Type.ERROR_MSG));
	            _log.warn(getClass().getName() + ".setupNextPart() - out - Could not get an audio data from source");
	            return;
	        }
	        
	        if (_log.isInfoEnabled()) {
	        	_log.info(getClass().getName() + ".setupNextPart() - CacheStats - Cache Id: " + downloadCache.getCacheId());
	        	_log.info(getClass().getName() + ".setupNextPart() - CacheStats - Size: " + downloadCache.size());
	        	_log.info(getClass().getName() + ".setupNextPart() - CacheStats - Available: " + downloadCache.available());
	        	_log.info(getClass().getName() + ".setupNextPart() - CacheStats - Capacity: " + downloadCache.capacity());
	        	_log.info(getClass().getName() + ".setupNextPart() - CacheStats - isClosed: " + downloadCache.isClosed());
	        }

			// With several parts the index goes before the last extension. For example, "talk.wav"
			// with index 1 becomes "talk-1.wav" and "data" becomes "data-1"; ".cfg" has its period
			// at position 0, so it becomes ".cfg-1".
			if (sourcePartCount > 1) {
				//We have multiple parts, need a new name for the file
	        	String baseFilename = baseFileName.getName();
	        	String indexSuffix = "-" + Integer.toString(sourcePartIndex);
	        	String activeFilename;

	        	//Split the filename at the last period(.)
	        	int lastPeriodPos = baseFilename.lastIndexOf(".");
	        	if (lastPeriodPos > 0) {
	        		activeFilename = baseFilename.substring(0, lastPeriodPos);
	        		activeFilename += indexSuffix;
	        		activeFilename += baseFilename.substring(lastPeriodPos);
	        	} else {
	        		activeFilename = baseFilename;
	        		activeFilename += indexSuffix;
	        	}
	        	
	        	//Place the part file in the same directory as the base file
	        	activeFile = new File(baseFileName.getParentFile(), activeFilename);
			} else {
				activeFile = baseFileName;
			}
			
			if (_log.isInfoEnabled()) {
				_log.info(getClass().getName() + ".setupNextPart() - " + "Filename: " + activeFile.toString());
			}

			try {
				// mkdirs returns false when the directories already exist, which is only a logging
				// difference here.
				if (activeFile.getParentFile() != null && activeFile.getParentFile().mkdirs())  {
					_log.debug(".setupNextPart() - Created parent dir(s)");
				}
				
				// An existing file is reused; FileOutputStream(File) then truncates it before the
				// copy writes.
				if (activeFile.createNewFile()) {
					_log.debug(".setupNextPart() - A new file was created");
				} else {
					_log.debug(".setupNextPart() - An old file is being used");
				}
				
			} catch(Exception e) {
	            _log.error(getClass().getName() + ".setupNextPart() - Could not create the target file: "  + activeFile.toString(), e);
	            copyThread = null;
	            return;
			}
	        
	        try {
	        	// Resetting first lets the catch block tell a failed constructor (still null) from
	        	// a failed start (thread set) and pick the matching error key.
	        	copyThread = null;
	            copyThread = new CopyMPThread(this, new ByteArrayCacheInputStream(downloadCache), new FileOutputStream(activeFile));
	        	copyThread.start();

	        } catch (Exception e) {
	            _log.error(getClass().getName() + ".setupNextPart() - Could not create or start the copy thread: ", e);

	            String jsError = null;
	            Object[] jsErrorArgs = null;
	            
			    // The key names which step failed, and the exception is passed as the event
			    // argument.
			    if (copyThread == null) {
			        jsError = "jsound.render.error.audio.thread.create";
			        jsErrorArgs = new Object[] { e, };

			    } else {
			        jsError = "jsound.render.error.audio.thread.start";
			        jsErrorArgs = new Object[] { e, };
			    }

			    fireMediaMasterReportEvent(new MediaMasterEvent(this, jsError, jsErrorArgs, MediaMasterEvent.Type.ERROR_MSG));

			    return;
	        }
		}
		
		
        if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".setupNextPart() - out");
	}
    
	/**
	 * Maps the slider's position into the copy thread's time domain and pushes that time back to
	 * the slider with 0 as its minimum.
	 */
	private void updateProgressSlider(UpdatableSlider progeressSlider) {
		
        // Update the UI components
        if (progeressSlider != null) {
        	
            synchronized (mediaStatusLock) {
	        	if (copyThread == null) return;
	        	

	        	int minSlider = progeressSlider.getMinimum();
	        	int currentSlider = progeressSlider.getValue();
	        	long currentMiliTime = 0;
	        	long maxMilliTime = 0;
	        	int maxSlider = progeressSlider.getMaximum();
	        	
	        	// Captures the slider's own min, value and max so its position can be converted
	        	// into milliseconds.
	        	RangeModel dataProgessSlider = new RangeModel(minSlider, currentSlider, maxSlider);
	        	
	        	
	        	RangeModel progeressModel = copyThread.getTimeDomainRangeModel();
        	
	        	// With no time model from the thread a 0-to-0 model is built and widened to the
	        	// thread's duration only when that duration is positive.
	        	if (progeressModel == null) {
	        		progeressModel = new RangeModel(0L, 0L);
	        		
	        		maxMilliTime = copyThread.getDuration();
	                if (maxMilliTime > 0) {
	                	progeressModel.setDomain(0L, maxMilliTime);
	                }
	        	} else {
	        		maxMilliTime = progeressModel.getMaximum(); 
	        	}
	        	
	        	// Converts the slider's position into the matching time in the copy thread's
	        	// domain.
	        	currentMiliTime = progeressModel.getValueInDomain(dataProgessSlider);
	
	        	if (_log.isInfoEnabled()) _log.info(getClass().getName() + ".updateProgressSlider() - Min: 0" + ", Val: " + currentMiliTime + ", Max: " + maxMilliTime + " - Update Slider Call");

	        	
	        	progeressSlider.updateCurrentInRange(0L, currentMiliTime, maxMilliTime);
            }
        }
	}

	@Override
	public void stopUIRequest() {
        if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopUIRequest() - in");
  
        // While a copy thread exists the stop is ignored, so a stop cannot mark the device stopped
        // in the middle of a part.
        synchronized(mediaStatusLock) {
            //A copy still running keeps the device active
            if (copyThread != null) {
        		if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopUIRequest() - Still active: " + sourcePartIndex);
            	return;
            }
        
        //Change the state of the Media Master
        mediaOpStatus = MEDIA_OP_STATUS_STOPPED;
        }
        
        if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopUIRequest() - out");
    }


	@Override
	public void stopMPEvent() {
		if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopMPEvent() - in");
		synchronized (downloadLock) {
		
		// Only end of media changes anything; other thread states leave the thread and counters as
		// they are.
		if (copyThread != null) {
			synchronized(mediaStatusLock) {
				// At end of media the threads are terminated and cleared before the index
				// advances, so the play below can set up a fresh copy thread.
				if (copyThread.checkState(MPThread.END_OF_MEDIA) == true) {
					if (renderMonitor != null) {
						renderMonitor.stop();
					}
					copyThread.terminateRequest();
					if (renderMonitor != null) {
						renderMonitor.terminateRequest();
					}

					renderMonitor = null;
					copyThread = null;
		        
					sourcePartIndex += 1;
					// For example, with two parts: when part 0 ends the index becomes 1, which is
					// below 2, so play starts part 1; when part 1 ends the index becomes 2 and the
					// stop goes on.
					if (sourcePartIndex < sourcePartCount) {
						//Setup the next source for play
						if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopMPEvent() - More part to play");

						// This call re-enters downloadLock and mediaStatusLock, both already held
						// by this thread.
						playUIRequest();
						if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopMPEvent() - out - Played next part");
						return;
						
					} else {
						if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopMPEvent() - Done playing");
		        		
		        	//If parent exists, pass stop to parent
						if (mpController != null) {
							if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopMPEvent() - Calling parent controller");
							mpController.stopMPEvent();
							
						//Else change the state of the Media Master
						} else {
							if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopMPEvent() - Calling base controller");
							stopUIRequest();
						}
					}
		        	
				} else if (copyThread.checkState(MPThread.WAIT_FOR_MEDIA) == true) {
		        		
				} 
				    	
			}
		}
			
		if (_log.isDebugEnabled()) _log.info(getClass().getName() + ".stopMPEvent() - out");
		}
	}


	@Override
	public void downloadCompleteMPEvent() {
    	// Download completion needs nothing beyond the base class handling.
    	super.downloadCompleteMPEvent();
	}
    
	/*
	 * Part download update
	 */
	@Override
	public void downloadMPUpdate(int partIndex, long partPosInfo) {
        // If parent exists, forward to MPController
        if (mpController != null) {
            mpController.downloadMPUpdate(partIndex, partPosInfo);
    	//Else update UI directly
        } else {
            // Call base class for default support
            super.downloadMPUpdate(partIndex, partPosInfo);
        }
    }
    
	/*
	 * Part play update
	 */
	@Override
	public void progressMPUpdate(int partIndex, long partPosInfo) {
        // If parent exists, forward to MPController
        if (mpController != null) {
            _log.info(getClass().getName() + ".progressMPUpdate() - Calling parent MPController");
            mpController.progressMPUpdate(partIndex, partPosInfo);
    	//Else update UI directly
        } else {
            _log.info(getClass().getName() + ".progressMPUpdate() - Calling peer UIController");
            super.progressMPUpdate(partIndex, partPosInfo);
        }
    }
}
