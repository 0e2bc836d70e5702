package com.cisco.aesop.mediamaster.httpclient.thread;

import com.cisco.aesop.mediamaster.httpclient.utility.UploadByteArrayCache;
import com.cisco.aesop.mediamaster.mp.MPController;
import com.cisco.aesop.mediamaster.mp.MPThread;

/** Thread shim for the 'run' loop that actually does Upload from 
 *  HttpClient scheme.
 *  <p>
 *  User supplies an Uploader object to set the Method, Bytes, and Wrapper
 *  for the actual upload operation.
 *  <p>
 *  Once the upload is complete, the scheme executes a 'stop' on
 *  the containing MPController.
 *  This causes the MediaController to Stop altogether.  If there is really more media,
 *  this is bad.  Thus, the upload needs to be either the last thing happenning and
 *  this generates events, 'todi' will have normal operation.  OR only one upload happens
 *  and then some other operation happens.
 */
public class UploadMPThread extends MPThread {

	/** Default name of upload method thread
	 */
	public static final String DEFAULT_THREAD_NAME = "Upload-HC-Stream";
 	
 	// Lock on upload operations
    Integer operationLock = new Integer(2);

	boolean stopped_ = false;
	
	// Operation duration
	long duration_;
	
	long fileSize_;
	
	// Total bytes to upload
	long toUploadBytes_;
	
	// Class to 'Upload' from
	UploadByteArrayCache uploader_ = null;

	/** Constructor, sets parent controller for MP.
	 */
	public UploadMPThread(MPController mpController, UploadByteArrayCache uploader) {
		super(mpController, UploadMPThread.DEFAULT_THREAD_NAME);
		uploader_ = uploader;
		init();
	}

	/** Initialize the uploader and this shim
	 */
	private void init() {
		
		if (uploader_ == null) {
			return;
		}

		if (uploader_.getByteArrayCachePartSource() == null) {
			// Requesting the method may set up the part source
			uploader_.getMultipartPostMethod();
			if (uploader_.getByteArrayCachePartSource() == null) {
				// No part source
				_log.error(getClass().getName() + "::init() - out - " +
						"No PartSource in Http uploader");
				return;
			}
		}
		fileSize_ = uploader_.getByteArrayCachePartSource().getLength();

		// Check for presence of Method
		if (uploader_.getMultipartPostMethod() == null) {
			// No method
			_log.error(getClass().getName() + "::init() - out - " +
					"No MultipartPostMethod in Http uploader");
			return;
		}

		toUploadBytes_ = uploader_.getSize();
		duration_ = 0;
		
	}
	
	/** Shim to allow external management.
	 */
	public synchronized boolean upload() {
		synchronized (operationLock) {
			return play();
		}
	}
	
	/** {@inheritDoc}
	 */
	public synchronized boolean play() {

		try {
			if (workerThread_ == null)
				return false;
			
			synchronized (operationLock) {
				if (uploader_ == null)
					return false;
				
				synchronized (stateLock_) {

					// Terminating
					if (checkState(TERMINATING))
						return false;

					// Player can only handle from INITIALIZING up
					//   before this state sequence breaks down.
					if (!checkMinimumState(INITED))
						return false;

					// Begin actual upload of data
					setState(PLAYING);
					stopped_ = false;
					
					return true;
					
				}
			}
		} finally {
			notify();
		}
	}

	/** {@inheritDoc}
	 */
	public synchronized boolean pause() {
		try {
			if (workerThread_ == null)
				return false;

			return true;

		} finally {
			notify();
		}
	}

	/** {@inheritDoc}
	 */
	public synchronized boolean stop() {
		boolean alreadyTerminating = false;
		synchronized (stateLock_) {
			alreadyTerminating = checkState(TERMINATING);
		}
		 
		try {
			if (workerThread_ == null)
				return false;

			return true;

		} finally {
			// Let caller finish setting state of Thread, in 
			//   the case of 'terminate' wait to let worker thead die.
			if (!alreadyTerminating) {
				notify();
			}
		}
	}

	/** {@inheritDoc}
	 */
	public synchronized long getProgress() {
		return 0;
	}

	/** {@inheritDoc}
	 */
	public long getDuration() {
		return duration_;
	}

	/** {@inheritDoc}
	 *  Shim to actually just do the data upload.
	 */
	public void run() {
		if (uploader_ == null) {
			setState(TERMINATING);
			_log.warn(getClass().getName() + "::run() - out - " +
					"Missing Upload Handler object");
			synchronized (this) {
				notifyAll();
			}
			return;
		}

		if (uploader_.getMultipartPostMethod() == null) {
			setState(TERMINATING);
			_log.warn(getClass().getName() + "::run() - out - " +
					"Missing Upload Method object");
			synchronized (this) {
				notifyAll();
			}
			return;
		}

		if (uploader_.getByteArrayCachePartSource() == null) {
			setState(TERMINATING);
			_log.warn(getClass().getName() + "::run() - out - " +
					"Missing Upload Data Source object");
			synchronized (this) {
				notifyAll();
			}
			return;
		}

		boolean error = false;
		
		// Enter and exit synchronized block ONLY for the
		//     absolute need.  This keeps the code as fast
		//     as possible.

		//
		// Set state to STARTED
		//
		synchronized (stateLock_) {
			setState(STARTED);
		}

		//
		// Loop until thread exit state (terminating or completed)
		//
		while((!checkState(TERMINATING))
				&& (!checkState(END_OF_MEDIA))
				&& (error == false)) {
			
			// Wait for an ACTIVATION command
			waitForState(PLAYING, 0);
			
			// 'Terminating' is sufficient reason to get out
			if ((checkState(TERMINATING))
					|| (checkState(END_OF_MEDIA))) continue;

			// Only upload if player is at least in STOPPED state
			if (!checkMinimumState(STOPPED)) continue;
			
			// Upload loop
			if (_log.isInfoEnabled())
				_log.info(getClass().getName() + "::run() - Sending data");
			
			// Send request and wait for response.
			if (uploader_.sendMultipartPostRequest() == false) {
				error = true;
			} else {
				// Completed
				setState(END_OF_MEDIA);
				if (mpController_ != null) mpController_.stopMPEvent();
			}
			
			if (_log.isInfoEnabled())
				_log.info(getClass().getName() + "::run() - Sent data: " + !error);

		}
		
		// Inform others that this method is terminating
		terminated_ = true;
		synchronized (this) {
			notifyAll();
		}
        return;
	}

}
