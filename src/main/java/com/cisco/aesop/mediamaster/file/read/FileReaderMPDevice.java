/*
 * Plays a local file by copying its bytes into an in-memory ByteArrayCache on a CopyMPThread, and
 * reports state changes to the UI or to a parent MPController. playUIRequest checks the file,
 * calls setupNextPart on first play to build the cache and start the copy thread, then asks that
 * thread to play. stopMPEvent tears the thread down at end of media and passes the stop on to the
 * parent controller or to stopUIRequest. The URL, cache and UMS setters each clear the held cache
 * first, then switch the mode between neutral and recorder. Shared state is guarded by
 * downloadLock, which is taken before the inherited mediaStatusLock wherever both are held, and
 * the mode string by the inherited mediaModeLock.
 */
package com.cisco.aesop.mediamaster.file.read;

import com.cisco.aesop.mediamaster.event.MediaMasterEvent;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPDevice;
import com.cisco.aesop.mediamaster.mp.MPThread;
import com.cisco.aesop.mediamaster.mp.thread.CopyMPThread;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheOutputStream;
import com.cisco.aesop.mediamaster.ui.UIController;
import com.cisco.aesop.mediamaster.ui.component.UpdatableSlider;
import com.cisco.aesop.mediamaster.ums.UMSController;
import com.cisco.aesop.mediamaster.utils.RangeModel;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

public class FileReaderMPDevice
         extends MPDevice {
   public static final int LOCK_ID_DOWNLOAD = 4000;

   /**
    * new Integer creates a distinct object, so each device synchronizes on its own lock rather
    * than on a cached Integer instance other code might share; the value only identifies the lock.
    */
   private Integer downloadLock = new Integer(LOCK_ID_DOWNLOAD);

   /**
    * Worker that copies the file into downloadCache. Null means no copy is in progress, which
    * setupNextPart, stopUIRequest and stopMPEvent each test.
    */
   private MPThread copyThread;
   /**
    * Played and terminated alongside copyThread whenever it is non-null, and cleared with it at
    * end of media.
    */
   private MPThread renderMonitor;
   /**
    * The cache the copy thread fills; setupNextPart and setMediaCache set it and clearMediaDevice
    * drops it.
    */
   private ByteArrayCache downloadCache;
   private Object cacheFormat;
   private boolean isAudioFile = false;
   private long sourceSize = 0L;

   private RangeModel totalDataRangeModel;
   private RangeModel[] partDataRanges;

   private RangeModel totalTimeRangeModel;
   private RangeModel[] partTimeRanges;

   /**
    * File given at construction; every play request and every new copy thread reads from it.
    */
   private File baseFileName;
   /**
    * The file the current copy thread reads, set to baseFileName when setupNextPart starts a copy.
    */
   private File activeFile;

   //
   //  Constructors
   //
   public FileReaderMPDevice(UIController uic, File fileName) {
      // With no parent MPController, stop and progress events fall back to this device's own
      // handlers and the inherited UI paths.
      this(uic, (MPController) null, fileName);
   }

   public FileReaderMPDevice(UIController uic, MPController mpc, File fileName) {
      super(uic, mpc);
      baseFileName = fileName;
      // init sets the starting mode, device and status once the base class is built.
      init();
   }

   //
   //  Initialization Routines
   //

   private void init() {
      // Starts in neutral mode; the media setters move it to recorder once a usable source is
      // given.
      mediaOpStatus = MEDIA_OP_STATUS_UNKNOWN;
      mediaMode = "neutral";
      mediaDevice = "local";
      initCapabilitySupport();
   }

   /**
    * Only play and stop are declared supported and enabled; pauseUIRequest has an empty body.
    */
   private void initCapabilitySupport() {
      setSupportedCapability(CAPABILITY_STOP_MASK);
      setSupportedCapability(CAPABILITY_PLAY_MASK);

      setEnabledCapability(CAPABILITY_PLAY_MASK);
      setEnabledCapability(CAPABILITY_STOP_MASK);
   }

   //
   //  MPDevice Lifecycle Routines
   //

   public boolean clearMediaDevice() {
      // Takes downloadLock, then mediaStatusLock, the same order playUIRequest and stopMPEvent
      // use. Both locks are reentrant, so callers already holding them re-enter without blocking.
      synchronized (downloadLock) {
         synchronized (mediaStatusLock) {
         }
         if (umsController != null) {
         }
         // Only the cache and its format are dropped; copyThread and baseFileName are left as they
         // are.
         downloadCache = null;
         cacheFormat = null;
      }
      // Returns true on every call.
      return true;
   }

   //
   // Source Modifier Methods
   //

   public URL getMediaURL() {
      // Prefers the local file's URI. A conversion failure falls through to the UMS source URL,
      // and null is returned when neither exists.
      try {
         if (baseFileName != null && baseFileName.toURI() != null) {
            return baseFileName.toURI().toURL();
         }
      } catch (Exception e) {
         // fall back to the UMS source URL
      }
      if (umsController != null) {
         return umsController.getSourceURLService().getActionUrl();
      }
      return null;
   }

   public ByteArrayCache getMediaCache() {
      return downloadCache;
   }

   public Object getMediaCacheFormat() {
      return cacheFormat;
   }

   /**
    * target and targetSize are used only in the log lines and the null check. Success switches the
    * mode to recorder and re-enables play.
    */
   public boolean setMediaURL(URL target, long targetSize) {
      _log.info(getClass().getName() + ".setMediaURL() - in - URL: "
              + target + ", MXBytes: " + targetSize);
      synchronized (downloadLock) {
         // Clearing runs before the null check, so even a failed call discards the previously held
         // cache.
         clearMediaDevice();
         if (target == null) {
            synchronized (mediaModeLock) {
               mediaMode = "neutral";
               _log.warn(getClass().getName()
                       + ".setMediaURL() - No URL specified");
            }
            _log.info(getClass().getName() + ".setMediaURL() - out - failure");
            return false;
         }
         synchronized (mediaModeLock) {
            mediaMode = "recorder";
         }
         setEnabledCapability(CAPABILITY_PLAY_MASK);
      }
      _log.info(getClass().getName() + ".setMediaURL() - out - success");
      return true;
   }

   public boolean setMediaCache(ByteArrayCache target, Object cacheFormat) {
      synchronized (downloadLock) {
         // This must precede the assignments below, because clearMediaDevice nulls downloadCache
         // and cacheFormat.
         clearMediaDevice();
         if (target == null) {
            synchronized (mediaModeLock) {
               mediaMode = "neutral";
            }
            return false;
         }
         this.cacheFormat = cacheFormat;
         downloadCache = target;

         synchronized (mediaModeLock) {
            mediaMode = "recorder";
         }
         setEnabledCapability(CAPABILITY_PLAY_MASK);
      }

      return true;
   }

   @Override
   public void setUMSController(UMSController umsc) {
      // The base class receives the controller even when it is null or lacks a target URL service;
      // only this device's mode depends on those checks.
      super.setUMSController(umsc);

      synchronized (downloadLock) {
         clearMediaDevice();
         if (umsc == null) {
            synchronized (mediaModeLock) {
               mediaMode = "neutral";
               _log.warn(getClass().getName()
                       + ".setUMSController() - No UMS Controller specified");
            }
            _log.info(getClass().getName()
                    + ".setUMSController() - out - failure");
            return;
         }
         // A controller without a target URL service is treated like none: the mode goes neutral
         // and play is not re-enabled.
         if (umsc.getTargetURLService() == null) {
            synchronized (mediaModeLock) {
               mediaMode = "neutral";
               _log.warn(getClass().getName()
                       + ".setUMSController() - No Target URL Service specified");
            }
            return;
         }
         // Set mode to recorder
         synchronized (mediaModeLock) {
            mediaMode = "recorder";
         }
         setEnabledCapability(CAPABILITY_PLAY_MASK);
      }
   }

   //
   // UI Provides and controls UI Context Manipulations
   //

   @Override
   public void pauseUIRequest() {
      
   }

   @Override
   public void playUIRequest() {
      if (_log.isDebugEnabled()) {
         _log.info(getClass().getName() + ".playUIRequest() - in");
      }
      // Make sure we have something to play
      if (baseFileName == null) {
         if (_log.isDebugEnabled()) {
            _log.info(getClass().getName()
                    + ".playUIRequest() - out - No File name");
         }
         return;
      }
      // Get the lock
      synchronized (downloadLock) {
         try {
            // exists, isFile and canRead are tested in that order. Each failed test only logs and
            // returns; only an exception thrown during these checks fires an error event.
            if (!baseFileName.exists()) {
               _log.info(getClass().getName()
                       + ".playUIRequest - out - File does not exists");
               return;
            }
            if (!baseFileName.isFile()) {
               _log.info(getClass().getName()
                       + ".playUIRequest - out - Is not a file");
               return;
            }
            if (!baseFileName.canRead()) {
               _log.info(getClass().getName()
                       + ".playUIRequest - out - Cannot Read File");
               return;
            }
         } catch (Exception ex) {
            _log.error(getClass().getName()
                    + ".playUIRequest - Exception while testing file", ex);
            // Fire Exception
            fireMediaMasterReportEvent(new MediaMasterEvent(this,
                    "render.source.download.start.failed", null,
                    MediaMasterEvent.Type.ERROR_MSG));
            return;
         }
         // Check for a player instance
         if (copyThread == null) {
            // The copy thread and cache are built on first play; while a thread exists, later play
            // requests reuse it.
            setupNextPart();
         }
         // Without a cache there is nothing to play from, so the request ends without changing the
         // status.
         if (downloadCache == null) {
            // Cannot play
            _log.warn(getClass().getName()
                    + ".playUIRequest() - out - No audio data to play");
            return;
         }
         // Start the player
         synchronized (mediaStatusLock) {
            if (copyThread != null) {
               if (renderMonitor == null) {
               }
               // play() will return false if the thread is not in the correct state.
               if (copyThread.play()) {
                  if (renderMonitor != null) {
                     renderMonitor.play();
                  }
                  mediaOpStatus = MEDIA_OP_STATUS_ACTIVE;
               }
            } else {
               // Reached when setupNextPart could not create a copy thread, so the status is reset
               // to unknown.
               mediaOpStatus = MEDIA_OP_STATUS_UNKNOWN;
            }
         }
      }
   }

   //
   // UI Update Routine - Regular
   //

   /**
    * setupNextPart - Helper method which is used by initial play.
    *
    */
   protected void setupNextPart() {
      
      if (_log.isDebugEnabled()) {
         _log.info(getClass().getName()
                 + ".setupNextPart() - in - " + "PartCount: "
                 + -1 + ", " + "PartIndex: "
                 + -1);
      }
      // Make sure we have something to play
      if (baseFileName == null) {
         if (_log.isDebugEnabled()) {
            _log.info(getClass().getName()
                    + ".setupNextPart() - out - No File name");
         }
         return;
      }
      // Obtain status lock
      synchronized (mediaStatusLock) {
         // Returns without change while a copy thread exists, so repeated calls never start a
         // second copy.
         if (copyThread != null) {
            if (_log.isDebugEnabled()) {
               _log.info(getClass().getName()
                       + ".setupNextPart() - out - Active renderer present");
            }
            return;
         }

         // Size hint for the download cache, taken as half of the target byte parameter.
         String targetBytes = uiController.getAppletParameters().getTargetBYTE();
         long durationBytes = 0;
         try {
            // Example: a target byte parameter of "1000000" gives a hint of 500000. Null or blank
            // gives 0. A non-numeric value throws, prints the trace, and leaves the hint at 0.
            durationBytes = (targetBytes != null && targetBytes.trim().length() > 0) ? Long.parseLong(targetBytes) : 0;
            durationBytes = durationBytes / 2;
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         
         if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                    + ".setupNextPart() - Hints"
                    + " - DurationBytes: " + durationBytes);
         }

         downloadCache = new ByteArrayCache("File://" + baseFileName.toString(), durationBytes, true);
         if (downloadCache == null) {
            fireMediaMasterReportEvent(
                    new MediaMasterEvent(this,
                    "render.source.no.audio.cache",
                    null,
                    MediaMasterEvent.Type.ERROR_MSG));
            _log.warn(getClass().getName()
                    + ".setupNextPart() - out - Could not get an audio data from source");
            return;
         }
         if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                    + ".setupNextPart() - CacheStats - Cache Id: " + downloadCache.getCacheId());
            _log.info(getClass().getName()
                    + ".setupNextPart() - CacheStats - Size: " + downloadCache.size());
            _log.info(getClass().getName()
                    + ".setupNextPart() - CacheStats - Available: " + downloadCache.available());
            _log.info(getClass().getName()
                    + ".setupNextPart() - CacheStats - Capacity: " + downloadCache.capacity());
            _log.info(getClass().getName()
                    + ".setupNextPart() - CacheStats - isClosed: " + downloadCache.isClosed());
         }

         // The stream opened below reads this file, which is the same file the cache id was built
         // from.
         activeFile = baseFileName;

         if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                    + ".setupNextPart() - "
                    + "Filename: " + activeFile.toString());
         }

         // Create the copy thread
         try {
            // Clearing copyThread first lets the catch block tell failures apart. It stays null if
            // FileInputStream or the constructor throws, and is non-null only if start() throws.
            copyThread = null;
            copyThread = new CopyMPThread(this,
                    new FileInputStream(activeFile),
                    new ByteArrayCacheOutputStream(downloadCache));

            // Start the copy thread
            copyThread.start();
         } catch (Exception ex) {
            _log.error(getClass().getName()
                    + ".setupNextPart() - Could not create or start the copy thread: ", ex);
            String mRes = "jsound.render.error.audio.thread.create";
            Object[] mObj = new Object[]{ex};
            if (copyThread != null) {
               if (copyThread.getWorkerThread() == null) {
               }
               // Example: a file deleted after the checks in playUIRequest makes FileInputStream
               // throw, copyThread stays null, and the create message is sent. A failure inside
               // start() selects the start message instead.
               mRes = "jsound.render.error.audio.thread.start";
            }
            fireMediaMasterReportEvent(
                    new MediaMasterEvent(this,
                    mRes,
                    mObj,
                    MediaMasterEvent.Type.ERROR_MSG));
            // downloadCache stays set after this failure, so playUIRequest passes its cache check
            // and relies on its copyThread test to set the status.
            return;
         }
      }
      if (_log.isDebugEnabled()) {
         _log.info(getClass().getName()
                 + ".setupNextPart() - out");
      }
      return;
   }

   /**
    * Updates the progress slider from the copy thread's time domain.
    *
    * @param slider
    */
   private void updateProgressSlider(UpdatableSlider slider) {
      // Rescales a UI slider to the copy thread's time domain. A null slider, or no copy thread,
      // leaves the slider untouched.
      if (slider == null) {
         return;
      }
      
      synchronized (mediaStatusLock) {
         
         if (copyThread == null) {
            return;
         }
         double sr = slider.getValue();
         long time = 0;
         RangeModel sliderRangeModel = new RangeModel(slider.getMinimum(), slider.getValue(), slider.getMaximum());
         RangeModel copyRangeModel = copyThread.getTimeDomainRangeModel();
         long sliderTargetMaximum = 0;
         // When the thread supplies no time-domain model, one is built over 0 to getDuration(). A
         // duration of 0 or less leaves that domain unset, and that duration still becomes the
         // slider maximum.
         if (copyRangeModel == null) {
            copyRangeModel = new RangeModel(0, 0);
            sliderTargetMaximum = copyThread.getDuration();
            if (sliderTargetMaximum > 0) {
               copyRangeModel.setDomain(0, sliderTargetMaximum);
            }
         } else {
            sliderTargetMaximum = copyRangeModel.getMaximum();
         }
         // get the normalized slider value
         time = copyRangeModel.getValueInDomain(sliderRangeModel);

         if (_log.isInfoEnabled()) {
            _log.info(getClass().getName()
                    + ".updateProgressSlider() - Min: 0" + ", Val: " + time + ", Max: " + sliderTargetMaximum + " - Update Slider Call");
         }
         // The slider is rescaled to 0..sliderTargetMaximum with the mapped time as its current value.
         slider.updateCurrentInRange(0L, time, sliderTargetMaximum);
      }
   }

   //
   // UI Stop Request Methods
   //

   @Override
   public void stopUIRequest() {
      if (_log.isDebugEnabled()) {
         _log.info(getClass().getName()
                 + ".stopUIRequest() - in");
      }
      // playableQuit is always true, so reaching this block always marks the device stopped.
      boolean playableQuit = true;
      synchronized (mediaStatusLock) {
         // A live copy thread means playback hasn't ended, so the request returns before the
         // status and overflow handling. stopMPEvent nulls copyThread before calling here, so that
         // path gets through.
         if (copyThread != null) {
            if (_log.isDebugEnabled()) {
               _log.info(getClass().getName()
                       + ".stopUIRequest() - Still active: -1");
            }
            return;
         }
         if (playableQuit) {
            mediaOpStatus = MEDIA_OP_STATUS_STOPPED;
         }
      }

      // A closed cache after the copy ends is taken to mean the file outgrew the cache. The cache
      // is cleared, and the file is reported with the same half-of-target size hint that
      // setupNextPart computes.
      if (downloadCache != null && downloadCache.isClosed()) {
         // Then we exceeded the capacity
         _log.error(getClass().getName() + ".stopUIRequest() - downloadCache is closed, indicating we exceeded capacity");
         clearMediaDevice();
         // Fire Exception
         String targetBytes = uiController.getAppletParameters().getTargetBYTE();
         long durationBytes = 0;
         try {
            durationBytes = (targetBytes != null && targetBytes.trim().length() > 0) ? Long.parseLong(targetBytes) : 0;
            durationBytes = durationBytes / 2;
         } catch (Exception enfe) {
            enfe.printStackTrace();
         }
         // The event arguments are the file and the hint; for example, a target of "1000000"
         // reports 500000.
         Object[] mObj = new Object[]{baseFileName, durationBytes};
         fireMediaMasterReportEvent(
                 new MediaMasterEvent(this,
                 "jsound.file.open.too.big",
                 mObj,
                 MediaMasterEvent.Type.ERROR_MSG));
      }

      if (_log.isDebugEnabled()) {
         _log.info(getClass().getName()
                 + ".stopUIRequest() - out");
      }
      return;
   }

   //
   // Process Events from the active Players.
   //

   @Override
   public void stopMPEvent() {
      if (_log.isDebugEnabled()) {
         _log.info(getClass().getName()
                 + ".stopMPEvent() - in");
      }
      // called by the active thread
      if (copyThread != null) {
         // Locks are taken in the same downloadLock-then-mediaStatusLock order as playUIRequest
         // and clearMediaDevice, which avoids lock-order deadlock with them.
         synchronized (downloadLock) {
         synchronized (mediaStatusLock) {
            // Only END_OF_MEDIA triggers teardown; WAIT_FOR_MEDIA and any other state change
            // nothing.
            if (copyThread.checkState(MPThread.END_OF_MEDIA)) {

               if (renderMonitor != null) {
                  renderMonitor.stop();
               }

               if (_log.isDebugEnabled()) {
                  _log.info(getClass().getName() + ".stopMPEvent() - More part to play");
               }
               copyThread.terminateRequest();
               if (renderMonitor != null) {
                  renderMonitor.terminateRequest();
               }
               renderMonitor = null;
               // Both references are nulled before the stop is forwarded. This lets stopUIRequest
               // pass its copy-thread guard, and the next play builds a fresh cache and thread.
               copyThread = null;

               if (_log.isDebugEnabled()) {
                  _log.info(getClass().getName() + ".stopMPEvent() - Done playing");
               }
               // Update the status and trigger
               if (mpController != null) {
                  if (_log.isDebugEnabled()) {
                     _log.info(getClass().getName()
                             + ".stopMPEvent() - Calling parent controller");
                  }
                  // When a parent controller exists, it finishes the stop. Otherwise stopUIRequest
                  // runs on this thread and reacquires the held reentrant locks without blocking.
                  mpController.stopMPEvent();
               } else {
                  if (_log.isDebugEnabled()) {
                     _log.info(getClass().getName()
                             + ".stopMPEvent() - Calling base controller");
                  }
                  stopUIRequest();
               }
            } else if (copyThread.checkState(MPThread.WAIT_FOR_MEDIA)) {
            }
         }
         }
      }
      if (_log.isDebugEnabled()) {
         _log.info(getClass().getName()
                 + ".stopMPEvent() - out");
      }
   }

   @Override
   public void downloadCompleteMPEvent() {
      super.downloadCompleteMPEvent();
   }

   @Override
   public void downloadMPUpdate(int percent, long currentTime) {
      // Forwards to the parent controller when present, otherwise to the base class.
      if (mpController != null) {
         mpController.downloadMPUpdate(percent, currentTime);
      } else {
         super.downloadMPUpdate(percent, currentTime);
      }
   }

   @Override
   public void progressMPUpdate(int percent, long currentTime) {
      // Uses the same routing as downloadMPUpdate, and logs at info level on every update.
      if (mpController != null) {
         _log.info(getClass().getName() + ".progressMPUpdate() - Calling parent MPController");
         mpController.progressMPUpdate(percent, currentTime);
      } else {
         _log.info(getClass().getName() + ".progressMPUpdate() - Calling peer UIController");
         super.progressMPUpdate(percent, currentTime);
      }
   }
}
